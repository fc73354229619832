/*
 * Wraps an APIMeta and a list of APIUserPublicProfile entries. Both are stored and returned by
 * reference, so callers share the same list instance this object holds.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIUserPublicProfiles {

    public APIUserPublicProfiles(APIMeta meta, ArrayList<APIUserPublicProfile> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    private APIMeta meta;
    private ArrayList<APIUserPublicProfile> objects;

    public APIMeta getMeta() {
        return meta;
    }

    public void setMeta(APIMeta meta) {
        this.meta = meta;
    }

    public ArrayList<APIUserPublicProfile> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<APIUserPublicProfile> objects) {
        this.objects = objects;
    }
}
