/*
 * Pairs a page of game records with its APIMeta, storing both as given; getObjects returns the
 * same list, so callers that edit it change this object.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIGames {

	private APIMeta meta;
	private ArrayList<APIGame> objects;

	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APIGames(APIMeta meta, ArrayList<APIGame> objects) {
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
	 * Returns null if the constructor or setObjects received null.
	 */
	public ArrayList<APIGame> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<APIGame> objects) {
		this.objects = objects;
	}

}
