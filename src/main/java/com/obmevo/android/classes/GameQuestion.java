/*
 * Holds one answered question from a played game: its outcome (a correctness value, response time
 * and score) and the ids that link it to its game, question type and song. It also has slots for
 * the resolved objects behind those ids. The constructor fills only the id-based and outcome
 * fields. The song, artistId, questionType and game stay null until their setters are called, so
 * having an id does not mean the matching object is present.
 */
package com.obmevo.android.classes;

import java.io.Serializable;

public class GameQuestion implements Serializable {
	/**
	 * These fields have no access modifier, so any class in this package can read and write them
	 * directly without going through the setters.
	 */
	Integer id, correctlyAnswered, score,gameId, questionTypeId, songId;
	Double responseTime;
	Song song;
	Integer artistId;
	
	QuestionType questionType;
	/**
	 * Back-reference to the owning game. Java object streams write each shared object only once,
	 * so a PlayedGame whose question list points back here does not recurse endlessly when
	 * serialized.
	 */
	PlayedGame game;
	
	public GameQuestion(Integer id,Integer correctlyAnswered,Double responseTime, Integer score, Integer gameId, Integer questionTypeId, Integer songId){
		this.id = id;
		this.correctlyAnswered = correctlyAnswered;
		this.responseTime = responseTime;
		this.score = score;
		this.gameId = gameId;
		this.questionTypeId = questionTypeId;
		this.songId = songId;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCorrectlyAnswered() {
		return correctlyAnswered;
	}
	public void setCorrectlyAnswered(Integer correctlyAnswered) {
		this.correctlyAnswered = correctlyAnswered;
	}
	public Double getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(Double responseTime) {
		this.responseTime = responseTime;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getGameId() {
		return gameId;
	}
	public void setGameId(Integer gameId) {
		this.gameId = gameId;
	}
	public Integer getQuestionTypeId() {
		return questionTypeId;
	}
	public void setQuestionTypeId(Integer questionTypeId) {
		this.questionTypeId = questionTypeId;
	}
	public Integer getSongId() {
		return songId;
	}
	public void setSongId(Integer songId) {
		this.songId = songId;
	}
	public PlayedGame getGame() {
		return game;
	}
	public void setGame(PlayedGame game) {
		this.game = game;
	}
	public QuestionType getQuestionType() {
		return questionType;
	}
	public void setQuestionType(QuestionType questionType) {
		this.questionType = questionType;
	}
	public Song getSong() {
		return song;
	}
	public void setSong(Song song) {
		this.song = song;
	}
	public Integer getArtistId() {
		return artistId;
	}
	public void setArtistId(Integer artistId) {
		this.artistId = artistId;
	}

}
