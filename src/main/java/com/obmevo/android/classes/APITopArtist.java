/*
 * Links one APITopArtistArtist to a score, a ranking position and answer counts tied to it. The
 * constructor fills all six fields, and the accessors read or replace them one at a time.
 */
package com.obmevo.android.classes;

public class APITopArtist {


    /**
     * Stores the artist object by reference, so changing a field on the returned artist later
     * changes what this entry holds.
     */
    public APITopArtist(APITopArtistArtist artist, Integer online_score, Integer position_on_top, Integer total_answers, Integer total_correct_answers, Integer total_wrong_answers) {
        this.artist = artist;
        this.online_score = online_score;
        this.position_on_top = position_on_top;
        this.total_answers = total_answers;
        this.total_correct_answers = total_correct_answers;
        this.total_wrong_answers = total_wrong_answers;
    }

    private APITopArtistArtist artist;
    private Integer online_score;
    /**
     * total_wrong_answers is stored on its own, not computed as total_answers minus
     * total_correct_answers. For example, 10, 7 and 2 can coexist unchanged.
     */
    private Integer position_on_top, total_answers, total_correct_answers, total_wrong_answers;

    public APITopArtistArtist getArtist() {
        return artist;
    }

    public void setArtist(APITopArtistArtist artist) {
        this.artist = artist;
    }

    public Integer getOnline_score() {
        return online_score;
    }

    public void setOnline_score(Integer online_score) {
        this.online_score = online_score;
    }

    public Integer getPosition_on_top() {
        return position_on_top;
    }

    public void setPosition_on_top(Integer position_on_top) {
        this.position_on_top = position_on_top;
    }

    public Integer getTotal_answers() {
        return total_answers;
    }

    public void setTotal_answers(Integer total_answers) {
        this.total_answers = total_answers;
    }

    public Integer getTotal_correct_answers() {
        return total_correct_answers;
    }

    public void setTotal_correct_answers(Integer total_correct_answers) {
        this.total_correct_answers = total_correct_answers;
    }

    public Integer getTotal_wrong_answers() {
        return total_wrong_answers;
    }

    public void setTotal_wrong_answers(Integer total_wrong_answers) {
        this.total_wrong_answers = total_wrong_answers;
    }
}
