/*
 * Records one locally played game: its id, allowed question types as a single string, finished and
 * uploaded markers as Integers, the play date string, total score and total time, and the game
 * type id. The list of GameQuestion entries is not a constructor argument. It stays null until
 * setQuestions is called, so callers iterating questions must check for null first.
 */
package com.obmevo.android.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayedGame implements Serializable{
	Integer id;
	String allowedQuestionTypesString;
	Integer finished;
	Integer uploaded;
	String playDate;
	Integer totalScore;
	Double totalTime;
	Integer gameTypeId;
	/**
	 * getQuestions returns this list itself, so adding to or removing from it changes the game.
	 * Serializing a PlayedGame also writes every listed GameQuestion, each of which may point back
	 * to this game.
	 */
	ArrayList<GameQuestion> questions;
	
	public PlayedGame(Integer id, String allowedQuestionTypesString, Integer finished, Integer uploaded, String playDate, Integer totalScore, Double totalTime, Integer gameTypeId ){
		this.id = id;
		this.allowedQuestionTypesString = allowedQuestionTypesString;
		this.finished = finished;
		this.uploaded = uploaded;
		this.playDate = playDate;
		this.totalScore = totalScore;
		this.totalTime = totalTime;
		this.gameTypeId = gameTypeId;

	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getAllowedQuestionTypesString() {
		return allowedQuestionTypesString;
	}
	public void setAllowedQuestionTypesString(String allowedQuestionTypesString) {
		this.allowedQuestionTypesString = allowedQuestionTypesString;
	}
	public Integer getFinished() {
		return finished;
	}
	public void setFinished(Integer finished) {
		this.finished = finished;
	}
	public Integer getUploaded() {
		return uploaded;
	}
	public void setUploaded(Integer uploaded) {
		this.uploaded = uploaded;
	}
	public String getPlayDate() {
		return playDate;
	}
	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}
	public Integer getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(Integer totalScore) {
		this.totalScore = totalScore;
	}
	public Double getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(Double totalTime) {
		this.totalTime = totalTime;
	}
	public Integer getGameTypeId() {
		return gameTypeId;
	}
	public void setGameTypeId(Integer gameTypeId) {
		this.gameTypeId = gameTypeId;
	}
	public ArrayList<GameQuestion> getQuestions() {
		return questions;
	}
	public void setQuestions(ArrayList<GameQuestion> questions) {
		this.questions = questions;
	}
	

}
