package com.obmevo.android.classes;

import java.util.ArrayList;

/**
 * iTunes result list of a songs lookup: the collection row first, then its tracks.
 */
public class ITunesSongsWrapper {

	private ArrayList<ITunesSongAlbum> results;

	public ArrayList<ITunesSongAlbum> getResults() {
		return results;
	}
}
