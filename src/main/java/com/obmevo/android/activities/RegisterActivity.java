/*
 * Runs the account registration form: each of the four required fields (username, email, password,
 * confirmation) has a text watcher that updates a validity flag and fades the field's icon between
 * 0.5 and 1.0 alpha only when validity flips, then calls checkFormAvailability, which enables the
 * create button only while all four flags hold. The password and confirmation watchers read each
 * other's last-seen text to keep the match state in sync whichever field is edited. Pressing the
 * button posts a JSON body with the stored device id to the register endpoint. On success the
 * user's email, username and UTC registration time are saved locally, analytics events are sent,
 * and the screen either opens profile editing or just finishes. On failure the server's error text
 * is mapped to a message.
 */
package com.obmevo.android.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActivityBase {
	
	//USERNAME
	EditText username; RelativeLayout username_image;
	/**
	 * Set on every username change and read by checkFormAvailability and the focus listener;
	 * starts false, so leaving the empty field shows the hint.
	 */
	boolean valid_username=false;
	/**
	 * Text seen on the previous change, so the watcher can compare old and new validity and
	 * animate only on a flip; typing a character that keeps a valid name valid starts no
	 * animation.
	 */
	String before_username="";
	
	//EMAIL
	EditText email; RelativeLayout email_image;
	boolean valid_email=false;
	String before_email="";
	
	//PASSWORD
	EditText password; RelativeLayout password_image;
	boolean valid_password=false;
	String before_password="";
	
	//PASSWORD2
	EditText password2; RelativeLayout password2_image;
	boolean valid_password2=false;
	/**
	 * Also read by the password watcher, just as before_password is read by the confirmation
	 * watcher, so a change to either field can re-check the match.
	 */
	String before_password2="";
	
	//code
	EditText code; RelativeLayout code_image;
	boolean valid_code=false;
	String before_code="";
	
	//FORM
	boolean valid_form=false;
	Button send_form;
	/**
	 * Read from the intent at the end of onCreate; on success it only adds one extra analytics
	 * event.
	 */
	boolean frompostgame=false;
	
	/**
	 * -1 means the extra was not supplied; any other value is sent as the value of a promo
	 * analytics event after a successful registration.
	 */
	Long atresmedia=-1L;
	
	/**
	 * When true, a successful registration just finishes back to the caller instead of opening the
	 * profile editor.
	 */
	boolean fromchallenge=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// getLongExtra returns the given default -1 when the extra is absent, matching the field's
		// initial value.
		atresmedia=getIntent().getLongExtra("atresmedia", -1);
		
		username=(EditText)findViewById(R.id.register_username);
		username_image=(RelativeLayout)findViewById(R.id.register_username_image);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged runs after the edit, so s is already the new text; the old text
				// comes from before_username.
				String actual=s.toString();
				String previous=before_username;

				boolean now_is_reg=actual.matches(Constants.FILTER_USERNAME);
				boolean was_reg=previous.matches(Constants.FILTER_USERNAME);
				
				if (now_is_reg) valid_username=true;
				else valid_username=false;
				
				// Valid to invalid dims the icon from 1.0 to 0.5 and invalid to valid brightens
				// it; with no flip, no animation starts and the alpha stays where it is.
				if (!now_is_reg && was_reg) changeAlpha(1.0f,0.5f);
				else if (now_is_reg && !was_reg) changeAlpha(0.5f,1.0f);
				
				// Updated only after the comparison above, so the next call sees this text as the
				// previous one.
				before_username=s.toString();
				
				checkFormAvailability();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
			// Animates the icon's alpha from the first to the second value over ANIMATION_DURATION
			// milliseconds, writing each interpolated value in the update callback.
			private void changeAlpha(final float from, final float to) {
				ValueAnimator animator = ValueAnimator.ofFloat(from, to);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						username_image.setAlpha((Float)animation.getAnimatedValue());
					}
				});
				animator.setDuration(Constants.ANIMATION_DURATION.intValue());
				animator.start();
			}
		});
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shown whenever focus leaves while the flag is false, including when the field
				// was never typed in.
				if ((!hasFocus && !valid_username)) showNotification(getString(R.string.username_message));
			}
		});
		
		email=(EditText)findViewById(R.id.register_email);
		email_image=(RelativeLayout)findViewById(R.id.register_email_image);
		email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String actual=s.toString();
				String previous=before_email;

				boolean now_is_reg=actual.matches(Constants.FILTER_EMAIL);
				boolean was_reg=previous.matches(Constants.FILTER_EMAIL);
				
				if (now_is_reg) valid_email=true;
				else valid_email=false;
				
				// Same flip rule as for the username: only a change in email validity animates the
				// icon.
				if (!now_is_reg && was_reg) changeAlpha(1.0f,0.5f);
				else if (now_is_reg && !was_reg) changeAlpha(0.5f,1.0f);
				
				before_email=s.toString();
				
				checkFormAvailability();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
			private void changeAlpha(final float from, final float to) {
				ValueAnimator animator = ValueAnimator.ofFloat(from, to);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						email_image.setAlpha((Float)animation.getAnimatedValue());
					}
				});
				animator.setDuration(Constants.ANIMATION_DURATION.intValue());
				animator.start();
			}
		});
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((!hasFocus && !valid_email)) showNotification(getString(R.string.email_message));
			}
		});
		
		// The password watcher also updates the confirmation state, because a password change can
		// make an unchanged confirmation match or stop matching.
		password=(EditText)findViewById(R.id.register_password);
		password_image=(RelativeLayout)findViewById(R.id.register_password_image);
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String actual=s.toString();
				String previous=before_password;

				boolean now_is_reg=actual.matches(Constants.FILTER_PASSWORD);
				boolean was_reg=previous.matches(Constants.FILTER_PASSWORD);
				
				if (now_is_reg) valid_password=true;
				else valid_password=false;

				if (!now_is_reg && was_reg) changeAlpha(1.0f,0.5f);
				else if (now_is_reg && !was_reg) changeAlpha(0.5f,1.0f);

				// Keep the confirmation field state in sync with the new password
				if (!actual.equals(before_password2) && valid_password2) {
					valid_password2=false;
					ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.5f);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							password2_image.setAlpha((Float)animation.getAnimatedValue());
						}
					});
					animator.setDuration(Constants.ANIMATION_DURATION.intValue());
					animator.start();
				}
				
				// If the new password now equals a non-empty confirmation, the confirmation
				// becomes valid; its icon fades from its current alpha rather than from 0.5, so an
				// icon that is already at 1.0 does not jump.
				if (actual.equals(before_password2) && !actual.equals("")) {
					valid_password2=true;
					ValueAnimator animator = ValueAnimator.ofFloat(password2_image.getAlpha(), 1.0f);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							password2_image.setAlpha((Float)animation.getAnimatedValue());
						}
					});
					animator.setDuration(Constants.ANIMATION_DURATION.intValue());
					animator.start();
				}
				
				// Must be stored before checkFormAvailability and before the confirmation watcher
				// runs again, because that watcher compares against this value.
				before_password=s.toString();
				
				checkFormAvailability();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
			private void changeAlpha(final float from, final float to) {
				ValueAnimator animator = ValueAnimator.ofFloat(from, to);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						password_image.setAlpha((Float)animation.getAnimatedValue());
					}
				});
				animator.setDuration(Constants.ANIMATION_DURATION.intValue());
				animator.start();
			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((!hasFocus && !valid_password)) showNotification(getString(R.string.password_message));
			}
		});
		
		password2=(EditText)findViewById(R.id.register_password2);
		password2_image=(RelativeLayout)findViewById(R.id.register_password2_image);
		password2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String actual=s.toString();
				String previous=before_password2;
				String other=before_password;
				
				// Valid means equal to the last password text and that text is non-empty; the
				// password's own pattern is not checked here, because valid_password separately
				// guards the button.
				boolean now_is_reg=(actual.equals(other) && !other.equals(""));
				// Compares the previous confirmation with the current password, so an edit that
				// keeps the match state unchanged, for example from no match to still no match,
				// starts no animation.
				boolean was_reg=(previous.equals(other) && !other.equals(""));
				
				if (now_is_reg) valid_password2=true;
				else valid_password2=false;
				
				if (!now_is_reg && was_reg) changeAlpha(1.0f,0.5f);
				else if (now_is_reg && !was_reg) changeAlpha(0.5f,1.0f);
				
				before_password2=s.toString();
				
				checkFormAvailability();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
			private void changeAlpha(final float from, final float to) {
				ValueAnimator animator = ValueAnimator.ofFloat(from, to);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						password2_image.setAlpha((Float)animation.getAnimatedValue());
					}
				});
				animator.setDuration(Constants.ANIMATION_DURATION.intValue());
				animator.start();
			}
		});
		password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((!hasFocus && !valid_password2)) showNotification(getString(R.string.password2_message));
			}
		});
		
		code=(EditText)findViewById(R.id.register_code);
		code_image=(RelativeLayout)findViewById(R.id.register_code_image);
		code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String actual=s.toString();
				String previous=before_code;

				// The code field only has to be non-empty to light its icon; it does not call
				// checkFormAvailability, and register sends it only when something was typed.
				boolean now_is_reg=(actual.length()>0);
				boolean was_reg=(previous.length()>0);
				
				if (now_is_reg) valid_code=true;
				else valid_code=false;
				
				if (!now_is_reg && was_reg) changeAlpha(1.0f,0.5f);
				else if (now_is_reg && !was_reg) changeAlpha(0.5f,1.0f);
				
				before_code=s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
			private void changeAlpha(final float from, final float to) {
				ValueAnimator animator = ValueAnimator.ofFloat(from, to);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						code_image.setAlpha((Float)animation.getAnimatedValue());
					}
				});
				animator.setDuration(Constants.ANIMATION_DURATION.intValue());
				animator.start();
			}
		});
		
		send_form=(Button)findViewById(R.id.register_create);
		send_form.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		// The button starts unclickable, and only checkFormAvailability makes it clickable.
		send_form.setClickable(false);
		
		frompostgame=getIntent().getBooleanExtra("frompostgame", false);
		fromchallenge=getIntent().getBooleanExtra("fromchallenge", false);
	}
	
	private void checkFormAvailability() {
		// 0.0 marks that no target was chosen. The two branches below are exact complements, so
		// every call ends with 1.0 or 0.5, and the fade starts from the button's current alpha so
		// repeated calls on each keystroke do not jump.
		float to_alpha=0.0f;
		
		if (valid_password2 && valid_password && valid_username && valid_email) {
			valid_form=true;
			to_alpha=1.0f;
			send_form.setClickable(true);
		} else if (!valid_password2 || !valid_password || !valid_username || !valid_email) {
			valid_form=false;
			to_alpha=0.5f;
			send_form.setClickable(false);
		}
		
		if (to_alpha!=0.0f) {
			ValueAnimator animator = ValueAnimator.ofFloat(send_form.getAlpha(), to_alpha);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					send_form.setAlpha((Float)animation.getAnimatedValue());
				}
			});
			animator.setDuration(Constants.ANIMATION_DURATION.intValue());
			animator.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reports a menu without adding any items; the action bar still shows the up arrow enabled
		// in onCreate.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res=false;
		switch (item.getItemId()) {
			// The action bar up arrow closes this screen without registering.
			case android.R.id.home : {
				finish();
				res=true;
				break;
			}	
	        default : {
	        	res= super.onOptionsItemSelected(item);
	        	break;
	        }
	    }
	    
	    return res;
	}
	
	/**
	 * Sends the form only when a device id is stored; if it is empty, the method returns with no
	 * request and no message.
	 */
	private void register() {
		Preferences prefs=new Preferences(this);
		String unique_id=prefs.read(Constants.PREFERENCES_UNIQUE_ID);

		if (!unique_id.equals("")) {
			boolean ok=true;
			JSONObject obj=new JSONObject();
			try {
				obj.put("device_id",unique_id);
				obj.put("email",email.getText().toString());
				obj.put("username",username.getText().toString());
				obj.put("password",password.getText().toString());
				// An empty code is left out of the body entirely rather than sent as an empty
				// string.
				if (!code.getText().toString().equals("")) {
					obj.put("registration_code",code.getText().toString());
				}
				obj.put("platform",0);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// If any put fails, ok stays false and no request is made.
				ok=false;
			}
			
			if (ok) {
				final String url=Constants.getRequestsURL()+Constants.URL_REGISTER;
				APICalls.postJSON(this, url, obj, new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opened here is closed by closeWaitDialog on failure
						// or inside goToProfile on success.
						showProgressDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
						Util.logwtf(this, "Register success "+url+" "+res);
						
						// Both updates read the current field text, so they store what the user
						// typed, not anything taken from the response body.
						updateUserInDB(); updateUserInPreferences();

						// Without a typed code, both stay null, and the analytics calls below
						// receive a null label and null parameters.
						String invitationcode=null; Map<String, String> params=null;
						if (!TextUtils.isEmpty(code.getText().toString())) {
							invitationcode=code.getText().toString(); params=new HashMap<String, String>();
							params.put("invitationCode", invitationcode);
						}
						
						AnalyticsHelper.sendEvent(RegisterActivity.this, "User account", "Created account", invitationcode, null);
						throwLocalyticsEvent(Constants.LOCALYTICS_CREATED_ACCOUNT,params);
						
						if (frompostgame) {
							AnalyticsHelper.sendEvent(RegisterActivity.this, "PostGameBasicTips", "BasicTipsAndPromos", "PostGameCreateAccountBenefits - Account created", null);
						}
						
						// equals compares the boxed Long by value, so only a supplied id other
						// than -1 sends the promo event.
						if (!atresmedia.equals(-1L)) {
							AnalyticsHelper.sendEvent(RegisterActivity.this, "AtresmediaPromo", "Account created", null, atresmedia);
						}
						
						if (!fromchallenge) goToProfile(); else finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
						Util.logwtf(this, "Register failure "+url+" "+statusCode+" "+errorResponse);
						
						closeWaitDialog();
						// The lower-cased error body is checked in a fixed order (username, then
						// email, then code) and the first match wins, so a body mentioning both
						// username and email shows the username message; a null body falls through
						// to the generic message.
						if (errorResponse!=null && errorResponse.toLowerCase().contains("username")) {
							showNotification(getString(R.string.username_already_exists));
						} else if (errorResponse!=null && errorResponse.toLowerCase().contains("email")) {
							showNotification(getString(R.string.email_already_exists));
						} else if (errorResponse!=null && errorResponse.toLowerCase().contains("code")) {
							showNotification(getString(R.string.no_valid_registration_code));
						} else {
							showNotification(getString(R.string.register_check));
						}
						
						Map<String, String> params=new HashMap<String, String>();
						// errorResponse may be null, and it is stored and sent as it is.
						params.put(Constants.LOCALYTICS_FAILED_TO_CREATE_ACCOUNT_ERROR, errorResponse);	
						throwLocalyticsEvent(Constants.LOCALYTICS_FAILED_TO_CREATE_ACCOUNT,params);
						AnalyticsHelper.sendEvent(RegisterActivity.this, "User account", "Error to create account", errorResponse, null);
						
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
			}
		}
	}
	
	private void updateUserInPreferences() {
		Preferences prefs=new Preferences(getBaseContext());
		// Records the registration kind as a full user; it is written after the database update on
		// success.
		prefs.write(Constants.PREFERENCES_REGISTERED_AS, Constants.PREFERENCES_USER);
	}
	
	private void updateUserInDB() {
		//Update user info in db
		MusicnessSQLiteManager.getInstance(this);
		APIMe me=MusicnessSQLiteManager.getMe();

		me.setEmail(email.getText().toString()); me.setUsername(username.getText().toString());
		// Formats the current time in UTC as date, a literal T, then hours, minutes and seconds,
		// with no zone suffix in the text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String gmtTime = sdf.format(new Date());
		me.setDate_registered(gmtTime);
		
		MusicnessSQLiteManager.insertOrUpdateMe(me);
	}
	
	/**
	 * Passes the typed username to the profile editor, then finishes this activity so Back does
	 * not return to the filled-in form; the transition override comes right after startActivity
	 * and finish.
	 */
	private void goToProfile() {
		Bundle b=new Bundle();
		b.putString("username", username.getText().toString());

		closeWaitDialog();
		Intent i=new Intent(this, EditProfileActivity.class); i.putExtras(b); startActivity(i); 
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
	}
	
	private void closeWaitDialog() {
		try {
			// Any exception from hiding the dialog is swallowed, so a dialog that is already gone
			// cannot crash the callback.
			hideProgressDialog();
		} catch (Exception e) {}
	}
	
}
