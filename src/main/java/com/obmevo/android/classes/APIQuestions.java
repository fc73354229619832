/*
 * Pairs an APIMeta with a list of APIQuestion objects. The constructor and setters store both by
 * reference, and getObjects() returns that same list, so edits through it change this container.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIQuestions {

    private APIMeta meta;
    private ArrayList<APIQuestion> objects;

    public APIQuestions(APIMeta meta, ArrayList<APIQuestion> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    public APIMeta getMeta() {
        return meta;
    }

    public void setMeta(APIMeta meta) {
        this.meta = meta;
    }

    public ArrayList<APIQuestion> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<APIQuestion> objects) {
        this.objects = objects;
    }
}
