/*
 * Base screen for the app's activities: it wires up push registration, in-app notification
 * banners, progress dialogs and analytics. On create it asks UpdateService to register for GCM
 * when needed and marks as read any notification the screen was opened from. Between onResume and
 * onPause it listens for incoming notifications, marks each one read, and for challenge
 * notifications refreshes challenges and slides a banner in from the top. Subclasses call the
 * dialog, banner and Localytics helpers directly.
 */
package com.obmevo.android.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.localytics.android.LocalyticsSession;
import com.obmevo.android.ApplicationMusicness;
import com.obmevo.android.R;
import com.obmevo.android.classes.APINotification;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.fragments.NotificationFragment;
import com.obmevo.android.global.NotificationsHelper;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.Util;

import java.util.Map;

public class ActivityBase extends Activity{

	private LocalyticsSession localyticsSession;

	private WaitDialogFragment dialogFragment;
	private GoogleCloudMessaging gcm;
	
	/**
	 * Registered only while the screen is resumed, with priority 10. Because it ends with
	 * abortBroadcast, an ordered broadcast stops here and does not reach lower-priority receivers.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	APINotification notification = (APINotification) intent.getSerializableExtra("NOTIFICATION");
        	
        	// Every received notification is marked read, whatever its type, before the type check
        	// below.
        	Intent uService = new Intent(context, UpdateService.class);
			uService.setAction("com.musicness.app.notificationread");
			uService.putExtra("notificationid", notification.getId());
			startService(uService);
        	
            // Only new-challenge and end-challenge types refresh challenge data and show a banner;
            // other types are only marked read.
            if (context != null && 
            		(notification.getNotification_type().equals(NotificationsHelper.TYPE_NEW_CHALLENGE) || notification.getNotification_type().equals(NotificationsHelper.TYPE_END_CHALLENGE))){
            	
            	Intent myIntent = new Intent(context, UpdateService.class);
    			myIntent.setAction("com.musicness.app.challengenotificationreceived");
    			context.startService(myIntent);
            	
                // Banner failures are swallowed so that abortBroadcast below still runs.
                try{
                	//Show notification
                	showNotification(notification.getLocalizedContent());
                }	
                catch (Exception e){
                	
                }
            }
            abortBroadcast();
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		localyticsSession = new LocalyticsSession(this.getApplicationContext());
		
		// Registration is requested only when Play Services are usable, no registration id is
		// stored yet and this is not the first launch.
		if (checkPlayServices()){
			Preferences myPrefs = new Preferences(this);
			String regid = myPrefs.getRegistrationId();
			if (regid.isEmpty() && !myPrefs.isFirstTime()){
				Intent intent = new Intent(this, UpdateService.class);
				intent.setAction("com.musicness.app.gcmregister");
				startService(intent);
			}	
		}
		
		if(getIntent().getAction() != null && getIntent().getAction().equals("notification_opened")){
			// A missing extra gives -1, so nothing is marked read in that case.
			Integer notificationid = getIntent().getIntExtra("notificationid", -1);
			if(!notificationid.equals(-1)){
				Intent uService = new Intent(this, UpdateService.class);
				uService.setAction("com.musicness.app.notificationread");
				uService.putExtra("notificationid", notificationid);
				startService(uService);
			}
		}
		
	}
	
	/**
	 * Adds the new banner over the window content, then closes any banner already shown.
	 * commitAllowingStateLoss lets this run from the receiver even after state has been saved, and
	 * all errors are swallowed.
	 */
	public void showNotification(String message){
		
		try{
			NotificationFragment nf = new NotificationFragment(message);
	        // Looked up before the new banner is added under the same tag, so this is the banner
	        // already on screen.
	        NotificationFragment old = (NotificationFragment) getFragmentManager().findFragmentByTag(NotificationFragment.TAG);
	        FragmentTransaction ft = getFragmentManager().beginTransaction()
	        		.setCustomAnimations(R.animator.slide_from_top, R.animator.slide_to_top, R.animator.slide_to_top, R.animator.slide_from_top); 
	        ft.add(android.R.id.content, nf, NotificationFragment.TAG).commitAllowingStateLoss();
	        if(old != null){
	        	old.closeFragment();
	        }
		}catch (Exception e) {
			
		}		
	
	}
	
	public void showProgressDialog(){
		// Any dialog this screen already tracks is dismissed first, so at most one wait dialog is
		// shown, with the default text.
		hideProgressDialog();
		dialogFragment = WaitDialogFragment.newInstance(getString(R.string.wait_));
		dialogFragment.setCancelable(false);
		dialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);
	}
   
	public void showProgressDialog(String message){
		
		// An attached dialog found by tag is reused and only its text changes. Otherwise a new
		// non-cancelable one is shown.
		dialogFragment = (WaitDialogFragment) getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
		
		if(dialogFragment!=null){
			dialogFragment.changeMessage(message);
		}else{
			hideProgressDialog();
			dialogFragment = WaitDialogFragment.newInstance(message);
			dialogFragment.setCancelable(false);
			dialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);
		}
	}
	
	public void hideProgressDialog(){
		// Acts only on the dialog held in the field; a dialog shown under the tag by other code is
		// untouched.
		if(dialogFragment != null){
			dialogFragment.dismiss();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Each start sends a screen view named after the concrete subclass.
		Tracker t = ((ApplicationMusicness)this.getApplication()).getTracker();
		t.setScreenName(this.getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every subclass except MainActivity and InitActivity leaves with a fade-in plus
		// slide-out-right transition.
		if(!(this instanceof MainActivity) && !(this instanceof InitActivity)){
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A device that cannot recover Play Services is closed here on every resume.
		checkPlayServices();
	    IntentFilter filter = new IntentFilter("com.musicness.app.NotificationReceived");
	    filter.setPriority(10);
	    //Register the notification Broadcaster
	    this.registerReceiver(notificationReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		try{
			// unregisterReceiver throws if the receiver is not registered, so the error is caught
			// and only printed.
			unregisterReceiver(notificationReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 means Play Services are available
        if (resultCode != 0) {
            // A non-zero code that is user-recoverable just returns false. Any other non-zero code
            // logs and finishes the activity.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	Util.logwtf(this, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
	
	public void throwLocalyticsEvent(String api, Map values){
		// Does nothing before onCreate has created the session. With null values the event is
		// tagged without attributes.
		if(localyticsSession!=null){
			if(values!=null){
				localyticsSession.tagEvent(api, values);
			}
			else{
				localyticsSession.tagEvent(api);
			}
		}
	}
}
