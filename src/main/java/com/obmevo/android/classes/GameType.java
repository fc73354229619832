/*
 * Describes a game mode as a flat record: scoring and timing numbers, availability markers, price
 * and level values, server ordering, and localizable text held both as two raw strings and as two
 * string-to-string maps. The constructor takes every scalar and both raw strings but leaves the
 * two maps null. They become non-null only after setItemDescriptions or setTitleTypeNames is
 * called, so code reading them must handle null. Unlike QuestionType and PlayedGame, this class
 * does not implement Serializable, so it cannot go into a Java object stream.
 */
package com.obmevo.android.classes;

import java.util.Map;

public class GameType{

	/**
	 * Every numeric field is a boxed Integer and any of them may be null. Unboxing a null getter
	 * result into an int throws NullPointerException.
	 */
	private Integer id, baseScore, difficultLevel, maxTimeToAnswer, active, ingamePrice, playerLevel, purchased,
	serverIdentifier, serverOrder;
	private String itemDescriptionsToLocalize, titleTypeNamesToLocalize;
	/**
	 * The getters return these map objects themselves, not copies, so edits a caller makes to a
	 * returned map change this GameType's state.
	 */
	private Map<String, String> itemDescriptions, titleTypeNames;

	/**
	 * Arguments are stored as given with no checks. itemDescriptionsToLocalize sits between
	 * ingamePrice and playerLevel, and long runs of neighbouring Integer parameters mean a swapped
	 * position still compiles and only shows up as wrong data.
	 */
	public GameType(Integer id, Integer baseScore,Integer difficultLevel, Integer  maxTimeToAnswer, Integer active, Integer ingamePrice, String itemDescriptionsToLocalize, 
			Integer playerLevel, Integer purchased, Integer serverIdentifier, Integer serverOrder, String titleTypeNamesToLocalize) {
		this.id = id;
		this.baseScore = baseScore;
		this.difficultLevel = difficultLevel;
		this.maxTimeToAnswer = maxTimeToAnswer;
		this.active = active;
		this.ingamePrice = ingamePrice;
		this.itemDescriptionsToLocalize = itemDescriptionsToLocalize;
		this.playerLevel = playerLevel;
		this.purchased = purchased;
		this.serverIdentifier = serverIdentifier;
		this.serverOrder = serverOrder;
		this.titleTypeNamesToLocalize = titleTypeNamesToLocalize;
	}

	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public Integer getBaseScore() {
		return baseScore;
	}


	public void setBaseScore(Integer baseScore) {
		this.baseScore = baseScore;
	}


	public Integer getDifficultLevel() {
		return difficultLevel;
	}


	public void setDifficultLevel(Integer difficultLevel) {
		this.difficultLevel = difficultLevel;
	}


	public Integer getMaxTimeToAnswer() {
		return maxTimeToAnswer;
	}


	public void setMaxTimeToAnswer(Integer maxTimeToAnswer) {
		this.maxTimeToAnswer = maxTimeToAnswer;
	}


	public Integer getActive() {
		return active;
	}


	public void setActive(Integer active) {
		this.active = active;
	}


	public Integer getIngamePrice() {
		return ingamePrice;
	}


	public void setIngamePrice(Integer ingamePrice) {
		this.ingamePrice = ingamePrice;
	}


	public String getItemDescriptionsToLocalize() {
		return itemDescriptionsToLocalize;
	}


	public void setItemDescriptionsToLocalize(String itemDescriptionsToLocalize) {
		this.itemDescriptionsToLocalize = itemDescriptionsToLocalize;
	}


	public Integer getPlayerLevel() {
		return playerLevel;
	}


	public void setPlayerLevel(Integer playerLevel) {
		this.playerLevel = playerLevel;
	}


	public Integer getPurchased() {
		return purchased;
	}


	public void setPurchased(Integer purchased) {
		this.purchased = purchased;
	}


	public Integer getServerIdentifier() {
		return serverIdentifier;
	}


	public void setServerIdentifier(Integer serverIdentifier) {
		this.serverIdentifier = serverIdentifier;
	}


	public Integer getServerOrder() {
		return serverOrder;
	}


	public void setServerOrder(Integer serverOrder) {
		this.serverOrder = serverOrder;
	}


	public String getTitleTypeNamesToLocalize() {
		return titleTypeNamesToLocalize;
	}


	public void setTitleTypeNamesToLocalize(String titleTypeNamesToLocalize) {
		this.titleTypeNamesToLocalize = titleTypeNamesToLocalize;
	}


	public Map<String, String> getItemDescriptions() {
		return itemDescriptions;
	}


	public void setItemDescriptions(Map<String, String> itemDescriptions) {
		this.itemDescriptions = itemDescriptions;
	}


	public Map<String, String> getTitleTypeNames() {
		return titleTypeNames;
	}


	public void setTitleTypeNames(Map<String, String> titleTypeNames) {
		this.titleTypeNames = titleTypeNames;
	}


}
