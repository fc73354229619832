/*
 * Shows one artist's profile built from the local database: a cover image, a header with name,
 * followers and score, and a list holding a random-challenge button, a top-fans section and the
 * artist's albums. After the list is shown, the top fans are downloaded and inserted into their
 * section. Taps are dispatched by item type: albums open the album's store page, fans open a user
 * profile, and the button starts a random challenge limited to this artist. The click handler and
 * the download callback both reach the list items through the header-wrapping adapter.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.adapters.ArtistProfileAdapter;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.APIUserTop;
import com.obmevo.android.classes.APIUsersTop;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.ArtistProfileAdapterItem;
import com.obmevo.android.classes.ArtistProfileAdapterItemAlbum;
import com.obmevo.android.classes.ArtistProfileAdapterItemButton;
import com.obmevo.android.classes.ArtistProfileAdapterItemFan;
import com.obmevo.android.classes.ArtistProfileAdapterItemHeader;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class ArtistProfileActivity extends ActivityBase {

	private Artist artist;
	private APIMe me;
	private Integer artistid;
	/**
	 * Id of the user profile that opened this screen, or -1. A tap on that same fan returns to it
	 * instead of stacking another profile.
	 */
	private Integer commingfromuser;
	private ImageView cover;
	private ArtistProfileAdapter adapter;
	private ListView artist_profile_list;
	/**
	 * Filled with the downloaded fans when the top-users request succeeds.
	 */
	private ArrayList<APIUserTop> usersintop;
	private ArrayList<ArtistProfileAdapterItem> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_profile);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		cover = (ImageView) findViewById(R.id.artist_profile_cover);
		artist_profile_list = (ListView) findViewById(R.id.artist_profile_content);
		
		// Initialises the database manager with a context before the static getters below use it.
		MusicnessSQLiteManager.getInstance(this);
		
		commingfromuser = this.getIntent().getIntExtra("commingfromuser", -1);
		me = MusicnessSQLiteManager.getMe();
		artistid = this.getIntent().getIntExtra("artistid", 0);
		
		// An id of 0 means no artist was passed. Nothing is built then, and the screen stays
		// empty.
		if(!artistid.equals(0)){
			artist = MusicnessSQLiteManager.getArtist(artistid);
			if(artist !=null){
				
				// The cover comes from the first album whose artwork has a non-empty local path.
				// For example, with albums [no artwork, "/a.jpg", "/b.jpg"] it is "/a.jpg". The
				// placeholder is used if no album qualifies or the file no longer exists.
				if(artist.getAlbums() != null && artist.getAlbums().size()>0 ){
					String localUrl = "";
					for(int j=0; j<artist.getAlbums().size(); j++){
						Album album = artist.getAlbums().get(j);
						if(album!=null && album.getArtworkMedia()!=null && album.getArtworkMedia().getLocalUrl() !=null
								 && !album.getArtworkMedia().getLocalUrl().equals("")){
							localUrl = album.getArtworkMedia().getLocalUrl();
							break;
						}
					}
					
					if(localUrl != ""){
						File imgFle = new  File(localUrl);
						if(imgFle.exists()){
							ImageLoader.getInstance().displayImage("file://" + imgFle.getAbsolutePath(), cover);
						}
						else{
							cover.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
						}
					}	
					else{
						cover.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
					}					
				}
				else{
					cover.setImageDrawable(getResources().getDrawable(R.drawable.no_cover_alpha));
				}
	
				// Order matters: index 0 is the find-fans header, 1 the challenge button and 2 the
				// users-top header. Downloaded fans are later inserted from index 3, between that
				// header and the albums header.
				list = new ArrayList<ArtistProfileAdapterItem>();
				
				list.add(new ArtistProfileAdapterItemHeader(getString(R.string.find_other_fans)));
				list.add(new ArtistProfileAdapterItemButton(getString(R.string.challenge_a_random_user)));
				
				list.add(new ArtistProfileAdapterItemHeader(getString(R.string.users_top)));
				
				if(artist.getAlbums() != null && artist.getAlbums().size()>0 ){
					list.add(new ArtistProfileAdapterItemHeader(getString(R.string.albums)));
					
					ArrayList<Album> albums = artist.getAlbums();
					for(int i=0; i<albums.size(); i++){
						list.add(new ArtistProfileAdapterItemAlbum(albums.get(i)));
					}
				}
				
				
				adapter = new ArtistProfileAdapter(list, this);
				
				View headerview = getLayoutInflater().inflate(R.layout.layout_artist_profile_header_artist, null);
				
				TextView artistname = (TextView) headerview.findViewById(R.id.profile_header_artist_name);
				artistname.setText(artist.getName());
				
				TextView nfollowers = (TextView) headerview.findViewById(R.id.profile_header_artist_followers);
				// The "#" placeholder in the resource string is replaced with the follower count.
				nfollowers.setText(getString(R.string.number_of_followers).replace("#", artist.getNumberOfFollowers().toString()));
				
				TextView score = (TextView) headerview.findViewById(R.id.profile_header_artist_score);
				// The score line stays empty when the artist has no online score.
				if(artist.getOnlineScore() != null){
					score.setText(getString(R.string.your_score).replace("#", artist.getOnlineScore().toString()));
				}
				else{
					score.setText("");
				}
				
				// The header is added before setAdapter. The ListView then wraps the adapter in a
				// HeaderViewListAdapter, which the click handler and downloadTopUsers unwrap.
				artist_profile_list.addHeaderView(headerview);
				artist_profile_list.setAdapter(adapter);
				
				artist_profile_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						ArtistProfileAdapter adapter = (ArtistProfileAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter();
						
						// HeaderViewListAdapter reports id -1 for the header row. Other ids come
						// from the wrapped adapter and are used here as its item index.
						if(adapter != null && id > -1){
							
							ArtistProfileAdapterItem item = (ArtistProfileAdapterItem)adapter.getItem((int)id);
							
							if(item instanceof ArtistProfileAdapterItemAlbum){
								Album album = ((ArtistProfileAdapterItemAlbum) item).getAlbum();
								if(album!=null){
									String url = album.getiTunesUrl();
					    					AnalyticsHelper.sendEvent(ArtistProfileActivity.this, "Affiliation", "Button pressed (Song)", "Game finished", null);
					    				ShareUtils.openWeb(ArtistProfileActivity.this, url);
								}
							}
							else if(item instanceof ArtistProfileAdapterItemFan){
								
								APIUserTop user = ((ArtistProfileAdapterItemFan) item).getUser();
								if(user != null){
									
									// Tapping your own row shows a banner instead of opening your
									// own profile.
									if(me != null && user.getId().equals(me.getId())){
										showNotification(getString(R.string.hey_this_is_you));
									}
									else{
										
										Intent i = new Intent(ArtistProfileActivity.this, UserProfileActivity.class);
										
										i.putExtra("userid", user.getId());
										i.putExtra("username", user.getUsername());
										
										// Builds "First Last" from the non-empty parts: only a
										// first name gives "First " and only a last name gives
										// "Last". The extra is set only when the result is
										// non-empty.
										if((user.getFirst_name() !=null && !user.getFirst_name().equals("")) ||
												(user.getLast_name() != null && user.getLast_name() != null)){
											
											String name = "";
											
											if(user.getFirst_name() != null && !user.getFirst_name().equals(""))
												name += user.getFirst_name()+" ";
											
											if(user.getLast_name() != null && !user.getLast_name().equals(""))
												name += user.getLast_name();
											
											if(!name.equals("")) i.putExtra("name", name);
										}
										
										if(user.getAvatar() != null && user.getAvatar().getUrl() != null &&
												!user.getAvatar().getUrl().equals("")){
											// The avatar URL is relative, so it is prefixed with
											// the server base URL.
											i.putExtra("userimage", Constants.getBaseURL()+ user.getAvatar().getUrl());
										}
										
										// Passing this artist id lets the opened profile recognise
										// its way back here.
										if(!commingfromuser.equals(user.getId())){
											i.putExtra("commingfromartist", artistid);
											startActivity(i);
											overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
										}
										else finish();
									}
								}
							}
							else if(item instanceof ArtistProfileAdapterItemButton){
								
								// The random challenge is limited to this single artist, passed as
								// a one-element list.
								ArrayList<Integer> artistsids = new ArrayList<Integer>();
								artistsids.add(artistid);
								
								Intent i = new Intent(ArtistProfileActivity.this, RandomChallengeActivity.class);
								i.putExtra(Constants.EXTRA_ARTIST_LIST, artistsids);
								startActivity(i);
							    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
								
							}
							
						}
					}
				});
				
				downloadTopUsers();
			}
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still counts the options menu as created.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		else{
			
			if(id == android.R.id.home){
				// finish in ActivityBase adds the exit transition.
				finish();
			}
			
			return super.onOptionsItemSelected(item);
		}
		
		
	}
	
	private void downloadTopUsers(){
		// The "#" in the artist-top path is replaced with the artist id and appended to the
		// requests base URL.
		String url = Constants.getRequestsURL()+ Constants.URL_ARTIST_TOP.replace("#", artistid.toString());
		APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Util.logwtf(getBaseContext(), "Failed to download top users "+statusCode+" "+responseString);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Util.logwtf(this, "downloadTopUsers success "+responseString);
				Gson gson = new Gson();
				APIUsersTop apiUsersTop = null;
				try{
					// Parse errors are swallowed and leave the result null, so the list stays
					// unchanged.
					apiUsersTop = gson.fromJson(responseString, APIUsersTop.class);	
				}
				catch(Exception e){}
				
				if(apiUsersTop!=null){
					
					ArrayList<APIUserTop> apiUserTops = apiUsersTop.getObjects();
					usersintop = apiUserTops;
					
					if(artist_profile_list!=null && apiUserTops!=null && apiUserTops.size()>0){
						ArtistProfileAdapter adapterprofile = (ArtistProfileAdapter) ((HeaderViewListAdapter)artist_profile_list.getAdapter()).getWrappedAdapter();
						
						if(adapterprofile!=null){
							// Insert fans right after the "users top" header
							for(int i=apiUserTops.size()-1; i>=0; i--){
								ArtistProfileAdapterItemFan itemFan = new ArtistProfileAdapterItemFan(apiUserTops.get(i));
								adapterprofile.addToPosition(itemFan, 3) ;
								adapterprofile.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}
}
