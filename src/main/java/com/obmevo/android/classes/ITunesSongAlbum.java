/*
 * Carries one row of an iTunes songs lookup as read-only data; no method here writes a field, so
 * unset values read back as null.
 */
package com.obmevo.android.classes;

/**
 * A row of an iTunes songs lookup: the first row is the collection, the others its tracks.
 */
public class ITunesSongAlbum {

	/**
	 * The collection row and the track rows share this type, so check this before relying on
	 * track-only values such as trackId or previewUrl.
	 */
	private String wrapperType;
	private Integer artistId;
	private Integer collectionId;
	private Integer trackId;
	private Integer trackNumber;
	private String trackName;
	private String artistViewUrl;
	private String previewUrl;
	private String releaseDate;

	public String getWrapperType() {
		return wrapperType;
	}

	public Integer getArtistId() {
		return artistId;
	}

	public Integer getCollectionId() {
		return collectionId;
	}

	public Integer getTrackId() {
		return trackId;
	}

	public Integer getTrackNumber() {
		return trackNumber;
	}

	public String getTrackName() {
		return trackName;
	}

	public String getArtistViewUrl() {
		return artistViewUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getReleaseDate() {
		return releaseDate;
	}
}
