package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmevo.android.activities.ChallengeAFriendActivity;
import com.obmevo.android.activities.ChallengeActivity;
import com.obmevo.android.activities.ChallengeChooseArtistsActivity;
import com.obmevo.android.activities.ChallengeDetailsActivity;
import com.obmevo.android.activities.ChooseLevelActivity;
import com.obmevo.android.activities.InviteFriendsActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.RandomChallengeActivity;
import com.obmevo.android.activities.SearchUsersActivity;
import com.obmevo.android.activities.SongsPlayedActivity;
import com.obmevo.android.activities.UserProfileActivity;
import com.obmevo.android.adapters.CoverBackgroundAdapter;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.ExitGameDialogFragment;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.fragments.NotificationFragment;
import com.obmevo.android.fragments.QuestionFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.services.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.Device;
import standin.server.GameServer;
import standin.server.Model.Challenge;

/** Jobs 12-17: challenges between players, from the main screen, against the server stand-in. */
public class ChallengeTest extends AppTestCase {

	private final GameServer server = GameServer.start().useFromApp();
	/**
	 * Most waits end in a second or two; the challenge lists and the question types come with the
	 * background sync, a pass a minute, and a busy machine may make that wait span two passes.
	 */
	private static final long WAIT = 150000;

	@After
	public void stopServer() {
		ShadowChoreographer.setPaused(false);
		endApp();
		server.stop();
	}

	/** Job 12: the hub lists the players met in challenges, shares the app and opens the invitations. */
	@Test
	public void challengeAFriendHubListsOpponentsSharesAndInvites() {
		Device device = new Device();
		ChallengeAFriendActivity hub = hubAfterAChallengeFromBob(device);
		LinearLayout fans = (LinearLayout) hub.findViewById(R.id.challenge_afriend_fans_list);
		assertEquals(1, fans.getChildCount());
		assertEquals("bob", text(fans.getChildAt(0), R.id.challenge_afriend_fan_username));

		hub.findViewById(R.id.challenge_afriend_share_twitter).performClick();
		device.run();
		Intent shared = device.outside().get(device.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(hub.getString(R.string.share_app_twitter_url)));
		hub.findViewById(R.id.challenge_afriend_invite_friends).performClick();
		device.run();
		assertNotNull(device.find(InviteFriendsActivity.class));
	}

	/**
	 * Job 13 (one match is in twoPlayersPlayOneChallenge): finding oneself, several players listed,
	 * an unknown e-mail address offered an invitation, and nothing for an unknown name.
	 */
	@Test
	public void searchPlayersListsSeveralAndInvitesAnUnknownAddress() {
		Device device = new Device();
		MainActivity main = login(device, "alice", "alice123");
		shadowOf(main).clickMenuItem(R.id.search_users);
		device.run();
		SearchUsersActivity search = device.find(SearchUsersActivity.class);
		LinearLayout results = (LinearLayout) search.findViewById(R.id.results_list);

		search(device, search, "alice");
		assertTrue(await(device, () -> search.getFragmentManager().findFragmentByTag(NotificationFragment.TAG) != null, WAIT));
		assertEquals(search.getString(R.string.hey_this_is_you),
				search.getFragmentManager().findFragmentByTag(NotificationFragment.TAG).getArguments().getString("MESSAGE"));

		search(device, search, "harper");
		assertTrue(await(device, () -> results.getChildCount() == 2, WAIT));
		View bobRow = "bob".equals(text(results.getChildAt(0), R.id.challenge_afriend_fan_username)) ? results.getChildAt(0) : results.getChildAt(1);
		bobRow.performClick();
		device.run();
		UserProfileActivity profile = device.find(UserProfileActivity.class);
		assertEquals("bob", text(profile.getWindow().getDecorView(), R.id.user_profile_username));
		profile.finish();
		device.run();

		search(device, search, "nobody@example.com");
		assertTrue(await(device, () -> !device.outside().isEmpty(), WAIT));
		Intent mail = device.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("nobody@example.com", mail.getData().getSchemeSpecificPart());

		search(device, search, "nobody");
		assertTrue(await(device, () -> search.getString(R.string.no_results_found).equals(
				search.getFragmentManager().findFragmentByTag(NotificationFragment.TAG).getArguments().getString("MESSAGE")), WAIT));
		assertEquals(0, results.getChildCount());
		assertEquals(1, device.outside().size());
		assertTrue(device.top() instanceof SearchUsersActivity);
	}

	/**
	 * Job 14: a player met before, from the hub: stats, challenges between the two, artists in
	 * common, the wall of their covers; the challenge button finds the open challenge and shows it.
	 */
	@Test
	public void playerProfileShowsStatsCommonArtistsAndTheOpenChallenge() {
		int first = server.challenge("alice", "bob");
		Challenge won = server.challenges().get(first - 1);
		won.resultsChallenged = won.resultsChallenger.deepCopy();
		won.gameTypeChallenged = 1;
		won.questionTypesChallenged = won.questionTypesChallenger;
		won.state = 4;
		won.winner = won.challenger;
		int open = server.challenge("bob", "alice");
		Device device = new Device();
		MainActivity main = login(device, "alice", "alice123");
		assertTrue(await(device, () -> listed(main, R.id.challenge_list) == 1, WAIT));
		main.findViewById(R.id.challenge_a_friend).performClick();
		device.run();
		LinearLayout fans = (LinearLayout) device.find(ChallengeAFriendActivity.class).findViewById(R.id.challenge_afriend_fans_list);
		assertEquals(1, fans.getChildCount());
		fans.getChildAt(0).performClick();
		device.run();

		UserProfileActivity profile = device.find(UserProfileActivity.class);
		View screen = profile.getWindow().getDecorView();
		GridView covers = (GridView) profile.findViewById(R.id.cover_background);
		assertTrue(await(device, () -> covers.getAdapter() instanceof CoverBackgroundAdapter, WAIT));
		assertEquals("1", text(screen, R.id.user_profile_stats_challenges_played));
		assertEquals("0", text(screen, R.id.user_profile_stats_challenges_won));
		assertEquals("1", text(screen, R.id.user_profile_against_challenges_played));
		assertEquals("1", text(screen, R.id.user_profile_against_challenges_won));
		assertEquals(2, ((ViewGroup) profile.findViewById(R.id.user_profile_common_artists)).getChildCount());

		profile.findViewById(R.id.user_profile_challenge).performClick();
		assertTrue(await(device, () -> device.find(ChallengeDetailsActivity.class) != null, WAIT));
		assertEquals(open, device.find(ChallengeDetailsActivity.class).getIntent().getIntExtra("challenge", -1));
		assertNull(device.find(ChallengeChooseArtistsActivity.class));
	}

	/**
	 * Job 15: followers of the top artists without an e-mail or not seen for over 15 days are left
	 * out; picking one who shares a single artist goes straight to the level, and the challenge
	 * is made against that follower, met for the first time.
	 */
	@Test
	public void randomChallengeFiltersFollowersAndChallengesThePickedOne() {
		server.addPlayer("carol", null, 1, 0, 1001);
		server.addPlayer("dave", "dave@example.com", 1, 20, 1001);
		int erin = server.addPlayer("erin", "erin@example.com", 0, 1, 1001, 1004).id;
		Device device = new Device();
		MainActivity main = login(device, "alice", "alice123");
		awaitTypes(device);
		shadowOf(main).clickMenuItem(R.id.random_challenge);
		device.run();
		ListView list = (ListView) device.find(RandomChallengeActivity.class).findViewById(R.id.random_list);
		assertTrue(await(device, () -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2, WAIT));
		View erinRow = "erin".equals(text(list.getChildAt(0), R.id.pending_challenge_username)) ? list.getChildAt(0) : list.getChildAt(1);
		assertEquals("bob", text(erinRow == list.getChildAt(0) ? list.getChildAt(1) : list.getChildAt(0), R.id.pending_challenge_username));
		assertTrue(tilesShown(device, erinRow));
		erinRow.performClick();

		chooseLevelAndPlay(device, -1);
		Challenge made = server.challenges().get(0);
		assertEquals(erin, made.challenged);
		assertEquals("[1001]", made.artists);
		assertEquals("erin", MusicnessSQLiteManager.getOnlineGame(made.id).getOpponentUsername());
	}

	/**
	 * Jobs 16 and 17 as two players on one server (and job 13's single match, job 14's challenge
	 * button with no open challenge): alice finds bob by name and challenges him on their common
	 * artists; bob, on a fresh install, finds it pending and plays it, and the stages go up; alice,
	 * on a fresh install again, sees it finished with the winner and both answers per question.
	 */
	@Test
	public void twoPlayersPlayOneChallenge() {
		Device alice = new Device();
		MainActivity main = login(alice, "alice", "alice123");
		awaitTypes(alice);
		shadowOf(main).clickMenuItem(R.id.search_users);
		alice.run();
		search(alice, alice.find(SearchUsersActivity.class), "bob");
		assertTrue(await(alice, () -> alice.find(UserProfileActivity.class) != null, WAIT));
		Button challenge = (Button) alice.find(UserProfileActivity.class).findViewById(R.id.user_profile_challenge);
		assertTrue(await(alice, () -> challenge.getVisibility() == View.VISIBLE, WAIT));
		challenge.performClick();
		assertTrue(await(alice, () -> alice.find(ChallengeChooseArtistsActivity.class) != null, WAIT));
		ChallengeChooseArtistsActivity choose = alice.find(ChallengeChooseArtistsActivity.class);
		GridView grid = (GridView) choose.findViewById(R.id.artistas);
		assertTrue(await(alice, () -> grid.getChildCount() == 2, WAIT));
		for (int i = 0; i < 2; i++) grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
		shadowOf(choose).clickMenuItem(R.id.action_continue);
		chooseLevelAndPlay(alice, 0);
		assertTrue(await(alice, () -> server.challenges().get(0).resultsChallenger != null, WAIT));
		Challenge made = server.challenges().get(0);
		assertEquals(server.player("bob").id, made.challenged);
		assertEquals(10, made.resultsChallenger.size());
		assertTrue(made.artists, made.artists.contains("1001") && made.artists.contains("1002"));

		Device bob = reinstall();
		MainActivity bobMain = login(bob, "bob", "bob12345");
		awaitTypes(bob);
		ChallengeDetailsActivity details = openOnlyRow(bob, bobMain, R.id.challenge_list);
		Button begin = (Button) details.findViewById(R.id.challenge_details_continue_game);
		assertEquals(details.getString(R.string.begin), begin.getText().toString());
		begin.performClick();
		chooseLevelAndPlay(bob, 0);
		assertTrue(await(bob, () -> made.scoresChallenged != null, WAIT));
		assertEquals(4, made.state);
		assertEquals(10, made.resultsChallenged.size());
		assertEquals(Integer.valueOf(winner(made)), made.winner);

		Device again = reinstall();
		MainActivity aliceMain = login(again, "alice", "alice123");
		awaitTypes(again);
		ChallengeDetailsActivity result = openOnlyRow(again, aliceMain, R.id.finished_list);
		View screen = result.getWindow().getDecorView();
		assertEquals(View.VISIBLE, result.findViewById(R.id.challenge_details_winner).getVisibility());
		assertEquals(String.valueOf(made.totalChallenger), text(screen, R.id.challenge_details_user_score));
		assertEquals(String.valueOf(made.totalChallenged), text(screen, R.id.challenge_details_opponent_score));
		assertEquals(10, ((ViewGroup) result.findViewById(R.id.challenge_details_questions_list)).getChildCount());
	}

	/**
	 * Job 17: a challenge received from bob is begun, left after three questions, continued from
	 * the pending list, finished; the stages go up with the winner as the app computes it.
	 */
	@Test
	public void receivedChallengeIsLeftContinuedAndFinished() {
		int id = server.challenge("bob", "alice");
		Challenge received = server.challenges().get(id - 1);
		Device device = new Device();
		MainActivity main = login(device, "alice", "alice123");
		awaitTypes(device);
		// the login's pass writes the server's own results of each challenge (none yet) in place of the
		// phone's: its queue runs through before the game is begun, as a player begins later
		assertTrue(await(device, () -> MusicnessSQLiteManager.getNumberOfPendingUpdates() == 0 && !Device.appThreadsWorking()
				&& ((List<?>) ReflectionHelpers.getField(device.service(UpdateService.class), "updates")).isEmpty(), WAIT));
		openOnlyRow(device, main, R.id.challenge_list).findViewById(R.id.challenge_details_continue_game).performClick();
		chooseLevelAndPlay(device, 2);

		// leave the game on the fourth question
		ChallengeActivity game = device.find(ChallengeActivity.class);
		assertTrue(await(device, () -> game.getFragmentManager().findFragmentByTag(QuestionFragment.TAG + 3) != null, WAIT));
		game.getFragmentManager().findFragmentByTag(QuestionFragment.TAG + 3).getView().findViewById(R.id.exitgame).performClick();
		assertTrue(await(device, () -> game.getFragmentManager().findFragmentByTag(ExitGameDialogFragment.TAG) != null, WAIT));
		DialogFragment exit = (DialogFragment) game.getFragmentManager().findFragmentByTag(ExitGameDialogFragment.TAG);
		((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(device, () -> device.find(ChallengeActivity.class) == null, WAIT));
		MainActivity back = device.find(MainActivity.class);
		Button resume = (Button) openOnlyRow(device, back, R.id.challenge_list).findViewById(R.id.challenge_details_continue_game);
		assertTrue(!resume.getText().toString().equals(back.getString(R.string.begin)));
		resume.performClick();
		assertTrue(await(device, () -> device.find(ChallengeActivity.class) != null, WAIT));
		play(device, 4);

		assertTrue(await(device, () -> received.scoresChallenged != null, WAIT));
		assertEquals(10, received.resultsChallenged.size());
		assertEquals(Integer.valueOf(winner(received)), received.winner);
	}

	/**
	 * Job 17: a finished challenge whose two games asked about the artists in very different
	 * proportions still shows both answers for every question, and it can be shared.
	 */
	@Test
	public void finishedChallengeShowsEveryQuestionAndShares() {
		int id = server.challenge("bob", "alice");
		Challenge done = server.challenges().get(id - 1);
		done.resultsChallenger = results(server.player("bob").id, 8);
		done.resultsChallenged = results(server.player("alice").id, 2);
		done.totalChallenger = 500;
		done.totalChallenged = 300;
		done.gameTypeChallenged = 1;
		done.questionTypesChallenged = done.questionTypesChallenger;
		done.state = 4;
		done.winner = done.challenger;
		Device device = new Device();
		MainActivity main = login(device, "alice", "alice123");
		awaitTypes(device);
		assertTrue(await(device, () -> listed(main, R.id.finished_list) == 1, WAIT));
		assertTrue(tilesShown(device, ((ViewGroup) main.findViewById(R.id.finished_list)).getChildAt(0)));
		ChallengeDetailsActivity details = openOnlyRow(device, main, R.id.finished_list);
		ViewGroup questions = (ViewGroup) details.findViewById(R.id.challenge_details_questions_list);
		assertEquals(10, questions.getChildCount());
		assertEquals("500", text(details.getWindow().getDecorView(), R.id.challenge_details_opponent_score));

		details.findViewById(R.id.btnShareAll).performClick();
		device.run();
		Intent shared = device.outside().get(device.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("bob"));
	}

	/**
	 * Job 15: the followers search fails (the server busy): the wait ends with the notice instead
	 * of blocking the screen.
	 */
	@Test
	public void randomChallengeSearchThatFailsEndsTheWait() {
		server.failNext("GET search/followers", 1);
		Device device = new Device();
		MainActivity main = login(device, "alice", "alice123");
		shadowOf(main).clickMenuItem(R.id.random_challenge);
		device.run();
		RandomChallengeActivity random = device.find(RandomChallengeActivity.class);
		assertTrue(await(device, () -> random.getFragmentManager().findFragmentByTag(NotificationFragment.TAG) != null, WAIT));
		assertEquals(random.getString(R.string.failed_to_conect_try_again),
				random.getFragmentManager().findFragmentByTag(NotificationFragment.TAG).getArguments().getString("MESSAGE"));
		device.run();
		assertNull(random.getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG));
	}

	/**
	 * Job 14: a player's profile opened a second time (its answer kept on the phone) shows the
	 * artists in common as tiles of the grid's width, as the first time.
	 */
	@Test
	public void playerProfileOpenedAgainShowsTheCommonArtists() {
		Device device = new Device();
		hubAfterAChallengeFromBob(device);
		for (int visit = 1; visit <= 2; visit++) {
			((LinearLayout) device.find(ChallengeAFriendActivity.class).findViewById(R.id.challenge_afriend_fans_list)).getChildAt(0).performClick();
			device.run();
			UserProfileActivity profile = device.find(UserProfileActivity.class);
			ViewGroup common = (ViewGroup) profile.findViewById(R.id.user_profile_common_artists);
			assertTrue("visit " + visit, await(device, () -> common.getChildCount() == 2 && common.getChildAt(0).getWidth() > 0, 10000));
			profile.finish();
			device.run();
		}
	}

	/** Job 13: before the player's profile has come (the server busy for it), an unknown address is still offered an invitation. */
	@Test
	public void searchBeforeTheProfileInvitesAnUnknownAddress() {
		server.failNext("GET me", 1000);
		Device device = new Device();
		Journeys.firstRun(device);
		device.top().findViewById(R.id.trampa).performClick();
		device.run();
		shadowOf(device.find(MainActivity.class)).clickMenuItem(R.id.search_users);
		device.run();
		search(device, device.find(SearchUsersActivity.class), "nobody@example.com");
		assertTrue(await(device, () -> !device.outside().isEmpty(), WAIT));
		Intent mail = device.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("nobody@example.com", mail.getData().getSchemeSpecificPart());
	}

	// ---- helpers ----

	/** Ten answers by one player: the first `first` on artist 1001, the rest on 1002, every other one right. */
	private static JsonArray results(int user, int first) {
		JsonArray list = new JsonArray();
		for (int i = 0; i < 10; i++) {
			JsonObject answer = new JsonObject();
			answer.addProperty("question_number", i + 1);
			answer.addProperty("correct", i % 2 == 0);
			answer.addProperty("time", i % 2 == 0 ? 40 : 0);
			answer.addProperty("score", i % 2 == 0 ? 100 : 0);
			answer.addProperty("artist_id", i < first ? 1001 : 1002);
			answer.addProperty("question_type", 1);
			answer.addProperty("question_multiplier", 1.0);
			answer.addProperty("user", user);
			list.add(answer);
		}
		return list;
	}

	/** The rule: the higher score; on a tie the harder game type; then the player who did not create it. */
	private static int winner(Challenge c) {
		if (c.totalChallenger != c.totalChallenged) return c.totalChallenger > c.totalChallenged ? c.challenger : c.challenged;
		return c.gameTypeChallenger > c.gameTypeChallenged ? c.challenger : c.challenged;
	}

	/** Bob has challenged alice: alice logs in, waits for it to be listed, and opens the "challenge a friend" hub. */
	private ChallengeAFriendActivity hubAfterAChallengeFromBob(Device device) {
		server.challenge("bob", "alice");
		MainActivity main = login(device, "alice", "alice123");
		assertTrue(await(device, () -> listed(main, R.id.challenge_list) == 1, WAIT));
		main.findViewById(R.id.challenge_a_friend).performClick();
		device.run();
		return device.find(ChallengeAFriendActivity.class);
	}

	/** How many challenges one of the main screen's lists shows. */
	private static int listed(MainActivity main, int list) {
		return ((LinearLayout) main.findViewById(list)).getChildCount();
	}

	/** Waits for the main screen's list to hold one challenge, and opens it. */
	private static ChallengeDetailsActivity openOnlyRow(Device device, MainActivity main, int list) {
		assertTrue(await(device, () -> listed(main, list) == 1, WAIT));
		((LinearLayout) main.findViewById(list)).getChildAt(0).performClick();
		device.run();
		return device.find(ChallengeDetailsActivity.class);
	}

	/** The row's artist tiles, once it is laid out, each as wide as its share of the grid. */
	private static boolean tilesShown(Device device, View row) {
		GridLayout tiles = row.findViewById(R.id.pending_challenge_artists);
		return device.waitFor(() -> tiles.getChildCount() > 0 && tiles.getChildAt(0).getWidth() > 0, 5000);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void search(Device device, SearchUsersActivity search, String query) {
		EditText text = (EditText) search.findViewById(R.id.search);
		text.setText(query);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		device.run();
	}

	/**
	 * Logs in; from then on frames come only as the device's clock moves. A player's profile
	 * scrolls its cover wall for five minutes, and with frames that move the clock themselves
	 * (Robolectric's default) one idle() would play all five minutes at once.
	 */
	private static MainActivity login(Device device, String username, String password) {
		ShadowChoreographer.setPaused(false);
		// a frame still due from the paused time (its sync barrier holds back the looper's messages)
		Device.idleFor(Duration.ofMillis(50));
		MainActivity main = Journeys.login(device, username, password);
		ShadowChoreographer.setPaused(true);
		return main;
	}

	/**
	 * The level screen lists the question types, and a finished challenge's per-artist points are
	 * worked out with the game types: a sync pass brings both after the login (one a minute).
	 */
	private static void awaitTypes(Device device) {
		assertTrue(await(device, () -> MusicnessSQLiteManager.getAllQuestionTypes().size() > 0
				&& MusicnessSQLiteManager.getAllGameTypes().size() > 0, WAIT));
	}

	/**
	 * On the level screen: the first two question types, continue (again while the game cannot be
	 * built); then answers in ChallengeActivity up to and including question `last` (-1: none, 9 or
	 * more: to the end).
	 */
	private static void chooseLevelAndPlay(Device device, int last) {
		assertTrue(await(device, () -> device.find(ChooseLevelActivity.class) != null, WAIT));
		ChooseLevelActivity level = device.find(ChooseLevelActivity.class);
		ViewGroup types = (ViewGroup) level.findViewById(R.id.question_types);
		types.getChildAt(0).findViewById(R.id.layout_choose_level_item_container).performClick();
		types.getChildAt(1).findViewById(R.id.layout_choose_level_item_container).performClick();
		// the builder draws the songs at random and now and then finds too few for ten questions: the player tries again
		for (int tries = 0; device.find(ChallengeActivity.class) == null; tries++) {
			assertTrue("a challenge game built", tries < 5);
			Fragment before = level.getFragmentManager().findFragmentByTag(NotificationFragment.TAG);
			shadowOf(level).clickMenuItem(R.id.action_continue);
			assertTrue(await(device, () -> device.find(ChallengeActivity.class) != null
					|| level.getFragmentManager().findFragmentByTag(NotificationFragment.TAG) != before, WAIT));
		}
		if (last == 0) play(device, 0);
		else if (last > 0) {
			ChallengeActivity game = device.find(ChallengeActivity.class);
			for (int i = 0; i <= last && i < 10; i++) answer(device, game, i);
		}
	}

	/** Answers the questions from `first` to the last; ends on the songs-played screen. */
	private static void play(Device device, int first) {
		ChallengeActivity game = device.find(ChallengeActivity.class);
		for (int i = first; i < 10; i++) answer(device, game, i);
		assertTrue(await(device, () -> device.find(SongsPlayedActivity.class) != null, WAIT));
	}

	/** Clicks one of the four answers QuestionFragment shows, then lets its end animation run. */
	private static void answer(Device device, ChallengeActivity game, int index) {
		String tag = QuestionFragment.TAG + index;
		assertTrue(await(device, () -> game.getFragmentManager().findFragmentByTag(tag) != null
				&& game.getFragmentManager().findFragmentByTag(tag).getView() != null, WAIT));
		View option = game.getFragmentManager().findFragmentByTag(tag).getView().findViewById(index % 2 == 0 ? R.id.option1 : R.id.option2);
		assertTrue(await(device, option::isClickable, WAIT));
		option.performClick();
		// the answer shows for two seconds, then a one-second animation hands the score on
		Device.idleFor(Duration.ofMillis(2100));
		Device.idleFor(Duration.ofMillis(1100));
		device.run();
	}

	/** Waits while time passes on the device (frames come as the clock moves, see login). */
	private static boolean await(Device device, BooleanSupplier condition, long timeoutMillis) {
		return device.waitFor(() -> {
			Device.idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		}, timeoutMillis);
	}

	/** The app's process on the device ends: screens close, the background sync stops, what it had queued or running goes. */
	private static void end() {
		Device.shutDown();
		Device.endApp();
		// a profile's five-minute cover scroll, a loader's endless equaliser
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		try {
			Object animations = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
			((List<?>) ReflectionHelpers.getField(animations, "mAnimationCallbacks")).clear();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The same phone wiped and the app installed afresh. */
	private Device reinstall() {
		end();
		Application app = RuntimeEnvironment.getApplication();
		for (String db : app.databaseList()) app.deleteDatabase(db);
		app.getSharedPreferences(Constants.PREFERENCES_MUSICNESS, 0).edit().clear().commit();
		try {
			freshInstall();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new Device();
	}
}
