/*
 * Holds one artist record of twelve fields, filled in declaration order by the constructor and
 * exposed through plain getters and setters without validation. Several fields that look
 * structured, such as the album and song data and the invalid id lists, are kept as raw Strings,
 * and the timestamps are Strings too. This class does no parsing of their contents.
 */
package com.obmevo.android.classes;

public class APITopArtistArtist {

    /**
     * Every argument, including the Long total_games, may be null and is assigned without
     * conversion. Passing arguments in a different order than this signature silently swaps
     * same-typed values such as the String fields.
     */
    public APITopArtistArtist(String albums_itunes_data, Integer artist_id, String artist_itunes_data, String created_at, String custom_albums, Integer id, String invalid_albums_ids, String invalid_songs_ids, Integer total_followers, Long total_games, String twitter_username, String updated_at) {
        this.albums_itunes_data = albums_itunes_data;
        this.artist_id = artist_id;
        this.artist_itunes_data = artist_itunes_data;
        this.created_at = created_at;
        this.custom_albums = custom_albums;
        this.id = id;
        this.invalid_albums_ids = invalid_albums_ids;
        this.invalid_songs_ids = invalid_songs_ids;
        this.total_followers = total_followers;
        this.total_games = total_games;
        this.twitter_username = twitter_username;
        this.updated_at = updated_at;
    }

    private String albums_itunes_data;
    private Integer artist_id;
    private String artist_itunes_data;
    private String created_at;
    private String custom_albums;
    /**
     * id and artist_id are separate Integer fields set from separate arguments, and neither is
     * derived from the other.
     */
    private Integer id;
    /**
     * Kept as one String rather than a list, so checking whether a given id is present requires
     * splitting or parsing it outside this class.
     */
    private String invalid_albums_ids;
    private String invalid_songs_ids;
    private Integer total_followers;
    /**
     * total_games is the only Long here. Assigning it to an Integer or int needs an explicit
     * conversion, and unboxing a null value throws NullPointerException.
     */
    private Long total_games;
    private String twitter_username;
    private String updated_at;

    public String getAlbums_itunes_data() {
        return albums_itunes_data;
    }

    public void setAlbums_itunes_data(String albums_itunes_data) {
        this.albums_itunes_data = albums_itunes_data;
    }

    public Integer getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(Integer artist_id) {
        this.artist_id = artist_id;
    }

    public String getArtist_itunes_data() {
        return artist_itunes_data;
    }

    public void setArtist_itunes_data(String artist_itunes_data) {
        this.artist_itunes_data = artist_itunes_data;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCustom_albums() {
        return custom_albums;
    }

    public void setCustom_albums(String custom_albums) {
        this.custom_albums = custom_albums;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInvalid_albums_ids() {
        return invalid_albums_ids;
    }

    public void setInvalid_albums_ids(String invalid_albums_ids) {
        this.invalid_albums_ids = invalid_albums_ids;
    }

    public String getInvalid_songs_ids() {
        return invalid_songs_ids;
    }

    public void setInvalid_songs_ids(String invalid_songs_ids) {
        this.invalid_songs_ids = invalid_songs_ids;
    }

    public Integer getTotal_followers() {
        return total_followers;
    }

    public void setTotal_followers(Integer total_followers) {
        this.total_followers = total_followers;
    }

    public Long getTotal_games() {
        return total_games;
    }

    public void setTotal_games(Long total_games) {
        this.total_games = total_games;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public void setTwitter_username(String twitter_username) {
        this.twitter_username = twitter_username;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
