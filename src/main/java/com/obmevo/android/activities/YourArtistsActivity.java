package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmevo.android.R;
import com.obmevo.android.adapters.YourArtistsAdapter;
import com.obmevo.android.databases.MusicnessSQLiteManager;

/**
 * Lists the stored artists with their statistics. A tap opens the artist's profile and the add
 * action opens the artist search, which comes back here after a download.
 */
public class YourArtistsActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_your_artists);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		MusicnessSQLiteManager.getInstance(this);
		ListView list = (ListView) findViewById(R.id.your_artists_list);
		list.setAdapter(new YourArtistsAdapter(MusicnessSQLiteManager.getAllArtists(), this));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item id is the artist id.
				Intent i = new Intent(YourArtistsActivity.this, ArtistProfileActivity.class);
				i.putExtra("artistid", (int) id);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.your_artists, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_artist:
				Intent i = new Intent(this, SearchArtistsActivity.class);
				i.putExtra("fromyourartists", true);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
