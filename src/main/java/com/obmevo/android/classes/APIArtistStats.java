/*
 * Holds six per-artist counters and scores as nullable Integers, stored and returned unchanged
 * with no checks between them.
 */
package com.obmevo.android.classes;

public class APIArtistStats {

	/**
	 * Integer here, whereas APIArtist keeps total_games as a Long.
	 */
	private Integer total_games;
	private Integer total_answers;
	/**
	 * Nothing keeps total_correct_answers at or below total_answers, and total_answers may be 0 or
	 * null, so a caller computing a ratio must guard both cases.
	 */
	private Integer total_correct_answers;
	private Integer max_score;
	private Integer total_finished_challenges;
	private Integer online_score;

	/**
	 * Parameters match the field order, and since all six are Integer, swapping two arguments
	 * compiles without warning.
	 */
	public APIArtistStats(Integer total_games, Integer total_answers, Integer total_correct_answers, Integer max_score, Integer total_finished_challenges, Integer online_score) {
		super();
		this.total_games = total_games;
		this.total_answers = total_answers;
		this.total_correct_answers = total_correct_answers;
		this.max_score = max_score;
		this.total_finished_challenges = total_finished_challenges;
		this.online_score = online_score;
	}

	public Integer getTotal_games() {
		return total_games;
	}

	public void setTotal_games(Integer total_games) {
		this.total_games = total_games;
	}

	public Integer getTotal_answers() {
		return total_answers;
	}

	public void setTotal_answers(Integer total_answers) {
		this.total_answers = total_answers;
	}

	public Integer getTotal_correct_answers() {
		return total_correct_answers;
	}

	public void setTotal_correct_answers(Integer total_correct_answers) {
		this.total_correct_answers = total_correct_answers;
	}

	public Integer getMax_score() {
		return max_score;
	}

	public void setMax_score(Integer max_score) {
		this.max_score = max_score;
	}

	public Integer getTotal_finished_challenges() {
		return total_finished_challenges;
	}

	public void setTotal_finished_challenges(Integer total_finished_challenges) {
		this.total_finished_challenges = total_finished_challenges;
	}

	/**
	 * Returns null when unset, and unboxing that throws NullPointerException.
	 */
	public Integer getOnline_score() {
		return online_score;
	}

	public void setOnline_score(Integer online_score) {
		this.online_score = online_score;
	}

}
