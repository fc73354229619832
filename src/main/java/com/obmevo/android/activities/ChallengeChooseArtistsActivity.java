/*
 * Shows the artists whose ids arrive in the "artistsids" extra as a selectable grid, then passes
 * the chosen ids to ChooseLevelActivity as a challenge. onCreate reads the extras and wires the
 * tap handler. getArtistsAndFillGrid then loads each artist off the UI thread, and updateList
 * installs a fresh adapter. continueToSelectLevel reads the selection back from whatever adapter
 * the grid currently holds.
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

public class ChallengeChooseArtistsActivity extends ActivityBase{
	ArrayList<Artist> artists;
	ChooseArtistsAdapter adapter;
	GridView gridView;
	ArrayList<Integer> artistsids;
	/**
	 * Forwarded unchanged to ChooseLevelActivity; it is -1 when the launching intent had no
	 * "challenged" extra.
	 */
	Integer challenged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_choose_artists);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		gridView = (GridView) findViewById(R.id.artistas);
		artists = new ArrayList<Artist>();
		artistsids = getIntent().getIntegerArrayListExtra("artistsids");
		challenged = getIntent().getIntExtra("challenged", -1);
		adapter = new ChooseArtistsAdapter(artists, this);
		adapter.setPlus(false);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on an item whose id is -1 is ignored. For other items the background
				// follows the state the adapter reports after setSelected, so the adapter alone
				// decides whether a tap selects or deselects.
				if(id!=-1){
					ChooseArtistsAdapter a=(ChooseArtistsAdapter)parent.getAdapter();
					RelativeLayout relativeLayout=((ChooseArtistsAdapter.ViewHolder)view.getTag()).relativeLayout;
					a.setSelected(position);
					if(a.isSelected(position))
						relativeLayout.setBackgroundColor(getResources().getColor(R.color.select_artist_selected));
					else
						relativeLayout.setBackgroundColor(getResources().getColor(R.color.select_artist_unselected));
				}
			}
		});

		// Without the id list no load starts and the grid never gets an adapter, so
		// continueToSelectLevel finds a null adapter and does nothing.
		if(artistsids!=null)getArtistsAndFillGrid();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_artists, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = true;
		switch (item.getItemId()) {
		case R.id.action_continue:
			continueToSelectLevel();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}

	private void getArtistsAndFillGrid(){
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected void onPreExecute() {
                showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Called ahead of the static queries below; its return value is not kept.
				MusicnessSQLiteManager.getInstance(getBaseContext());
				// Fills the shared list in id order with one lookup per id; an empty id list
				// leaves the grid empty.
				for(int i=0; i<artistsids.size();i++){
					artists.add(MusicnessSQLiteManager.getArtist(artistsids.get(i)));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
                // A failure while hiding the dialog is only printed, so the grid is still filled.
                try {
                	hideProgressDialog();
                } catch(Exception e){
                	e.printStackTrace();
                }
                updateList(artists);     
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	private void updateList(ArrayList<Artist> artists){
		// This new adapter replaces any earlier one, so setPlus(false) has to be applied to it
		// again.
		ChooseArtistsAdapter adapter = new ChooseArtistsAdapter(artists, this);
		adapter.setPlus(false);
		if (gridView != null) {
			gridView.setAdapter(adapter);
			gridView.deferNotifyDataSetChanged();
		}
	}
	private void continueToSelectLevel() {
		if (gridView != null) {
			ChooseArtistsAdapter adapter = (ChooseArtistsAdapter) gridView.getAdapter();
			if (adapter != null) {
				ArrayList<Artist> selected = adapter.getSelected();
				// With nothing selected a message is shown and the activity stays open.
				if (selected.size() < 1) {
					showNotification(getString(R.string.alert_choose_at_least_one));
				} else {
					Intent i=new Intent(this, ChooseLevelActivity.class);
					ArrayList<Integer> artistsIds=new ArrayList<Integer>();
					// Ids are copied in getSelected order; for example, selected artists with ids
					// 7 and 12 give [7, 12].
					for (int j=0;j<selected.size();j++) {
						artistsIds.add(selected.get(j).getId());
					}
					i.putExtra(Constants.EXTRA_ARTIST_LIST, artistsIds);
					i.putExtra("challenge", true);
					i.putExtra("challenged", challenged);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
					
				}
			}
		}
	}
}
