/*
 * Builds the home screen: a list of the user's top artists with score figures, rows for pending
 * and finished challenges, and buttons that open the challenge screens. After the view is
 * inflated, onActivityCreated starts three background tasks that read artists and challenges
 * through MusicnessSQLiteManager into the three list fields. Each task's onPostExecute then
 * rebuilds its own section on the main thread. A pull-to-refresh gesture calls downloadChallenges,
 * which sends two GET requests and hands each response body to ChallengeJSONParser. The two
 * downloading flags mark which request is still running, and the refresh indicator is stopped only
 * once both are clear.
 */
package com.obmevo.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.activities.ArtistProfileActivity;
import com.obmevo.android.activities.ChallengeAFriendActivity;
import com.obmevo.android.activities.ChallengeDetailsActivity;
import com.obmevo.android.activities.RandomChallengeActivity;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.ChallengeJSONParser;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.util.Util;
import com.obmevo.android.views.SquareRelativeLayout;
import com.obmevo.android.webservices.APICalls;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own OnRefreshListener, so the pull-to-refresh layout set up in onCreateView calls
 * onRefreshStarted on this fragment.
 */
public class MainFragment extends Fragment implements OnRefreshListener {

    public static String TAG = "MainFragment";

    /**
     * Replaced wholesale by loadTopArtists' background task rather than added to, then read on the
     * main thread by populateTopList.
     */
    ArrayList<Artist> artistsOnTop;
    /**
     * Like artistsOnTop, these two lists are reassigned by their load tasks and read only after
     * the task's doInBackground has returned.
     */
    ArrayList<OnlineGame> pendingChallenges;
    ArrayList<OnlineGame> finishedChallenges;

    LinearLayout top_artists;
    LinearLayout list_challenges;
    LinearLayout list_finished;
    TextView tu_finalizados;
    TextView tu_pending;

    RelativeLayout challengeAFriend;
    RelativeLayout challengeRandom;
    RelativeLayout challengeFriend;

    PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Each flag is set in its request's onStart and cleared in its onFinish; checkIfAllDownloaded
     * ends the refresh indicator only when both are false.
     */
    boolean downloadingPendingChallenges = false;
    boolean downloadingFinishedChallenges = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not here.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        /* Initialize top artists list */
        top_artists = (LinearLayout) rootView.findViewById(R.id.top_list);


        artistsOnTop = new ArrayList<Artist>();
        pendingChallenges = new ArrayList<OnlineGame>();

        /* Initialize challenge list */
        list_challenges = (LinearLayout) rootView.findViewById(R.id.challenge_list);
        // The pending list and its header start hidden; populatePendingChallengesList shows them
        // only when at least one pending challenge was loaded.
        list_challenges.setVisibility(View.GONE);

        finishedChallenges = new ArrayList<OnlineGame>();

        /* Initialize finished challenges list */
        list_finished = (LinearLayout) rootView.findViewById(R.id.finished_list);
        tu_finalizados = (TextView) rootView.findViewById(R.id.tu_finalizados);
        // The finished header starts hidden and is shown by populateFinishedChallengesList once
        // there is at least one finished challenge.
        tu_finalizados.setVisibility(View.GONE);
        tu_pending = (TextView) rootView.findViewById(R.id.pending_challenges);
        tu_pending.setVisibility(View.GONE);
        /* Initialize challenge a friend button */
        challengeAFriend = (RelativeLayout) rootView.findViewById(R.id.challenge_a_friend);
        challengeAFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChallengeAFriendActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            }
        });
        // This button is hidden from the start, so in practice the challengeFriend button below is
        // the one that opens the same ChallengeAFriendActivity.
        challengeAFriend.setVisibility(View.GONE);

        /* Initialize random challenge button */
        challengeRandom = (RelativeLayout) rootView.findViewById(R.id.challenge_random);
        challengeRandom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance is called only for its effect with the current activity; the
                // returned value is discarded and the static query on the next line is used
                // instead.
                MusicnessSQLiteManager.getInstance(getActivity());
                // The top 20 artists' ids go to the random challenge screen as an
                // ArrayList<Integer> extra under Constants.EXTRA_ARTIST_LIST.
                ArrayList<Integer> top20artistsids = MusicnessSQLiteManager.getAllArtistsIdsOnTop(20);

                Intent i = new Intent(getActivity(), RandomChallengeActivity.class);
                i.putExtra(Constants.EXTRA_ARTIST_LIST, top20artistsids);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            }
        });

        /* Initialize challenge a friend button */
        challengeFriend = (RelativeLayout) rootView.findViewById(R.id.challenge_friend);
        challengeFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChallengeAFriendActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
            }
        });

        /* Initialize pull to refresh layout */
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        // allChildrenArePullable lets a pull on any child of the layout start a refresh, and
        // listener(this) routes that refresh to onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .options(Options.create()
                        .scrollDistance(.75f)
                        .minimize(500)
                        .build())
                .setup(mPullToRefreshLayout);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loads start here rather than in onCreateView, after the activity exists, because
        // every task and populate method calls getActivity.
        super.onActivityCreated(savedInstanceState);

        /* Populate top artists from db */
        loadTopArtists();

        /* Populate challenges from db */
        loadPendingChallenges();
        // The three tasks are independent and may finish in any order; each onPostExecute touches
        // only its own section, so no ordering between them is needed.
        loadFinishedChallenges();
    }

    public void loadTopArtists() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MusicnessSQLiteManager.getInstance(getActivity());
                // Runs on a background thread; the field is read only in onPostExecute, which the
                // AsyncTask runs on the main thread after doInBackground returns.
                artistsOnTop = MusicnessSQLiteManager.getArtistsOnTop(Constants.ARTISTS_ON_TOP);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                populateTopList();
            }
        };

        // The three null arguments fill the Void varargs and are never read by doInBackground.
        task.execute(null, null, null);
    }

    public void loadPendingChallenges() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MusicnessSQLiteManager.getInstance(getActivity());
                pendingChallenges = MusicnessSQLiteManager.getPendingChallenges();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                populatePendingChallengesList();
            }
        };

        task.execute(null, null, null);
    }

    public void loadFinishedChallenges() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MusicnessSQLiteManager.getInstance(getActivity());
                finishedChallenges = MusicnessSQLiteManager.getFinishedChallenges();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                populateFinishedChallengesList();
            }
        };

        task.execute(null, null, null);
    }

    @SuppressWarnings("deprecation")
    private void populatePendingChallengesList() {
        // Old rows are cleared first, so a repeat load replaces the section instead of appending a
        // second copy of every challenge.
        list_challenges.removeAllViews();

        // Nothing is built when the list is missing or empty, or when the fragment is no longer
        // attached, since inflating rows needs getActivity and getResources.
        if (list_challenges == null || pendingChallenges == null || pendingChallenges.size() <= 0 || !isAdded()) {
            // The section is hidden only for a real empty result on an attached fragment; a null
            // list or a detached fragment returns leaving the current visibility as it was.
            if (list_challenges != null && pendingChallenges != null && pendingChallenges.size() == 0 && isAdded()) {
                list_challenges.setVisibility(View.GONE);
                tu_pending.setVisibility(View.GONE);
            }
            return;
        }
        list_challenges.setVisibility(View.VISIBLE);
        tu_pending.setVisibility(View.VISIBLE);
        for (int i = 0; i < pendingChallenges.size(); i++) {
            final OnlineGame game = pendingChallenges.get(i);

            // Each row is inflated with no parent and tagged with the challenge id, then added to
            // list_challenges at the end of the loop.
            View v = getActivity().getLayoutInflater().inflate(R.layout.layout_pending_challenge, null);
            v.setTag(game.getId());
            ImageView image = (ImageView) v.findViewById(R.id.pending_challenge_picture);
            // The opponent's avatar path is appended to Constants.getBaseURL(); a missing
            // opponent, a null path or an empty path falls back to the no_cover drawable.
            if (game.getOpponent() != null && game.getOpponent().getAvatarURL() != null && !game.getOpponent().getAvatarURL().equals("")) {
                ImageLoader.getInstance().displayImage(Constants.getBaseURL() + game.getOpponent().getAvatarURL(), image);
            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
            }

            TextView text = (TextView) v.findViewById(R.id.pending_challenge_username);
            text.setText(game.getOpponentUsername());
            GridLayout artistsgrid = (GridLayout) v.findViewById(R.id.pending_challenge_artists);
            MusicnessSQLiteManager.getInstance(getActivity());
            // The game's artists value is parsed into ids, and each id is looked up in the
            // database; ids with no matching artist are skipped without a tile.
            ArrayList<Integer> artistsIds = GlobalFunctions.parseIntegerArray(game.getArtists());
            if (artistsIds != null && artistsIds.size() > 0 && artistsgrid != null) {
                for (int j = 0; j < artistsIds.size(); j++) {
                    Artist artist = MusicnessSQLiteManager.getArtist(artistsIds.get(j));

                    if (artist != null) {
                        SquareRelativeLayout relativeLayout = (SquareRelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_user_profile_common_item, null, false);
                        relativeLayout.setIs_from_main(true);
                        ImageView artistimage = (ImageView) relativeLayout.findViewById(R.id.user_profile_common_image);
                        String url = "";

                        for (int k = 0; k < artist.getAlbums().size(); k++) {
                            Album album = artist.getAlbums().get(k);
                            if (album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null &&
                                    !album.getArtworkMedia().getLocalUrl().equals("")) {
                                url = "file://" + album.getArtworkMedia().getLocalUrl();
                                break;
                            }
                        }
                        if (!url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, artistimage);
                        } else {
                            artistimage.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
                        }

                        // Each artist tile is square and takes one column's share of the grid's
                        // width, taken again once the grid is laid out: the freshly inflated grid is
                        // 0 px wide. For example, a grid 600 px wide with 4 columns gives 150 x 150
                        // tiles.
                        int width = artistsgrid.getWidth() / artistsgrid.getColumnCount();
                        GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
                        lparams.width = width;
                        lparams.height = width;

                        artistsgrid.addView(relativeLayout, lparams);
                        Util.sizeSquareTileOnLayout(artistsgrid, relativeLayout, lparams);
                    }
                }
            }

            // The minimum height is in pixels, not dp.
            v.setMinimumHeight(100);

            // game is declared final so this listener can capture it; the challenge id goes to
            // ChallengeDetailsActivity under the "challenge" key.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ChallengeDetailsActivity.class);
                    i.putExtra("challenge", game.getId());
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                }
            });

            list_challenges.addView(v);
        }
    }

    @SuppressWarnings("deprecation")
    private void populateFinishedChallengesList() {
        // Cleared before the guard, so an empty or null result still removes the rows of an
        // earlier load.
        list_finished.removeAllViews();

        // Unlike the pending section, an empty result only returns here: the rows are gone but the
        // header keeps whatever visibility it already had.
        if (list_finished == null || finishedChallenges == null || finishedChallenges.size() <= 0 || !isAdded()) {
            return;
        }
        tu_finalizados.setVisibility(View.VISIBLE);

        for (int i = 0; i < finishedChallenges.size(); i++) {

            final OnlineGame game = finishedChallenges.get(i);

            // Finished rows reuse the pending row layout and its view ids, and are filled the same
            // way: avatar, opponent name, then one square tile per known artist.
            View v = getActivity().getLayoutInflater().inflate(R.layout.layout_pending_challenge, null);
            v.setTag(game.getId());
            ImageView image = (ImageView) v.findViewById(R.id.pending_challenge_picture);
            if (game.getOpponent() != null && game.getOpponent().getAvatarURL() != null && !game.getOpponent().getAvatarURL().equals("")) {
                ImageLoader.getInstance().displayImage(Constants.getBaseURL() + game.getOpponent().getAvatarURL(), image);
            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
            }

            TextView text = (TextView) v.findViewById(R.id.pending_challenge_username);
            text.setText(game.getOpponentUsername());
            GridLayout artistsgrid = (GridLayout) v.findViewById(R.id.pending_challenge_artists);
            MusicnessSQLiteManager.getInstance(getActivity());
            ArrayList<Integer> artistsIds = GlobalFunctions.parseIntegerArray(game.getArtists());
            if (artistsIds != null && artistsIds.size() > 0 && artistsgrid != null) {
                for (int j = 0; j < artistsIds.size(); j++) {
                    Artist artist = MusicnessSQLiteManager.getArtist(artistsIds.get(j));

                    if (artist != null) {
                        SquareRelativeLayout relativeLayout = (SquareRelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_user_profile_common_item, null, false);
                        relativeLayout.setIs_from_main(true);
                        ImageView artistimage = (ImageView) relativeLayout.findViewById(R.id.user_profile_common_image);
                        String url = "";

                        for (int k = 0; k < artist.getAlbums().size(); k++) {
                            Album album = artist.getAlbums().get(k);
                            if (album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null &&
                                    !album.getArtworkMedia().getLocalUrl().equals("")) {
                                url = "file://" + album.getArtworkMedia().getLocalUrl();
                                break;
                            }
                        }
                        if (!url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, artistimage);
                        } else {
                            artistimage.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
                        }

                        // Sized again once the freshly inflated grid is laid out, as in the pending rows
                        int width = artistsgrid.getWidth() / artistsgrid.getColumnCount();
                        GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
                        lparams.width = width;
                        lparams.height = width;

                        artistsgrid.addView(relativeLayout, lparams);
                        Util.sizeSquareTileOnLayout(artistsgrid, relativeLayout, lparams);
                    }
                }
            }

            v.setMinimumHeight(100);

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ChallengeDetailsActivity.class);
                    i.putExtra("challenge", game.getId());
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                }
            });

            list_finished.addView(v);
        }
    }

    @SuppressWarnings("deprecation")
    private void populateTopList() {
        // On an empty or null result the method returns before the removal loop, so rows from an
        // earlier load stay on screen.
        if (top_artists == null || artistsOnTop == null || artistsOnTop.size() <= 0 || !isAdded()) {
            return;
        }

        // Rows of artists no longer in the result are dropped; the others stay and are updated.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Artist artist : artistsOnTop) ids.add(artist.getId());
        // Walks backwards so removing a child does not shift the indexes still to be visited; with
        // children tagged 5, 7, 9 and ids [7], index 2 (9) is removed, index 1 (7) kept, index 0
        // (5) removed.
        for (int i = top_artists.getChildCount() - 1; i >= 0; i--) {
            if (!ids.contains(top_artists.getChildAt(i).getTag())) top_artists.removeViewAt(i);
        }

        for (int i = 0; i < artistsOnTop.size(); i++) {

            Artist artist = artistsOnTop.get(i);
            final Integer finalartistid;
            // Rows are tagged with the artist id, so a repeat load finds the existing row and
            // updates its text in place instead of adding a duplicate.
            View old = top_artists.findViewWithTag(artist.getId());
            // A new row is built only for an artist with no tagged row yet; its image and click
            // listener are set only here, so later loads change just the text fields.
            if (old == null) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.layout_top_artists_item, null);
                v.setTag(artist.getId());
                ImageView image = (ImageView) v.findViewById(R.id.top_artist_image);
                // The artwork is the first album with a non-empty local path, and it is shown only
                // if that file exists on disk; every other case shows no_cover_alpha.
                if (artist.getAlbums() != null && artist.getAlbums().size() > 0) {
                    String localUrl = "";
                    for (int j = 0; j < artist.getAlbums().size(); j++) {
                        Album album = artist.getAlbums().get(j);
                        if (album != null && album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null && !album.getArtworkMedia().getLocalUrl().equals("")) {
                            localUrl = album.getArtworkMedia().getLocalUrl();
                            break;
                        }
                    }
                    if (localUrl != "") {
                        File imgFle = new File(localUrl);
                        if (imgFle.exists()) {
                            ImageLoader.getInstance().displayImage("file://" + imgFle.getAbsolutePath(), image);
                        } else {
                            image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
                        }
                    } else {
                        image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
                    }
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
                }

                TextView textViewartist = (TextView) v.findViewById(R.id.top_artist_name);
                textViewartist.setText(artist.getName());
                TextView textViewPosition = (TextView) v.findViewById(R.id.top_artist_position);
                // The your_position template has "#" replaced by the position and "$" by the
                // follower count; for position 3 with 120 followers, "#" becomes "3º" and "$"
                // becomes "120", while -1 turns "#" into "-".
                String text = getActivity().getString(R.string.your_position);
                if (artist.getUserPositionInTop().equals(-1)) {
                    text = text.replace("#", "-");
                } else {
                    text = text.replace("#", artist.getUserPositionInTop() + "º");
                }
                text = text.replace("$", artist.getNumberOfFollowers().toString());
                textViewPosition.setText(text);
                TextView textViewScore = (TextView) v.findViewById(R.id.top_artist_max_score);
                textViewScore.setText(artist.getMaxScore().toString());
                TextView textViewCorrect = (TextView) v.findViewById(R.id.top_artist_correct_questions);

                // Percentage of correct answers, left at 0 when there are no questions so the
                // division never runs on zero; 7 correct of 9 gives 77.777…
                double score = 0;
                if (!artist.getNumberOfQuestions().equals(0))
                    score = ((artist.getNumberOfCorrectQuestions() * 1.0) / artist.getNumberOfQuestions()) * 100.0;

                // Rounds to one decimal by scaling: 777.77… rounds to 778, divided by 10.0 gives
                // 77.8, shown as "77.8%"; zero questions shows "0.0%".
                double finalValue = Math.round(score * 10.0) / 10.0;
                Double value = finalValue;
                textViewCorrect.setText(value.toString() + "%");
                // Copied into a final local so the anonymous click listener can capture the id.
                finalartistid = artist.getId();

                // The click listener sits on the inner top_artist_item layout, not on the row root
                // that carries the tag.
                LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.top_artist_item);
                linearLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), ArtistProfileActivity.class);
                        i.putExtra("artistid", finalartistid);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                    }
                });

                top_artists.addView(v);
            } else {

                // updating previous artists
                TextView textViewPosition = (TextView) old.findViewById(R.id.top_artist_position);
                String text = getActivity().getString(R.string.your_position);
                // In rows being updated, a position of 0 shows "-" as well as -1, whereas a newly
                // built row shows "0º" for 0.
                if (artist.getUserPositionInTop().equals(-1) || artist.getUserPositionInTop().equals(0)) {
                    text = text.replace("#", "-");
                } else {
                    text = text.replace("#", artist.getUserPositionInTop() + "º");
                }
                text = text.replace("$", artist.getNumberOfFollowers().toString());
                textViewPosition.setText(text);

                TextView textViewScore = (TextView) old.findViewById(R.id.top_artist_max_score);
                textViewScore.setText(artist.getMaxScore().toString());
                TextView textViewCorrect = (TextView) old.findViewById(R.id.top_artist_correct_questions);

                double score = 0;
                if (!artist.getNumberOfQuestions().equals(0))
                    score = ((artist.getNumberOfCorrectQuestions() * 1.0) / artist.getNumberOfQuestions()) * 100.0;

                // Same one-decimal rounding as for new rows.
                Double value = (Math.round(score * 10.0) / 10.0);
                textViewCorrect.setText(value.toString() + "%");
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Each pull starts both downloads; the indicator stays until both requests report
        // onFinish.
        downloadChallenges();
    }

    public void downloadChallenges() {
        // The two requests are started back to back and run concurrently, each with its own flag
        // and handler.
        downloadUnfinishedChallenges();
        downloadFinishedChallenges();
    }

    private void downloadUnfinishedChallenges() {
        // The URL's "#" placeholder is filled with the current moment minus one day, formatted
        // with Constants.API_UPDATED_AT_DATE_FORMAT.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String url = Constants.getRequestsURL() + Constants.URL_UNFINISHED_CHALLENGES.replace("#", new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT).format(cal.getTime()));
        APICalls.get(getActivity(), url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                  String responseString, Throwable throwable) {
                Util.logwtf(this, "downloadUnfinishedChallenges failure " + url + " " + statusCode + " " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                Util.logwtf(this, "downloadUnfinishedChallenges success " + url + " " + statusCode + " " + responseString);
                // The whole response body goes to ChallengeJSONParser with both flags false; the
                // finished download below passes true for both.
                ChallengeJSONParser.parseJSONChallenges(getActivity(), responseString, false, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Util.logwtf(this, url + " finished");
                // onFinish runs after either onSuccess or onFailure, so the flag is cleared and
                // the check made whether or not the request succeeded.
                downloadingPendingChallenges = false;
                checkIfAllDownloaded();
            }

            @Override
            public void onStart() {
                // The flag is raised before super.onStart, marking this request as running before
                // checkIfAllDownloaded can next be reached.
                downloadingPendingChallenges = true;
                super.onStart();
            }

        });
    }

    private void downloadFinishedChallenges() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String url = Constants.getRequestsURL() + Constants.URL_FINISHED_CHALLENGES.replace("#", new SimpleDateFormat(Constants.API_UPDATED_AT_DATE_FORMAT).format(cal.getTime()));
        APICalls.get(getActivity(), url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                  String responseString, Throwable throwable) {
                Util.logwtf(this, "downloadFinishedChallenges failure " + url + " " + statusCode + " " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                Util.logwtf(this, "downloadFinishedChallenges success " + url + " " + statusCode + " " + responseString);
                // Same handling as the unfinished download, except both parser flags are true.
                ChallengeJSONParser.parseJSONChallenges(getActivity(), responseString, true, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Util.logwtf(this, url + " finished");
                // Clearing this flag lets checkIfAllDownloaded stop the indicator once the
                // unfinished download has also finished.
                downloadingFinishedChallenges = false;
                checkIfAllDownloaded();
            }

            @Override
            public void onStart() {
                downloadingFinishedChallenges = true;
                super.onStart();
            }

        });

    }


    private void checkIfAllDownloaded() {
        // Called from each request's onFinish; only the call that sees both flags clear stops the
        // indicator, so one finished request alone leaves it running.
        if (!downloadingPendingChallenges && !downloadingFinishedChallenges) {
            if (mPullToRefreshLayout != null) {
                // Guarded because onFinish can be reached when mPullToRefreshLayout was never
                // assigned.
                mPullToRefreshLayout.setRefreshComplete();
            }
        }
    }

}
