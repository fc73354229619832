/*
 * Hosts the home screen: a fragment for the main content, a left drawer of player statistics,
 * action-bar menu entries that open other screens, and a set of one-time or count-based
 * promotional screens shown after creation. Player numbers are read from the static accessors of
 * the SQLite manager into fields by updateUserInInterface, and animateCounters later counts the
 * drawer views up to those field values, so the drawer shows whatever the last update read. Four
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, refresh the user
 * block or tell MainFragment to reload lists. Preference flags decide which one-time actions have
 * already run.
 */
package com.obmevo.android.activities;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.RoundedImageView;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.fragments.MainFragment;
import com.obmevo.android.fragments.NewGameFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.NewGameFragmentListener;
import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the NewGameFragmentListener, so the new-game panel's two buttons land in
 * onPlayAlonePressed and onChallengeAnotherPressed.
 */
public class MainActivity extends ActivityBase implements NewGameFragmentListener {

    private DrawerLayout mDrawerLayout;
    /**
     * Links the drawer to the action-bar home icon; it needs onConfigurationChanged, onPostCreate
     * and onOptionsItemSelected forwarded to it to stay in step with the drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private ImageButton btnShare;
    private ImageButton btnConfig;

    /**
     * Last statistics read by updateUserInInterface; they stay 0 until that runs, so an early
     * drawer opening animates to 0.
     */
    private Integer playedgames = 0;
    Integer maxscore = 0;
    Integer totalquestions = 0;
    Integer correct = 0;
    /**
     * Whole-number percentage of correct answers, set only in animateCounters and sent with the
     * share analytics; before the drawer first opens it is still 0.
     */
    Integer perc = 0;
    TextView maxscoreTV;
    TextView totalquestionsTV;
    TextView totalgamesTV;

    ProgressWheel pw_correctq;
    RelativeLayout user;
    /**
     * The drawer view that the share button captures as a screenshot.
     */
    RelativeLayout leftDrawer;


    private TextView btnRegistrate;

    /**
     * Set from the "challenge" intent extra in onCreate and read in onPostCreate to trigger a
     * challenge download.
     */
    boolean notificationchallenge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Crashlytics.start(this);

        // After recreation the framework restores MainFragment under its tag, so adding it only on
        // a fresh start keeps a single instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new MainFragment(), MainFragment.TAG).commit();
        }

        // Creates the drawer which shows the statistics
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Resets the counters to zero on close so the next opening animates them up from 0
                // again.
                maxscoreTV.setText("0");
                totalquestionsTV.setText("0");
                totalgamesTV.setText("0");
                pw_correctq.setText("0%");
                pw_correctq.setProgress(0);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer also dismisses an open new-game panel, so the two never
                // overlap.
                animateCounters();
                tryToCloseFragmentNewGame();
            }

        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("");

        maxscoreTV = (TextView) findViewById(R.id.user_max_score);

        totalquestionsTV = (TextView) findViewById(R.id.user_total_questions);
        totalgamesTV = (TextView) findViewById(R.id.user_played_games);

        pw_correctq = (ProgressWheel) findViewById(R.id.user_correct_questions_pw);
        btnRegistrate = (TextView) findViewById(R.id.user_register);
        btnRegistrate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

            }

        });

        btnConfig = (ImageButton)findViewById(R.id.btnConfig);
        btnShare = (ImageButton)findViewById(R.id.btnShare);

        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ConfigurationActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            }
        });


        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved screenshot path is handed to the share call, so the capture must
                // happen before sharing.
                String path = ShareUtils.saveScreenshot(MainActivity.this, leftDrawer);
                AnalyticsHelper.sendEvent(MainActivity.this, "Share", "Share action", "Other - Profile", perc.longValue());

                // In the share text, "$" is replaced with the handle string and "#" with the
                // profile URL resource.
                ShareUtils.share(MainActivity.this, "all", path, "Musicness", getString(R.string.share_profile_other_text).replace("$", "@sampleapp").replace("#", getString(R.string.share_profile_other_url)));

                // The analytics map records an unknown platform, a button press from the profile,
                // and the percentage as text, e.g. "77".
                Map<String, String> values = new HashMap<String, String>();
                values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_UNKNOWN);
                values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED);
                values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_PROFILE);
                values.put(Constants.LOCALYTICS_SHARE_PERCENT_CORRECT_QUESTIONS, perc.toString());
                throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);
            }
        });


        user = (RelativeLayout) findViewById(R.id.user);

        user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Every read through the static accessors in this class comes after getInstance;
                // keep that order when adding reads.
                MusicnessSQLiteManager.getInstance(getApplication());
                APIMe me = MusicnessSQLiteManager.getMe();
                // Before the profile is downloaded there is nothing to open.
                if (me == null) return;
                // A user counts as registered if the registration date is non-empty or any of
                // avatar, first name, last name or email is non-null; updateUserInInterface
                // applies the same test, so change both together.
                if ((me.getDate_registered() != null && !me.getDate_registered().equals("")) || me.getAvatar() != null || me.getFirst_name() != null || me.getLast_name() != null || me.getEmail() != null) {
                    Bundle b = new Bundle();

                    b.putString("name", me.getFirst_name());
                    b.putString("surname", me.getLast_name());
                    b.putString("twitter", me.getTwitter_username());
                    // The image extra is added only when a non-empty local path exists; the edit
                    // screen receives no "image" key otherwise.
                    if (me.getMedia() != null && me.getMedia().getLocalUrl() != null && !me.getMedia().getLocalUrl().equals("")) {
                        b.putString("image", me.getMedia().getLocalUrl());
                    }

                    Intent i = new Intent(MainActivity.this, EditProfileActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                }

            }
        });

        notificationchallenge = getIntent().getBooleanExtra("challenge", false);

        // Field initializers create the receivers before onCreate runs, so they can be registered
        // here; each must be unregistered in onDestroy, or the activity leaks them.
        registerReceiver(mUserUpdatedReceiver, new IntentFilter("com.musicness.app.userupdated"));
        registerReceiver(mTopUpdatedReceiver, new IntentFilter("com.musicness.app.topupdated"));
        registerReceiver(mPendingChallengesUpdatedReceiver, new IntentFilter("com.musicness.app.pendingchallengesupdated"));
        registerReceiver(mFinishedChallengesUpdatedReceiver, new IntentFilter("com.musicness.app.finishedchallengesupdated"));

    }

    @Override

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after state restoration so the home indicator matches whether the drawer was left
        // open.
        mDrawerToggle.syncState();

        MusicnessSQLiteManager.getInstance(getBaseContext());
        // The same user record serves the profile update, the benefits check and nothing else
        // here; it may be null before the profile is downloaded.
        APIMe me = MusicnessSQLiteManager.getMe();

        Preferences preferences = new Preferences(this);

        String access_token = preferences.read(Constants.PREFERENCES_ACCESS_TOKEN);
        String access_secret = preferences.read(Constants.PREFERENCES_ACCESS_SECRET);
        String usertype = preferences.read(Constants.PREFERENCES_REGISTERED_AS);

        // Updates start only when token, secret and account type are all non-empty, i.e. after the
        // user has signed in.
        if (!access_token.equals("") && !access_secret.equals("") && !usertype.equals("")) {
            Intent updateServiceIntent = new Intent(this, UpdateService.class);
            updateServiceIntent.setAction("com.musicness.app.doUpdates");
            startService(updateServiceIntent);

            if (me != null) {
                updateUserInInterface(me);
            }
        }


        //Tracking Localytics
        if (!preferences.readBoolean(Constants.PREFERENCES_VISITED_MAIN_ACTIVITY)) {
            AnalyticsHelper.sendEvent(this, "App execution", "First time executing app post tutorial", null, null);
            throwLocalyticsEvent(Constants.LOCALYTICS_FIRST_TIME, null);

            preferences.writeBoolean(Constants.PREFERENCES_VISITED_MAIN_ACTIVITY, true);
        }

        boolean fake_challenge_sent = preferences.readBoolean(Constants.PREFERENCES_FAKE_CHALLENGE_SENT);
        // The game count sums local and online games and drives the promotional blocks below; e.g.
        // 2 local plus 2 online gives 4.
        Integer numberofgames = MusicnessSQLiteManager.getNumberOfPlayedGames() + MusicnessSQLiteManager.getNumberOfOnlinePlayedGames();

        // Runs once more than three games have been played; the sent flag is written only in
        // onSuccess, so a failed post is retried on the next creation.
        if (!fake_challenge_sent && numberofgames > 3) {
            final String url = Constants.getRequestsURL() + Constants.URL_FAKE_CHALLENGES;
            JSONObject object = new JSONObject();

            APICalls.postJSON(this, url, object, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(getBaseContext(), "Post fake challenge failure " + url + " " + responseString);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(getBaseContext(), "Post fake challenge success " + url);
                    AnalyticsHelper.sendEvent(MainActivity.this,"Challenges","Fake challenge created",null,null);

                    Preferences preferencesinside = new Preferences(getBaseContext());
                    preferencesinside.writeBoolean(Constants.PREFERENCES_FAKE_CHALLENGE_SENT, true);
                }
            });

        }

        // The flag is written right after starting the service, not on its result, so this
        // download is requested only once whatever its outcome.
        if (!preferences.readBoolean(Constants.PREFERENCES_DOWNLOADED_ONLINE_SCORE_V1_1)) {
            Intent updateServiceIntent = new Intent(this, UpdateService.class);
            updateServiceIntent.setAction("com.musicness.app.downloadartistonlinescore");
            startService(updateServiceIntent);

            preferences.writeBoolean(Constants.PREFERENCES_DOWNLOADED_ONLINE_SCORE_V1_1, true);
        }

        if (notificationchallenge) {
            // MainFragment may be absent, so the download is skipped when the tag lookup finds
            // nothing.
            MainFragment fg = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.TAG);
            if (fg != null) {
                fg.downloadChallenges();
            }
        }


        // Marks that a promotional screen was started; the challenges and invite blocks check it,
        // the benefits block does not.
        boolean shown = false;

        //ATRESPLAYER PROMO
        if (System.currentTimeMillis() <= Constants.ATRESMEDIA_FINISH_CONTEST_TIME) {
            // This block runs only while the contest end time has not passed; the promo screen
            // opens once, guarded by its shown flag, while the contest button and day count are
            // set up on every creation.
            if (!preferences.readBoolean(Constants.PREFERENCES_ATRESMEDIA_PROMO_SHOWN)) {
                shown = true;
                Intent i = new Intent(this, PostGameViewActivity.class);
                i.putExtra("type", PostGameViewActivity.ATRESMEDIA_PROMO);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "Start promo", null, null);
                preferences.writeBoolean(Constants.PREFERENCES_ATRESMEDIA_PROMO_SHOWN, true);
            }

            TextView atresmedia_button = (TextView) findViewById(R.id.atresmedia_button);
            atresmedia_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, ContestActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                    AnalyticsHelper.sendEvent(MainActivity.this, "AtresmediaPromo", "See contest pressed (from MainView)", null, null);

                }
            });

            // Milliseconds per day
            Long days_left = (Constants.ATRESMEDIA_FINISH_CONTEST_TIME - System.currentTimeMillis()) / 86400000L;

            // The days left come from the milliseconds before the end time divided by a day,
            // truncated; 36 hours left gives 1, 10 hours gives 0.
            TextView days_left_text = (TextView) findViewById(R.id.atresmedia_title2);
            // Inside this branch the end time has not passed, so the count is never negative; 0
            // and 1 have their own strings and 2 or more fills "#" with the number.
            if (days_left >= 0 && days_left < 1) {
                days_left_text.setText(R.string.contest_zero_days);
            } else if (days_left >= 1 && days_left < 2) {
                days_left_text.setText(R.string.contest_one_day);
            } else {
                days_left_text.setText(getString(R.string.contest_X_days).replace("#", String.valueOf(days_left.intValue())));
            }

        } else {
            //Ensure XML is removed in this case
            TextView atresmedia_promo1 = (TextView) findViewById(R.id.atresmedia_title);
            // After the end date the contest texts and button are hidden, so they take no layout
            // space.
            atresmedia_promo1.setVisibility(View.GONE);
            TextView atresmedia_promo2 = (TextView) findViewById(R.id.atresmedia_title2);
            atresmedia_promo2.setVisibility(View.GONE);
            Button atresmedia_button = (Button) findViewById(R.id.atresmedia_button);
            atresmedia_button.setVisibility(View.GONE);
        }
        //ATRESPLAYER PROMO

        //SAVE BENEFITS
        // A player with no games yet gets no post-game screen (0 % 10 is 0 too).
        if (me != null && ((me.getDate_registered() == null || me.getDate_registered().isEmpty()) && (numberofgames == 3 || (numberofgames > 0 && numberofgames % 10 == 0)))) {
            // Shown to unregistered users (no registration date) at exactly 3 games or at 10, 20,
            // 30 and so on; e.g. 20 games qualifies, 15 does not. The flag stops a repeat while
            // the count stays the same.
            if (!preferences.readBoolean(Constants.PREFERENCES_POSTGAME_BENEFIT_SHOWN)) {
                shown = true;
                Intent i = new Intent(this, PostGameViewActivity.class);
                i.putExtra("type", PostGameViewActivity.BENEFITS);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                preferences.writeBoolean(Constants.PREFERENCES_POSTGAME_BENEFIT_SHOWN, true);
            }
        } else {
            // Clearing the flag whenever the count does not qualify lets the screen show again at
            // the next qualifying count.
            preferences.writeBoolean(Constants.PREFERENCES_POSTGAME_BENEFIT_SHOWN, false);
        }
        //SAVE BENEFITS


        //POSTGAME CHALLENGES
        if (!shown && numberofgames >= 4) {
            // From 4 games on, this screen opens once overall: its flag is set and never cleared
            // here.
            if (!preferences.readBoolean(Constants.PREFERENCES_POSTGAME_CHALLENGES_SHOWN)) {
                shown = true;
                Intent i = new Intent(this, PostGameViewActivity.class);
                i.putExtra("type", PostGameViewActivity.CHALLENGES);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                preferences.writeBoolean(Constants.PREFERENCES_POSTGAME_CHALLENGES_SHOWN, true);
            }
        }
        //POSTGAME CHALLENGES

        //INVITA A TUS AMIGOS
        if (!shown && (numberofgames % 10 == 0 && numberofgames % 5 == 0 && numberofgames >= 5)) {
            // Reached only when no earlier screen opened and the count is a multiple of 10 of at
            // least 10 (10, 20, 30...); the flag keeps it to one showing per qualifying count.
            if (!preferences.readBoolean(Constants.PREFERENCES_POSTGAME_INVITE_SHOWN)) {
                Intent i = new Intent(this, PostGameViewActivity.class);
                i.putExtra("type", PostGameViewActivity.INVITE_FRIENDS);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

                preferences.writeBoolean(Constants.PREFERENCES_POSTGAME_INVITE_SHOWN, true);
            }
        } else {
            // Also runs when an earlier screen was started, so a skipped invite at a qualifying
            // count can show on a later creation with the same count.
            preferences.writeBoolean(Constants.PREFERENCES_POSTGAME_INVITE_SHOWN, false);

        }
        //INVITA A TUS AMIGOS

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (System.currentTimeMillis() > Constants.ATRESMEDIA_FINISH_CONTEST_TIME) {
            // After the contest end time its menu entry is hidden; before that it stays as
            // inflated.
            menu.findItem(R.id.contest).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // A touch on the home icon opens or closes the drawer and stops here.
            return true;
        }

        // Handle your other action bar items...

        int id = item.getItemId();
        // This item opens the new-game panel, sliding in from the bottom over the whole content
        // area.
        if (id == R.id.action_settings) {

            NewGameFragment nf = new NewGameFragment();
            NewGameFragment old = (NewGameFragment) getFragmentManager().findFragmentByTag(NewGameFragment.TAG);
            // A new panel is added only when none exists or the existing one is closed, so
            // repeated taps do not stack open panels.
            if (old == null || old.isClosed()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.slide_to_bottom,
                        R.animator.slide_from_bottom, R.animator.slide_to_bottom);

                // Allowing state loss lets the panel be added even if the state was already saved,
                // at the cost of losing it on restore.
                ft.add(android.R.id.content, nf, NewGameFragment.TAG).commitAllowingStateLoss();
                if (old != null) {
                    old.closeFragment();
                }
            }
            // Closing the drawer keeps the statistics drawer from hiding the panel.
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }


        } else if (id == R.id.play_alone) {
            onPlayAlonePressed();
        }else if (id == R.id.challenge_another) {
            onChallengeAnotherPressed();
        } else if (id == R.id.store) {
            Intent i = new Intent(this, StoreActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

        } else if (id == R.id.search_users) {
            Intent i = new Intent(this, SearchUsersActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

        } else if (id == R.id.your_artists) {
            Intent i = new Intent(this, YourArtistsActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

        } else if (id == R.id.random_challenge) {

            MusicnessSQLiteManager.getInstance(this);
            // Up to 20 top-artist ids from the database are passed to the random challenge screen.
            ArrayList<Integer> top20artistsids = MusicnessSQLiteManager.getAllArtistsIdsOnTop(20);

            Intent i = new Intent(this, RandomChallengeActivity.class);
            i.putExtra(Constants.EXTRA_ARTIST_LIST, top20artistsids);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

        } else if (id == R.id.help) {

            Intent i = new Intent(this, ConfigurationActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

        } else if (id == R.id.contest) {

            Intent i = new Intent(this, ContestActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            AnalyticsHelper.sendEvent(this, "AtresmediaPromo", "See contest pressed (from MainView)", null, null);

        }


        // Every item, handled or not, still goes through the superclass and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the user-updated broadcast; does nothing when no user is stored.
     */
    public void readUserFromDB() {

        MusicnessSQLiteManager.getInstance(getBaseContext());
        APIMe me = MusicnessSQLiteManager.getMe();

        if (me != null) {
            updateUserInInterface(me);
        }
    }

    /**
     * Besides the header views, this loads the four statistics fields that animateCounters later
     * displays, so it must run before the drawer opens for real numbers to appear.
     */
    public void updateUserInInterface(APIMe me) {

        MusicnessSQLiteManager.getInstance(this);

        TextView textView = (TextView) findViewById(R.id.username);
        if (textView != null) {
            textView.setText(me.getUsername());
        }

        TextView name = (TextView) findViewById(R.id.fullname);

        maxscore = MusicnessSQLiteManager.getMaxScoreUser();
        totalquestions = MusicnessSQLiteManager.getNumberOfQuestions();
        correct = MusicnessSQLiteManager.getNumberOfCorrectQuestions();
        // Played games sum local and online games, the same total used in onPostCreate.
        playedgames = MusicnessSQLiteManager.getNumberOfPlayedGames() + MusicnessSQLiteManager.getNumberOfOnlinePlayedGames();


        RoundedImageView avatar = (RoundedImageView) findViewById(R.id.avatar);

        // The same registration test as the profile click; the register button is hidden only in
        // this branch and nothing here shows it again.
        if ((me.getDate_registered() != null && !me.getDate_registered().equals("")) || me.getAvatar() != null || me.getFirst_name() != null || me.getLast_name() != null || me.getEmail() != null) {

            btnRegistrate.setVisibility(View.INVISIBLE);
            user.setClickable(true);
            // The full name is shown only when both parts are non-empty; otherwise it is cleared.
            if (me.getFirst_name() != null && me.getLast_name() != null && !me.getFirst_name().equals("") && !me.getLast_name().equals("")) {
                name.setText(me.getFirst_name() + " " + me.getLast_name());
            } else {
                name.setText("");
            }

        } else {

            user.setClickable(true);

        }

        if (me.getMedia() != null) {

            String localUrl = me.getMedia().getLocalUrl();

            if (localUrl != null && !localUrl.equals("")) {
                File imgFle = new File(localUrl);

                if (imgFle.exists()) {
                    ImageLoader.getInstance().displayImage("file://" + imgFle.getAbsolutePath(), avatar);
                }
            }
        }

    }

    /**
     * Starts the update service with no action, unlike the specific actions sent in onPostCreate.
     */
    public void startUpdateService() {
        Intent updateServiceIntent = new Intent(this, UpdateService.class);
        startService(updateServiceIntent);
    }

    private void animateCounters() {

        // Percentage of correct answers and the matching arc angle for the progress wheel.
        double percent = 0;
        if (totalquestions != 0) { // Avoids a division by zero exception
            // Integer division truncates before the double conversion: 7 correct of 9 gives 700 /
            // 9 = 77.
            percent = ((correct * 100) / totalquestions);
        }
        // Maps the percentage onto a full circle: 77 gives 360 * 77 / 100 = 277.2, kept as 277
        // below.
        double degrees = ((360 * percent) / 100);

        Double dd = new Double(degrees);
        Double dp = new Double(percent);

        Integer degrees_int = dd.intValue();
        perc = dp.intValue();


        // Each counter runs from 0 to its field value over the same duration, so all five finish
        // together.
        ValueAnimator maxscoreAnimator = ValueAnimator.ofInt(0, maxscore);
        maxscoreAnimator.setDuration(Constants.ANIMATION_DURATION);
        maxscoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Any exception during a frame update is swallowed, so a failed frame leaves the
                // last text shown.
                try {
                    maxscoreTV.setText(animation.getAnimatedValue().toString());

                } catch (Exception e) {
                }
            }
        });

        ValueAnimator totalquestionsAnimator = ValueAnimator.ofInt(0, totalquestions);
        totalquestionsAnimator.setDuration(Constants.ANIMATION_DURATION);
        totalquestionsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    totalquestionsTV.setText(animation.getAnimatedValue().toString());

                } catch (Exception e) {
                }
            }
        });

        ValueAnimator totalgamesAnimator = ValueAnimator.ofInt(0, playedgames);
        totalgamesAnimator.setDuration(Constants.ANIMATION_DURATION);
        totalgamesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    totalgamesTV.setText(animation.getAnimatedValue().toString());

                } catch (Exception e) {
                }
            }
        });


        ValueAnimator percentageAnimator = ValueAnimator.ofInt(0, perc);
        percentageAnimator.setDuration(Constants.ANIMATION_DURATION);
        percentageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    pw_correctq.setText(animation.getAnimatedValue().toString() + "%");

                } catch (Exception e) {
                }
            }
        });

        ValueAnimator degreesAnimator = ValueAnimator.ofInt(0, degrees_int);
        degreesAnimator.setDuration(Constants.ANIMATION_DURATION);
        degreesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // The degree animator drives the wheel's arc, while the percentage animator
                    // above drives its label.
                    pw_correctq.setProgress((Integer) animation.getAnimatedValue());
                } catch (Exception e) {
                }
            }
        });


        // All five animators start together; their listeners overwrite the zeros set by
        // onDrawerClosed.
        maxscoreAnimator.start();
        totalquestionsAnimator.start();
        totalgamesAnimator.start();
        percentageAnimator.start();
        degreesAnimator.start();

    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is removed here, before the superclass teardown.
        unregisterReceiver(mUserUpdatedReceiver);
        unregisterReceiver(mTopUpdatedReceiver);
        unregisterReceiver(mPendingChallengesUpdatedReceiver);
        unregisterReceiver(mFinishedChallengesUpdatedReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mUserUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getBaseContext(), "Received Broadcast: com.musicness.app.userupdated");
            // Rereads the stored user and refreshes the header and statistics fields.
            readUserFromDB();
        }
    };

    private BroadcastReceiver mTopUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getBaseContext(), "Received Broadcast: com.musicness.app.topupdated");
            // Each list receiver looks MainFragment up by tag and does nothing if it is not
            // attached.
            MainFragment fg = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.TAG);
            if (fg != null) {
                fg.loadTopArtists();
            }
        }
    };

    private BroadcastReceiver mPendingChallengesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getBaseContext(), "Received Broadcast: com.musicness.app.pendingchallengesupdated");
            MainFragment fg = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.TAG);
            if (fg != null) {
                fg.loadPendingChallenges();
            }
        }
    };

    private BroadcastReceiver mFinishedChallengesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getBaseContext(), "Received Broadcast: com.musicness.app.finishedchallengesupdated");
            MainFragment fg = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.TAG);
            if (fg != null) {
                fg.loadFinishedChallenges();
            }
        }
    };

    @Override
    public void onPlayAlonePressed() {
        // Called from the new-game panel; the listener interface routes its choice here.
        Intent i = new Intent(this, ChooseArtistsActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

    }

    @Override
    public void onChallengeAnotherPressed() {
        Intent i = new Intent(this, ChallengeAFriendActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open new-game panel; only without one does the normal back action
        // run.
        NewGameFragment old = (NewGameFragment) getFragmentManager().findFragmentByTag(NewGameFragment.TAG);
        if (old == null || old.isClosed()) {
            super.onBackPressed();
        } else {
            old.closeFragment();
        }
    }

    /**
     * Used when the drawer opens; unlike the settings item it only closes and never adds a panel.
     */
    private void tryToCloseFragmentNewGame() {
        NewGameFragment old = (NewGameFragment) getFragmentManager().findFragmentByTag(NewGameFragment.TAG);
        if (old != null && !old.isClosed()) {
            old.closeFragment();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the user header and statistics on every return to this screen, e.g. after
        // editing the profile or finishing a game.
        MusicnessSQLiteManager.getInstance(this);
        APIMe me = MusicnessSQLiteManager.getMe();

        if (me != null) {
            updateUserInInterface(me);
        }
    }

    /**
     * Collects the email addresses of all device contacts, one query per contact, keeping unique
     * non-null values in first-seen order; names are read only for logging.
     */
    public ArrayList<String> getNameEmailDetails() {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> emails = new ArrayList<String>();

        ContentResolver cr = getContentResolver();
        // Queries every contact with all columns; the nested loop below runs one email query per
        // contact id.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                // emails
                Cursor cur1 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                // A contact may have several emails; each is logged and added only if not already
                // in the list, a linear check.
                while (cur1.moveToNext()) {
                    String name = cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Util.logwtf(this, "Name :" + name);

                    String email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Util.logwtf(this, "Email :" + email);

                    if (email != null && !emails.contains(email)) {
                        emails.add(email);
                    }
                }
                // Each per-contact cursor is closed right after use, so open cursors do not pile
                // up across the outer loop.
                cur1.close();
            }
        }
        cur.close();

        // Only the email list is returned; the names list stays empty.
        return emails;
    }


}
