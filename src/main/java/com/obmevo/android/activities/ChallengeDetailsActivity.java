/*
 * Shows the result screen of one online challenge read from the local database: both players'
 * pictures, names, correct-answer counts and scores, and their shared artists. Once both sides
 * have answered, it also shows the winner, a per-question comparison and share buttons. onCreate
 * loads the game and the current user, then fills each visible widget and a matching widget in an
 * inflated off-screen layout. A finished game gets any missing per-artist online scores computed
 * by OnlineScoreCalculator, stored and drawn by populateQuestionsList; an unfinished one gets a
 * button that resumes play through continueChallenge or starts it through beginChallenge. The
 * fields usercorrectanswers, opponentcorrectanswers and winnerIsUser are set during onCreate and
 * read later by the share handlers and shareOnAll, while populateGameArtists runs only after the
 * first layout pass.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.AppUser;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AlertDialog;
import com.obmevo.android.dialogs.BuildGameDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.global.OnlineScoreCalculator;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.obmevo.android.util.Util;
import com.obmevo.android.views.SquareRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AlertDialog.AlertDialogInterface so the first-visit explanation dialogs report
 * acceptance back through onAccept, which advances showingDialog and shows the next dialog.
 */
public class ChallengeDetailsActivity extends ActivityBase implements AlertDialog.AlertDialogInterface {

    /**
     * Id read from the "challenge" intent extra; the default -1 marks a missing extra and makes
     * onCreate finish at once.
     */
    Integer challengeid;
    /**
     * Game loaded from MusicnessSQLiteManager for challengeid; onCreate finishes when it is null,
     * so every later method relies on it being set.
     */
    OnlineGame game;
    /**
     * Current user's record, used for the local picture, the username and the comparison against
     * the game's winner id.
     */
    APIMe me;
    /**
     * Together with share_finalized, selects the menu that onPrepareOptionsMenu inflates; while it
     * is false the action bar menu stays empty.
     */
    boolean inflate_menu = false;
    Button continuebutton;
    /**
     * Filled by the background build in continueChallenge and handed to ChallengeActivity when
     * every questionnaire has exactly four responses.
     */
    ArrayList<Questionnaire> questionnaires;
    /**
     * Correct-answer counts for each side, used by the share handlers to pick the win text; both
     * start at 0 and stay 0 when their answers cannot be counted.
     */
    Integer usercorrectanswers = 0;
    Integer opponentcorrectanswers= 0;
    /**
     * Visible container that ShareUtils.saveScreenshotAddBackground captures; it is assigned only
     * in the finished-game branch, the same branch that shows the share bar.
     */
    LinearLayout toshare;
    /**
     * Root of the off-screen share layout; every *share view in onCreate and populateGameArtists
     * is looked up inside it, and getStatsToShareView renders it to a bitmap.
     */
    View toshareview;
    /**
     * Index of the next explanation dialog: 0 shows explanation A, 1 shows explanation B, and any
     * higher value shows nothing.
     */
    Integer showingDialog = 0;

    /**
     * Defaults to a win and becomes false only when the game has a winner id that differs from the
     * current user's id.
     */
    boolean winnerIsUser = true;
    /**
     * Set together with inflate_menu once the finished-game share bar is shown, so the share menu
     * is the one inflated.
     */
    boolean share_finalized = false;

    //If we came from the opponent's profile, clicking the opponent goes back instead of opening it again
    boolean from_user = false;

    /**
     * Loads the game, fills both layouts and wires the buttons. It returns right after finish()
     * when the extra, the game or the user is missing, so none of the code below runs with null
     * data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //Off-screen copy of the details, filled in alongside the visible layout for sharing
        toshareview = getLayoutInflater().inflate(R.layout.layout_challenge_to_share, null);

        //Obtain the challenge requested
        challengeid = getIntent().getIntExtra("challenge", -1);
        from_user = getIntent().getBooleanExtra("fromuser", false);
        // Called before the static MusicnessSQLiteManager lookups, the same order every method in
        // this class keeps before reading the database.
        MusicnessSQLiteManager.getInstance(this);
        game = MusicnessSQLiteManager.getOnlineGame(challengeid);
        me = MusicnessSQLiteManager.getMe();

        // challengeid is an Integer, so equals(-1) compares values rather than references; an
        // absent extra, an unknown game or a missing user record closes the screen.
        if(challengeid.equals(-1) || game == null || me == null) {
            finish();
            return;
        }

        //Populate the information of both users...
        ImageView userimage = (ImageView) findViewById(R.id.challenge_details_user_picture);
        final ImageView userimageshare = (ImageView) toshareview.findViewById(R.id.challenge_details_user_picture);
        ImageView opponentimage = (ImageView) findViewById(R.id.challenge_details_opponent_picture);
        final ImageView opponentimageshare = (ImageView) toshareview.findViewById(R.id.challenge_details_opponent_picture);
        if(me.getMedia() != null && me.getMedia().getLocalUrl()!= null && !me.getMedia().getLocalUrl().equals("")) {
            ImageLoader.getInstance().displayImage("file://" + me.getMedia().getLocalUrl(), userimage);
            ImageLoader.getInstance().displayImage("file://" + me.getMedia().getLocalUrl(), userimageshare);
        }
        // The opponent's avatar is a relative path joined to Constants.getBaseURL(); the visible
        // view and the share view receive the same request.
        if(game.getOpponent() != null && game.getOpponent().getAvatarURL()!= null && !game.getOpponent().getAvatarURL().equals("")) {
            ImageLoader.getInstance().displayImage(
                    Constants.getBaseURL() + game.getOpponent().getAvatarURL(), opponentimage);
            ImageLoader.getInstance().displayImage(
                    Constants.getBaseURL() + game.getOpponent().getAvatarURL(), opponentimageshare);
        }

        // Opening the opponent's profile - unless it's a fake challenge
        if (game.getOpponent() != null && game.getOpponent().getId() != null && !game.isFake()) {
            final AppUser opponent = game.getOpponent();
            // The profile intent carries the opponent id, a fromchallenge flag, the full avatar
            // URL and the username when they are non-empty, and the first name as it is.
            opponentimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ChallengeDetailsActivity.this, UserProfileActivity.class);
                    i.putExtra("userid", opponent.getId());
                    i.putExtra("fromchallenge", true);

                    if(opponent.getAvatarURL() != null && !opponent.getAvatarURL().isEmpty()){
                        i.putExtra("userimage", Constants.getBaseURL() + opponent.getAvatarURL());
                    }
                    if (opponent.getUsername() != null && !opponent.getUsername().isEmpty()) {
                        i.putExtra("username", opponent.getUsername());
                    }
                    i.putExtra("name", opponent.getFirstname());

                    // The intent is built in both cases but is started only when this screen was
                    // not opened from that profile.
                    if (from_user){
                        ChallengeDetailsActivity.this.finish();
                    } else {
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                    }
                }
            });
        }

        TextView usertext = (TextView) findViewById(R.id.challenge_details_user_username);
        final TextView usertextshare = (TextView) toshareview.findViewById(R.id.challenge_details_user_username);
        usertext.setText(me.getUsername());
        usertextshare.setText(me.getUsername());

        TextView opponenttext = (TextView) findViewById(R.id.challenge_details_opponent_username);
        final TextView opponenttextshare = (TextView) toshareview.findViewById((R.id.challenge_details_opponent_username));
        opponenttext.setText(game.getOpponentUsername());
        opponenttextshare.setText(game.getOpponentUsername());

        // Hidden by default; only the unfinished-game branch shows it and assigns its click
        // action.
        continuebutton = (Button) findViewById(R.id.challenge_details_continue_game);
        continuebutton.setVisibility(View.GONE);

        TextView useranswers = (TextView) findViewById(R.id.challenge_details_user_correct_answers);
        TextView userscore = (TextView) findViewById(R.id.challenge_details_user_score);
        TextView statstitle = (TextView) findViewById(R.id.challenge_details_stats_title);
        LinearLayout stats1 = (LinearLayout) findViewById(R.id.challenge_details_stats_1);
        LinearLayout stats2 = (LinearLayout) findViewById(R.id.challenge_details_stats_2);

        TextView useranswersshare = (TextView) toshareview.findViewById(R.id.challenge_details_user_correct_answers);
        TextView userscoreshare = (TextView) toshareview.findViewById(R.id.challenge_details_user_score);
        TextView statstitleshare = (TextView) toshareview.findViewById(R.id.challenge_details_stats_title);
        LinearLayout stats1share = (LinearLayout) toshareview.findViewById(R.id.challenge_details_stats_1);
        LinearLayout stats2share = (LinearLayout) toshareview.findViewById(R.id.challenge_details_stats_2);

        // The finished path needs exactly QUESTION_NUMBER_DEFAULT played questions; a game with
        // fewer or no played questions takes the else branch, which offers continue or begin.
        if(game.getPlayedGame() != null && game.getPlayedGame().getQuestions() != null && game.getPlayedGame().getQuestions().size() == GameBuilder.QUESTION_NUMBER_DEFAULT) {
            //Populate the user, and opponent answers...
            if(game.getPlayedGame() != null && game.getPlayedGame().getQuestions() != null) {
                //Get the number of correct answers...
                Integer correct = 0;
                // A question counts only when getCorrectlyAnswered() equals 1. For example, seven
                // played questions with value 1 show 7, and that 7 is stored in usercorrectanswers
                // for the share text.
                for(int i=0; i<game.getPlayedGame().getQuestions().size(); i++)
                    if(game.getPlayedGame().getQuestions().get(i).getCorrectlyAnswered().equals(1))
                        correct++;
                useranswers.setText(correct.toString());
                useranswersshare.setText(correct.toString());
                usercorrectanswers = correct;
            } else {
                useranswers.setText("0");
                useranswersshare.setText("0");
            }
            // The total is taken from the stored game as it is, not summed from the played
            // questions here.
            userscore.setText(game.getUserTotalScore().toString());
            userscoreshare.setText(game.getUserTotalScore().toString());

            //If the opponent has finished the challenge...populate those answers
            if (game.getOpponentAnswersData() != null && !game.getOpponentAnswersData().isEmpty() && !game.getOpponentAnswersData().equals("[]") && game.getUserAnswersData() != null && !game.getUserAnswersData().isEmpty()){
                boolean result = true;
                // Per-question online artist scores are computed once. When either stored string
                // is missing or empty, they are rebuilt from both players' answer JSON; otherwise
                // populateQuestionsList uses the stored strings directly.
                if (game.getUserOnlineArtistScore() == null || game.getUserOnlineArtistScore().isEmpty() || game.getOpponentOnlineArtistScore() == null || game.getOpponentOnlineArtistScore().isEmpty()){
                    //The online artist scores are missing: calculate and store them from both users' answers
                    result = true;
                    ArrayList<APIChallengeResults> userResults;
                    ArrayList<APIChallengeResults> opponentResults;
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to keep the list's element type; without it the
                    // elements would not be deserialized as APIChallengeResults.
                    Type arrayListResultsType = new TypeToken<ArrayList<APIChallengeResults>>(){}.getType();
                    // A malformed JSON string makes fromJson throw; the empty list and
                    // result=false skip the calculation instead of letting the exception end
                    // onCreate.
                    try {
                        userResults = gson.fromJson(game.getUserAnswersData(), arrayListResultsType);
                    } catch (Exception ex){
                        userResults = new ArrayList<>();
                        result = false;
                    }
                    try {
                        opponentResults = gson.fromJson(game.getOpponentAnswersData(), arrayListResultsType);
                    } catch (Exception ex){
                        opponentResults = new ArrayList<>();
                        result = false;
                    }
                    // Both players' game types are looked up by their difficulty level; an unknown
                    // level returns null and blocks the calculation.
                    GameType userGameType = MusicnessSQLiteManager.getGameTypeByDifficultLevel(game.getUserGameType());
                    GameType opponentGameType = MusicnessSQLiteManager.getGameTypeByDifficultLevel(game.getOpponentGameType());
                    if (userGameType == null || opponentGameType == null){
                        result = false;
                    }
                    ArrayList<QuestionType> questionTypes = MusicnessSQLiteManager.getAllQuestionTypes();
                    if (questionTypes == null || questionTypes.size() == 0){
                        result = false;
                    }
                    // fromJson can return null without throwing, so null lists are checked
                    // separately from the parse failures above.
                    if (opponentResults == null || userResults == null){
                        result = false;
                    }
                    // winIsUser is false whenever the stored winner id differs from the current
                    // user's id; the calculator is told which side won.
                    boolean winIsUser = true;
                    if (!game.getWinnerId().equals(me.getId()))
                        winIsUser = false;
                    if (result) {
                        // OnlineScoreCalculator receives both answer lists, the winner flag, both
                        // game types and all question types, and produces one JSON array of scores
                        // per player.
                        OnlineScoreCalculator calculator = new OnlineScoreCalculator(userResults,
                                opponentResults, winIsUser, userGameType, opponentGameType, questionTypes);
                        JSONArray userOnlineArtistScore = calculator.getUserScores();
                        JSONArray opponentOnlineArtistScore = calculator.getOpponentScores();
                        // A score array is kept only when it has one entry per answer; for
                        // example, 10 answers need 10 scores. It is written to the database, so
                        // the next visit skips this block, and to the in-memory game that
                        // populateQuestionsList reads.
                        if (userOnlineArtistScore.length() == userResults.size()) {
                            MusicnessSQLiteManager.setUserOnlineArtistScore(game.getId(), userOnlineArtistScore.toString());
                            game.setUserOnlineArtistScore(userOnlineArtistScore.toString());
                        } else {
                            result = false;
                        }

                        if (opponentOnlineArtistScore.length() == opponentResults.size()) {
                            MusicnessSQLiteManager.setOpponentOnlineArtistsScore(game.getId(), opponentOnlineArtistScore.toString());
                            game.setOpponentOnlineArtistScore(opponentOnlineArtistScore.toString());
                        } else {
                            result = false;
                        }

                        // The question list is drawn only when both arrays were stored; otherwise
                        // the screen shows no per-question comparison.
                        if (result) {
                            populateQuestionsList();
                        }
                    }
                } else {
                    populateQuestionsList();
                }

                //Since both users have finished the game, we can say who won...
                winnerIsUser = true;
                if(game != null && game.getWinnerId() != null && !game.getWinnerId().equals(me.getId()))
                    winnerIsUser = false;

                // The winner badge is made visible in both the screen and the share layout, so the
                // shared image shows the same result.
                RelativeLayout winnerLayout = (RelativeLayout) findViewById(R.id.challenge_details_winner);
                winnerLayout.setVisibility(View.VISIBLE);
                final RelativeLayout winnerLayoutshare= (RelativeLayout) toshareview.findViewById(R.id.challenge_details_winner);
                winnerLayoutshare.setVisibility(View.VISIBLE);
                //Si gano el del oponente, hay que poner el cuadro donde el look del oponente ahora.
                if(!winnerIsUser) {
                    winnerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    winnerLayoutshare.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    //The loser's picture is shown darkened
                    if(me.getMedia() != null && me.getMedia().getLocalUrl()!= null && !me.getMedia().getLocalUrl().isEmpty()) {
                        // Reloading with a listener lets the loaded bitmap be wrapped before
                        // display; the same drawable also goes into the share view and replaces
                        // its earlier plain load.
                        ImageLoader.getInstance().displayImage("file://" + me.getMedia().getLocalUrl(), userimage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed load puts the no_cover drawable into both the visible
                                // and the share view.
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                                userimageshare.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The darkening is a LayerDrawable with the picture under a black
                                // ColorDrawable whose ARGB alpha byte is 0x99 (153 of 255, about
                                // 60% opaque). The StateListDrawable holds it under the empty
                                // state set, so it applies in every state.
                                Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                Drawable[] layers = new Drawable[2];
                                layers[0] = image;
                                layers[1] = new ColorDrawable(0x99000000);
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                StateListDrawable states = new StateListDrawable();
                                states.addState(new int[]{}, layerDrawable);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(states);
                                userimageshare.setImageDrawable(states);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_avatar, userimage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                                userimageshare.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                Drawable[] layers = new Drawable[2];
                                layers[0] = image;
                                layers[1] = new ColorDrawable(0x99000000);
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                StateListDrawable states = new StateListDrawable();
                                states.addState(new int[]{}, layerDrawable);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(states);
                                userimageshare.setImageDrawable(states);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                } else {
                    // When the user won, the opponent's picture is the one darkened. The remote
                    // avatar is used when present, otherwise the default avatar, and both outcomes
                    // are mirrored into the share view.
                    if (game != null && game.getOpponent() != null && game.getOpponent().getAvatarURL() != null && !game.getOpponent().getAvatarURL().isEmpty()) {
                        ImageLoader.getInstance().displayImage(Constants.getBaseURL() + game.getOpponent().getAvatarURL(), opponentimage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                                opponentimageshare.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                Drawable[] layers = new Drawable[2];
                                layers[0] = image;
                                layers[1] = new ColorDrawable(0x99000000);
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                StateListDrawable states = new StateListDrawable();
                                states.addState(new int[]{}, layerDrawable);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(states);
                                opponentimageshare.setImageDrawable(states);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_avatar, opponentimage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                                opponentimageshare.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                Drawable[] layers = new Drawable[2];
                                layers[0] = image;
                                layers[1] = new ColorDrawable(0x99000000);
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                StateListDrawable states = new StateListDrawable();
                                states.addState(new int[]{}, layerDrawable);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(states);
                                opponentimageshare.setImageDrawable(states);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                }

                //Aparece el botón de compartir porque ya no hay nada que jugar
                LinearLayout sharebar = (LinearLayout) findViewById(R.id.challenge_details_share_bar);
                sharebar.setVisibility(View.VISIBLE);

                // toshare is the visible container whose contents become the shared image.
                toshare = (LinearLayout) findViewById(R.id.challenge_details_to_share);
                // Setting both flags makes onPrepareOptionsMenu inflate the share menu the next
                // time the menu is prepared.
                share_finalized = true;
                inflate_menu = true;

                RelativeLayout btnShareFacebook = (RelativeLayout) findViewById(R.id.btnShareFacebook);
                btnShareFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A lost challenge (winnerIsUser false) shares the lost text. A win by
                        // difference: 1 or less (a tie included) is a small win, 6 or
                        // more is a big win, and 2 to 5 is a normal win. For example, 7 correct
                        // against 3 gives 4, a normal win. opponentcorrectanswers stays 0 unless
                        // the opponent's answers parsed.
                        Integer difference = Integer.valueOf(usercorrectanswers - opponentcorrectanswers);
                        String sharetext = "";
                        String url = "";
                        //Perdi
                        if (!winnerIsUser) {
                            sharetext = getString(R.string.share_challenge_lost);
                            url = getString(R.string.share_lost_challenge_result_facebook_url);
                            //Gane - diferencia muy pequena
                        } else if (difference <= 1) {
                            sharetext = getString(R.string.share_challenge_won_smalldif);
                            url = getString(R.string.share_won_challenge_result_smalldif_facebook_url);
                            //Gane - diferencia muy grande
                        } else if (difference >= 6) {
                            sharetext = getString(R.string.share_challenge_won_bigdif);
                            url = getString(R.string.share_won_challenge_result_bigdif_facebook_url);
                        }
                        //Gane
                        else {
                            sharetext = getString(R.string.share_challenge_won);
                            url = getString(R.string.share_won_challenge_result_facebook_url);
                        }
                        // The template placeholders are filled in order: $ becomes the opponent's
                        // username, # the app name literal and @ the platform URL. Replacing #
                        // before @ leaves any # inside the URL untouched.
                        sharetext = sharetext.replace("$", game.getOpponentUsername());
                        sharetext = sharetext.replace("#", "Musicness");
                        sharetext = sharetext.replace("@", url);

                        // The visible toshare container is saved as an image with a background
                        // added by ShareUtils, and the returned file path is what gets shared.
                        String path = ShareUtils.saveScreenshotAddBackground(ChallengeDetailsActivity.this, toshare);
                        // A null path means the image could not be saved, so nothing is shared;
                        // the analytics event below is still sent, with value 1 for a win or 0 for
                        // a loss.
                        if (path != null) {
                            ShareUtils.share(ChallengeDetailsActivity.this,
                                    "facebook.katana",
                                    path,
                                    getString(R.string.share_score_facebook_title),
                                    sharetext);
                        }

                        // Analytics - Tracking click
                        AnalyticsHelper.sendEvent(ChallengeDetailsActivity.this, "Share", "Share action", "Facebook - Challenge result", winnerIsUser ? 1L : 0L);
                    }
                });

                RelativeLayout btnShareTwitter = (RelativeLayout) findViewById(R.id.btnShareTwitter);
                btnShareTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sharetext = "";
                        // Uses the same win and loss thresholds as the Facebook button, with
                        // Twitter-specific URLs.
                        Integer difference = Integer.valueOf(usercorrectanswers - opponentcorrectanswers);
                        String url = "";
                        //Perdi
                        if (!winnerIsUser) {
                            sharetext = getString(R.string.share_challenge_lost);
                            url = getString(R.string.share_lost_challenge_result_twitter_url);
                            //Gane - diferencia muy pequena
                        } else if (difference <= 1) {
                            sharetext = getString(R.string.share_challenge_won_smalldif);
                            url = getString(R.string.share_won_challenge_result_smalldif_twitter_url);
                            //Gane - diferencia muy grande
                        } else if (difference >= 6) {
                            sharetext = getString(R.string.share_challenge_won_bigdif);
                            url = getString(R.string.share_won_challenge_result_bigdif_twitter_url);
                        }
                        //Gane
                        else {
                            sharetext = getString(R.string.share_challenge_won);
                            url = getString(R.string.share_won_challenge_result_twitter_url);
                        }
                        // Here @ is replaced by the URL before # becomes a handle that starts with
                        // @; in the reverse order that handle's own @ would also be turned into
                        // the URL.
                        sharetext = sharetext.replace("$", game.getOpponentUsername());
                        sharetext = sharetext.replace("@", url);
                        sharetext = sharetext.replace("#", "@obmevo");

                        // The screenshot step matches the Facebook button; only the tag and the
                        // title passed to ShareUtils.share differ.
                        String path = ShareUtils.saveScreenshotAddBackground(ChallengeDetailsActivity.this, toshare);

                        if (path != null) {
                            ShareUtils.share(ChallengeDetailsActivity.this,
                                    "twi",
                                    path,
                                    "Musicness",
                                    sharetext);
                        }

                        // Analytics - Tracking click
                        AnalyticsHelper.sendEvent(ChallengeDetailsActivity.this, "Share", "Share action", "Twitter - Challenge result", winnerIsUser ? 1L : 0L);

                    }
                });

                RelativeLayout btnShareAll = (RelativeLayout) findViewById(R.id.btnShareAll);
                btnShareAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the text and URL with the same thresholds as the other buttons,
                        // but this button shares text only, without a screenshot.
                        Integer difference = Integer.valueOf(usercorrectanswers - opponentcorrectanswers);
                        String sharetext = "";

                        //Perdi
                        String url = "";
                        if (!winnerIsUser) {
                            sharetext = getString(R.string.share_challenge_lost);
                            url = getString(R.string.share_lost_challenge_result_whatsapp_url);
                            //Gane - diferencia muy pequena
                        } else if (difference <= 1) {
                            sharetext = getString(R.string.share_challenge_won_smalldif);
                            url = getString(R.string.share_won_challenge_result_smalldif_whatsapp_url);
                            //Gane - diferencia muy grande
                        } else if (difference >= 6) {
                            sharetext = getString(R.string.share_challenge_won_bigdif);
                            url = getString(R.string.share_won_challenge_result_bigdif_whatsapp_url);
                        }
                        //Gane
                        else {
                            sharetext = getString(R.string.share_challenge_won);
                            url = getString(R.string.share_won_challenge_result_whatsapp_url);
                        }
                        sharetext = sharetext.replace("$", game.getOpponentUsername());
                        sharetext = sharetext.replace("#", "Musicness");
                        sharetext = sharetext.replace("@", url);

                        // Builds a plain-text ACTION_SEND intent pinned to the WhatsApp package
                        // and wraps it in a chooser titled "Share with".
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setType("text/plain");
                        String text = sharetext;
                        waIntent.setPackage("com.whatsapp");

                        if (waIntent != null) {
                            waIntent.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(Intent.createChooser(waIntent, "Share with"));
                            // Analytics - Tracking click
                            AnalyticsHelper.sendEvent(ChallengeDetailsActivity.this, "Share", "Share action", "Facebook - Challenge result", winnerIsUser ? 1L : 0L);
                        } else {
                            shareOnAll();
                        }
                    }
                });

                //Si es la primera vez que un usuario entra, aparecerá una explicación de las stats...
                Preferences preferences = new Preferences(getBaseContext());
                // The preference is written right after the first dialog is shown, so the two-step
                // explanation appears on only one visit, whether or not both dialogs are accepted.
                if (!preferences.readBoolean(Constants.PREFERENCES_CHALLENGE_EXPLANATION_SHOWN)) {
                    showDialog();
                    preferences.writeBoolean(Constants.PREFERENCES_CHALLENGE_EXPLANATION_SHOWN, true);
                }
            }
        } else {
            // For an unfinished game, the stats sections are hidden, the user's count and score
            // show "-", and the menu stays empty.
            inflate_menu = false;
            statstitle.setVisibility(View.GONE);
            stats1.setVisibility(View.GONE);
            stats2.setVisibility(View.GONE);
            useranswers.setText("-");
            userscore.setText("-");

            //Dibujar los botones de continuar o jugar
            continuebutton.setVisibility(View.VISIBLE);
            // Some but not all questions have been played, so the button resumes the stored game.
            // invalidateOptionsMenu makes the system prepare the menu again, and with inflate_menu
            // false it comes out empty.
            if(game.getPlayedGame() != null && game.getPlayedGame().getQuestions() != null && game.getPlayedGame().getQuestions().size() < GameBuilder.QUESTION_NUMBER_DEFAULT && game.getPlayedGame().getQuestions().size() > 0) {
                invalidateOptionsMenu();
                continuebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        continueChallenge();
                    }
                });
            } else if(game.getPlayedGame() == null || game.getPlayedGame().getQuestions() == null || game.getPlayedGame().getQuestions().size() == 0) {
                // No questions have been played, so the button reads Begin and passes the game's
                // artist ids and the opponent's id to beginChallenge.
                continuebutton.setText(getString(R.string.begin));
                continuebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // game.getArtists() is parsed on each click, so the ids reflect the game
                        // object at that moment.
                        ArrayList<Integer> artistsids = GlobalFunctions.parseIntegerArray(game.getArtists());
                        beginChallenge(artistsids, game.getOpponentId());
                    }
                });
            }
        }

        //Si ya tiene data el opponent lo pintamos en pantalla...
        if(game.getOpponentAnswersData() != null && !game.getOpponentAnswersData().equals("") && !game.getOpponentAnswersData().equals("[]")) {
            // Both labels start at "-" and are replaced by the count only when parsing succeeds.
            TextView opponentanswers = (TextView) findViewById(R.id.challenge_details_opponent_correct_answers);
            opponentanswers.setText("-");
            TextView opponentanswersshare = (TextView) toshareview.findViewById(R.id.challenge_details_opponent_correct_answers);
            opponentanswersshare.setText("-");
            //Contamos cuantos aciertos tuvo el oponente...
            Type arrayListResultsType = new TypeToken<ArrayList<APIChallengeResults>>(){}.getType();
            Gson gson = new Gson();
            try {
                // The count goes into opponentcorrectanswers. The share listeners set up earlier
                // read this field at click time, so they see the value even though it is assigned
                // later in onCreate. For example, 6 correct entries show 6.
                ArrayList<APIChallengeResults> opponentResults = gson.fromJson(game.getOpponentAnswersData(), arrayListResultsType);
                Integer count = 0;
                for(int i=0; i<opponentResults.size(); i++)
                    if(opponentResults.get(i).isCorrect())
                        count++;
                opponentanswers.setText(count.toString());
                opponentanswersshare.setText(count.toString());
                opponentcorrectanswers = count;
            } catch(Exception ex) {
                opponentanswers.setText("-");
                opponentanswersshare.setText("-");
            }

            TextView opponentscore = (TextView) findViewById(R.id.challenge_details_opponent_score);
            // The total score is set outside the try, so it appears even when counting the answers
            // failed.
            opponentscore.setText(game.getOpponentTotalScore().toString());
            TextView opponentscoreshare = (TextView) toshareview.findViewById(R.id.challenge_details_opponent_score);
            opponentscoreshare.setText(game.getOpponentTotalScore().toString());
        }

        //Obviously, the common artists (after the first layout: the tiles are sized from the grid's width)
        findViewById(R.id.challenge_details_artists).post(new Runnable() { public void run() { populateGameArtists(); } });
    }

    /**
     * Rebuilds the menu each time it is prepared; clear() comes first so repeated calls do not
     * stack items, and returning true displays the menu even when it is empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if(inflate_menu && !share_finalized)
            getMenuInflater().inflate(R.menu.challenge_details, menu);
        else if(inflate_menu && share_finalized) {
            getMenuInflater().inflate(R.menu.challenge_details_share, menu);
        }

        return true;
    }

    /**
     * Returns true without inflating anything, because onPrepareOptionsMenu builds the real items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The three checks are independent ifs, and the item is passed to the superclass afterwards in
     * every case. Home closes the screen, action_settings resumes the game and share_all runs the
     * generic share.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_settings) {
            continueChallenge();
        }

        if (id == R.id.share_all) {
            shareOnAll();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one square tile per artist id of the game to both the visible grid and the share grid,
     * skipping ids missing from the local database. onCreate posts it to run after layout so that
     * the grid's width is known.
     */
    private void populateGameArtists() {
        //Muestra los artistas comunes de los usuarios
        GridLayout artistsgrid = (GridLayout) findViewById(R.id.challenge_details_artists);
        final GridLayout artistsgridshare = (GridLayout) toshareview.findViewById(R.id.challenge_details_artists);

        MusicnessSQLiteManager.getInstance(this);
        ArrayList<Integer> artistsIds = GlobalFunctions.parseIntegerArray(game.getArtists());
        // A null or empty id list, or a layout without the grid, leaves both grids empty.
        if(artistsIds != null && artistsIds.size() > 0 && artistsgrid != null) {
            for(int j=0; j<artistsIds.size(); j++) {
                final Artist artist = MusicnessSQLiteManager.getArtist(artistsIds.get(j));
                if(artist == null)
                    continue;

                final SquareRelativeLayout relativeLayout = (SquareRelativeLayout) getLayoutInflater().inflate(R.layout.layout_user_profile_common_item, null, false);
                final ImageView artistimage = (ImageView) relativeLayout.findViewById(R.id.user_profile_common_image);

                final SquareRelativeLayout relativeLayoutshare = (SquareRelativeLayout) getLayoutInflater().inflate(R.layout.layout_user_profile_common_item, null, false);
                final ImageView artistimageshare = (ImageView) relativeLayoutshare.findViewById(R.id.user_profile_common_image);
                //Obtenemos la imagen de alguno de los albumes
                String url = "";
                // The first album with a non-empty local artwork path supplies the tile image;
                // when there is none, url stays empty and no_cover is shown instead.
                for(int k=0; k<artist.getAlbums().size(); k++) {
                    Album album = artist.getAlbums().get(k);
                    if(album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null && !album.getArtworkMedia().getLocalUrl().equals("")) {
                        url = "file://" + album.getArtworkMedia().getLocalUrl();
                        break;
                    }
                }

                if(!url.equals("")) {
                    ImageLoader.getInstance().displayImage(url, artistimage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageView imageView = (ImageView) view;
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            artistimageshare.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Unlike the darkened player pictures, the translucent layer here
                            // (alpha 0x55) appears only while the tile is pressed, and the plain
                            // image is the default state.
                            Drawable image = new BitmapDrawable(getResources(), loadedImage);
                            Drawable[] layers = new Drawable[2];
                            layers[0] = image;
                            layers[1] = new ColorDrawable(0x55000000);
                            LayerDrawable layerDrawable = new LayerDrawable(layers);
                            StateListDrawable states = new StateListDrawable();
                            // StateListDrawable uses the first entry that matches, so the pressed
                            // entry must come before the empty state set, which matches every
                            // state.
                            states.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
                            states.addState(new int[]{}, image);
                            ImageView imageView = (ImageView) view;
                            imageView.setImageDrawable(states);
                            artistimageshare.setImageDrawable(states);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    artistimage.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                    artistimageshare.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                }

                GridLayout parentGridLayout = artistsgrid;
                // Each tile is a square with side equal to the grid width divided by the column
                // count; for example, 1080 px over 3 columns gives 360 by 360. Before the first
                // layout the width would read 0.
                int width = parentGridLayout.getWidth()/parentGridLayout.getColumnCount();
                GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
                lparams.width = width;
                lparams.height = width;

                // Only the visible tile opens the artist's profile; the share tile gets no click
                // action.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChallengeDetailsActivity.this, ArtistProfileActivity.class);
                        intent.putExtra("artistid", artist.getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                    }
                });

                artistsgrid.addView(relativeLayout, lparams);
                artistsgridshare.addView(relativeLayoutshare, lparams);
            }
        }
    }

    /**
     * Function that launches ChallengeActivity with the user information to continue her game
     */
    private  void continueChallenge() {
        // The user's game type id, question type ids and artist ids come from the stored game; the
        // two id lists are JSON integer arrays that Gson parses below.
        final Integer gametypeid = game.getUserGameType();
        final String questiontypes = game.getUserQuestionTypes();
        final String artists = game.getArtists();
        Type arrayListType = new TypeToken<ArrayList<Integer>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<Integer> questiontypesids = null;
        ArrayList<Integer> artistsids = null;
        // If parsing throws, questiontypesids is null and the task at the end of the method is not
        // executed, so the request does nothing.
        try {
            questiontypesids = gson.fromJson(questiontypes, arrayListType);
            artistsids = gson.fromJson(artists, arrayListType);
        } catch (Exception ex) {
            questiontypesids = null;
        }
        final ArrayList<Integer> finalquestiontypesids = questiontypesids;
        final ArrayList<Integer> finalartistsids = artistsids;
        // The task shows a progress dialog, builds the questionnaires off the main thread, then
        // dismisses the dialog and either opens ChallengeActivity or shows a notification.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            BuildGameDialogFragment dialog = null;
            boolean shown = false;

            @Override
            protected void onPreExecute() {
                dialog = new BuildGameDialogFragment();
                dialog.show(getFragmentManager(), BuildGameDialogFragment.TAG);
            }

            @Override
            protected Void doInBackground(Void... params) {
                MusicnessSQLiteManager.getInstance(getBaseContext());
                GameType gameType = MusicnessSQLiteManager.getGameType(gametypeid);
                ArrayList<QuestionType> questionTypes = new ArrayList<>();
                // Each stored id is resolved from the database one at a time, and the lists keep
                // the stored order.
                for(int i=0; i<finalquestiontypesids.size(); i++) {
                    questionTypes.add(MusicnessSQLiteManager.getQuestionType(finalquestiontypesids.get(i)));
                }
                ArrayList<Artist> selectedArtists = new ArrayList<>();
                for(int i=0; i<finalartistsids.size(); i++) {
                    selectedArtists.add(MusicnessSQLiteManager.getArtist(finalartistsids.get(i)));
                }

                GameBuilder gameBuilder = new GameBuilder(gameType, selectedArtists, questionTypes, getBaseContext());
                // When GameBuilder reports that the game cannot be built, questionnaires is not
                // assigned here.
                if(!gameBuilder.checkGameAvailability()) {
                    shown = false;
                } else {
                    questionnaires = gameBuilder.buildGame();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(dialog != null) {
                    dialog.dismiss();
                }

                // A null questionnaires list leads to the not-enough-data notification.
                if(questionnaires == null && !shown)
                    showNotification(getString(R.string.not_enough_data_to_build_game));
                else {
                    //Check that the builded game is correct
                    if(!shown) {
                        // Each questionnaire must have exactly four responses; any other count
                        // marks the build as failed and shows the same notification.
                        boolean correctybuilt = true;
                        for(int j=0; j<questionnaires.size(); j++) {
                            if (questionnaires.get(j).getResponses().size() < 4 || questionnaires.get(j).getResponses().size() > 4) {
                                correctybuilt = false;
                            }
                        }

                        if(correctybuilt) {
                            //Lanzar la actividad para jugar el game
                            //Count the correct answers and the score obtained so far
                            Integer numberofcorrect = 0;
                            Integer score = 0;
                            for(int i=0; i<game.getPlayedGame().getQuestions().size(); i++) {
                                if (game.getPlayedGame().getQuestions().get(i).getCorrectlyAnswered().equals(1)) {
                                    numberofcorrect++;
                                    score += game.getPlayedGame().getQuestions().get(i).getScore();
                                }
                            }

                            Intent i = new Intent(ChallengeDetailsActivity.this, ChallengeActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("questionnaires", questionnaires);
                            b.putSerializable("game", game.getPlayedGame());
                            // questionIndex is the index of the last played question; for example,
                            // 4 played questions give 3.
                            b.putSerializable("questionIndex", game.getPlayedGame().getQuestions().size()-1);
                            b.putSerializable("correct", numberofcorrect);
                            b.putSerializable("score", score);
                            i.putExtras(b);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                        } else {
                            showNotification(getString(R.string.not_enough_data_to_build_game));
                        }
                    }
                }
            }
        };

        //Lanzar el task
        if(finalquestiontypesids != null && gametypeid != null && artistsids != null)
            task.execute();
    }

    /**
     * Opens ChooseLevelActivity to start this challenge, passing the artist ids, this challenge's
     * id, the opponent's id as "challenged", a challenge flag, and is_mine set to false.
     */
    private void beginChallenge(ArrayList<Integer> artistsIds, Integer challenged) {
        Intent i = new Intent(this, ChooseLevelActivity.class);
        i.putExtra(Constants.EXTRA_ARTIST_LIST,artistsIds);
        i.putExtra("challengeid", challengeid);
        i.putExtra("challenge", true);
        i.putExtra("challenged", challenged);
        i.putExtra("is_mine", false);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
    }

    /**
     * Draws one row per question comparing both players: each side's picture (darkened when
     * wrong), online score and time, plus the artist's cover. It draws nothing unless both answer
     * lists and both score arrays are non-empty, equal in length, and still match after the
     * opponent data is reordered.
     */
    private void populateQuestionsList() {
        // Cache of the artists already loaded, searched before querying the database for each row.
        ArrayList<Artist> artists = new ArrayList<>();

        MusicnessSQLiteManager.getInstance(this);
        String stringUserOnlineScores = game.getUserOnlineArtistScore();
        String stringOpponentOnlineScores = game.getOpponentOnlineArtistScore();
        String stringUserAnswersData = game.getUserAnswersData();
        String stringOpponentAnswersData = game.getOpponentAnswersData();

        Type arrayListResultsType = new TypeToken<ArrayList<APIChallengeResults>>() {
        }.getType();
        JSONArray userOnlineScores, opponentOnlineScores;

        // A malformed score string resets both arrays to empty, which fails the size check below.
        try {
            userOnlineScores = new JSONArray(stringUserOnlineScores);
            opponentOnlineScores = new JSONArray(stringOpponentOnlineScores);
        } catch (JSONException e) {
            e.printStackTrace();
            userOnlineScores = new JSONArray();
            opponentOnlineScores = new JSONArray();
        }
        ArrayList<APIChallengeResults> userResults;
        ArrayList<APIChallengeResults> opponentResults;
        Gson gson = new Gson();
        // Both answer lists are parsed inside one try, so a failure in either resets both.
        try {
            userResults = gson.fromJson(stringUserAnswersData, arrayListResultsType);
            opponentResults = gson.fromJson(stringOpponentAnswersData, arrayListResultsType);
        } catch (Exception ex) {
            ex.printStackTrace();
            userResults = new ArrayList<>();
            opponentResults = new ArrayList<>();
        }
        // For example, 10 user answers and 10 opponent answers with 10 scores on each side pass
        // this check; 10 answers against 9 draw nothing.
        if (userResults.size() > 0 && opponentResults.size() > 0 && userResults.size() == opponentResults.size() && userOnlineScores.length() > 0 && opponentOnlineScores.length() > 0 && userOnlineScores.length() == opponentOnlineScores.length()) {
            //Put the opponent's answers and scores in the same order as the user's questions
            ArrayList<APIChallengeResults> orderedOpponentResults = GlobalFunctions.orderOpponentAnswersData(userResults, opponentResults);
            JSONArray orderedOpponentOnlineScores = GlobalFunctions.orderOpponentOnlineScores(orderedOpponentResults, opponentOnlineScores);

            //FOR DEBUG PURPOSES
            Util.logwtf(this, "OrderedOpponentOnlineScores = " + orderedOpponentOnlineScores.toString());

            // After reordering, the opponent's answers and scores must still have one entry per
            // user answer.
            if (orderedOpponentResults.size() == userResults.size() && orderedOpponentOnlineScores.length() == userResults.size()) {
                TextView titleresults = (TextView) findViewById(R.id.challenge_details_questions_title);
                titleresults.setVisibility(View.VISIBLE);
                LinearLayout results_list = (LinearLayout) findViewById(R.id.challenge_details_questions_list);
                results_list.setVisibility(View.VISIBLE);
                // removeAllViews lets the list be rebuilt without duplicating rows.
                results_list.removeAllViews();
                for (int i = 0; i < userResults.size(); i++) {
                    final APIChallengeResults result = userResults.get(i);
                    APIChallengeResults opponentResult = orderedOpponentResults.get(i);

                    final View v = getLayoutInflater().inflate(R.layout.layout_challenge_details_question_item, null);

                    ImageView imageUser = (ImageView) v.findViewById(R.id.challenge_details_question_user_picture);
                    ImageView opponentUser = (ImageView) v.findViewById(R.id.challenge_details_question_opponent_picture);
                    // A correct answer shows the user's picture plain; a wrong one loads it
                    // through a listener that overlays the translucent black layer.
                    if (result.isCorrect()) {
                        String imageURI = "";
                        if (me.getMedia() != null && me.getMedia().getLocalUrl() != null && !me.getMedia().getLocalUrl().equals("")) {
                            imageURI = "file://" + me.getMedia().getLocalUrl();
                        } else {
                            imageURI = "drawable://" + R.drawable.default_avatar;
                        }
                        ImageLoader.getInstance().displayImage(imageURI, imageUser);
                    } else {
                        String imageURI = "";
                        if (me.getMedia() != null && me.getMedia().getLocalUrl() != null && !me.getMedia().getLocalUrl().equals("")) {
                            imageURI = "file://" + me.getMedia().getLocalUrl();
                        } else {
                            imageURI = "drawable://" + R.drawable.default_avatar;
                        }
                        ImageLoader.getInstance().displayImage(imageURI, imageUser, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                Drawable[] layers = new Drawable[2];
                                layers[0] = image;
                                layers[1] = new ColorDrawable(0x99000000);
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                StateListDrawable states = new StateListDrawable();
                                states.addState(new int[]{}, layerDrawable);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(states);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    // The opponent's picture follows the same rule, using the remote avatar when
                    // present and the default avatar otherwise.
                    if (opponentResult.isCorrect()) {
                        String imageOpponentURI = "";
                        if (game.getOpponent() != null && game.getOpponent().getAvatarURL() != null && !game.getOpponent().getAvatarURL().equals("")) {
                            imageOpponentURI = Constants.getBaseURL() + game.getOpponent().getAvatarURL();
                        } else {
                            imageOpponentURI = "drawable://" + R.drawable.default_avatar;
                        }
                        ImageLoader.getInstance().displayImage(imageOpponentURI, opponentUser);
                    } else {
                        String imageOpponentURI = "";
                        if (game.getOpponent() != null && game.getOpponent().getAvatarURL() != null && !game.getOpponent().getAvatarURL().equals("")) {
                            imageOpponentURI = Constants.getBaseURL() + game.getOpponent().getAvatarURL();
                        } else {
                            imageOpponentURI = "drawable://" + R.drawable.default_avatar;
                        }

                        ImageLoader.getInstance().displayImage(imageOpponentURI, opponentUser, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Drawable image = new BitmapDrawable(getResources(), loadedImage);
                                Drawable[] layers = new Drawable[2];
                                layers[0] = image;
                                layers[1] = new ColorDrawable(0x99000000);
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                StateListDrawable states = new StateListDrawable();
                                states.addState(new int[]{}, layerDrawable);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(states);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    //Populate the information
                    TextView question_number = (TextView) v.findViewById(R.id.challenge_details_question_question);
                    // The # in the question_number string becomes the one-based index, so the row
                    // at index 0 reads as question 1.
                    question_number.setText(getString(R.string.question_number).replace("#", String.valueOf(i + 1)));

                    ImageView coverimage = (ImageView) v.findViewById(R.id.challenge_details_question_cover);
                    Integer artistid = result.getArtist_id();
                    Artist artist = null;
                    // The cache is scanned linearly by artist id before any database lookup.
                    for (int j = 0; j < artists.size(); j++) {
                        if (artists.get(j).getId().equals(artistid))
                            artist = artists.get(j);
                    }
                    //Now populate the data from the user and the opponent scores,time and images...

                    //STEP1. populate scores values
                    TextView userScore = (TextView) v.findViewById(R.id.challenge_details_question_user_score);
                    TextView opponentScore = (TextView) v.findViewById(R.id.challenge_details_question_opponent_score);

                    // optJSONObject returns null for a missing or non-object entry, and in that
                    // case the score shows 0 in the default color.
                    JSONObject userScoreObject = userOnlineScores.optJSONObject(i);
                    Integer userScoreValue = 0;
                    if (userScoreObject != null) {
                        // The user's entry is keyed by the artist id as a string, and a missing
                        // key reads as 0. Negative values show in red as "- n" (for example, -5
                        // becomes "- 5"), positive ones show in green as "+ n", and zero is red
                        // only for a wrong answer.
                        userScoreValue = userScoreObject.optInt(result.getArtist_id().toString(), 0);
                        if (userScoreValue < 0) {
                            userScore.setTextColor(getResources().getColor(R.color.red));
                            userScore.setText("- " + userScoreValue * -1);
                        } else if (userScoreValue > 0) {
                            userScore.setTextColor(getResources().getColor(R.color.green));
                            userScore.setText("+ " + userScoreValue.toString());
                        } else {
                            if (!result.isCorrect())
                                userScore.setTextColor(getResources().getColor(R.color.red));
                            userScore.setText(userScoreValue.toString());
                        }
                    } else {
                        userScore.setText(userScoreValue.toString());
                    }
                    JSONObject opponentScoreObject = orderedOpponentOnlineScores.optJSONObject(i);
                    Integer opponentScoreValue = 0;
                    if (opponentScoreObject != null) {
                        // The opponent's object is read through its first key, whatever artist id
                        // that key holds; an object with no keys gives 0.
                        @SuppressWarnings("unchecked") Iterator<String> keys = opponentScoreObject.keys();
                        String arid = "";
                        if (keys.hasNext()) {
                            arid = keys.next();
                        }
                        opponentScoreValue = opponentScoreObject.optInt(arid, 0);
                        if (opponentScoreValue < 0) {
                            opponentScore.setTextColor(getResources().getColor(R.color.red));
                            opponentScore.setText("- " + opponentScoreValue * -1);
                        } else if (opponentScoreValue > 0) {
                            opponentScore.setTextColor(getResources().getColor(R.color.green));
                            opponentScore.setText("+ " + opponentScoreValue.toString());
                        } else {
                            if (!opponentResult.isCorrect())
                                opponentScore.setTextColor(getResources().getColor(R.color.red));
                            opponentScore.setText(opponentScoreValue.toString());
                        }
                    } else {
                        opponentScore.setText(opponentScoreValue.toString());
                    }

                    //STEP2. populate times values
                    TextView userTime = (TextView) v.findViewById(R.id.challenge_details_question_user_time);
                    TextView opponentTime = (TextView) v.findViewById(R.id.challenge_details_question_opponent_time);

                    // The stored time is divided by 100 and rounded to one decimal; for example,
                    // 1234 gives 12.34 and is shown as 12.3 s.
                    double userTimeValue = result.getTime() / 100.0;
                    double finalUserTimeValue = Math.round(userTimeValue * 10.0) / 10.0;
                    userTime.setText(finalUserTimeValue + " s");

                    // The time label is made visible only for a correct answer; otherwise it keeps
                    // the visibility set in the row layout.
                    if (result.isCorrect()) {
                        userTime.setVisibility(View.VISIBLE);
                    }

                    double opponentTimeValue = opponentResult.getTime() / 100.0;
                    double finalOpponentTimeValue = Math.round(opponentTimeValue * 10.0) / 10.0;
                    opponentTime.setText(finalOpponentTimeValue + " s");

                    if (opponentResult.isCorrect()) {
                        opponentTime.setVisibility(View.VISIBLE);
                    }

                    // On a cache miss the artist is read from the database, and any artist found
                    // is appended to the cache.
                    if (artist == null) {
                        artist = MusicnessSQLiteManager.getArtist(artistid);
                    }

                    if (artist != null) {
                        artists.add(artist);
                        //Obtenemos la imagen de alguno de los albumes
                        String url = "";
                        for (int k = 0; k < artist.getAlbums().size(); k++) {
                            Album album = artist.getAlbums().get(k);
                            if (album.getArtworkMedia() != null && album.getArtworkMedia().getLocalUrl() != null && !album.getArtworkMedia().getLocalUrl().equals("")) {
                                url = "file://" + album.getArtworkMedia().getLocalUrl();
                                break;
                            }
                        }

                        // Uses the same cover rule as the artist grid: the first album with local
                        // artwork, otherwise no_cover.
                        if (!url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, coverimage);
                        } else {
                            coverimage.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
                        }
                    }

                    // setMinimumHeight takes pixels, so 120 is not scaled by screen density.
                    v.setMinimumHeight(120);
                    results_list.addView(v);
                }
            }
        }
    }

    /**
     * Creates a bitmap to be shared from the toshareview
     * @return the rendered toshareview
     */
    private Bitmap getStatsToShareView() {
        // Lays out the detached toshareview at the screen width with unconstrained height and
        // draws it into a new ARGB_8888 bitmap. A view that is not attached must be measured and
        // laid out by hand before draw() produces anything. For a 1080 px wide screen and a
        // measured height of 1600 px, the bitmap is 1080 by 1600, about 6.9 MB at 4 bytes per
        // pixel.
        toshareview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        toshareview.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        toshareview.layout(0, 0, toshareview.getMeasuredWidth(), toshareview.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(toshareview.getMeasuredWidth(), toshareview.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        toshareview.draw(c);
        return bitmap;
    }

    /**
     * Each acceptance advances showingDialog, so accepting A shows B, and accepting B moves it to
     * 2, which shows nothing more.
     */
    @Override
    public void onAccept() {
        showingDialog++;
        showDialog();
        return;
    }

    /**
     * Chooses explanation A or B by the value of showingDialog, each with its own title and text
     * strings.
     */
    private void showDialog() {
        if (showingDialog.equals(0)) {
            AlertDialog dialog = AlertDialog.newInstance(getString(R.string.challenge_results_A_explanation), getString(R.string.challenge_results_A));
            dialog.show(getFragmentManager(), AlertDialog.TAG);
        } else if (showingDialog.equals(1)) {
            AlertDialog dialog = AlertDialog.newInstance(getString(R.string.challenge_results_B_explanation), getString(R.string.challenge_results_B));
            dialog.show(getFragmentManager(), AlertDialog.TAG);
        }
    }

    /**
     * Generic share from the menu, with the same text and screenshot flow as the buttons. The lost
     * text is chosen here by a negative answer difference: 4 against 6 gives -2 and the lost text,
     * while 5 against 5 gives 0 and the small-win text.
     */
    private void shareOnAll() {
        Integer difference = Integer.valueOf(usercorrectanswers - opponentcorrectanswers);
        String sharetext = "";

        //Perdi
        String url = "";
        if (difference < 0) {
            sharetext = getString(R.string.share_challenge_lost);
            url = getString(R.string.share_lost_challenge_result_other_url);
            //Gane - diferencia muy pequena
        } else if (difference <= 1) {
            sharetext = getString(R.string.share_challenge_won_smalldif);
            url = getString(R.string.share_won_challenge_result_smalldif_other_url);
            //Gane - diferencia muy grande
        } else if (difference >= 6) {
            sharetext = getString(R.string.share_challenge_won_bigdif);
            url = getString(R.string.share_won_challenge_result_bigdif_other_url);
        }
        //Gane
        else {
            sharetext = getString(R.string.share_challenge_won);
            url = getString(R.string.share_won_challenge_result_other_url);
        }
        sharetext = sharetext.replace("$", game.getOpponentUsername());
        sharetext = sharetext.replace("#", "Musicness");
        sharetext = sharetext.replace("@", url);

        // toshare is assigned only in onCreate's finished-game branch, which is also the state in
        // which the share menu holding share_all is inflated.
        String path = ShareUtils.saveScreenshotAddBackground(ChallengeDetailsActivity.this, toshare);

        if (path != null) {
            ShareUtils.share(ChallengeDetailsActivity.this,
                    "all",
                    path,
                    "Musicness",
                    sharetext);
        }

        // Analytics - Tracking click
        AnalyticsHelper.sendEvent(ChallengeDetailsActivity.this, "Share", "Share action", "Other - Challenge result", winnerIsUser ? 1L : 0L);
    }
}
