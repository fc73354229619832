package com.obmevo.android.classes;

import java.util.ArrayList;

/**
 * The songs of one artist. The list is held and returned by reference, so callers may shuffle it
 * in place.
 */
public class SongsByArtist {

	private Artist artist;
	private ArrayList<Song> songs;

	public SongsByArtist(Artist artist, ArrayList<Song> songs) {
		this.artist = artist;
		this.songs = songs;
	}

	public Artist getArtist() {
		return artist;
	}

	public ArrayList<Song> getSongs() {
		return songs;
	}
}
