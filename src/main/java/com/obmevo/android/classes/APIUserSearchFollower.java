/*
 * Holds one user entry of thirteen fields, assigned in declaration order by the constructor and
 * then read or replaced field by field with no checks. Avatar data is kept three ways: an
 * avatar_type number, an external_avatar String and an APIAvatar object, and no code here chooses
 * among them. Dates such as last_login are plain Strings, so any ordering or parsing must be done
 * by the caller.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIUserSearchFollower {

    /**
     * All arguments are stored as given, including nulls. Several Strings sit next to each other
     * (full_name and username, then later email and twitter_username), so a positional mix-up
     * compiles without error.
     */
    public APIUserSearchFollower(Integer id, String full_name, String username, Integer total_played_challenges, String email, String twitter_username, Integer platform, ArrayList<Integer> artists, Integer avatar_type, String external_avatar, String last_login, String last_challenge_date, APIAvatar avatar) {
        this.id = id;
        this.full_name = full_name;
        this.username = username;
        this.total_played_challenges = total_played_challenges;
        this.email = email;
        this.twitter_username = twitter_username;
        this.platform = platform;
        this.artists = artists;
        this.avatar_type = avatar_type;
        this.external_avatar = external_avatar;
        this.last_login = last_login;
        this.last_challenge_date = last_challenge_date;
        this.avatar = avatar;
    }

    private Integer id;
    private String full_name;
    private String username;
    private Integer total_played_challenges;
    private String email;
    private String twitter_username;
    /**
     * A bare Integer code, and this class has no mapping from its value to a meaning.
     */
    private Integer platform;
    /**
     * The caller's list is kept by reference, so adding to the list returned by getArtists()
     * changes this object.
     */
    private ArrayList<Integer> artists;
    private Integer avatar_type;
    private String external_avatar;
    /**
     * Stored as raw Strings. Comparing two of them with compareTo orders them correctly only if
     * both use the same fixed-width format.
     */
    private String last_login;
    private String last_challenge_date;
    private APIAvatar avatar;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getTotal_played_challenges() {
        return total_played_challenges;
    }

    public void setTotal_played_challenges(Integer total_played_challenges) {
        this.total_played_challenges = total_played_challenges;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public void setTwitter_username(String twitter_username) {
        this.twitter_username = twitter_username;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public ArrayList<Integer> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<Integer> artists) {
        this.artists = artists;
    }

    public Integer getAvatar_type() {
        return avatar_type;
    }

    public void setAvatar_type(Integer avatar_type) {
        this.avatar_type = avatar_type;
    }

    public String getExternal_avatar() {
        return external_avatar;
    }

    public void setExternal_avatar(String external_avatar) {
        this.external_avatar = external_avatar;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getLast_challenge_date() {
        return last_challenge_date;
    }

    public void setLast_challenge_date(String last_challenge_date) {
        this.last_challenge_date = last_challenge_date;
    }

    public APIAvatar getAvatar() {
        return avatar;
    }

    /**
     * Replaces only the avatar object, so avatar_type and external_avatar keep their previous
     * values.
     */
    public void setAvatar(APIAvatar avatar) {
        this.avatar = avatar;
    }
}
