/*
 * Routes taps on ten panels through one onClick switch to a report or feedback form, the tutorial,
 * an external web page, the app-rating flow, or a share. onCreate registers this activity as the
 * listener for every panel and reads the played-game count and the stored APIMe once. Both share
 * cases therefore use values fixed when the screen opened. Most actions first send an
 * AnalyticsHelper event, and the two shares also raise a Localytics share event tagged with
 * platform, place and game count.
 */
package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationActivity extends ActivityBase implements View.OnClickListener{
	/**
	 * Offline plus online played games, sent as the analytics value and as the game-count tag of
	 * both share events.
	 */
	long numberOfPlayedGames;
	APIMe me;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuration);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LinearLayout button = (LinearLayout) findViewById(R.id.btnConfigReport);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigFunctions);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigRate);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigTwitter);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigFacebook);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigShareFacebook);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigShareTwitter);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigTutorials);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigWeb);
		button.setOnClickListener(this);
		button = (LinearLayout) findViewById(R.id.btnConfigLegal);
		button.setOnClickListener(this);
		MusicnessSQLiteManager.getInstance(getApplication());
		// Each count is narrowed to int and the two are added as int before the result is widened
		// into this long field.
		numberOfPlayedGames = MusicnessSQLiteManager.getNumberOfPlayedGames().intValue()
				+ MusicnessSQLiteManager.getNumberOfOnlinePlayedGames().intValue();
		// Read once here; the Facebook share case calls getUsername on it, so it must be non-null
		// by then.
		me=MusicnessSQLiteManager.getMe();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here, by finishing; every other item goes to the base
		// class and its result is returned.
		boolean r;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			r = true;
			break;
		default:
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfigReport: {
			Intent intentreport = new Intent(this, SendReportActivity.class);
			// Report and feedback open the same SendReportActivity; only the "subject" extra tells
			// them apart.
			intentreport.putExtra("subject", "Report");
			startActivity(intentreport);
			overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
			break;
		}
		case R.id.btnConfigFunctions: {
		    Intent intentfeedback = new Intent(this, SendReportActivity.class);
		    intentfeedback.putExtra("subject", "Feedback");
		    startActivity(intentfeedback);
			overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
			break;
		}
		case R.id.btnConfigRate: {
			AnalyticsHelper.sendEvent(this, "User behaviour", "Review app", "Help", null);
			ShareUtils.rateApp(this);
			break;
		}
		case R.id.btnConfigTwitter: {
			AnalyticsHelper.sendEvent(this, "User behaviour", "Follow Musicness on Twitter", "Help", null);
			ShareUtils.openWeb(this, getString(R.string.url_twitter));
			break;
		}
		case R.id.btnConfigFacebook: {
			AnalyticsHelper.sendEvent(this, "User behaviour", "Follow Musicness on Facebook", "Help", null);
			ShareUtils.openWeb(this, getString(R.string.url_facebook));
			break;
		}
		case R.id.btnConfigShareTwitter: {
			AnalyticsHelper.sendEvent(this, "Share", "Share action", "Twitter - Help", numberOfPlayedGames);
			// Every "$" in the Twitter share text is replaced by the Twitter share URL string.
			ShareUtils.share(this, "twi", null, null,
					getString(R.string.share_app_twitter_text)
						.replace("$", getString(R.string.share_app_twitter_url)));
			Map<String, String> tags = new HashMap<String, String>();
			tags.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_TWITTER);
			tags.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED);
			tags.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_HELP_SHARE_APP);
			tags.put(Constants.LOCALYTICS_SHARE_N_GAMES, String.valueOf(numberOfPlayedGames));
			throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, tags);
			break;
		}
		case R.id.btnConfigShareFacebook: {
			AnalyticsHelper.sendEvent(this, "Share", "Share action", "Other - Help", numberOfPlayedGames);
			// Every "$" becomes the username, or nothing when it is null, and then every "#"
			// becomes the share URL. For example, "Play with $ at #" with user1 gives "Play with
			// user1 at " followed by the URL.
			ShareUtils.share(this, "all", null, null,
					getString(R.string.share_app_facebook)
						.replace("$", me.getUsername() == null ? "" : me.getUsername())
						.replace("#", getString(R.string.share_app_facebook_url)));
			Map<String, String> tags = new HashMap<String, String>();
			// Same Localytics share event as the Twitter case, but tagged with the unknown
			// platform.
			tags.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_UNKNOWN);
			tags.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED);
			tags.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_HELP_SHARE_APP);
			tags.put(Constants.LOCALYTICS_SHARE_N_GAMES, String.valueOf(numberOfPlayedGames));
			throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, tags);
			break;
		}
		case R.id.btnConfigTutorials: {
			Intent i = new Intent(this, TutorialActivity.class);
			i.putExtra("FROM_CONFIG", true);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
			break;
		}
		case R.id.btnConfigWeb: {
			AnalyticsHelper.sendEvent(this, "User behaviour", "See Musicness web page", "Help", null);
			ShareUtils.openWeb(this, getString(R.string.url_musicness));
			break;
		}
		case R.id.btnConfigLegal: {
			// The legal page is the only web link opened without an analytics event.
			ShareUtils.openWeb(this, getString(R.string.url_musicness_legal));
			break;
		}
		default:
			break;
		}
	}
}
