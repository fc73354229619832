package com.obmevo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obmevo.android.activities.ChooseArtistsActivity;
import com.obmevo.android.activities.ChooseLevelActivity;
import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.adapters.ChooseArtistsAdapter;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AddArtistDialogFragment;
import com.obmevo.android.fragments.NewGameFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.device.Device;

/** The ways a user reaches the screens the job tests start from, through the app's own screens. */
public class Journeys {

	/** Starts the app and waits for the anonymous registration of the first run. */
	public static InitActivity firstRun(Device device) {
		InitActivity init = device.launch(InitActivity.class);
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		// the secret is written after the token
		assertTrue("tokens", device.waitFor(() -> !prefs.read(Constants.PREFERENCES_ACCESS_SECRET).isEmpty(), 20000));
		return init;
	}

	/** First run, "I have an account", username and password: ends on the main screen with the artists stored. */
	public static MainActivity login(Device device, String username, String password) {
		firstRun(device);
		device.top().findViewById(R.id.yatengocuenta).performClick();
		device.run();
		Activity init = device.top();
		((EditText) init.findViewById(R.id.login_username)).setText(username);
		((EditText) init.findViewById(R.id.login_password)).setText(password);
		device.run();
		init.findViewById(R.id.login_button).performClick();
		assertTrue("main screen", device.waitFor(() -> device.find(MainActivity.class) != null, 90000));
		return device.find(MainActivity.class);
	}

	/** The main screen's new-game sheet "play alone", the first artists picked (kept if picked last time), continue: ends on the level screen. */
	public static ChooseLevelActivity chooseLevel(Device device, MainActivity main, int artists) {
		// the levels and question types come with a sync pass after the start (one a minute), while time passes
		assertTrue("game types", device.waitFor(() -> {
			Device.idleFor(Duration.ofSeconds(1));
			return !MusicnessSQLiteManager.getAllGameTypes().isEmpty() && !MusicnessSQLiteManager.getAllQuestionTypes().isEmpty();
		}, 90000));
		shadowOf(main).clickMenuItem(R.id.action_settings);
		device.run();
		((NewGameFragment) main.getFragmentManager().findFragmentByTag(NewGameFragment.TAG)).getView()
				.findViewById(R.id.new_game_play_alone).performClick();
		device.run();
		ChooseArtistsActivity choose = device.find(ChooseArtistsActivity.class);
		GridView grid = choose.findViewById(R.id.artistas);
		assertTrue("artists listed", device.waitFor(() -> grid.getAdapter().getCount() > artists, 10000));
		ChooseArtistsAdapter adapter = (ChooseArtistsAdapter) grid.getAdapter();
		for (int i = 0; i < artists; i++) {
			if (!adapter.isSelected(i)) {
				grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
			}
		}
		shadowOf(choose).clickMenuItem(R.id.action_continue);
		device.run();
		return device.find(ChooseLevelActivity.class);
	}

	/**
	 * First run, "I'm new here", three artists added from the search: ends on the main screen once
	 * the anonymous player's profile is stored.
	 */
	public static MainActivity newPlayer(Device device) {
		firstRun(device);
		device.top().findViewById(R.id.nuevoaqui).performClick();
		device.run();
		Activity search = device.top();
		EditText text = (EditText) search.findViewById(R.id.search);
		text.setText("a");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(R.id.list);
		for (int stored = 0; stored < 3; stored++) {
			int count = stored;
			// the search shows the artists not stored yet
			assertTrue("results", device.waitFor(() -> list.getAdapter().getCount() == 4 - count, 20000));
			shadowOf(list).performItemClick(0);
			device.run();
			DialogFragment add = (DialogFragment) search.getFragmentManager().findFragmentByTag(AddArtistDialogFragment.TAG);
			((AlertDialog) add.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue("stored", device.waitFor(() -> MusicnessSQLiteManager.getAllArtistsIds().size() == count + 1, 60000));
		}
		assertTrue("main screen", device.waitFor(() -> device.top() instanceof MainActivity, 20000));
		assertTrue("profile", device.waitFor(() -> MusicnessSQLiteManager.getMe() != null, 90000));
		return (MainActivity) device.top();
	}
}
