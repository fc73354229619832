/*
 * Bundles one question as shown to the player: the song, the question text, the candidate
 * responses, an optional local media path, the allowed answer time, a score, a boolean named
 * afirmative, an int type code and the game type id. Every field is set by the constructor and can
 * be replaced through a setter. Nothing checks that responses is non-null or non-empty, or that
 * mediaLocalURL points at an existing file.
 */
package com.obmevo.android.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Questionnaire implements Serializable{
	
	
	private Song song;
	private Double score;
	private Integer timeToAnswer;
	/**
	 * afirmative and type are primitives, so they default to false and 0 and can never be null.
	 * score, timeToAnswer and gameTypeId are boxed and may be null.
	 */
	private boolean afirmative;
	private int type;
	private ArrayList<Response> responses;
	private String question;
	private String mediaLocalURL;
	
	private Integer gameTypeId;
	
	public Questionnaire(Song song, Double score, Integer timeToAnswer,
			boolean afirmative, int type, ArrayList<Response> responses,
			String question, String mediaLocalURL, Integer gameTypeId) {
		super();
		this.song = song;
		this.score = score;
		this.timeToAnswer = timeToAnswer;
		this.afirmative = afirmative;
		this.type = type;
		this.responses = responses;
		this.question = question;
		this.mediaLocalURL = mediaLocalURL;
		this.gameTypeId = gameTypeId;
	}
	public Song getSong() {
		return song;
	}
	public void setSong(Song song) {
		this.song = song;
	}
	public Double getScore() {
		return score;
	}
	public void setScore(Double score) {
		this.score = score;
	}
	public Integer getTimeToAnswer() {
		return timeToAnswer;
	}
	public void setTimeToAnswer(Integer timeToAnswer) {
		this.timeToAnswer = timeToAnswer;
	}
	public boolean isAfirmative() {
		return afirmative;
	}
	public void setAfirmative(boolean afirmative) {
		this.afirmative = afirmative;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Returns the stored list itself, so a caller that adds or removes responses changes this
	 * questionnaire directly.
	 */
	public ArrayList<Response> getResponses() {
		return responses;
	}
	public void setResponses(ArrayList<Response> responses) {
		this.responses = responses;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getMediaLocalURL() {
		return mediaLocalURL;
	}
	public void setMediaLocalURL(String mediaLocalURL) {
		this.mediaLocalURL = mediaLocalURL;
	}
	public Integer getGameTypeId() {
		return gameTypeId;
	}
	public void setGameTypeId(Integer gameTypeId) {
		this.gameTypeId = gameTypeId;
	}
	
	
	
	
	
	
	
	

}
