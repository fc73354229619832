/*
 * Shows the end-of-game result screen. onCreate reads the score, the message and share texts, the
 * artist ids and optional achievements from the intent extras, fills the title and subtitle, and
 * animates the score counter from 0 up to the final value. Each of the three share buttons saves a
 * screenshot through ShareUtils, logs a share event with the number of correct answers to both
 * throwLocalyticsEvent and AnalyticsHelper, and then calls ShareUtils.share with its own target
 * string and text. The exit image returns to MainActivity.
 */
package com.obmevo.android.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.classes.Achievement;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreActivity extends ActivityBase {

	/**
	 * Final score and the end value of the counter animation; it is unboxed in
	 * ValueAnimator.ofInt, so it must be set before the animator is built.
	 */
	Integer score;
	String messagetext;
	String sharetext;
	int numberOfCorrectQuestion;
	Achievement achievementMessage;
	Achievement achievementShare;
	/**
	 * Ids of the artists in the finished game; its size decides how the %@ placeholder is filled
	 * and whether Twitter text can name an artist.
	 */
	private ArrayList<Integer> artistsIds;

	TextView scoreTV;
	/**
	 * Filled from the local database at the end of onCreate.
	 */
	Integer numberOfLocalGames = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);

		getActionBar().hide();

		// The caller must put non-null "messagetext" and "sharetext" extras, because both are
		// dereferenced right away.
		Bundle b = getIntent().getExtras();
		this.score = b.getInt("score");
		this.messagetext = b.getString("messagetext");
		// The regex "\\\\" matches one literal backslash, so every backslash is removed; for
		// example It\'s becomes It's.
		this.messagetext = this.messagetext.replaceAll("\\\\", "");

		this.sharetext = b.getString("sharetext");
		this.sharetext = this.sharetext.replaceAll("\\\\", "");
		this.artistsIds = b.getIntegerArrayList("artists");

		this.numberOfCorrectQuestion = b.getInt("numberOfCorrectQuestion");

		this.achievementMessage = (Achievement) b.getSerializable("achievementMessage");
		this.achievementShare = (Achievement) b.getSerializable("achievementShare");
		// calculateMaps runs on each achievement before any localized text is read from it below.
		if (this.achievementShare != null) {
			this.achievementShare.calculateMaps();
		}
		if (this.achievementMessage != null) {
			this.achievementMessage.calculateMaps();
		}

		scoreTV = (TextView) findViewById(R.id.score_score);
		// Starts at "0" so the animator at the end of onCreate visibly counts up to the score.
		scoreTV.setText("0");

		TextView messagetextview = (TextView) findViewById(R.id.score_title);
		// An achievement's HTML message takes priority over the plain extra; if there is no
		// achievement and the extra is empty, the layout's own text stays.
		if (achievementMessage != null) {
			messagetextview.setText(Html.fromHtml(achievementMessage.getMessageTextLocalizedHTML()));
		} else if (!messagetext.equals("")) {
			messagetextview.setText(this.messagetext);
		}

		TextView sharetextview = (TextView) findViewById(R.id.score_subtitle);
		// An achievement's share text replaces the extra and has its backslashes stripped the same
		// way.
		if (achievementShare != null) {
			sharetext = achievementShare.getShareTextLocalizedHTML();
			sharetext = sharetext.replaceAll("\\\\", "");
		}
		if (!sharetext.equals("")) {
			if (sharetext.contains("%@")) {
				if (artistsIds.size() > 1) {
					sharetext = sharetext.replace("%@", "");
				} else if (artistsIds.size() == 1) {
					// getInstance(this) is called before the static query, the same order used at
					// the end of onCreate.
					MusicnessSQLiteManager.getInstance(this);
					String name = MusicnessSQLiteManager.getArtistName(artistsIds.get(0));
					if (GlobalFunctions.getLanguage().equals("es")) {
						sharetext = sharetext.replace("%@", "de " + name);
					} else {
						sharetext = sharetext.replace("%@", name + " ");
					}
				}
			}
			sharetextview.setText(Html.fromHtml(sharetext));
		}

		RelativeLayout btnShareFacebook = (RelativeLayout) findViewById(R.id.btnShareFacebook);
		btnShareFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null path skips the share, and no analytics event is sent.
				String path = ShareUtils.saveScreenshot(ScoreActivity.this);
				if (path != null) {

					Map<String, String> values = new HashMap<String, String>();
					values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_FACEBOOK);
					values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED);
					values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_GAME_RESULT);
					values.put(Constants.LOCALYTICS_SHARE_N_CORRECT_QUESTIONS, String.valueOf(numberOfCorrectQuestion));
					throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);

					// The '#' in the Facebook text is replaced with the Facebook share URL string.
					ShareUtils.share(ScoreActivity.this,
							"facebook.katana",
							path, getString(R.string.share_score_facebook_title),
							getString(R.string.share_score_facebook_text).replace("#", getString(R.string.share_score_facebook_url))
					);
					// The number of correct answers is also sent as the event's numeric value.
					AnalyticsHelper.sendEvent(ScoreActivity.this, "Share", "Share action", "Facebook - Game result", (long) numberOfCorrectQuestion);
				}
			}
		});

		RelativeLayout btnShareTwitter = (RelativeLayout) findViewById(R.id.btnShareTwitter);
		btnShareTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = ShareUtils.saveScreenshot(ScoreActivity.this);
				if (path != null) {
					// This default text is replaced only when exactly one artist was played and
					// that artist has a Twitter account, in which case the account is addressed
					// directly.
					String text = getString(R.string.share_score_twitter_text);

					if (artistsIds != null) {
						if (artistsIds.size() == 1) {
							Artist artist = MusicnessSQLiteManager.getArtist(artistsIds.get(0));
							if (artist != null) {
								if (!TextUtils.isEmpty(artist.getTwitterAccount())) {
									text = getString(R.string.hey) + artist.getTwitterAccount() + getString(R.string.share_score_twitter_artist_text);
								}
							}
						}
					}

					Map<String, String> values = new HashMap<String, String>();
					values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_TWITTER);
					values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED);
					values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_GAME_RESULT);
					values.put(Constants.LOCALYTICS_SHARE_N_CORRECT_QUESTIONS, String.valueOf(numberOfCorrectQuestion));
					throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);

					// The '#' is replaced after the artist branch, so both text variants get the
					// Twitter URL.
					text = text.replace("#", getString(R.string.share_score_twitter_url));
					ShareUtils.share(ScoreActivity.this,
							"twi",
							path, "", text
					);
					AnalyticsHelper.sendEvent(ScoreActivity.this, "Share", "Share action", "Twitter - Game result", (long) numberOfCorrectQuestion);
				}
			}
		});

		RelativeLayout btnShareAll = (RelativeLayout) findViewById(R.id.btnShareAll);
		btnShareAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = ShareUtils.saveScreenshot(ScoreActivity.this);
				if (path != null) {

					Map<String, String> values = new HashMap<String, String>();
					// Logged with an unknown platform because the "all" target leaves the choice
					// of app open. The Facebook title and text are reused with the generic URL.
					values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_UNKNOWN);
					values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED);
					values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_GAME_RESULT);
					values.put(Constants.LOCALYTICS_SHARE_N_CORRECT_QUESTIONS, String.valueOf(numberOfCorrectQuestion));
					throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);

					ShareUtils.share(ScoreActivity.this,
							"all",
							path, getString(R.string.share_score_facebook_title),
							getString(R.string.share_score_facebook_text).replace("#", getString(R.string.share_score_other_url))
					);
					AnalyticsHelper.sendEvent(ScoreActivity.this, "Share", "Share action", "Other - Game result", (long) numberOfCorrectQuestion);
				}
			}
		});

		ImageView exitimage = (ImageView) findViewById(R.id.score_exit);
		exitimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ScoreActivity.this, MainActivity.class);
				// CLEAR_TOP finishes every activity above an existing MainActivity, including this
				// one, instead of stacking a new copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// Counts from 0 to score over Constants.ANIMATION_DURATION, and each frame writes the
		// current value into scoreTV.
		ValueAnimator maxscoreAnimator = ValueAnimator.ofInt(0, score);
		maxscoreAnimator.setDuration(Constants.ANIMATION_DURATION);
		maxscoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					scoreTV.setText(animation.getAnimatedValue().toString());
				} catch (Exception e) {
				}
			}
		});
		maxscoreAnimator.start();

		MusicnessSQLiteManager.getInstance(this);
		numberOfLocalGames = MusicnessSQLiteManager.getNumberOfPlayedGames();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.score, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without doing anything, and every other item goes to the
		// base class.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
