/*
 * Lists every stored artist in a filterable grid, preselects the artists chosen last time, and
 * sends the chosen ids to ChooseLevelActivity. getArtistsAndFillGrid loads all artists off the UI
 * thread, updateList swaps in a new adapter, and the stored last-played ids are then applied to
 * that adapter. A tap on the -1 item, or on the more panel, opens SearchArtistsActivity. A long
 * press on an artist asks DeleteArtistDialogFragment to confirm the delete, which returns through
 * onYesPressed and reloads the grid. continueToSelectLevel stores the chosen ids so the next load
 * preselects them.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obmevo.android.R;
import com.obmevo.android.adapters.ChooseArtistsAdapter;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.DeleteArtistDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.DeleteArtistDialogFragmentListener;

import java.util.ArrayList;

public class ChooseArtistsActivity extends ActivityBase implements DeleteArtistDialogFragmentListener{
	ArrayList<Artist> artists;
	ChooseArtistsAdapter adapter;
	GridView gridView;
	EditText search;
	/**
	 * Id and name from the last long press, -1 and empty until then; onYesPressed deletes whatever
	 * id is held here.
	 */
	Integer toDelete=-1;
	String toDeleteName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_artists);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		artists=new ArrayList<Artist>();
		gridView = (GridView) findViewById(R.id.artistas);
		adapter=new ChooseArtistsAdapter(artists, this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// An id of -1 marks the add-artist item, which opens the search screen instead of
				// changing the selection.
				if(id!=-1){
					ChooseArtistsAdapter a=(ChooseArtistsAdapter)parent.getAdapter();
					RelativeLayout relativeLayout=((ChooseArtistsAdapter.ViewHolder)view.getTag()).relativeLayout;
					a.setSelected(position);
					if(a.isSelected(position))
						relativeLayout.setBackgroundColor(getResources().getColor(R.color.select_artist_selected));
					else
						relativeLayout.setBackgroundColor(getResources().getColor(R.color.select_artist_unselected));
				}else{
					// add artist
					Intent i = new Intent(ChooseArtistsActivity.this, SearchArtistsActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the -1 item does nothing, but it still returns true below, which
				// consumes the press so no click follows it.
				if(id!=-1){
					// The long item id is narrowed to int with intValue to fit the toDelete field.
					toDelete=new Long(id).intValue();
					//get name of artist
					toDeleteName=((Artist)parent.getAdapter().getItem(position)).getName();
					DeleteArtistDialogFragment.newInstance(toDelete, toDeleteName).show(getFragmentManager(), DeleteArtistDialogFragment.TAG);
				}
				return true;
			}
		});
		gridView.setAdapter(adapter);
		
		search=(EditText)findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is fetched from the grid on every keystroke because updateList
				// replaces it after each load, so the adapter field from onCreate is no longer the
				// one shown.
				ChooseArtistsAdapter mAdapter = (ChooseArtistsAdapter) gridView.getAdapter();
			    mAdapter.getFilter().filter(s);	 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		RelativeLayout more=(RelativeLayout)findViewById(R.id.mas);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChooseArtistsActivity.this, SearchArtistsActivity.class);
				if(search!=null){
					// The current search text goes along as the "keyword" extra.
					i.putExtra("keyword", search.getText().toString());
				}
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
			}
		});
		getArtistsAndFillGrid();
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
				MusicnessSQLiteManager.getInstance(getBaseContext());
				// Replaces the artists field with a new list rather than filling the old one, so
				// the adapter built in onCreate keeps its empty list.
				artists=MusicnessSQLiteManager.getAllArtists();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
                try {
                	hideProgressDialog();
                } catch(Exception e){
                	e.printStackTrace();
                }
                updateList(artists);
                Preferences pref = new Preferences(getBaseContext());
                ArrayList<Integer> lastPlayedArtists;
				// Any failure reading the stored ids falls back to an empty list, and nothing is
				// preselected.
				try {
					lastPlayedArtists=pref.readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_ARTISTS);
				} catch (Exception e) {
					lastPlayedArtists = new ArrayList<Integer>();
				}
				// The selection is applied after updateList so it lands on the new adapter;
				// applied earlier, it would go to the adapter being discarded.
				if(gridView!=null){
					ChooseArtistsAdapter adapter = (ChooseArtistsAdapter) gridView.getAdapter();
					if(adapter != null)
						adapter.setSelected(lastPlayedArtists);
				}
				
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	private void updateList(ArrayList<Artist> artists){
		ChooseArtistsAdapter adapter = new ChooseArtistsAdapter(artists, this);
		if (gridView != null) {
			gridView.setAdapter(adapter);
			gridView.deferNotifyDataSetChanged();
		}
	}

	@Override
	public void onYesPressed() {
		// The delete runs on the UI thread. The full reload then rebuilds the adapter, which
		// re-applies the stored last-played selection in place of any taps made since.
		MusicnessSQLiteManager.getInstance(getBaseContext());
		MusicnessSQLiteManager.deleteArtist(toDelete);
		getArtistsAndFillGrid();
		
	}

	private void continueToSelectLevel() {
		if (gridView != null) {
			ChooseArtistsAdapter adapter = (ChooseArtistsAdapter) gridView.getAdapter();
			if (adapter != null) {
				ArrayList<Artist> selected = adapter.getSelected();
				if (selected.size() < 1) {
					showNotification(getString(R.string.alert_choose_at_least_one));
				} else {
					Intent i=new Intent(this, ChooseLevelActivity.class);
					ArrayList<Integer> artistsIds=new ArrayList<Integer>();
					for (int j=0;j<selected.size();j++) {
						artistsIds.add(selected.get(j).getId());
					}
					// getArtistsAndFillGrid reads these saved ids back to preselect them next
					// time. Unlike the challenge flow, no challenge extras are added.
					Preferences pref = new Preferences(this);
					pref.writeIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_ARTISTS, artistsIds);
					i.putExtra(Constants.EXTRA_ARTIST_LIST, artistsIds);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
					
				}
			}
		}
	}

}
