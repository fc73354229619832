// Stand-in for Crashlytics 1.x (not served by any registry here). There is no crash-report server
// here, so start() sets nothing up and crashes go to the default handler (the log).
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
