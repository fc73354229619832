/*
 * Computes how many points each player of a challenge gains or loses per question. It returns them
 * as JSON arrays of single-key objects that map an artist id to points. The constructor stores the
 * inputs and derives three values from the difficulty levels, the winner flag and the opponent's
 * question types. getUserScores and getOpponentScores count correct answers and pick a subtotal
 * band that depends on who won. They split that subtotal evenly over the results and record each
 * share both in a map field and in the returned array.
 */
package com.obmevo.android.global;

import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.QuestionType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to calculate the online scores
 *
 */
public class OnlineScoreCalculator {

    /**
     * These three defaults are always replaced by the calculate methods the constructor calls.
     */
    private Integer baseValue = 0;
    private Integer gameLevelMultiplier = 1;
    private Double otherUserQuestionMultiplierAverage = 1d;

    private ArrayList<APIChallengeResults> userResults;
    private ArrayList<APIChallengeResults> opponentResults;
    private boolean winnerIsUser;
    private GameType userGameType;
    private GameType opponentGameType;
    private ArrayList<QuestionType> allQuestionsTypes;
    private HashMap<String, Integer> userScores;
    private HashMap<String, Integer> opponentScores;

    /**
     * Constructor
     * @param userResults
     * @param opponentResults
     * @param winnerIsUser
     * @param userGameType
     * @param opponentGameType
     * @param allQuestionsTypes
     */
    public OnlineScoreCalculator(ArrayList<APIChallengeResults> userResults,
                                 ArrayList<APIChallengeResults> opponentResults,
                                 boolean winnerIsUser, GameType userGameType,
                                 GameType opponentGameType,
                                 ArrayList<QuestionType> allQuestionsTypes){

        this.userResults = userResults;
        this.opponentResults = opponentResults;
        this.winnerIsUser = winnerIsUser;
        this.userGameType = userGameType;
        this.opponentGameType = opponentGameType;
        this.allQuestionsTypes = allQuestionsTypes;

        // Filled only by getUserScores and getOpponentScores; calling either again rewrites the
        // same keys.
        this.userScores = new HashMap<>();
        this.opponentScores = new HashMap<>();

        // These read the fields assigned above, so those assignments must come first.
        calculateBaseValue();
        calculateGameLevelMultiplier();
        calculateOtherUserQuestionMultiplierAverage();
    }

    /**
     * calculates the base value
     */
    private void calculateBaseValue(){
        // Positive when the opponent's game type is harder, e.g. opponent level 4 and user level 1
        // give 3.
        Integer leveldif = opponentGameType.getDifficultLevel() - userGameType.getDifficultLevel();
        if(leveldif<=0){
            baseValue = 2;
        }else{
            if(winnerIsUser){
                // A user who beats a harder opponent keeps 2 for a gap of 1 or 2; a gap of 3 or
                // more drops it to 1.
                if(leveldif<=2){
                    baseValue = 2;
                }else{
                    baseValue = 1;
                }
            }else{
                // The user lost to a harder opponent, so a gap of 3 gives (3+1)*2 = 8.
                baseValue = (leveldif+1)*2;
            }
        }
    }

    /**
     * Calculates the game level multiplier
     */
    private void calculateGameLevelMultiplier(){
        if(winnerIsUser) {
            // The multiplier is the winner's difficulty level.
            gameLevelMultiplier = userGameType.getDifficultLevel();
        }else{
            gameLevelMultiplier = opponentGameType.getDifficultLevel();
        }
    }

    /**
     * Calculates the question multiplier
     */
    private void calculateOtherUserQuestionMultiplierAverage(){
        Integer totalcorrectquestions = 0;
        // Starts the sum at zero, replacing the default of 1.
        otherUserQuestionMultiplierAverage = 0d;
        for(int i = 0;i<allQuestionsTypes.size();i++){
            QuestionType questionType = allQuestionsTypes.get(i);
            for(int j = 0;j<opponentResults.size();j++) {
                APIChallengeResults result = opponentResults.get(j);
                // Counts every opponent result whose question type id matches, whether or not it
                // was answered correctly; a results list is scanned once per question type.
                if(questionType.getId().equals(result.getQuestion_type())){
                    totalcorrectquestions++;
                    otherUserQuestionMultiplierAverage = otherUserQuestionMultiplierAverage
                                                        + questionType.getScoreFactor();
                }
            }
        }
        // Sum over count gives the mean score factor, e.g. matched factors 1.0, 2.0 and 3.0 give
        // 2.0.
        otherUserQuestionMultiplierAverage = otherUserQuestionMultiplierAverage
                                             / totalcorrectquestions.doubleValue();
    }

    /**
     * Gets user score in a json format
     * @return
     */
    public JSONArray getUserScores(){
        JSONArray userscoresjson = new JSONArray();
        // An empty list has no question to spread the subtotal over, and gets no scores.
        if(userResults != null && !userResults.isEmpty()){
            Integer correctquestions = 0;
            for(int i=0;i<userResults.size();i++){
                APIChallengeResults result = userResults.get(i);
                if(result.isCorrect()) correctquestions++;
            }
            Integer subtotal = 0;
            if(winnerIsUser){
                // Winning bands: 0–3 correct gives 10, 4–6 gives 20, 7–9 gives 30, 10 or more
                // gives 40; the count is never negative, so the first test reduces to the upper
                // bound.
                if(correctquestions>=0 && correctquestions<=3) subtotal = 10;
                else if(correctquestions<=6) subtotal = 20;
                else if(correctquestions<=9) subtotal = 30;
                else subtotal = 40;

            }else{
                // Losing bands are negative and shrink toward zero as more answers are right.
                if(correctquestions>=0 && correctquestions<=3) subtotal = -50;
                else if(correctquestions<=6) subtotal = -40;
                else if(correctquestions<=9) subtotal = -30;
                else subtotal = -20;
            }
            //the subtotal is spread equally over every question
            Integer subtotalscoreperquestion = subtotal/userResults.size();
            // The share uses integer division, which truncates toward zero: 20 over 6 results
            // gives 3 each (18 in all), and -50 over 8 gives -6. Every result gets the same share.
            for(int i=0;i<userResults.size();i++){
                APIChallengeResults result = userResults.get(i);
                Integer scoreadded = subtotalscoreperquestion;
                // A repeated artist id overwrites its map entry but still adds its own JSON entry
                // below.
                userScores.put(result.getArtist_id().toString(), scoreadded);
                JSONObject json = new JSONObject();
                try{
                    json.put(result.getArtist_id().toString(), scoreadded);
                }catch(Exception e){
                }
                // Appended even when put threw, so the array holds one object per result, in
                // result order.
                userscoresjson.put(json);
            }
        }
        return userscoresjson;
    }

    /**
     * Gets opponent score in a json format
     * @return
     */
    public JSONArray getOpponentScores(){
        JSONArray opponentscoresjson = new JSONArray();
        if(opponentResults != null && !opponentResults.isEmpty()){
            Integer correctquestions = 0;
            for(int i=0;i<opponentResults.size();i++){
                APIChallengeResults result = opponentResults.get(i);
                if(result.isCorrect()) correctquestions++;
            }
            Integer subtotal = 0;
            // Same bands as the user side with the winner flag inverted, so the opponent earns the
            // positive band only when the user lost.
            if(!winnerIsUser){
                if(correctquestions>=0 && correctquestions<=3) subtotal = 10;
                else if(correctquestions<=6) subtotal = 20;
                else if(correctquestions<=9) subtotal = 30;
                else subtotal = 40;
            }else{
                if(correctquestions>=0 && correctquestions<=3) subtotal = -50;
                else if(correctquestions<=6) subtotal = -40;
                else if(correctquestions<=9) subtotal = -30;
                else subtotal = -20;
            }
            //the subtotal is spread equally over every question
            Integer subtotalscoreperquestion = subtotal/opponentResults.size();
            for(int i=0;i<opponentResults.size();i++){
                APIChallengeResults result = opponentResults.get(i);
                Integer scoreadded = subtotalscoreperquestion;
                // Kept in the opponent map, separate from userScores.
                opponentScores.put(result.getArtist_id().toString(), scoreadded);
                JSONObject json = new JSONObject();
                try{
                    json.put(result.getArtist_id().toString(), scoreadded);
                }catch(Exception e){
                }
                opponentscoresjson.put(json);
            }
        }
        return opponentscoresjson;
    }

}
