/*
 * Holds one user profile as plain fields: names, email, device and registration data, level,
 * currency, push settings, avatar and notification settings. The constructor fills all of them
 * except media, which only setMedia sets and which is null until then. The fields carry no access
 * modifier, so other classes in this package can read and write them directly, bypassing the
 * accessors.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIMe {

	/**
	 * Because these fields are package-private, a change made directly from the same package is
	 * seen by the getters, since no copy is kept.
	 */
	Integer id;
	String first_name;
	String last_name;
	String created_at;
	Integer level;
	String email;
	String device_id;
	String date_registered;
	String username;
	String last_login;
	Integer currency;
	String twitter_username;
	String registration_code;
	boolean vip;
	boolean basic_push;
	/**
	 * non_basic_push is a list of Integers kept alongside the basic_push flag; the two are stored
	 * independently and nothing here keeps them in step.
	 */
	ArrayList<Integer> non_basic_push;
	APIAvatar avatar;
	/**
	 * The same list is stored and returned, so edits made through getNotifications_settings change
	 * this object.
	 */
	ArrayList<APINotificationUser> notifications_settings; 

	//Media proprio
	Media media;
	
	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APIMe(Integer id,
			String first_name,
			String last_name,
			String created_at,
			Integer level,
			String email,
			String device_id,
			String date_registered,
			String username,
			String last_login,
			Integer currency,
			String twitter_username,
			String registration_code, 
			boolean vip, 
			boolean basic_push, 
			ArrayList<Integer> non_basic_push, 
			APIAvatar avatar,
			ArrayList<APINotificationUser> notifications_settings) {
		// Eighteen arguments are copied in order with no null checks; several adjacent Strings,
		// such as first_name, last_name and created_at, can be swapped without a compile error.
		this.id = id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.created_at = created_at;
		this.level = level;
		this.email = email;
		this.device_id = device_id;
		this.date_registered = date_registered;
		this.username = username;
		this.last_login = last_login;
		this.currency = currency;
		this.twitter_username = twitter_username;
		this.registration_code = registration_code;
		this.vip = vip;
		this.basic_push = basic_push;
		this.non_basic_push = non_basic_push;
		this.avatar = avatar;
		this.notifications_settings = notifications_settings;
	}

	// GETTERS & SETTERS---------------------------------------------------------------------------------------


	public Integer getId() {
		// Integer getters such as getLevel and getCurrency return null if null was stored.
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public String getLast_name() {
		return last_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDate_registered() {
		return date_registered;
	}
	public void setDate_registered(String date_registered) {
		this.date_registered = date_registered;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getLast_login() {
		return last_login;
	}
	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}
	public Integer getCurrency() {
		return currency;
	}
	public void setCurrency(Integer currency) {
		this.currency = currency;
	}
	public String getTwitter_username() {
		return twitter_username;
	}
	public void setTwitter_username(String twitter_username) {
		this.twitter_username = twitter_username;
	}
	public String getRegistration_code() {
		return registration_code;
	}
	
	/**
	 * Accessors are not grouped by field here; setRegistration_code follows the non_basic_push
	 * pair.
	 */
	public ArrayList<Integer> getNon_basic_push() {
		return non_basic_push;
	}

	public void setNon_basic_push(ArrayList<Integer> non_basic_push) {
		this.non_basic_push = non_basic_push;
	}
	
	public void setRegistration_code(String registration_code) {
		this.registration_code = registration_code;
	}

	/**
	 * vip and basic_push are primitives, so they default to false and never return null.
	 */
	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isBasic_push() {
		return basic_push;
	}

	public void setBasic_push(boolean basic_push) {
		this.basic_push = basic_push;
	}

	public APIAvatar getAvatar() {
		return avatar;
	}

	public void setAvatar(APIAvatar avatar) {
		this.avatar = avatar;
	}

	public ArrayList<APINotificationUser> getNotifications_settings() {
		return notifications_settings;
	}

	public void setNotifications_settings(
			ArrayList<APINotificationUser> notifications_settings) {
		this.notifications_settings = notifications_settings;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

}
