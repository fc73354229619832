/*
 * Carries one row of an iTunes albums lookup as read-only data; nothing here assigns a field, so
 * every getter returns what the code that builds the object stored there, or null.
 */
package com.obmevo.android.classes;

/**
 * A row of an iTunes albums lookup: the first row is the artist (wrapperType "artist"), the others
 * are its collections.
 */
public class ITunesAlbumArtist {

	/**
	 * Compare with the Constants.WRAPPERTYPE_* strings to tell the artist row from collection
	 * rows.
	 */
	private String wrapperType;
	private Integer artistId;
	private String artistName;
	private String artistLinkUrl;
	/**
	 * Boxed Integers here and above may be null on a row that lacks them, and unboxing such a
	 * value throws NullPointerException.
	 */
	private Integer collectionId;
	private String collectionName;
	private String collectionViewUrl;
	private String artworkUrl100;
	private String releaseDate;
	private Integer trackCount;

	public String getWrapperType() {
		return wrapperType;
	}

	public Integer getArtistId() {
		return artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getArtistLinkUrl() {
		return artistLinkUrl;
	}

	public Integer getCollectionId() {
		return collectionId;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getCollectionViewUrl() {
		return collectionViewUrl;
	}

	public String getArtworkUrl100() {
		return artworkUrl100;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public Integer getTrackCount() {
		return trackCount;
	}
}
