/*
 * Holds one achievement record, with every value stored and returned unchanged through a
 * constructor and plain getters and setters. Counts and limits are nullable Integers, timestamps
 * and id lists are plain strings, and the text fields are string-to-string maps. Nothing here
 * parses the strings, validates ranges or relates the fields to one another, so callers must do
 * any checking and handle nulls themselves.
 */
package com.obmevo.android.classes;

import java.util.Map;

public class APIAchievement {

	/**
	 * A string identifier kept apart from the Integer id below; the two are independent and no
	 * code here keeps them in step.
	 */
	String 				achievement_id;
	/**
	 * Artist ids as one unparsed string, unlike the Integer lists APIArtist uses, so a caller must
	 * split it itself.
	 */
	String 				artists_ids;
	String 				created_at;
	Integer 			id;
	/**
	 * Nothing here requires lower_correct_question_limit to be at or below
	 * upper_correct_question_limit.
	 */
	Integer 			lower_correct_question_limit;
	/**
	 * The three maps are stored by reference, so a later change to the caller's map shows up here,
	 * and their keys are not checked.
	 */
	Map<String, String> message_text;
	Integer 			minimum_score;
	Map<String, String> ranges_of_attributed_strings;
	Map<String, String> share_text;
	Integer 			suggested_item_id_to_buy;
	String 				updated_at;
	Integer 			upper_correct_question_limit;
	String 				valid_purchasable_items_ids;

	/**
	 * Parameters follow the field order, with a_mingamescore filling minimum_score. Several
	 * neighbours share a type (a_id and the lower limit, and the last two maps), so a swapped
	 * argument still compiles.
	 */
	public APIAchievement(String a_achievement_id, String a_artistsids, String a_created_at, Integer a_id, Integer a_lowercorrectquestionlimit, Map<String, String> a_messagetext,
			Integer a_mingamescore, Map<String, String> a_ranges_of_attributted_strings, Map<String, String> a_share_text, Integer a_suggesteditemtobuy, String a_updated_at,
			Integer a_uppercorrectquestionlimit, String a_validpurcchaseableitemsid) {
		achievement_id = a_achievement_id;
		artists_ids = a_artistsids;
		created_at = a_created_at;
		id = a_id;
		lower_correct_question_limit = a_lowercorrectquestionlimit;
		message_text = a_messagetext;
		minimum_score = a_mingamescore;
		ranges_of_attributed_strings = a_ranges_of_attributted_strings;
		share_text = a_share_text;
		suggested_item_id_to_buy = a_suggesteditemtobuy;
		updated_at = a_updated_at;
		upper_correct_question_limit = a_uppercorrectquestionlimit;
		valid_purchasable_items_ids = a_validpurcchaseableitemsid;
	}

	public String getAchievement_id() {
		return achievement_id;
	}

	public void setAchievement_id(String achievement_id) {
		this.achievement_id = achievement_id;
	}

	public String getArtists_ids() {
		return artists_ids;
	}

	public void setArtists_ids(String artists_ids) {
		this.artists_ids = artists_ids;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns null when unset, and unboxing that to int throws NullPointerException.
	 */
	public Integer getLower_correct_question_limit() {
		return lower_correct_question_limit;
	}

	public void setLower_correct_question_limit(Integer lower_correct_question_limit) {
		this.lower_correct_question_limit = lower_correct_question_limit;
	}

	public Map<String, String> getMessage_text() {
		return message_text;
	}

	public void setMessage_text(Map<String, String> message_text) {
		this.message_text = message_text;
	}

	public Integer getMinimum_score() {
		return minimum_score;
	}

	public void setMinimum_score(Integer minimum_score) {
		this.minimum_score = minimum_score;
	}

	public Map<String, String> getRanges_of_attributed_strings() {
		return ranges_of_attributed_strings;
	}

	public void setRanges_of_attributed_strings(Map<String, String> ranges_of_attributed_strings) {
		this.ranges_of_attributed_strings = ranges_of_attributed_strings;
	}

	public Map<String, String> getShare_text() {
		return share_text;
	}

	public void setShare_text(Map<String, String> share_text) {
		this.share_text = share_text;
	}

	public Integer getSuggested_item_id_to_buy() {
		return suggested_item_id_to_buy;
	}

	public void setSuggested_item_id_to_buy(Integer suggested_item_id_to_buy) {
		this.suggested_item_id_to_buy = suggested_item_id_to_buy;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public Integer getUpper_correct_question_limit() {
		return upper_correct_question_limit;
	}

	public void setUpper_correct_question_limit(Integer upper_correct_question_limit) {
		this.upper_correct_question_limit = upper_correct_question_limit;
	}

	public String getValid_purchasable_items_ids() {
		return valid_purchasable_items_ids;
	}

	public void setValid_purchasable_items_ids(String valid_purchasable_items_ids) {
		this.valid_purchasable_items_ids = valid_purchasable_items_ids;
	}
}
