/*
 * Checks the Preferences wrapper: each typed reader returns its empty default for a missing key,
 * integer lists survive a write and read, and the first-time flag persists across instances.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmevo.android.global.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferencesTest extends AppTestCase {

	@Test
	public void typedReadersDefaultAndIntegerListsRoundTrip() {
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		assertEquals("", prefs.read("missing"));
		assertEquals(Integer.valueOf(0), prefs.readInteger("missing"));
		assertEquals(Long.valueOf(0), prefs.readLong("missing"));
		assertFalse(prefs.readBoolean("missing"));
		assertTrue(prefs.readIntegerArrayList("missing").isEmpty());
		// On fresh preferences, isFirstTime reports true.
		assertTrue(prefs.isFirstTime());

		prefs.writeIntegerArrayList("ids", new ArrayList<Integer>(Arrays.asList(4, 7)));
		assertEquals(Arrays.asList(4, 7), prefs.readIntegerArrayList("ids"));
		prefs.write("ids", "4, x ,9");
		// Trace: "4, x ,9" reads as [4, 9], with spaces trimmed and the non-number entry skipped.
		assertEquals(Arrays.asList(4, 9), prefs.readIntegerArrayList("ids"));

		prefs.setFirstTime(false);
		// A second Preferences instance reads false, so the flag was stored and not just kept in
		// the first object.
		assertFalse(new Preferences(RuntimeEnvironment.getApplication()).isFirstTime());
	}
}
