package com.obmevo.android.global;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A helper class to manage the app preferences
 *
 */
public class Preferences {

    //fields
    private Context context;
    /**
     * prefs is loaded lazily on first use by every method, so the constructor never touches
     * storage and the context must still be usable at first access.
     */
    private SharedPreferences prefs;

    /**
     * Constructor
     * @param context
     */
    public Preferences(Context context){
        this.context = context;
    }

    /**
     * Reads a string preference
     * @param what
     * @return
     */
    public String read(String what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        // Missing keys read as "", 0, 0L or false in the typed readers.
        return prefs.getString(what, "");
    }

    /**
     * Writes a string preference
     * @param where
     * @param what
     */
    public void write(String where, String what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        prefs.edit().putString(where, what).commit();
    }

    /**
     * Reads an integer preference
     * @param what
     * @return
     */
    public Integer readInteger(String what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        return prefs.getInt(what, 0);
    }

    /**
     * Writes an integer preference
     * @param where
     * @param what
     */
    public void writeInteger(String where, Integer what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(where, what).commit();
    }

    /**
     * Reads a long preference
     * @param what
     * @return
     */
    public Long readLong(String what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        return prefs.getLong(what, 0);
    }

    /**
     * Writes a long preference
     * @param where
     * @param what
     */
    public void writeLong(String where, Long what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        prefs.edit().putLong(where, what).commit();
    }

    /**
     * Reads a boolean preference
     * @param what
     * @return
     */
    public boolean readBoolean(String what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(what, false);
    }

    /**
     * Writes a boolean preference
     * @param where
     * @param what
     */
    public void writeBoolean(String where, boolean what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(where, what).commit();
    }

    /**
     * Reads a string in a integer array list preference
     * @param what
     * @return
     */
    public ArrayList<Integer> readIntegerArrayList(String what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        // Splits on commas with surrounding whitespace. A stored "4,7," gives [4, 7] because split
        // drops trailing empty strings. A missing key gives [""], which fails to parse and leaves
        // an empty list. Non-numeric entries are skipped one by one.
        List<String> st = Arrays.asList(prefs.getString(what, "").split("\\s*,\\s*"));
        ArrayList<Integer> toreturn = new ArrayList<Integer>();
        for(int i = 0;i<st.size();i++){
            try{
                toreturn.add(Integer.parseInt(st.get(i)));
            }catch(Exception e){
            }
        }
        return toreturn;
    }

    /**
     * Writes an integer array list preference
     * @param where
     * @param what
     */
    public void writeIntegerArrayList(String where, ArrayList<Integer> what){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        StringBuilder str = new StringBuilder();
        for(int i = 0;i<what.size();i++){
            // Each element is followed by a comma, so [4, 7] is stored as "4,7," and an empty list
            // stores "".
            str.append(what.get(i)).append(",");
        }
        prefs.edit().putString(where, str.toString()).commit();
    }

    /**
     * Returns whether is first time or not
     * @return
     */
    public boolean isFirstTime(){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        // Defaults to true, so a fresh install or a cleared store reports first time until
        // setFirstTime(false) is written.
        return prefs.getBoolean(Constants.PREFERENCES_FIRST_TIME, true);
    }

    /**
     * Sets the first time boolean
     * @param firsttime
     */
    public void setFirstTime(boolean firsttime){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(Constants.PREFERENCES_FIRST_TIME, firsttime).commit();
    }

    /**
     * deletes all the app preferences
     */
    public void removePreferences(){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        // Clears every key in this file, including the first-time flag and the stored registration
        // id.
        prefs.edit().clear().commit();
    }

    /**
     * Gets the stored registration id, or an empty string if the app version changed
     * @return
     */
    public String getRegistrationId(){
        if(prefs == null){
            prefs = context.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, Context.MODE_PRIVATE);
        }
        String registrationId = prefs.getString(Constants.PREFERENCES_REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        }else{
            // An id saved under another app version is treated as absent, so the caller registers
            // again. A never-stored version reads as 0, which differs from any positive version
            // code.
            int registeredVersion = readInteger(Constants.PREFERENCES_APP_VERSION);
            int currentVersion = GlobalFunctions.getAppVersion(context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

}
