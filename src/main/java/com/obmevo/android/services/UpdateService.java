/*
 * Keeps the app's local database in step with a web API through a queue of download and upload
 * requests that is stored in the database. onStartCommand turns each incoming intent action into
 * request items on a worker thread. On the first qualifying start it also schedules a Timer and
 * registers a connectivity receiver. Each timer tick reloads the stored items into the in-memory
 * updates list on the main thread. processRequest then takes the head, issues its request, and
 * removes it before calling itself for the next item, usually from the request's callback.
 * Download replies are parsed with Gson on separate threads and written to the database, and
 * broadcasts then tell listeners what changed; the fields updates, working, isOnline and
 * do_operations are shared by these threads and decide whether a pass continues, waits or stops.
 */
package com.obmevo.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.classes.APIAchievement;
import com.obmevo.android.classes.APIAchievements;
import com.obmevo.android.classes.APIArtistPosition;
import com.obmevo.android.classes.APIArtistStats;
import com.obmevo.android.classes.APIArtists;
import com.obmevo.android.classes.APIChallenge;
import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.APIGame;
import com.obmevo.android.classes.APIGames;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.APINotification;
import com.obmevo.android.classes.APINotifications;
import com.obmevo.android.classes.APIQuestion;
import com.obmevo.android.classes.APIQuestions;
import com.obmevo.android.classes.APIStats;
import com.obmevo.android.classes.Achievement;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.Media;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.ServiceUpdateItem;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.ChallengeJSONParser;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.DownloaderArtist;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.global.NotificationsHelper;
import com.obmevo.android.global.OnlineScoreCalculator;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started service and as the listener for DownloaderArtist, whose success callback
 * advances the artist download chain that parseJSONUpdateArtists begins. Its fields are touched
 * from several threads: the worker thread each onStartCommand creates, the Timer thread, the main
 * thread through handler, the parse threads started in onSuccess, and the avatar download thread.
 */
public class UpdateService extends Service implements
        DownloaderArtist.DownloaderArtistInterface {

    public static String TAG = "UpdateService";

    /**
     * Queue of requests or operations to run from the service,
     * each one of type upload or download
     **/
    private LinkedList<ServiceUpdateItem> updates;

    //auxiliar handler to post in UI thread from background thread
    Handler handler;

    //download artists object from server
    private APIArtists artists;

    //index of the current artist being downloaded
    Integer current_index_download_artists = 0;

    /**
     * Created in onCreate with this service as its listener. parseJSONUpdateArtists starts it on
     * the first artist of the downloaded list, and onDownloadSuccess asks it for the next one,
     * using current_index_download_artists as the position.
     */
    private DownloaderArtist downloaderArtist;

    //used for checking network connection
    private NetworkReceiver receiver;
    //set to true when we start or resume after stopping the service, set to false on stopService to allow us to
    //cancel all running operations
    private boolean do_operations = true;

    /**
     * The TimerTask that refills the queue on every tick. onStartCommand treats a non-null
     * updateTask together with a non-null myTimer as a loop that is already running, and then
     * schedules no other one.
     */
    private UpdateTask updateTask;

    /**
     * NetworkReceiver cancels it and sets it to null when no network is active, and creates it
     * again with a fresh UpdateTask when one becomes active. onDestroy and stopService cancel it.
     */
    private Timer myTimer;

    /**
     * Written by NetworkReceiver on the main thread and read at the top of processRequest. While
     * it is false, processRequest returns at once without touching the queue or working, and the
     * cancelled timer brings no further ticks until the network returns.
     */
    private boolean isOnline = true;

    /**
     * True while an item of the queue is in flight. processRequest clears it when the queue runs
     * out, and a refused user stats, notification or registration id upload clears it to end the
     * pass. onStartCommand forces an uploads-only refill only while it is false, and those three
     * upload handlers test it in onFinish.
     */
    private boolean working = false;

    /**
     * We put all request names to prevent mistakes
     **/
    public static final String DOUPDATES = "com.musicness.app.doUpdates";
    /**
     * Values of a ServiceUpdateItem's type. processRequest sends DOWNLOAD items through
     * APICalls.get and parses the reply by name, and hands UPLOAD items by name to one of the
     * upload methods.
     */
    public static final String DOWNLOAD = "download";
    public static final String UPLOAD = "upload";
    /**
     * From here on, item names identify a queued request. The same constant is used when
     * onStartCommand builds an item and when processRequest or its onSuccess picks the parser or
     * upload method, so a name has to match in both places.
     */
    public static final String UPDATEGAMES = "updateGames";
    public static final String UPDATEQUESTIONS = "updateQuestions";
    public static final String UPDATEARTISTS = "updateArtist";
    public static final String GETME = "getMe";
    public static final String GETMEWITHPHOTO = "getMeWithPhoto";
    public static final String GETNOTIFICATIONS = "getNotifications";
    public static final String GETMYSTATS = "myStats";
    public static final String GETARTISTSTATS = "getArtistStats";
    public static final String GETARTISTSPOSITION = "getArtistsPosition";
    public static final String UPDATEACHIEVEMENTS = "updateAchievements";
    public static final String UPLOADREGISTRATIONID = "uploadRegistrationId";
    public static final String UPLOADCHALLENGERESULTS = "uploadChallengeResults";
    public static final String UPLOADCHALLENGEACCEPT = "uploadChallengeAccept";
    public static final String GETUNFINISHEDCHALLENGES = "getUnfinishedChallenges";
    public static final String GETFINISHEDCHALLENGES = "getFinishedChallenges";
    public static final String UPLOADNOTIFICATIONIGNORED = "uploadNotificationIgnored";
    public static final String UPLOADNOTIFICATIONREAD = "uploadNotificationRead";
    /**
     * An intent action, not an item name: onStartCommand turns it into one GETARTISTONLINESCORE
     * download per local artist, and that reply updates only the online score.
     */
    public static final String DOWNLOADARTISTONLINESCORE = "com.musicness.app.downloadartistonlinescore";
    public static final String GETARTISTONLINESCORE = "getArtistOnlineScore";

    /**
     * Upload item names. User and artist stats are queued after a game, and a successful scores
     * upload also queues artist stats. The challenge scan in onStartCommand queues the winner and
     * scores names.
     */
    public static final String UPLOADUSERSTATS = "uploadUserStats";
    public static final String UPLOADARTISTSSTATS = "uploadArtistsStats";
    public static final String UPLOADCHALLENGEWINNER = "uploadChallengeWinner";
    public static final String UPLOADCHALLENGESCORES = "uploadChallengeScores";

    /**
     * Intent actions accepted by onStartCommand: a finished single game, a finished challenge, and
     * a challenge notification that makes the service fetch both challenge lists again.
     */
    public static final String GAMEPLAYED = "com.musicness.app.gamePlayed";
    public static final String CHALLENGEPLAYED = "com.musicness.app.challengePlayed";
    public static final String CHALLENGENOTIFICATIONRECEIVED = "com.musicness.app.challengenotificationreceived";


    //broadcast sent when artist stats or positions are updated
    public static final String TOPUPDATED = "com.musicness.app.topupdated";

    public static final String PENDINGCHALLENGESUPDATED = "com.musicness.app.pendingchallengesupdated";
    public static final String FINISHEDCHALLENGESUPDATED = "com.musicness.app.finishedchallengesupdated";

    //broadcast sent after question types are updated from the api
    public static final String QUESTIONUPDATED = "com.musicness.app.questionupdated";

    //action received after an artist is downloaded
    public static final String ARTISTDOWNLOADED = "com.musicness.app.artistdownloaded";

    //action to register in gcm
    public static final String GCMREGISTER = "com.musicness.app.gcmregister";
    //action to update app with notification received
    public static final String NOTIFICATIONRECEIVED = "com.musicness.app.notificationreceived";
    /**
     * Intent actions that carry a "notificationid" int extra; each one becomes an upload that
     * tells the server the notification was opened or ignored.
     */
    public static final String NOTIFICATIONREAD = "com.musicness.app.notificationread";
    public static final String NOTIFICATIONIGNORED = "com.musicness.app.notificationignored";

    public static final String OAUTHFAILED = "com.musicness.app.oauthfail";
    public static final String OAUTHCOMPLETED = "com.musicness.app.oauthcompleted";


    /**
     * Intent action sent after login. onStartCommand queues the profile with its photo, the user's
     * stats and the stats of every local artist, then runs the same periodic set as DOUPDATES.
     */
    public static final String LOGIN = "com.musicness.app.login";

    /**
     * Broadcast after the profile, the user's stats or the avatar file are written to the
     * database.
     */
    public static final String USERUPDATED = "com.musicness.app.userupdated";
    public static final String USERLOGINSUCCESS = "com.musicness.app.userloginsuccess";
    public static final String USERLOGINFAILED = "com.musicness.app.userloginfailed";

    @Override
    public void onCreate() {
        // onCreate runs on the main thread, so this Handler posts to the main looper.
        // initQueueTasks and parseJSONUpdateArtists use it to run the refill, processRequest and
        // the first artist download there.
        handler = new Handler();
        updates = new LinkedList<ServiceUpdateItem>();
        do_operations = true;

        // The base context and this listener stay fixed for the lifetime of the service, and the
        // same downloader is reused for every artist of every UPDATEARTISTS reply.
        downloaderArtist = new DownloaderArtist(this.getBaseContext(), this);
    }

    private void runOnUIThread(Runnable runnable) {
        // Runs the runnable later on the main thread, through the handler made in onCreate.
        handler.post(runnable);
    }

    @Override
    public void onDestroy() {
        // A stopped service ends here (the stopService override below runs only when called on
        // this service, which nothing does): its timer, its pass and its receiver end with it.
        do_operations = false;
        if (myTimer != null)
            myTimer.cancel();
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    //multiple requests using startService calls onCreate once but calls onStartCommand n times
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set again on every start so that a service whose operations were stopped resumes
        // processing. Every call gets a thread of its own, so several starts can run the block
        // below at the same time.
        do_operations = true;
        // Copied into a final local so the Runnable can read the extras of this particular intent.
        final Intent finalintent = intent;
        if (intent != null) {
            final String action = intent.getAction();
            // With START_STICKY the system may restart the service and pass a null intent. That
            // case, like an intent without an action, queues nothing and leaves the timer as it
            // is.
            if (action == null)
                return Service.START_STICKY;

            //log every received intent
            Util.logwtf(getBaseContext(), "Received intent on UpdateService: " + action);

            // The database reads and writes and the wait below run off the main thread. The checks
            // that follow are independent ifs rather than an else chain, so one action can fill
            // several blocks; DOUPDATES, for example, runs both the periodic block and the
            // challenge scan.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Called for its effect before the static database methods below are used; the
                    // returned instance is not kept.
                    MusicnessSQLiteManager.getInstance(getBaseContext());
                    Preferences preferences = new Preferences(getBaseContext());
                    ArrayList<ServiceUpdateItem> pendingupdates;
                    ArrayList<Integer> artistsids;
                    String url;

                    // SystemClock.sleep takes milliseconds, so a DOUPDATES start waits ten seconds
                    // on this worker thread before queuing anything. LOGIN and the other actions
                    // do not wait.
                    if (action.equals(DOUPDATES))
                        SystemClock.sleep(10000);

                    //Queue the upload marking the notification as read
                    if (action.equals(NOTIFICATIONREAD)) {
                        // getIntExtra returns -1 when the extra is absent, and the boxed Integer
                        // is compared with -1 by value, so an intent without an id queues nothing.
                        Integer notid = finalintent.getIntExtra("notificationid", -1);
                        if (!notid.equals(-1)) {
                            // Read and ignored notifications use the same URL, the notification id
                            // appended to the notifications path. The item name alone makes
                            // uploadNotification send "opened" or "ignore".
                            url = Constants.getRequestsURL() + Constants.URL_NOTIFICATIONS + notid;
                            ServiceUpdateItem item = new ServiceUpdateItem(UPLOADNOTIFICATIONREAD, url, UPLOAD);
                            item.setExtra(notid);
                            MusicnessSQLiteManager.insertUpdate(item);
                        }
                    }

                    //Queue the upload marking the notification as ignored
                    if (action.equals(NOTIFICATIONIGNORED)) {
                        Integer notid = finalintent.getIntExtra("notificationid", -1);
                        if (!notid.equals(-1)) {
                            url = Constants.getRequestsURL() + Constants.URL_NOTIFICATIONS + notid;
                            ServiceUpdateItem item = new ServiceUpdateItem(UPLOADNOTIFICATIONIGNORED, url, UPLOAD);
                            item.setExtra(notid);
                            MusicnessSQLiteManager.insertUpdate(item);
                        }
                    }

                    //register to Google Cloud Messaging Service and upload the id
                    if (action.equals(GCMREGISTER)) {
                        // Registration runs in an AsyncTask. The UPLOADREGISTRATIONID item is
                        // stored only after GCM returns a non-empty id, so a failed registration
                        // queues nothing.
                        registerGCM();
                    }

                    //queue a download of the notifications
                    if (action.equals(NOTIFICATIONRECEIVED)) {
                        pendingupdates = new ArrayList<ServiceUpdateItem>();
                        // One download of the whole notifications list; parseJSONNotifications
                        // hands each returned notification to NotificationsHelper.
                        url = Constants.getRequestsURL() + Constants.URL_NOTIFICATIONS;
                        pendingupdates.add(new ServiceUpdateItem(GETNOTIFICATIONS, url, DOWNLOAD));
                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    //queue a download of the artist stats
                    if (action.equals(ARTISTDOWNLOADED)) {
                        Integer artistid = finalintent.getIntExtra("artistid", -1);
                        if (!artistid.equals(-1)) {
                            pendingupdates = new ArrayList<ServiceUpdateItem>();
                            url = Constants.getRequestsURL() + Constants.URL_ARTIST_STATS;
                            // URL templates hold a "#" placeholder for the id, so for artist 7
                            // every "#" in URL_ARTIST_STATS becomes "7". The id also goes into the
                            // item's extra, which parseJSONArtistStats receives as the artist to
                            // update.
                            String artisturl = url.replace("#", artistid.toString());
                            ServiceUpdateItem item = new ServiceUpdateItem(GETARTISTSTATS, artisturl, DOWNLOAD);
                            item.setExtra(artistid);
                            MusicnessSQLiteManager.insertUpdate(item);
                        }
                    }

                    //After login download user profile, user stats and stats of every artist
                    if (action.equals(LOGIN)) {
                        // These are all downloads, so they wait for the next full refill on a
                        // timer tick; the uploads-only refills do not pick them up.
                        pendingupdates = new ArrayList<ServiceUpdateItem>();
                        url = Constants.getRequestsURL() + Constants.URL_ME;
                        // GETMEWITHPHOTO differs from GETME only in that parseJSONMe also
                        // downloads the avatar when the reply names one.
                        pendingupdates.add(new ServiceUpdateItem(GETMEWITHPHOTO, url, DOWNLOAD));
                        url = Constants.getRequestsURL() + Constants.URL_ME_STATS;
                        pendingupdates.add(new ServiceUpdateItem(GETMYSTATS, url, DOWNLOAD));
                        // getAllArtistsIds may return null, which skips the artist stats but keeps
                        // the two user downloads.
                        artistsids = MusicnessSQLiteManager.getAllArtistsIds();
                        //Urls for getting artist stats
                        if (artistsids != null) {
                            //DOWNLOAD ARTISTSTATS
                            for (int i = 0; i < artistsids.size(); i++) {
                                url = Constants.getRequestsURL() + Constants.URL_ARTIST_STATS;
                                String artisturl = url.replace("#", artistsids.get(i).toString());
                                ServiceUpdateItem item = new ServiceUpdateItem(GETARTISTSTATS, artisturl, DOWNLOAD);
                                item.setExtra(artistsids.get(i));
                                pendingupdates.add(item);
                            }
                        }
                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    // Each item in this block is queued only when its last successful parse is
                    // older than UPDATE_EXPIRATION_TIME. The exceptions are the challenge lists,
                    // notifications, artist positions and the artist update, which are queued on
                    // every DOUPDATES or LOGIN.
                    if (action.equals(DOUPDATES) || action.equals(LOGIN)) {
                        artistsids = MusicnessSQLiteManager.getAllArtistsIds();
                        pendingupdates = new ArrayList<ServiceUpdateItem>();

                        //GET ME
                        Long lastmeupdate = preferences.readLong(Constants.PREFERENCES_LAST_UPDATE_ME);
                        // parseJSONMe writes PREFERENCES_LAST_UPDATE_ME only after a successful
                        // parse, so a failed download or parse leaves GETME due on the next
                        // DOUPDATES.
                        url = Constants.getRequestsURL() + Constants.URL_ME;

                        // Worked example: with the stored time at T, a check at exactly T plus
                        // UPDATE_EXPIRATION_TIME is not due, because the difference has to be
                        // strictly greater; one millisecond later it is due.
                        if (System.currentTimeMillis() - lastmeupdate > Constants.UPDATE_EXPIRATION_TIME)
                            pendingupdates.add(new ServiceUpdateItem(GETME, url, DOWNLOAD));

                        //DOWNLOAD GAMES
                        Long lastgamesupdate = preferences.readLong(Constants.PREFERENCES_LAST_UPDATE_GAMES);
                        // The API date of the last successful games parse, written by
                        // parseJSONUpdateGames. An empty string selects the full list; any other
                        // date makes the updated-at template ask only for games changed since
                        // then. The updated-at template is joined to the limit parameter with "&",
                        // while the plain path uses "?".
                        String gamesupdate = preferences.read(Constants.PREFERENCES_GAMETYPES_UPDATE_DATE);
                        url = Constants.getRequestsURL();

                        if (gamesupdate.equals(""))
                            url += Constants.URL_GAMES + "?" + Constants.URL_LIMITZERO;
                        else
                            url += Constants.URL_GAMES_UPDATED_AT.replace("#", gamesupdate) + "&" + Constants.URL_LIMITZERO;
                        if (System.currentTimeMillis() - lastgamesupdate > Constants.UPDATE_EXPIRATION_TIME)
                            pendingupdates.add(new ServiceUpdateItem(UPDATEGAMES, url, DOWNLOAD));

                        //UPDATE QUESTIONS
                        Long lastquestionsupdate = preferences.readLong(Constants.PREFERENCES_LAST_UPDATE_QUESTIONS);
                        String questionsupdate = preferences.read(Constants.PREFERENCES_QUESTIONTYPES_UPDATE_DATE);
                        url = Constants.getRequestsURL();

                        // Same selection as for games: an empty stored date asks for every
                        // question type, and any other date asks only for those updated since it.
                        if (questionsupdate.equals(""))
                            url += Constants.URL_QUESTIONS + "?" + Constants.URL_LIMITZERO;
                        else
                            url += Constants.URL_QUESTIONS_UPDATED_AT.replace("#", questionsupdate) + "&" + Constants.URL_LIMITZERO;
                        // parseJSONUpdateQuestions writes both the date string and the millisecond
                        // stamp tested here, and broadcasts QUESTIONUPDATED.
                        if (System.currentTimeMillis() - lastquestionsupdate > Constants.UPDATE_EXPIRATION_TIME)
                            pendingupdates.add(new ServiceUpdateItem(UPDATEQUESTIONS, url, DOWNLOAD));

                        //DOWNLOAD UNFINISHED_CHALLENGES
                        Long lastUnfinishedUpdateDate = preferences.readLong(Constants.PREFERENCES_UNFINISHEDCHALLENGES_UPDATE_DATE);
                        // The stored millisecond time is turned into a Date and formatted in the
                        // API date format to fill the "#" of the unfinished challenges URL, so the
                        // server returns the challenges changed since that moment.
                        url = Constants.getRequestsURL() + Constants.URL_UNFINISHED_CHALLENGES.
                                replace("#", new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT).format(new Date(lastUnfinishedUpdateDate)));
                        ServiceUpdateItem unfinishedChallenges = new ServiceUpdateItem(GETUNFINISHEDCHALLENGES, url, DOWNLOAD);
                        // The extra only steers the parser. onSuccess passes false to
                        // ChallengeJSONParser.parseJSONChallenges when the extra is -1 and true
                        // otherwise, so LOGIN parses with true and DOUPDATES with false.
                        if (action.equals(LOGIN))
                            unfinishedChallenges.setExtra(1);
                        else
                            unfinishedChallenges.setExtra(-1);
                        pendingupdates.add(unfinishedChallenges);

                        //DOWNLOAD FINISHED_CHALLENGES
                        Long lastFinishedUpdateDate = preferences.readLong(Constants.PREFERENCES_FINISHEDCHALLENGES_UPDATE_DATE);
                        url = Constants.getRequestsURL() + Constants.URL_FINISHED_CHALLENGES.
                                replace("#", new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT).format(new Date(lastFinishedUpdateDate)));
                        ServiceUpdateItem finishedChallenges = new ServiceUpdateItem(GETFINISHEDCHALLENGES, url, DOWNLOAD);
                        // For finished challenges, onSuccess passes true for both flags whatever
                        // the extra holds.
                        finishedChallenges.setExtra(1);
                        pendingupdates.add(finishedChallenges);

                        //DOWNLOAD ACHIEVEMENTS GLOBAL
                        Long lastachievementsupdate = preferences.readLong(Constants.PREFERENCES_LAST_UPDATE_ACHIEVEMENTS);
                        String achievementsupdate = preferences.read(Constants.PREFERENCES_ACHIEVEMENTS_UPDATE_DATE);
                        url = Constants.getRequestsURL();

                        // Global achievements use the same empty-date rule as games and questions.
                        // The item carries no artist id, so parseJSONUpdateAchievements writes the
                        // global preferences for it.
                        if (achievementsupdate.equals(""))
                            url += Constants.URL_ACHIEVEMENTS + "?" + Constants.URL_LIMITZERO;
                        else
                            url += Constants.URL_ACHIEVEMENTS_UPDATED_AT.replace("#", achievementsupdate) + "&" + Constants.URL_LIMITZERO;
                        if (System.currentTimeMillis() - lastachievementsupdate > Constants.UPDATE_EXPIRATION_TIME)
                            pendingupdates.add(new ServiceUpdateItem(UPDATEACHIEVEMENTS, url, DOWNLOAD));

                        //DOWNLOAD ACHIEVEMENTS FOR EACH ARTIST
                        ArrayList<Artist> artists = MusicnessSQLiteManager.getAllArtists();
                        // Each artist also keeps its own achievements stamp in the database. An
                        // artist whose stamp is 0 asks for every achievement from the start;
                        // otherwise the stamp is formatted as an API date. Both forms add
                        // "&artists=" and the id, which limits the reply to that artist.
                        for (Artist artist : artists) {
                            //if current time - artist achievements last update > Constants.UPDATE_EXPIRATION_TIME
                            if (System.currentTimeMillis() - artist.getLastAchievementsUpdateDate() > Constants.UPDATE_EXPIRATION_TIME) {
                                url = Constants.getRequestsURL();
                                //Artist has no achievements update time, so we receive from the beginning of time
                                if (artist.getLastAchievementsUpdateDate() == 0) {
                                    url += Constants.URL_ACHIEVEMENTS + "?" + Constants.URL_LIMITZERO + "&artists=" + artist.getId();
                                } else {
                                    SimpleDateFormat dateformat = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
                                    // DateFormat.format accepts the long stamp boxed as a Number
                                    // and treats it as milliseconds since the epoch.
                                    String achievementDate = dateformat.format(artist.getLastAchievementsUpdateDate());
                                    url += Constants.URL_ACHIEVEMENTS_UPDATED_AT.replace("#", achievementDate) + "&" + Constants.URL_LIMITZERO + "&artists=" + artist.getId();
                                }
                                ServiceUpdateItem item = new ServiceUpdateItem(UPDATEACHIEVEMENTS, url, DOWNLOAD);
                                // The artist id in the extra makes parseJSONUpdateAchievements
                                // update this artist's stamp instead of the global preferences.
                                item.setExtra(artist.getId());
                                pendingupdates.add(item);
                            }
                        }

                        //get Notifications
                        url = Constants.getRequestsURL() + Constants.URL_NOTIFICATIONS;
                        // Notifications are fetched on every DOUPDATES and LOGIN, with no
                        // expiration check.
                        pendingupdates.add(new ServiceUpdateItem(GETNOTIFICATIONS, url, DOWNLOAD));

                        //DOWNLOAD ARTISTPOSITION
                        url = Constants.getRequestsURL() + Constants.URL_ARTIST_POSITION;
                        // One position request per artist. The extra carries the id that
                        // parseJSONGetArtistsPosition writes the position against.
                        for (int i = 0; i < artistsids.size(); i++) {
                            String artisturl = url.replace("#", artistsids.get(i).toString());
                            ServiceUpdateItem item = new ServiceUpdateItem(GETARTISTSPOSITION, artisturl, DOWNLOAD);
                            item.setExtra(artistsids.get(i));
                            pendingupdates.add(item);
                        }

                        // The date of the last artist download. The item below asks for the user's
                        // artists updated since then, and parseJSONUpdateArtists downloads each
                        // returned artist in turn.
                        String last = preferences.read(Constants.PREFERENCES_LAST_DOWNLOADED_ARTIST_DATE);
                        if (last != "") {
                            url = Constants.getRequestsURL() + Constants.URL_ME_ARTISTS_UPDATED_AT.replace("#", last);
                            pendingupdates.add(new ServiceUpdateItem(UPDATEARTISTS, url, DOWNLOAD));
                        }
                        // Stored, not processed: these downloads run when a timer tick reloads the
                        // full list from the database.
                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    //Queue challenge accept, results, winner and scores uploads of not uploaded challenges
                    if (action.equals(CHALLENGEPLAYED) || action.equals(DOUPDATES)) {
                        pendingupdates = new ArrayList<ServiceUpdateItem>();
                        ArrayList<OnlineGame> games = MusicnessSQLiteManager.getNotUploadedChallenges();
                        for (int i = 0; i < games.size(); i++) {
                            Integer gameid = games.get(i).getId();
                            OnlineGame game = games.get(i);
                            // Accept, winner and scores are queued only for challenges the user
                            // did not create, so a challenge the user created gets at most its
                            // results item.
                            if (!game.isCreatedByUser() && game.getUploaded() < APIChallenge.UPLOADED_ACCEPTED) {
                                String urlAccept = Constants.getRequestsURL() + Constants.URL_CHALLENGES_ACCEPT.replace("#", gameid.toString());
                                ServiceUpdateItem itemAccept = new ServiceUpdateItem(UPLOADCHALLENGEACCEPT, urlAccept, UPLOAD);
                                itemAccept.setExtra(gameid);
                                pendingupdates.add(itemAccept);
                            }
                            // Below UPLOADED_RESULTS, not only at 0: an accept sent before the game was played
                            // (a scan while playing) must not keep the results from being sent afterwards.
                            if (!gameid.equals(-1) && game.getUploaded() < APIChallenge.UPLOADED_RESULTS) {
                                // A results upload is queued for any game with a real id, whoever
                                // created it. The id goes both into the URL and into the extra,
                                // which uploadChallengeResults uses to load the game.
                                url = Constants.getRequestsURL() + Constants.URL_CHALLENGES_RESULTS.replace("#", gameid.toString());
                                ServiceUpdateItem item = new ServiceUpdateItem(UPLOADCHALLENGERESULTS, url, UPLOAD);
                                item.setExtra(gameid);
                                pendingupdates.add(item);
                            }
                            if (!game.isCreatedByUser() && game.getUploaded() < APIChallenge.UPLOADED_WINNER) {
                                String urlWinner = Constants.getRequestsURL() + Constants.URL_CHALLENGES_WINNER.replace("#", gameid.toString());
                                ServiceUpdateItem itemWinner = new ServiceUpdateItem(UPLOADCHALLENGEWINNER, urlWinner, UPLOAD);
                                itemWinner.setExtra(gameid);
                                pendingupdates.add(itemWinner);
                            }
                            if (!game.isCreatedByUser() && game.getUploaded() < APIChallenge.UPLOADED_SCORES) {
                                String urlScores = Constants.getRequestsURL() + Constants.URL_CHALLENGES_SCORES.replace("#", gameid.toString());
                                ServiceUpdateItem itemScores = new ServiceUpdateItem(UPLOADCHALLENGESCORES, urlScores, UPLOAD);
                                itemScores.setExtra(gameid);
                                pendingupdates.add(itemScores);
                            }
                        }

                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    // Both lists are requested from new Date(0), the epoch, instead of from the
                    // stored dates that the periodic block uses, so the server returns every
                    // challenge. The unfinished list is parsed with extra -1, and the finished
                    // list as in the periodic block.
                    if (action.equals(CHALLENGENOTIFICATIONRECEIVED)) {
                        pendingupdates = new ArrayList<ServiceUpdateItem>();

                        //DOWNLOAD UNFINISHED_CHALLENGES from the beginning of time
                        preferences.readLong(Constants.PREFERENCES_UNFINISHEDCHALLENGES_UPDATE_DATE);
                        url = Constants.getRequestsURL() + Constants.URL_UNFINISHED_CHALLENGES.
                                replace("#", new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT).format(new Date(0)));
                        ServiceUpdateItem unfinishedChallenges = new ServiceUpdateItem(GETUNFINISHEDCHALLENGES, url, DOWNLOAD);
                        unfinishedChallenges.setExtra(-1);
                        pendingupdates.add(unfinishedChallenges);

                        //DOWNLOAD FINISHED_CHALLENGES from the beginning of time
                        preferences.readLong(Constants.PREFERENCES_FINISHEDCHALLENGES_UPDATE_DATE);
                        url = Constants.getRequestsURL() + Constants.URL_FINISHED_CHALLENGES.
                                replace("#", new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT).format(new Date(0)));
                        ServiceUpdateItem finishedChallenges = new ServiceUpdateItem(GETFINISHEDCHALLENGES, url, DOWNLOAD);
                        finishedChallenges.setExtra(1);
                        pendingupdates.add(finishedChallenges);

                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    // After a game or a challenge, the user's totals are queued first, then one
                    // stats upload per artist id in the "artists" integer list extra. An intent
                    // without extras, or without that list, uploads only the user's totals.
                    if (action.equals(GAMEPLAYED) || action.equals(CHALLENGEPLAYED)) {
                        Bundle b = finalintent.getExtras();

                        pendingupdates = new ArrayList<ServiceUpdateItem>();
                        //add upload user stats
                        url = Constants.getRequestsURL() + Constants.URL_ME_STATS;
                        // Each queued upload reads its values from the database when it is
                        // processed, not when it is queued.
                        pendingupdates.add(new ServiceUpdateItem(UPLOADUSERSTATS, url, UPLOAD));

                        //add upload artist stats
                        if (b != null) {
                            ArrayList<Integer> artistsIds = b.getIntegerArrayList("artists");
                            if (artistsIds != null) {
                                for (int i = 0; i < artistsIds.size(); i++) {
                                    url = Constants.getRequestsURL() + Constants.URL_ARTIST_STATS;
                                    String artisturl = url.replace("#", artistsIds.get(i).toString());
                                    ServiceUpdateItem item = new ServiceUpdateItem(UPLOADARTISTSSTATS, artisturl, UPLOAD);
                                    item.setExtra(artistsIds.get(i));
                                    pendingupdates.add(item);
                                }
                            }
                        }
                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    // Queues one GETARTISTONLINESCORE per local artist. The reply goes to
                    // parseJSONArtistStats with onlyOnlineScore true, so only the online score
                    // column changes.
                    if (action.equals(DOWNLOADARTISTONLINESCORE)) {
                        pendingupdates = new ArrayList<ServiceUpdateItem>();

                        artistsids = MusicnessSQLiteManager.getAllArtistsIds();
                        //DOWNLOAD ARTISTSTATS to update onlineScore of all artists
                        if (artistsids != null) {
                            for (int i = 0; i < artistsids.size(); i++) {
                                url = Constants.getRequestsURL() + Constants.URL_ARTIST_STATS;
                                String artisturl = url.replace("#", artistsids.get(i).toString());
                                ServiceUpdateItem item = new ServiceUpdateItem(GETARTISTONLINESCORE, artisturl, DOWNLOAD);
                                item.setExtra(artistsids.get(i));
                                pendingupdates.add(item);
                            }
                        }
                        MusicnessSQLiteManager.insertUpdates(pendingupdates);
                    }

                    //initialize request task sequence loop only when we havent started the loop yet
                    //if we already started the queue then check the working state, if its false (processing of updates have ended)
                    //we start the upload updates again
                    // Starts arriving together (login, GCM register, updates) each run on their own
                    // thread: the check and the start are one step, or two timers start and one
                    // outlives the service.
                    synchronized (UpdateService.this) {
                    // There are three cases. A running loop, with task and timer set, is left
                    // alone, except that CHALLENGEPLAYED or CHALLENGENOTIFICATIONRECEIVED with no
                    // item in flight triggers an uploads-only refill at once. While
                    // preferences.isFirstTime() is true, any action other than DOUPDATES or LOGIN
                    // only stores its items. Otherwise the timer and the network receiver start
                    // here. Example: during a first run, NOTIFICATIONREAD stores its upload and
                    // starts nothing, and a later DOUPDATES starts the timer, whose first tick
                    // loads that upload.
                    if ((updateTask != null && myTimer != null) || (preferences.isFirstTime() && !action.equals(DOUPDATES) && !action.equals(LOGIN))) {
                        if (updateTask != null && myTimer != null) {
                            if (!working && (action.equals(CHALLENGEPLAYED) || action.equals(CHALLENGENOTIFICATIONRECEIVED)))
                                initQueueTasks(true);
                        }
                    } else {
                        updateTask = new UpdateTask();
                        myTimer = new Timer();
                        try {
                            // A delay of 0 makes the first tick immediate, followed by one every
                            // UPDATE_TIME milliseconds. Each tick runs on the Timer's thread,
                            // which only posts the refill to the main thread.
                            myTimer.scheduleAtFixedRate(updateTask, 0, Constants.UPDATE_TIME);
                        } catch (Exception e) {
                            Util.logwtf(getBaseContext(), "Error at scheduling task to timer");
                        }

                        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        // Registered together with the timer. Its onReceive sets isOnline and
                        // cancels or restarts the timer as the network comes and goes, and
                        // onDestroy unregisters it.
                        receiver = new NetworkReceiver();
                        registerReceiver(receiver, filter);
                    }
                    }
                }
            });
            thread.start();
        }

        //START_STICKY is used for services that are explicitly started and stopped as needed.
        return Service.START_STICKY;
    }

    //process the first item of the queue, or refill the queue with uploads when it is empty
    private void processRequest() {
        // Called from the runnable that initQueueTasks posts to the main thread, and again from
        // the completion path of each item, which together form the loop over the queue.
        if (isOnline) {
            // The head is only peeked, so it stays in the list while its request runs. removeFirst
            // in the completion path then removes exactly this item, and the upload methods can
            // read it again with peekFirst to store it back on failure.
            ServiceUpdateItem updateItem = updates.peekFirst();
            // Reaching the end of the queue triggers a refill with uploads only. Uploads queued in
            // the meantime, such as artist stats queued after a scores upload, therefore go out in
            // the same run. The chain ends when that refill finds nothing, because initQueueTasks
            // only calls back here for a non-empty queue, or when the server refuses a user stats,
            // notification or registration id upload. After stopService, do_operations is
            // false and the loop stops without refilling.
            if (updateItem == null || !do_operations) {
                // This refill asks only for upload items, so downloads stored since the pass began
                // wait for the next timer tick.
                if (do_operations)
                    initQueueTasks(true);
                working = false;
                return;
            }

            working = true;
            final ServiceUpdateItem finalUpdateItem = updateItem;

            Util.logwtf(this, "Processing request " + updateItem.getName());

            // Downloads are asynchronous: this call returns at once, and the chain goes on from
            // onFinish, which the library calls after either onSuccess or onFailure.
            if (updateItem.getType().equals(DOWNLOAD)) {
                APICalls.get(getBaseContext(), updateItem.getUrl(), null, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The failed item is appended, and onFinish then removes the head, which
                        // is that same item, so it is tried again after the rest of this pass.
                        // Worked example: [A, B] with A failing becomes [A, B, A], then [B, A]
                        // after onFinish.
                        Util.logwtf(this, finalUpdateItem.getName() + " failure " + finalUpdateItem.getUrl() + " " + statusCode + " " + responseString);
                        //add the item again at the end of the queue to try again later
                        try {
                            updates.addLast(updateItem);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The reply is parsed on a new thread while onFinish already moves the
                        // queue on, so the next request can start before this parse has written to
                        // the database. A games, questions or achievements parse that fails puts
                        // the item back on the queue.
                        Util.logwtf(this, finalUpdateItem.getName() + " success " + responseString);
                        final String name = finalUpdateItem.getName();
                        final String response = responseString;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (name.equals(UPDATEGAMES)) {
                                    parseJSONUpdateGames(response, finalUpdateItem);
                                }
                                else if (name.equals(UPDATEQUESTIONS)) {
                                    parseJSONUpdateQuestions(response, finalUpdateItem);
                                }
                                else if (name.equals(UPDATEACHIEVEMENTS)) {
                                    parseJSONUpdateAchievements(response, finalUpdateItem);
                                }
                                else if (name.equals(GETARTISTSPOSITION)) {
                                    parseJSONGetArtistsPosition(response, finalUpdateItem.getExtra());
                                }
                                else if (name.equals(GETME)) {
                                    parseJSONMe(response, false);
                                }
                                else if (name.equals(GETMEWITHPHOTO)) {
                                    parseJSONMe(response, true);
                                }
                                else if (name.equals(GETMYSTATS)) {
                                    parseJSONMyStats(response);
                                }
                                else if (name.equals(GETARTISTSTATS)) {
                                    parseJSONArtistStats(response, finalUpdateItem.getExtra(), false);
                                }
                                else if (name.equals(UPDATEARTISTS)) {
                                    parseJSONUpdateArtists(response);
                                }
                                else if (name.equals(GETNOTIFICATIONS)) {
                                    parseJSONNotifications(response);
                                }
                                else if (name.equals(GETUNFINISHEDCHALLENGES)) {
                                    // The extra stored when the item was queued picks the third
                                    // flag: -1 gives false, and any other value gives true.
                                    ChallengeJSONParser.parseJSONChallenges(getBaseContext(), response, finalUpdateItem.getExtra().equals(-1) ? false : true, false);
                                }
                                else if (name.equals(GETFINISHEDCHALLENGES)) {
                                    ChallengeJSONParser.parseJSONChallenges(getBaseContext(), response, true, true);
                                }
                                else if (name.equals(GETARTISTONLINESCORE)) {
                                    // Same parser as GETARTISTSTATS, but with onlyOnlineScore true
                                    // so only the online score is written.
                                    parseJSONArtistStats(response, finalUpdateItem.getExtra(), true);
                                }
                            }});
                        thread.start();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure alike, so the head is removed and the next
                        // item starts in both cases. A failed download lives on only as the copy
                        // appended in onFailure.
                        super.onFinish();
                        Util.logwtf(this, finalUpdateItem.getName() + " finished");
                        //after we finish the operation we remove it from the queue
                        removeFirst();
                        processRequest();
                    }
                });
            }
            else if (updateItem.getType().equals(UPLOAD)) {
                // Every upload method removes the head and calls processRequest, either directly
                // or from its onFinish, and that is what moves the pass on after an upload.
                if (updateItem.getName().equals(UPLOADARTISTSSTATS))
                    uploadArtistStats(updateItem.getUrl(), updateItem.getExtra());

                else if (updateItem.getName().equals(UPLOADUSERSTATS))
                    uploadUserStats(updateItem.getUrl());

                else if (updateItem.getName().equals(UPLOADREGISTRATIONID))
                    uploadRegistrationId(updateItem.getUrl());

                else if (updateItem.getName().equals(UPLOADNOTIFICATIONREAD))
                    uploadNotification(updateItem.getUrl(), true);

                else if (updateItem.getName().equals(UPLOADNOTIFICATIONIGNORED))
                    uploadNotification(updateItem.getUrl(), false);

                else if (updateItem.getName().equals(UPLOADCHALLENGERESULTS))
                    uploadChallengeResults(updateItem.getUrl(), updateItem.getExtra());

                else if (updateItem.getName().equals(UPLOADCHALLENGEACCEPT))
                    uploadChallengeAccept(updateItem.getUrl(), updateItem.getExtra());

                else if (updateItem.getName().equals(UPLOADCHALLENGEWINNER))
                    uploadChallengeWinner(updateItem.getUrl(), updateItem.getExtra());

                else if (updateItem.getName().equals(UPLOADCHALLENGESCORES))
                    uploadChallengeScores(updateItem.getUrl(), updateItem.getExtra());

            }
        }
    }

    /**
     * LinkedList.remove throws on an empty list, so the size check turns a call on an empty queue
     * into no change.
     */
    private void removeFirst() {
        if (updates.size() > 0)
            updates.remove();
    }

    /**
     * Parse games json from API and add them to local DB
     **/
    private void parseJSONUpdateGames(String response, ServiceUpdateItem updateItem) {
        // The whole reply is read into APIGames. When Gson throws, games stays null and the item
        // goes back on the queue, so neither the games nor the update dates change and the request
        // is repeated later in the pass.
        Gson gson = new Gson();
        APIGames games = null;
        try {
            games = gson.fromJson(response, APIGames.class);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to parse updateGames");
            try {
                updates.addLast(updateItem);
            } catch (Exception e2) {

            }
        }
        if (games != null) {
            MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(this);
            // A reply without an objects list writes nothing, not even the dates, so the games
            // stay due on the next DOUPDATES.
            if (games.getObjects() != null) {
                for (int i = 0; i < games.getObjects().size(); i++) {
                    APIGame apigame = games.getObjects().get(i);

                    // The item description and title type name maps are stored as JSON text in the
                    // game row, and are also set as maps on the object below.
                    Type maptype = new TypeToken<Map<String, String>>() {
                    }.getType();

                    String itemdescription = "";
                    String titletypename = "";
                    try {
                        itemdescription = gson.toJson(apigame.getItem_description(), maptype);
                        titletypename = gson.toJson(apigame.getTitle_type_name(), maptype);
                    } catch (Exception e) {
                        Util.logwtf(this, "Failed to json itemDescription or TitleTypeName");
                    }

                    // Gson writes a null map as the text "null", so these strings are empty only
                    // when toJson threw; in that case this game is skipped and the loop goes on.
                    if (!itemdescription.equals("") && !titletypename.equals("")) {
                        // A game is stored when the reply has no android_version or one greater
                        // than the installed app version. Worked example: with app version 30, a
                        // game marked 31 or without a version is stored, and one marked 30 or
                        // lower is not.
                        if (apigame.getAndroid_version() == null || (apigame.getAndroid_version() > GlobalFunctions.getAppVersion(this))) {
                            GameType game = new GameType(apigame.getId(),
                                    apigame.getBase_score(),
                                    apigame.getDifficult_level(),
                                    apigame.getMax_time_to_answer(),
                                    1,
                                    apigame.getIn_game_price(),
                                    itemdescription,
                                    apigame.getPlayer_level(),
                                    apigame.getPurchased(),
                                    apigame.getServer_identifier(),
                                    apigame.getServer_order(),
                                    titletypename);

                            game.setTitleTypeNames(apigame.getTitle_type_name());
                            game.setItemDescriptions(apigame.getItem_description());

                            mySQLiteManager.insertOrUpdateGameType(game);
                        }
                    }
                }

                // The dates are written after the loop even when the list is empty or some games
                // were skipped. The formatted current time becomes the next "updated since" date,
                // and the millisecond stamp restarts the expiration wait.
                SimpleDateFormat format = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
                Date date = new Date();

                String dateFormatted = format.format(date);
                Preferences preferences = new Preferences(this);
                preferences.write(Constants.PREFERENCES_GAMETYPES_UPDATE_DATE, dateFormatted);
                preferences.writeLong(Constants.PREFERENCES_LAST_UPDATE_GAMES, System.currentTimeMillis());
            }
        }
    }

    private void parseJSONUpdateQuestions(String response, ServiceUpdateItem updateItem) {
        // Follows parseJSONUpdateGames step for step, with question types in place of game types
        // and a QUESTIONUPDATED broadcast once the dates are written.
        Gson gson = new Gson();
        APIQuestions questions = null;
        try {
            questions = gson.fromJson(response, APIQuestions.class);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to parse updateQuestions");
            try {
                updates.addLast(updateItem);
            } catch (Exception e2) {

            }
        }
        if (questions != null) {
            MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(this);
            if (questions.getObjects() != null) {
                for (int i = 0; i < questions.getObjects().size(); i++) {
                    APIQuestion apiquestion = questions.getObjects().get(i);

                    Type maptype = new TypeToken<Map<String, String>>() {
                    }.getType();

                    String itemdescription = "";
                    String titletypename = "";
                    try {
                        itemdescription = gson.toJson(apiquestion.getItem_description(), maptype);
                        titletypename = gson.toJson(apiquestion.getTitle_type_name(), maptype);
                    } catch (Exception e) {
                        Util.logwtf(this, "Failed to json itemDescription or TitleTypeName");
                    }

                    if (!itemdescription.equals("") && !titletypename.equals("")) {
                        // Same android_version rule as for games: a question type is stored when
                        // the version is absent or greater than the app version.
                        if (apiquestion.getAndroid_version() == null || (apiquestion.getAndroid_version() > GlobalFunctions.getAppVersion(this))) {
                            // The purchased flag is stored as 1 or 0 rather than as a boolean.
                            QuestionType question = new QuestionType(apiquestion.getId(),
                                    apiquestion.getQuestion_type(),
                                    apiquestion.getScore_factor(),
                                    apiquestion.getTime_multiplier_factor(),
                                    apiquestion.getWith_media(),
                                    apiquestion.getPlayer_level(),
                                    apiquestion.getIn_game_price(),
                                    itemdescription,
                                    0,
                                    apiquestion.getPurchased() ? 1 : 0,
                                    apiquestion.getServer_identifier(),
                                    apiquestion.getServer_order(),
                                    titletypename);

                            question.setTitleTypeNames(apiquestion.getTitle_type_name());
                            question.setItemDescriptions(apiquestion.getItem_description());

                            mySQLiteManager.insertOrUpdateQuestionType(question);
                        }
                    }
                }
                SimpleDateFormat format = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
                Date date = new Date();

                String dateFormatted = format.format(date);
                Preferences preferences = new Preferences(this);
                preferences.write(Constants.PREFERENCES_QUESTIONTYPES_UPDATE_DATE, dateFormatted);
                // Written as the current time in ms, and compared with the current time on the
                // next DOUPDATES.
                preferences.writeLong(Constants.PREFERENCES_LAST_UPDATE_QUESTIONS, System.currentTimeMillis());
                //Notify receivers that question types were updated
                Intent intent = new Intent();
                intent.setAction(QUESTIONUPDATED);
                sendBroadcast(intent);
            }
        }
    }

    //if onlyOnlineScore is true only the online score of the artist is updated
    private void parseJSONArtistStats(String response, Integer artistId, boolean onlyOnlineScore) {
        // A reply that Gson cannot read is dropped without a log or retry, and nothing is written
        // or broadcast. artistId comes from the item's extra, set when the item was queued.
        Gson gson = new Gson();
        APIArtistStats artistStats = null;
        try {
            artistStats = gson.fromJson(response, APIArtistStats.class);
        } catch (Exception e) {
        }
        if (artistStats != null) {
            MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(this);
            // With onlyOnlineScore false, the maximum score, correct answers, answers and games
            // played are written as well; the online score is written in both cases.
            if (!onlyOnlineScore) {
                mySQLiteManager.updateArtistMaxScoreIfNeeded(artistId, artistStats.getMax_score());
                mySQLiteManager.updateArtistNumberOfCorrectQuestions(artistId, artistStats.getTotal_correct_answers());
                mySQLiteManager.updateArtistNumberOfQuestions(artistId, artistStats.getTotal_answers());
                mySQLiteManager.updateArtistNumberOfPlayedGames(artistId, artistStats.getTotal_games());
            }
            mySQLiteManager.updateArtistOnlineScore(artistId, artistStats.getOnline_score());

            Intent intent = new Intent();
            // TOPUPDATED tells listeners that artist stats changed. It is sent after every
            // successful parse, including the online-score-only ones.
            intent.setAction(TOPUPDATED);
            sendBroadcast(intent);
        }
    }

    private void parseJSONUpdateAchievements(String response, ServiceUpdateItem updateItem) {
        // Achievements are parsed like games, and a failed parse puts the item back on the queue.
        // The extra decides at the end which update stamp is written.
        Gson gson = new Gson();
        APIAchievements achievements = null;
        try {
            achievements = gson.fromJson(response, APIAchievements.class);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to parse updateAchievements");
            try {
                updates.addLast(updateItem);
            } catch (Exception e2) {

            }
        }
        if (achievements != null) {
            MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(this);
            if (achievements.getObjects() != null) {
                for (int i = 0; i < achievements.getObjects().size(); i++) {
                    APIAchievement apiAchievement = achievements.getObjects().get(i);

                    Type maptype = new TypeToken<Map<String, String>>() {
                    }.getType();

                    // Each map is converted in its own try, so a failure empties only that one
                    // string. A null map becomes the text "null", which the type rule below treats
                    // like an empty one.
                    String messagetext = "";
                    try {
                        messagetext = gson.toJson(apiAchievement.getMessage_text(), maptype);
                    } catch (Exception e) {
                    }

                    String sharetext = "";
                    try {
                        sharetext = gson.toJson(apiAchievement.getShare_text(), maptype);
                    } catch (Exception e) {
                    }

                    String attributes = "";
                    try {
                        attributes = gson.toJson(apiAchievement.getRanges_of_attributed_strings(), maptype);
                    } catch (Exception e) {
                    }

                    // The type follows from which texts are present. A message with an empty or
                    // "null" share gives the message type; an empty or "null" message gives the
                    // share type. When both texts are set, the type stays 0 and the achievement is
                    // not stored.
                    Integer type = 0;
                    if (!messagetext.equals("") && !messagetext.equals("null")) {
                        if (sharetext.equals("") || sharetext.equals("null"))
                            type = MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_MESSAGE;
                    } else {
                        type = MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_SHARE;
                    }

                    // The attributes text goes into the slot that matches the type, and the other
                    // slot gets null.
                    Achievement achievement = new Achievement(apiAchievement.getId(),
                            apiAchievement.getAchievement_id(),
                            type,
                            type.equals(MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_MESSAGE) ? attributes : null,
                            type.equals(MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_SHARE) ? attributes : null,
                            apiAchievement.getLower_correct_question_limit(),
                            messagetext,
                            sharetext,
                            apiAchievement.getMinimum_score(),
                            apiAchievement.getSuggested_item_id_to_buy(),
                            0,
                            apiAchievement.getUpper_correct_question_limit(),
                            apiAchievement.getValid_purchasable_items_ids(),
                            apiAchievement.getArtists_ids());

                    if (!type.equals(0))
                        mySQLiteManager.insertOrUpdateAchievement(achievement);
                }
            }

            //If updateItem Extra is not null, means achievements are from a single artist
            //We differentiate from all artists
            if (updateItem.getExtra() != null && updateItem.getExtra() != -1) {
                // Only a per-artist request has an artist id in its extra. It updates that
                // artist's millisecond stamp, which the periodic block compares with
                // UPDATE_EXPIRATION_TIME, while other replies write the global date string and
                // stamp.
                mySQLiteManager.updateAchievementUpdateDate(updateItem.getExtra(), System.currentTimeMillis());
            } else {
                SimpleDateFormat format = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
                Date date = new Date();

                String dateFormatted = format.format(date);
                Preferences preferences = new Preferences(this);
                preferences.write(Constants.PREFERENCES_ACHIEVEMENTS_UPDATE_DATE, dateFormatted);
                preferences.writeLong(Constants.PREFERENCES_LAST_UPDATE_ACHIEVEMENTS, System.currentTimeMillis());
            }
        }
    }

    private void parseJSONNotifications(String response) {
        // Notifications go to NotificationsHelper in reply order. A parse error, or an exception
        // from any executeNotification call, is logged and ends the loop, so the rest of the list
        // is not executed, and there is no retry.
        Gson gson = new Gson();
        try {
            APINotifications notifications = gson.fromJson(response, APINotifications.class);
            if (notifications != null && notifications.getObjects() != null) {
                //Initialize notification helper
                NotificationsHelper notiHelper = NotificationsHelper.getInstance(this);
                for (APINotification notification : notifications.getObjects()) {
                    notiHelper.executeNotification(notification);
                }
            }
        } catch (Exception e) {
            Util.logwtf(this, "Unable to parse notifications");
        }
    }

    private void parseJSONMe(String response, boolean downloadPhoto) {
        // A successful parse stores the profile, restarts the GETME expiration wait and broadcasts
        // USERUPDATED. With downloadPhoto set, the avatar is fetched on its own thread, which
        // broadcasts USERUPDATED again once the file is stored.
        Gson gson = new Gson();
        APIMe user = null;
        try {
            user = gson.fromJson(response, APIMe.class);
        } catch (Exception e) {
            Util.logwtf(this, "Unable to parse ME");
        }
        if (user != null) {
            MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getBaseContext());
            mySQLiteManager.insertOrUpdateMe(user);

            Preferences preferences = new Preferences(this);
            preferences.writeLong(Constants.PREFERENCES_LAST_UPDATE_ME, System.currentTimeMillis());

            if (downloadPhoto) {
                if (user.getAvatar() != null && user.getAvatar().getUrl() != null)
                    downloadUserProfilePicture(user);
            }
            Intent intent = new Intent();
            intent.setAction(USERUPDATED);
            sendBroadcast(intent);
        }
    }

    private void parseJSONMyStats(String response) {
        // Overwrites six totals from the server reply and broadcasts USERUPDATED. A reply Gson
        // cannot read is logged and changes nothing.
        Gson gson = new Gson();
        APIStats stats = null;
        try {
            stats = gson.fromJson(response, APIStats.class);
        } catch (Exception e) {
            Util.logwtf(this, "Unable to parse MyStats");
        }
        if (stats != null) {
            MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getBaseContext());
            mySQLiteManager.updateMyTotalPlayedGames(stats.getTotal_played_games());
            mySQLiteManager.updateMyTotalCorrectAnswers(stats.getTotal_correct_answers());
            mySQLiteManager.updateMyTotalAnswers(stats.getTotal_answers());
            mySQLiteManager.updateMyMaxScore(stats.getMax_score());
            mySQLiteManager.updateMyTotalOnlinePlayedGames(stats.getTotal_played_challenges());
            mySQLiteManager.updateMyTotalOnlineGamesWon(stats.getTotal_won_challenges());

            Intent intent = new Intent();
            intent.setAction(USERUPDATED);
            sendBroadcast(intent);
        }
    }

    private void uploadArtistStats(String artisturl, Integer id) {
        // The upload is not waited for: the request is started, then the head is removed and the
        // next item processed at once. Its result is only logged, so a failed artist stats upload
        // is not queued again.
        MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(this);
        Artist artist = mySQLiteManager.getArtist(id);
        boolean send = true;

        JSONObject jsonObject = new JSONObject();
        try {
            // The body holds the artist's current local counters and online score, including any
            // score that a scores upload added before this item ran.
            jsonObject.put("total_games", artist.getNumberOfPlayedGames());
            jsonObject.put("total_answers", artist.getNumberOfQuestions());
            jsonObject.put("total_correct_answers", artist.getNumberOfCorrectQuestions());
            jsonObject.put("max_score", artist.getMaxScore());
            jsonObject.put("online_score", artist.getOnlineScore());
        } catch (JSONException e) {
            e.printStackTrace();
            send = false;
        }

        if (send) {
            final String finalurl = artisturl;
            APICalls.putJSON(getApplicationContext(), artisturl, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Update artist failure " + finalurl + " " + statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Update artist success " + statusCode);
                }


            });
        }

        removeFirst();
        processRequest();
    }

    private void uploadUserStats(String url) {
        boolean send = true;
        // The head of the queue is the item being processed; it is kept so that a refused upload
        // can be stored in the database again.
        final ServiceUpdateItem item = updates.peekFirst();

        //Upload user Counts
        MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getApplicationContext());
        // The totals are read at processing time, so several queued user stats uploads all send
        // the latest values.
        Integer totalplayedgames = mySQLiteManager.getNumberOfPlayedGames();
        Integer totalanswers = mySQLiteManager.getNumberOfQuestions();
        Integer totalcorrectanswers = mySQLiteManager.getNumberOfCorrectQuestions();
        Integer maxscore = mySQLiteManager.getMaxScoreUser();
        Integer totalplayedchallenges = mySQLiteManager.getNumberOfOnlinePlayedGames();
        Integer totalwonchallenges = mySQLiteManager.getNumberOfOnlineWonPlayedGames();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("total_played_games", totalplayedgames);
            jsonObject.put("total_answers", totalanswers);
            jsonObject.put("total_correct_answers", totalcorrectanswers);
            jsonObject.put("max_score", maxscore);
            jsonObject.put("total_played_challenges", totalplayedchallenges);
            jsonObject.put("total_won_challenges", totalwonchallenges);
        } catch (JSONException e) {
            e.printStackTrace();
            send = false;
        }

        if (send) {
            final String finalurl = url;
            APICalls.putJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload user stats failure " + finalurl + " " + statusCode);
                    // Stored again for a later pass, which ends here.
                    MusicnessSQLiteManager.insertUpdate(item);
                    removeFirst();
                    working = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload user stats success " + statusCode);
                    removeFirst();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows either onSuccess or onFailure. onFailure has set working to
                    // false, so only a successful upload continues the chain from here.
                    if (working)
                        processRequest();
                }
            });
        } else {
            // A body that could not be built drops the item without storing it again and moves on.
            removeFirst();
            processRequest();
        }
    }

    private void uploadNotification(String url, boolean read) {
        // Same shape as uploadUserStats: a success continues the chain from onFinish, and a
        // refusal stores the item back and ends the pass.
        boolean send = true;
        final ServiceUpdateItem item = updates.peekFirst();

        JSONObject jsonObject = new JSONObject();
        try {
            // "read" is true in both cases; only "action" tells an opened notification from an
            // ignored one.
            jsonObject.put("read", true);
            if (read) {
                jsonObject.put("action", "opened");
            } else {
                jsonObject.put("action", "ignore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            send = false;
        }

        if (send) {
            final String finalurl = url;
            APICalls.putJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload Notification failure " + finalurl + " " + statusCode + " " + responseString);
                    // As in uploadUserStats, stored again for a later pass, which ends here.
                    MusicnessSQLiteManager.insertUpdate(item);
                    removeFirst();
                    working = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload Notification success " + statusCode);
                    removeFirst();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Util.logwtf(this, "Upload Notification finished");
                    if (working)
                        processRequest();
                }
            });
        } else {
            removeFirst();
            processRequest();
        }
    }

    private void uploadRegistrationId(String url) {
        boolean send = true;
        final ServiceUpdateItem item = updates.peekFirst();

        // This is the id saved by registerGCM. When it is empty, the item is dropped and the next
        // one processed.
        Preferences preferences = new Preferences(getBaseContext());
        String regid = preferences.getRegistrationId();
        if (!regid.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Sent through postJSON, whereas the stats and notification uploads use putJSON.
                jsonObject.put("token", regid);
                jsonObject.put("platform", "android");
            } catch (Exception e) {
                Util.logwtf(this, "Failed to JSON UploadRegistrationId");
                e.printStackTrace();
                send = false;
            }
            if (send) {
                final String finalurl = url;
                APICalls.postJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Util.logwtf(this, "Upload registration id failure " + finalurl + " " + statusCode + " " + responseString);
                        // As in uploadUserStats, stored again for a later pass, which ends here.
                        MusicnessSQLiteManager.insertUpdate(item);
                        removeFirst();
                        working = false;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Util.logwtf(this, "Upload registration id success " + statusCode);
                        removeFirst();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (working)
                            processRequest();
                    }
                });
            } else {
                removeFirst();
                processRequest();
            }
        } else {
            removeFirst();
            processRequest();
        }
    }

    private void uploadChallengeResults(String url, Integer id) {
        boolean send = true;
        // Results go out only when the played game has at least QUESTION_NUMBER_DEFAULT questions
        // and the stored answers hold at least as many entries. Otherwise the item is dropped for
        // this pass and the game keeps its uploaded level, so a later scan can queue it again.
        MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getApplicationContext());
        final OnlineGame og = mySQLiteManager.getOnlineGame(id);
        final MusicnessSQLiteManager dbmanager = mySQLiteManager;
        JSONObject jsonObject = new JSONObject();
        if (og != null && og.getPlayedGame() != null && og.getPlayedGame().getQuestions() != null && og.getPlayedGame().getQuestions().size() >= GameBuilder.QUESTION_NUMBER_DEFAULT) {
            JSONArray results = mySQLiteManager.getUserAnswersDataJSON(id, true);
            if (results.length() < GameBuilder.QUESTION_NUMBER_DEFAULT)
                send = false;

            try {
                jsonObject.put("results", results);
            }
            catch (Exception e) {
                Util.logwtf(this, "Failed to build JSON of onlinegame results");
                send = false;
            }
        } else {
            send = false;
            Util.logwtf(this, "PlayedGame or Questions are null, or Questions size < 10");
        }

        if (send) {
            final String finalurl = url;
            APICalls.postJSON(getBaseContext(), url, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload challenge results failure " + finalurl + " " + statusCode + " " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload challenge results success " + finalurl + " " + statusCode + " " + responseString);
                    // Raising the uploaded level is what keeps later scans from queuing the
                    // results again.
                    dbmanager.setOnlineGameUploaded(og.getId(), APIChallenge.UPLOADED_RESULTS);
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so a failed results upload is not retried in
                    // this pass; the unchanged level lets the next scan queue it.
                    super.onFinish();
                    removeFirst();
                    processRequest();
                }
            });
        } else {
            removeFirst();
            processRequest();
        }
    }

    private void uploadChallengeAccept(String url, Integer id) {
        boolean send = true;
        // The accept body names the game type and question types the user chose for this
        // challenge. A game without a game type, with -1 as its type, or without question types is
        // dropped from this pass without any request.
        MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getApplicationContext());
        final OnlineGame og = mySQLiteManager.getOnlineGame(id);
        final MusicnessSQLiteManager dbmanager = mySQLiteManager;

        JSONObject jsonObject = new JSONObject();
        if (og != null && og.getUserGameType() != null && !og.getUserGameType().equals(-1) && og.getUserQuestionTypes() != null && !og.getUserQuestionTypes().equals("")) {
            try {
                JSONObject acceptObject = new JSONObject();
                acceptObject.put("challenged_game_type", og.getUserGameType());
                JSONArray questionsArray = new JSONArray();
                // The question types are stored as text and parsed back to integers before they go
                // into a JSON array.
                ArrayList<Integer> questionids = GlobalFunctions.parseIntegerArray(og.getUserQuestionTypes());
                for (int i = 0; i < questionids.size(); i++) {
                    questionsArray.put(questionids.get(i));
                }
                acceptObject.put("challenged_question_types", questionsArray);
                // The accept object replaces the empty body only after every put has succeeded.
                jsonObject = acceptObject;
            } catch (Exception e) {
                Util.logwtf(this, "Failed to build JSON of onlinegame challenge accept");
                send = false;
            }
        } else {
            send = false;
        }

        if (send) {
            final String finalurl = url;
            APICalls.postJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload challenge accept failure " + finalurl + " " + statusCode + " " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload challenge accept success " + finalurl + " " + statusCode + " " + responseString);
                    // uploadChallengeWinner checks this level. The accept is queued before the
                    // winner in the same scan, so its success lets the winner go out in the same
                    // pass.
                    dbmanager.setOnlineGameUploaded(og.getId(), APIChallenge.UPLOADED_ACCEPTED);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    removeFirst();
                    processRequest();
                }
            });
        } else {
            removeFirst();
            processRequest();
        }
    }

    private void uploadChallengeWinner(String url, Integer id) {
        boolean send = true;
        // The winner is sent only for a played game with at least QUESTION_NUMBER_DEFAULT
        // questions and with opponent answers that parse into at least as many results. The game
        // also needs a winner id other than null, -1 or 0, and an uploaded level of at least
        // UPLOADED_ACCEPTED.
        MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getApplicationContext());
        final OnlineGame og = mySQLiteManager.getOnlineGame(id);

        final MusicnessSQLiteManager dbmanager = mySQLiteManager;
        JSONObject jsonObject = new JSONObject();
        if (og != null &&
                og.getPlayedGame() != null &&
                og.getPlayedGame().getQuestions() != null &&
                og.getPlayedGame().getQuestions().size() >= GameBuilder.QUESTION_NUMBER_DEFAULT &&
                og.getOpponentAnswersData() != null &&
                !og.getOpponentAnswersData().isEmpty() &&
                !og.getOpponentAnswersData().equals("[]") &&
                og.getWinnerId() != null &&
                !og.getWinnerId().equals(-1) &&
                !og.getWinnerId().equals(0)) {
            Gson gson = new Gson();
            Type arrayListResultsType = new TypeToken<ArrayList<APIChallengeResults>>() {
            }.getType();
            ArrayList<APIChallengeResults> opponentResults;
            try {
                // The opponent's stored answers are parsed only to count them; they are not sent.
                opponentResults = gson.fromJson(og.getOpponentAnswersData(), arrayListResultsType);
            } catch (Exception e)
            {
                opponentResults = new ArrayList<APIChallengeResults>();
                send = false;
            }

            if (opponentResults.size() < GameBuilder.QUESTION_NUMBER_DEFAULT)
                send = false;

            try {
                JSONObject winnerObject = new JSONObject();
                winnerObject.put("winning_user", og.getWinnerId());
                // The scan queues winner uploads only for challenges the user did not create, so
                // the opponent is the challenger and the user the challenged side. Both leave
                // flags are sent as false.
                int challenger_total_score = og.getOpponentTotalScore();
                int challenged_total_score = og.getUserTotalScore();
                winnerObject.put("challenger_total_score", challenger_total_score);
                winnerObject.put("challenged_total_score", challenged_total_score);
                winnerObject.put("challenger_has_left_game", false);
                winnerObject.put("challenged_has_left_game", false);

                jsonObject = winnerObject;
            } catch (Exception e) {
                Util.logwtf(this, "Failed to build JSON of onlinegame challenge winner");
                send = false;
            }
        } else {
            send = false;
        }

        // Checked after the body is built. A game below the accepted level is dropped from this
        // pass and can be queued again by a later scan.
        if (og != null && (og.getUploaded() < APIChallenge.UPLOADED_ACCEPTED)) {
            send = false;
            Util.logwtf(this, "Challenge not accepted yet");
        }

        if (send) {
            final String finalurl = url;
            APICalls.putJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload challenge winner failure " + finalurl + " " + statusCode + " " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload challenge winner success " + finalurl + " " + statusCode + " " + responseString);
                    // UPLOADED_WINNER is the level that uploadChallengeScores requires before it
                    // sends.
                    dbmanager.setOnlineGameUploaded(og.getId(), APIChallenge.UPLOADED_WINNER);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    removeFirst();
                    processRequest();
                }
            });
        } else {
            removeFirst();
            processRequest();
        }
    }

    private void uploadChallengeScores(String url, Integer id) {
        boolean send = true;
        // Scores need the same checks on the game as the winner upload, plus an uploaded level of
        // at least UPLOADED_WINNER. The per-artist score arrays are taken from the game row when
        // an earlier attempt stored both of them, and are computed otherwise.
        final MusicnessSQLiteManager dbmanager = MusicnessSQLiteManager.getInstance(getApplicationContext());
        final OnlineGame og = dbmanager.getOnlineGame(id);
        Type arrayListResultsType = new TypeToken<ArrayList<APIChallengeResults>>() {
        }.getType();
        Gson gson = new Gson();

        JSONArray userOnlineArtistScore = new JSONArray();
        JSONArray opponentOnlineArtistScore = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        if (og != null &&
                og.getPlayedGame() != null &&
                og.getPlayedGame().getQuestions() != null &&
                og.getPlayedGame().getQuestions().size() >= GameBuilder.QUESTION_NUMBER_DEFAULT &&
                og.getOpponentAnswersData() != null &&
                !og.getOpponentAnswersData().isEmpty() &&
                !og.getOpponentAnswersData().equals("[]") &&
                og.getWinnerId() != null &&
                !og.getWinnerId().equals(-1) &&
                !og.getWinnerId().equals(0)) {

            //Online Artist Score already calculated
            if (og.getOpponentOnlineArtistScore() != null
                    && !og.getOpponentOnlineArtistScore().isEmpty()
                    && og.getUserOnlineArtistScore() != null
                    && !og.getUserOnlineArtistScore().isEmpty()) {
                try {
                    // Reusing the stored arrays means a retried upload sends exactly the scores
                    // that an earlier attempt computed.
                    userOnlineArtistScore = new JSONArray(og.getUserOnlineArtistScore());
                    opponentOnlineArtistScore = new JSONArray(og.getOpponentOnlineArtistScore());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.logwtf(this, "Failed to load JSON of onlineArtistScores from DB");
                    send = false;
                }
            } else {
                ArrayList<APIChallengeResults> userResults;
                try {
                    // Both answer lists are parsed from their stored JSON text; a parse error
                    // leaves an empty list and blocks the send.
                    userResults = gson.fromJson(og.getUserAnswersData(), arrayListResultsType);
                } catch (Exception e) {
                    userResults = new ArrayList<APIChallengeResults>();
                    send = false;
                }

                ArrayList<APIChallengeResults> opponentResults;
                try {
                    opponentResults = gson.fromJson(og.getOpponentAnswersData(), arrayListResultsType);
                } catch (Exception e) {
                    opponentResults = new ArrayList<APIChallengeResults>();
                    send = false;
                }

                boolean winnerIsUser = true;
                // The user counts as the winner only when the winner id equals the stored
                // profile's id.
                if (!og.getWinnerId().equals(dbmanager.getMe().getId()))
                    winnerIsUser = false;

                // The two game types are looked up through getGameTypeByDifficultLevel, using the
                // game's stored user and opponent game type values.
                GameType userGameType = dbmanager.getGameTypeByDifficultLevel(og.getUserGameType());
                GameType opponentGameType = dbmanager.getGameTypeByDifficultLevel(og.getOpponentGameType());

                if (userGameType == null || opponentGameType == null)
                    send = false;

                ArrayList<QuestionType> questionTypes = dbmanager.getAllQuestionTypes();
                if (questionTypes == null || questionTypes.size() == 0)
                    send = false;

                // Worked example: with both lists at QUESTION_NUMBER_DEFAULT entries the scores
                // are computed. One entry fewer on either side, or lists of unequal length, block
                // the send.
                if (opponentResults == null || userResults == null || opponentResults.size() < GameBuilder.QUESTION_NUMBER_DEFAULT || userResults.size() < GameBuilder.QUESTION_NUMBER_DEFAULT || opponentResults.size() != userResults.size())
                    send = false;

                if (send) {
                    OnlineScoreCalculator calculator = new OnlineScoreCalculator(userResults, opponentResults, winnerIsUser, userGameType, opponentGameType, questionTypes);
                    userOnlineArtistScore = calculator.getUserScores();
                    opponentOnlineArtistScore = calculator.getOpponentScores();
                    // Each array is stored only when it has one entry per result, and only when
                    // both are stored does a retry reuse them through the branch above.
                    if(userOnlineArtistScore.length() == userResults.size())
                        dbmanager.setUserOnlineArtistScore(og.getId(), userOnlineArtistScore.toString());
                    if(opponentOnlineArtistScore.length() == opponentResults.size())
                        dbmanager.setOpponentOnlineArtistsScore(og.getId(),opponentOnlineArtistScore.toString());
                }
            }

            //Complete Json Object with scores
            Util.logwtf(getBaseContext(),"OpponentOnlineArtistScore = " + opponentOnlineArtistScore);
            Util.logwtf(getBaseContext(),"UserOnlineArtistScore = " + userOnlineArtistScore);
            try {
                JSONObject scoresObject = new JSONObject();
                // The challenger side gets the opponent's scores and the challenged side gets the
                // user's; both paid flags are false.
                scoresObject.put("challenger_online_artists_score", opponentOnlineArtistScore);
                scoresObject.put("challenged_online_artists_score", userOnlineArtistScore);
                scoresObject.put("challenger_has_paid_for_lost_game", false);
                scoresObject.put("challenged_has_paid_for_lost_game", false);
                jsonObject = scoresObject;
            } catch (Exception e) {
                Util.logwtf(this, "Failed to build JSON of onlinegame scores");
                send = false;
            }
        } else {
            send = false;
        }

        // This check also covers a null game. A game below UPLOADED_WINNER is dropped for this
        // pass and can be queued again by a later scan.
        if (og == null || (og.getUploaded() < APIChallenge.UPLOADED_WINNER)) {
            send = false;
            Util.logwtf(this, "Challenge not winned yet");
        }

        if (send) {
            final String finalurl = url;
            // After success only the user's array is needed, to add its scores to the local
            // artists.
            final JSONArray finaluserOnlineArtistsScore = userOnlineArtistScore;
            APICalls.putJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(this, "Upload challenge scores failure " + finalurl + " " + statusCode + " " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "Upload challenge scores success " + finalurl + " " + statusCode + " " + responseString);
                    dbmanager.setOnlineGameUploaded(og.getId(), APIChallenge.UPLOADED_SCORES);

                    //Add each artist score of this challenge to the local artist online score
                    //and queue the upload of the artist stats
                    for (int i = 0; i < finaluserOnlineArtistsScore.length(); i++) {
                        // Each entry is an object whose key is an artist id and whose value is
                        // that artist's score, and the last key the iterator returns is the one
                        // used. Worked example: {"12": 35} adds 35 to artist 12's online score and
                        // stores an artist stats upload for artist 12. A key that is not a number
                        // leaves artistid at -1, and the entry is skipped.
                        JSONObject object = finaluserOnlineArtistsScore.optJSONObject(i);
                        Iterator<String> keys = object.keys();
                        String scoreArtist = "";
                        Integer artistid = -1;
                        while (keys.hasNext()) {
                            scoreArtist = keys.next();
                        }
                        Integer scoreScore = object.optInt(scoreArtist);
                        try {
                            artistid = Integer.valueOf(scoreArtist);
                        } catch (Exception e) {

                        }
                        if (!artistid.equals(-1)) {
                            Util.logwtf(getBaseContext(), "Updating artist " + artistid + " onlinescore adding " + scoreScore);
                            // Adds to the stored online score rather than replacing it, so the
                            // scores of successive challenges build up on the artist.
                            dbmanager.updateArtistOnlineScoreAdding(artistid, scoreScore);

                            String url = Constants.getRequestsURL() + Constants.URL_ARTIST_STATS;
                            String artisturl = url.replace("#", artistid.toString());
                            ServiceUpdateItem item = new ServiceUpdateItem(UPLOADARTISTSSTATS, artisturl, UPLOAD);
                            item.setExtra(artistid);
                            dbmanager.insertUpdate(item);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    removeFirst();
                    processRequest();
                }
            });
        } else {
            removeFirst();
            processRequest();
        }
    }

    private void parseJSONGetArtistsPosition(String response, Integer artistId) {
        // A position reply needs both a parsed object and the artist id from the item's extra. It
        // then updates the artist's position and the number of users in the top, and broadcasts
        // TOPUPDATED.
        MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(this);
        Gson gson = new Gson();
        APIArtistPosition artistPosition = null;
        try {
            artistPosition = gson.fromJson(response, APIArtistPosition.class);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to parse getArtistsPosition");
        }
        if (artistPosition != null && artistId != null) {
            mySQLiteManager.updateArtistPosition(artistId,
                    artistPosition.getPosition(),
                    artistPosition.getUsers_in_top());

            Intent intent = new Intent();
            intent.setAction(TOPUPDATED);
            sendBroadcast(intent);
        }
    }

    private void parseJSONUpdateArtists(String response) {
        Gson gson = new Gson();
        // Every reply replaces this field, and a reply Gson cannot read leaves it null, so a chain
        // of downloads still running stops at its next onDownloadSuccess.
        artists = null;
        try {
            artists = gson.fromJson(response, APIArtists.class);
        } catch (Exception e) {
            Util.logwtf(this, "Failed to parse JSON APIArtist update");
        }
        if (artists != null) {
            if (artists.getObjects() != null && artists.getObjects().size() > 0) {
                // A new non-empty reply starts again from index 0 of its own list.
                current_index_download_artists = 0;
                if (handler != null) {
                    // The first download is started on the main thread, and the later ones are
                    // started from onDownloadSuccess.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloaderArtist.downloadArtist(artists.getObjects().get(current_index_download_artists).getArtist_id());
                        }
                    });
                }
            }
        }
    }

    /**
     * Nothing happens here, so after a failed artist the rest of the list is not requested. The
     * list is walked again only when another UPDATEARTISTS reply arrives.
     */
    @Override
    public void onDownloadFailed(boolean canRetry) {

    }

    @Override
    public void onDownloadSuccess() {
        // Moves on while the current index is below the last one. Worked example: with three
        // artists, the successes at indexes 0 and 1 request indexes 1 and 2, and the success at
        // index 2 finds 2 < 2 false, which ends the chain.
        if (artists != null && artists.getObjects() != null) {
            if (current_index_download_artists < artists.getObjects().size() - 1) {
                current_index_download_artists++;
                downloaderArtist.downloadArtist(artists.getObjects().get(current_index_download_artists).getArtist_id());
            }
        }
    }

    /**
     * Progress messages from the downloader are ignored.
     */
    @Override
    public void onProgressUpdate(String message) {

    }

    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread and asks for a full refill, downloads included; the
            // refill happens only once the previous pass has emptied the queue.
            initQueueTasks(false);
        }
    }

    //first pick all update items from database and fill queue
    private synchronized void initQueueTasks(final boolean onlyUploads) {
        // synchronized covers only the posting. The refill itself and the first processRequest
        // call run later on the main thread, and nothing happens while handler is null.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MusicnessSQLiteManager.getInstance(getBaseContext());
                    //if the queue isnt empty we arent done processing it,
                    //so we dont refill it
                    if (updates == null || updates.size() == 0) {
                        // Timer ticks load every stored item, while the refills started by
                        // processRequest and by the challenge actions load uploads only.
                        if (!onlyUploads)
                            updates = MusicnessSQLiteManager.getAllUpdateItems();
                        else
                            updates = MusicnessSQLiteManager.getUploadUpdateItems();
                    }
                    if (updates.size() > 0)
                        processRequest();
                }
            });
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {
        // Called on a change in connectivity by receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            // getActiveNetworkInfo returns null when no network is active, and any other value
            // counts as online.
            ConnectivityManager conn = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            // Restart the update timer when a network is available, stop it otherwise
            if (networkInfo != null) {
                isOnline = true;
                // A new timer is made only when the old one was cancelled. Its first tick is
                // immediate, so stored items start as soon as the network returns.
                if (myTimer == null) {
                    myTimer = new Timer();
                    updateTask = new UpdateTask();
                    myTimer.scheduleAtFixedRate(updateTask, 0, Constants.UPDATE_TIME);
                }
            } else {
                // While offline, processRequest does nothing on its next call. The timer is
                // cancelled and set to null so that the branch above can make a new one.
                isOnline = false;
                if (myTimer != null) {
                    myTimer.cancel();
                }
                myTimer = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through
        // startService intents.
        return null;
    }

    private void downloadUserProfilePicture(final APIMe user) {

        // The avatar is fetched with blocking HttpURLConnection I/O on a thread of its own.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The avatar URL in the reply is a path that is appended to the base URL.
                    final URL url = new URL(Constants.getBaseURL() + user.getAvatar().getUrl());
                    // getExternalFilesDir(null) is the app's own directory on external storage,
                    // and it is created here if it does not exist.
                    final File myDir = getExternalFilesDir(null);

                    if (!myDir.exists()) {
                        myDir.mkdir();
                        Util.logwtf("", "inside mkdir");
                    }
                    Random generator = new Random();
                    int n = 10000;
                    // The extension is the part of the content type after "/", so "image/png"
                    // names the file myavatar.png. Any existing file with that name is deleted
                    // first and then written again.
                    String extension = user.getAvatar().getContent_type().split("/")[1];
                    n = generator.nextInt(n);
                    String fname = "myavatar" + "." + extension;
                    final File file = new File(myDir, fname);
                    if (file.exists())
                        file.delete();

                    URLConnection ucon = url.openConnection();

                    InputStream inputStream = null;
                    HttpURLConnection httpConn = (HttpURLConnection) ucon;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    // Only a 200 response opens the input stream. Any other code leaves it null,
                    // the read below throws, and the catch ends the download without a database
                    // change or broadcast.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConn.getInputStream();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    int byteRead;
                    int size = 1024 * 1024;
                    // Copies the stream in chunks of up to 1 MiB until read returns -1 at its end.
                    byte[] buf = new byte[size];
                    while ((byteRead = inputStream.read(buf)) != -1)
                        fos.write(buf, 0, byteRead);

                    fos.close();

                    MusicnessSQLiteManager mySQLiteManager = MusicnessSQLiteManager.getInstance(getBaseContext());
                    // The media row records the local path and the server URL. Its id then links
                    // the avatar to the user, and USERUPDATED lets listeners show the new picture.
                    Integer mediaid = mySQLiteManager.insertOrUpdateMedia(new Media(-1, myDir + "/" + fname, user.getAvatar().getUrl(), "jpg"));
                    mySQLiteManager.updateMyAvatar(mediaid, user.getId());
                    Intent intent = new Intent();
                    intent.setAction(USERUPDATED);
                    sendBroadcast(intent);
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        thread.start();
    }

    private void registerGCM() {
        // doInBackground runs gcm.register off the main thread. On a non-empty id it saves the id
        // and the current app version code to preferences and stores an UPLOADREGISTRATIONID item.
        // Any exception is logged, and then nothing is saved or queued.
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    Util.logwtf(getBaseContext(), "Register GCM");
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getBaseContext());
                    String regid = gcm.register(Constants.SENDER_ID);
                    if (regid != null && !regid.equals("")) {
                        Util.logwtf(getBaseContext(), "Register GCM success");

                        Preferences preferences = new Preferences(getBaseContext());
                        preferences.write(Constants.PREFERENCES_REGISTRATION_ID, regid);
                        int currentVersion = GlobalFunctions.getAppVersion(getBaseContext());
                        preferences.writeInteger(Constants.PREFERENCES_APP_VERSION, currentVersion);

                        String url = Constants.getRequestsURL() + Constants.URL_REGISTRATIONGCM;
                        ServiceUpdateItem updateItem = new ServiceUpdateItem(UPLOADREGISTRATIONID, url, UPLOAD);
                        MusicnessSQLiteManager.getInstance(getBaseContext());
                        // The item has no extra, because uploadRegistrationId reads the id back
                        // from preferences when it runs.
                        MusicnessSQLiteManager.insertUpdate(updateItem);
                    }
                } catch (Exception e) {
                    Util.logwtf(getBaseContext(), "Failed to register GCM");
                }
                return "";
            }
        };
        asyncTask.execute("");
    }

    @Override
    public boolean stopService(Intent name) {
        // With do_operations false, the next processRequest call ends the pass without a refill,
        // and the cleared list leaves nothing to continue with. onStartCommand sets the flag to
        // true again on the next start.
        do_operations = false;
        working = false;
        if (updates != null)
            updates.clear();

        if (updateTask != null && myTimer != null) {
            myTimer.cancel();
        }

        if (receiver != null)
            unregisterReceiver(receiver);

        return super.stopService(name);
    }

}
