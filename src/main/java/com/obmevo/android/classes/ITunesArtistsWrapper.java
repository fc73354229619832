package com.obmevo.android.classes;

import java.util.ArrayList;

/**
 * iTunes result list of artists.
 */
public class ITunesArtistsWrapper {

	private ArrayList<ITunesArtist> results;

	public ArrayList<ITunesArtist> getResults() {
		return results;
	}
}
