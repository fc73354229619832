package com.obmevo.android.classes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.GlobalFunctions;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * This is the main object used to model achievements. This class defines how an achievement should
 * look like.
 */
public class Achievement implements Serializable {

    /**
     * These four maps stay null until calculateMaps parses the matching JSON strings. Type 1 fills
     * only the message maps and type 2 fills only the share maps.
     */
    private Map<String, String> attributesForMessageText;
    private Map<String, String> attributesForShareText;
    private Map<String, String> messageTextsToLocalize;
    private Map<String, String> shareTextsToLocalize;

    /**
     * String with the achievement identifier of this achievement.
     */
    private String achievementId;

    /**
     * String with the attributes for the message texts.
     */
    private String attributesForMessageTextString;

    /**
     * String with the attributes for the share texts.
     */
    private String attributesForShareTextString;

    /**
     * String with the message texts to localize.
     */
    private String messageTextsToLocalizeString;

    /**
     * String with the share texts to localize.
     */
    private String shareTextsToLocalizeString;

    /**
     * String with artist IDs to which this achievement refer to.
     */
    private String artistsIds;

    /**
     * Integer with the identifier of the achievement on the server.
     */
    private Integer serverIdentifier;

    /**
     * Integer to represent the lower limit of the number of correct questions to unlock.
     */
    private Integer lowerCorrectQuestionLimit;

    /**
     * Integer with the score the user needs to unlock this achievement.
     */
    private Integer minimumScore;

    /**
     * Integer with the identifier of the purchasable item the achievement to refer to.
     */
    private Integer purchasableItemIdToBuy;

    /**
     * Integer that keeps the number of times this achievement has been shown to the user.
     */
    private Integer timesShown;

    /**
     * Integer with the upper limit of the number of correct questions to unlock this achievement.
     */
    private Integer upperCorrectQuestionLimit;

    /**
     * String with the identifiers of the items that can unlock this achievement.
     */
    private String validPurchasableItemIds;

    /**
     * Integer with the type of the achievement.
     */
    private Integer type;

    /**
     * The map with the message texts to localize.
     */
    public void setMessageTextsToLocalize(Map<String, String> messageTextsToLocalize) {
        this.messageTextsToLocalize = messageTextsToLocalize;
    }

    /**
     * The map with the share texts to localize.
     */
    public void setShareTextsToLocalize(Map<String, String> shareTextsToLocalize) {
        this.shareTextsToLocalize = shareTextsToLocalize;
    }

    /**
     * The map with the message texts to localize.
     */
    public Map<String, String> getMessageTextsToLocalize() {
        return this.messageTextsToLocalize;
    }

    /**
     * The map with the share texts to localize.
     */
    public Map<String, String> getShareTextsToLocalize() {
        return this.shareTextsToLocalize;
    }

    /**
     * Set the map with the attribute of the message text.
     */
    public void setAttributesForMessageText(Map<String, String> attributesForMessageText) {
        this.attributesForMessageText = attributesForMessageText;
    }

    /**
     * Set the map with the attribute of the share text.
     */
    public void setAttributesForShareText(Map<String, String> attributesForShareText) {
        this.attributesForShareText = attributesForShareText;
    }

    /**
     * Get the map with the attribute of the message text.
     */
    public Map<String, String> getAttributesForMessageText() {
        return this.attributesForMessageText;
    }

    /**
     * Get the map with the attribute of the share text.
     */
    public Map<String, String> getAttributesForShareText() {
        return this.attributesForShareText;
    }

    /**
     * Constructor of the achievement object.
     *
     * @param serverIdentifier Integer with the identifier of the achievement on the server.
     * @param achievementId String with the identifier of this achievement.
     * @param type Integer with the type of the achievement.
     * @param attributesForMessageTextString String with the attributes for the message texts.
     * @param attributesForShareTextString String with the attributes for the share texts.
     * @param lowerCorrectQuestionLimit Integer with the lower limit of correct questions.
     * @param messageTextsToLozalizeString String with the message texts to localize.
     * @param shareTextsToLocalizeString String with the share texts to localize.
     * @param minimumScore Integer with the score the user needs to unlock this achievement.
     * @param purchasableItemIdToBuy Integer with the identifier of the purchasable item the achievement
     *                               to refer to.
     * @param timesShown Integer that keeps the number of times this achievement has been shown to the user.
     * @param upperCorrectQuestionLimit Integer with the upper limit to unlock this achievement.
     * @param validPurchasableItemIds String with the identifiers of the items that can unlock this achievement.
     * @param artistsIds String with artist IDs to which this achievement refer to.
     */
    public Achievement(Integer serverIdentifier, String achievementId, Integer type,
              String attributesForMessageTextString, String attributesForShareTextString,
              Integer lowerCorrectQuestionLimit, String messageTextsToLozalizeString,
              String shareTextsToLocalizeString, Integer minimumScore, Integer purchasableItemIdToBuy,
              Integer timesShown, Integer upperCorrectQuestionLimit, String validPurchasableItemIds,
              String artistsIds) {

        // The constructor stores the JSON strings as given and parses nothing. calculateMaps must
        // run before any of the localized getters can return text.
        this.serverIdentifier = serverIdentifier;
        this.achievementId = achievementId;
        this.type = type;
        this.attributesForMessageTextString = attributesForMessageTextString;
        this.attributesForShareTextString = attributesForShareTextString;
        this.lowerCorrectQuestionLimit = lowerCorrectQuestionLimit;
        this.messageTextsToLocalizeString = messageTextsToLozalizeString;
        this.shareTextsToLocalizeString = shareTextsToLocalizeString;
        this.minimumScore = minimumScore;
        this.purchasableItemIdToBuy = purchasableItemIdToBuy;
        this.timesShown = timesShown;
        this.upperCorrectQuestionLimit = upperCorrectQuestionLimit;
        this.validPurchasableItemIds = validPurchasableItemIds;
        this.artistsIds = artistsIds;
    }

    /**
     * Get identifier of the achievement on the server.
     * @return Integer with the identifier of the achievement on the server.
     */
    public Integer getServerIdentifier() {
        return serverIdentifier;
    }

    /**
     * Set identifier of the achievement on the server.
     * @param serverIdentifier Integer with the identifier of the achievement on the server.
     */
    public void setServerIdentifier(Integer serverIdentifier) {
        this.serverIdentifier = serverIdentifier;
    }

    /**
     * Get the identifier of this achievement.
     * @return String with the identifier of this achievement.
     */
    public String getAchievementId() {
        return achievementId;
    }

    /**
     * Set the identifier of this achievement.
     * @param achievementId String with identifier of this achievement.
     */
    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    /**
     * Get to type of the achievement.
     * @return Integer that corresponds to the type of the achievement.
     */
    public Integer getType() {
        return type;
    }

    /**
     * Set to type of the achievement.
     * @param type Integer that corresponds to the type of the achievement.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Get the attributes for the message texts.
     * @return String with the attributes for the message texts.
     */
    public String getAttributesForMessageTextString() {
        return this.attributesForMessageTextString;
    }

    /**
     * Set the attributes for the message texts.
     * @param attributesForMessageTextString String with the attributes for the message texts.
     */
    public void setAttributesForMessageTextString(String attributesForMessageTextString) {
        this.attributesForMessageTextString = attributesForMessageTextString;
    }

    /**
     * Get the attributes for the share texts.
     * @return String with the attributes for the share texts.
     */
    public String getAttributesForShareTextString() {
        return this.attributesForShareTextString;
    }

    /**
     * Set the attributes for the share texts.
     * @param attributesForShareTextString String with the attributes for the share texts.
     */
    public void setAttributesForShareTextString(String attributesForShareTextString) {
        this.attributesForShareTextString = attributesForShareTextString;
    }

    /**
     * Get the lower limit of correct questions.
     * @return Integer with the lower limit of correct questions.
     */
    public Integer getLowerCorrectQuestionLimit() {
        return this.lowerCorrectQuestionLimit;
    }

    /**
     * Set the lower limit of correct questions.
     * @param lowerCorrectQuestionLimit Integer with the lower limit of correct questions.
     */
    public void setLowerCorrectQuestionLimit(Integer lowerCorrectQuestionLimit) {
        this.lowerCorrectQuestionLimit = lowerCorrectQuestionLimit;
    }

    /**
     * Get the message texts to localize for this achievement.
     * @return String with message texts to localize.
     */
    public String getMessageTextsToLocalizeString() {
        return this.messageTextsToLocalizeString;
    }

    /**
     * Set the message texts to localize for this achievement.
     * @param messageTextsToLocalizeString String with message texts to localize.
     */
    public void setMessageTextsToLocalizeString(String messageTextsToLocalizeString) {
        this.messageTextsToLocalizeString = messageTextsToLocalizeString;
    }

    /**
     * Get the share texts to localize for this achievement.
     * @return String with share texts to localize.
     */
    public String getShareTextsToLocalizeString() {
        return this.shareTextsToLocalizeString;
    }

    /**
     * Set the share texts to localize for this achievement.
     * @param shareTextsToLocalizeString String with share texts to localize.
     */
    public void setShareTextsToLocalizeString(String shareTextsToLocalizeString) {
        this.shareTextsToLocalizeString = shareTextsToLocalizeString;
    }

    /**
     * Get the score the user needs to unlock this achievement.
     * @return Integer with the score the user needs.
     */
    public Integer getMinimumScore() {
        return this.minimumScore;
    }

    /**
     * Set the score the user needs to unlock this achievement.
     * @param minimumScore Integer with the score the user needs.
     */
    public void setMinimumScore(Integer minimumScore) {
        this.minimumScore = minimumScore;
    }

    /**
     * Get the identifier of the purchasable item the achievement refers to.
     * @return Integer with the identifier of the purchasable item .
     */
    public Integer getPurchasableItemIdToBuy() {
        return this.purchasableItemIdToBuy;
    }

    /**
     * Set the identifier of the purchasable item the achievement refers to.
     * @param purchasableItemIdToBuy Integer with the identifier of the purchasable item .
     */
    public void setPurchasableItemIdToBuy(Integer purchasableItemIdToBuy) {
        this.purchasableItemIdToBuy = purchasableItemIdToBuy;
    }

    /**
     * Get the number of times this achievement has been shown to the user.
     * @return Integer with the number of times this achievement has been shown to the user.
     */
    public Integer getTimesShown() {
        return this.timesShown;
    }

    /**
     * Set the number of times this achievement has been shown to the user.
     * @param timesShown Integer with the number of times this achievement has been shown to the user.
     */
    public void setTimesShown(Integer timesShown) {
        this.timesShown = timesShown;
    }

    /**
     * Get the upper limit to unlock this achievement.
     * @return Integer with the upper limit to unlock this achievement.
     */
    public Integer getUpperCorrectQuestionLimit() {
        return this.upperCorrectQuestionLimit;
    }

    /**
     * Set the upper limit to unlock this achievement.
     * @param upperCorrectQuestionLimit Integer with the upper limit to unlock this achievement.
     */
    public void setUpperCorrectQuestionLimit(Integer upperCorrectQuestionLimit) {
        this.upperCorrectQuestionLimit = upperCorrectQuestionLimit;
    }

    /**
     * Get the identifiers of the items that can unlock this achievement.
     * @return String with the identifiers of the items that can unlock this achievement.
     */
    public String getValidPurchasableItemIds() {
        return this.validPurchasableItemIds;
    }

    /**
     * Set the identifiers of the items that can unlock this achievement.
     * @param validPurchasableItemIds String with the identifiers of the items that can unlock this achievement.
     */
    public void setValidPurchasableItemIds(String validPurchasableItemIds) {
        this.validPurchasableItemIds = validPurchasableItemIds;
    }

    /**
     * Get the artist IDs to which this achievement refer to.
     * @return String with the artist IDs to which this achievement refer to.
     */
    public String getArtistsIds() {
        return this.artistsIds;
    }

    /**
     * Set the artist IDs to which this achievement refer to.
     * @param artistsIds String with the artist IDs to which this achievement refer to.
     */
    public void setArtistsIds(String artistsIds) {
        this.artistsIds = artistsIds;
    }

    /**
     * Parse the JSON strings into the maps used to localize the message text (type 1)
     * or the share text (type 2).
     */
    public void calculateMaps() {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of String
        // to String instead of a raw map.
        Type maptype = new TypeToken<Map<String, String>>() {
        }.getType();
        final Gson gson = new Gson();
        // type must be non-null here, because equals is called on the boxed value. Types other
        // than 1 and 2 leave all four maps as they were.
        if (this.getType().equals(MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_MESSAGE)) {
            // Null, empty and the literal text "null" are skipped, so a map parsed earlier is kept
            // rather than replaced.
            if (this.getAttributesForMessageTextString() != null
                    && !this.getAttributesForMessageTextString().equals("")
                    && !this.getAttributesForMessageTextString().equals("null")) {
                // The map starts as null, so a parse failure stores null and clears any earlier
                // map. The failure itself is swallowed.
                Map<String, String> map = null;
                try {
                    map = gson.fromJson(this.getAttributesForMessageTextString(), maptype);
                } catch (Exception ignored) {}
                this.setAttributesForMessageText(map);
            }
            if (this.getMessageTextsToLocalizeString() != null
                    && !this.getMessageTextsToLocalizeString().equals("")
                    && !this.getMessageTextsToLocalizeString().equals("null")) {
                Map<String, String> map = null;
                try {
                    map = gson.fromJson(this.getMessageTextsToLocalizeString(), maptype);
                } catch (Exception ignored) {}
                this.setMessageTextsToLocalize(map);
            }
        } else if (this.getType().equals(MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_SHARE)) {
                // This mirrors the type 1 branch, but works on the share strings and maps.
                if (this.getAttributesForShareTextString() != null
                        && !this.getAttributesForShareTextString().equals("")
                        && !this.getAttributesForShareTextString().equals("null")) {
                    Map<String, String> map = null;
                    try {
                        map = gson.fromJson(this.getAttributesForShareTextString(), maptype);
                    } catch (Exception ignored) {
                    }
                    this.setAttributesForShareText(map);
                }
                if (this.getShareTextsToLocalizeString() != null
                        && !this.getShareTextsToLocalizeString().equals("")
                        && !this.getShareTextsToLocalizeString().equals("null")) {
                    Map<String, String> map = null;
                    try {
                        map = gson.fromJson(this.getShareTextsToLocalizeString(), maptype);
                    } catch (Exception ignored) {
                    }
                    this.setShareTextsToLocalize(map);
                }
        }

    }

    /**
     * get the string of the message text formatted.
     *
     * @return String of the message text with the correct language.
     */
    public String getMessageTextLocalized() {
        // The map is null unless calculateMaps ran on a type 1 achievement with a parsable string.
        Map<String, String> mapMessage = getMessageTextsToLocalize();
        return GlobalFunctions.getStringFromMap(mapMessage);
    }

    /**
     * get the map of the array of strings used to localize the message texts
     *
     * @return the map of the message text.
     */
    public Map<String, String> getAttributesMessageLocalized(){
        Map<String, String> mapMessage = getAttributesForMessageText();
        Map<String,String> map=null;
        // With no parsed attributes, the method returns null without calling getStringFromMap.
        if (mapMessage==null){
            return null;
        }
        // The value selected from the map is itself JSON text, so it is parsed a second time into
        // a map.
        String messagetext=GlobalFunctions.getStringFromMap(mapMessage);
        Type maptype = new TypeToken<Map<String,String>>(){}.getType();
        try {
            // The regex "\\\\" matches one literal backslash, and every one is removed, including
            // any inside values. For example, {\"attributedText\":\"Rock\"} becomes
            // {"attributedText":"Rock"}.
            messagetext= messagetext.replaceAll("\\\\","");
            map = new Gson().fromJson(messagetext, maptype);
        } catch (Exception e){
            // On a parse failure the trace is printed and null is returned.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * get the map of the array of strings used to localize the share texts
     *
     * @return the map of the share text.
     */
    public Map<String, String> getAttributesShareLocalized(){
        // This is the share counterpart of getAttributesMessageLocalized. It is filled only for
        // type 2 achievements.
        Map<String, String> mapMessage = getAttributesForShareText();
        Map<String,String> map=null;
        if (mapMessage==null){
            return null;
        }
        String messagetext=GlobalFunctions.getStringFromMap(mapMessage);
        Type maptype = new TypeToken<Map<String,String>>(){}.getType();
        try {
            messagetext= messagetext.replaceAll("\\\\","");
            map = new Gson().fromJson(messagetext, maptype);
        } catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * get the string of the share text formatted.
     *
     * @return String of the share text with the correct language.
     */
    public String getShareTextLocalized(){
        // The map is null unless calculateMaps ran on a type 2 achievement with a parsable string.
        Map<String, String> mapShare = getShareTextsToLocalize();
        return GlobalFunctions.getStringFromMap(mapShare);
    }

    /**
     * Returns the message text with the correct language and with the attributes taken into account.
     * Also is returned as an HTML formatted String.
     *
     * @return The message text.
     */
    public String getMessageTextLocalizedHTML() {
        Map<String, String> attributesLocalized = getAttributesMessageLocalized();
        String text = getMessageTextLocalized();
        // When attributedText is present, text must be non-null. Without that key, the plain
        // localized text is returned unchanged.
        if ((attributesLocalized != null) && (attributesLocalized.containsKey("attributedText"))) {
            String tSub = attributesLocalized.get("attributedText");
            String boldText = "<b>" + tSub + "</b>";
            // String.replace wraps every occurrence, not just the first. For example, "Rock and
            // Rock" with "Rock" becomes "<b>Rock</b> and <b>Rock</b>". The substring is inserted
            // without HTML escaping.
            text = text.replace(tSub, boldText);
        }

        return text;
    }

    /**
     * Returns the share text with the correct language and with the attributes taken into account.
     * Also is returned as an HTML formatted String.
     *
     * @return The share text.
     */
    public String getShareTextLocalizedHTML() {
        Map<String, String> attributesLocalized = getAttributesShareLocalized();
        String text = getShareTextLocalized();
        // This follows the same rule as the message version, using the share attributes and the
        // share text.
        if ((attributesLocalized != null) && (attributesLocalized.containsKey("attributedText"))) {
            String tSub = attributesLocalized.get("attributedText");
            String boldText = "<b>" + tSub + "</b>";
            text = text.replace(tSub, boldText);
        }
        return text;
    }


}
