/*
 * Bundles an APIMeta with a list of APIUserSearchFollower entries, whose fields are named in the
 * class comment. The constructor and setters store both by reference, and getObjects() returns
 * that same list, so edits to it change this object.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

/**
 * "id", "full_name", "username", "total_played_challenges", "email", "twitter_username", "platform",
 * "artists", "avatar_type", "external_avatar", "last_login", "last_challenge_date", "avatar"
 */


public class APIUserSearchFollowers {

    public APIUserSearchFollowers(APIMeta meta, ArrayList<APIUserSearchFollower> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    private APIMeta meta;
    private ArrayList<APIUserSearchFollower> objects;

    public APIMeta getMeta() {
        return meta;
    }

    public void setMeta(APIMeta meta) {
        this.meta = meta;
    }

    public ArrayList<APIUserSearchFollower> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<APIUserSearchFollower> objects) {
        this.objects = objects;
    }
}
