/*
 * Holds one artist record with its counts, unparsed data strings and timestamps, all stored and
 * returned unchanged. Invalid album and song ids exist twice: as raw strings set by the
 * constructor, and as Integer lists set only through their setters. Nothing in the class derives
 * one form from the other, so the two can disagree, and the lists start as null.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIArtist {

	/**
	 * Two separate ids, id and artist_id, both nullable and not tied together by any code here.
	 */
	private Integer id;
	private Integer artist_id;
	private String albums_itunes_data;
	private String artist_itunes_data;
	private String date_registered;
	/**
	 * Long here, while total_followers and the game count in APIArtistStats are Integer, so moving
	 * values between them needs a conversion.
	 */
	private Long total_games;
	private Integer total_followers;
	private String twitter_username;
	private String updated_at;
	private String created_at;
	private String invalid_albums_ids;
	private String invalid_songs_ids;
	/**
	 * Not set by the constructor, so both lists are null until setInvalid_albums_ids_list or
	 * setInvalid_songs_ids_list is called.
	 */
	private ArrayList<Integer> invalid_albums_ids_list;
	private ArrayList<Integer> invalid_songs_ids_list;

	/**
	 * Parameter order differs from field order: the two invalid-id strings come before
	 * twitter_username, and updated_at comes before created_at. Neighbouring String parameters let
	 * a swapped argument compile unnoticed.
	 */
	public APIArtist(Integer id, Integer artist_id, String albums_itunes_data, String artist_itunes_data, String date_registered, Long total_games, Integer total_followers,
			String invalid_albumsid, String invalid_songsid, String twitter_username, String updated_at, String created_at) {
		super();
		this.id = id;
		this.artist_id = artist_id;
		this.albums_itunes_data = albums_itunes_data;
		this.artist_itunes_data = artist_itunes_data;
		this.date_registered = date_registered;
		this.total_games = total_games;
		this.total_followers = total_followers;
		this.invalid_albums_ids = invalid_albumsid;
		this.invalid_songs_ids = invalid_songsid;
		this.twitter_username = twitter_username;
		this.updated_at = updated_at;
		this.created_at = created_at;
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getArtist_id() {
		return artist_id;
	}

	public void setArtist_id(Integer artist_id) {
		this.artist_id = artist_id;
	}

	public String getAlbums_itunes_data() {
		return albums_itunes_data;
	}

	public void setAlbums_itunes_data(String albums_itunes_data) {
		this.albums_itunes_data = albums_itunes_data;
	}

	public String getArtist_itunes_data() {
		return artist_itunes_data;
	}

	public void setArtist_itunes_data(String artist_itunes_data) {
		this.artist_itunes_data = artist_itunes_data;
	}

	public String getDate_registered() {
		return date_registered;
	}

	public void setDate_registered(String date_registered) {
		this.date_registered = date_registered;
	}

	public Long getTotal_games() {
		return total_games;
	}

	public void setTotal_games(Long total_games) {
		this.total_games = total_games;
	}

	public Integer getTotal_followers() {
		return total_followers;
	}

	public void setTotal_followers(Integer total_followers) {
		this.total_followers = total_followers;
	}

	public String getTwitter_username() {
		return twitter_username;
	}

	public void setTwitter_username(String twitter_username) {
		this.twitter_username = twitter_username;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getInvalid_albums_ids() {
		return invalid_albums_ids;
	}

	public void setInvalid_albums_ids(String invalid_albums_ids) {
		this.invalid_albums_ids = invalid_albums_ids;
	}

	public String getInvalid_songs_ids() {
		return invalid_songs_ids;
	}

	public void setInvalid_songs_ids(String invalid_songs_ids) {
		this.invalid_songs_ids = invalid_songs_ids;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it alter this object.
	 */
	public ArrayList<Integer> getInvalid_albums_ids_list() {
		return invalid_albums_ids_list;
	}

	public void setInvalid_albums_ids_list(ArrayList<Integer> invalid_albums_ids_list) {
		this.invalid_albums_ids_list = invalid_albums_ids_list;
	}

	public ArrayList<Integer> getInvalid_songs_ids_list() {
		return invalid_songs_ids_list;
	}

	public void setInvalid_songs_ids_list(ArrayList<Integer> invalid_songs_ids_list) {
		this.invalid_songs_ids_list = invalid_songs_ids_list;
	}
}
