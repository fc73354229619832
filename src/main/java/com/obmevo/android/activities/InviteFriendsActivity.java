/*
 * Shows the signed-in user's registration code and lets them share it on other platforms or copy
 * it. onCreate sets up the SQLite manager, then loads the stored user and the count of played
 * games. Only when the user has a non-empty registration code does it fill in the code text and
 * attach listeners to the three share buttons and the code box; otherwise the screen shows its
 * layout with no listeners set. Each share listener builds the message from a string template,
 * passes it to ShareUtils.share, and then logs one Localytics event and one AnalyticsHelper event.
 * The me field is read by the listeners and by copyToClipboard.
 */
package com.obmevo.android.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendsActivity extends ActivityBase {

    /**
     * User record loaded in onCreate; when it is null, none of the listeners are registered.
     */
    APIMe me;

    /**
     * Sent as the numeric value of every share analytics event; stays 0 until onCreate replaces it
     * with the stored count.
     */
    Integer numberOfLocalGames = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        // Called for its effect before the static getMe and getNumberOfPlayedGames reads below;
        // its return value is discarded.
        MusicnessSQLiteManager.getInstance(this);

        me = MusicnessSQLiteManager.getMe();

        numberOfLocalGames = MusicnessSQLiteManager.getNumberOfPlayedGames();

        // Null or empty codes skip all view setup, so the share buttons and code box stay inert.
        if (me != null && me.getRegistration_code() != null && !me.getRegistration_code().equals("")) {
            TextView textView = (TextView) findViewById(R.id.your_code);
            // String.replace swaps every "-" in the resource text for the code, so any other
            // hyphen in that text would be replaced too; e.g. a template "<b>-</b>" with code AB12
            // becomes a bold AB12 once parsed as HTML.
            textView.setText(Html.fromHtml(getString(R.string.your_code_dotdot_html).replace("-", me.getRegistration_code())));

            RelativeLayout shareAll = (RelativeLayout) findViewById(R.id.btnShareAll);
            shareAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "#" is replaced before "$", so the platform URL goes into text that already
                    // holds the code; this button uses the generic "others" template with the
                    // generic URL.
                    ShareUtils.share(InviteFriendsActivity.this, "all", null,
                            getString(R.string.share_score_facebook_title),
                            getString(R.string.share_invitation_code_others)
                                    .replace("#", me.getRegistration_code())
                                    .replace("$", getString(R.string.share_invitation_code_other_url)));

                    // Raw map of Localytics attributes; all three share buttons send the same
                    // action and place and differ only in the platform value.
                    Map values = new HashMap();
                    values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_UNKNOWN);
                    values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_SHARED);
                    values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_INVITATION_CODE);

                    throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);

                    // Category, action and label identify the share; the played-game count travels
                    // as the event value.
                    AnalyticsHelper.sendEvent(InviteFriendsActivity.this, "Share", "Share action", "Other - Invitation code", numberOfLocalGames.longValue());
                }
            });

            RelativeLayout facebook = (RelativeLayout) findViewById(R.id.btnShareFacebook);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same template as the generic share, but with the Facebook URL and
                    // "facebook.katana" as the target.
                    ShareUtils.share(InviteFriendsActivity.this, "facebook.katana", null,
                            getString(R.string.share_score_facebook_title),
                            getString(R.string.share_invitation_code_others)
                                    .replace("#", me.getRegistration_code())
                                    .replace("$", getString(R.string.share_invitation_code_facebook_url)));

                    Map values = new HashMap();
                    values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_FACEBOOK);
                    values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_SHARED);
                    values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_INVITATION_CODE);

                    throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);

                    AnalyticsHelper.sendEvent(InviteFriendsActivity.this, "Share", "Share action", "Facebook - Invitation code", numberOfLocalGames.longValue());
                }
            });

            RelativeLayout twitter = (RelativeLayout) findViewById(R.id.btnShareTwitter);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Twitter uses its own template and URL, unlike the other two buttons.
                    ShareUtils.share(InviteFriendsActivity.this, "twi", null,
                            getString(R.string.share_score_facebook_title),
                            getString(R.string.share_invitation_code_twitter)
                                    .replace("#", me.getRegistration_code())
                                    .replace("$", getString(R.string.share_invitation_code_twitter_url)));

                    Map values = new HashMap();
                    values.put(Constants.LOCALYTICS_SHARE_PLATFORM, Constants.LOCALYTICS_SHARE_PLATFORM_TWITTER);
                    values.put(Constants.LOCALYTICS_SHARE_ACTION, Constants.LOCALYTICS_SHARE_ACTION_SHARED);
                    values.put(Constants.LOCALYTICS_SHARE_PLACE, Constants.LOCALYTICS_SHARE_PLACE_INVITATION_CODE);

                    throwLocalyticsEvent(Constants.LOCALYTICS_SHARE, values);

                    AnalyticsHelper.sendEvent(InviteFriendsActivity.this, "Share", "Share action", "Twitter - Invitation code", numberOfLocalGames.longValue());
                }
            });

            // Both a tap and a long press on the code box copy the code.
            RelativeLayout registrationbox = (RelativeLayout) findViewById(R.id.registration_code_box);
            registrationbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard();
                }
            });

            registrationbox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyToClipboard();
                    // Returning true marks the long press as handled, so Android does not also
                    // fire the click listener after it.
                    return true;
                }
            });
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the options menu be shown, empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId() == android.R.id.home)) {
			// The Up arrow closes this screen; super still runs afterwards and its result is
			// returned.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies the registration code as plain text with the label "Musicness" and confirms with a
	 * long toast; it only checks me for null, relying on callers being registered after the code
	 * check in onCreate.
	 */
	private void copyToClipboard() {
		// Gets a handle to the clipboard service.
		if (me != null) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

			// Creates a new text clip to put on the clipboard;
			ClipData clip = ClipData.newPlainText("Musicness", me.getRegistration_code());

			// Set the clipboard's primary clip.
			clipboard.setPrimaryClip(clip);
			Toast toast = Toast.makeText(this, getString(R.string.registration_code_copied), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
