/*
 * Robolectric tests that drive the app through a simulated Device against a local GameServer,
 * covering choosing a level, playing a solo game and the screens that follow it. Each test logs in
 * or starts fresh through the Journeys helpers. It picks a level and question types, then starts
 * the game from the continue menu item. It reads the game's questions from the serialized
 * "questionnaires" extra of GameActivity's intent and answers through option buttons whose Boolean
 * tag marks the right one. Time passes through idle in 100 ms steps on the main looper, and
 * dialogs and fragments are found by tag inside bounded waits. The results are checked both in the
 * server's player records and in the local SQLite manager.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmevo.android.activities.ChooseLevelActivity;
import com.obmevo.android.activities.GameActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.PostGameViewActivity;
import com.obmevo.android.activities.RegisterActivity;
import com.obmevo.android.activities.ScoreActivity;
import com.obmevo.android.activities.SearchArtistsActivity;
import com.obmevo.android.activities.SongsPlayedActivity;
import com.obmevo.android.activities.StoreActivity;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AddArtistDialogFragment;
import com.obmevo.android.dialogs.DownloadArtistDialogFragment;
import com.obmevo.android.dialogs.ExitGameDialogFragment;
import com.obmevo.android.dialogs.RegisterDialogFragment;
import com.obmevo.android.dialogs.SendReportAlbumDialogFragment;
import com.obmevo.android.dialogs.RestartQuestionDialogFragment;
import com.obmevo.android.fragments.BuyItemFragment;
import com.obmevo.android.fragments.NotificationFragment;
import com.obmevo.android.fragments.QuestionFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.global.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.Device;
import standin.server.GameServer;

/** Jobs 9, 10 and 11: choose the level, play a solo game, the screens after it. */
public class SoloGameTest extends AppTestCase {

	/**
	 * Game-type id of the level in the third row (child index 2) of the level screen; the tests
	 * unlock that row and then expect this id in the server's games list, the local game type and
	 * every questionnaire.
	 */
	private static final int HARD = 3;
	/**
	 * Each test instance starts its own server and points the app at it through useFromApp, so
	 * coins, games and feedback seen by one test come from its own server.
	 */
	private final GameServer server = GameServer.start().useFromApp();
	/**
	 * Holds the activities the test launches and the intents sent outside the app; every step
	 * below calls device.run() after a click so posted work settles before the next assertion.
	 */
	private final Device device = new Device();

	/**
	 * The app is ended before the server is stopped.
	 */
	@After
	public void stopServer() {
		endApp();
		server.stop();
	}

	/** Job 9: levels and question types from the DB, a locked level unlocked with coins, the game built, the choice restored. */
	@Test
	public void chooseLevelUnlocksWithCoinsBuildsTheGameAndKeepsTheChoice() {
		// Login returns the main screen once the account is signed in; the level screen below is
		// reached from it.
		MainActivity main = Journeys.login(device, "alice", "alice123");
		ChooseLevelActivity level = Journeys.chooseLevel(device, main, 3);
		LinearLayout levels = level.findViewById(R.id.game_types);
		// The server lists three levels and twelve question types; the third level is locked, so
		// its unlock button shows.
		assertEquals(3, levels.getChildCount());
		View hard = levels.getChildAt(2);
		assertEquals(View.VISIBLE, hard.findViewById(R.id.choose_level_unlock).getVisibility());
		assertEquals(12, ((LinearLayout) level.findViewById(R.id.question_types)).getChildCount());

		// Pressing continue before any question type is chosen must not start a game; the level
		// screen shows a notice instead.
		shadowOf(level).clickMenuItem(R.id.action_continue);
		device.run();
		// notice() reads the "MESSAGE" argument of the NotificationFragment, or null when no
		// notice is showing.
		assertEquals(level.getString(R.string.alert_choose_at_least_one_qt), notice(level));

		// The unlock button opens a BuyItemFragment found by its tag; its buy button spends coins
		// on the server.
		hard.findViewById(R.id.choose_level_unlock).performClick();
		device.run();
		BuyItemFragment buy = (BuyItemFragment) level.getFragmentManager().findFragmentByTag(BuyItemFragment.TAG);
		buy.getView().findViewById(R.id.dialog_buy_button_buy).performClick();
		// the screen is filled anew from the DB
		assertTrue("unlocked", device.waitFor(() -> levels.getChildAt(2).findViewById(R.id.choose_level_unlock).getVisibility() == View.GONE, 10000));
		// After the purchase the coin count is the same on the server and in the local DB (700),
		// and the level's purchased flag is 1 locally.
		assertEquals(700, server.player("alice").coins);
		assertTrue(server.player("alice").games.contains(HARD));
		assertEquals(Integer.valueOf(700), MusicnessSQLiteManager.getMe().getCurrency());
		assertEquals(Integer.valueOf(1), MusicnessSQLiteManager.getGameType(HARD).getPurchased());

		// Selecting the unlocked row and then "all" question types is the choice the game is built
		// from and that is stored in the preferences.
		levels.getChildAt(2).findViewById(R.id.layout_choose_level_item_container).performClick();
		level.findViewById(R.id.choose_level_all).performClick();
		GameActivity game = startGame(level);
		// Every one of the built questions must belong to the chosen level.
		for (Questionnaire q : questionnaires(game)) {
			assertEquals(Integer.valueOf(HARD), q.getGameTypeId());
		}
		// Choosing "all" stores question-type ids 1 to 5 as the last played types, together with
		// the level id.
		Preferences preferences = new Preferences(level);
		assertEquals(Integer.valueOf(HARD), preferences.readInteger(Constants.PREFERENCES_LAST_PLAYED_GAMELEVEL));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), preferences.readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES));

		// leave the game, come back: the last choice is selected
		main = exit(game);
		level = Journeys.chooseLevel(device, main, 3);
		LinearLayout restored = level.findViewById(R.id.game_types);
		// On the restored screen the first level row is not marked and the third is; among the
		// question types the fifth row (index 4) is marked and the eighth (index 7) is not.
		assertEquals(View.INVISIBLE, restored.getChildAt(0).findViewById(R.id.choose_level_selected).getVisibility());
		assertEquals(View.VISIBLE, restored.getChildAt(2).findViewById(R.id.choose_level_selected).getVisibility());
		LinearLayout types = level.findViewById(R.id.question_types);
		assertEquals(View.VISIBLE, types.getChildAt(4).findViewById(R.id.choose_level_selected).getVisibility());
		assertEquals(View.INVISIBLE, types.getChildAt(7).findViewById(R.id.choose_level_selected).getVisibility());
	}

	/**
	 * Job 10: ten questions with a preview and a cover among them; right answers fast and slow,
	 * wrong ones, one that times out, the exit dialog refused, a preview that does not load
	 * restarted. The points and the local statistics are saved.
	 */
	@Test
	public void soloGamePlaysTenQuestionsAndSavesTheStatistics() {
		MainActivity main = Journeys.login(device, "alice", "alice123");
		GameActivity game = null;
		// Games are built at random, so the game is rebuilt until one has a preview question after
		// the first question and an image question anywhere; the assertion stops this after eight
		// tries.
		for (int tries = 0; game == null; tries++) {
			assertTrue("a game with a preview and a cover", tries < 8);
			ChooseLevelActivity level = Journeys.chooseLevel(device, main, 3);
			level.findViewById(R.id.choose_level_all).performClick();
			game = startGame(level);
			// The first question's type is entered as 0, so a preview in first place does not
			// count; e.g. types [PREVIEW, IMAGE, TEXT...] give [0, IMAGE, TEXT...] and are
			// rejected unless a later preview exists.
			List<Integer> kinds = new ArrayList<Integer>();
			for (Questionnaire q : questionnaires(game)) {
				kinds.add(kinds.isEmpty() ? 0 : q.getType());
			}
			// the preview that fails to load is one after the first question; the cover may be any
			boolean previewAfterFirst = kinds.contains(GameBuilder.QUESTIONMODE_PLAYPREVIEW);
			// The first question's real type is appended, so the image check sees all ten types
			// while the preview check above did not see the first.
			kinds.add(questionnaires(game).get(0).getType());
			if (!previewAfterFirst || !kinds.contains(GameBuilder.QUESTIONMODE_IMAGE)) {
				// A rejected game is left through the exit dialog; main is updated so the next try
				// opens the level screen from the new main screen.
				main = exit(game);
				game = null;
			}
		}
		ArrayList<Questionnaire> questionnaires = questionnaires(game);
		// Finds the first preview question from index 1 on: each non-preview index sets -1, and
		// the loop stops as soon as a match leaves preview at its index, e.g. a preview at 4 gives
		// -1 for 1 to 3 and then 4.
		int preview = -1;
		for (int i = 1; i < 10 && preview < 0; i++) {
			preview = questionnaires.get(i).getType() == GameBuilder.QUESTIONMODE_PLAYPREVIEW ? i : -1;
		}
		String stuck = questionnaires.get(preview).getSong().getPreviewUrl();
		// Every media source gets a 30 s duration; the stuck preview's URL gets a preparation
		// delay of -1, so its player never finishes preparing, while all other sources prepare at
		// once (0).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, source.equals(DataSource.toDataSource(stuck)) ? -1 : 0));

		int right = 0;
		// An effectively final copy of game, needed because the lambdas below capture it.
		GameActivity playing = game;
		for (int i = 0; i < 10; i++) {
			if (i == preview) {
				String tag = QuestionFragment.TAG + i;
				// At the stuck preview, the test waits for its fragment and lets 10 s pass so that
				// the restart dialog appears.
				assertTrue(device.waitFor(() -> playing.getFragmentManager().findFragmentByTag(tag) != null, 10000));
				idle(10000);
				DialogFragment restart = dialog(game, RestartQuestionDialogFragment.TAG);
				// The provider is reset before the restart so the restarted question's preview
				// loads normally.
				ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
				// The stuck fragment's "mediaPlayer" field is read before the restart, so its
				// state can be checked after it is released.
				MediaPlayer stuckPlayer = (MediaPlayer) field(playing.getFragmentManager().findFragmentByTag(tag), "mediaPlayer");
				press(restart, DialogInterface.BUTTON_POSITIVE);
				// the question left unanswered lets its preview go
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(stuckPlayer).getState());
			}
			// question() waits until the fragment for this index exists and its first option is
			// clickable, which also covers the pause between questions.
			QuestionFragment question = question(game, i);
			// At question 3 the exit dialog is opened and refused (negative button); the game must
			// go on with the same question.
			if (i == 3) {
				question.getView().findViewById(R.id.exitgame).performClick();
				device.run();
				press(dialog(game, ExitGameDialogFragment.TAG), DialogInterface.BUTTON_NEGATIVE);
			}
			// Question 1 is answered after 6 s to get the slow score; question 0 is answered at
			// once for the fast score.
			if (i == 1) {
				idle(6000);
			}
			if (i == 9) {
				// the time runs out; a tap in the pause that follows scores nothing more
				for (int t = 0; t <= questionnaires.get(i).getTimeToAnswer() * 100 && !(Boolean) field(question, "answered"); t += 100) {
					// Time passes in 100 ms steps until the fragment's "answered" flag turns true
					// or the bound is reached: at most timeToAnswer + 1 steps, e.g. 16 steps for a
					// timeToAnswer of 15.
					idle(100);
				}
				// A right answer tapped after the timeout; its saved score is expected to be 0.
				option(question, true).performClick();
			} else {
				// Indices where i % 3 == 2 (2, 5 and 8) get a wrong answer, and the rest from 0 to
				// 8 a right one, so right ends at 6.
				option(question, i % 3 != 2).performClick();
				right += i % 3 != 2 ? 1 : 0;
			}
			// 3.5 s after each answer lets the result show and the next question appear.
			idle(3500);
		}
		// After the tenth question the app opens the songs played screen with one row per
		// question.
		assertTrue("songs played", device.waitFor(() -> device.find(SongsPlayedActivity.class) != null, 10000));
		SongsPlayedActivity songs = device.find(SongsPlayedActivity.class);
		assertEquals(10, ((android.widget.ListView) songs.findViewById(R.id.songs_played_list)).getCount());

		// The played game is read back from the DB by the "gameid" extra of the songs played
		// screen.
		List<GameQuestion> answers = MusicnessSQLiteManager.getPlayedGame(songs.getIntent().getExtras().getInt("gameid")).getQuestions();
		assertEquals(10, answers.size());
		// Each question's base score comes from its questionnaire: answer 0 must beat 1.4 times
		// its base, and answer 1 must lie strictly between its base and 1.2 times it.
		double base0 = questionnaires.get(0).getScore(), base1 = questionnaires.get(1).getScore();
		assertTrue("fast: " + answers.get(0).getScore(), answers.get(0).getScore() > base0 * 1.4);
		assertTrue("slow: " + answers.get(1).getScore(), answers.get(1).getScore() > base1 && answers.get(1).getScore() < base1 * 1.2);
		// The wrong answer at 2 and the timed-out question at 9 both score 0.
		assertEquals(Integer.valueOf(0), answers.get(2).getScore());
		assertEquals(Integer.valueOf(0), answers.get(9).getScore());
		int total = 0;
		for (GameQuestion answer : answers) {
			total += answer.getScore();
		}
		// These local statistics count this game only: one game, ten questions, the right answers
		// counted above, and a best score equal to the sum of the saved question scores.
		assertEquals(Integer.valueOf(1), MusicnessSQLiteManager.getNumberOfPlayedGames());
		assertEquals(Integer.valueOf(10), MusicnessSQLiteManager.getNumberOfQuestions());
		assertEquals(Integer.valueOf(right), MusicnessSQLiteManager.getNumberOfCorrectQuestions());
		assertEquals(Integer.valueOf(total), MusicnessSQLiteManager.getMaxScoreUser());
	}

	/**
	 * Job 11, after a one-artist game: the songs played (a song's album opened in the store, a
	 * wrong album reported), the score screen with the achievement text from the DB and the
	 * share, and the statistics uploaded to the server.
	 */
	@Test
	public void afterTheGameSongsPlayedScoreAndUpload() {
		MainActivity main = Journeys.login(device, "alice", "alice123");
		// The one-artist level is entered with 1 instead of 3.
		ChooseLevelActivity level = Journeys.chooseLevel(device, main, 1);
		// the achievements come in the same sync pass as the levels, after them: a player takes longer to play
		Preferences preferences = new Preferences(level);
		// Up to 90 s for the sync pass to store its achievements time stamp, which is later than
		// the levels' time stamp.
		assertTrue("achievements", device.waitFor(() -> preferences.readLong(Constants.PREFERENCES_LAST_UPDATE_ACHIEVEMENTS) > 0, 90000));
		level.findViewById(R.id.choose_level_all).performClick();
		GameActivity game = startGame(level);
		// All questions of a one-artist game share the first song's artist, which is used for the
		// subtitle and the server's per-artist statistics.
		int artist = questionnaires(game).get(0).getSong().getArtistId();
		for (int i = 0; i < 10; i++) {
			// The first seven answers are right and the last three wrong, matching the seven
			// correct answers expected on the server.
			option(question(game, i), i < 7).performClick();
			idle(3500);
		}
		assertTrue("songs played", device.waitFor(() -> device.find(SongsPlayedActivity.class) != null, 10000));
		SongsPlayedActivity songs = device.find(SongsPlayedActivity.class);
		ListView list = songs.findViewById(R.id.songs_played_list);
		assertEquals(10, list.getCount());
		// a row used again for a song with no album offers no store link
		View row = list.getAdapter().getView(0, null, list);
		((Song) list.getItemAtPosition(1)).setAlbum(null);
		// The row view built for position 0 is passed back as the recycled view for position 1,
		// whose album was cleared: its download button must be GONE, not left visible from the
		// first row.
		assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.songs_played_item_download).getVisibility());

		// Tapping the first row sends an ACTION_VIEW intent outside the app whose data is that
		// song's album store URL.
		shadowOf(list).performItemClick(0);
		device.run();
		Song first = (Song) list.getItemAtPosition(0);
		Intent store = device.outside().get(device.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(first.getAlbum().getiTunesUrl(), store.getDataString());

		// The report text is tapped before the row's report button; the button then opens the
		// album report dialog.
		songs.findViewById(R.id.songs_played_report_text).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.songs_played_item_report).performClick();
		device.run();
		DialogFragment report = dialog(songs, SendReportAlbumDialogFragment.TAG);
		report.getDialog().findViewById(R.id.dialog_report_album_yes).performClick();
		// The report reaches the server as one feedback entry whose message names the album.
		assertTrue("report sent", device.waitFor(() -> server.feedback().size() == 1, 10000));
		assertTrue(server.feedback().get(0).get("message").getAsString().contains("Album: " + first.getAlbum().getName()));

		// The expected score is the sum of the saved question scores of this game.
		int total = 0;
		for (GameQuestion answer : MusicnessSQLiteManager.getPlayedGame(songs.getIntent().getExtras().getInt("gameid")).getQuestions()) {
			total += answer.getScore();
		}
		// The continue text is tapped again on every poll until the score screen opens, within 10
		// s.
		assertTrue(device.waitFor(() -> {
			songs.findViewById(R.id.songs_played_continue_text).performClick();
			return device.find(ScoreActivity.class) != null;
		}, 10000));
		ScoreActivity score = device.find(ScoreActivity.class);
		// 1.1 s passes before the score text is read.
		idle(1100);
		assertEquals(String.valueOf(total), ((TextView) score.findViewById(R.id.score_score)).getText().toString());
		// The title and subtitle come from the achievement text stored during sync and from the
		// artist's name in the DB.
		assertEquals("Great game, you know your music.", ((TextView) score.findViewById(R.id.score_title)).getText().toString());
		assertEquals("I just played the " + MusicnessSQLiteManager.getArtistName(artist) + " quiz on Musicness!",
				((TextView) score.findViewById(R.id.score_subtitle)).getText().toString());
		// The share-all button sends a chooser intent out of the app.
		score.findViewById(R.id.btnShareAll).performClick();
		device.run();
		Intent share = device.outside().get(device.outside().size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());

		// the statistics go up with the next sync (every minute)
		assertTrue("uploaded", device.waitFor(() -> server.player("alice").stats.getOrDefault("total_played_games", 0) == 1
				&& server.player("alice").artistStats.getOrDefault(artist, java.util.Map.of()).getOrDefault("total_games", 0) == 1, 70000));
		// The uploaded totals match the game: ten answers, seven correct.
		assertEquals(Integer.valueOf(10), server.player("alice").stats.get("total_answers"));
		assertEquals(Integer.valueOf(7), server.player("alice").stats.get("total_correct_answers"));
	}

	/** An anonymous player is offered to register before unlocking; unlocking anyway without the coins opens the store with the notice. */
	@Test
	public void anonymousPlayerIsOfferedToRegisterAndShortCoinsOpenTheStore() {
		// A fresh install: the first run registers an anonymous player.
		Journeys.firstRun(device);
		device.top().findViewById(R.id.nuevoaqui).performClick();
		device.run();
		// The new-player button leads to the artist search screen.
		SearchArtistsActivity search = (SearchArtistsActivity) device.top();
		// a new player adds three artists
		for (int stored = 1; stored <= 3; stored++) {
			// An effectively final copy of the loop counter for the lambdas below.
			int count = stored;
			EditText text = search.findViewById(R.id.search);
			text.setText("a");
			text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			ListView found = search.findViewById(R.id.list);
			// A search for "a" lists one artist fewer after each added one: 4, 3 and then 2
			// results for the first, second and third search.
			assertTrue("found", device.waitFor(() -> found.getAdapter().getCount() == 5 - count, 10000));
			// The first result is picked and the add dialog confirmed; the wait ends once the DB
			// holds that many artists and the download dialog is gone.
			found.performItemClick(null, 0, found.getAdapter().getItemId(0));
			device.run();
			press(dialog(search, AddArtistDialogFragment.TAG), DialogInterface.BUTTON_POSITIVE);
			assertTrue("stored", device.waitFor(() -> MusicnessSQLiteManager.getAllArtistsIds().size() == count
					&& search.getFragmentManager().findFragmentByTag(DownloadArtistDialogFragment.TAG) == null, 60000));
		}
		// After the third artist the main screen opens.
		assertTrue("main screen", device.waitFor(() -> device.find(MainActivity.class) != null, 30000));
		// the main screen opens with the tips for a new player: Back leaves them
		for (int i = 0; i < 3 && device.top() instanceof PostGameViewActivity; i++) {
			// Back is pressed at most three times while the tips screen is on top.
			device.back();
		}

		// The level screen is opened from the main screen found on the device, since the tips may
		// have covered it.
		ChooseLevelActivity level = Journeys.chooseLevel(device, device.find(MainActivity.class), 1);
		View unlock = ((LinearLayout) level.findViewById(R.id.game_types)).getChildAt(2).findViewById(R.id.choose_level_unlock);
		unlock.performClick();
		device.run();
		View buy = level.getFragmentManager().findFragmentByTag(BuyItemFragment.TAG).getView().findViewById(R.id.dialog_buy_button_buy);
		// Buying as an anonymous player opens the register dialog before any coins are checked.
		buy.performClick();
		device.run();
		// Its positive button opens the register screen; that screen is finished to come back to
		// the level screen.
		press(dialog(level, RegisterDialogFragment.TAG), DialogInterface.BUTTON_POSITIVE);
		assertTrue(device.top() instanceof RegisterActivity);
		device.top().finish();
		device.run();

		buy.performClick();
		device.run();
		// Refusing to register goes on to the purchase; the player has too few coins, so the store
		// opens with that notice and the level stays locked.
		press(dialog(level, RegisterDialogFragment.TAG), DialogInterface.BUTTON_NEGATIVE);
		assertTrue("store", device.waitFor(() -> device.top() instanceof StoreActivity, 10000));
		assertEquals(level.getString(R.string.dont_have_enough_coins), notice(device.top()));
		assertEquals(Integer.valueOf(0), MusicnessSQLiteManager.getGameType(HARD).getPurchased());
		assertEquals(View.VISIBLE, unlock.getVisibility());
	}

	/**
	 * Job 9: two question types the server lists as one group, chosen with the others and played,
	 * come back chosen on the level screen, also after a level is unlocked there.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void aGroupOfQuestionTypesStaysChosenAfterTheGameAndAnUnlock() {
		// The server's question list is reached by reflection and the second type is given the
		// first type's server identifier, so the server lists both as one group.
		List<JsonObject> types = (List<JsonObject>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "model"), "questions");
		types.get(1).add("server_identifier", types.get(0).get("server_identifier"));
		MainActivity main = Journeys.login(device, "alice", "alice123");
		ChooseLevelActivity level = Journeys.chooseLevel(device, main, 3);
		level.findViewById(R.id.choose_level_all).performClick();
		main = exit(startGame(level));
		Preferences preferences = new Preferences(main);
		List<Integer> chosen = Arrays.asList(1, 2, 3, 4, 5);
		// Choosing all types and playing still stores ids 1 to 5.
		assertEquals(chosen, preferences.readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES));

		// A second game started straight from the restored choice must keep the same stored ids.
		main = exit(startGame(Journeys.chooseLevel(device, main, 3)));
		assertEquals(chosen, preferences.readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES));

		level = Journeys.chooseLevel(device, main, 3);
		LinearLayout levels = level.findViewById(R.id.game_types);
		// Unlocking a level on the screen refills it from the DB; the game started after that must
		// keep the stored ids.
		levels.getChildAt(2).findViewById(R.id.choose_level_unlock).performClick();
		device.run();
		((BuyItemFragment) level.getFragmentManager().findFragmentByTag(BuyItemFragment.TAG)).getView().findViewById(R.id.dialog_buy_button_buy).performClick();
		assertTrue("unlocked", device.waitFor(() -> levels.getChildAt(2).findViewById(R.id.choose_level_unlock).getVisibility() == View.GONE, 10000));
		startGame(level);
		assertEquals(chosen, preferences.readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES));
	}

	// ---- steps ----

	private GameActivity startGame(ChooseLevelActivity level) {
		// The continue menu item starts the game; the wait allows up to 20 s for the game to be
		// built.
		shadowOf(level).clickMenuItem(R.id.action_continue);
		assertTrue("game started", device.waitFor(() -> device.find(GameActivity.class) != null, 20000));
		return device.find(GameActivity.class);
	}

	/**
	 * The questions travel as a Serializable ArrayList in the intent extras; the unchecked cast
	 * relies on that.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<Questionnaire> questionnaires(GameActivity game) {
		return (ArrayList<Questionnaire>) game.getIntent().getExtras().getSerializable("questionnaires");
	}

	/** Leaves the game through its exit dialog; ends on the main screen. */
	private MainActivity exit(GameActivity game) {
		// The exit button of the first question's fragment is used, so this is called while
		// question 0 is on screen.
		question(game, 0).getView().findViewById(R.id.exitgame).performClick();
		device.run();
		press(dialog(game, ExitGameDialogFragment.TAG), DialogInterface.BUTTON_POSITIVE);
		assertTrue(device.waitFor(() -> device.top() instanceof MainActivity, 10000));
		return (MainActivity) device.top();
	}

	/** The question at that index once its answers can be clicked. */
	private QuestionFragment question(GameActivity game, int index) {
		// Question fragments are tagged with QuestionFragment.TAG plus their index, 0 to 9.
		String tag = QuestionFragment.TAG + index;
		assertTrue("question " + index, device.waitFor(() -> {
			Fragment f = game.getFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null && f.getView().findViewById(R.id.option1).isClickable();
		}, 10000));
		return (QuestionFragment) game.getFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Reads a private field declared in QuestionFragment by reflection; a missing field fails the
	 * test through an AssertionError.
	 */
	private static Object field(Fragment question, String name) {
		try {
			java.lang.reflect.Field field = QuestionFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(question);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Each option button's tag is a Boolean telling whether it is the right answer; the first
	 * button whose tag matches is returned.
	 */
	private static Button option(QuestionFragment question, boolean right) {
		for (int id : new int[] { R.id.option1, R.id.option2, R.id.option3, R.id.option4 }) {
			Button b = question.getView().findViewById(id);
			if (b.getTag().equals(right)) {
				return b;
			}
		}
		throw new AssertionError("no " + right + " answer");
	}

	/** Lets the time pass on the main looper's clock, a tenth of a second at a time. */
	private void idle(long millis) {
		// Whole 100 ms steps: a value that is not a multiple of 100 is rounded up, e.g. 150 gives
		// two steps, and posted work is run at the end.
		for (long t = 0; t < millis; t += 100) {
			Device.idleFor(Duration.ofMillis(100));
		}
		device.run();
	}

	/**
	 * Waits up to 5 s for a dialog fragment with this tag in the activity's fragment manager.
	 */
	private DialogFragment dialog(android.app.Activity activity, String tag) {
		assertTrue(tag, device.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null, 5000));
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The dialog behind the fragment must be an AlertDialog; button is one of DialogInterface's
	 * BUTTON_ constants.
	 */
	private void press(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		device.run();
	}

	/**
	 * Returns null when no notice fragment is shown.
	 */
	private static String notice(android.app.Activity activity) {
		Fragment f = activity.getFragmentManager().findFragmentByTag(NotificationFragment.TAG);
		return f == null ? null : f.getArguments().getString("MESSAGE");
	}
}
