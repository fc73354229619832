/*
 * Drives the main screen on a Device against a GameServer that each test configures, reaching the
 * screen by a full login, by the first-run skip button, or with request tokens refused so no
 * profile ever arrives. The tests cover the artist and challenge lists, pull to refresh, the
 * statistics drawer and its share button, the new-game sheet, the menu items, a contacts lookup
 * served by an in-test ContentProvider, and the post-game tips shown at played-game thresholds.
 * The helpers at the bottom advance the device clock, tap the home icon, read TextViews,
 * synthesize a drag gesture, and step through a tip's pager.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.obmevo.android.activities.ChallengeAFriendActivity;
import com.obmevo.android.activities.ChooseArtistsActivity;
import com.obmevo.android.activities.ConfigurationActivity;
import com.obmevo.android.activities.EditProfileActivity;
import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.InviteFriendsActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.PostGameViewActivity;
import com.obmevo.android.activities.RandomChallengeActivity;
import com.obmevo.android.activities.RegisterActivity;
import com.obmevo.android.activities.SearchUsersActivity;
import com.obmevo.android.activities.StoreActivity;
import com.obmevo.android.activities.YourArtistsActivity;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.fragments.NewGameFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import standin.device.Device;
import standin.server.GameServer;

/** Job 5: the main screen, its statistics drawer, share, the new-game sheet, the menu and the tips pager. */
public class MainScreenTest extends AppTestCase {

	/**
	 * JUnit creates a new instance for each test method, so every test gets a freshly started
	 * server, which stopServer stops afterwards.
	 */
	private final GameServer server = GameServer.start().useFromApp();

	@After
	public void stopServer() {
		// The app is ended first, while the server is still running.
		endApp();
		server.stop();
	}

	@Test
	public void mainScreenShowsArtistsChallengesAndStatistics() {
		// These statistics are seeded before login so that the login can store them; the drawer is
		// later expected to show 850, 9 and 1.
		server.player("alice").stats.putAll(Map.of("max_score", 850, "total_answers", 9, "total_correct_answers", 7,
				"total_played_games", 1));
		Device device = new Device();
		MainActivity main = Journeys.login(device, "alice", "alice123");
		ViewGroup top = (ViewGroup) main.findViewById(R.id.top_list);
		ViewGroup pending = (ViewGroup) main.findViewById(R.id.challenge_list);
		assertTrue("artists", device.waitFor(() -> top.getChildCount() == 3, 5000));
		// No challenge is pending yet, so the pending list is expected to be hidden rather than
		// shown empty.
		assertEquals(View.GONE, pending.getVisibility());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.finished_list)).getChildCount());

		// pull to refresh downloads the challenge bob has just sent
		server.challenge("bob", "alice");
		pull(main.findViewById(R.id.pull_to_refresh));
		assertTrue("pending", device.waitFor(() -> pending.getChildCount() == 1, 10000));
		assertEquals("bob", text(pending.getChildAt(0), R.id.pending_challenge_username));
		// its artists' tiles take their share of the row once it is laid out
		GridLayout tiles = pending.getChildAt(0).findViewById(R.id.pending_challenge_artists);
		// A non-zero width on the first tile shows the row has gone through layout, not merely had
		// children added.
		assertTrue("tiles", device.waitFor(() -> tiles.getChildCount() > 0 && tiles.getChildAt(0).getWidth() > 0, 5000));

		// the drawer counts up to the statistics the login stored, and shares a screenshot of itself
		assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getMaxScoreUser() == 850, 90000));
		tapHome(main);
		assertEquals("850", text(main, R.id.user_max_score));
		assertEquals("9", text(main, R.id.user_total_questions));
		assertEquals("1", text(main, R.id.user_played_games));
		main.findViewById(R.id.btnShare).performClick();
		device.run();
		// The share is read from the last intent sent outside the app: a chooser wrapping an
		// intent whose EXTRA_STREAM file must be non-empty.
		Intent chooser = device.outside().get(device.outside().size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).length() > 0);
		main.findViewById(R.id.user).performClick();
		device.run();
		// For a logged-in player, the header opens EditProfileActivity with the stored display
		// name passed as the "name" extra.
		assertEquals("Alice", device.top().getIntent().getStringExtra("name"));
		assertTrue(device.top() instanceof EditProfileActivity);
		device.back();

		// the new-game sheet: its buttons start their screens, Back closes it before the screen
		for (int button : new int[] { R.id.new_game_play_alone, R.id.new_game_challenge_another }) {
			// The sheet is reopened on each pass, because tapping a button closes it as it starts
			// the next screen.
			NewGameFragment sheet = openSheet(device, main);
			sheet.getView().findViewById(button).performClick();
			device.run();
			assertTrue(sheet.isClosed());
			assertEquals(button == R.id.new_game_play_alone ? ChooseArtistsActivity.class : ChallengeAFriendActivity.class,
					device.top().getClass());
			device.back();
		}
		NewGameFragment sheet = openSheet(device, main);
		device.back();
		// Back closes only the sheet: the main screen must not be finishing.
		assertTrue(sheet.isClosed());
		assertFalse(main.isFinishing());
		// Half a second of frames lets the close finish, after which the fragment is gone from the
		// manager.
		frames(500);
		assertNull(main.getFragmentManager().findFragmentByTag(NewGameFragment.TAG));

		// the menu
		Object[][] menu = { { R.id.play_alone, ChooseArtistsActivity.class }, { R.id.challenge_another, ChallengeAFriendActivity.class },
				{ R.id.store, StoreActivity.class }, { R.id.search_users, SearchUsersActivity.class },
				{ R.id.your_artists, YourArtistsActivity.class }, { R.id.random_challenge, RandomChallengeActivity.class },
				{ R.id.help, ConfigurationActivity.class } };
		// Each menu id must open its matching activity on top, and Back returns to the main screen
		// before the next item.
		for (Object[] item : menu) {
			shadowOf(main).clickMenuItem((Integer) item[0]);
			device.run();
			assertEquals(item[1], device.top().getClass());
			device.back();
		}

		// the positions come from the stand-in with the background sync
		assertTrue("positions", device.waitFor(() -> text(top.getChildAt(0), R.id.top_artist_position).startsWith("Tu posición: 1º de ")
				&& text(top.getChildAt(2), R.id.top_artist_position).startsWith("Tu posición: 1º de "), 150000)); // one or two sync passes (one a minute)
	}

	@Test
	public void drawerCountsUpToStoredGamesAndResetsOnClose() {
		Device device = new Device();
		Journeys.firstRun(device);
		// Waits for the anonymous profile from the first run before skipping to the main screen.
		assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getMe() != null, 20000));
		MainActivity main = skipToMain(device);
		// Opening another screen puts the main screen in the background while the games are
		// stored.
		shadowOf(main).clickMenuItem(R.id.your_artists);
		device.run();
		// two games end while the main screen is in the background (what GameActivity stores)
		for (int[] game : new int[][] { { 640, 7 }, { 520, 6 } }) {
			// The max score stays at 640, because the later 520 is lower; the answers add up to 10
			// + 10 = 20 and the games to 2.
			MusicnessSQLiteManager.updateMyMaxScoreIfNeeded(game[0]);
			MusicnessSQLiteManager.updateMyTotalAnswersAdding(10);
			MusicnessSQLiteManager.updateMyTotalCorrectAnswersAdding(game[1]);
			MusicnessSQLiteManager.updateMyTotalPlayedGamesAdding(1);
		}
		device.back();

		tapHome(main);
		assertEquals("640", text(main, R.id.user_max_score));
		assertEquals("20", text(main, R.id.user_total_questions));
		assertEquals("2", text(main, R.id.user_played_games));
		tapHome(main);
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		// Closing the drawer resets the counter, so the next opening counts up from zero again.
		assertEquals("0", text(main, R.id.user_max_score));

		// an anonymous player's header and link lead to the new account
		main.findViewById(R.id.user).performClick();
		device.run();
		assertEquals(RegisterActivity.class, device.top().getClass());
		device.back();
		main.findViewById(R.id.user_register).performClick();
		device.run();
		assertEquals(RegisterActivity.class, device.top().getClass());
	}

	@Test
	public void headerWaitsForTheProfile() {
		// no tokens, so no profile is ever downloaded
		server.refuseRequestTokens();
		Device device = new Device();
		device.launch(InitActivity.class);
		MainActivity main = skipToMain(device);
		main.findViewById(R.id.user).performClick();
		device.run();
		// With no profile stored, the header click does nothing and the main screen stays on top.
		assertEquals(main, device.top());
	}

	/** The e-mail addresses of the phone's contacts, each once. */
	@Test
	public void contactsEmailAddressesAreListedOnce() {
		server.refuseRequestTokens();
		// Registers the in-test provider under the contacts authority, so the main screen's
		// contact queries are answered by it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Device device = new Device();
		device.launch(InitActivity.class);
		MainActivity main = skipToMain(device);
		// The duplicate row of the first contact appears only once, and the addresses keep the
		// order of the contacts.
		assertEquals(Arrays.asList("ann@example.com", "ben@example.com"), main.getNameEmailDetails());
	}

	/** The phone's contacts: Ann with her address on two rows, Ben with one. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A query on the contacts URI returns the two contact ids; any other query is treated
			// as the e-mail lookup, with args[0] holding the contact id.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				people.addRow(new Object[] { 1 });
				people.addRow(new Object[] { 2 });
				return people;
			}
			MatrixCursor emails = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA });
			String[] row = args[0].equals("1") ? new String[] { "Ann", "ann@example.com" } : new String[] { "Ben", "ben@example.com" };
			emails.addRow(row);
			// The first contact's row is returned twice, which is the duplicate the test expects
			// to be collapsed.
			if (args[0].equals("1")) emails.addRow(row);
			return emails;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void tipsShowAtTheirThresholds() {
		Device device = new Device();
		Journeys.firstRun(device);
		assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getMe() != null, 20000));
		// a new player who has not played yet gets no tip
		skipToMain(device);
		assertEquals(MainActivity.class, device.top().getClass());

		// Games accumulate across calls: 3 in total shows the benefits tip, 4 shows the challenges
		// tip, 10 shows benefits again, and 20 shows the invitation.
		pageThrough(device, tipAfter(device, 3), RegisterActivity.class, R.string.pg_benefits_title, R.string.pg_benefits_1,
				R.string.pg_benefits_2, R.string.pg_benefits_3);
		pageThrough(device, tipAfter(device, 1), ChallengeAFriendActivity.class, R.string.pg_challenges_title, R.string.pg_challenges_1,
				R.string.pg_challenges_2, R.string.pg_challenges_3);
		// at 10 games the account benefits come again and keep the invitation back
		assertEquals(string(R.string.pg_benefits_title), text(tipAfter(device, 6), R.id.post_game_view_title));
		device.back();
		pageThrough(device, tipAfter(device, 10), InviteFriendsActivity.class, R.string.pg_invite_title, R.string.pg_invite_1,
				R.string.pg_invite_2, R.string.pg_invite_3);
	}

	/** Leaves the main screen, plays that many more games (as GameActivity counts them) and comes back: the tip shown. */
	private static PostGameViewActivity tipAfter(Device device, int games) {
		// Backs out of every screen down to InitActivity, so that the main screen is reached again
		// through the skip button after the count changes.
		while (!(device.top() instanceof InitActivity)) {
			device.back();
		}
		// Adds to the stored total; it does not replace it, so each call's threshold is
		// cumulative.
		MusicnessSQLiteManager.updateMyTotalPlayedGamesAdding(games);
		skipToMain(device);
		assertEquals(PostGameViewActivity.class, device.top().getClass());
		return (PostGameViewActivity) device.top();
	}

	/** Done leads through the three pages; on the last one it opens the tip's screen. */
	private static void pageThrough(Device device, PostGameViewActivity tip, Class<? extends Activity> next, int title, int... pages) {
		assertEquals(string(title), text(tip, R.id.post_game_view_title));
		ViewPager pager = (ViewPager) tip.findViewById(R.id.pager);
		for (int page : pages) {
			// Asks the adapter for the fragment at the current position, so the text read is the
			// one on the visible page.
			Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			assertEquals(string(page), text(shown.getView(), R.id.post_game_text));
			// Each Done tap moves to the next page, and on the last page it finishes the tip.
			tip.findViewById(R.id.post_game_view_bar_done).performClick();
		}
		assertTrue(tip.isFinishing());
		// The tip has finished already, and running the device lets the screen it opened come to
		// the top.
		device.run();
		assertEquals(next, device.top().getClass());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The first-time screen's skip button. */
	private static MainActivity skipToMain(Device device) {
		// R.id.trampa is the skip button on the first-time screen.
		device.top().findViewById(R.id.trampa).performClick();
		device.run();
		return device.find(MainActivity.class);
	}

	private static NewGameFragment openSheet(Device device, MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		device.run();
		return (NewGameFragment) main.getFragmentManager().findFragmentByTag(NewGameFragment.TAG);
	}

	/** Taps the action bar's home icon, which slides the statistics drawer in or out, and lets the frames run. */
	private static void tapHome(MainActivity main) {
		shadowOf(main).clickMenuItem(android.R.id.home);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Forty steps of 25 ms, about one second, with computeScroll called each time to advance
		// the drawer's slide, followed by a further 1100 ms.
		for (int i = 0; i < 40; i++) {
			frames(25);
			drawer.computeScroll();
		}
		frames(1100);
	}

	private static void frames(long millis) {
		// Advances the Device's idle clock, so posted work and animations due within that time
		// run.
		Device.idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity activity, int id) {
		// Searches from the decor view, so any id in the activity's window is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger drags down over the pull-to-refresh layout. */
	private static void pull(View layout) {
		// Every event shares the down time t, so they form one gesture: down near the top, moves
		// to 30% and then 90% of the height over 100 ms, and up at 90%.
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, h = layout.getHeight();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, h * .3f, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, h * .9f, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, h * .9f, 0));
	}
}
