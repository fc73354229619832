// Stand-in for Google Play services' GooglePlayServicesUtil (play-services not served by any
// registry here). The stand-in services (GCM, analytics) are always present, so the check succeeds.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/** ConnectionResult.SUCCESS */
	private static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/** SERVICE_MISSING (1), SERVICE_VERSION_UPDATE_REQUIRED (2), SERVICE_DISABLED (3) and SERVICE_INVALID (9) can be fixed by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
	}
}
