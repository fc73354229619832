package com.obmevo.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.robolectric.RuntimeEnvironment;

import standin.device.Device;

/** The ways a user reaches the screens the job tests start from, through the app's own screens. */
public class Journeys {

	/** Starts the app and waits for the anonymous registration of the first run. */
	public static InitActivity firstRun(Device device) {
		InitActivity init = device.launch(InitActivity.class);
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		assertTrue("tokens", device.waitFor(() -> !prefs.read(Constants.PREFERENCES_ACCESS_TOKEN).isEmpty()
				&& !prefs.read(Constants.PREFERENCES_ACCESS_SECRET).isEmpty(), 20000));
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
		assertTrue("main screen", device.waitFor(() -> device.find(MainActivity.class) != null, 30000));
		return device.find(MainActivity.class);
	}
}
