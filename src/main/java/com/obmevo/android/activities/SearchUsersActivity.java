/*
 * Lets the user look up other players by the text typed in a search field, then opens a profile
 * screen for the chosen one. Pressing the keyboard's search action or touching the field's
 * right-hand compound drawable hides the keyboard and calls searchQuery. searchQuery sends a GET
 * request and branches on how many profiles come back: one opens UserProfileActivity directly,
 * several fill results_list with tappable rows through populateResultsList, and none with an
 * email-shaped query offers an email invitation. The users list is shared between the response
 * handler and populateResultsList. The stored own profile (me) is used to recognise the user's own
 * entry.
 */
package com.obmevo.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.APIUserPublicProfile;
import com.obmevo.android.classes.APIUserPublicProfiles;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchUsersActivity extends ActivityBase {
	
	/**
	 * Count of played online games, read once in onCreate and sent as the numeric value of the
	 * invitation analytics event.
	 */
	private Integer numberOfChallenges = 0;
	/**
	 * Own profile from the local database; it may be null, and every id comparison checks for null
	 * first.
	 */
	private APIMe me;
	/**
	 * Replaced wholesale by each successful search response; populateResultsList reads it to build
	 * the rows.
	 */
	private ArrayList<APIUserPublicProfile> users;
	private EditText text;
	private LinearLayout results_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_users);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// getInstance(this) runs before the static getters below; its return value is not used.
		MusicnessSQLiteManager.getInstance(this);
		me = MusicnessSQLiteManager.getMe();
		
		numberOfChallenges = MusicnessSQLiteManager.getNumberOfOnlinePlayedGames();
		
		text = (EditText)findViewById(R.id.search);
		// A touch on the icon drawn at the right end of the field starts the search. Returning
		// false lets the EditText still handle the same touch for focus and cursor placement.
		text.setOnTouchListener(new RightDrawableOnTouchListener(text) {
	        @Override
	        public boolean onDrawableTouch(final MotionEvent event) {
	        	InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			 in.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    			 searchQuery();	        	
	        	return false;
	        }
	    });
		
		// Returns true only for IME_ACTION_SEARCH, so any other editor action keeps its default
		// handling.
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event) {
				boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	 in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            searchQuery();
		            handled = true;
		        }
		        return handled;
			}
		});
		
		results_list = (LinearLayout)findViewById(R.id.results_list);
		
		users = new ArrayList<APIUserPublicProfile>(); 
		
	}

	/**
	 * Returns true without inflating anything, so the action bar shows no menu items; the Up
	 * button is still handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		 // The Up button closes this screen and returns to whatever started it.
		 if (item.getItemId() == android.R.id.home) {
			 finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Exact-username lookup. The typed text is URL-encoded and substituted for "#" in the
	 * public-profile path, and empty text sends no request. Success and failure are handled like
	 * the single-result case of searchQuery.
	 */
	public void searchUser(){
		// get the public profile from the web service
		String username = text.getText().toString();
		String url = Constants.getRequestsURL() +Constants.URL_USERS_PUBLIC_PROFILE.replace("#",Uri.encode(username) );
		
		if (!username.equals("")) {
		
				APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(final int statusCode, final Header[] headers,
							final String responseString, final Throwable throwable) {
						Util.logwtf(getBaseContext(), "Failed to download public profile " + statusCode + " " + responseString);
						// A 404 means no user has that name; every other failure status is
						// reported as a connection problem.
						if (statusCode == 404) {
							showNotification(getString(R.string.no_results_found));
						}else 
							showNotification(getString(R.string.failed_to_conect_try_again));
					}

					@Override
					public void onSuccess(final int statusCode, final Header[] header,
							final String responseString) {
						Util.logwtf(this, "download public profile success " + responseString);
						
						// parse the json 
						Gson gson = new Gson();
						
						APIUserPublicProfile api_publicprofile = null;
						
						try {
							// Any parse exception leaves the profile null, which falls through to
							// the no-results message.
							api_publicprofile = gson.fromJson(responseString, APIUserPublicProfile.class);
						} catch (Exception e) {
							Util.logwtf(this, "failed to parse public profile");
							api_publicprofile = null;
						}
						
						
						// if we obtained a valid response with contents parse them
						if (api_publicprofile != null) {
										
								    	// A match on the own id shows a note instead of opening
								    	// the user's own profile.
								    	if (me != null && api_publicprofile.getId().equals(me.getId())) {
								    		showNotification(getString(R.string.hey_this_is_you));
								    	}else{
									    	Intent i = new Intent(SearchUsersActivity.this, UserProfileActivity.class);
									    	i.putExtra("userid", api_publicprofile.getId());
									    	i.putExtra("username", api_publicprofile.getUsername());
									    	
									    	
									    	// Optional extras: the name is added only when
									    	// non-empty, and the avatar path is made absolute by
									    	// prefixing the base URL, so "/a.png" becomes the base
									    	// URL followed by "/a.png".
									    	if (api_publicprofile.getFull_name() != null && !api_publicprofile.getFull_name().equals("")) {
									    		i.putExtra("name", api_publicprofile.getFull_name());
									    	}
									    	
									    	if (api_publicprofile.getAvatar() != null 
									    			&& api_publicprofile.getAvatar().getUrl() != null
									    			&& !api_publicprofile.getAvatar().getUrl().equals("")
									    			) {
									    		i.putExtra("userimage", Constants.getBaseURL() + api_publicprofile.getAvatar().getUrl());
									    	}
									    	
									    	startActivity(i);	
									    	overridePendingTransition(R.anim.slide_in_right,  R.anim.activity_fade_out);
								    	}
							
						}else{
							showNotification(getString(R.string.no_results_found));
						}
					}

					@Override
					public void onStart() {
						// The wait dialog is registered under WaitDialogFragment.TAG so onFinish
						// can find it by that tag. Exceptions from show are swallowed, so the
						// request goes ahead even without the dialog.
						WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(getString(R.string.searching));
						try {waitDialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);} catch (Exception e) {}						
						super.onStart();
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the dialog is dismissed
						// either way.
						WaitDialogFragment waitDialogFragment = (WaitDialogFragment) getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
						if (waitDialogFragment != null) {
							waitDialogFragment.dismiss();
						}
						super.onFinish();
					}
					
				});
			
		}
	}
	
	/**
	 * Requires at least 3 characters. "ab" sends nothing and shows no message, while "abc" sends a
	 * request.
	 */
	private void searchQuery(){
		String query = text.getText().toString();
		
		if (query != null && !query.isEmpty() && query.length() >= 3) {
			
			//clear the previous results
			if (results_list != null) {
				// Old rows are cleared before the request, so a failed search leaves the list
				// empty.
				results_list.removeAllViews();
			}
			
			String url = Constants.getRequestsURL() +Constants.URL_SEARCH.replace("#",Uri.encode(query) );
			
			APICalls.get(getBaseContext(), url, null, new TextHttpResponseHandler() {

				@Override
				public void onFailure(final int statusCode, final Header[] headers,
						final String responseString, final Throwable throwable) {
					Util.logwtf(getBaseContext(), "Failed to download public profile " + statusCode + " " + responseString);
					if (statusCode == 404) {
						showNotification(getString(R.string.no_results_found));
					}else 
						showNotification(getString(R.string.failed_to_conect_try_again));
					
					// The error analytics event is sent for every failure status, including 404.
					AnalyticsHelper.sendEvent(SearchUsersActivity.this, "Challenges", "Search users", "Search error", null);
				}

				@Override
				public void onSuccess(final int statusCode, final Header[] header,
						final String responseString) {
					Util.logwtf(this, "download public profile success " + responseString);
					
					// parse the json 
					Gson gson = new Gson();
					
					APIUserPublicProfiles api_publicprofile = null;
					
					try {
						api_publicprofile = gson.fromJson(responseString, APIUserPublicProfiles.class);
					} catch (Exception e) {
						Util.logwtf(this, "failed to parse public profile");
						api_publicprofile = null;
					}
					
					
					// if we obtained a valid response with contents parse them
					if (api_publicprofile != null) {
						
						// users is overwritten even when only one profile comes back, so a later
						// populateResultsList call would show this response.
						users = api_publicprofile.getObjects();
						
						// Four outcomes: exactly one profile, several profiles, none with an
						// email-shaped query, or none otherwise.
						if (users.size() == 1) {
							
							final APIUserPublicProfile temp_user = users.get(0);

									if (me != null && temp_user.getId().equals(me.getId())) {
							    		showNotification(getString(R.string.hey_this_is_you));
							    	}else{
							    		
							    		MusicnessSQLiteManager.getInstance(getBaseContext());
							    		// The local-database lookup only decides whether an extra
							    		// analytics event is sent; navigation below happens either
							    		// way.
							    		if (MusicnessSQLiteManager.getAppUser(temp_user.getId()) != null) {
											AnalyticsHelper.sendEvent(SearchUsersActivity.this, "Challenges", "Search users", "User in database", null);
										}
							    		
								    	Intent i = new Intent(SearchUsersActivity.this, UserProfileActivity.class);
								    	i.putExtra("userid", temp_user.getId());
								    	i.putExtra("username", temp_user.getUsername());
								    	
								    	
								    	if (temp_user.getFull_name() != null && !temp_user.getFull_name().equals("")) {
								    		i.putExtra("name", temp_user.getFull_name());
								    	}
								    	
								    	if (temp_user.getAvatar() != null 
								    			&& temp_user.getAvatar().getUrl() != null
								    			&& !temp_user.getAvatar().getUrl().equals("")
								    			) {
								    		i.putExtra("userimage", Constants.getBaseURL() + temp_user.getAvatar().getUrl());
								    	}
								    	
								    	startActivity(i);	
								    	overridePendingTransition(R.anim.slide_in_right,  R.anim.activity_fade_out);
							    	}
						}else if(users.size() > 1){
							AnalyticsHelper.sendEvent(SearchUsersActivity.this, "Challenges", "Search users", "More than one result", null);
							populateResultsList();
						}else if(query.matches(Constants.FILTER_EMAIL)){
							AnalyticsHelper.sendEvent(SearchUsersActivity.this, "Share", "Share action", "User search without results" , numberOfChallenges.longValue());
							sendInvitation(query);
						}else{
							AnalyticsHelper.sendEvent(SearchUsersActivity.this, "Challenges", "Search users", "No results", null);
							showNotification(getString(R.string.no_results_found));
						}
						
					}
				}

				@Override
				public void onStart() {
					WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(getString(R.string.searching));
					try {waitDialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);} catch (Exception e) {}						
					super.onStart();
				}

				@Override
				public void onFinish() {
					WaitDialogFragment waitDialogFragment = (WaitDialogFragment) getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
					if (waitDialogFragment != null) {
						waitDialogFragment.dismiss();
					}
					super.onFinish();
				}
				
			});
		}
	}
	
	/**
	 * Builds one row per entry of users. Each row is inflated with results_list as parent, for its
	 * layout params, without attaching it, and is then added explicitly at the end of the loop.
	 */
	private void populateResultsList(){
		
		if (results_list != null) {
			results_list.removeAllViews();
		
			for (int i = 0; i < users.size(); i++) {
				final  APIUserPublicProfile user = users.get(i);
				View v = getLayoutInflater().inflate(R.layout.layout_challenge_afriend_fan_item, results_list, false);
				
				//setup image
				ImageView image = (ImageView) v.findViewById(R.id.challenge_afriend_fan_picture);
				// The avatar is loaded only for a non-empty URL; otherwise the layout's own image
				// stays.
				if (user.getAvatar() != null && user.getAvatar().getUrl() != null && !user.getAvatar().getUrl().isEmpty()) {
					ImageLoader.getInstance().displayImage(Constants.getBaseURL() + user.getAvatar().getUrl(), image);
				}
				
				// setup username
				TextView username = (TextView) v.findViewById(R.id.challenge_afriend_fan_username);
				username.setText(user.getUsername());
				
				// setup name
				TextView name = (TextView) v.findViewById(R.id.challenge_afriend_fan_name);
				// The full name is set even when it is null or empty.
				name.setText(user.getFull_name());
				
				// A final copy captured by the click listener, so each row opens its own user.
				final APIUserPublicProfile finaluser = user;
				
				// setup onclick event
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(SearchUsersActivity.this, UserProfileActivity.class);
						intent.putExtra("userid", finaluser.getId());
						if (finaluser.getAvatar() != null && finaluser.getAvatar().getUrl() != null && !finaluser.getAvatar().getUrl().isEmpty()) {
							intent.putExtra("userimage", Constants.getBaseURL() + finaluser.getAvatar().getUrl());
						}
						intent.putExtra("username", finaluser.getUsername());
						// Unlike the single-result paths, the name extra is always put here, even
						// when it is null or empty.
						intent.putExtra("name", finaluser.getFull_name());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,  R.anim.activity_fade_out);
					}
				});
				
				// The minimum height is in pixels, not density-independent units.
				v.setMinimumHeight(100);
				
				if (results_list != null) {
					results_list.addView(v);
				}
				
				
			}
		}
	}
	
	
	private void sendInvitation(String email){
		// A mailto URI carrying the typed address is sent with ACTION_SENDTO, which targets apps
		// that handle mailto links.
		Intent emailintent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto", email, null));
		emailintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.check_out_music_app));
		// In the share text, "$" becomes the own username (none without a stored profile) and "#"
		// becomes the share URL string.
		emailintent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.share_app_facebook).replace("$", me == null ? "" : me.getUsername()).replace("#", getString(R.string.share_app_other_url)));
		startActivity(Intent.createChooser(emailintent, "Send email"));		
	}
	
	/**
	 * Abstract touch listener that detects presses on a TextView's right compound drawable and
	 * forwards them to onDrawableTouch. The drawable is captured once, in the constructor.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
		Drawable drawable;
		/**
		 * Pixel margin that widens the hit band on every side of the icon.
		 */
		private int fuzz = 10;

		public RightDrawableOnTouchListener(final TextView view) {
			final Drawable[] drawables = view.getCompoundDrawables();
			// getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
			// drawable. If it is null, onTouch never forwards a touch.
			if (drawables != null && drawables.length == 4)
				drawable = drawables[2];
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Only ACTION_DOWN is tested; moves and releases fall through to false.
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				final Rect bounds = drawable.getBounds();
				// x is in the view's own coordinates: the band starts bounds.width() + fuzz left of
				// getWidth(). For a 48 px icon, x must be at least getWidth() - 58.
				if (x >= (v.getWidth() - bounds.width() - fuzz)
						&& x <= (v.getWidth() - v.getPaddingRight() + fuzz)
						&& y >= (v.getPaddingTop() - fuzz)
						&& y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
					return onDrawableTouch(event);
				}
			}
			// Returning false leaves the touch to the view's own handling.
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);
	}

}
