package com.obmevo.android.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obmevo.android.classes.APIChallengeResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collection of generics functions/methods
 *
 */
public class GlobalFunctions {

    /**
     * Checks if the device is connected to the internet
     * @param context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active, so null counts as
        // offline. A network that exists but is still connecting also returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks if external storage is available for read and write
     * @return
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts. MEDIA_MOUNTED_READ_ONLY returns false here but true in
        // isExternalStorageReadable().
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if external storage is available to at least read
     * @return
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Obtains current app language
     * @return
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Falls back to "en", the same key getStringFromMap() uses as its last resort.
        if(language == null) language = "en";
        return language;
    }

    /**
     * Returns today's date based on the app updated_at format
     * @return today's date
     */
    public static String getToday(){
        // The formatter is built per call without a locale or time zone, so the date is formatted
        // in the device's default zone. A fresh instance also keeps SimpleDateFormat, which is not
        // thread-safe, from being shared across threads.
        SimpleDateFormat df = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
        Date date = new Date();
        return df.format(date);
    }

    /**
     * Parses an API date string (specific format) to a calendar date object
     * @param toparse
     * @return
     */
    public static Calendar parseDate(String toparse){
        SimpleDateFormat df = new SimpleDateFormat(Constants.API_DATE_FORMAT);
        Date date;
        // Any failure, including a null or malformed string, falls through to the current time
        // instead of propagating. Callers cannot tell a bad string from a genuine date of today.
        try{
            date = df.parse(toparse);
        }catch(Exception e){
            date = new Date(); //obtain today's date if something goes wrong
        }
        Calendar toreturn = Calendar.getInstance();
        toreturn.setTime(date);
        return toreturn;
    }

    /**
     * Returns the app version (used for the notifications registration)
     * @param context
     * @return
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve. The checked exception is rethrown
            // unchecked so callers need no try block.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the text of a string based on internationalized strings
     * @param _map
     * @return
     */
    public static String getStringFromMap(Map<String,String> _map){
        // Precedence is a non-empty "all", then the device language, then "en". Example:
        // {"all":"", "es":"Hola", "en":"Hello"} on a Spanish device returns "Hola". With "es"
        // missing or empty it returns "Hello".
        String all=null;
        try{
            all = _map.get("all");
        }catch(Exception e){
        }
        String toreturn;
        String locale = getLanguage();
        String locatedlang = "";
        try{
            locatedlang = _map.get(locale);
        }catch(Exception e){
        }
        if(all == null || all.equals("")){
            if(locatedlang == null || locatedlang.equals("")){
                // The "en" value is returned as is, so it may be null or empty when the map has no
                // usable entry.
                toreturn = _map.get("en");
            }else{
                toreturn = locatedlang;
            }
        }else{
            toreturn = all;
        }
        return toreturn;
    }

    /**
     * Parses a json integer array to an integer array list
     * @param array
     * @return
     */
    public static ArrayList<Integer> parseIntegerArray(String array){
        // Brackets and spaces are stripped before splitting, so "[1, 2, 3]" becomes "1,2,3" and
        // yields [1, 2, 3].
        String arrayclean = array.replace("[","").replace("]","").replace(" ","");
        ArrayList<Integer> toreturn = new ArrayList<Integer>();
        try{
            List<String> stringlist = new ArrayList<String>(Arrays.asList(arrayclean.split(",")));
            for(int i = 0;i<stringlist.size();i++){
                toreturn.add(Integer.valueOf(stringlist.get(i)));
            }
        }catch(Exception e){
            e.printStackTrace();
            // One bad element discards the whole list. "[]" also ends here, since it splits to a
            // single empty string that Integer.valueOf rejects.
            toreturn = new ArrayList<Integer>();
        }
        return toreturn;
    }

    /**
     * Orders the opponent question results in order to match question order with the user's ones
     * @param userAnswers
     * @param opponentAnswers
     * @return
     */
    public static ArrayList<APIChallengeResults> orderOpponentAnswersData(
            ArrayList<APIChallengeResults> userAnswers,
            ArrayList<APIChallengeResults> opponentAnswers){
        // When the sizes differ this returns an empty list, not the input. The result holds the
        // same APIChallengeResults objects as opponentAnswers.
        ArrayList<APIChallengeResults> orderedopponentanswers = new ArrayList<APIChallengeResults>();

        //only orders when both answer lists have the same size
        if(userAnswers.size()==opponentAnswers.size()) {
            // taken is indexed by opponent position. It stops one opponent answer from being
            // paired with two user answers that share an artist.
            ArrayList<Boolean> taken = new ArrayList<Boolean>();

            //initializes array of taken positions to false
            for (int i = 0; i < userAnswers.size(); i++) {
                taken.add(false);
            }

            Integer ordered = 0;
            //uses taken positions as flag to set correct answers, iterating over
            //the user's answers order
            for (int i = 0; i < userAnswers.size(); i++) {
                Integer artist = userAnswers.get(i).getArtist_id();
                for (int j = 0; j < opponentAnswers.size(); j++) {
                    Integer answerartist = opponentAnswers.get(j).getArtist_id();
                    // The first unused opponent answer with the same artist id is paired, so
                    // repeated artists are matched in their original order.
                    if (artist.equals(answerartist) && !taken.get(j)) {
                        taken.set(j, true);
                        ordered++;
                        orderedopponentanswers.add(opponentAnswers.get(j));
                        break;
                    }
                }
            }

            //adds those opponent answers which doesn't match with the ones already
            //added, taking the first free positions (one pass per answer still unmatched).
            Integer index = ordered;
            for (int i = index; i < userAnswers.size(); i++) {
                for (int j = 0; j < opponentAnswers.size(); j++) {
                    if (!taken.get(j)) {
                        taken.set(j, true);
                        ordered++;
                        orderedopponentanswers.add(opponentAnswers.get(j));
                        break;
                    }
                }
            }
        }

        return orderedopponentanswers;
    }

    /**
     * Orders the opponent online scores based on the ordered users questions
     * @param orderedOpponentAnswers
     * @param opponentOnlineScores
     * @return
     */
    public static JSONArray orderOpponentOnlineScores(ArrayList<APIChallengeResults> orderedOpponentAnswers,
                                               JSONArray opponentOnlineScores){
        // Scores are matched to answers by artist id and rebuilt as one-key objects {"artistId":
        // score} in answer order.
        JSONArray orderedopponentscores = new JSONArray();
        // taken is indexed by score position, so it is sized by the scores.
        ArrayList<Boolean> taken = new ArrayList<Boolean>();
        for(int i = 0;i<opponentOnlineScores.length();i++){
            taken.add(false);
        }
        Integer ordered = 0;
        for(int i = 0;i<orderedOpponentAnswers.size();i++){
            Integer artist = orderedOpponentAnswers.get(i).getArtist_id();
            for(int j = 0;j<opponentOnlineScores.length();j++){
                JSONObject scoreObj = opponentOnlineScores.optJSONObject(j);
                if(scoreObj != null && taken.size()>j && !taken.get(j)){
                    // Each score object is expected to hold a single key. With several keys, the
                    // last one returned by the iterator is used. An empty object leaves the key
                    // "".
                    Iterator<?> keys = scoreObj.keys();
                    String artistid = "";
                    while( keys.hasNext() ){
                        artistid = (String)keys.next();
                    }
                    if(artist.toString().equals(artistid)){
                        // optInt returns 0 when the key is missing or not numeric.
                        Integer scoreValue = scoreObj.optInt(artistid);
                        if(scoreValue != null) {
                            JSONObject newObj = new JSONObject();
                            try{
                                newObj.put(artist.toString(), scoreValue);
                                orderedopponentscores.put(newObj);
                                taken.set(j,true);
                                ordered++;
                                break;
                            }catch(Exception e){

                            }
                        }
                    }
                }
            }
        }

        // One pass per answer still unmatched; each score added takes the key of the answer at its
        // position in the result.
        Integer index = ordered;
        for(int i = index;i<orderedOpponentAnswers.size();i++){
            Integer artist = orderedOpponentAnswers.get(i).getArtist_id();
            for(int j = 0;j<opponentOnlineScores.length();j++){
                JSONObject scoreObj = opponentOnlineScores.optJSONObject(j);
                // In this pass the score is stored under the current answer's artist id, not under
                // the key it came with.
                if(scoreObj!=null && !taken.get(j)){
                    Iterator<?> keys = scoreObj.keys();
                    String artistid = "";
                    while( keys.hasNext() ){
                        artistid = (String)keys.next();
                    }
                    Integer scoreValue = scoreObj.optInt(artistid);
                    if(scoreValue != null) {
                        JSONObject newObj = new JSONObject();
                        try{
                            newObj.put(artist.toString(), scoreValue);
                            orderedopponentscores.put(newObj);
                            taken.set(j,true);
                            ordered++;
                            break;
                        }catch(Exception e){

                        }
                    }
                }
            }
        }
        return orderedopponentscores;
    }

}
