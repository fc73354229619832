package com.obmevo.android.classes;

import java.io.Serializable;

/**
 * An album of an artist, as stored in the album table. artwork is the id of its media row (-1 when
 * there is none); artworkMedia and artist are attached by the DB reads.
 */
public class Album implements Serializable {

	private Integer id;
	private String iTunesUrl;
	private String name;
	private Integer numberOfSongs;
	private String releaseDate;
	private Integer artistId;
	private Integer artwork;
	private Media artworkMedia;
	private Artist artist;

	public Album(Integer id, String iTunesUrl, String name, Integer numberOfSongs, String releaseDate,
			Integer artistId, Integer artwork) {
		this.id = id;
		this.iTunesUrl = iTunesUrl;
		this.name = name;
		this.numberOfSongs = numberOfSongs;
		this.releaseDate = releaseDate;
		this.artistId = artistId;
		this.artwork = artwork;
	}

	/**
	 * Albums are the same album when their ids match (GameBuilder's contains and remove rely on it,
	 * as each DB read builds its own objects).
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Album && id != null && id.equals(((Album) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public Integer getId() {
		return id;
	}

	public String getiTunesUrl() {
		return iTunesUrl;
	}

	public String getName() {
		return name;
	}

	public Integer getNumberOfSongs() {
		return numberOfSongs;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public Integer getArtistId() {
		return artistId;
	}

	public Integer getArtwork() {
		return artwork;
	}

	public Media getArtworkMedia() {
		return artworkMedia;
	}

	public void setArtworkMedia(Media artworkMedia) {
		this.artworkMedia = artworkMedia;
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}
}
