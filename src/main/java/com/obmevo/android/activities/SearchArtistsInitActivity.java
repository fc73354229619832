package com.obmevo.android.activities;

import android.content.Intent;

import com.obmevo.android.R;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Preferences;

/**
 * The artist search of the first run ("I'm new here"). It searches and downloads like
 * SearchArtistsActivity. As in DownloadArtistService, the first run needs three stored artists:
 * until then each download returns to the search, with the artists stored so far left out; the
 * third one ends the first run and the app goes on to the main screen, leaving nothing of the
 * first run behind.
 */
public class SearchArtistsInitActivity extends SearchArtistsActivity {

	public static final int ARTISTS_NEEDED = 3;

	@Override
	public void onDownloadSuccess() {
		closeProgressDialog();
		allArtistsIds = MusicnessSQLiteManager.getAllArtistsIds();
		if (allArtistsIds.size() < ARTISTS_NEEDED) {
			showNotification(getString(R.string.add_more_artists).replace("#", String.valueOf(ARTISTS_NEEDED - allArtistsIds.size())));
			searchArtist();
			return;
		}
		new Preferences(this).setFirstTime(false);

		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
}
