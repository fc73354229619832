/*
 * Pairs a page of challenge records with its APIMeta, storing both exactly as passed; the list is
 * neither copied nor checked, so it may be null or shared with the caller.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIChallenges {

	private APIMeta meta;
	private ArrayList<APIChallenge> objects;

	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APIChallenges(APIMeta meta, ArrayList<APIChallenge> objects) {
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

	public ArrayList<APIChallenge> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<APIChallenge> objects) {
		this.objects = objects;
	}

}
