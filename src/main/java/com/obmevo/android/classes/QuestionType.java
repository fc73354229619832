/*
 * Describes one kind of question: a numeric type code, two Double factors for score and time, a
 * media marker, and availability, price, level and server-ordering values. Its localizable text is
 * held both as raw strings and as string maps. It shares GameType's layout but adds the type code,
 * the two factors and withMedia. Unlike GameType, it implements Serializable, so it can travel
 * inside a GameQuestion through a Java object stream. The constructor sets every field except the
 * two maps, which stay null until their setters run.
 */
package com.obmevo.android.classes;

import java.io.Serializable;
import java.util.Map;

public class QuestionType implements Serializable {
	
	/**
	 * id and questionType come from separate constructor arguments and are stored independently;
	 * setting one never changes the other.
	 */
	private	Integer id, questionType;
	/**
	 * Boxed Doubles that may be null. Any arithmetic on a null factor throws NullPointerException
	 * when it is unboxed.
	 */
	private Double scoreFactor, timeMultiplierFactor;
	private Integer withMedia, active, ingamePrice, playerLevel ;
	private Integer purchased, serverIdentifier, serverOrder;
	private String itemDescriptionsToLocalize, titleTypeNamesToLocalize;
	/**
	 * Declared as the Map interface, so serializing a QuestionType succeeds only if the assigned
	 * map implementations are themselves serializable; a HashMap, for example, is. The getters
	 * return the stored maps, not copies, so caller edits change this object.
	 */
	private Map<String, String> itemDescriptions, titleTypeNames;

	/**
	 * Arguments are stored as given with no checks. Several adjacent parameters share the Integer
	 * or Double type, so two arguments swapped by position still compile.
	 */
	public QuestionType(Integer id, Integer questionType,Double scoreFactor, Double timeMultiplierFactor, Integer withMedia, Integer active, Integer ingamePrice, String itemDescriptionsToLocalize, 
			Integer playerLevel, Integer purchased, Integer serverIdentifier, Integer serverOrder, String titleTypeNamesToLocalize) {
		this.id = id;
		this.questionType = questionType;
		this.scoreFactor = scoreFactor;
		this.timeMultiplierFactor = timeMultiplierFactor;
		this.withMedia = withMedia;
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


	public Integer getQuestionType() {
		return questionType;
	}


	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}


	public Double getScoreFactor() {
		return scoreFactor;
	}


	public void setScoreFactor(Double scoreFactor) {
		this.scoreFactor = scoreFactor;
	}


	public Double getTimeMultiplierFactor() {
		return timeMultiplierFactor;
	}


	public void setTimeMultiplierFactor(Double timeMultiplierFactor) {
		this.timeMultiplierFactor = timeMultiplierFactor;
	}


	public Integer getWithMedia() {
		return withMedia;
	}


	public void setWithMedia(Integer withMedia) {
		this.withMedia = withMedia;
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
