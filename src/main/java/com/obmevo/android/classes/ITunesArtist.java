package com.obmevo.android.classes;

/**
 * An artist row of an iTunes search or lookup result.
 */
public class ITunesArtist {

	private Integer artistId;
	private String artistName;

	public Integer getArtistId() {
		return artistId;
	}

	public String getArtistName() {
		return artistName;
	}
}
