/*
 * Holds a list of APIArtist objects with one APIMeta; unlike APIAchievements, the constructor
 * takes the list first and the meta second, and both are stored as given.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIArtists {

	private ArrayList<APIArtist> objects;
	private APIMeta meta;


	public APIArtists(ArrayList<APIArtist> objects, APIMeta meta) {
		super();
		this.objects = objects;
		this.meta = meta;
	}

	public APIMeta getMeta() {
		return meta;
	}

	public void setMeta(APIMeta meta) {
		this.meta = meta;
	}

	public ArrayList<APIArtist> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<APIArtist> objects) {
		this.objects = objects;
	}

}
