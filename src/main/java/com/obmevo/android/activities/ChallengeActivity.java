/*
 * Runs a challenge game by showing one QuestionFragment per Questionnaire passed in the intent.
 * Each fragment is tagged with its index and reports back through publishResults, which adds to
 * the total and per-artist scores and advances to the next question. After the last question, the
 * PlayedGame is reloaded from the database, marked finished with its summed response time and
 * written back. endGame then starts a background thread that updates statistics and the online
 * game record, sends a last-played marker to the server, and opens SongsPlayedActivity. The
 * counters, index, game and per-artist map are saved in onSaveInstanceState and restored in
 * onCreate. The exit and restart dialogs call back into onYesPressed, onNoPressed and
 * onRestartPressed.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.PlayedGame;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.ExitGameDialogFragment;
import com.obmevo.android.dialogs.RestartQuestionDialogFragment;
import com.obmevo.android.fragments.QuestionFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.listeners.ExitGameDialogFragmentListener;
import com.obmevo.android.listeners.QuestionnaireListener;
import com.obmevo.android.listeners.RestartQuestionDialogFragmentListener;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeActivity extends ActivityBase implements
		QuestionnaireListener, ExitGameDialogFragmentListener,
		RestartQuestionDialogFragmentListener {

	ArrayList<Questionnaire> questionnaires;
	/**
	 * currentQuestionIndex is -1 before any question is shown. nextQuestion increments it before
	 * use, so the first call shows index 0.
	 */
	Integer numberOfCorrectQuestions, totalScore, currentQuestionIndex;
	/**
	 * Keyed by artist id, with one entry per distinct artist in artistsIds, kept in the order of
	 * first appearance.
	 */
	LinkedHashMap<Integer, Integer> scorePerArtist;
	ArrayList<Integer> artistsIds;
	PlayedGame game;
	/**
	 * Passed to every fragment and never set to true in this class.
	 */
	private boolean tutorial = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		questionnaires = new ArrayList<Questionnaire>();

		Bundle b = getIntent().getExtras();
		questionnaires = (ArrayList<Questionnaire>) b
				.getSerializable("questionnaires");
		game = (PlayedGame) b.getSerializable("game");
		currentQuestionIndex = b.getInt("questionIndex", -1);

		tutorial = false;

		numberOfCorrectQuestions = b.getInt("correct", 0);
		totalScore = b.getInt("score", 0);

		scorePerArtist = new LinkedHashMap<Integer, Integer>();
		artistsIds = new ArrayList<Integer>();

		// Removes duplicate artists while keeping their order. For example, songs by artists 7, 3,
		// 7 give [7, 3] and a map of {7:0, 3:0}.
		for (int i = 0; i < questionnaires.size(); i++) {
			if (!artistsIds.contains(questionnaires.get(i).getSong()
					.getArtistId())) {
				artistsIds
						.add(questionnaires.get(i).getSong().getArtistId());
			}
		}

		for (int i = 0; i < artistsIds.size(); i++) {
			scorePerArtist.put(artistsIds.get(i), 0);
		}

		// On recreation the saved counters and per-artist scores override the extras. A question
		// is only started if none was shown yet. Otherwise the fragment restored under the saved
		// index carries on.
		if (savedInstanceState != null) {
			numberOfCorrectQuestions = savedInstanceState.getInt(
					"correctQuestions", 0);
			totalScore = savedInstanceState.getInt("totalScore", 0);
			currentQuestionIndex = savedInstanceState.getInt("questionIndex",
					-1);
			game = (PlayedGame) savedInstanceState.getSerializable("game");
			// putAll overwrites the zero entries built above with the saved scores.
			scorePerArtist.putAll((HashMap<Integer, Integer>) savedInstanceState.getSerializable("scorePerArtist"));
			if (currentQuestionIndex.equals(-1)) {
				currentQuestionIndex = -1;
				startQuestionnaire();
			}
		} else {
			startQuestionnaire();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void startQuestionnaire() {
		nextQuestion();
	}

	/**
	 * Advances the index, removes the previous question's fragment (tag TAG + index - 1) and adds
	 * a new one tagged TAG + index. For example, after question 2 it removes TAG2 and adds TAG3.
	 * Fragment transaction failures are only logged.
	 */
	private void nextQuestion() {
		currentQuestionIndex++;
		if (currentQuestionIndex < questionnaires.size()) {
			Questionnaire questionnaire = questionnaires
					.get(currentQuestionIndex);

			try {
				QuestionFragment currentFragment = (QuestionFragment) getFragmentManager()
						.findFragmentByTag(
								QuestionFragment.TAG
										+ (currentQuestionIndex - 1));
				if (currentFragment != null) {
					currentFragment.stop();
					getFragmentManager().beginTransaction()
							.remove(currentFragment).commit();
				}
			} catch (Exception e) {
				Util.logwtf(this, "Activity died");
			}

			try {
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								QuestionFragment.newInstance(questionnaire,
										questionnaires.size(), totalScore,
										currentQuestionIndex, game, tutorial),
								QuestionFragment.TAG + currentQuestionIndex)
						.commit();
			} catch (Exception e) {
				Util.logwtf(this, "Activity died");
			}

		} else {
			// Reached once the index equals the number of questionnaires, that is, after the last
			// answer.
			showProgressDialog(getString(R.string.wait));

			MusicnessSQLiteManager.getInstance(this);

			if (game != null && game.getId() != null) {
				// The game is reloaded so that its questions list comes from the database rather
				// than from the extras.
				game = MusicnessSQLiteManager.getPlayedGame(game.getId());
				if (game != null && game.getQuestions() != null) {

					Integer totalscore = 0;
					Double totaltime = 0.0;

					// Sums the per-question scores and response times. For example, times of 2.5
					// and 3.0 give a total time of 5.5.
					for (int i = 0; i < game.getQuestions().size(); i++) {
						GameQuestion q = game.getQuestions().get(i);
						totalscore = totalscore + q.getScore();
						totaltime = totaltime + q.getResponseTime();
					}
					game.setFinished(1);
					game.setTotalTime(totaltime);
					game.setTotalScore(totalScore);

					MusicnessSQLiteManager.insertOrUpdatePlayedGame(game);

					endGame();
				}
			}
		}
	}

	@Override
	public void publishResults(Integer newScore, boolean correct) {
		// newScore is the running total, so the difference is this question's points. For example,
		// going from 300 to 450 adds 150 to the current song's artist, but only when the answer
		// was correct.
		Integer questionsScore = newScore - totalScore;
		totalScore = newScore;
		if (correct) {
			numberOfCorrectQuestions++;
			Integer scoreArtist = 0;
			// If the index is out of range, the lookup fails, the trace is printed and the artist
			// score falls back to 0.
			try {
				scoreArtist = scorePerArtist.get(questionnaires.get(
						currentQuestionIndex).getSong().getArtistId());
			} catch (IndexOutOfBoundsException e) {
				Util.printstacktrace(this, e);
			}
			scoreArtist += questionsScore;
			scorePerArtist.put(
					questionnaires.get(currentQuestionIndex).getSong()
							.getArtistId(), scoreArtist);
		}
		Util.logwtf(this,
				"Puntuación recibida del fragment: " + newScore.toString());

		nextQuestion();
	}

	@Override
	public void exitGame() {
		ExitGameDialogFragment exitGameDialogFragment = new ExitGameDialogFragment();
		exitGameDialogFragment.show(getFragmentManager(),
				ExitGameDialogFragment.TAG);
	}

	@Override
	public void retryQuestion() {
		RestartQuestionDialogFragment restartDialog = new RestartQuestionDialogFragment();
		restartDialog.show(getFragmentManager(),
				RestartQuestionDialogFragment.TAG);
	}

	private void endGame() {

		// Songs are collected in questionnaire order for the results screen.
		ArrayList<Song> songs = new ArrayList<Song>();
		for (int i = 0; i < questionnaires.size(); i++) {
			songs.add(questionnaires.get(i).getSong());
		}

		// The statistics thread starts before the upload and before this activity finishes, so it
		// runs on after the screen is gone.
		updatePlayedGameOnDB();

		uploadLastPlayedGame();

		hideProgressDialog();

		AnalyticsHelper.sendEvent(this, "Challenges", "Challenge finished",
				null, null);

		Intent i = new Intent(this, SongsPlayedActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("challenge", true);
		b.putSerializable("gameid", game.getId());
		b.putSerializable("songs", songs);
		b.putInt("score", totalScore);
		b.putInt("numberOfCorrectQuestions", numberOfCorrectQuestions);
		b.putIntegerArrayList("artists", artistsIds);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_fade_out);
		finish();
	}

	/**
	 * The back key does nothing during a challenge.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onYesPressed() {

		// Store the current question with no score before leaving:
		if (currentQuestionIndex >= 0
				&& currentQuestionIndex < questionnaires.size()) {
			GameQuestion question = new GameQuestion(-1, 0, 0.0, 0,
					game.getId(), questionnaires.get(currentQuestionIndex)
							.getGameTypeId(), questionnaires
							.get(currentQuestionIndex).getSong().getId());
			MusicnessSQLiteManager.getInstance(this);
			MusicnessSQLiteManager.insertOrUpdateGameQuestion(question);

			try {
				QuestionFragment currentFragment = (QuestionFragment) getFragmentManager()
						.findFragmentByTag(
								QuestionFragment.TAG + currentQuestionIndex);
				if (currentFragment != null) {
					// stopPreparing is used here instead of stop, which the other removal paths
					// use.
					currentFragment.stopPreparing();
					getFragmentManager().beginTransaction()
							.remove(currentFragment).commit();
				}
			} catch (Exception e) {
				Util.logwtf(this, "Activity died");
			}

			// Statistics and the upload run only when the abandoned question is the last one.
			// Leaving earlier skips both.
			if (currentQuestionIndex.equals((questionnaires.size() - 1))) {
				updatePlayedGameOnDB();

				uploadLastPlayedGame();
			}

		}

		Intent i = new Intent(this, MainActivity.class);
		// Clearing the task makes MainActivity the only screen left, so back cannot return to the
		// abandoned challenge.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();

	}

	@Override
	public void onRestartPressed() {
		try {
			QuestionFragment currentFragment = (QuestionFragment) getFragmentManager()
					.findFragmentByTag(
							QuestionFragment.TAG + currentQuestionIndex);
			if (currentFragment != null) {
				currentFragment.stop();
				getFragmentManager().beginTransaction().remove(currentFragment)
						.commit();
			}
		} catch (Exception e) {
			Util.logwtf(this, "Activity died");
		}

		// Stepping back one lets nextQuestion re-increment to the same index, so the same
		// questionnaire is shown again under the same tag. totalScore is not changed.
		currentQuestionIndex--;
		nextQuestion();
	}

	@Override
	public void onNoPressed() {

		QuestionFragment fragment = (QuestionFragment) getFragmentManager()
				.findFragmentByTag(QuestionFragment.TAG + currentQuestionIndex);
		// Nothing happens when no fragment carries the current index's tag.
		if (fragment != null) {
			fragment.publishResults(0);
		}
	}

	/**
	 * Runs the four updates in order off the UI thread. They read the activity's fields when the
	 * thread runs, not when it is started.
	 */
	private void updatePlayedGameOnDB() {

		// Stats
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				updateUserStats();
				updateArtistsNumberOfPlayedGames();
				updateArtistsMaxScore();
				updateOnlineGame();
			}
		});
		thread.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("correctQuestions", numberOfCorrectQuestions);
		outState.putInt("totalScore", totalScore);
		outState.putInt("questionIndex", currentQuestionIndex);
		outState.putSerializable("game", game);
		// The LinkedHashMap is stored as a Serializable, and onCreate reads it back as a HashMap
		// for putAll.
		outState.putSerializable("scorePerArtist", scorePerArtist);
		super.onSaveInstanceState(outState);
	}

	private void updateArtistsNumberOfPlayedGames() {
		MusicnessSQLiteManager
				.getInstance(getApplication());
		for (int i = 0; i < artistsIds.size(); i++) {
			MusicnessSQLiteManager
					.updateArtistNumberOfPlayedGamesAddingOne(artistsIds
							.get(i));
		}
	}

	private void updateArtistsMaxScore() {
		// Copies the list and map so the loop works on a snapshot taken when the thread reaches
		// this method.
		final ArrayList<Integer> finalartistsids = (ArrayList<Integer>) artistsIds
				.clone();
		final LinkedHashMap<Integer, Integer> finalscoreperartist = (LinkedHashMap<Integer, Integer>) scorePerArtist
				.clone();
		MusicnessSQLiteManager
				.getInstance(getApplication());
		Integer artist;
		Integer score;
		for (int i = 0; i < finalartistsids.size(); i++) {
			artist = finalartistsids.get(i);
			// Every id in the list has an entry, because onCreate puts a 0 for each artist.
			score = finalscoreperartist.get(artist);
			MusicnessSQLiteManager.updateArtistMaxScoreIfNeeded(
					artist, score);
		}
	}

	private void updateUserStats() {

		MusicnessSQLiteManager
				.getInstance(getApplication());
		// Update user scores
		MusicnessSQLiteManager
				.updateMyMaxScoreIfNeeded(totalScore);

		// ONLINE GAMES
		// Update user total plays
		MusicnessSQLiteManager
				.updateMyTotalAnswersAdding(currentQuestionIndex);

		// Update user total correct plays
		MusicnessSQLiteManager
				.updateMyTotalCorrectAnswersAdding(numberOfCorrectQuestions);

		// Update user total online plays
		MusicnessSQLiteManager
				.updateMyTotalOnlineAnswersAdding(currentQuestionIndex);

		// Update user total online correct plays
		MusicnessSQLiteManager
				.updateMyTotalOnlineCorrectAnswersAdding(numberOfCorrectQuestions);

		// Update user total online played games
		MusicnessSQLiteManager
				.updateMyTotalOnlinePlayedGamesAdding(1);
	}

	/**
	 * Writes the user's score and answers to the online game row, then lets the database decide a
	 * winner. The online wins counter goes up only when that check reports the user as the winner.
	 */
	private void updateOnlineGame() {
		// Set User Score
		if (game != null) {
			MusicnessSQLiteManager.getInstance(this);			
			MusicnessSQLiteManager.setUserScoreOnlineGameWithGamePlayedId(
					game.getId(), totalScore);
			// Get user answer data as JSONArray
			JSONArray jsonArray = MusicnessSQLiteManager.getUserAnswersDataJSON(
					game.getId(), false);
			// A shorter answer list is only logged; it is still stored.
			if (jsonArray.length() < GameBuilder.QUESTION_NUMBER_DEFAULT) {
				Util.logwtf(getBaseContext(), "UserAnswersData length "
						+ jsonArray.length());
			}
			MusicnessSQLiteManager.setUserAnswersDataWithGamePlayedId(
					game.getId(), jsonArray.toString());
			Util.logwtf(getBaseContext(), "UserAnswersData gameid "
					+ game.getId() + " = " + jsonArray.toString());
			// Calculate winner if possible
			boolean winnerIsUser = MusicnessSQLiteManager.calculateWinnerIfPossible(
					game.getId(), false);
			if (winnerIsUser) {
				MusicnessSQLiteManager.updateMyTotalOnlineGamesWonAdding(1);
			}
		}
	}
	
	/**
	 * Sends a PUT of {"game_type":1} to the last-played-game endpoint. Both success and failure
	 * are only logged.
	 */
	private void uploadLastPlayedGame() {
		
		final String url = Constants.getRequestsURL()
				+ Constants.URL_LAST_PLAYED_GAME;

		boolean send = true;

		JSONObject object = new JSONObject();
		try {
			object.put("game_type", 1);
		} catch (Exception e) {
			// send becomes false only if building the JSON throws, and in that case no request is
			// made.
			send = false;
		}

		if (send) {
			APICalls.putJSON(getBaseContext(), url, object,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {

							Util.logwtf(getBaseContext(),
									"Upload last played game success");

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							Util.logwtf(getBaseContext(),
									"Failed to upload last played game "
											+ responseString);

						}
					});
		}
	}
}
