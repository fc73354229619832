/*
 * Collects a problem report or feedback message with a reply email and posts it as JSON to the
 * feedback endpoint. The "subject" intent extra chooses the title texts and is embedded in the
 * subject line that is sent. The email field's TextWatcher keeps valid_email and before_email in
 * step with the typed text and fades an icon whenever validity changes. If the stored profile
 * already has an email, the field is hidden and that address is used. The menu action calls
 * sendReport, and onAccept, from AlertDialogInterface, finishes the activity.
 */
package com.obmevo.android.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AlertDialog;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.webservices.APICalls;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendReportActivity extends ActivityBase implements
		AlertDialog.AlertDialogInterface {

	EditText email;
	EditText text;
	RelativeLayout email_image;
	LinearLayout email_container;
	TextView titletext;
	/**
	 * Holds the latest email text, which is also the address that gets sent; it is seeded with the
	 * stored email when one exists.
	 */
	String before_email = "";
	/**
	 * Gate checked by sendReport; it is set true up front when a stored email exists.
	 */
	boolean valid_email;
	String subject = "";
	String username = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_report);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		subject = getIntent().getStringExtra("subject");
		titletext = (TextView) findViewById(R.id.report_text_title);

		// The comparison ignores case, so "Report" or "REPORT" selects the report texts and any
		// other value selects the feedback texts.
		if (subject.toLowerCase().equals("report")) {
			getActionBar().setTitle(R.string.config_report_problem);
			titletext.setText(R.string.report_problem_title);
		} else {
			getActionBar().setTitle(R.string.config_more_functions);
			titletext.setText(R.string.report_feedback);
		}

		// get the views
		email = (EditText) findViewById(R.id.report_email);
		email_image = (RelativeLayout) findViewById(R.id.report_email_image);
		email_container = (LinearLayout) findViewById(R.id.report_email_container);
		text = (EditText) findViewById(R.id.report_text);

		// setup textwatcher
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				final String now = s.toString();
				final String then = before_email;

				// The alpha animates only when validity flips. Going from valid to invalid fades
				// 1.0 to 0.5, invalid to valid fades 0.5 to 1.0, and an unchanged state plays no
				// animation.
				final boolean matches = now.matches(Constants.FILTER_EMAIL);
				final boolean matches_before = then.matches(Constants.FILTER_EMAIL);

				valid_email = matches;

				if (!matches && matches_before)
					changeAlpha(1.0f, 0.5f);
				else if (matches && !matches_before)
					changeAlpha(0.5f, 1.0f);

				// Stored after the comparison so the next call sees this text as the previous
				// value.
				before_email = s.toString();
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}

			private void changeAlpha(final float from, final float to) {
				final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(final ValueAnimator animation) {
						email_image.setAlpha((Float) animation.getAnimatedValue());
					}
				});
				anim.setDuration(Constants.ANIMATION_DURATION.intValue());
				anim.start();
			}
		});

		// get the user
		MusicnessSQLiteManager.getInstance(this);
		final APIMe me = MusicnessSQLiteManager.getMe();
		// With a stored email the entry field is hidden and before_email is preset, so a report
		// can be sent without typing an address.
		if (me.getEmail() != null && !me.getEmail().equals("")) {
			email_container.setVisibility(View.GONE);
			before_email = me.getEmail();
			valid_email = true;
		}

		username = me.getUsername();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.send_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		boolean handled = false;

		if (id == R.id.action_settings) {
			sendReport();
			handled = true;
		} else if (item.getItemId() == android.R.id.home)
			finish();

		// The send action returns true without calling super. Home finishes the activity and still
		// passes the item to super.
		return handled ? true : super.onOptionsItemSelected(item);
	}

	private void sendReport() {
		final String reporttext = text.getText().toString();

		// Sending needs both a valid email and non-empty text; otherwise the fill_all_data notice
		// appears.
		if (valid_email && !reporttext.equals("")) {

			boolean send = true;
			// For subject "report" and username "player1", the subject ends in
			// "[report][Android-inapp]player1", with the username appended without a separator.
			final String reportsubject = "[Musicness][" + subject + "][Android-inapp]"
					+ username;

			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("subject", reportsubject);
				jsonObject.put("message", reporttext);
				jsonObject.put("email", before_email);
			} catch (final JSONException e) {
				e.printStackTrace();
				// If building the JSON fails, no request is sent and only the stack trace is
				// printed.
				send = false;
			}

			if (send) {
				// send report to webservice

				final String url = Constants.getRequestsURL() + Constants.URL_FEEDBACK;

				APICalls.postJSON(this, url, jsonObject, new TextHttpResponseHandler() {

					@Override
					public void onFailure(final int statusCode, final Header[] headers,
							final String responseString, final Throwable throwable) {

						showNotification(getString(R.string.failed_to_send_feedback));

					}

					@Override
					public void onSuccess(final int statusCode, final Header[] header,
							final String responseString) {

						// The confirmation dialog's accept leads to onAccept below, which closes
						// this screen.
						final AlertDialog dialog = AlertDialog
								.newInstance(getString(R.string.feedback_sent));
						dialog.show(getFragmentManager(), AlertDialog.TAG);

					}

					@Override
					public void onStart() {

						final WaitDialogFragment waitDialogFragment = WaitDialogFragment
								.newInstance(getString(R.string.string_loading));

						try {
							waitDialogFragment.show(getFragmentManager(),
									WaitDialogFragment.TAG);
						} catch (final Exception e) {
						}

						super.onStart();
					}

					@Override
					public void onFinish() {
						// The dialog is found by the same tag used in onStart and is dismissed
						// after both success and failure.
						final WaitDialogFragment waitDialogFragment = (WaitDialogFragment) getFragmentManager()
								.findFragmentByTag(WaitDialogFragment.TAG);
						if (waitDialogFragment != null) {
							waitDialogFragment.dismiss();
						}
						super.onFinish();
					}
				});

			}

		} else {
			showNotification(getString(R.string.fill_all_data));
		}
	}

	@Override
	public void onAccept() {
		finish();
	}

}
