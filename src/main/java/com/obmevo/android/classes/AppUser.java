package com.obmevo.android.classes;

/**
 * This the object used to model app users. The stats we keep for player/users are define in this class.
 */
public class AppUser {

    /**
     * followers and following hold the id lists as single strings. This class never splits or
     * checks them.
     */
    private String avatarURL;
    private String email;
    private String followers;
    private String following;
    private String twitterUsername;
    private String username;

    private Integer id;
    private String deviceID;
    private String firstname;
    private String followingArtists;
    /**
     * These flags are primitive booleans, so they default to false and can never be null, unlike
     * the boxed fields.
     */
    private boolean isBlocked;
    private boolean isRegistered;
    private boolean isReported;
    private String lastLogin;
    private String lastName;

    // Stats
    private Integer maxScore;
    private Integer playerLevel;
    private String topArtistsStats;
    /**
     * No relation between the counters is enforced. For example, totalCorrectAnswers may exceed
     * totalAnswers, and totalChallengesWon may exceed totalChallenges.
     */
    private Integer totalAnswers;
    private Integer totalChallenges;
    /**
     * The VSUser counters are stored apart from the overall totals and are never derived from
     * them.
     */
    private Integer totalChallengesVSUser;
    private Integer totalChallengesWon;
    private Integer totalChallengesWonVSUser;
    private Integer totalCorrectAnswers;

    /**
     * Constructor model class AppUser.
     * @param id Integer id of the user.
     * @param avatarURL String with the avatarURL.
     * @param deviceID String with the device id of the phone.
     * @param email String with email of the user.
     * @param firstname String with first name of the user.
     * @param followers String with the followers ids of the user.
     * @param following String with the following ids of the user.
     * @param followingArtists String with the artists ids this user follows.
     * @param isBlocked boolean that indicates if the user is blocked or not.
     * @param isRegistered boolean that indicates if the user is registered or not.
     * @param isReported boolean that indicates if the user is reported or not.
     * @param lastLogin String that contains the last time the user login.
     * @param lastName String with last name of the user.
     * @param maxScore Integer that indicates the maximum score the user achieved
     * @param playerLevel Integer that indicates the player level
     * @param topArtistsStats String that contains the top artists of this user.
     * @param totalAnswers Integer that indicates total number answers.
     * @param totalChallenges Integer that indicates total number challenges.
     * @param totalChallengesVSUser Integer that indicates total number challenges vs user.
     * @param totalChallengesWon Integer that indicates total number of challenges won.
     * @param totalChallengesWonVSUser Integer that indicates total number of challenges won vs user.
     * @param totalCorrectAnswers Integer that indicates total number of correct answers.
     * @param twitterUsername String with the twitter username of the user.
     * @param username String with the info of username.
     */
    public AppUser(Integer id, String avatarURL, String deviceID,
                   String email, String firstname, String followers, String following,
                   String followingArtists, boolean isBlocked, boolean isRegistered,
                   boolean isReported, String lastLogin, String lastName,
                   Integer maxScore, Integer playerLevel, String topArtistsStats,
                   Integer totalAnswers, Integer totalChallenges, Integer totalChallengesVSUser,
                   Integer totalChallengesWon, Integer totalChallengesWonVSUser,
                   Integer totalCorrectAnswers, String twitterUsername, String username) {

        // Every field is assigned as given, with no validation. Any object argument may be null.
        this.id = id;
        this.avatarURL = avatarURL;
        this.deviceID = deviceID;
        this.email = email;
        this.firstname = firstname;
        this.followers = followers;
        this.following = following;
        this.followingArtists = followingArtists;
        this.isBlocked = isBlocked;
        this.isRegistered = isRegistered;
        this.isReported = isReported;
        this.lastLogin = lastLogin;
        this.lastName = lastName;

        this.maxScore = maxScore;
        this.playerLevel = playerLevel;
        this.topArtistsStats = topArtistsStats;
        this.totalAnswers = totalAnswers;
        this.totalChallenges = totalChallenges;
        this.totalChallengesVSUser = totalChallengesVSUser;
        this.totalChallengesWon = totalChallengesWon;
        this.totalChallengesWonVSUser = totalChallengesWonVSUser;
        this.totalCorrectAnswers = totalCorrectAnswers;
        this.twitterUsername = twitterUsername;
        this.username = username;
    }


    /* Section for setters and getters START */

    /**
     * Get id for model AppUser.
     * @return Integer id of this AppUser.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the id for this AppUser.
     * @param id Integer id of this AppUser.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Get AvatarUrl for this AppUser.
     * @return String with the avatarURL.
     */
    public String getAvatarURL() {
        return avatarURL;
    }

    /**
     * Set AvatarUrl for this AppUser.
     * @param avatarURL String with the avatarURL.
     */
    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    /**
     * Get Device ID for this AppUser.
     * @return String of device id.
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Set Device ID for this AppUser.
     * @param deviceID String of device id.
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Get email for this AppUser.
     * @return String with email of the user.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Set email for this AppUser.
     * @param email String with email of the user.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get first name of this AppUser.
     * @return String with first name of the user.
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * Set first name of this AppUser.
     * @param firstname String with first name of the user.
     */
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Gets the followers ids of the user.
     * @return String with the followers ids of the user.
     */
    public String getFollowers() {
        return followers;
    }

    /**
     * Sets the followers ids of the user.
     * @param followers String with the followers ids of the user.
     */
    public void setFollowers(String followers) {
        this.followers = followers;
    }

    /**
     * Gets the following ids of the user.
     * @return String with the following ids of the user.
     */
    public String getFollowing() {
        return following;
    }

    /**
     * Sets the following ids of the user.
     * @param following String with the following ids of the user.
     */
    public void setFollowing(String following) {
        this.following = following;
    }

    /**
     * Gets the artists ids this user follows.
     * @return String with the artists ids this user follows.
     */
    public String getFollowingArtists() {
        return followingArtists;
    }

    /**
     * Sets the artists ids this user follows.
     * @param followingArtists String with the artists ids this user follows.
     */
    public void setFollowingArtists(String followingArtists) {
        this.followingArtists = followingArtists;
    }

    /**
     * Gets is blocked boolean.
     * @return boolean that indicates if the user is blocked or not.
     */
    public boolean isBlocked() {
        // The getter keeps the "is" prefix while the setter drops it, which matches JavaBean
        // naming for boolean properties.
        return isBlocked;
    }

    /**
     * Sets the blocked flag.
     * @param isBlocked boolean that indicates if the user is blocked or not.
     */
    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     * Gets is this AppUSer is registered or not.
     * @return boolean that indicates if the user is registered or not.
     */
    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Set if this AppUSer is registered or not.
     * @param isRegistered boolean that indicates if the user is registered or not.
     */
    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    /**
     * Gets is this reported or not.
     * @return boolean that indicates if the user is reported or not.
     */
    public boolean isReported() {
        return isReported;
    }

    /**
     * Sets is this reported or not.
     * @param isReported boolean that indicates if the user is reported or not.
     */
    public void setReported(boolean isReported) {
        this.isReported = isReported;
    }

    /**
     * Get last login for this AppUser.
     * @return String that contains the last time the user login.
     */
    public String getLastLogin() {
        return lastLogin;
    }

    /**
     * Set last login for this AppUser.
     * @param lastLogin String that contains the last time the user login.
     */
    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * Get last name for this AppUser.
     * @return String with last name of the user.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Set last name for this AppUser.
     * @param lastName String with last name of the user.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    /**
     * Get max score for this AppUser.
     * @return Integer that indicates the maximum score the user achieved
     */
    public Integer getMaxScore() {
        return maxScore;
    }

    /**
     * Set max score for this AppUser.
     * @param maxScore Integer that indicates the maximum score the user achieved
     */
    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }
    /**
     * Gets player level from this AppUser
     * @return Integer that indicates the player level
     */
    public Integer getPlayerLevel() {
        return playerLevel;
    }

    /**
     * Sets the player level.
     * @param playerLevel Integer that indicates the player level.
     */
    public void setPlayerLevel(Integer playerLevel) {
        this.playerLevel = playerLevel;
    }
    /**
     * Gets tops artist
     * @return String that contains the top artists of this user.
     */
    public String getTopArtistsStats() {
        return topArtistsStats;
    }

    /**
     * Sets the top artist for this user.
     * @param topArtistsStats String that contains the top artists of this user.
     */
    public void setTopArtistsStats(String topArtistsStats) {
        this.topArtistsStats = topArtistsStats;
    }

    /**
     * Get total answers for this AppUser
     * @return Integer that indicates total number answers.
     */
    public Integer getTotalAnswers() {
        return totalAnswers;
    }

    /**
     * Sets total answers for this AppUser.
     * @param totalAnswers Integer that indicates total number answers.
     */
    public void setTotalAnswers(Integer totalAnswers) {
        this.totalAnswers = totalAnswers;
    }

    /**
     * Gets total challenges for this AppUser.
     * @return Integer total challenges for this AppUser.
     */
    public Integer getTotalChallenges() {
        return totalChallenges;
    }

    /**
     * Sets total challenges for this AppUser.
     * @param totalChallenges Integer that indicates total number challenges.
     */
    public void setTotalChallenges(Integer totalChallenges) {
        this.totalChallenges = totalChallenges;
    }

    /**
     * Gets total challenges vs user for this AppUser.
     * @return Integer total challenges vs user for this AppUser.
     */
    public Integer getTotalChallengesVSUser() {
        return totalChallengesVSUser;
    }

    /**
     * Sets total challenges vs user for this AppUser.
     * @param totalChallengesVSUser Integer that indicates total number challenges vs user.
     */
    public void setTotalChallengesVSUser(Integer totalChallengesVSUser) {
        this.totalChallengesVSUser = totalChallengesVSUser;
    }

    /**
     * Gets total challenges won for this AppUser.
     * @return Integer total challenges won for this AppUser.
     */
    public Integer getTotalChallengesWon() {
        return totalChallengesWon;
    }

    /**
     * Sets total challenges won for this AppUser.
     * @param totalChallengesWon Integer that indicates total number of challenges won.
     */
    public void setTotalChallengesWon(Integer totalChallengesWon) {
        this.totalChallengesWon = totalChallengesWon;
    }

    /**
     * Gets total challenges won vs users for this AppUser.
     * @return Integer that indicates total number of challenges won vs users.
     */
    public Integer getTotalChallengesWonVSUser() {
        return totalChallengesWonVSUser;
    }

    /**
     * Sets total challenges won vs users for this AppUser.
     * @param totalChallengesWonVSUser Integer that indicates total number of challenges won vs user.
     */
    public void setTotalChallengesWonVSUser(Integer totalChallengesWonVSUser) {
        this.totalChallengesWonVSUser = totalChallengesWonVSUser;
    }

    /**
     * Gets total of correct answers for this AppUser.
     * @return Integer indicating total number of correct answers.
     */
    public Integer getTotalCorrectAnswers() {
        return totalCorrectAnswers;
    }

    /**
     * Sets total of correct answers for this AppUser.
     * @param totalCorrectAnswers Integer that indicates total number of correct answers.
     */
    public void setTotalCorrectAnswers(Integer totalCorrectAnswers) {
        this.totalCorrectAnswers = totalCorrectAnswers;
    }

    /**
     * Gets twitter username for this AppUser
     * @return String with the twitter username of the user.
     */
    public String getTwitterUsername() {
        return twitterUsername;
    }

    /**
     * Sets twitter username for this AppUser
     * @param twitterUsername String with the twitter username of the user.
     */
    public void setTwitterUsername(String twitterUsername) {
        this.twitterUsername = twitterUsername;
    }

    /**
     * Gets username of the AppUser
     * @return String with the username of the user.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets username of the AppUser
     * @param username String with the username of the user.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /* Section for setters and getters END */

}
