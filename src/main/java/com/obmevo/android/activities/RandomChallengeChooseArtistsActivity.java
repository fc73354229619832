/*
 * Shows every locally stored artist in a grid and lets the user toggle artists. On the continue
 * action it opens RandomChallengeActivity with the ids of the chosen artists. Artists are loaded
 * through the SQLite manager in a background task, and the grid gets its adapter only when loading
 * ends; until then continue does nothing.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obmevo.android.R;
import com.obmevo.android.adapters.ChooseArtistsAdapter;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;

import java.util.ArrayList;

public class RandomChallengeChooseArtistsActivity extends ActivityBase {
    GridView gridView;
    /**
     * getArtistsAndFillGrid replaces this list with the database result.
     */
    ArrayList<Artist> artists;
    ChooseArtistsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_challenge_choose_artists);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = (GridView) findViewById(R.id.artistas);

        artists = new ArrayList<>();

        adapter = new ChooseArtistsAdapter(artists, this);
        adapter.setPlus(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items with id -1 ignore taps.
                if (id != -1) {
                    // type cast to ArtistsAdapter
                    ChooseArtistsAdapter artistsAdapter = (ChooseArtistsAdapter) parent.getAdapter();
                    RelativeLayout relativeLayout = ((ChooseArtistsAdapter.ViewHolder) view.getTag()).relativeLayout;
                    // The colour is chosen from isSelected after the call, so the cell shows the
                    // adapter's current state for that position.
                    artistsAdapter.setSelected(position);
                    if (artistsAdapter.isSelected(position)) {
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.select_artist_selected));
                    } else {
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.select_artist_unselected));
                    }

                }

            }
        });

        // Loading starts at once, and the grid stays empty until the task finishes.
        getArtistsAndFillGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.random_challenge_choose_artists, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_continue:
                continueToRandomChallenge();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Reads all artists off the UI thread, then fills the grid on the UI thread; the progress
     * dialog covers the load.
     */
    private void getArtistsAndFillGrid() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // get all artists
                MusicnessSQLiteManager.getInstance(getBaseContext());
                artists = MusicnessSQLiteManager.getAllArtists();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Hiding the dialog is guarded, so a dialog error doesn't stop the grid from being
                // filled.
                try {
                    hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateList(artists);
                super.onPostExecute(aVoid);
            }
        }.execute();

    }


    /**
     * Builds a fresh adapter for the loaded list; continueToRandomChallenge reads the selection
     * from whatever adapter the grid holds.
     */
    private void updateList(ArrayList<Artist> artists) {
        ChooseArtistsAdapter adapter = new ChooseArtistsAdapter(artists, this);
        adapter.setPlus(false);
        // set adapter
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.deferNotifyDataSetChanged();
        }
    }


    /**
     * Reads the selected artists from the grid's adapter. With none selected it shows a warning;
     * otherwise it collects their ids, e.g. artists with ids 4 and 8 give [4, 8], and passes them
     * under EXTRA_ARTIST_LIST to RandomChallengeActivity.
     */
    private void continueToRandomChallenge() {

        if (gridView != null) {
            ChooseArtistsAdapter chooseArtistsAdapter = (ChooseArtistsAdapter) gridView.getAdapter();


            // Before loading ends the grid has no adapter, so continue does nothing.
            if (chooseArtistsAdapter != null) {
                ArrayList<Artist> selectedArtists = chooseArtistsAdapter.getSelected();
                if (selectedArtists.size() < 1) {
                    showNotification(getString(R.string.alert_choose_at_least_one));
                } else {
                    Intent i = new Intent(this, RandomChallengeActivity.class);
                    ArrayList<Integer> artistsIds = new ArrayList<>();
                    for (int j = 0; j < selectedArtists.size(); j++) {
                        artistsIds.add(selectedArtists.get(j).getId());
                    }
                    i.putExtra(Constants.EXTRA_ARTIST_LIST, artistsIds);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
                }
            }

        }

    }

}
