package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.WebViewActivity;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.fragments.NotificationFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.services.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.device.Device;
import standin.server.GameServer;
import standin.server.Model.Note;

/** Jobs 18 and 19: the background sync (UpdateService) and the server's notifications. */
public class SyncNotificationsTest extends AppTestCase {

	private final GameServer server = GameServer.start().useFromApp();
	private final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());

	@After
	public void stopServer() {
		endApp();
		server.stop();
	}

	/**
	 * UpdateService syncs on a one-minute timer; a phone coming back online starts a pass at once
	 * (its NetworkReceiver), which is how these tests make the next pass come sooner.
	 */
	private static void syncUntil(Device device, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!device.waitFor(condition, 2500)) {
			assertTrue("synced in time", System.currentTimeMillis() < end);
			device.setOnline(false);
			device.setOnline(true);
		}
	}

	@Test
	public void backgroundSyncKeepsPositionsAchievementsScoresAndArtistsUpToDate() {
		server.player("alice").artistStats.put(1001, new HashMap<>(Map.of("online_score", 700)));
		Device device = new Device();
		Journeys.login(device, "alice", "alice123");

		syncUntil(device, () -> MusicnessSQLiteManager.getArtist(1003).getNumberOfFollowers() == 2
				&& MusicnessSQLiteManager.getAchievement(5) != null
				&& MusicnessSQLiteManager.getAllArtists().stream().allMatch(a -> a.getUserPositionInTop() == 1 && a.getLastAchievementsUpdateDate() > 0));
		assertEquals(Integer.valueOf(3), MusicnessSQLiteManager.getArtist(1001).getNumberOfFollowers());
		assertEquals(Integer.valueOf(700), MusicnessSQLiteManager.getArtist(1001).getOnlineScore());
		assertTrue(prefs.readBoolean(Constants.PREFERENCES_DOWNLOADED_ONLINE_SCORE_V1_1));

		// an artist updated on the server (a new album) is downloaded again the next time the app is opened
		server.addAlbum(1001, 2006, "Lantern Nights", "Night Ferry", "Harbour Bells", "Paper Moon", "Last Light");
		device.back();
		device.launch(InitActivity.class);
		assertNotNull(device.find(MainActivity.class));
		syncUntil(device, () -> MusicnessSQLiteManager.getAllSongsByAlbum(2006).size() == 4);
		assertEquals("Lantern Nights", MusicnessSQLiteManager.getAlbum(2006).getName());
	}

	@Test
	public void notificationsReachThePlayerInTheAppAndOutsideIt() throws Exception {
		Device device = new Device();
		MainActivity main = Journeys.login(device, "alice", "alice123");
		// push: the GCM registration id went to the server
		assertTrue(device.waitFor(() -> prefs.getRegistrationId().equals(server.player("alice").pushToken), 90000));

		// with the main screen open: bob's challenge comes as a banner, is reported read and shows in the pending list
		List<String> banners = banners(main);
		server.challenge("bob", "alice");
		syncUntil(device, () -> !banners.isEmpty());
		assertEquals("Bob Harper has challenged you!", banners.get(0));
		syncUntil(device, () -> "opened".equals(server.notifications("alice").get(0).action)
				&& ((LinearLayout) main.findViewById(R.id.challenge_list)).getChildCount() == 1);
		assertTrue(tray().getAllNotifications().isEmpty());

		// with no screen open: a system notification, whose dismissal is reported (a refused report is sent again)
		device.back();
		assertNull(device.top());
		Note note = server.addNotification("alice", 1, "You are the first fan of The Paper Lanterns", null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		syncUntil(device, () -> tray().getNotification(note.id) != null);
		Notification shown = tray().getNotification(note.id);
		assertEquals("You are the first fan of The Paper Lanterns", shadowOf(shown).getContentText());
		server.failNext("PUT notifications/" + note.id, 1);
		shown.deleteIntent.send();
		syncUntil(device, () -> "ignore".equals(server.notifications("alice").get(1).action));
		assertNull(device.top());
	}

	@Test
	public void eachOfTwoNotificationsOpensAndReportsItself() throws Exception {
		Device device = new Device();
		Note[] notes = twoNotificationsShown(device);
		Note older = notes[0], newer = notes[1];

		// dismissing the older one reports it ignored; opening it brings its own id to the main screen
		tray().getNotification(older.id).deleteIntent.send();
		syncUntil(device, () -> "ignore".equals(server.notifications("alice").get(0).action));
		tray().getNotification(older.id).contentIntent.send();
		device.run();
		assertEquals(older.id, device.find(MainActivity.class).getIntent().getIntExtra("notificationid", -1));
		syncUntil(device, () -> "opened".equals(server.notifications("alice").get(0).action));
		assertNull(server.notifications("alice").get(1).action);
	}

	@Test
	public void refusedUploadsWaitForALaterPassAndTheRestGoesOn() throws Exception {
		Device device = new Device();
		Note[] notes = twoNotificationsShown(device);
		Note older = notes[0], newer = notes[1];

		// the server refuses a game's statistics and the older report for good; each is queued before the newer report
		server.failNext("PUT me/stats", Integer.MAX_VALUE);
		server.failNext("PUT notifications/" + older.id, Integer.MAX_VALUE);
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.setAction(UpdateService.GAMEPLAYED));
		device.waitFor(() -> false, 1000);
		tray().getNotification(older.id).deleteIntent.send();
		device.waitFor(() -> false, 1000);
		tray().getNotification(newer.id).deleteIntent.send();
		syncUntil(device, () -> "ignore".equals(server.notifications("alice").get(1).action));
		assertNull(server.notifications("alice").get(0).action);
	}

	@Test
	public void openingANotificationReportsItAndAPromoShowsItsPage() throws Exception {
		Device device = new Device();
		Journeys.login(device, "alice", "alice123");
		device.back();
		server.challenge("bob", "alice");
		String promo = server.url() + "/promo/summer";
		Note promoNote = server.addNotification("alice", 1, "Win tickets for the summer festival", promo);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		syncUntil(device, () -> tray().getAllNotifications().size() == 2);

		// a challenge notification opens the main screen with the pending challenge; it is reported opened
		tray().getNotification(1).contentIntent.send();
		device.run();
		MainActivity main = device.find(MainActivity.class);
		syncUntil(device, () -> "opened".equals(server.notifications("alice").get(0).action)
				&& ((LinearLayout) main.findViewById(R.id.challenge_list)).getChildCount() == 1);

		// a promo shows its URL and opens the web page; from there Back goes to the main screen
		device.back();
		Notification shown = tray().getNotification(promoNote.id);
		assertEquals(promo, shadowOf(shown).getContentText());
		shown.contentIntent.send();
		device.run();
		WebViewActivity web = (WebViewActivity) device.top();
		assertEquals(promo, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		device.back();
		assertTrue(device.top() instanceof MainActivity);
	}

	/** Alice logs in and leaves the app; two notifications come for her, the older first. */
	private Note[] twoNotificationsShown(Device device) {
		Journeys.login(device, "alice", "alice123");
		device.back();
		Note older = server.addNotification("alice", 1, "You are the first fan of Nora Vale", null);
		Note newer = server.addNotification("alice", 1, "You are the first fan of Copper Coast", null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		syncUntil(device, () -> tray().getNotification(older.id) != null && tray().getNotification(newer.id) != null);
		return new Note[] { older, newer };
	}

	private static ShadowNotificationManager tray() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The texts of the in-app banners (NotificationFragment) the activity shows from now on; a banner
	 * closes itself after a few seconds, so they are taken as they are shown.
	 */
	static List<String> banners(Activity activity) {
		List<String> shown = new ArrayList<>();
		activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle state) {
				if (fragment instanceof NotificationFragment) {
					shown.add(((TextView) view.findViewById(R.id.notification_text)).getText().toString());
				}
			}
		}, false);
		return shown;
	}
}
