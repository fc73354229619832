/*
 * Bundles an APIMeta with a list of APIUserTop entries. Both are stored and returned by reference,
 * so edits to the returned list change this object.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIUsersTop {

    public APIUsersTop(APIMeta meta, ArrayList<APIUserTop> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    private APIMeta meta;
    private ArrayList<APIUserTop> objects;

    public APIMeta getMeta() {
        return meta;
    }

    public void setMeta(APIMeta meta) {
        this.meta = meta;
    }

    public ArrayList<APIUserTop> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<APIUserTop> objects) {
        this.objects = objects;
    }
}
