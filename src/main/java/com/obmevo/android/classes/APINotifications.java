/*
 * Pairs a page of notification records with its APIMeta; both are stored unchecked and returned
 * without copying, so either may be null.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APINotifications {

	private APIMeta meta;
	private ArrayList<APINotification> objects;

	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APINotifications(APIMeta meta, ArrayList<APINotification> objects) {
		super();
		this.meta = meta;
		this.objects = objects;
	}

	// GETTERS & SETTERS---------------------------------------------------------------------------------------

	public APIMeta getMeta() {
		return meta;
	}

	public void setMeta(APIMeta meta) {
		this.meta = meta;
	}

	/**
	 * Returns null when the constructor or setObjects received null.
	 */
	public ArrayList<APINotification> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<APINotification> objects) {
		this.objects = objects;
	}

}
