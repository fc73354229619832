/*
 * Holds one question record as a mutable bean. The constructor fills all eighteen fields at once,
 * and each getter and setter then reads or replaces a single field with no checks, conversion or
 * side effects. Most numeric fields are boxed Integer or Double, so they can hold null, while
 * purchased is a primitive boolean and is always true or false. The two Map fields and the String
 * fields are stored exactly as passed and returned by reference.
 */
package com.obmevo.android.classes;

import java.util.Map;

public class APIQuestion {

    /**
     * Parameters are positional, and their order differs from the field declarations: purchased
     * comes third here but is declared last. A caller building this by position must follow this
     * signature, not the field list. Nothing is validated or copied, so a null Integer, Double,
     * String or Map is stored as null.
     */
    public APIQuestion(Integer id, Integer in_game_price, boolean purchased, Integer question_type,
                       Integer server_identifier, Integer server_order, Integer provisional_server_order,
                       Integer with_media, Double time_multiplier_factor, Double score_factor,
                       Integer times_played, String version, String updated_at, String created_at,
                       Map<String, String> item_description, Map<String, String> title_type_name,
                       Integer player_level, Integer android_version) {
        this.id = id;
        this.in_game_price = in_game_price;
        this.purchased = purchased;
        this.question_type = question_type;
        this.server_identifier = server_identifier;
        this.server_order = server_order;
        this.provisional_server_order = provisional_server_order;
        this.with_media = with_media;
        this.time_multiplier_factor = time_multiplier_factor;
        this.score_factor = score_factor;
        this.times_played = times_played;
        this.version = version;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.item_description = item_description;
        this.title_type_name = title_type_name;
        this.player_level = player_level;
        this.android_version = android_version;
    }

    /**
     * Boxed types allow null. Unboxing a null one into int, for instance in arithmetic on
     * getIn_game_price(), throws NullPointerException. Comparing two of them with == compares
     * references, which only matches reliably for values from -128 to 127.
     */
    private Integer id,in_game_price,question_type,server_identifier,server_order,provisional_server_order,with_media;
    private Double time_multiplier_factor, score_factor;
    private Integer times_played;
    private String version,updated_at, created_at;
    /**
     * Both maps are kept by reference, so changes made through the caller's map or through the
     * getter's result show up in this object.
     */
    private Map<String, String> item_description, title_type_name;
    private Integer player_level, android_version;
    private boolean purchased;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIn_game_price() {
        return in_game_price;
    }

    public void setIn_game_price(Integer in_game_price) {
        this.in_game_price = in_game_price;
    }

    /**
     * Returns the same field as isPurchased(), so the two accessors are interchangeable.
     */
    public boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public Integer getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(Integer question_type) {
        this.question_type = question_type;
    }

    public Integer getServer_identifier() {
        return server_identifier;
    }

    public void setServer_identifier(Integer server_identifier) {
        this.server_identifier = server_identifier;
    }

    public Integer getServer_order() {
        return server_order;
    }

    public void setServer_order(Integer server_order) {
        this.server_order = server_order;
    }

    public Integer getProvisional_server_order() {
        return provisional_server_order;
    }

    public void setProvisional_server_order(Integer provisional_server_order) {
        this.provisional_server_order = provisional_server_order;
    }

    public Integer getWith_media() {
        return with_media;
    }

    public void setWith_media(Integer with_media) {
        this.with_media = with_media;
    }

    public Double getTime_multiplier_factor() {
        return time_multiplier_factor;
    }

    public void setTime_multiplier_factor(Double time_multiplier_factor) {
        this.time_multiplier_factor = time_multiplier_factor;
    }

    public Double getScore_factor() {
        return score_factor;
    }

    public void setScore_factor(Double score_factor) {
        this.score_factor = score_factor;
    }

    public Integer getTimes_played() {
        return times_played;
    }

    public void setTimes_played(Integer times_played) {
        this.times_played = times_played;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns the stored map itself, so edits through the result change this question's data.
     */
    public Map<String, String> getItem_description() {
        return item_description;
    }

    public void setItem_description(Map<String, String> item_description) {
        this.item_description = item_description;
    }

    public Map<String, String> getTitle_type_name() {
        return title_type_name;
    }

    public void setTitle_type_name(Map<String, String> title_type_name) {
        this.title_type_name = title_type_name;
    }

    public Integer getPlayer_level() {
        return player_level;
    }

    public void setPlayer_level(Integer player_level) {
        this.player_level = player_level;
    }

    public Integer getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(Integer android_version) {
        this.android_version = android_version;
    }

    /**
     * Duplicates getPurchased(); both reflect setPurchased() immediately.
     */
    public boolean isPurchased(){
        return this.purchased;
    }
}
