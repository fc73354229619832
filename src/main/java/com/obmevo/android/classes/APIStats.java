/*
 * Holds eight statistic counters as boxed Integers, all set together by the constructor and then
 * read or replaced one at a time through plain getters and setters. No value is derived or checked
 * here, so totals such as correct answers versus all answers have no enforced relation to each
 * other.
 */
package com.obmevo.android.classes;

public class APIStats {

    /**
     * Parameter order matches the field declaration order, and any argument may be null and is
     * stored as is.
     */
    public APIStats(Integer total_played_games, Integer max_score, Integer total_answers, Integer total_correct_answers, Integer total_purchased_questions, Integer total_purchased_games, Integer total_won_challenges, Integer total_played_challenges) {
        this.total_played_games = total_played_games;
        this.max_score = max_score;
        this.total_answers = total_answers;
        this.total_correct_answers = total_correct_answers;
        this.total_purchased_questions = total_purchased_questions;
        this.total_purchased_games = total_purchased_games;
        this.total_won_challenges = total_won_challenges;
        this.total_played_challenges = total_played_challenges;
    }

    /**
     * Any of these may be null. A caller deriving a rate, such as total_correct_answers 30 over
     * total_answers 40 giving 0.75, must check for null and for a zero denominator itself.
     * Unboxing null throws NullPointerException, and integer division 30 / 40 yields 0 rather than
     * 0.75.
     */
    private Integer total_played_games, max_score,total_answers, total_correct_answers, total_purchased_questions, total_purchased_games, total_won_challenges, total_played_challenges;

    public Integer getTotal_played_games() {
        return total_played_games;
    }

    public void setTotal_played_games(Integer total_played_games) {
        this.total_played_games = total_played_games;
    }

    public Integer getMax_score() {
        return max_score;
    }

    public void setMax_score(Integer max_score) {
        this.max_score = max_score;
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

    public Integer getTotal_purchased_questions() {
        return total_purchased_questions;
    }

    public void setTotal_purchased_questions(Integer total_purchased_questions) {
        this.total_purchased_questions = total_purchased_questions;
    }

    public Integer getTotal_purchased_games() {
        return total_purchased_games;
    }

    public void setTotal_purchased_games(Integer total_purchased_games) {
        this.total_purchased_games = total_purchased_games;
    }

    public Integer getTotal_won_challenges() {
        return total_won_challenges;
    }

    public void setTotal_won_challenges(Integer total_won_challenges) {
        this.total_won_challenges = total_won_challenges;
    }

    public Integer getTotal_played_challenges() {
        return total_played_challenges;
    }

    public void setTotal_played_challenges(Integer total_played_challenges) {
        this.total_played_challenges = total_played_challenges;
    }
}
