/*
 * Sends analytics events through the Google Analytics Tracker held by the application object, and
 * defines the category, action and label strings that callers pass in. sendEvent builds one event
 * from a category, an action, an optional label and an optional value; sendEventShare fills in the
 * share category and delegates to it. The strings are sent as written, so editing one records
 * later events under a different text than earlier ones.
 */
package com.obmevo.android.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obmevo.android.ApplicationMusicness;

public class AnalyticsHelper {

    //ACTIONS
    public static final String ACTION_LOGIN = "Login action";
    /**
     * Event action texts; callers pass them as the action argument, and the text, not the constant
     * name, is what gets recorded, so a name and its text need not read alike.
     */
    public static final String ACTION_LOGGED = "Logged";
    public static final String ACTION_REVIEW_APP = "Review app";
    public static final String ACTION_CREATED_ACCOUNT = "Created account";
    public static final String ACTION_SEARCH_USERS = "Search users";
    public static final String ACTION_CHALLENGE_SENDED = "Challenge sended";
    public static final String ACTION_CHALLENGE_FINISHED = "Challenge finished";
    public static final String ACTION_SHARE_ACTION = "Share action";
    public static final String ACTION_SHOP_ITEM_UNLOCKED = "Game-Question item unlocked";
    public static final String ACTION_FIRST_TIME_EXECUTION = "First time executing app post tutorial";
    public static final String ACTION_INITIAL_TUTORIAL_COMPLETED = "Initial tutorial completed";
    public static final String ACTION_INITIAL_TUTORIAL_SHOWN = "Initial tutorial shown";
    public static final String ACTION_APP_OPENED_WITHOUT_COMPLETE_TUTORIAL = "App opened without complete tutorial";
    public static final String ACTION_SEE_MUSICNESS_WEB_PAGE = "See Musicness web page";
    public static final String ACTION_FOLLOW_MUSICNESS_ON_TWITTER = "Follow Musicness on Twitter";
    public static final String ACTION_FOLLOW_MUSICNESS_ON_FACEBOOK = "Follow Musicness on Facebook";

    /**
     * Like every group here these are plain strings; the blank-line grouping has no effect on what
     * is sent.
     */
    public static final String ACTION_LOCAL_GAME_CREATED = "Local game created";

    public static final String ACTION_BUTTON_PRESSED = "Button pressed";
    public static final String ACTION_BUTTON_PRESSED_SONG = "Button pressed (Song)";
    public static final String ACTION_EECONTESTINFOANDBASES = "See contest info and bases";
    public static final String ACTION_BASICTIPSANDPROMOS = "BasicTipsAndPromos";
    public static final String ACTION_SEECONTESTPRESSED_MAINVIEW = "See contest pressed (from MainView)";
    public static final String ACTION_STARTPROMO = "Start promo";
    public static final String ACTION_BUYVIPPRESSED = "Buy VIP pressed";
    public static final String ACTION_BUYTICKETSPRESSED = "Buy tickets pressed";
    public static final String ACTION_BUYVIPPURCHASED = "Buy VIP purchased";
    public static final String ACTION_VIPPURCHASEDFAILED = "VIP purchased failed";
    public static final String ACTION_CREATEACCOUNTPRESSED = "Create account pressed";
    public static final String ACTION_NOCOINSTOBUYVIP = "No coins to buy VIP";
    public static final String ACTION_GOTOCHALLENGEUSER = "Go to challenge user";

    public static final String ACTION_FAKE_CHALLENGE_CREATED = "Fake challenge created";
    public static final String ACTION_ACCOUNTCREATED = "Account created";

    public static final String ACTION_ERROR_TO_CREATE_ACCOUNT ="Error to create account";
    public static final String ACTION_ERROR_TO_EDIT_PROFILE ="Error to edit profile";
    public static final String ACTION_PRESSED_CHALLENGE_USER_BUTTON ="Pressed challenge user button";



    //LABELS
    public static final String LABEL_TWITTER_INVITATION_CODE = "Twitter - Invitation code" ;
    /**
     * Label texts for the optional event label; most pair a channel prefix with a subject, and the
     * prefix-free ones further down stand alone.
     */
    public static final String LABEL_FACEBOOK_INVITATION_CODE = "Facebook - Invitation code" ;
    public static final String LABEL_OTHER_INVITATION_CODE = "Other - Invitation code" ;

    public static final String LABEL_TWITTER_CHALLENGE_RESULT = "Twitter - Challenge result" ;
    public static final String LABEL_FACEBOOK_CHALLENGE_RESULT = "Facebook - Challenge result" ;
    public static final String LABEL_OTHER_CHALLENGE_RESULT = "Other - Challenge result" ;

    public static final String LABEL_TWITTER_USER_TO_CHALLENGE_SEARCH = "Twitter - User to challenge search" ;
    public static final String LABEL_FACEBOOK_USER_TO_CHALLENGE_SEARCH = "Facebook - User to challenge search" ;
    public static final String LABEL_OTHER_USER_TO_CHALLENGE_SEARCH = "Other - User to challenge search" ;

    public static final String LABEL_TWITTER_GAME_RESULT = "Twitter - Game result";
    public static final String LABEL_FACEBOOK_GAME_RESULT = "Facebook - Game result";
    public static final String LABEL_OTHER_GAME_RESULT = "Other - Game result";

    public static final String LABEL_TWITTER_PROFILE = "Twitter - Profile";
    public static final String LABEL_FACEBOOK_PROFILE = "Facebook - Profile";
    public static final String LABEL_OTHER_PROFILE = "Other - Profile";

    public static final String LABEL_TWITTER_HELP = "Twitter - Help";
    public static final String LABEL_FACEBOOK_HELP = "Facebook - Help";
    public static final String LABEL_OTHER_HELP = "Other - Help";

    public static final String LABEL_GAME_FINISHED = "Game finished";

    public static final String LABEL_SEARCH_ERROR = "Search error";
    public static final String LABEL_NO_RESULTS = "No results";
    public static final String LABEL_MORE_THAN_ONE_RESULT = "More than one result";
    public static final String LABEL_USER_IN_DATABASE = "User in database";
    public static final String LABEL_SHOP = "Shop";
    public static final String LABEL_USER_SEARCH_WITHOUT_RESULTS = "User search without results";
    public static final String LABEL_POSTGAMECREATEACCOUNTBENEFITS_ACCOUNTCREATED = "PostGameCreateAccountBenefits - Account created";

    public static final String LABEL_POSTGAMEABOUTCHALLENGES = "PostGameAboutChallenges";
    public static final String LABEL_POSTGAMEINVITEFRIENDSBENEFITS = "PostGameInviteFriendsBenefits";

    public static final String LABEL_TWITTER_CONTEST = "Twitter - AtresmediaPromoContestInfo";
    public static final String LABEL_OTHER_CONTEST = "Other - AtresmediaPromoContestInfo";

    /**
     * Lowercase unlike the other labels; stored texts keep their case, so changing it would record
     * a different label.
     */
    public static final String LABEL_ERROR = "error";
    public static final String LABEL_HELP = "Help";

    public static final String LABEL_ATRESMEDIAPROMOCONTESTINFO = "AtresmediaPromoContestInfo";

    //CATEGORIES
    public static final String CATEGORY_LOGIN_REGISTER = "Login - register";
    /**
     * Category texts passed as sendEvent's first argument; CATEGORY_SHARE is the one
     * sendEventShare supplies by itself.
     */
    public static final String CATEGORY_SHARE = "Share";
    public static final String CATEGORY_APP_EXECUTION = "App execution";
    public static final String CATEGORY_CHALLENGES = "Challenges";
    public static final String CATEGORY_USER_BEHAVIOUR = "User behaviour";
    public static final String CATEGORY_GAME = "Game";
    public static final String CATEGORY_SHOP = "Shop";
    public static final String CATEGORY_AFFILITATION = "Affiliation";
    public static final String CATEGORY_USER_ACCOUNT = "User account";
    public static final String CATEGORY_POSTGAMEBASICTIPS = "PostGameBasicTips";
    public static final String CATEGORY_ATRESMEDIAPROMO = "AtresmediaPromo";



    /**
     * Fixes the category to CATEGORY_SHARE and passes the other arguments through unchanged, so
     * label and value may be null here too.
     */
    public static final void sendEventShare(Context mContext, String action, String label, Long value){
        sendEvent(mContext, CATEGORY_SHARE, action, label, value);
    }

    public static final void sendEvent(Context mContext, String category, String action, String label, Long value){
        // Requires mContext's application context to be the app's own application class; any other
        // Application object makes this cast throw ClassCastException.
        Tracker t = ((ApplicationMusicness)mContext.getApplicationContext()).getTracker();
        // A fresh builder per call keeps events independent, so no field set for one event carries
        // over to the next.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        // A null label or value is left out of the event instead of being set, which makes both
        // optional for callers.
        if(label!=null)
            builder.setLabel(label);
        if(value!=null)
            builder.setValue(value);
        // Each sendEvent call produces exactly one built event handed to the tracker.
        t.send(builder.build());
    }
}
