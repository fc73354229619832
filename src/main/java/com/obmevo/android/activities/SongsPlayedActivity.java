/*
 * Shows the songs from a game that has just ended, lets the player open each song's store link or
 * flag albums in report mode, and then moves on to the score screen. On creation it reads the game
 * results from the intent extras and starts UpdateService with a game-played or challenge-played
 * action. It also starts a background thread that looks up achievement texts and recomputes
 * per-artist scores in the local database. The continue button starts ScoreActivity only after
 * that thread sets canContinue, so the achievement data it forwards is already filled in. Album
 * reports go through a dialog, and onReportFragmentReportClicked posts them as JSON feedback to
 * the server.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.adapters.PlayedSongsAdapter;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.Achievement;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AlertDialog;
import com.obmevo.android.dialogs.SendReportAlbumDialogFragment;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.SongsPlayedListener;
import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsPlayedActivity extends ActivityBase implements SongsPlayedListener {

	/**
	 * Written by the background thread in getAchievement and read by the continue click handler on
	 * the UI thread, hence volatile; it stays false until achievements and artist scores are done.
	 */
	volatile boolean canContinue = false;

	/**
	 * -1 when the intent has no "gameid"; in challenge mode that value makes onCreate fall back to
	 * the ordinary game-played action.
	 */
	private Integer gameid;
	ArrayList<Integer> artistsIds;
	Integer score;
	Integer numberOfCorrectQuestions;

	/**
	 * Both texts stay empty unless the background thread finds a matching achievement; they are
	 * forwarded to ScoreActivity as they are.
	 */
	String messagetext;
	String sharetext;
	private Achievement achievementShare;
	private Achievement achievementMessage;

	private boolean is_challenge;

	ListView listView;
	PlayedSongsAdapter adapter;

	ArrayList<Song> songs;
	
	private RelativeLayout reporticon;
	private RelativeLayout reportlayout;
	/**
	 * While true, taps on a row no longer open the store link and the adapter is switched into
	 * report mode.
	 */
	private boolean reporting = false;
	private TextView reporttextview;
	
	/**
	 * Overwritten in onCreate from preferences; false makes onPostCreate show the first-time
	 * report explanation.
	 */
	private boolean dialogshown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songs_played);
		getActionBar().hide();

		Bundle b = getIntent().getExtras();
		is_challenge = b.getBoolean("challenge", false);

		songs = (ArrayList<Song>) b.getSerializable("songs");
		gameid = b.getInt("gameid", -1);
		artistsIds = b.getIntegerArrayList("artists");
		score = b.getInt("score");
		numberOfCorrectQuestions = b.getInt("numberOfCorrectQuestions");
		messagetext = "";
		sharetext = "";

		listView = (ListView) findViewById(R.id.songs_played_list);
		adapter = new PlayedSongsAdapter(songs, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final Song song = (Song) parent.getItemAtPosition(position);
				if (song != null) {
					// In report mode a tap on the row itself does nothing.
					if (!reporting) {
						final String url;
						// The album's store link is preferred; the song's own link is used only
						// for songs without an album.
						if (song.getAlbum() != null) {
							url = song.getAlbum().getiTunesUrl();
						} else {
							url = song.getiTunesUrl();
						}
						AnalyticsHelper.sendEvent(SongsPlayedActivity.this, "Affiliation", "Button pressed (Song)", "Game finished", null);
						ShareUtils.openWeb(SongsPlayedActivity.this, url);
					}
				}

			}
		});
		
		RelativeLayout continuetext = (RelativeLayout) findViewById(R.id.songs_played_continue_text);
		continuetext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SongsPlayedActivity.this,ScoreActivity.class);
				Bundle b = new Bundle();
				b.putInt("score",score);
				b.putString("messagetext", messagetext);
				b.putString("sharetext", sharetext);
				b.putIntegerArrayList("artists", artistsIds);
				b.putInt("numberOfCorrectQuestion",numberOfCorrectQuestions);
				b.putSerializable("achievementShare", achievementShare);
				b.putSerializable("achievementMessage", achievementMessage);
				i.putExtras(b);
				// A tap before the background thread has finished is silently ignored, so the
				// player has to tap again.
				if(canContinue){
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
				}

			}
		});

		reporttextview =  (TextView) findViewById(R.id.songs_played_report_textview);
		reportlayout = (RelativeLayout) findViewById(R.id.songs_played_report_text);
		reportlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the mode; the label reads "done" while reporting and the adapter
				// is redrawn so rows reflect the new mode.
				reporting = !reporting;
				if(reporting){
					reporttextview.setText(getString(R.string.done));
				}
				else{
					reporttextview.setText(getString(R.string.report_albums));
				}
				PlayedSongsAdapter adapter = (PlayedSongsAdapter)listView.getAdapter();
				adapter.setReporting(reporting);
				adapter.notifyDataSetChanged();
			}
		});
		
		Preferences preferences = new Preferences(this);
		dialogshown = preferences.readBoolean(Constants.PREFERENCES_REPORT_DIALOG_SHOWN);
		// Starts the background work that eventually sets canContinue.
		getAchievement();		

		Bundle bundle = new Bundle();
		Intent updateServiceIntent = new Intent(getBaseContext(),
				UpdateService.class);

		// Non-challenge games and challenges without a valid gameid both send gamePlayed; only a
		// challenge with a real gameid sends challengePlayed along with that id. The artist ids
		// are attached in every case.
		if (is_challenge == false) {
			updateServiceIntent.setAction("com.musicness.app.gamePlayed");
		} else if (!gameid.equals(-1)){ // Challenge resolved
			bundle.putSerializable("gameid", gameid);
			updateServiceIntent.setAction("com.musicness.app.challengePlayed");
		} else {
			updateServiceIntent.setAction("com.musicness.app.gamePlayed");
		}
		
		bundle.putIntegerArrayList("artists", artistsIds);
		updateServiceIntent.putExtras(bundle);
		startService(updateServiceIntent);
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The flag is written right after the dialog is requested, so the explanation appears only
		// on the first visit.
		if(!dialogshown){
			AlertDialog dialog = AlertDialog.newInstance(getString(R.string.first_time_report_text), getString(R.string.first_time_report_title));
			if(dialog != null)
				dialog.show(getFragmentManager(), AlertDialog.TAG);
			Preferences preferences = new Preferences(this);
			preferences.writeBoolean(Constants.PREFERENCES_REPORT_DIALOG_SHOWN, true);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.songs_played, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back is swallowed, so the only way out of this screen is the continue button.
	 */
	@Override
	public void onBackPressed() {
		//Disable back 
	}

	/**
	 * Runs on a new thread: it fetches the message and share achievements that match the played
	 * artists, score and correct-answer count, copies their localized texts, and recomputes artist
	 * scores. canContinue is set last, so the continue handler never forwards half-filled
	 * achievement data.
	 */
	private void getAchievement() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Called before the static queries that follow; its return value is not used.
				MusicnessSQLiteManager.getInstance(getApplication());
				achievementMessage = MusicnessSQLiteManager.getAchievement(artistsIds,MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_MESSAGE,score,numberOfCorrectQuestions);
				if(achievementMessage!=null){
					messagetext = achievementMessage.getMessageTextLocalized();
				}
				achievementShare= MusicnessSQLiteManager.getAchievement(artistsIds,MusicnessSQLiteManager.GAMEACHIEVEMENT_TYPE_SHARE,score,numberOfCorrectQuestions);
				if(achievementShare!=null){				
					sharetext = achievementShare.getShareTextLocalized();
				}
				updateArtistsScore();
				canContinue = true;
			}
		});
		thread.start();
	}

	/**
	 * For each played artist id, it takes the Artist from the first song with that id and stores a
	 * score of 1000 times a weighted sum. The weights are 40% for the artist's max score relative
	 * to the user's max, 30% for the artist's correct-answer ratio, and 30% for the artist's share
	 * of all games. With all three ratios at 0.5, (0.4*0.5+0.3*0.5+0.3*0.5)*1000 comes to about
	 * 500. Because intValue drops the fraction, a result just under 500 is stored as 499.
	 */
	private void updateArtistsScore(){
		ArrayList<Integer> finalartistids = (ArrayList<Integer>) artistsIds.clone();
		Integer artistid;
		MusicnessSQLiteManager.getInstance(getApplication());
		Integer maxScoreUser = MusicnessSQLiteManager.getMaxScoreUser();
		// The games denominator counts both local and online played games.
		Integer numberOfPlayedGames = MusicnessSQLiteManager.getNumberOfPlayedGames() + MusicnessSQLiteManager.getNumberOfOnlinePlayedGames();
		Double p_maxscore;
		Double p_artist;
		Double p_games;

		for (int i=0; i<finalartistids.size();i++){
			artistid = finalartistids.get(i);
			Artist artist = null;
			for(int j=0;j<songs.size();j++){
				if(finalartistids.get(i).equals(songs.get(j).getArtistId())){
					artist = songs.get(j).getArtist();
					break;
				}
			}
			// Each ratio falls back to 0.0 when its denominator is zero, so a new user with no max
			// score or no games still gets a finite score.
			if(artist != null){
				if(!maxScoreUser.equals(0))
					p_maxscore = Double.valueOf(artist.getMaxScore())/ Double.valueOf(maxScoreUser);
				else
					p_maxscore = 0.0;

				if(!artist.getNumberOfQuestions().equals(0))
					p_artist = Double.valueOf(artist.getNumberOfCorrectQuestions())/ Double.valueOf(artist.getNumberOfQuestions());
				else
					p_artist = 0.0;

				if(!numberOfPlayedGames.equals(0))
					p_games = Double.valueOf(artist.getNumberOfPlayedGames())/ Double.valueOf(numberOfPlayedGames);
				else
					p_games = 0.0;

				Double total = (0.4*p_maxscore+0.3*p_artist+0.3*p_games)*1000;
				artist.setScore(total.intValue());

				MusicnessSQLiteManager.updateArtistScore(artistid, artist.getScore());
			}
			else{
				// An id with no matching song is logged and skipped, leaving that artist's stored
				// score unchanged.
				Util.logwtf(this, "Update artists score null artist");
			}
		}
	}


	/**
	 * Only opens the report dialog with the song, album and artist details; nothing is sent from
	 * here.
	 */
	@Override
	public void onAdapterReportClicked(final String songname,
			final Integer songid, final String albumname, final Integer albumid,
			final String artistname, final Integer artistid) {
		SendReportAlbumDialogFragment fragment = SendReportAlbumDialogFragment.newInstance(songname,songid,albumname,albumid,artistname,artistid);
		if(fragment != null)
			fragment.show(getFragmentManager(),SendReportAlbumDialogFragment.TAG);
	}


	@Override
	public void onReportFragmentReportClicked(final String songname,
			final Integer songid, final String albumname,
			final Integer albumid, final String artistname,
			final Integer artistid) {
		MusicnessSQLiteManager.getInstance(getApplication());
		APIMe me = MusicnessSQLiteManager.getMe();
		boolean send = true;
		String email;
		// Without a local user profile no report is sent and nothing is shown.
		if(me != null){
			final String reportsubject = "[Musicness][Albums reports][Android-inapp]"+me.getUsername()+" - "+me.getId();
			final String reporttext = "Song: "+songname+" - "+songid+"\nAlbum: "+albumname+" - "+albumid+"\nArtist: "+artistname+" - "+artistid;
			// A missing email is sent as an empty string so the "email" key is always present.
			if(me.getEmail() == null)
				email = "";
			else
				email = me.getEmail();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("subject", reportsubject);
				jsonObject.put("message", reporttext);
				jsonObject.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
				// If building the JSON fails the request is skipped entirely, with no message to
				// the user.
				send = false;
			}
			if(send){
				String url = Constants.getRequestsURL() + Constants.URL_FEEDBACK;
				// onStart shows a wait dialog and onFinish dismisses it by tag; success then shows
				// a confirmation and failure a notification.
				APICalls.postJSON(this, url, jsonObject, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showNotification(getString(R.string.failed_to_send_feedback));
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						AlertDialog dialog = AlertDialog.newInstance(getString(R.string.feedback_sent));
						dialog.show(getFragmentManager(), AlertDialog.TAG);	
					}
					@Override
					public void onStart() {
						WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(getString(R.string.string_loading));
						// Any exception while showing the wait dialog is swallowed, and onFinish
						// checks for null, so the request goes ahead even if the dialog never
						// appears.
						try{
							waitDialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);
						}
						catch (Exception e){}
						super.onStart();
					}
					@Override
					public void onFinish() {
						WaitDialogFragment waitDialogFragment = (WaitDialogFragment) getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
						if(waitDialogFragment != null)
							waitDialogFragment.dismiss();
						super.onFinish();
					}
				});
			}	
		}
	}
}
