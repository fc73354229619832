/*
 * Shows another user's public profile: the picture, username and name, overall and head-to-head
 * challenge counts, the artists both users follow, and a slowly scrolling wall of album covers
 * taken from the artists that user follows. onCreate reads the user id and optional display values
 * from the launching Intent, then downloadPublicProfile reads the profile from the local response
 * cache or the network, and parseJSONPublicProfile fills the views, queues populateCommonArtists
 * for after layout and starts downloadFollowing. downloadFollowing and parseITunesAlbums form a
 * chain that handles one followed artist at a time, advancing the shared currentIndexDownloading
 * and collecting artwork URLs in coverUrls until the last artist triggers populateCoverBackground.
 * The challenge button asks the server for a current challenge with this user, then opens either
 * that challenge's details or the artist chooser for a new one.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.RoundedImageView;
import com.obmevo.android.R;
import com.obmevo.android.adapters.CoverBackgroundAdapter;
import com.obmevo.android.classes.APIArtist;
import com.obmevo.android.classes.APIChallenge;
import com.obmevo.android.classes.APIChallenges;
import com.obmevo.android.classes.APIStats;
import com.obmevo.android.classes.APIUserPublicProfile;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.ITunesAlbumArtist;
import com.obmevo.android.classes.ITunesAlbumsWrapper;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.BoxBlurFilter;
import com.obmevo.android.util.Util;
import com.obmevo.android.views.SquareRelativeLayout;
import com.obmevo.android.webservices.APICalls;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

/**
 * Most fields are filled in by network and AsyncTask callbacks, so a value may still be at its
 * default when another callback reads it; the Intent extras read in onCreate take precedence over
 * profile values for the picture, username and name.
 */
public class UserProfileActivity extends ActivityBase {
    private GridView coverbackground;
    /**
     * Artwork URLs added by parseITunesAlbums for every kept album of every followed artist, then
     * shuffled and handed to the cover adapter once the last followed artist has been processed.
     */
    private ArrayList<String> coverUrls;
    private CoverBackgroundAdapter adapterbg;
    private RoundedImageView userimageimageview;
    private String userimage;
    private TextView usernametextview;
    private String username;
    private TextView nametextview;
    private String name;
    private GridLayout commonartists;
    private RelativeLayout loaderArtists;
    private APIStats stats;
    private APIChallenges challenges;
    private ArrayList<Artist> following;
    private ArrayList<ITunesAlbumArtist> allalbums;
    /**
     * Read from the "userid" extra, 0 when absent; 0 skips the profile download, and any other
     * value is substituted for the "#" placeholder in the users URL templates.
     */
    private Integer userid;
    private APIUserPublicProfile userPublicProfile;
    /**
     * Position in the profile's followed artist ids of the artist currently being loaded; starts
     * at 0 in onCreate and is increased by one in parseITunesAlbums' onPostExecute after each
     * artist.
     */
    private Integer currentIndexDownloading;
    private LinearLayout statslayout;
    private LinearLayout statsagainst;
    private RelativeLayout loaderStats;
    private RelativeLayout loaderStatsAgainst;
    private Button challenge;
    /**
     * Head-to-head totals; set from the public profile or from parseJSONChallenges and stored with
     * the opponent in continueToChooseArtists.
     */
    private Integer totalChallengesVSUser = 0;
    private Integer totalChallengesWonVSUser = 0;
    /**
     * Ids of followed artists that also exist locally with albums, collected by
     * populateCommonArtists and passed to the artist chooser as "artistsids".
     */
    private ArrayList<Integer> commonartistsids;
    /**
     * Artist id from the "commingfromartist" extra, -1 when absent; tapping the tile of this same
     * artist finishes this screen instead of opening another artist screen.
     */
    private Integer commingfromartist;
    /**
     * Set from the "fromchallenge" extra; when true, finding a current challenge finishes this
     * screen rather than opening a new details screen.
     */
    private boolean from_challenge = false;
    /**
     * Only parseJSONStats sets these two; otherwise the 0 defaults are what
     * continueToChooseArtists stores.
     */
    private Integer totalAnswers = 0;
    private Integer totalCorrectAnswers = 0;
    private Button follow;
    private ImageView background_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The lists are created before any request starts because callbacks append to them without
        // null checks.
        coverUrls = new ArrayList<String>();
        following = new ArrayList<Artist>();
        allalbums = new ArrayList<ITunesAlbumArtist>();
        commonartistsids = new ArrayList<Integer>();
        coverbackground = (GridView) findViewById(R.id.cover_background);
        userimageimageview = (RoundedImageView) findViewById(R.id.user_profile_picture);
        usernametextview = (TextView) findViewById(R.id.user_profile_username);
        nametextview = (TextView) findViewById(R.id.user_profile_name);
        commonartists = (GridLayout) findViewById(R.id.user_profile_common_artists);
        loaderArtists = (RelativeLayout) findViewById(R.id.user_profile_common_artists_loader);
        loaderStatsAgainst = (RelativeLayout) findViewById(R.id.user_profile_stats_against_you_loader);
        loaderStats = (RelativeLayout) findViewById(R.id.user_profile_stats_loader);
        statslayout = (LinearLayout) findViewById(R.id.user_profile_stats);
        statsagainst = (LinearLayout) findViewById(R.id.user_profile_stats_against_you);
        background_image = (ImageView) findViewById(R.id.background_user_profile_picture);
        challenge = (Button) findViewById(R.id.user_profile_challenge);
        follow = (Button) findViewById(R.id.user_profile_follow);
        commingfromartist = getIntent().getIntExtra("commingfromartist",-1);
        currentIndexDownloading = 0;
        from_challenge = getIntent().getBooleanExtra("fromchallenge", false);

        // A missing or zero id means no profile, stats, common artists or cover wall are loaded;
        // only the Intent's image and names can then be shown.
        userid = getIntent().getIntExtra("userid", 0);
        if (!userid.equals(0)) {
            //Load the full public profile
            downloadPublicProfile();
        }

        // An image URL from the Intent is shown twice: blurred behind the header and sharp in the
        // rounded view; because userimage is then non-null, parseJSONPublicProfile does not
        // replace it with the profile avatar.
        userimage = getIntent().getStringExtra("userimage");
        if (userimage != null) {
            ImageLoader.getInstance().displayImage(userimage, background_image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is turned into an int pixel array, box-blurred with radius
                    // 3 at the same width and height, rebuilt as an ARGB_8888 bitmap and swapped
                    // into the background view in place of the sharp image.
                    int w = loadedImage.getWidth();
                    int h = loadedImage.getHeight();
                    BoxBlurFilter filter = new BoxBlurFilter();
                    filter.setRadius(3);
                    int[] inPixels = Util.bitmapToIntArray(loadedImage);
                    int pixels[] = filter.filter(inPixels, w, h);
                    Bitmap blurImg = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
                    ImageView img = (ImageView) view;
                    img.setImageBitmap(blurImg);
                }
            });
            loadUserImage(userimage);
        }

        // Values from the Intent are shown at once; parseJSONPublicProfile fills the username and
        // name only when these extras were null.
        username = getIntent().getStringExtra("username");
        if (username != null) {
            usernametextview.setText(username);
        }

        name = getIntent().getStringExtra("name");
        if (name != null) {
            nametextview.setText(name);
        }

        // The challenge button starts a server check for a current challenge with this user rather
        // than going straight to artist selection.
        challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIfChallengePending();
            }
        });

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followUser();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown; no items are added to it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here; the home (up) button closes this screen and then
        // still passes the item to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }else if(id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cache first: a non-empty cached response for the URL is parsed and the stats layout revealed
     * synchronously; otherwise a GET is made, its body cached on success, zeros shown on failure,
     * and onFinish reveals the layout after either outcome. The URL replaces "#" in the stats
     * template with the user id.
     */
    private void downloadStats() {
        //DOWNLOAD STATS
        final String url = Constants.getRequestsURL()+ Constants.URL_USERS_STATS.replace("#",userid.toString());
        String response = MusicnessSQLiteManager.getInstance(this).getResponseFromCache(url);
        if(response!=null && !response.isEmpty()){
            parseJSONStats(response);
            loaderStats.setVisibility(View.GONE);
            statslayout.setVisibility(View.VISIBLE);
        }else{
            APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(getBaseContext(), "Failed to download stats from user " + url + " " + statusCode + " " + responseString);
                    TextView gamesp = (TextView) findViewById(R.id.user_profile_stats_challenges_played);
                    TextView gamesg = (TextView) findViewById(R.id.user_profile_stats_challenges_won);
                    gamesp.setText("0");
                    gamesg.setText("0");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "download stats from user success " + url + " " + responseString);
                    MusicnessSQLiteManager.getInstance(UserProfileActivity.this.getBaseContext()).insertOrUpdateResponseInCache(url, responseString);
                    parseJSONStats(responseString);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loaderStats.setVisibility(View.GONE);
                    statslayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A parse exception leaves stats null and the counters untouched; on success the played and
     * won totals are shown and the answer totals kept for continueToChooseArtists.
     */
    private void parseJSONStats(String responseString) {
        Gson gson = new Gson();
        try {
            stats = gson.fromJson(responseString, APIStats.class);
        }catch(Exception e){
            Util.logwtf(this, "failed to parse stats from user");
            stats = null;
        }
        if(stats!=null){
            TextView gamesp = (TextView) findViewById(R.id.user_profile_stats_challenges_played);
            gamesp.setText(stats.getTotal_played_challenges().toString());
            TextView gamesg = (TextView) findViewById(R.id.user_profile_stats_challenges_won);
            gamesg.setText(stats.getTotal_won_challenges().toString());
            totalAnswers = stats.getTotal_answers();
            totalCorrectAnswers = stats.getTotal_correct_answers();
        }
    }

    /**
     * Same cache-first pattern as downloadStats, for the challenges played between the viewer and
     * this user; failure shows zeros in the head-to-head counters.
     */
    private void downloadChallenges() {
        //DOWNLOAD STATS AGAINST YOU
        final String url = Constants.getRequestsURL()+Constants.URL_USERS_CHALLENGES.replace("#", userid.toString());

        String response = MusicnessSQLiteManager.getInstance(this).getResponseFromCache(url);
        if(response!=null && !response.isEmpty()){
            parseJSONChallenges(response);
            loaderStatsAgainst.setVisibility(View.GONE);
            statsagainst.setVisibility(View.VISIBLE);
        }else {
            APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(getBaseContext(), "Failed to download challenges from user " + url + " " + statusCode + " " + responseString);
                    TextView gamesp = (TextView) findViewById(R.id.user_profile_against_challenges_played);
                    TextView gamesg = (TextView) findViewById(R.id.user_profile_against_challenges_won);
                    gamesp.setText("0");
                    gamesg.setText("0");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "download stats challenges success " + responseString);
                    MusicnessSQLiteManager.getInstance(UserProfileActivity.this.getBaseContext()).insertOrUpdateResponseInCache(url, responseString);
                    parseJSONChallenges(responseString);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loaderStatsAgainst.setVisibility(View.GONE);
                    statsagainst.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Only the first entry of the returned list is read, and an empty, missing or unparseable list
     * shows zeros. The won count is taken from the opposite side: with 10 played and
     * challenges_won 4 the screen shows 6 and totalChallengesWonVSUser becomes 6.
     */
    private void parseJSONChallenges(String responseString) {
        Gson gson = new Gson();
        try {
            challenges = gson.fromJson(responseString, APIChallenges.class);
        }catch(Exception e){
            Util.logwtf(this, "failed to parse challenges from user");
            challenges = null;
        }
        TextView gamesp = (TextView) findViewById(R.id.user_profile_against_challenges_played);
        TextView gamesg = (TextView) findViewById(R.id.user_profile_against_challenges_won);

        if(challenges==null || challenges.getObjects() == null || challenges.getObjects().size()<=0){
            gamesp.setText("0");
            gamesg.setText("0");
        }else {
            //The played challenges are the won + lost challenges
            gamesp.setText(challenges.getObjects().get(0).getChallenges_played().toString());
            totalChallengesVSUser = challenges.getObjects().get(0).getChallenges_played();
            gamesg.setText(String.valueOf(totalChallengesVSUser-challenges.getObjects().get(0).getChallenges_won()));
            totalChallengesWonVSUser = totalChallengesVSUser-challenges.getObjects().get(0).getChallenges_won();
        }
    }

    /**
     * Cache-first like the other downloads, but one profile response fills both the overall and
     * the head-to-head sections, so both loaders are hidden and both layouts revealed, and a
     * failure zeroes all four counters.
     */
    private void downloadPublicProfile() {
        //DOWNLOAD Profile
        final String url = Constants.getRequestsURL() + Constants.URL_USERS_PUBLIC_PROFILE.replace("#", userid.toString());

        String response = MusicnessSQLiteManager.getInstance(this).getResponseFromCache(url);
        if(response!=null && !response.isEmpty()){
            parseJSONPublicProfile(response);
            loaderStatsAgainst.setVisibility(View.GONE);
            statsagainst.setVisibility(View.VISIBLE);
            loaderStats.setVisibility(View.GONE);
            statslayout.setVisibility(View.VISIBLE);
        }else {
            APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Util.logwtf(getBaseContext(), "Failed to download public profile " + statusCode + " " + responseString);
                    TextView gamesp = (TextView) findViewById(R.id.user_profile_stats_challenges_played);
                    TextView gamesg = (TextView) findViewById(R.id.user_profile_stats_challenges_won);
                    gamesp.setText("0");
                    gamesg.setText("0");
                    gamesp = (TextView) findViewById(R.id.user_profile_against_challenges_played);
                    gamesg = (TextView) findViewById(R.id.user_profile_against_challenges_won);
                    gamesp.setText("0");
                    gamesg.setText("0");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Util.logwtf(this, "download public profile success " + responseString);
                    MusicnessSQLiteManager.getInstance(UserProfileActivity.this.getBaseContext()).insertOrUpdateResponseInCache(url, responseString);
                    parseJSONPublicProfile(responseString);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loaderStatsAgainst.setVisibility(View.GONE);
                    statsagainst.setVisibility(View.VISIBLE);
                    loaderStats.setVisibility(View.GONE);
                    statslayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Parsing runs once per screen, from either the cached or the downloaded body; a parse
     * exception leaves userPublicProfile null, so neither the counters, the common artists nor the
     * cover chain are started.
     */
    private void parseJSONPublicProfile(String responseString){
        Gson gson = new Gson();
        try {
            userPublicProfile = gson.fromJson(responseString, APIUserPublicProfile.class);
        }catch(Exception e){
            Util.logwtf(this, "failed to parse public profile");
            userPublicProfile = null;
        }
        if(userPublicProfile != null) {
            // The avatar URL is relative and gets the base URL prepended; it is used only when no
            // image came with the Intent and the avatar has a non-empty URL.
            if (userimage == null && userPublicProfile.getAvatar()!=null && userPublicProfile.getAvatar().getUrl() != null && !userPublicProfile.getAvatar().getUrl().equals("")) {
                loadUserImage(Constants.getBaseURL() + userPublicProfile.getAvatar().getUrl());
            }
            if (username == null) {
                usernametextview.setText(userPublicProfile.getUsername());
            }

            if (name == null) {
                if (userPublicProfile.getFull_name() != null && !userPublicProfile.getFull_name().equals("")) {
                    nametextview.setText(userPublicProfile.getFull_name());
                }
            }
            //STATS
            TextView gamesp = (TextView) findViewById(R.id.user_profile_stats_challenges_played);
            // Overall totals come from the total_* fields, while the head-to-head played and won
            // counts come from the played/won fields and are also kept for storing with the
            // opponent later.
            gamesp.setText(userPublicProfile.getTotal_played_challenges().toString());
            TextView gamesg = (TextView) findViewById(R.id.user_profile_stats_challenges_won);
            gamesg.setText(userPublicProfile.getTotal_won_challenges().toString());

            //AGAINST YOU
            TextView gamespaga = (TextView) findViewById(R.id.user_profile_against_challenges_played);
            TextView gamesgaga = (TextView) findViewById(R.id.user_profile_against_challenges_won);
            gamespaga.setText(userPublicProfile.getPlayed_challenges().toString());
            totalChallengesVSUser = userPublicProfile.getPlayed_challenges();
            gamesgaga.setText(userPublicProfile.getWon_challenges().toString());
            totalChallengesWonVSUser = userPublicProfile.getWon_challenges();

            // Common artists are built from the local database after the grid's first layout (the
            // tiles are sized from its width). The followed artists' albums load through
            // downloadFollowing.
            commonartists.post(new Runnable() { public void run() { populateCommonArtists(); } });
            // With currentIndexDownloading still 0 this starts the chain at the first followed
            // artist.
            downloadFollowing();
        }
    }

    /**
     * Handles one followed artist per call, the one at currentIndexDownloading; the next call
     * comes from parseITunesAlbums' onPostExecute, so artists are processed one after another.
     * Nothing happens when the list is null or empty or the index is past its end. A failed
     * request or an unparseable body only logs, so no later artist is requested and
     * populateCoverBackground is not reached.
     */
    private void downloadFollowing(){
        //DOWNLOAD FOLLOWING ARTISTS
        if(userPublicProfile.getFollowed_artists()!=null && userPublicProfile.getFollowed_artists().size()>0 && currentIndexDownloading < userPublicProfile.getFollowed_artists().size()){
            ArrayList<Integer> followingids = userPublicProfile.getFollowed_artists();
            Integer currentid = followingids.get(currentIndexDownloading);

            // Unlike the users templates, the artist id is appended to URL_ARTISTS directly rather
            // than replacing a "#" placeholder.
            final String url = Constants.getRequestsURL()+ Constants.URL_ARTISTS +currentid;

            String response = MusicnessSQLiteManager.getInstance(this).getResponseFromCache(url);
            if(response!=null && !response.isEmpty()){
                parseJSONFollowing(response);
            }else {
                APICalls.get(this, url, null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Util.logwtf(this, "downloadArtist failure " + statusCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Util.logwtf(this, "downloadArtist success " + responseString);
                        MusicnessSQLiteManager.getInstance(UserProfileActivity.this.getBaseContext()).insertOrUpdateResponseInCache(url, responseString);
                        parseJSONFollowing(responseString);
                    }
                });
            }
        }
    }

    /**
     * Only a successfully parsed artist continues to parseITunesAlbums and so to the next step of
     * the chain.
     */
    private void parseJSONFollowing(String responseString) {
        APIArtist apiArtist = null;
        Gson gson = new Gson();
        try {
            apiArtist = gson.fromJson(responseString, APIArtist.class);
        }catch(Exception e){
            Util.logwtf(this, "Failed to parse JSON APIArtist");
        }
        if(apiArtist != null){
            parseITunesAlbums(apiArtist);
        }
    }

    /**
     * The artist's stored iTunes lookup JSON is parsed in an AsyncTask background thread and its
     * albums appended to the shared lists; onPostExecute then advances the chain on the UI thread.
     * onPostExecute runs whatever the parsing found, so an artist with no usable results still
     * moves the chain on.
     */
    private void parseITunesAlbums(final APIArtist apiArtist) {
        new AsyncTask<Void,String,Void>(){
            ITunesAlbumsWrapper albums = null;
            @Override
            protected Void doInBackground(Void... params) {
                String albums_string = apiArtist.getAlbums_itunes_data();
                // Newlines are stripped from the embedded JSON string before Gson parses it.
                albums_string = albums_string.replace("\n","");
                Gson gson = new Gson();
                try {
                    albums = gson.fromJson(albums_string, ITunesAlbumsWrapper.class);
                } catch (Exception e) {
                    Util.logwtf(this, "Failed to parse JSON APIArtist");
                }

                ArrayList<Album> albumsArtist = new ArrayList<Album>();

                if (albums != null && albums.getResults() != null && !albums.getResults().isEmpty()) {
                    // The first result is expected to describe the artist. Nothing is added to
                    // following or to the cover lists unless its wrapper type is the artist type,
                    // nor when there are no results.
                    ITunesAlbumArtist itunesArtist = albums.getResults().get(0);

                    if (itunesArtist.getWrapperType().equals(Constants.WRAPPERTYPE_ARTIST)) {
                        Artist artist = new Artist(
                                itunesArtist.getArtistId(),           //Integer _id
                                "",                                   //String _image_blob
                                apiArtist.getInvalid_albums_ids(),    //String _invalid_albums_ids
                                apiArtist.getInvalid_songs_ids(),     //String _invalid_songs_ids
                                itunesArtist.getArtistLinkUrl(),      //String _url
                                0L,                                   //Long _rev
                                apiArtist.getUpdated_at(),            //String _updated_at
                                0, //Integer _connections
                                itunesArtist.getArtistName(),         //String _name
                                0, //Integer _challenges_played
                                apiArtist.getTotal_followers(),       //Integer _total_followers
                                0, //Integer _total_challenges_won
                                0, //Integer _total_challenges_lost
                                0, //Integer _matches_answered
                                apiArtist.getTwitter_username(),      //String _twitter_username
                                -1                                    //Integer _mobile_id
                        );

                        ArrayList<Integer> invalidalbums  =null;
                        // The invalid album and song id strings are JSON arrays of integers parsed
                        // through a TypeToken; a parse exception yields an empty list so the later
                        // contains check still works.
                        Type type = new TypeToken<ArrayList<Integer>>() {
                        }.getType();
                        try {
                            invalidalbums = gson.fromJson(apiArtist.getInvalid_albums_ids(), type);
                        } catch (Exception e) {
                            invalidalbums = new ArrayList<Integer>();
                        }
                        ArrayList<Integer> invalidsongs = null;
                        try {
                            invalidsongs =  gson.fromJson(apiArtist.getInvalid_songs_ids(), type);
                        } catch (Exception e) {
                            invalidsongs = new ArrayList<Integer>();
                        }

                        apiArtist.setInvalid_albums_ids_list(invalidalbums);
                        apiArtist.setInvalid_songs_ids_list(invalidsongs);

                        // Index 0 is the artist record, so albums start at 1. A result is kept
                        // only if its artist id matches, its wrapper type is the collection type,
                        // and the invalid album string is null or empty or its parsed list lacks
                        // the collection id. Example: results [artist 5, album 100 by 5, album 200
                        // by 7, album 300 by 5] with invalid ids "[300]" keep only album 100.
                        for (int i = 1; i < albums.getResults().size(); i++) {
                            ITunesAlbumArtist itunesAlbum = albums.getResults().get(i);
                            //Only keep valid albums of this artist
                            if (itunesAlbum.getArtistId().equals(artist.getId()) && itunesAlbum.getWrapperType().equals(Constants.WRAPPERTYPE_COLLECTION) &&
                                    (apiArtist.getInvalid_albums_ids() == null || apiArtist.getInvalid_albums_ids().equals("") ||
                                            (apiArtist.getInvalid_albums_ids() != null && apiArtist.getInvalid_albums_ids_list() != null && !apiArtist.getInvalid_albums_ids_list().contains(itunesAlbum.getCollectionId())))) {
                                Album album = new Album(itunesAlbum.getCollectionId(),              //Integer _id
                                        itunesAlbum.getCollectionViewUrl(), //String _url
                                        itunesAlbum.getCollectionName(),    //String _name
                                        itunesAlbum.getTrackCount(),        //Integer _tracks
                                        itunesAlbum.getReleaseDate(),       //String _release_date
                                        itunesArtist.getArtistId(),         //Integer _artists_mobile_id
                                        -1                                  //Integer _mobile_id
                                );
                                boolean save = true;

                                // String.matches tests the whole album name against the
                                // FILTER_ALBUM_SONGS pattern, and a match drops the album.
                                if (album.getName().matches(Constants.FILTER_ALBUM_SONGS)) {
                                    save = false;
                                }

                                // A kept album is added to the artist's album list, its 100 px
                                // artwork URL to coverUrls and its raw iTunes record to allalbums,
                                // all from the background thread.
                                if (save) {
                                    albumsArtist.add(album);
                                    coverUrls.add(itunesAlbum.getArtworkUrl100());
                                    allalbums.add(itunesAlbum);
                                    Util.logwtf(this, "Album Downloaded " + album.getName());
                                }

                            }
                        }
                        artist.setAlbums(albumsArtist);
                        following.add(artist);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The cover wall is built only when the index reaches the list size and the artist
                // just handled is the last id in the list. Example: with 3 followed ids, after the
                // third artist the index is 3, so id at position 2 is compared with this artist's
                // id; for fewer processed artists the next download starts instead.
                currentIndexDownloading+=1;

                if(currentIndexDownloading>=userPublicProfile.getFollowed_artists().size()){
                    Integer lastid = userPublicProfile.getFollowed_artists().get(userPublicProfile.getFollowed_artists().size()-1);
                    if(lastid.equals(apiArtist.getArtist_id())){
                        populateCoverBackground();
                        background_image.setVisibility(View.GONE);
                    }
                }else{
                    downloadFollowing();
                }
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Shuffling gives a random cover order each time; the smooth scrolling is posted so it starts
     * after the grid has its adapter. The timer ticks every 50 ms for 300000 ms and each tick
     * scrolls 1 pixel over 50 ms, about 6000 pixels in five minutes, after which scrolling stops.
     */
    private void populateCoverBackground() {
        if (coverUrls != null && coverUrls.size() > 0) {
            Collections.shuffle(coverUrls);
            adapterbg = new CoverBackgroundAdapter(coverUrls, getBaseContext());
            if (coverbackground != null) {
                coverbackground.setAdapter(adapterbg);
                coverbackground.post(new Runnable() {
                    public void run() {
                        new CountDownTimer(300000, 50) {
                            public void onTick(long millisUntilFinished) {
                                coverbackground.smoothScrollBy(1, 50);
                            }

                            public void onFinish() {

                            }
                        }.start();
                    }
                });
            }
        }
    }

    /**
     * Loads the URL into the rounded profile picture; used for both the Intent image and the
     * relative avatar turned into a full URL.
     */
    private void loadUserImage(String url) {
        if(userimageimageview !=null)
            ImageLoader.getInstance().displayImage(url, userimageimageview);
    }

    /**
     * Runs posted to the grid, after its first layout, because tile size comes from the grid
     * width. For each id the user follows, the viewer's local artists are searched linearly;
     * artists not found locally get no tile.
     */
    private void populateCommonArtists() {
        ArrayList<Integer> userFollowing = userPublicProfile.getFollowed_artists();
        if(userFollowing!=null && userFollowing.size()>0  && commonartists!=null){
            ArrayList<Artist> myartists = MusicnessSQLiteManager.getInstance(this).getAllArtists();
            int artistsincommon = 0;
            for (int i = 0;i<userFollowing.size();i++){
                final Integer artistId = userFollowing.get(i);
                Artist artist = null;
                for(int j = 0;j<myartists.size();j++){
                    if(myartists.get(j).getId().equals(artistId)){
                        artist = myartists.get(j);
                        break;
                    }
                }
                boolean valid = true;
                if(artist!=null){
                    SquareRelativeLayout relativeLayout = (SquareRelativeLayout)getLayoutInflater().inflate(R.layout.layout_user_profile_common_item,null,false);
                     ImageView image = (ImageView)relativeLayout.findViewById(R.id.user_profile_common_image);

                    // An artist with albums counts as common and its id joins commonartistsids
                    // even when no local artwork is found and its tile is then left out; artists
                    // without albums are neither counted nor shown.
                    if(artist.getAlbums()!=null && artist.getAlbums().size()>0){
                        artistsincommon++;
                        commonartistsids.add(artist.getId());
                        String url = "";
                           for(int k=0;k<artist.getAlbums().size();k++){
                            Album album = artist.getAlbums().get(k);
                            if(album.getArtworkMedia()!=null && album.getArtworkMedia().getLocalUrl()!=null && !album.getArtworkMedia().getLocalUrl().equals("")){
                                url = ("file://" + album.getArtworkMedia().getLocalUrl());
                                break;
                            }
                        }
                        if(!url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, image, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ImageView img = (ImageView) view;
                                    img.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The pressed state draws a semi-transparent black layer over
                                    // the cover, and the empty state set is added last so it is
                                    // the default when not pressed.
                                    Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                    Drawable selector[] = {image, new ColorDrawable(0x55000000)};
                                    LayerDrawable layerDrawable = new LayerDrawable(selector);
                                    StateListDrawable stateListDrawable = new StateListDrawable();
                                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
                                    stateListDrawable.addState(new int[]{}, image);

                                    ImageView img = (ImageView) view;
                                    img.setImageDrawable(stateListDrawable);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }else{
                            image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            valid =false;
                        }

                    }else{
                        image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                        valid =false;
                    }
                    GridLayout parentGridLayout = commonartists;
                    // Each tile is a square one column wide; with a 900 px grid and 3 columns
                    // tiles are 300 by 300, which is why this must run after layout, when getWidth
                    // is no longer 0.
                    int width = parentGridLayout.getWidth()/parentGridLayout.getColumnCount();
                    GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
                    lparams.width = width;
                    lparams.height = width;
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserProfileActivity.this, ArtistProfileActivity.class);
                            intent.putExtra("artistid",artistId);
                            intent.putExtra("commingfromuser",userid);
                            // Tapping the artist this screen was opened from closes it to return
                            // there instead of stacking another artist screen; other artists open
                            // ArtistProfileActivity with this user id as "commingfromuser".
                            if(!commingfromartist.equals(artistId)) {
                                startActivity(intent);
                                overridePendingTransition(
                                        R.anim.slide_in_right,
                                        R.anim.activity_fade_out
                                );
                            }else{
                                finish();
                            }
                        }
                    });
                    if(valid)
                        commonartists.addView(relativeLayout,lparams);
                }
            }
            // The loader is hidden and the grid shown even if no tile was added.
            if(loaderArtists!=null)
                loaderArtists.setVisibility(View.GONE);
            commonartists.setVisibility(View.VISIBLE);

            // The challenge button appears once at least one followed artist is known locally with
            // albums.
            if(challenge!=null && artistsincommon>0) {
                challenge.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Logs an analytics event and asks for the current challenge with this user. A progress dialog
     * is shown in onStart and hidden in onFinish, and any exception from showing or hiding it is
     * ignored so the request carries on.
     */
    private void checkIfChallengePending(){
        //(user_id User ID for vs)
        AnalyticsHelper.sendEvent(this,"Challenges","Pressed challenge user button",null,null);
        final String url = Constants.getRequestsURL()+ Constants.URL_USERS_CURRENT_CHALLENGE.replace("#",userid.toString());

        APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                try
                {
                    showProgressDialog(getString(R.string.checking_challenges_with_user));
                }
                catch (Exception e)
                {
                }
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this,"Current Challenge failure "+statusCode+" "+responseString);
                //No current challenge with this user
                if(statusCode == 404){
                    continueToChooseArtists();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Util.logwtf(this,"Current Challenge success " + responseString);
                Gson gson = new Gson();
                APIChallenge challenge = null;
                try{
                    challenge = gson.fromJson(responseString,APIChallenge.class);
                }catch (Exception e){
                }
                // A success body that does not parse into a challenge shows the
                // already-a-challenge notification; a parsed one opens its details, or, when this
                // screen was opened from a challenge, finishes to go back there.
                if(challenge == null ) {
                    try {
                        showNotification(getString(R.string.already_a_challenge_with_user));
                    } catch (Exception e) {
                        Util.logwtf(this, "Failed to show notification");
                    }
                }else {
                    Intent i = new Intent(UserProfileActivity.this,ChallengeDetailsActivity.class);
                    i.putExtra("challenge",challenge.getId());
                    i.putExtra("fromuser", true);
                    if (from_challenge) {
                        finish();
                    }else{
                        startActivity(i);
                        overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.activity_fade_out
                        );
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    hideProgressDialog();
                }catch (Exception e){
                }
                super.onFinish();
            }
        });
    }

    /**
     * Stores the opponent's profile with the answer and head-to-head totals locally before opening
     * the artist chooser with the common artist ids and the opponent's id. The button that leads
     * here is made visible in populateCommonArtists, which runs after the profile has been parsed.
     */
    private void continueToChooseArtists(){
        MusicnessSQLiteManager.getInstance(this).insertOrUpdateAppUser(userPublicProfile,totalAnswers,totalChallengesVSUser,totalChallengesWonVSUser,totalCorrectAnswers);
        Intent i = new Intent(this,ChallengeChooseArtistsActivity.class);
        i.putExtra("artistsids",commonartistsids);
        i.putExtra("challenged",userid);
        startActivity(i);
        overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.activity_fade_out
        );
    }

    private void followUser(){

    }
}
