/*
 * Screen that offers ways to find an opponent: search for users, share the app on Facebook or
 * Twitter, invite friends, or pick from the app users stored in the local database. onCreate reads
 * the online-game counter and the user's own profile from MusicnessSQLiteManager before any click
 * can happen, because the share listeners read them. It then wires the four action rows and calls
 * loadAppUsers, which inflates one row per stored user. Tapping a row opens UserProfileActivity
 * with that user's id, avatar URL, username and first name as extras.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.AppUser;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChallengeAFriendActivity extends ActivityBase {

	private LinearLayout fanslist;
	private TextView fanstitle;
	private ArrayList<AppUser> users;
	private APIMe me;
	long numberOfPlayedGames = 0;
	Integer numberOfOnlineGames = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_afriend);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The static getters below are only called after getInstance has been handed the
		// application.
		MusicnessSQLiteManager.getInstance(getApplication());
		// The count is narrowed to int by intValue and then widened back into the long field.
		this.numberOfPlayedGames = MusicnessSQLiteManager.getNumberOfPlayedGames().intValue();
		this.numberOfOnlineGames =  MusicnessSQLiteManager.getNumberOfOnlinePlayedGames();
		this.me = MusicnessSQLiteManager.getMe();

		// Search users
		LinearLayout search = (LinearLayout) findViewById(R.id.challenge_afriend_search_users);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChallengeAFriendActivity.this,
						SearchUsersActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.activity_fade_out);
			}
		});

		// Share facebook
		LinearLayout sharefb = (LinearLayout) findViewById(R.id.challenge_afriend_share_facebook);
		sharefb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.sendEvent(ChallengeAFriendActivity.this,
						"Share", "Share action",
						"Other - User to challenge search",
						numberOfOnlineGames.longValue());
				// In the Facebook text, "$" is replaced by the user's username and "#" by the app
				// URL string. Because of this, me must be non-null when the row is tapped.
				ShareUtils.share(
						ChallengeAFriendActivity.this,
						"all",
						null,
						null,
						getString(R.string.share_app_facebook)
								.replace("$", me.getUsername())
								.replace(
										"#",
										getString(R.string.share_app_facebook_url)));
			}
		});

		// Share twitter
		LinearLayout sharetw = (LinearLayout) findViewById(R.id.challenge_afriend_share_twitter);
		sharetw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.sendEvent(ChallengeAFriendActivity.this,
						"Share", "Share action",
						"Twitter - User to challenge search",
						numberOfOnlineGames.longValue());
				// The Twitter text has only one placeholder: "$" becomes the Twitter URL string.
				ShareUtils.share(
						ChallengeAFriendActivity.this,
						"twi",
						null,
						null,
						getString(R.string.share_app_twitter_text).replace(
								"$",
								getString(R.string.share_app_twitter_url)));
			}
		});

		// Invite friends
		LinearLayout invite = (LinearLayout) findViewById(R.id.challenge_afriend_invite_friends);
		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChallengeAFriendActivity.this,
						InviteFriendsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.activity_fade_out);
			}
		});

		fanstitle = (TextView) findViewById(R.id.challenge_afriend_fans_title);
		// The title stays hidden until loadAppUsers finds at least one stored user.
		fanstitle.setVisibility(View.GONE);
		fanslist = (LinearLayout) findViewById(R.id.challenge_afriend_fans_list);
		loadAppUsers();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows only the up arrow that
		// was enabled in onCreate.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen. The item is still passed to the superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadAppUsers() {
		// GET DATA FROM DATABASE
		MusicnessSQLiteManager.getInstance(this);
		users = MusicnessSQLiteManager.getAllAppUser();

		// When the query returns null or an empty list, the title stays hidden and the list stays
		// empty.
		if (users != null && users.size() > 0) {
			fanstitle.setVisibility(View.VISIBLE);
			for (int i = 0; i < users.size(); i++) {
				final AppUser user = users.get(i);

				// The row is inflated against fanslist for its layout params but not attached; it
				// is added at the end of the loop.
				View v = getLayoutInflater().inflate(
						R.layout.layout_challenge_afriend_fan_item, fanslist,
						false);
				ImageView image = (ImageView) v
						.findViewById(R.id.challenge_afriend_fan_picture);
				// An avatar request is only made for a non-empty URL, which is appended to the
				// base URL. Otherwise the image keeps its layout default.
				if (user.getAvatarURL() != null
						&& !user.getAvatarURL().equals("")) {
					ImageLoader.getInstance().displayImage(
							Constants.getBaseURL() + user.getAvatarURL(), image);
				}

				TextView username = (TextView) v
						.findViewById(R.id.challenge_afriend_fan_username);
				username.setText(user.getUsername());
				TextView name = (TextView) v
						.findViewById(R.id.challenge_afriend_fan_name);
				name.setText(user.getFirstname());

				final AppUser finaluser = user;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ChallengeAFriendActivity.this,
								UserProfileActivity.class);
						intent.putExtra("userid", finaluser.getId());
						intent.putExtra("userimage",
								Constants.getBaseURL()
										+ finaluser.getAvatarURL());
						intent.putExtra("username", finaluser.getUsername());
						intent.putExtra("name", finaluser.getFirstname());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.activity_fade_out);
					}
				});
				// Sets a minimum height of 100 pixels for each row.
				v.setMinimumHeight(100);
				if (fanslist != null) {
					fanslist.addView(v);
				}
			}
		}
	}

}
