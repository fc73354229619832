/*
 * A mutable record of one online match between the user and an opponent. It holds per-side game
 * types, total scores, answer and question-type data kept as strings, payment flags for a lost
 * game, the winner id, status and upload markers, and created and updated dates as strings. It
 * also carries two linked objects, the opponent as an AppUser and a local PlayedGame, which the
 * constructor stores without checks. Nothing here parses the string fields or keeps opponentId,
 * opponentUsername and opponentFullName consistent with the opponent object. The class does not
 * implement Serializable.
 */
package com.obmevo.android.classes;

public class OnlineGame {
		private Integer id;
		private String artists;
		/**
		 * Flags held as primitive booleans default to false and can never be null. The Integer
		 * fields, such as gameStatus, isUploaded and winnerId, may be null.
		 */
		private boolean createdByUser;
		private String dateCreated;
		private String dateUpdated;
		private Integer gameStatus;
		private boolean hasNewChanges;
		private boolean isFriendly;
		/**
		 * Despite its name, isUploaded is an Integer rather than a boolean, and its accessors are
		 * getUploaded and setUploaded.
		 */
		private Integer isUploaded;
		/**
		 * opponentAnswersData and opponentOrderedAnswersData are independent strings. Nothing in
		 * this class derives one from the other, so setting one leaves the other unchanged; the
		 * same holds for opponentOnlineArtistScore and opponentOrderedOnlineArtistScore.
		 */
		private String opponentAnswersData;
		private String opponentFullName;
		private Integer opponentGameType;
		private boolean opponentHasPaidForLostGame;
		private Integer opponentId;
		private String opponentOnlineArtistScore;
		private String opponentOrderedAnswersData;
		private String opponentOrderedOnlineArtistScore;
		private String opponentQuestionTypes;
		private Integer opponentTotalScore;
		private String opponentUsername;
		private Integer userGameType;
		private boolean userHasPaidForLostGame;
		private String userOnlineArtistScore;
		private String userAnswersData;
		private String userQuestionTypes;
		private Integer userTotalScore;
		private Integer winnerId;
		
		/**
		 * Set through the constructor parameter isfake and read through isFake.
		 */
		private boolean fake;
		
		/**
		 * Held separately from the scalar opponent fields. Replacing it with setOpponent does not
		 * update opponentId or the name fields, and changing those does not touch this object.
		 */
		private AppUser opponent;
		
		private PlayedGame playedGame;

		
		
		
		
		
	/**
	 * The thirty parameters are assigned one-to-one to the matching fields. Long runs of
	 * same-typed String and Integer parameters mean two swapped arguments compile without error,
	 * and the mistake appears only as misplaced data at runtime.
	 */
	public OnlineGame(Integer id, String artists, boolean createdByUser,
		String dateCreated, String dateUpdated, Integer gameStatus,
		boolean hasNewChanges, boolean isFriendly, Integer isUploaded,
		String opponentAnswersData, String opponentFullName,
		Integer opponentGameType, boolean opponentHasPaidForLostGame,
		Integer opponentId, String opponentOnlineArtistScore,
		String opponentOrderedAnswersData,
		String opponentOrderedOnlineArtistScore,
		String opponentQuestionTypes, Integer opponentTotalScore,
		String opponentUsername, Integer userGameType,
		boolean userHasPaidForLostGame, String userOnlineArtistScore,
		String userAnswersData, String userQuestionTypes,
		Integer userTotalScore, Integer winnerId,boolean isfake, AppUser opponent, PlayedGame playedGame) {
	// Calls Object's no-argument constructor explicitly; Java would insert the same call
	// implicitly.
	super();
	this.id = id;
	this.artists = artists;
	this.createdByUser = createdByUser;
	this.dateCreated = dateCreated;
	this.dateUpdated = dateUpdated;
	this.gameStatus = gameStatus;
	this.hasNewChanges = hasNewChanges;
	this.isFriendly = isFriendly;
	this.isUploaded = isUploaded;
	this.opponentAnswersData = opponentAnswersData;
	this.opponentFullName = opponentFullName;
	this.opponentGameType = opponentGameType;
	this.opponentHasPaidForLostGame = opponentHasPaidForLostGame;
	this.opponentId = opponentId;
	this.opponentOnlineArtistScore = opponentOnlineArtistScore;
	this.opponentOrderedAnswersData = opponentOrderedAnswersData;
	this.opponentOrderedOnlineArtistScore = opponentOrderedOnlineArtistScore;
	this.opponentQuestionTypes = opponentQuestionTypes;
	this.opponentTotalScore = opponentTotalScore;
	this.opponentUsername = opponentUsername;
	this.userGameType = userGameType;
	this.userHasPaidForLostGame = userHasPaidForLostGame;
	this.userOnlineArtistScore = userOnlineArtistScore;
	this.userAnswersData = userAnswersData;
	this.userQuestionTypes = userQuestionTypes;
	this.userTotalScore = userTotalScore;
	this.winnerId = winnerId;
	this.fake = isfake;
	this.opponent = opponent;
	this.playedGame = playedGame;
}
		
		
		
		
		
		
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public String getArtists() {
			return artists;
		}
		public void setArtists(String artists) {
			this.artists = artists;
		}
		public boolean isCreatedByUser() {
			return createdByUser;
		}
		public void setCreatedByUser(boolean createdByUser) {
			this.createdByUser = createdByUser;
		}
		public String getDateCreated() {
			return dateCreated;
		}
		public void setDateCreated(String dateCreated) {
			this.dateCreated = dateCreated;
		}
		public String getDateUpdated() {
			return dateUpdated;
		}
		public void setDateUpdated(String dateUpdated) {
			this.dateUpdated = dateUpdated;
		}
		public Integer getGameStatus() {
			return gameStatus;
		}
		public void setGameStatus(Integer gameStatus) {
			this.gameStatus = gameStatus;
		}
		public boolean isHasNewChanges() {
			return hasNewChanges;
		}
		public void setHasNewChanges(boolean hasNewChanges) {
			this.hasNewChanges = hasNewChanges;
		}
		/**
		 * Applies the boolean "is" naming to a field already called isFriendly, so bean-style
		 * tools see the property as friendly; its setter is setFriendly.
		 */
		public boolean isFriendly() {
			return isFriendly;
		}
		public void setFriendly(boolean isFriendly) {
			this.isFriendly = isFriendly;
		}
		/**
		 * Returns a boxed Integer that may be null. Unboxing it into an int in a caller throws
		 * NullPointerException.
		 */
		public Integer getUploaded() {
			return isUploaded;
		}
		public void setUploaded(Integer isUploaded) {
			this.isUploaded = isUploaded;
		}
		public String getOpponentAnswersData() {
			return opponentAnswersData;
		}
		public void setOpponentAnswersData(String opponentAnswersData) {
			this.opponentAnswersData = opponentAnswersData;
		}
		public String getOpponentFullName() {
			return opponentFullName;
		}
		public void setOpponentFullName(String opponentFullName) {
			this.opponentFullName = opponentFullName;
		}
		public Integer getOpponentGameType() {
			return opponentGameType;
		}
		public void setOpponentGameType(Integer opponentGameType) {
			this.opponentGameType = opponentGameType;
		}
		public boolean isOpponentHasPaidForLostGame() {
			return opponentHasPaidForLostGame;
		}
		public void setOpponentHasPaidForLostGame(boolean opponentHasPaidForLostGame) {
			this.opponentHasPaidForLostGame = opponentHasPaidForLostGame;
		}
		public Integer getOpponentId() {
			return opponentId;
		}
		public void setOpponentId(Integer opponentId) {
			this.opponentId = opponentId;
		}
		public String getOpponentOnlineArtistScore() {
			return opponentOnlineArtistScore;
		}
		public void setOpponentOnlineArtistScore(String opponentOnlineArtistScore) {
			this.opponentOnlineArtistScore = opponentOnlineArtistScore;
		}
		public String getOpponentOrderedAnswersData() {
			return opponentOrderedAnswersData;
		}
		public void setOpponentOrderedAnswersData(String opponentOrderedAnswersData) {
			this.opponentOrderedAnswersData = opponentOrderedAnswersData;
		}
		public String getOpponentOrderedOnlineArtistScore() {
			return opponentOrderedOnlineArtistScore;
		}
		public void setOpponentOrderedOnlineArtistScore(
				String opponentOrderedOnlineArtistScore) {
			this.opponentOrderedOnlineArtistScore = opponentOrderedOnlineArtistScore;
		}
		public String getOpponentQuestionTypes() {
			return opponentQuestionTypes;
		}
		public void setOpponentQuestionTypes(String opponentQuestionTypes) {
			this.opponentQuestionTypes = opponentQuestionTypes;
		}
		public Integer getOpponentTotalScore() {
			return opponentTotalScore;
		}
		public void setOpponentTotalScore(Integer opponentTotalScore) {
			this.opponentTotalScore = opponentTotalScore;
		}
		public String getOpponentUsername() {
			return opponentUsername;
		}
		public void setOpponentUsername(String opponentUsername) {
			this.opponentUsername = opponentUsername;
		}
		public Integer getUserGameType() {
			return userGameType;
		}
		public void setUserGameType(Integer userGameType) {
			this.userGameType = userGameType;
		}
		public boolean isUserHasPaidForLostGame() {
			return userHasPaidForLostGame;
		}
		public void setUserHasPaidForLostGame(boolean userHasPaidForLostGame) {
			this.userHasPaidForLostGame = userHasPaidForLostGame;
		}
		public String getUserOnlineArtistScore() {
			return userOnlineArtistScore;
		}
		public void setUserOnlineArtistScore(String userOnlineArtistScore) {
			this.userOnlineArtistScore = userOnlineArtistScore;
		}
		public String getUserAnswersData() {
			return userAnswersData;
		}
		public void setUserAnswersData(String userAnswersData) {
			this.userAnswersData = userAnswersData;
		}
		public String getUserQuestionTypes() {
			return userQuestionTypes;
		}
		public void setUserQuestionTypes(String userQuestionTypes) {
			this.userQuestionTypes = userQuestionTypes;
		}
		public Integer getUserTotalScore() {
			return userTotalScore;
		}
		public void setUserTotalScore(Integer userTotalScore) {
			this.userTotalScore = userTotalScore;
		}
		/**
		 * Stored as given; nothing here compares it with opponentId or decides a winner from the
		 * two total scores.
		 */
		public Integer getWinnerId() {
			return winnerId;
		}
		public void setWinnerId(Integer winnerId) {
			this.winnerId = winnerId;
		}
		
		public AppUser getOpponent() {
			return opponent;
		}
		public void setOpponent(AppUser opponent) {
			this.opponent = opponent;
		}
		/**
		 * Returns the same PlayedGame instance that was stored, so changes made through this
		 * reference are seen by every other holder of that game.
		 */
		public PlayedGame getPlayedGame() {
			return playedGame;
		}
		public void setPlayedGame(PlayedGame playedGame) {
			this.playedGame = playedGame;
		}




		public boolean isFake() {
			return fake;
		}




		public void setFake(boolean fake) {
			this.fake = fake;
		}
		

	
	

}
