/*
 * Tests of the first run: anonymous device registration, the OAuth token exchange with a local
 * GameServer, and the initial download of game data. The success test checks the stored
 * preferences and DB contents, then relaunches the init screen as a returning player, which hands
 * over to the main screen. The two failure tests make the server refuse one token step each and
 * share a helper. That helper listens for the app's OAuth failure broadcast and checks that no
 * access token was stored.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.fragments.FirstTimeFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.device.Device;
import standin.server.GameServer;

/** Job 1: the first run registers the device anonymously, gets OAuth tokens and syncs the game data. */
public class StartTest extends AppTestCase {

	/**
	 * Each test instance starts its own server that the app talks to.
	 */
	private final GameServer server = GameServer.start().useFromApp();

	@After
	public void stopServer() {
		endApp();
		server.stop();
	}

	/**
	 * One run of the whole first start: registration, tokens, sync and the next launch.
	 */
	@Test
	public void firstRunRegistersTheDeviceAndSyncsGameData() {
		Device device = new Device();
		InitActivity init = Journeys.firstRun(device);
		assertNotNull(init.getFragmentManager().findFragmentByTag(FirstTimeFragment.TAG));
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		// The first run registers the player as anonymous and keeps an access secret.
		assertEquals(Constants.PREFERENCES_ANONYMOUS, prefs.read(Constants.PREFERENCES_REGISTERED_AS));
		assertFalse(prefs.read(Constants.PREFERENCES_ACCESS_SECRET).isEmpty());
		// The sync must store all three levels and all twelve question types within 20 s.
		assertTrue(device.waitFor(() -> MusicnessSQLiteManager.getAllGameTypes().size() == 3
				&& MusicnessSQLiteManager.getAllQuestionTypes().size() == 12, 20000));
		// the time of each download is kept whole, so the next pass does not download them again
		for (String downloaded : new String[] { Constants.PREFERENCES_LAST_UPDATE_ME, Constants.PREFERENCES_LAST_UPDATE_GAMES,
				Constants.PREFERENCES_LAST_UPDATE_QUESTIONS, Constants.PREFERENCES_LAST_UPDATE_ACHIEVEMENTS }) {
			// Each download's time stamp must be within a minute of the current time.
			assertTrue(downloaded, device.waitFor(() -> Math.abs(System.currentTimeMillis() - prefs.readLong(downloaded)) < 60000, 20000));
		}

		// a returning player goes straight to the main screen
		prefs.setFirstTime(false);
		init.finish();
		device.run();
		// With the first-run flag cleared, a new init screen finishes at once and the main screen
		// is on the device.
		assertTrue(device.launch(InitActivity.class).isFinishing());
		assertNotNull(device.find(MainActivity.class));
	}

	@Test
	public void refusedRequestTokenBroadcastsTheFailure() {
		// The server refuses the first OAuth step, so the app never reaches the access-token step.
		server.refuseRequestTokens();
		firstRunFails();
	}

	@Test
	public void refusedAccessTokenBroadcastsTheFailure() {
		// The request token succeeds and the access-token step is refused.
		server.refuseAccessTokens();
		firstRunFails();
	}

	/** The first run's OAuth steps end with the failure broadcast, and no access token is kept. */
	private static void firstRunFails() {
		// The receiver is registered before the init screen is launched, so a broadcast sent
		// during start-up is not missed.
		List<String> seen = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent.getAction());
			}
		}, new IntentFilter("com.musicness.app.oauthfail"));
		Device device = new Device();
		device.launch(InitActivity.class);
		assertTrue(device.waitFor(() -> !seen.isEmpty(), 20000));
		// After a failure the stored access token is the empty string.
		assertEquals("", new Preferences(RuntimeEnvironment.getApplication()).read(Constants.PREFERENCES_ACCESS_TOKEN));
	}
}
