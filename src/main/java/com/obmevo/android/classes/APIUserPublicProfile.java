/*
 * Holds one user's public profile as a mutable bean. The constructor sets all nineteen fields, and
 * each accessor reads or replaces one of them directly. The six flags are primitive booleans, so
 * they are never null, while the Integer, String, list and avatar fields may be null. Lists and
 * the avatar are stored and returned by reference, not copied.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIUserPublicProfile {

    /**
     * Arguments are assigned in the order of this signature. Several neighbouring parameters share
     * a type (four booleans in a row, then two Integers), so swapped arguments compile and go
     * unnoticed.
     */
    public APIUserPublicProfile(APIAvatar avatar, boolean blocks, String email, ArrayList<Integer> followed_artists, ArrayList<Integer> following, boolean follows, String full_name, Integer id, boolean is_blocked, boolean is_followed, boolean is_reported, boolean is_fake, Integer level, Integer played_challenges, ArrayList<APITopArtist> top_artists, Integer total_played_challenges, Integer total_won_challenges, String username, Integer won_challenges) {
        this.avatar = avatar;
        this.blocks = blocks;
        this.email = email;
        this.followed_artists = followed_artists;
        this.following = following;
        this.follows = follows;
        this.full_name = full_name;
        this.id = id;
        this.is_blocked = is_blocked;
        this.is_followed = is_followed;
        this.is_reported = is_reported;
        this.is_fake = is_fake;
        this.level = level;
        this.played_challenges = played_challenges;
        this.top_artists = top_artists;
        this.total_played_challenges = total_played_challenges;
        this.total_won_challenges = total_won_challenges;
        this.username = username;
        this.won_challenges = won_challenges;
    }

    private APIAvatar avatar;
    private boolean blocks;
    private String email;
    /**
     * Integer ids kept as the caller's own list, so edits through getFollowed_artists() or
     * getFollowing() change this profile's data.
     */
    private ArrayList<Integer> followed_artists;
    private ArrayList<Integer> following;
    private boolean follows;
    private String full_name;
    private Integer id;
    /**
     * Getters for these add the is-prefix to names that already start with is, giving
     * isIs_blocked() and similar.
     */
    private boolean is_blocked, is_followed, is_reported, is_fake;
    /**
     * played_challenges and won_challenges sit beside total_played_challenges and
     * total_won_challenges as independent fields. Nothing keeps a pair equal or ordered, so each
     * value must be read from the field meant.
     */
    private Integer level, played_challenges;
    private ArrayList<APITopArtist> top_artists;
    private Integer total_played_challenges, total_won_challenges;
    private String username;
    private Integer won_challenges;

    public APIAvatar getAvatar() {
        return avatar;
    }

    public void setAvatar(APIAvatar avatar) {
        this.avatar = avatar;
    }

    /**
     * Boolean accessor for blocks. The field is primitive, so it cannot return null.
     */
    public boolean isBlocks() {
        return blocks;
    }

    public void setBlocks(boolean blocks) {
        this.blocks = blocks;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Integer> getFollowed_artists() {
        return followed_artists;
    }

    public void setFollowed_artists(ArrayList<Integer> followed_artists) {
        this.followed_artists = followed_artists;
    }

    public ArrayList<Integer> getFollowing() {
        return following;
    }

    public void setFollowing(ArrayList<Integer> following) {
        this.following = following;
    }

    /**
     * follows is a separate flag from is_followed, and each is set only from its own argument or
     * setter.
     */
    public boolean isFollows() {
        return follows;
    }

    public void setFollows(boolean follows) {
        this.follows = follows;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public boolean isIs_followed() {
        return is_followed;
    }

    public void setIs_followed(boolean is_followed) {
        this.is_followed = is_followed;
    }

    public boolean isIs_reported() {
        return is_reported;
    }

    public void setIs_reported(boolean is_reported) {
        this.is_reported = is_reported;
    }

    public boolean isIs_fake() {
        return is_fake;
    }

    public void setIs_fake(boolean is_fake) {
        this.is_fake = is_fake;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getPlayed_challenges() {
        return played_challenges;
    }

    public void setPlayed_challenges(Integer played_challenges) {
        this.played_challenges = played_challenges;
    }

    /**
     * Returns the stored list itself. It is null if null was passed, so iterate only after a null
     * check.
     */
    public ArrayList<APITopArtist> getTop_artists() {
        return top_artists;
    }

    public void setTop_artists(ArrayList<APITopArtist> top_artists) {
        this.top_artists = top_artists;
    }

    public Integer getTotal_played_challenges() {
        return total_played_challenges;
    }

    public void setTotal_played_challenges(Integer total_played_challenges) {
        this.total_played_challenges = total_played_challenges;
    }

    public Integer getTotal_won_challenges() {
        return total_won_challenges;
    }

    public void setTotal_won_challenges(Integer total_won_challenges) {
        this.total_won_challenges = total_won_challenges;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getWon_challenges() {
        return won_challenges;
    }

    public void setWon_challenges(Integer won_challenges) {
        this.won_challenges = won_challenges;
    }
}
