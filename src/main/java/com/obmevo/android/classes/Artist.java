package com.obmevo.android.classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This the object used to model the artists.
 */
public class Artist implements Serializable {

    private Integer id;
    private String imageURL;
    /**
     * Invalid album and song ids are kept as raw strings. This class never parses them.
     */
    private String invalidAlbumsIds;
    private String invalidSongsIds;
    private String iTunesUrl;
    /**
     * The two update dates use different types. The achievements date is a Long, while
     * lastUpdateDate is a String.
     */
    private Long lastAchievementsUpdateDate;
    private String lastUpdateDate;
    /**
     * maxScore is the player's best local score, while score and onlineScore are kept separately.
     * None of them is derived from another.
     */
    private Integer maxScore;
    private String name;
    private Integer numberOfCorrectQuestions;
    private Integer numberOfFollowers;
    private Integer numberOfPlayedGames;
    private Integer numberOfQuestions;
    private Integer score;
    private String twitterAccount;
    private Integer userPositionInTop;

    /**
     * albums, artwork and onlineScore are not set by the constructor. They stay null until their
     * setters are called.
     */
    private ArrayList<Album> albums;
    private Media artwork;
    private Integer onlineScore;

    /**
     * Constructor model class Artist.
     */
    public Artist(Integer id, String imageURL, String invalidAlbumsIds, String invalidSongsIds,
                  String iTunesUrl, Long lastAchievementsUpdateDate, String lastUpdateDate,
                  Integer maxScore, String name, Integer numberOfCorrectQuestions,
                  Integer numberOfFollowers, Integer numberOfPlayedGames, Integer numberOfQuestions,
                  Integer score, String twitterAccount, Integer userPositionInTop) {

        this.id = id;
        this.imageURL = imageURL;
        this.invalidAlbumsIds = invalidAlbumsIds;
        this.invalidSongsIds = invalidSongsIds;
        this.iTunesUrl = iTunesUrl;
        this.lastAchievementsUpdateDate = lastAchievementsUpdateDate;
        this.lastUpdateDate = lastUpdateDate;
        this.maxScore =  maxScore;
        this.name = name;
        this.numberOfCorrectQuestions = numberOfCorrectQuestions;
        this.numberOfFollowers = numberOfFollowers;
        this.numberOfPlayedGames = numberOfPlayedGames;
        this.numberOfQuestions = numberOfQuestions;
        this.score = score;
        this.twitterAccount = twitterAccount;
        this.userPositionInTop = userPositionInTop;
    }

    /**
     * Gets our id for this artist.
     * @return Integer with our id for this artist.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets our id for this artist.
     * @param id Integer with our id for this artist.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Gets the url for this artist image.
     * @return String with url for this artist image.
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Sets the url for this artist image.
     * @param imageURL String with url for this artist image.
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Gets invalid albums ids.
     * @return String with the invalid ids of the albums for this artist.
     */
    public String getInvalidAlbumsIds() {
        return invalidAlbumsIds;
    }

    /**
     * Sets invalid albums ids.
     * @param invalidAlbumsIds String with the invalid ids of the albums for this artist.
     */
    public void setInvalidAlbumsIds(String invalidAlbumsIds) {
        this.invalidAlbumsIds = invalidAlbumsIds;
    }

    /**
     * Gets invalid songs for this artist, as an string.
     *
     * @return String with the invalid ids of the songs for this artist.
     */
    public String getInvalidSongsIds() {
        return invalidSongsIds;
    }

    /**
     * Sets invalid songs for this artist.
     *
     * @param invalidSongsIds String with the invalid ids of the songs for this artist.
     */
    public void setInvalidSongsIds(String invalidSongsIds) {
        this.invalidSongsIds = invalidSongsIds;
    }

    /**
     * Gets iTunes url for this artist.
     * @return String with the iTunes url.
     */
    public String getiTunesUrl() {
        return iTunesUrl;
    }

    /**
     * Sets iTunes url for this artist.
     * @param iTunesUrl String with the iTunes url.
     */
    public void setiTunesUrl(String iTunesUrl) {
        this.iTunesUrl = iTunesUrl;
    }

    /**
     * Gets date when this artist received the last achievements update.
     * @return Long with the date when this artist received the last achievements update.
     */
    public Long getLastAchievementsUpdateDate() {
        return lastAchievementsUpdateDate;
    }

    /**
     * Sets date when this artist received the last achievements update.
     * @param lastAchievementsUpdateDate Long with the date when this artist received the last achievements update.
     */
    public void setLastAchievementsUpdateDate(Long lastAchievementsUpdateDate) {
        this.lastAchievementsUpdateDate = lastAchievementsUpdateDate;
    }

    /**
     * Gets the last update date of this artist.
     * @return String with the last update date of this artist.
     */
    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * Sets the last update date of this artist.
     * @param lastUpdateDate String with the last update date of this artist.
     */
    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Gets player biggest local score for this artist.
     * @return Integer indicating player biggest local score for this artist.
     */
    public Integer getMaxScore() {
        return maxScore;
    }

    /**
     * Sets player biggest local score for this artist.
     * @param maxScore Integer indicating player biggest local score for this artist.
     */
    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * Gets artist name.
     * @return String with artist name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets artist name.
     * @param name String with artist name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets number of correct answers for this user.
     * @return Integer with number of correct answers for this user.
     */
    public Integer getNumberOfCorrectQuestions() {
        return numberOfCorrectQuestions;
    }

    /**
     * Sets number of correct answers for this user.
     * @param numberOfCorrectQuestions Integer with number of correct answers for this user.
     */
    public void setNumberOfCorrectQuestions(Integer numberOfCorrectQuestions) {
        this.numberOfCorrectQuestions = numberOfCorrectQuestions;
    }

    /**
     * Gets total number of followers for this artist.
     * @return Integer indicating number of followers for this artist.
     */
    public Integer getNumberOfFollowers() {
        return numberOfFollowers;
    }

    /**
     * Sets number of followers for this artist.
     * @param numberOfFollowers Integer indicating number of followers for this artist.
     */
    public void setNumberOfFollowers(Integer numberOfFollowers) {
        this.numberOfFollowers = numberOfFollowers;
    }

    /**
     * Gets number of played games.
     * @return Integer indicating number of played games.
     */
    public Integer getNumberOfPlayedGames() {
        return numberOfPlayedGames;
    }

    /**
     * Sets number of played games.
     * @param numberOfPlayedGames Integer indicating number of played games.
     */
    public void setNumberOfPlayedGames(Integer numberOfPlayedGames) {
        this.numberOfPlayedGames = numberOfPlayedGames;
    }

    /**
     * Gets number of questions answered.
     * @return Integer with total of questions answered.
     */
    public Integer getNumberOfQuestions() { return numberOfQuestions; }

    /**
     * Sets number of questions answered.
     * @param numberOfQuestions Integer with total of questions answered.
     */
    public void setNumberOfQuestions(Integer numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    /**
     * Gets the total overall score for this artist.
     * @return Integer indicating total overall score for this artist.
     */
    public Integer getScore() {
        return score;
    }

    /**
     * Sets the total overall score for this artist.
     * @param score Integer indicating total overall score for this artist.
     */
    public void setScore(Integer score) {
        this.score = score;
    }


    /**
     * Gets artist's twitter account.
     * @return String with artist's twitter account.
     */
    public String getTwitterAccount() {
        return twitterAccount;
    }

    /**
     * Sets artist's twitter account.
     * @param twitterAccount String with the artist's twitter account.
     */
    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    /**
     * Gets the user position in the top.
     * @return Integer with the user position in the top.
     */
    public Integer getUserPositionInTop() {
        return userPositionInTop;
    }

    /**
     * Sets the user position in the top.
     * @param userPositionInTop Integer with the user position in the top.
     */
    public void setUserPositionInTop(Integer userPositionInTop) {
        this.userPositionInTop = userPositionInTop;
    }

    /**
     * Gets array of album for this artist.
     * @return ArrayList with album model albums for this artist.
     */
    public ArrayList<Album> getAlbums() {
        return albums;
    }

    /**
     * Sets array of album for this artist.
     * @param albums ArrayList with album model albums for this artist.
     */
    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    /**
     * Gets media for this artist
     * @return Media object associated to this artist artwork
     */
    public Media getArtwork() {
        return artwork;
    }

    /**
     * Sets media for this artist
     * @param artwork Media artwork to set to this artist.
     */
    public void setArtwork(Media artwork) {
        this.artwork = artwork;
    }

    /**
     * Gets online score for this artist
     * @return Integer with the online score for this artist
     */
    public Integer getOnlineScore() {
        return onlineScore;
    }

    /**
     * Sets the integer with the online score for this artist
     * @param onlineScore Integer with the online score of this artist.
     */
    public void setOnlineScore(Integer onlineScore) {
        this.onlineScore = onlineScore;
    }

    /**
     * Equality depends only on id. All other fields are ignored, so two artists with the same id
     * compare equal.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        // null is never equal, and the same reference is always equal. This holds even when id is
        // null, because that check runs before the ids are compared.
        if (other == null) {
            result = false;
        } else if (other == this) {
            result = true;
        } else if (other instanceof Artist) {
            Artist artist = (Artist) other;
            // An artist with a null id equals only itself.
            result = this.getId() != null && this.getId().equals(artist.getId());
        }

        return result;
    }

    /**
     * Follows equals: artists with the same id get the same hash.
     */
    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }
}
