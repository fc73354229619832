/*
 * Finds other players who follow the artists passed in the intent and lets the user start a
 * challenge against one of them. onCreate reads the artist ids and loads the local user, the ids
 * with pending challenges and every locally stored artist id. onPostCreate then runs searchUsers,
 * which reads the follower search from the response cache or the network and sends it through
 * parseJSONSearchFollowers and applyFilters into the list adapter. A follower picked from the list
 * or with the random button goes to checkIfChallengePending, and only a 404 reply there moves on
 * to continueToChooseArtists. The followers list is shared by all these steps and is replaced on
 * each parse.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.adapters.RandomChallengeAdapter;
import com.obmevo.android.classes.APIChallenge;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.APIUserSearchFollower;
import com.obmevo.android.classes.APIUserSearchFollowers;
import com.obmevo.android.classes.AppUser;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.RandomChallengeListener;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class RandomChallengeActivity extends ActivityBase implements RandomChallengeListener {
    ListView list;
    /**
     * Artist ids from EXTRA_ARTIST_LIST; searchUsers does nothing when this is null or empty.
     */
    ArrayList<Integer> artistsids;
    private RandomChallengeAdapter adapter;

    /**
     * Candidates for a challenge. parseJSONSearchFollowers replaces this list and the filters then
     * shrink it in place, so the adapter only sees the new list through populateList.
     */
    private ArrayList<APIUserSearchFollower> followers;
    private RelativeLayout random_challenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_challenge);


        getActionBar().setDisplayHomeAsUpEnabled(true);

        random_challenge = (RelativeLayout) findViewById(R.id.challenge_random);
        random_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The random button takes the first follower left after the filters; with no
                // followers the tap does nothing.
                if (followers != null && followers.size() > 0) {
                    APIUserSearchFollower follower = followers.get(0);
                    ArrayList<Integer> artistsincommon = new ArrayList<Integer>();
                    ArrayList<Integer> followerartists = follower.getArtists();
                    // Common artists are the follower's artists that are also stored locally, e.g.
                    // follower artists [3, 7, 9] and local ids [7, 9, 12] give [7, 9].
                    for (int i = 0; i < followerartists.size(); i++)
                        if (allArtistsIds.contains(followerartists.get(i)))
                            artistsincommon.add(followerartists.get(i));
                    // Passing true sends the user to artist choice even with one or no common
                    // artist.
                    checkIfChallengePending(follower.getId(), artistsincommon, true);
                }
            }
        });

        list = (ListView) findViewById(R.id.random_list);

        artistsids = getIntent().getIntegerArrayListExtra(Constants.EXTRA_ARTIST_LIST);
        followers = new ArrayList<APIUserSearchFollower>();

        // The adapter starts with the empty list and gets the parsed followers later through
        // setFollowers.
        adapter = new RandomChallengeAdapter(followers, this);
        list.setAdapter(adapter);

        list.setEmptyView(findViewById(R.id.empty_list));
        // get my id
        MusicnessSQLiteManager.getInstance(this);
        // These three values must be loaded before searchUsers runs in onPostCreate, because
        // filterMandatory and the random button read them.
        me = MusicnessSQLiteManager.getMe();
        opponents = MusicnessSQLiteManager.getUsersWithPendingChallenges();
        allArtistsIds = MusicnessSQLiteManager.getAllArtistsIds();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The search starts after onCreate, so me, opponents and allArtistsIds are already set
        // when results arrive.
        searchUsers();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the only action handled is the up button enabled in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up closes this screen, and the call still falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the follower search URL, then serves it from the local response cache when present;
     * otherwise it fetches it and stores the body under the same URL, so later visits with the
     * same artists in the same order skip the network.
     */
    private void searchUsers() {

        String url = "";
        MusicnessSQLiteManager.getInstance(this);

        if (artistsids != null && artistsids.size() > 0) {
            url = Constants.getRequestsURL() + Constants.URL_SEARCH_FOLLOWERS + "?limit=40";

            // Several ids go in one comma-separated artist_id__in filter, e.g. [4, 8, 15] gives
            // ?limit=40&artist_id__in=4,8,15, while a single id gives ?limit=40&artist_id=4.
            if (artistsids.size() > 1) {
                String artists = "";
                for (int i = 0; i < artistsids.size(); i++) {
                    artists += artistsids.get(i).toString();
                    if (i < artistsids.size() - 1) {
                        artists = artists + ",";
                    }
                }
                url += "&artist_id__in=" + artists;
            } else {
                url += "&artist_id=" + String.valueOf(artistsids.get(0));
            }


            // The cache key is the full URL, so the same artists in another order are cached
            // separately.
            final String finalurl = url;
            String response = MusicnessSQLiteManager.getResponseFromCache(finalurl);
            // A cached body skips both the progress dialog and the network call.
            if (response != null && !response.isEmpty()) {
                parseJSONSearchFollowers(response);
                applyFilters();
            } else {
                APICalls.get(this, url, null, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On failure the followers list stays empty, so the list shows its empty
                        // view.
                        hideProgressDialog();
                        showNotification(getString(R.string.failed_to_conect_try_again));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Util.logwtf(this, "APIUserSearchFollowers success: " + responseString);
                        parseJSONSearchFollowers(responseString);
                        // The raw body is cached under the URL whether or not parsing produced any
                        // followers.
                        MusicnessSQLiteManager.getInstance(getBaseContext());
                        MusicnessSQLiteManager.insertOrUpdateResponseInCache(finalurl, responseString);
                        applyFilters();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }
    }


    /**
     * Replaces followers with the objects list of the response. Any exception, such as malformed
     * JSON, leaves an empty list instead.
     */
    private void parseJSONSearchFollowers(String response) {
        Gson gson = new Gson();
        try {
            APIUserSearchFollowers followersobject = gson.fromJson(response, APIUserSearchFollowers.class);
            followers = followersobject.getObjects();

        } catch (Exception e) {
            Util.logwtf(getBaseContext(), "Failed to parse APIUserSearchFollowers");
            followers = new ArrayList<APIUserSearchFollower>();
        }

    }


    /**
     * Updates the adapter only when followers remain; with none, the adapter keeps its current
     * list and the ListView shows its empty view.
     */
    private void populateList() {
        if (list != null && followers != null && followers.size() > 0) {
            adapter.setFollowers(followers);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The filters run in this order. filterMandatory removes every follower who can't be
     * challenged; then the platform, 7-day and 3-day filters each narrow the list only while more
     * than three followers remain, and only if at least three survive.
     */
    private void applyFilters() {
        //region Filters
        filterMandatory();
        filteriOS();
        filterLogin7Days();
        filterLogin3Days();
        //endregion

        populateList();


        // This also closes the dialog opened by the network path; the cached path reaches here as
        // well.
        hideProgressDialog();
    }

    /**
     * Keeps only followers who have an email, are not the local user, have no pending challenge
     * with the user and logged in within the last 15 days.
     */
    private void filterMandatory() {
        ArrayList<APIUserSearchFollower> newList = new ArrayList<>();
        for (int i = 0; i < followers.size(); i++) {
            APIUserSearchFollower follower = followers.get(i);
            if (follower.getEmail() == null || follower.getEmail().isEmpty())
                continue;


            if (follower.getId().equals(me.getId()))
                continue;


            if (opponents.contains(follower.getId())) continue;


            //check if timespan is not more than 15 days
            SimpleDateFormat format = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
            Date date;

            try {
                // An unparseable last login counts as now, so that follower passes the age check.
                date = format.parse(follower.getLast_login());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }

            Long datems = date.getTime();
            Long todayms = new Date().getTime();


            // 15 days is 1,296,000,000 ms, which still fits in an int, so the product doesn't
            // overflow.
            if (todayms - datems > 15 * 24 * 60 * 60 * 1000)
                continue;

            newList.add(follower);
        }
        followers.clear();
        followers.addAll(newList);


        // A single remaining follower is challenged at once, as if pressed in the list. The later
        // filters leave that one follower unchanged because they need more than three.
        if (followers.size() == 1) {
            APIUserSearchFollower follower = followers.get(0);
            ArrayList<Integer> artistsincommon = new ArrayList<Integer>();
            ArrayList<Integer> followerartists = follower.getArtists();
            for (int i = 0; i < followerartists.size(); i++)
                if (allArtistsIds.contains(followerartists.get(i)))
                    artistsincommon.add(followerartists.get(i));
            onFollowerPressed(follower, artistsincommon);
        }

    }

    /**
     * With more than three followers, keeps only those whose platform equals 1, and only when at
     * least three of them exist; e.g. 5 followers with 2 on platform 1 stay at 5.
     */
    private void filteriOS() {

        if (followers != null && followers.size() > 3) {
            ArrayList<APIUserSearchFollower> newList = new ArrayList<>();
            for (int i = 0; i < followers.size(); i++) {
                APIUserSearchFollower follower = followers.get(i);
                if (follower != null && follower.getPlatform() != null) {
                    if (follower.getPlatform().equals(1)) {
                        newList.add(follower);
                    }
                }
            }

            if (newList.size() >= 3) {
                followers.clear();
                followers.addAll(newList);
            }
        }

    }


    /**
     * Same rule with a 7-day login window of 604,800,000 ms: it applies only to more than three
     * followers and is kept only if at least three pass.
     */
    private void filterLogin7Days() {

        if (followers != null && followers.size() > 3) {
            ArrayList<APIUserSearchFollower> newList = new ArrayList<>();
            for (int i = 0; i < followers.size(); i++) {
                APIUserSearchFollower follower = followers.get(i);

                SimpleDateFormat format = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
                Date date;
                try {
                    // Unparseable dates count as now and always pass this window.
                    date = format.parse(follower.getLast_login());
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }

                Long datems = date.getTime();
                Long todayms = new Date().getTime();
                // difference is not more than 7 days
                if (todayms - datems <= 7 * 24 * 60 * 60 * 1000) {
                    newList.add(follower);
                }
            }

            if (newList.size() >= 3) {
                followers.clear();
                followers.addAll(newList);
            }
        }

    }


    /**
     * The last and tightest narrowing uses a 3-day window of 259,200,000 ms. It is again kept only
     * when at least three followers pass, so this filter never takes the list below three.
     */
    private void filterLogin3Days() {

        if (followers != null && followers.size() > 3) {
            ArrayList<APIUserSearchFollower> newList = new ArrayList<>();
            for (int i = 0; i < followers.size(); i++) {
                APIUserSearchFollower follower = followers.get(i);

                SimpleDateFormat format = new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT);
                Date date;
                try {
                    date = format.parse(follower.getLast_login());
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }

                Long datems = date.getTime();
                Long todayms = new Date().getTime();
                // difference is not more than 3 days
                if (todayms - datems <= 3 * 24 * 60 * 60 * 1000) {
                    newList.add(follower);
                }
            }

            if (newList.size() >= 3) {
                followers.clear();
                followers.addAll(newList);
            }
        }

    }


    /**
     * The local user's profile, used to drop the user from the results.
     */
    private APIMe me;
    /**
     * Ids of users with pending challenges, which filterMandatory excludes.
     */
    private ArrayList<Integer> opponents;
    /**
     * Every locally stored artist id, used to compute the artists in common.
     */
    private ArrayList<Integer> allArtistsIds;


    @Override
    public void onFollowerPressed(APIUserSearchFollower follower, ArrayList<Integer> commonartistsids) {
        // List taps pass false, so a single common artist goes straight to level choice.
        checkIfChallengePending(follower.getId(), commonartistsids, false);
    }


    /**
     * Asks the server for the current challenge with followerid. A 404 means there is none and
     * leads to continueToChooseArtists; other failures only log and close the dialog; a success
     * opens that challenge's details.
     */
    private void checkIfChallengePending(final Integer followerid, final ArrayList<Integer> commonartistsids, final boolean from_button_random_challenge) {
        AnalyticsHelper.sendEvent(this, "Challenges", "Pressed challenge user button", null, null);
        String url = Constants.getRequestsURL() + Constants.URL_USERS_CURRENT_CHALLENGE.replace("#", followerid.toString());
        APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                try {
                    // Errors while showing the dialog are ignored, so the request still goes
                    // ahead.
                    showProgressDialog(getString(R.string.checking_challenges_with_user));
                } catch (Exception e) {
                }

                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this, "Current Challenge failure " + statusCode + " " + responseString);
                // Only 404 continues; any other status leaves the user on this screen.
                if (statusCode == 404) {
                    continueToChooseArtists(commonartistsids, followerid, from_button_random_challenge);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Util.logwtf(this, "Current Challenge success " + responseString);
                Gson gson = new Gson();
                APIChallenge challenge = null;
                try {
                    challenge = gson.fromJson(responseString, APIChallenge.class);
                } catch (Exception e) {
                }

                // A body that doesn't parse to a challenge shows the already-a-challenge message
                // instead of opening details.
                if (challenge == null)
                    try {
                        showNotification(getString(R.string.already_a_challenge_with_user));
                    } catch (Exception e) {
                        Util.logwtf(this, "Failed to show notification");
                    }
                else {
                    Intent i = new Intent(RandomChallengeActivity.this, ChallengeDetailsActivity.class);
                    // ChallengeDetailsActivity receives the challenge id under the key challenge.
                    i.putExtra("challenge", challenge.getId());
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                }
            }

            @Override
            public void onFinish() {
                try {
                    // The dialog is closed here for every outcome, including non-404 failures.
                    hideProgressDialog();
                } catch (Exception e) {
                }
                super.onFinish();
            }
        });
    }


    /**
     * Routes to artist choice or straight to level choice. Both screens receive the opponent id as
     * challenged.
     */
    private void continueToChooseArtists(ArrayList<Integer> commonartistsids, Integer followerid, boolean from_button_random_challenge) {
        // ChooseLevelActivity reads the opponent with getAppUser, so an unknown follower is stored first
        for (APIUserSearchFollower f : followers)
            if (f.getId().equals(followerid) && MusicnessSQLiteManager.getAppUser(followerid) == null)
                MusicnessSQLiteManager.insertOrUpdateAppUser(new AppUser(f.getId(), f.getAvatar() != null ? f.getAvatar().getUrl() : "", "", f.getEmail(), f.getFull_name(), "", "", String.valueOf(f.getArtists()),
                        false, false, false, f.getLast_login(), "", 0, 0, "", 0, f.getTotal_played_challenges(), 0, 0, 0, 0, f.getTwitter_username(), f.getUsername()));

        // with more than one common artist (or from the random challenge button) let the user choose the artists for the challenge


        if (commonartistsids.size() > 1 || from_button_random_challenge) {
            Intent i = new Intent(this, ChallengeChooseArtistsActivity.class);

            // When started from the random button, this list may hold one artist or none.
            i.putExtra("artistsids", commonartistsids);
            i.putExtra("challenged", followerid);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

        } else {
            // With one or no common artist from a list tap, the artists are saved as last played
            // and the level screen opens in challenge mode.
            Intent i = new Intent(this, ChooseLevelActivity.class);
            Preferences preferences = new Preferences(this);
            preferences.writeIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_ARTISTS, commonartistsids);
            i.putExtra(Constants.EXTRA_ARTIST_LIST, commonartistsids);
            i.putExtra("challenge", true);
            i.putExtra("challenged", followerid);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
        }

    }
}
