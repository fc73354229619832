// Stand-in for Google Cloud Messaging's client (play-services-gcm not served by any registry here).
// There is no Google server here, so register() makes the registration id locally (a random UUID,
// one per process, as GCM keeps one id per app install) instead of asking Google for one.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;
	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
		}
		return registrationId;
	}
}
