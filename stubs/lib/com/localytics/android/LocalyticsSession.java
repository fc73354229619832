// Stand-in for Localytics' LocalyticsSession (Localytics SDK not served by any registry here).
// There is no Localytics server here: each tagged event is written to the log.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LocalyticsSession {

	public LocalyticsSession(Context context) {
	}

	public void tagEvent(String event) {
		tagEvent(event, null);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.d("Localytics", event + (attributes == null ? "" : " " + attributes));
	}
}
