/*
 * Drives the app's artist screens through Robolectric against a GameServer that the app is pointed
 * at. It covers a first-run player searching for and adding artists, a failed album download and
 * its retry, a batch download where one artist's data is unreadable, the choose-artists grid, the
 * your-artists list and an artist's profile. Each test acts on real views through clicks, menu
 * items and editor actions. It then runs the device's looper with device.run(), or polls with
 * device.waitFor until background downloads show up in the database or on screen. The private
 * helpers at the end hold the repeated steps, such as searching, adding the first result and
 * pressing a dialog button.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.android.activities.ArtistProfileActivity;
import com.obmevo.android.activities.ChooseArtistsActivity;
import com.obmevo.android.activities.ChooseLevelActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.RandomChallengeActivity;
import com.obmevo.android.activities.SearchArtistsActivity;
import com.obmevo.android.activities.SearchArtistsInitActivity;
import com.obmevo.android.activities.UserProfileActivity;
import com.obmevo.android.activities.YourArtistsActivity;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.ArtistProfileAdapterItemAlbum;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AddArtistDialogFragment;
import com.obmevo.android.dialogs.AddArtistRetryDialogFragment;
import com.obmevo.android.dialogs.DeleteArtistDialogFragment;
import com.obmevo.android.dialogs.DownloadArtistDialogFragment;
import com.obmevo.android.fragments.NotificationFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.DownloaderArtist;
import com.obmevo.android.global.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import standin.device.Device;
import standin.server.GameServer;

/** Jobs 2, 6, 7 and 8: a new player adds artists, choosing artists, your artists, the artist profile. */
public class ArtistsTest extends AppTestCase {

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own server and
	 * device, and stopServer stops that server again.
	 */
	private final GameServer server = GameServer.start().useFromApp();
	private final Device device = new Device();
	/** Generous: a download is several requests and background tasks, slow on a busy machine. */
	private static final int DOWNLOAD = 60000;

	@After
	public void stopServer() {
		endApp();
		server.stop();
	}

	@Test
	public void newPlayerFindsAndAddsThreeArtistsThenReachesTheMainScreen() {
		Journeys.firstRun(device);
		device.top().findViewById(R.id.nuevoaqui).performClick();
		device.run();
		Activity search = device.top();
		assertTrue(search instanceof SearchArtistsInitActivity);

		// Matching ignores case: "OR" finds two of the four artists, and "a" finds all four.
		assertEquals(2, search(search, "OR").getCount()); // Nora Vale, Midnight Orchard
		assertEquals(0, search(search, "xylophone").getCount());
		assertEquals(4, search(search, "a").getCount());

		// each download goes back to the search, without the artists stored so far, until three are stored
		for (int stored = 1; stored <= 3; stored++) {
			// The loop variable changes on each pass, so the lambdas below capture this
			// effectively final copy instead.
			int count = stored;
			addFirstResult(search);
			// Each pass ends only once the database holds exactly `stored` artists and the
			// download dialog has gone, so the next addFirstResult starts on a quiet screen.
			assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getAllArtistsIds().size() == count
					&& find(search, DownloadArtistDialogFragment.TAG) == null, DOWNLOAD));
			if (stored < 3) {
				// Stored artists drop out of the results: after the first download 4 - 1 = 3 rows
				// remain, after the second 2, and the search screen must still be open then.
				assertTrue(device.waitFor(() -> list(search).getCount() == 4 - count, 5000));
				assertFalse(search.isFinishing());
			}
		}

		// After the third artist the app moves on to MainActivity by itself, clears the first-time
		// flag and closes the search.
		assertTrue(device.waitFor(() -> device.find(MainActivity.class) != null, 10000));
		assertFalse(new Preferences(RuntimeEnvironment.getApplication()).isFirstTime());
		assertNull(device.find(SearchArtistsInitActivity.class));
		// Every stored artist must come with five albums and fifty songs, and each album, read
		// back by id, must point at an artwork file that exists and is not empty.
		for (Artist artist : MusicnessSQLiteManager.getAllArtists()) {
			ArrayList<Album> albums = MusicnessSQLiteManager.getAllAlbumsByArtist(artist.getId());
			assertEquals(5, albums.size());
			assertEquals(50, MusicnessSQLiteManager.getAllSongsByArtist(artist.getId()).size());
			for (Album album : albums) {
				Album stored = MusicnessSQLiteManager.getAlbum(album.getId());
				assertTrue(new File(stored.getArtworkMedia().getLocalUrl()).length() > 0);
			}
		}
	}

	@Test
	public void failedAlbumDownloadOffersARetryThatCompletesIt() {
		Journeys.firstRun(device);
		device.top().findViewById(R.id.nuevoaqui).performClick();
		device.run();
		Activity search = device.top();
		search(search, "orchard");

		// With album requests refused the download fails: the retry dialog replaces the download
		// dialog and no artist row is left behind.
		server.refuseAlbums(true);
		addFirstResult(search);
		assertTrue(device.waitFor(() -> find(search, AddArtistRetryDialogFragment.TAG) != null, DOWNLOAD));
		assertNull(find(search, DownloadArtistDialogFragment.TAG));
		assertTrue(MusicnessSQLiteManager.getAllArtistsIds().isEmpty());
		server.refuseAlbums(false);
		// Albums are served again before the retry is pressed, so the second attempt stores artist
		// 1004 with all fifty songs.
		click(find(search, AddArtistRetryDialogFragment.TAG), DialogInterface.BUTTON_POSITIVE);
		assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getAllSongsByArtist(1004).size() == 50
				&& find(search, DownloadArtistDialogFragment.TAG) == null, DOWNLOAD));
	}

	/**
	 * A list of artists downloaded at once: one whose stored album data cannot be read fails, and only
	 * its own rows go; the artist the same downloader fetched before stays.
	 */
	@Test
	public void unreadableAlbumDataFailsOnlyThatArtistsDownload() {
		Journeys.firstRun(device);
		// One-element arrays let the anonymous callback set flags that the waitFor lambdas read.
		boolean[] succeeded = { false }, failed = { false };
		DownloaderArtist downloader = new DownloaderArtist(RuntimeEnvironment.getApplication(), new DownloaderArtist.DownloaderArtistInterface() {
			public void onDownloadSuccess() { succeeded[0] = true; }
			public void onProgressUpdate(String phase) {}
			public void onDownloadFailed(boolean retry) { failed[0] = true; }
		});
		// Artist 1004 is downloaded completely first; then the same downloader gets a list whose
		// only artist carries album data that is not JSON, and the failure callback must fire
		// while 1004 keeps its fifty songs.
		downloader.downloadArtist(1004);
		assertTrue(device.waitFor(() -> succeeded[0], DOWNLOAD));
		downloader.downloadArtists("{\"objects\":[{\"artist_id\":1001,\"albums_itunes_data\":\"not json\"}]}");
		assertTrue(device.waitFor(() -> failed[0], DOWNLOAD));
		assertEquals(50, MusicnessSQLiteManager.getAllSongsByArtist(1004).size());
	}

	@Test
	public void choosingArtistsFiltersAddsDeletesAndContinues() throws Exception {
		// alice starts with three stored artists, so once loaded the grid shows four cells.
		MainActivity main = Journeys.login(device, "alice", "alice123");
		shadowOf(main).clickMenuItem(R.id.play_alone);
		device.run();
		ChooseArtistsActivity choose = (ChooseArtistsActivity) device.top();
		GridView grid = choose.findViewById(R.id.artistas);
		assertTrue(device.waitFor(() -> grid.getAdapter().getCount() == 4, 5000)); // three artists and "+"

		// Continue with nothing selected stays on this screen and shows a notice instead.
		shadowOf(choose).clickMenuItem(R.id.action_continue);
		assertEquals(choose.getString(R.string.alert_choose_at_least_one), notice(choose));

		// the filter narrows the grid; a long press names and deletes the artist shown there
		((EditText) choose.findViewById(R.id.search)).setText("COPPER");
		// The upper-case filter still matches, leaving two cells.
		device.run();
		assertEquals(2, grid.getAdapter().getCount());
		// the next query is filtered off the main thread: that leaves the list the grid shows alone until the result is published
		Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		filtering.invoke(((Filterable) grid.getAdapter()).getFilter(), "");
		assertEquals(2, grid.getAdapter().getCount());
		// The listener is called directly with a null view; position 0 is the filtered cell for
		// Copper Coast, as the dialog's message then confirms.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, grid.getAdapter().getItemId(0));
		device.run();
		DialogFragment delete = find(choose, DeleteArtistDialogFragment.TAG);
		assertTrue(message(delete).contains("Copper Coast"));
		click(delete, DialogInterface.BUTTON_POSITIVE);
		// Deleting removes artist 1003 from the database, and the grid drops to three cells.
		assertTrue(device.waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
		assertNull(MusicnessSQLiteManager.getArtist(1003));

		// "+" opens the search; the downloaded artist comes back in the grid
		((EditText) choose.findViewById(R.id.search)).setText("");
		// With the filter cleared the grid holds the two remaining artists and "+", so position 2
		// is the "+" cell.
		grid.performItemClick(null, 2, -1);
		device.run();
		Activity search = device.top();
		assertTrue(search instanceof SearchArtistsActivity);
		search(search, "orchard");
		addFirstResult(search);
		// The download ends on a new ChooseArtistsActivity on top, not the first one, so the test
		// reads on from that new instance.
		assertTrue(device.waitFor(() -> device.top() instanceof ChooseArtistsActivity && device.top() != choose, DOWNLOAD));
		ChooseArtistsActivity again = (ChooseArtistsActivity) device.top();
		GridView grid2 = again.findViewById(R.id.artistas);
		assertTrue(device.waitFor(() -> grid2.getAdapter().getCount() == 4, 5000));
		// the main screen beneath, refreshed when the download ends, shows the stored artists alone
		ViewGroup top = main.findViewById(R.id.top_list);
		List<Integer> stored = MusicnessSQLiteManager.getAllArtistsIds();
		// The main screen's top list must hold one child per stored artist, each tagged with a
		// stored id.
		assertTrue(device.waitFor(() -> top.getChildCount() == stored.size()
				&& IntStream.range(0, top.getChildCount()).allMatch(i -> stored.contains(top.getChildAt(i).getTag())), 5000));

		// a tap selects; continue goes on to the level with the selected artist
		int position = positionOf(grid2.getAdapter(), 1004);
		// The click passes a cell built by the adapter for that position rather than null.
		View cell = grid2.getAdapter().getView(position, null, grid2);
		grid2.performItemClick(cell, position, 1004);
		shadowOf(again).clickMenuItem(R.id.action_continue);
		device.run();
		ChooseLevelActivity level = device.find(ChooseLevelActivity.class);
		assertNotNull(level);
		// Continue carries exactly the selected artist, 1004, to ChooseLevelActivity in
		// EXTRA_ARTIST_LIST.
		assertEquals(1, level.getIntent().getIntegerArrayListExtra(Constants.EXTRA_ARTIST_LIST).size());
		assertEquals(Integer.valueOf(1004), level.getIntent().getIntegerArrayListExtra(Constants.EXTRA_ARTIST_LIST).get(0));
	}

	@Test
	public void yourArtistsListsTheArtistsAddsOneAndOpensAProfile() {
		MainActivity main = Journeys.login(device, "alice", "alice123");
		shadowOf(main).clickMenuItem(R.id.your_artists);
		device.run();
		YourArtistsActivity yours = (YourArtistsActivity) device.top();
		assertEquals(3, ((ListView) yours.findViewById(R.id.your_artists_list)).getAdapter().getCount());

		// "add" searches and comes back here with the new artist
		shadowOf(yours).clickMenuItem(R.id.action_add_artist);
		device.run();
		Activity search = device.top();
		search(search, "orchard");
		addFirstResult(search);
		// As with the grid, the added artist shows in a new YourArtistsActivity on top, and the
		// list grows from three rows to four.
		assertTrue(device.waitFor(() -> device.top() instanceof YourArtistsActivity && device.top() != yours, DOWNLOAD));
		ListView list = device.top().findViewById(R.id.your_artists_list);
		assertEquals(4, list.getAdapter().getCount());

		// Rows are found by artist id, not by an assumed order.
		list.performItemClick(null, positionOf(list.getAdapter(), 1004), 1004);
		device.run();
		ArtistProfileActivity profile = (ArtistProfileActivity) device.top();
		assertEquals("Midnight Orchard", ((TextView) profile.findViewById(R.id.profile_header_artist_name)).getText().toString());
	}

	@Test
	public void artistProfileShowsFollowersScoreFansAndAlbums() {
		// The server's stats give alice a score of 250 on artist 1001, which the header must show.
		server.player("alice").artistStats.put(1001, new HashMap<>(Map.of("online_score", 250)));
		ArtistProfileActivity profile = openProfileOfFirstArtist(Journeys.login(device, "alice", "alice123"));
		ListView list = profile.findViewById(R.id.artist_profile_content);
		// header view + find fans, button, top, albums header, 5 albums + 3 fans
		assertTrue(device.waitFor(() -> list.getAdapter().getCount() == 1 + 4 + 5 + 3, 10000));
		assertEquals("3 seguidores", ((TextView) profile.findViewById(R.id.profile_header_artist_followers)).getText().toString());
		assertEquals("Tu puntuación: 250", ((TextView) profile.findViewById(R.id.profile_header_artist_score)).getText().toString());

		// a row used again for an album with no cover stored shows no other album's cover
		View row = list.getAdapter().getView(8, null, list);
		ImageView cover = row.findViewById(R.id.artist_profile_album_picture);
		assertTrue("cover", device.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable, 10000));
		((ArtistProfileAdapterItemAlbum) list.getItemAtPosition(9)).getAlbum().setArtworkMedia(null);
		list.getAdapter().getView(9, row, list);
		device.run();
		assertFalse(cover.getDrawable() instanceof BitmapDrawable);

		// an album opens its store page
		list.performItemClick(null, 8, list.getAdapter().getItemId(8));
		device.run();
		Intent web = device.outside().get(device.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith(server.url() + "/itunes/album/"));

		// the first fan (best score) is the player: a notice; another fan opens that player's profile
		list.performItemClick(null, 4, list.getAdapter().getItemId(4));
		assertEquals(profile.getString(R.string.hey_this_is_you), notice(profile));
		list.performItemClick(null, 5, list.getAdapter().getItemId(5));
		device.run();
		assertEquals(2, device.find(UserProfileActivity.class).getIntent().getIntExtra("userid", 0));
		device.back();

		// Row 2 opens a random challenge for this artist, with 1001 first in the artist list.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		device.run();
		RandomChallengeActivity random = device.find(RandomChallengeActivity.class);
		assertNotNull(random);
		assertEquals(Integer.valueOf(1001), random.getIntent().getIntegerArrayListExtra(Constants.EXTRA_ARTIST_LIST).get(0));
	}

	// ---- steps through the app's screens ----

	private ArtistProfileActivity openProfileOfFirstArtist(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.your_artists);
		device.run();
		YourArtistsActivity yours = (YourArtistsActivity) device.top();
		ListView list = yours.findViewById(R.id.your_artists_list);
		assertEquals(3, list.getAdapter().getCount());
		// The profile opened is the one for id 1001, whose header must read "The Paper Lanterns".
		list.performItemClick(null, positionOf(list.getAdapter(), 1001), 1001);
		device.run();
		ArtistProfileActivity profile = (ArtistProfileActivity) device.top();
		assertEquals("The Paper Lanterns", ((TextView) profile.findViewById(R.id.profile_header_artist_name)).getText().toString());
		return profile;
	}

	/** Types the text, searches from the keyboard and waits for the answer; returns the results' adapter. */
	private ListAdapter search(Activity search, String text) {
		// The wait ends when the list has a different adapter object, so a search that kept the
		// old adapter fails after ten seconds.
		ListAdapter before = list(search);
		EditText field = search.findViewById(R.id.search);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(device.waitFor(() -> list(search) != before, 10000));
		return list(search);
	}

	private static int positionOf(android.widget.Adapter adapter, long id) {
		// Linear scan by item id; an absent id fails the test with an AssertionError rather than
		// returning -1.
		for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItemId(i) == id) return i;
		throw new AssertionError("no item " + id);
	}

	/**
	 * Taps row 0 and confirms the add dialog; the download then runs in the background, and
	 * callers wait for it themselves.
	 */
	private void addFirstResult(Activity search) {
		ListView list = search.findViewById(R.id.list);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		device.run();
		click(find(search, AddArtistDialogFragment.TAG), DialogInterface.BUTTON_POSITIVE);
	}

	private static ListAdapter list(Activity search) {
		return ((ListView) search.findViewById(R.id.list)).getAdapter();
	}

	/**
	 * Null when no fragment has the tag; a fragment of another type fails with ClassCastException
	 * where the caller assigns it.
	 */
	private static <T extends android.app.Fragment> T find(Activity activity, String tag) {
		@SuppressWarnings("unchecked")
		T fragment = (T) activity.getFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	private void click(DialogFragment dialog, int button) {
		((android.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
		device.run();
	}

	/**
	 * The banner's text, read before the looper runs again: the app's background sync moves the
	 * clock on (SystemClock.sleep), which can close the banner at any later idle.
	 */
	private static String notice(Activity activity) {
		// Runs pending fragment commits so that a banner just committed can be found by its tag.
		activity.getFragmentManager().executePendingTransactions();
		NotificationFragment banner = find(activity, NotificationFragment.TAG);
		return ((TextView) banner.getView().findViewById(R.id.notification_text)).getText().toString();
	}

	private static String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
