/*
 * Holds one challenge record between two players as plain state: identifiers and counters, the
 * artists and question types as strings, each side's game type, total score, per-artist score
 * string, paid and left flags and results wrapper, plus winner, state and timestamps. The
 * constructor fills every field except the five collection fields declared last, which stay null
 * until their setters run, so code reading those parsed forms must set them first or handle null.
 * Most fields come in challenger and challenged pairs, and each half of a pair is read and written
 * independently; nothing here keeps the two sides consistent.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;
import java.util.Map;

public class APIChallenge {

	private Integer id;
	private Integer challenges_played;
	/**
	 * rival is the only nested profile object, kept by reference, so changes made through the
	 * object returned by getRival() show up in this challenge.
	 */
	private APIUserPublicProfile rival;
	private Integer challenged;
	private Integer challenger_id;
	private Integer challenged_id;
	private Integer challenges_won;
	/**
	 * artists is a single String while artists_array holds Integers, and the class never converts
	 * between them, so after setArtists the array keeps its old contents until setArtists_array is
	 * called too.
	 */
	private String artists;
	private Integer challenger_game_type;
	private Integer challenged_game_type;
	private String challenger_question_types;
	private String challenged_question_types;
	private Integer challenger_total_score;
	private Integer challenged_total_score;
	/**
	 * The per-artist scores exist both as these Strings and as the String-to-Integer maps below;
	 * each form is updated only through its own setter.
	 */
	private String challenger_online_artists_score;
	private String challenged_online_artists_score;
	/**
	 * These flags are primitive booleans, so they default to false and can never be null, unlike
	 * the Integer fields around them.
	 */
	private boolean challenger_has_paid_for_lost_game;
	private boolean challenged_has_paid_for_lost_game;
	private boolean challenger_has_left_game;
	private boolean challenged_has_left_game;
	private String updated_at;
	private boolean is_fake;
	/**
	 * Each side's results sit in their own wrapper, which can report completion and count correct
	 * answers; either wrapper is null if null was passed in.
	 */
	private APIChallengeResultsWrapper challenger_results;
	private APIChallengeResultsWrapper challenged_results;
	private Integer winner;
	//1 - pending
	//2 - accepted
	//3 - rejected
	//4 - finished
	private Integer state;
	/**
	 * is_active and state are stored separately, and setting one never changes the other.
	 */
	private boolean is_active;
	private String created_at;

	/**
	 * Each list and map is stored as given, with no copy, so a caller that later edits the
	 * collection it passed in also edits this challenge's data.
	 */
	private ArrayList<Integer> artists_array;
	private ArrayList<Integer> challenger_question_types_array;
	private ArrayList<Integer> challenged_question_types_array;
	private Map<String, Integer> challenger_online_artists_score_map;
	private Map<String, Integer> challenged_online_artists_score_map;

	// CONSTANTES ---------------------------------------------------------------------------------------

	public static Integer STATE_PENDING = 1;
	/**
	 * Together with STATE_PENDING above, these match the numbering noted on the state field; state
	 * is a boxed Integer that may be null, so a check written as STATE_FINISHED.equals(getState())
	 * avoids unboxing null.
	 */
	public static Integer STATE_ACCEPTED = 2;
	public static Integer STATE_REJECTED = 3;
	public static Integer STATE_FINISHED = 4;

	//Uploaded
	//0 - not uploaded
	//1 - accepted
	//2 - results
	//3 - winner
	//4 - scores
	public static Integer UPLOADED_NOTUPLOADED = 0;
	/**
	 * These upload codes, starting from UPLOADED_NOTUPLOADED at 0, reuse the numbers 1 to 4 with
	 * meanings different from the state codes, so an upload value and a state value should never
	 * be compared with each other.
	 */
	public static Integer UPLOADED_ACCEPTED = 1;
	public static Integer UPLOADED_RESULTS = 2;
	public static Integer UPLOADED_WINNER = 3;
	public static Integer UPLOADED_SCORES = 4;
		
	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APIChallenge(	Integer id,
							Integer challenges_played,
							APIUserPublicProfile rival,
							Integer challenged,
							Integer challenger_id,
							Integer challenged_id,
							Integer challenges_won,
							String artists,
							Integer challenger_game_type,
							Integer challenged_game_type,
							String challenger_question_types,
							String challenged_question_types,
							Integer challenger_total_score,
							Integer challenged_total_score,
							String challenger_online_artists_score,
							String challenged_online_artists_score,
							boolean challenger_has_paid_for_lost_game,
							boolean challenged_has_paid_for_lost_game,
							boolean challenger_has_left_game,
							boolean challenged_has_left_game,
							String updated_at, boolean is_fake,
							APIChallengeResultsWrapper challenger_results,
							APIChallengeResultsWrapper challenged_results,
							Integer winner,
							//1 - pending
							//2 - accepted
							//3 - rejected
							//4 - finished
							Integer state,
							boolean is_active,
							String created_at) {

		// Every argument is stored as given, with no null or range check, so a state outside 1 to
		// 4 or a null id is accepted. The many adjacent Integer and String parameters mean
		// swapping two arguments still compiles, so call sites must follow the declared order
		// exactly.
		this.id = id;
		this.challenges_played = challenges_played;
		this.rival = rival;
		this.challenged = challenged;
		this.challenger_id = challenger_id;
		this.challenged_id = challenged_id;
		this.challenges_won = challenges_won;
		this.artists = artists;
		this.challenger_game_type = challenger_game_type;
		this.challenged_game_type = challenged_game_type;
		this.challenger_question_types = challenger_question_types;
		this.challenged_question_types = challenged_question_types;
		this.challenger_total_score = challenger_total_score;
		this.challenged_total_score = challenged_total_score;
		this.challenger_online_artists_score = challenger_online_artists_score;
		this.challenged_online_artists_score = challenged_online_artists_score;
		this.challenger_has_paid_for_lost_game = challenger_has_paid_for_lost_game;
		this.challenged_has_paid_for_lost_game = challenged_has_paid_for_lost_game;
		this.challenger_has_left_game = challenger_has_left_game;
		this.challenged_has_left_game = challenged_has_left_game;
		this.updated_at = updated_at;
		this.is_fake = is_fake;
		this.challenger_results = challenger_results;
		this.challenged_results = challenged_results;
		this.winner = winner;
		this.state = state;
		this.is_active = is_active;
		this.created_at = created_at;

	}

	// GETTERS & SETTERS------------------------------------------------------------------------------

	public Integer getId() {
		// Getters return the field itself and setters overwrite it without validation; the boxed
		// Integer getters may return null, and unboxing such a value into int arithmetic throws
		// NullPointerException.
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getChallenges_played() {
		return challenges_played;
	}

	public void setChallenges_played(Integer challenges_played) {
		this.challenges_played = challenges_played;
	}

	public APIUserPublicProfile getRival() {
		return rival;
	}

	public void setRival(APIUserPublicProfile rival) {
		this.rival = rival;
	}

	public Integer getChallenged() {
		return challenged;
	}

	public void setChallenged(Integer challenged) {
		this.challenged = challenged;
	}

	public Integer getChallenger_id() {
		return challenger_id;
	}

	public void setChallenger_id(Integer challenger_id) {
		this.challenger_id = challenger_id;
	}

	public Integer getChallenged_id() {
		return challenged_id;
	}

	public void setChallenged_id(Integer challenged_id) {
		this.challenged_id = challenged_id;
	}

	public Integer getChallenges_won() {
		return challenges_won;
	}

	public void setChallenges_won(Integer challenges_won) {
		this.challenges_won = challenges_won;
	}

	public String getArtists() {
		return artists;
	}

	public void setArtists(String artists) {
		this.artists = artists;
	}

	public Integer getChallenger_game_type() {
		return challenger_game_type;
	}

	public void setChallenger_game_type(Integer challenger_game_type) {
		this.challenger_game_type = challenger_game_type;
	}

	public Integer getChallenged_game_type() {
		return challenged_game_type;
	}

	public void setChallenged_game_type(Integer challenged_game_type) {
		this.challenged_game_type = challenged_game_type;
	}

	public String getChallenger_question_types() {
		return challenger_question_types;
	}

	public void setChallenger_question_types(String challenger_question_types) {
		this.challenger_question_types = challenger_question_types;
	}

	public String getChallenged_question_types() {
		return challenged_question_types;
	}

	public void setChallenged_question_types(String challenged_question_types) {
		this.challenged_question_types = challenged_question_types;
	}

	public Integer getChallenger_total_score() {
		return challenger_total_score;
	}

	public void setChallenger_total_score(Integer challenger_total_score) {
		this.challenger_total_score = challenger_total_score;
	}

	public Integer getChallenged_total_score() {
		return challenged_total_score;
	}

	public void setChallenged_total_score(Integer challenged_total_score) {
		this.challenged_total_score = challenged_total_score;
	}

	public String getChallenger_online_artists_score() {
		return challenger_online_artists_score;
	}

	public void setChallenger_online_artists_score(
			String challenger_online_artists_score) {
		this.challenger_online_artists_score = challenger_online_artists_score;
	}

	public String getChallenged_online_artists_score() {
		return challenged_online_artists_score;
	}

	public void setChallenged_online_artists_score(
			String challenged_online_artists_score) {
		this.challenged_online_artists_score = challenged_online_artists_score;
	}

	/**
	 * Boolean accessors put the is prefix before the full field name, which yields names such as
	 * isIs_fake and isIs_active.
	 */
	public boolean isChallenger_has_paid_for_lost_game() {
		return challenger_has_paid_for_lost_game;
	}

	public void setChallenger_has_paid_for_lost_game(
			boolean challenger_has_paid_for_lost_game) {
		this.challenger_has_paid_for_lost_game = challenger_has_paid_for_lost_game;
	}

	public boolean isChallenged_has_paid_for_lost_game() {
		return challenged_has_paid_for_lost_game;
	}

	public void setChallenged_has_paid_for_lost_game(
			boolean challenged_has_paid_for_lost_game) {
		this.challenged_has_paid_for_lost_game = challenged_has_paid_for_lost_game;
	}

	public boolean isChallenger_has_left_game() {
		return challenger_has_left_game;
	}

	public void setChallenger_has_left_game(boolean challenger_has_left_game) {
		this.challenger_has_left_game = challenger_has_left_game;
	}

	public boolean isChallenged_has_left_game() {
		return challenged_has_left_game;
	}

	public void setChallenged_has_left_game(boolean challenged_has_left_game) {
		this.challenged_has_left_game = challenged_has_left_game;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public boolean isIs_fake() {
		return is_fake;
	}

	public void setIs_fake(boolean is_fake) {
		this.is_fake = is_fake;
	}

	/**
	 * The wrapper is returned by reference, so calling setResults on it changes this challenge's
	 * results.
	 */
	public APIChallengeResultsWrapper getChallenger_results() {
		return challenger_results;
	}

	public void setChallenger_results(
			APIChallengeResultsWrapper challenger_results) {
		this.challenger_results = challenger_results;
	}

	public APIChallengeResultsWrapper getChallenged_results() {
		return challenged_results;
	}

	public void setChallenged_results(
			APIChallengeResultsWrapper challenged_results) {
		this.challenged_results = challenged_results;
	}

	public Integer getWinner() {
		return winner;
	}

	public void setWinner(Integer winner) {
		this.winner = winner;
	}

	/**
	 * Returns whatever code was last stored; it is not limited to the four STATE_ constants and
	 * can be null.
	 */
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public boolean isIs_active() {
		return is_active;
	}

	public void setIs_active(boolean is_active) {
		this.is_active = is_active;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	/**
	 * Null until setArtists_array is called, since the constructor never fills it; callers that
	 * iterate it must check for null first.
	 */
	public ArrayList<Integer> getArtists_array() {
		return artists_array;
	}

	public void setArtists_array(ArrayList<Integer> artists_array) {
		this.artists_array = artists_array;
	}

	public ArrayList<Integer> getChallenger_question_types_array() {
		return challenger_question_types_array;
	}

	public void setChallenger_question_types_array(
			ArrayList<Integer> challenger_question_types_array) {
		this.challenger_question_types_array = challenger_question_types_array;
	}

	public ArrayList<Integer> getChallenged_question_types_array() {
		return challenged_question_types_array;
	}

	public void setChallenged_question_types_array(
			ArrayList<Integer> challenged_question_types_array) {
		this.challenged_question_types_array = challenged_question_types_array;
	}

	/**
	 * Keys are Strings and values Integers; the map is returned without copying, so put and remove
	 * on it alter this challenge.
	 */
	public Map<String, Integer> getChallenger_online_artists_score_map() {
		return challenger_online_artists_score_map;
	}

	public void setChallenger_online_artists_score_map(
			Map<String, Integer> challenger_online_artists_score_map) {
		this.challenger_online_artists_score_map = challenger_online_artists_score_map;
	}

	public Map<String, Integer> getChallenged_online_artists_score_map() {
		return challenged_online_artists_score_map;
	}

	public void setChallenged_online_artists_score_map(
			Map<String, Integer> challenged_online_artists_score_map) {
		this.challenged_online_artists_score_map = challenged_online_artists_score_map;
	}
}
