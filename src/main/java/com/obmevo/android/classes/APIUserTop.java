package com.obmevo.android.classes;

/**
 * One fan in an artist's top, as the server lists it.
 */
public class APIUserTop {

	private Integer id;
	private String username;
	private String first_name;
	private String last_name;
	private APIAvatar avatar;
	private Double online_score;

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public APIAvatar getAvatar() {
		return avatar;
	}

	public Double getOnline_score() {
		return online_score;
	}
}
