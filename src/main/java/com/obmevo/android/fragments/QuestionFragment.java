/*
 * Runs one timed multiple-choice question of a game. It reads the question, running score and
 * position from its arguments and fills four answer buttons. It then either starts the answer
 * countdown at once or, for type 3 questions, first streams a song preview and starts the
 * countdown when the player is prepared. A tap or the countdown running out goes through
 * publishResults, which pauses the timers, saves the answer to the local database on a background
 * thread, highlights the correct option and, after two seconds, plays an animation before handing
 * the final score to the hosting activity's QuestionnaireListener. The flags clicked, answered,
 * questionLoaded, waitingQuestion, startedPlaying and disabled are shared by timers, lifecycle
 * callbacks and the click handler, so a pause and resume continues only the timers of the current
 * stage.
 */
package com.obmevo.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.PlayedGame;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Response;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.listeners.QuestionnaireListener;
import com.obmevo.android.util.CountDownTimerPausable;
import com.obmevo.android.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.io.IOException;

public class QuestionFragment extends Fragment implements View.OnClickListener {

    public static String TAG="QuestionFragment";

    // Parameteres
    Questionnaire questionnaire;
    /**
     * Running total before this question; publishResults adds this question's points to it and the
     * end animation counts up from it.
     */
    Integer score;
    /**
     * Zero-based position of this question in the game; the progress bar fill is (index + 1) * 100
     * out of totalQuestions * 100.
     */
    Integer index;
    /**
     * Game the answer is recorded against; its id is stored with each GameQuestion row.
     */
    PlayedGame game;
    /**
     * Created in onCreate but only set up for type 3 questions; once stopPreview releases it,
     * pausePreview and resumePreview rely on their catch blocks.
     */
    MediaPlayer mediaPlayer;

    // Listener
    QuestionnaireListener listener;

    // CountDown Timers
    CountDownTimerPausable countdownTime;
    /**
     * Turns the progress wheel one degree per 83 ms tick, separately from the 100 ms text timer.
     */
    CountDownTimerPausable countdownDegrees;
    /**
     * Two-second delay between an answer and the end animation; null until publishResults runs, so
     * every use checks for null.
     */
    CountDownTimerPausable countdownFinal;
    /**
     * Ten-second limit for the song preview to become ready; when it ends the listener is asked to
     * retry the question.
     */
    CountDownTimerPausable countdownLoadQuestion;

    // Control of Times
    Integer progress;
    /**
     * Accumulates milliseconds, not seconds: each 100 ms tick of countdownTime adds 100, and
     * getTotalScore turns it into whole seconds.
     */
    Integer seconds;
    /**
     * Set by stop(); once true, publishResults does nothing, so a result from a left game is
     * neither saved nor shown.
     */
    boolean disabled;

    // Colored answers
    boolean clicked=false;

    // Game Type (tutorial or not)
    private boolean tutorial=false;
    /**
     * Replaced in onCreate from the TOTAL argument.
     */
    private int totalQuestions=10;
    private TextView scoreTextView;
    /**
     * Set when a result is published; onResume then skips restarting the answer timers.
     */
    private boolean answered=false;
    /**
     * True once start() runs; it gates resuming countdownTime in onResume.
     */
    private boolean questionLoaded=false;
    /**
     * True only while the preview is loading, so onResume knows to continue the load timeout.
     */
    private boolean waitingQuestion=false;
    ProgressBar progressBar;
    /**
     * Set when the preview begins playing; onPause and onResume touch the player only after this.
     */
    boolean startedPlaying;
    /**
     * Each button's tag holds the Boolean correctness of its response, read later by markCorrect.
     */
    Button q1,q2,q3,q4;
    /**
     * pw shows the remaining time as text and as wheel degrees; pw_loader spins while the preview
     * loads.
     */
    ProgressWheel pw;
    ProgressWheel pw_loader;

    /**
     * Packs the arguments into a Bundle under the keys onCreate reads back; the Questionnaire and
     * PlayedGame go in as Serializable.
     */
    public static QuestionFragment newInstance(Questionnaire questionnaire, Integer total, Integer score, Integer index, PlayedGame game, boolean tutorial) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QUESTIONNAIRE", questionnaire);
        bundle.putInt("TOTAL", total);
        bundle.putInt("SCORE", score);
        bundle.putInt("INDEX", index);
        bundle.putSerializable("GAME", game);
        bundle.putBoolean("TUTORIAL", tutorial);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores all question state from the arguments, so the values survive the framework
        // recreating the fragment.
        Bundle bundle=getArguments();
        this.questionnaire=(Questionnaire)bundle.getSerializable("QUESTIONNAIRE");
        this.totalQuestions=bundle.getInt("TOTAL");
        this.score=bundle.getInt("SCORE");
        this.index=bundle.getInt("INDEX");
        this.game=(PlayedGame)bundle.getSerializable("GAME");
        this.tutorial=bundle.getBoolean("TUTORIAL",false);
        this.disabled = false;
        this.progress = 0;
        // A fresh player is created for every instance, even when the question has no preview.
        mediaPlayer = new MediaPlayer();
        seconds = 0;
        startedPlaying=false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        pw = (ProgressWheel) rootView.findViewById(R.id.pw_spinner);
        pw_loader=(ProgressWheel)rootView.findViewById(R.id.pw_loader);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBarTotal);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Initialize progress bar
        progressBar.setMax(totalQuestions*100);
        // The bar's scale is 100 units per question: for totalQuestions 10 and index 2 the max is
        // 1000 and the fill 300, so the current question already counts as reached.
        progressBar.setProgress(((index + 1) * 100));

        // Response i fills the i-th button and tags it with its correctness. Any exception is
        // swallowed, so with fewer than four responses the later buttons keep their layout text
        // and get no click listener.
        try{
            // Initialize Buttons
            q1=(Button)view.findViewById(R.id.option1);
            q1.setText(questionnaire.getResponses().get(0).getResponse());
            q1.setTag(questionnaire.getResponses().get(0).isCorrect());
            q1.setOnClickListener(this);

            q2=(Button)view.findViewById(R.id.option2);
            q2.setText(questionnaire.getResponses().get(1).getResponse());
            q2.setTag(questionnaire.getResponses().get(1).isCorrect());
            q2.setOnClickListener(this);

            q3=(Button)view.findViewById(R.id.option3);
            q3.setText(questionnaire.getResponses().get(2).getResponse());
            q3.setTag(questionnaire.getResponses().get(2).isCorrect());
            q3.setOnClickListener(this);

            q4=(Button)view.findViewById(R.id.option4);
            q4.setText(questionnaire.getResponses().get(3).getResponse());
            q4.setTag(questionnaire.getResponses().get(3).isCorrect());
            q4.setOnClickListener(this);

        }
        catch (Exception e){}

        // Initialize Top Title
        TextView text=(TextView)view.findViewById(R.id.question);
        // The question text may carry HTML markup, which is rendered rather than shown raw.
        text.setText(Html.fromHtml(questionnaire.getQuestion()));

        // Initialize Score
        scoreTextView=(TextView)view.findViewById(R.id.score);
        scoreTextView.setText(score.toString());

        ImageView imageexit=(ImageView)view.findViewById(R.id.exitgame);
        // In the tutorial the exit icon is hidden instead of wired, so the player cannot leave
        // through it.
        if (!tutorial) {
            imageexit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener!=null){
                        listener.exitGame();
                    }
                }
            });
        }
        else {
            imageexit.setVisibility(View.INVISIBLE);
        }

        //Initialize Question's Image (if type==2)
        ImageView image=(ImageView)view.findViewById(R.id.preview);
        // Only type 2 questions show an image, and it is loaded only when the local path is set,
        // not empty and points at an existing file; otherwise nothing is loaded into the view.
        if (questionnaire.getType()!=2){
            image.setVisibility(View.GONE);
        }
        else {
            image.setVisibility(View.VISIBLE);
            if (questionnaire.getMediaLocalURL()!=null){
                String localUrl=questionnaire.getMediaLocalURL();
                if(localUrl!=""){
                    File imgFle = new File(localUrl);
                    if(imgFle.exists()){
                        ImageLoader.getInstance().displayImage("file://" +imgFle.getAbsolutePath(), image);
                    }
                }
            }
        }

        // Initialize Count Down Timers
        prepareCountdowns();
        // Lock all buttons
        lockButtons(true);

        //If it's a preview question (type==3) then play it, otherwise play the count down
        if(questionnaire.getType()==3){
            playPreview();
        }
        else{
            // start() unlocks the buttons that were just locked, so non-preview questions are
            // answerable at once.
            start();
        }

    }



    /**
     * Builds the three question timers without starting them; start() and playPreview decide when
     * they run. The answer time is timeToAnswer * 100 milliseconds, so a value of 300 gives 30000
     * ms.
     */
    private void prepareCountdowns(){
        // Time to answer countdown; publishes a zero score when it ends
        countdownTime = new CountDownTimerPausable(questionnaire.getTimeToAnswer()*100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                double secondsLeft= (millisUntilFinished/1000.0);
                // Rounds to one decimal: 12345 ms left gives 12.345, times ten 123.45, rounded
                // 123, shown as 12.3.
                double finalValue= Math.round(secondsLeft*10.0)/10.0;
                pw.setText("" + finalValue);
                // Counts elapsed time in 100 ms steps for getTotalScore.
                seconds=seconds+100;
           }
            @Override
            public void onFinish() {
                pw.setText("0.0");
                // Running out of time is published as a wrong answer worth no points; a tap after
                // it is not scored.
                clicked=true;
                // Uses the same path as a wrong tap, so the database row, highlight and end
                // animation still happen.
                publishResults(0);
            }
        };

        // Countdown to load questions, asks to retry the question when finished
        countdownLoadQuestion = new CountDownTimerPausable(10000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Cleared so onResume does not restart this timeout after it has fired.
                waitingQuestion=false;
                if (listener!=null){
                    listener.retryQuestion();
                }
                pw.setText("0.0");
            }
        };
        // Countdown that moves the progress wheel in degrees
        Integer tickInterval=83;
        countdownDegrees = new CountDownTimerPausable(questionnaire.getTimeToAnswer()*100, tickInterval) {
            // Starting wheel value in degrees, scaled so 30000 ms is a full circle: timeToAnswer
            // 300 gives 360 - 360 = 0 and the wheel starts at 360; timeToAnswer 150 gives 180 and
            // the wheel starts half full. This field shadows the fragment's progress field.
            Integer progress = 360-(questionnaire.getTimeToAnswer()*100*360/30000);

            @Override
            public void onTick(long millisUntilFinished) {

                if(pw!=null){
                    pw.setProgress(360-progress);
                }
                // One degree per 83 ms tick, so 30000 ms is about 361 ticks, roughly the full 360
                // degrees.
                progress=progress+1;
            }

            @Override
            public void onFinish() {
                if (pw!=null){
                    pw.setProgress(0);
                }
            }
        };
    }

    /**
     * Makes the question playable: unlocks the answers, swaps the loader for the timer wheel and
     * starts both answer timers together so text and wheel stay in step.
     */
    private void start(){
        questionLoaded=true;
        lockButtons(false);
        pw_loader.setVisibility(View.GONE);

            pw.setVisibility(View.VISIBLE);

        countdownTime.start();
        countdownDegrees.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement QuestionnaireListener fails here with a message
            // naming it, rather than later at a callback.
            listener = (QuestionnaireListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement QuestionnaireListener");
        }
    }

    public void publishResults(Integer newScore){
        // Running total after this question, e.g. score 240 plus newScore 142 gives 382.
        final Integer finalscore=score+newScore;
        final Integer finalnewscore = newScore;
        final boolean correctlyAnswered;

        // If the score turns out to be 0 the question was incorrectly answered
        if(finalnewscore.equals(0)){
            correctlyAnswered=false;
        }
        else{
            correctlyAnswered=true;
        }

        // If the game is disabled, don't publish the results (the game was exited
        // abruptly)
        if (!disabled){

            // Pausing freezes getMillisRemaining, which both the database row and the end
            // animation read afterward.
            if (!countdownTime.isPaused())
                countdownTime.pause();
            if (!countdownDegrees.isPaused())
                countdownDegrees.pause();

            final boolean correct = correctlyAnswered;

            // The database writes run on a separate thread so the UI thread keeps drawing the
            // highlight and the wait.
            Thread thread=new Thread(new Runnable() {


                @Override
                public void run() {

                    // Save the answer into the local DB
                    Double remainingTime= (double)countdownTime.getMillisRemaining();
                    // Time used in milliseconds: with timeToAnswer 300 and 12000 ms remaining,
                    // 18000 ms is recorded.
                    Double timeWasted=(questionnaire.getTimeToAnswer()*100)-remainingTime;
                    // Passes -1 as the id; 1 or 0 records whether the answer was right.
                    GameQuestion question = new GameQuestion(-1,
                            correct ? 1 : 0,
                            timeWasted,
                            finalnewscore,
                            game.getId(),
                            questionnaire.getGameTypeId(),
                            questionnaire.getSong().getId()
                    );

                    MusicnessSQLiteManager.getInstance(getActivity()).insertOrUpdateGameQuestion(question);


                    // Update numbers for the local DB (count of correct in total questions)
                    if(correct){
                        // Per-artist counters: the correct count grows only on a right answer, the
                        // question count on every published result.
                        MusicnessSQLiteManager.
                                updateArtistNumberOfCorrectQuestionsAddingOne(questionnaire.
                                        getSong().
                                        getArtistId());
                    }
                    MusicnessSQLiteManager.
                            updateArtistNumberOfQuestionsAddingOne(questionnaire.
                                    getSong().
                                    getArtistId());
                }
            });

            thread.start();

            // Shows the correct option in green after both right and wrong answers; a wrong tap's
            // own button is already red.
            markCorrect();

            // Wait before playing the end animation
            countdownFinal = new CountDownTimerPausable(2000,2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    playEndAnimation(finalscore, correct);
                }
            };
            // Set before the wait starts, so a pause and resume during it continues only
            // countdownFinal.
            answered=true;
            countdownFinal.start();
        }
    }

    /**
     * Cancels every timer, releases the media player and sets disabled, so a later publishResults
     * call does nothing.
     */
    public void stop(){
        // countdownFinal exists only after publishResults, so before an answer it is left out.
        if (countdownTime!=null && countdownDegrees!=null){
            // Cancel all count down timers
            countdownTime.cancel();
            countdownDegrees.cancel();
            if (countdownFinal!=null)
                countdownFinal.cancel();
            // countdownLoadQuestion is created in prepareCountdowns together with countdownTime
            // and countdownDegrees, so it is non-null here.
            countdownLoadQuestion.cancel();

            // Stop the preview
            stopPreview();

        }
        // Disable the game (so when it comes back it doesn't count the progress)
        disabled=true;
    }

    // **********************
    // ** PREVIEW TO START **
    // **********************

    private void playPreview(){

        // Stop count down timers, they will be started by the preview
        if (countdownTime!=null && !countdownTime.isPaused()){
            // The answer timers are held until onPrepared calls start(), so a slow load does not
            // use up answering time.
            countdownTime.pause();
        }
        if (countdownDegrees!=null && !countdownDegrees.isPaused()){
            countdownDegrees.pause();
        }
        if (countdownFinal!=null && !countdownFinal.isPaused()){
            countdownFinal.pause();
        }
        // Start Count down to load question (if the player never starts, retry loading the questions)
        waitingQuestion=true;
        // The retry fires from countdownLoadQuestion's onFinish after 10000 ms unless onPrepared
        // pauses it first.
        countdownLoadQuestion.start();

        // Show the load animation center on the screen
        pw.setVisibility(View.GONE);
        // The loader wheel spins in place of the hidden timer wheel until start() hides it.
        pw_loader.spin();

        try {
            // Returning false from the error listener leaves MediaPlayer to its default handling,
            // which goes on to its completion callback.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            // Streams the song's preview URL; prepareAsync returns at once and onPrepared runs
            // when the stream is ready.
            mediaPlayer.setDataSource(questionnaire.getSong().getPreviewUrl());
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    waitingQuestion = false;
                    // Pausing the load timer stops the retry, and clearing waitingQuestion keeps
                    // onResume from starting it again.
                    if (countdownLoadQuestion!=null && !countdownLoadQuestion.isPaused())
                        countdownLoadQuestion.pause();
                    startedPlaying=true;
                    mp.start();

                    // Answer time starts only when the music starts playing.
                    start();
                }
            });

        } catch (IOException e) {
            // After an IOException nothing is started, so the ten-second load timeout is what
            // leads to a retry.
            Util.logwtf(this, "prepare mediaplayer failed");
        }
    }

    private void stopPreview(){
        if(mediaPlayer!=null){
            // Release frees the player for good; later pause or start calls on it throw, which the
            // catch blocks in pausePreview and resumePreview absorb.
            mediaPlayer.release();
        }
    }

    private void pausePreview(){
        // Exceptions, such as from a player in the wrong state, are ignored so the lifecycle
        // callback never fails here.
        try{
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }catch (Exception e){}
    }

    private void resumePreview() {
        if(mediaPlayer!=null){
            try{
                mediaPlayer.start();
            }catch(Exception e){}
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause all counters (time to answer and ticks)
        if (countdownTime!=null && !countdownTime.isPaused()){
            // Each timer is paused only if not already paused; countdownFinal is still null before
            // an answer.
            countdownTime.pause();
        }
        if (countdownDegrees!=null && !countdownDegrees.isPaused()){
            countdownDegrees.pause();
        }
        if (countdownFinal!=null && !countdownFinal.isPaused()){
            countdownFinal.pause();
        }
        if (countdownLoadQuestion!=null && !countdownLoadQuestion.isPaused()){
            countdownLoadQuestion.pause();
        }

        // If a question is currently playing and the player has started then stop it
        if(startedPlaying){
            pausePreview();
        }

    }

    /**
     * Continues by calling start() on the paused timers. Answer-stage timers are continued only
     * while no result is published; countdownFinal is continued regardless, covering a pause
     * during the two-second wait.
     */
    @Override
    public void onResume() {
        super.onResume();

        // If the player hasn't answered yet
        if (!answered){
            // If we were waiting for a question or it began playing
            if (waitingQuestion && countdownLoadQuestion!=null && countdownLoadQuestion.isPaused()){
                countdownLoadQuestion.start();
            }
            // If we started playing the game & the countdowns were paused, continue
            if (questionLoaded && countdownTime!=null && countdownTime.isPaused()){
                // questionLoaded keeps the answer countdown from starting while a preview is still
                // loading.
                countdownTime.start();
            }

            if (countdownDegrees!=null && countdownDegrees.isPaused()){
                countdownDegrees.start();
            }

        }

        // If only final countdown is paused, then continue it
        if (countdownFinal!=null && countdownFinal.isPaused()){
            countdownFinal.start();
        }
        // If the preview is playing then continue
        if (startedPlaying){
            resumePreview();
        }

    }

    /**
     * Scores a correct answer from the base score and whole seconds s = seconds / 1000 + 1, so
     * 3400 ms gives s = 4. Each time band adds a fixed bonus and a variable bonus scaled by
     * position within the band, and the sum is truncated to an integer.
     */
    private Integer getTotalScore() {
        Double baseScore=questionnaire.getScore();

        // The +1 makes s at least 1, so the first band [0,2) applies only to s = 1.
        Integer secondsItTookToAnswer=(seconds/1000)+1;

        float fixedLevelPercentage=0;
        // Fixed bonus by band: 35% under 2 s, 20% under 5, 10% under 10, 5% under 20 and none from
        // 20 on.
        fixedLevelPercentage=(secondsItTookToAnswer>=0 && secondsItTookToAnswer<2) ? 0.35f : fixedLevelPercentage;
        fixedLevelPercentage=(secondsItTookToAnswer>=2 && secondsItTookToAnswer<5) ? 0.20f : fixedLevelPercentage;
        fixedLevelPercentage=(secondsItTookToAnswer>=5 && secondsItTookToAnswer<10) ? 0.1f : fixedLevelPercentage;
        fixedLevelPercentage=(secondsItTookToAnswer>=10 && secondsItTookToAnswer<20) ? 0.05f : fixedLevelPercentage;


        float percentage=0;
        // Position within the band, from 0 toward 1; from 20 seconds on it keeps growing, e.g. s =
        // 30 gives 1.0.
        percentage=(secondsItTookToAnswer>=0 && secondsItTookToAnswer<2) ? (secondsItTookToAnswer-0)/2f : percentage;
        percentage=(secondsItTookToAnswer>=2 && secondsItTookToAnswer<5) ? (secondsItTookToAnswer-2)/3f : percentage;
        percentage=(secondsItTookToAnswer>=5 && secondsItTookToAnswer<10) ? (secondsItTookToAnswer-5)/5f : percentage;
        percentage=(secondsItTookToAnswer>=10 && secondsItTookToAnswer<20) ? (secondsItTookToAnswer-10)/10f : percentage;
        percentage=(secondsItTookToAnswer<0 || secondsItTookToAnswer>=20) ? (secondsItTookToAnswer-20)/10f : percentage;

        float variableLevelPercentage=0.05f;
        // Weight of the variable part per band, falling back to 0.05 from 20 seconds on.
        variableLevelPercentage=(secondsItTookToAnswer>0 && secondsItTookToAnswer<2) ? 0.15f : variableLevelPercentage;
        variableLevelPercentage=(secondsItTookToAnswer>=2 && secondsItTookToAnswer<5) ? 0.14999999f : variableLevelPercentage;
        variableLevelPercentage=(secondsItTookToAnswer>=5 && secondsItTookToAnswer<10) ? 0.1f : variableLevelPercentage;
        variableLevelPercentage=(secondsItTookToAnswer>=10 && secondsItTookToAnswer<20) ? 0.05f : variableLevelPercentage;


        // With base score 100: s = 1 gives 100 + 35 + 100 * 0.5 * 0.15 = 142.5, truncated to 142;
        // s = 15 gives 100 + 5 + 100 * 0.5 * 0.05 = 107.5, truncated to 107.
        return new Double(baseScore+
                baseScore*(fixedLevelPercentage)+
                baseScore*percentage*variableLevelPercentage
        ).intValue();

    }

    private void markCorrect(){
        QuestionnaireListener listener=this.listener;
        // Does nothing once onDetach has cleared the listener or if any button was not found.
        if (listener!=null && q1!=null && q2!=null && q3!=null && q4!=null){
            int halfGreen=getResources().getColor(R.color.half_green);
            if (q1.getTag().equals(true)){
                q1.setBackgroundColor(halfGreen);
            }
            if (q2.getTag().equals(true)){
                q2.setBackgroundColor(halfGreen);
            }
            if (q3.getTag().equals(true)){
                q3.setBackgroundColor(halfGreen);
            }
            if (q4.getTag().equals(true)){
                q4.setBackgroundColor(halfGreen);
            }
        }
    }

    private void lockButtons(boolean lock) {
        // Skipped unless all four buttons were found in onViewCreated; lock true makes them
        // unclickable.
        if (q1!=null && q2!=null && q3!=null && q4!=null){
            q1.setClickable(!lock);
            q2.setClickable(!lock);
            q3.setClickable(!lock);
            q4.setClickable(!lock);
        }
    }

    // When a click is listened we check if the selected option was correct
    @Override
    public void onClick(View v) {
        // Only the first tap is scored; later taps on any option fall through.
        if (!clicked){
            // Shadows the question index field; an unknown view id falls back to the first
            // response.
            Integer index=0;
            clicked=true;

            // Get the index of the response
            switch (v.getId()){
                case R.id.option1:
                    index=0;
                    break;
                case R.id.option2:
                    index=1;
                    break;
                case R.id.option3:
                    index=2;
                    break;
                case R.id.option4:
                    index=3;
                    break;
            }

            //Retrieve if it was correct
            if (questionnaire.getResponses().get(index).isCorrect()){
                // It was correct
                int halfGreen=getResources().getColor(R.color.half_green);
                v.setBackgroundColor(halfGreen);
                // getTotalScore reads seconds before publishResults pauses the timers.
                publishResults(getTotalScore());
            }
            else{
                // It was wrong
                int halfRed=getResources().getColor(R.color.half_red);
                v.setBackgroundColor(halfRed);
                publishResults(0);
            }

            //If media was playing stop it
            if(mediaPlayer!=null)
            {
                // Releases the player after any answer, so a playing preview stops as soon as the
                // player chooses.
                stopPreview();
            }
        }
    }

    /**
     * Runs the four end animations together for Constants.ANIMATION_DURATION, then reports the
     * total and correctness to the listener when the set ends.
     */
    private void playEndAnimation(final Integer finalscore, final boolean correctlyAnswered){
        // Put last progress
        Integer progressInit=(int)(Double.valueOf(countdownTime.getMillisRemaining())*360/30000);
        // progressInit converts remaining time to degrees: 12000 ms left gives 144. The wheel
        // animates from there back to its starting value, 360 - progress, e.g. 360 for
        // timeToAnswer 300.
        Integer progress = 360-(questionnaire.getTimeToAnswer()*100*360/30000);

        AnimatorSet set = new AnimatorSet();

        ValueAnimator degreesAnimator=ValueAnimator.ofInt(progressInit, 360-progress);
        degreesAnimator.setDuration(Constants.ANIMATION_DURATION);
        degreesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try{
                    // Exceptions in the update listeners are ignored, so a failing view update
                    // does not stop the animation set.
                    int animatedValue = (Integer)animation.getAnimatedValue();
                    pw.setProgress(animatedValue);
                }
                catch (Exception e){}
            }
        });

        // Advances the progress bar by one question, e.g. index 2 moves from 300 to 400.
        ValueAnimator progressAnimator=ValueAnimator.ofInt((index + 1) * 100, ((index + 2) * 100));
        progressAnimator.setDuration(Constants.ANIMATION_DURATION);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try{
                    int animatedValue = (Integer)animation.getAnimatedValue();
                    progressBar.setProgress(animatedValue);
                }
                catch (Exception e){}
            }
        });


        // Add score points animation
        ValueAnimator scoreAnimator=ValueAnimator.ofInt(score, finalscore);
        scoreAnimator.setDuration(Constants.ANIMATION_DURATION);
        scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try{
                    int animatedValue = (Integer)animation.getAnimatedValue();
                    scoreTextView.setText(((Integer)animatedValue).toString());
                }
                catch (Exception e){}
            }
        });

        // Counts the time text back up from what was left to the full answer time.
        ValueAnimator timeAnimator=ValueAnimator.ofFloat((float) countdownTime.getMillisRemaining(), (float) questionnaire.getTimeToAnswer()*100);
        timeAnimator.setDuration(Constants.ANIMATION_DURATION);
        timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try{
                    Float millisUntilFinished = (Float)animation.getAnimatedValue();
                    double secondsLeft= (millisUntilFinished.floatValue() /1000.0);
                    double finalValue= Math.round(secondsLeft*10.0)/10.0;
                    pw.setText("" + finalValue);
                }
                catch (Exception e){}
            }
        });

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is null after onDetach, so no result is reported if the fragment
                // left before the animation ended.
                if (listener!=null){
                    listener.publishResults(finalscore, correctlyAnswered);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Animate with the former array
        set.playTogether(degreesAnimator,progressAnimator,scoreAnimator,timeAnimator);
        set.setDuration(Constants.ANIMATION_DURATION);
        set.start();
    }

    public void stopPreparing(){
        if(mediaPlayer!=null ){
            // reset() returns the player to its idle state, abandoning any preparation in
            // progress.
            mediaPlayer.reset();
        }
    }


    @Override
    public void onDetach() {
        // Clearing the listener makes pending timer and animation callbacks skip their listener
        // calls.
        listener = null;
        super.onDetach();
    }

}
