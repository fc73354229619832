/*
 * Holds one song row: the constructor fills the scalar columns, including the ids of its artist
 * and album, while the linked Album and Artist objects are attached later through setters. Because
 * the album and artist fields are not transient, serializing a Song also writes any attached Album
 * and Artist, so those types must be serializable or writing fails with NotSerializableException.
 */
package com.obmevo.android.classes;

import java.io.Serializable;

/**
 * A song of an album, as stored in the song table. Album and artist are attached by the DB reads
 * through setAlbum and setArtist; they stay null otherwise.
 */
public class Song implements Serializable {

	private Integer id;
	private String iTunesUrl;
	private String name;
	private String previewUrl;
	private String releaseDate;
	/**
	 * Position of the track on its album as stored; nothing here checks it against the album.
	 */
	private Integer songNumberInAlbum;
	private Integer artistId;
	private Integer albumId;
	/**
	 * Nothing ties these objects to artistId and albumId: setAlbum and setArtist take any
	 * instance, so whoever attaches them keeps the ids and the objects consistent.
	 */
	private Album album;
	private Artist artist;

	public Song(Integer id, String iTunesUrl, String name, String previewUrl, String releaseDate,
			Integer songNumberInAlbum, Integer artistId, Integer albumId) {
		this.id = id;
		this.iTunesUrl = iTunesUrl;
		this.name = name;
		this.previewUrl = previewUrl;
		this.releaseDate = releaseDate;
		this.songNumberInAlbum = songNumberInAlbum;
		this.artistId = artistId;
		this.albumId = albumId;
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

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public Integer getSongNumberInAlbum() {
		return songNumberInAlbum;
	}

	public Integer getArtistId() {
		return artistId;
	}

	public Integer getAlbumId() {
		return albumId;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}
}
