package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.ExitGameDialogFragmentListener;
import com.obmevo.android.listeners.QuestionnaireListener;
import com.obmevo.android.listeners.RestartQuestionDialogFragmentListener;
import com.obmevo.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Runs one local game: one QuestionFragment per questionnaire, tagged TAG plus its index. The
 * played game is created here, scores come back through publishResults, and the local statistics
 * are saved in endGame before the songs played screen opens.
 */
public class GameActivity extends ActivityBase implements
		QuestionnaireListener, ExitGameDialogFragmentListener,
		RestartQuestionDialogFragmentListener {

	ArrayList<Questionnaire> questionnaires;
	Integer numberOfCorrectQuestions, totalScore, currentQuestionIndex;
	LinkedHashMap<Integer, Integer> scorePerArtist;
	ArrayList<Integer> artistsIds;
	PlayedGame game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		Bundle b = getIntent().getExtras();
		questionnaires = (ArrayList<Questionnaire>) b.getSerializable("questionnaires");
		currentQuestionIndex = -1;
		numberOfCorrectQuestions = 0;
		totalScore = 0;

		scorePerArtist = new LinkedHashMap<Integer, Integer>();
		artistsIds = new ArrayList<Integer>();
		for (int i = 0; i < questionnaires.size(); i++) {
			if (!artistsIds.contains(questionnaires.get(i).getSong().getArtistId())) {
				artistsIds.add(questionnaires.get(i).getSong().getArtistId());
			}
		}
		for (int i = 0; i < artistsIds.size(); i++) {
			scorePerArtist.put(artistsIds.get(i), 0);
		}

		if (savedInstanceState != null) {
			numberOfCorrectQuestions = savedInstanceState.getInt("correctQuestions", 0);
			totalScore = savedInstanceState.getInt("totalScore", 0);
			currentQuestionIndex = savedInstanceState.getInt("questionIndex", -1);
			game = (PlayedGame) savedInstanceState.getSerializable("game");
			scorePerArtist.putAll((HashMap<Integer, Integer>) savedInstanceState.getSerializable("scorePerArtist"));
			if (currentQuestionIndex.equals(-1)) {
				nextQuestion();
			}
		} else {
			// The question types chosen in ChooseLevelActivity were saved there just before this
			// activity was started.
			ArrayList<Integer> questionTypesIds = new Preferences(this).readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES);
			game = new PlayedGame(-1, questionTypesIds.toString(), 0, 0, GlobalFunctions.getToday(), 0, 0.0,
					questionnaires.get(0).getGameTypeId());
			MusicnessSQLiteManager.getInstance(this);
			game.setId(MusicnessSQLiteManager.insertOrUpdatePlayedGame(game));
			nextQuestion();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void nextQuestion() {
		currentQuestionIndex++;
		if (currentQuestionIndex < questionnaires.size()) {
			try {
				QuestionFragment currentFragment = (QuestionFragment) getFragmentManager()
						.findFragmentByTag(QuestionFragment.TAG + (currentQuestionIndex - 1));
				if (currentFragment != null) {
					currentFragment.stop();
					getFragmentManager().beginTransaction().remove(currentFragment).commit();
				}
				getFragmentManager().beginTransaction()
						.add(R.id.container,
								QuestionFragment.newInstance(questionnaires.get(currentQuestionIndex),
										questionnaires.size(), totalScore, currentQuestionIndex, game, false),
								QuestionFragment.TAG + currentQuestionIndex)
						.commit();
			} catch (Exception e) {
				Util.logwtf(this, "Activity died");
			}
		} else {
			showProgressDialog(getString(R.string.wait));
			MusicnessSQLiteManager.getInstance(this);
			PlayedGame stored = MusicnessSQLiteManager.getPlayedGame(game.getId());
			if (stored != null) {
				game = stored;
				Double totaltime = 0.0;
				if (game.getQuestions() != null) {
					for (int i = 0; i < game.getQuestions().size(); i++) {
						totaltime = totaltime + game.getQuestions().get(i).getResponseTime();
					}
				}
				game.setFinished(1);
				game.setTotalTime(totaltime);
				game.setTotalScore(totalScore);
				MusicnessSQLiteManager.insertOrUpdatePlayedGame(game);
			}
			endGame();
		}
	}

	@Override
	public void publishResults(Integer newScore, boolean correct) {
		// newScore is cumulative, so the difference is this question's points.
		Integer questionScore = newScore - totalScore;
		totalScore = newScore;
		if (correct) {
			numberOfCorrectQuestions++;
			Integer artistId = questionnaires.get(currentQuestionIndex).getSong().getArtistId();
			scorePerArtist.put(artistId, scorePerArtist.get(artistId) + questionScore);
		}
		nextQuestion();
	}

	@Override
	public void exitGame() {
		new ExitGameDialogFragment().show(getFragmentManager(), ExitGameDialogFragment.TAG);
	}

	@Override
	public void retryQuestion() {
		new RestartQuestionDialogFragment().show(getFragmentManager(), RestartQuestionDialogFragment.TAG);
	}

	private void endGame() {
		ArrayList<Song> songs = new ArrayList<Song>();
		for (int i = 0; i < questionnaires.size(); i++) {
			songs.add(questionnaires.get(i).getSong());
		}

		// Saved before the next screen opens: it reads these counters and starts their upload.
		updateStats();

		hideProgressDialog();

		Intent i = new Intent(this, SongsPlayedActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("challenge", false);
		b.putInt("gameid", game.getId());
		b.putSerializable("songs", songs);
		b.putInt("score", totalScore);
		b.putInt("numberOfCorrectQuestions", numberOfCorrectQuestions);
		b.putIntegerArrayList("artists", artistsIds);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
		finish();
	}

	/**
	 * Back is swallowed; leaving goes through the exit dialog instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onYesPressed() {
		// The current question is stored with no score before leaving.
		if (currentQuestionIndex >= 0 && currentQuestionIndex < questionnaires.size()) {
			Questionnaire questionnaire = questionnaires.get(currentQuestionIndex);
			MusicnessSQLiteManager.getInstance(this);
			MusicnessSQLiteManager.insertOrUpdateGameQuestion(new GameQuestion(-1, 0, 0.0, 0,
					game.getId(), questionnaire.getGameTypeId(), questionnaire.getSong().getId()));
			try {
				QuestionFragment currentFragment = (QuestionFragment) getFragmentManager()
						.findFragmentByTag(QuestionFragment.TAG + currentQuestionIndex);
				if (currentFragment != null) {
					currentFragment.stopPreparing();
					getFragmentManager().beginTransaction().remove(currentFragment).commit();
				}
			} catch (Exception e) {
				Util.logwtf(this, "Activity died");
			}
			// The statistics count only when quitting on the last question.
			if (currentQuestionIndex.equals(questionnaires.size() - 1)) {
				updateStats();
			}
		}
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	@Override
	public void onRestartPressed() {
		try {
			QuestionFragment currentFragment = (QuestionFragment) getFragmentManager()
					.findFragmentByTag(QuestionFragment.TAG + currentQuestionIndex);
			if (currentFragment != null) {
				currentFragment.stop();
				getFragmentManager().beginTransaction().remove(currentFragment).commit();
			}
		} catch (Exception e) {
			Util.logwtf(this, "Activity died");
		}
		// Stepping back one makes nextQuestion's increment land on the same question again.
		currentQuestionIndex--;
		nextQuestion();
	}

	@Override
	public void onNoPressed() {
		QuestionFragment fragment = (QuestionFragment) getFragmentManager()
				.findFragmentByTag(QuestionFragment.TAG + currentQuestionIndex);
		if (fragment != null) {
			fragment.publishResults(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("correctQuestions", numberOfCorrectQuestions);
		outState.putInt("totalScore", totalScore);
		outState.putInt("questionIndex", currentQuestionIndex);
		outState.putSerializable("game", game);
		outState.putSerializable("scorePerArtist", scorePerArtist);
		super.onSaveInstanceState(outState);
	}

	private void updateStats() {
		MusicnessSQLiteManager.getInstance(getApplication());
		MusicnessSQLiteManager.updateMyMaxScoreIfNeeded(totalScore);
		MusicnessSQLiteManager.updateMyTotalAnswersAdding(questionnaires.size());
		MusicnessSQLiteManager.updateMyTotalCorrectAnswersAdding(numberOfCorrectQuestions);
		MusicnessSQLiteManager.updateMyTotalPlayedGamesAdding(1);
		for (int i = 0; i < artistsIds.size(); i++) {
			MusicnessSQLiteManager.updateArtistNumberOfPlayedGamesAddingOne(artistsIds.get(i));
			MusicnessSQLiteManager.updateArtistMaxScoreIfNeeded(artistsIds.get(i), scorePerArtist.get(artistsIds.get(i)));
		}
	}
}
