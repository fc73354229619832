/*
 * Holds an album id together with a tracks data string and a registration date, both kept unparsed
 * as strings; the constructor and setters store values unchanged and accept null.
 */
package com.obmevo.android.classes;

public class APIAlbum {

	/**
	 * Integer rather than int, so an absent id stays null and a caller that unboxes it must check
	 * first.
	 */
	private Integer album_id;
	private String tracks_itunes_data;
	private String date_registered;

	public APIAlbum(Integer album_id, String tracks_itunes_data, String date_registered) {
		super();
		this.album_id = album_id;
		this.tracks_itunes_data = tracks_itunes_data;
		this.date_registered = date_registered;
	}

	public Integer getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(Integer album_id) {
		this.album_id = album_id;
	}

	public String getTracks_itunes_data() {
		return tracks_itunes_data;
	}

	public void setTracks_itunes_data(String tracks_itunes_data) {
		this.tracks_itunes_data = tracks_itunes_data;
	}

	public String getDate_registered() {
		return date_registered;
	}

	public void setDate_registered(String date_registered) {
		this.date_registered = date_registered;
	}

}
