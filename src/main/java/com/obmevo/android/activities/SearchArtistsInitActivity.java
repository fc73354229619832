package com.obmevo.android.activities;

import android.content.Intent;

import com.obmevo.android.global.Preferences;

/**
 * The artist search of the first run ("I'm new here"). It searches and downloads like
 * SearchArtistsActivity; the first artist stored ends the first run and the app goes on to the
 * main screen, leaving nothing of the first run behind.
 */
public class SearchArtistsInitActivity extends SearchArtistsActivity {

	@Override
	public void onDownloadSuccess() {
		closeProgressDialog();
		new Preferences(this).setFirstTime(false);

		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
}
