/*
 * Holds one game record as plain fields: scores, levels, price, purchase and play counters, server
 * ordering values, two String-to-String maps and version data. The constructor stores each
 * argument as given, and the accessors read or replace single fields with no checks and no derived
 * values, so any rule about these numbers lives in the code that uses this class.
 */
package com.obmevo.android.classes;

import java.util.Map;

public class APIGame {

	private Integer base_score;
	private String created_at;
	private Integer difficult_level;
	private Integer id;
	private Integer in_game_price;
	/**
	 * item_description and title_type_name are kept by reference; the getters return the same Map,
	 * so edits made through them change this game.
	 */
	private Map<String, String> item_description;
	private Integer max_time_to_answer;
	private Integer player_level;
	/**
	 * provisional_server_order and server_order are separate fields; setting one never updates the
	 * other.
	 */
	private Integer provisional_server_order;
	private Integer purchased;
	private Integer server_identifier;
	private Integer server_order;
	private Integer times_played;
	private Map<String, String> title_type_name;
	private String updated_at;
	/**
	 * version is a String and android_version an Integer, so the two cannot be compared directly;
	 * each is read through its own getter.
	 */
	private String version;
	private Integer android_version;

	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APIGame(	Integer base_score, 
					String created_at, 
					Integer difficult_level, 
					Integer id, 
					Integer in_game_price, 
					Map<String, String> item_description, 
					Integer max_time_to_answer, 
					Integer player_level, 
					Integer provisional_server_order, 
					Integer purchased, 
					Integer server_identifier, 
					Integer server_order, 
					Integer times_played, 
					Map<String, String> title_type_name, 
					String updated_at, 
					String version,
					Integer android_version) {
		
		// There are seventeen parameters, many of them adjacent Integers such as difficult_level,
		// id and in_game_price, so swapped arguments compile unchanged; call sites must follow the
		// declared order.
		this.base_score = base_score;
		this.created_at = created_at;
		this.difficult_level = difficult_level;
		this.id = id;
		this.in_game_price = in_game_price;
		this.item_description = item_description;
		this.max_time_to_answer = max_time_to_answer;
		this.player_level = player_level;
		this.provisional_server_order = provisional_server_order;
		this.purchased = purchased;
		this.server_identifier = server_identifier;
		this.server_order = server_order;
		this.times_played = times_played;
		this.title_type_name = title_type_name;
		this.updated_at = updated_at;
		this.version = version;
		this.android_version = android_version;
		
	}

	// GETTERS & SETTERS------------------------------------------------------------------------------

	public Integer getBase_score() {
		// Integer getters return null when null was stored, so unboxing the result, for example in
		// base_score * 2, throws NullPointerException.
		return base_score;
	}

	public void setBase_score(Integer base_score) {
		this.base_score = base_score;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Integer getDifficult_level() {
		return difficult_level;
	}

	public void setDifficult_level(Integer difficult_level) {
		this.difficult_level = difficult_level;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIn_game_price() {
		return in_game_price;
	}

	public void setIn_game_price(Integer in_game_price) {
		this.in_game_price = in_game_price;
	}

	public Map<String, String> getItem_description() {
		return item_description;
	}

	public void setItem_description(Map<String, String> item_description) {
		this.item_description = item_description;
	}

	public Integer getMax_time_to_answer() {
		return max_time_to_answer;
	}

	public void setMax_time_to_answer(Integer max_time_to_answer) {
		this.max_time_to_answer = max_time_to_answer;
	}

	public Integer getPlayer_level() {
		return player_level;
	}

	public void setPlayer_level(Integer player_level) {
		this.player_level = player_level;
	}

	public Integer getProvisional_server_order() {
		return provisional_server_order;
	}

	public void setProvisional_server_order(Integer provisional_server_order) {
		this.provisional_server_order = provisional_server_order;
	}

	/**
	 * purchased is an Integer, not a boolean, so callers read it as a number, and it may also be
	 * null.
	 */
	public Integer getPurchased() {
		return purchased;
	}

	public void setPurchased(Integer purchased) {
		this.purchased = purchased;
	}

	public Integer getServer_identifier() {
		return server_identifier;
	}

	public void setServer_identifier(Integer server_identifier) {
		this.server_identifier = server_identifier;
	}

	public Integer getServer_order() {
		return server_order;
	}

	public void setServer_order(Integer server_order) {
		this.server_order = server_order;
	}

	public Integer getTimes_played() {
		return times_played;
	}

	public void setTimes_played(Integer times_played) {
		this.times_played = times_played;
	}

	public Map<String, String> getTitle_type_name() {
		return title_type_name;
	}

	public void setTitle_type_name(Map<String, String> title_type_name) {
		this.title_type_name = title_type_name;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getAndroid_version() {
		return android_version;
	}

	/**
	 * Stores the Integer unchanged; getAndroid_version returns null if none was given.
	 */
	public void setAndroid_version(Integer android_version) {
		this.android_version = android_version;
	}

	
}
