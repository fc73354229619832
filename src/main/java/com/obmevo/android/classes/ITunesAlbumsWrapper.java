package com.obmevo.android.classes;

import java.util.ArrayList;

/**
 * iTunes result list of an albums lookup: the artist row first, then its collections.
 */
public class ITunesAlbumsWrapper {

	private ArrayList<ITunesAlbumArtist> results;

	public ArrayList<ITunesAlbumArtist> getResults() {
		return results;
	}
}
