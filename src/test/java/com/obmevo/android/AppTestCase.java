package com.obmevo.android;

import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.NotificationsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.device.Device;

/**
 * Robolectric keeps the app's static fields from one test to the next, while every test gets a new
 * application and data folder: the DB manager is pointed at the new one, as at a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void freshInstall() throws Exception {
		for (String name : new String[] { "context", "mDBHelper", "mDB" }) {
			Field field = MusicnessSQLiteManager.class.getDeclaredField(name);
			field.setAccessible(true);
			// the new application at once: a thread left from an earlier test calling getInstance in
			// between would otherwise bind the manager to that test's context, and its deleted data folder
			field.set(null, name.equals("context") ? RuntimeEnvironment.getApplication() : null);
		}
		MusicnessSQLiteManager.getInstance(RuntimeEnvironment.getApplication());
		NotificationsHelper.instance = null;
	}

	/**
	 * The app's process ends with the test: its screens, services and background sync do not go on into
	 * the next one. A test with a server stand-in calls it before stopping the server, so that the work
	 * under way ends with its answers instead of failing (and queuing itself again) on a closed port.
	 */
	@After
	public void endApp() {
		Device.shutDown();
		Device.endApp();
	}
}
