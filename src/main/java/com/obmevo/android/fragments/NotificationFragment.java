/*
 * Shows a tappable banner whose text comes from the arguments bundle and removes itself through
 * closeFragment, reached by a tap or by a runnable posted when the view is created and cancelled
 * when the view is destroyed.
 */
package com.obmevo.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.android.R;

/**
 * In-app banner at the top of the screen with a message. It closes itself after a few seconds
 * or when tapped (ActivityBase.showNotification adds it).
 */
public class NotificationFragment extends Fragment {

	public static String TAG = "NotificationFragment";
	/**
	 * 4000 ms, four seconds from onCreateView to the automatic close.
	 */
	private static final long SHOW_TIME = 4000;

	/**
	 * Created with the fragment, so it posts to the looper of the constructing thread.
	 */
	private Handler handler = new Handler();
	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			closeFragment();
		}
	};

	/**
	 * Used when the framework re-creates the fragment; the arguments set by the other constructor
	 * come back with it.
	 */
	public NotificationFragment() {
	}

	public NotificationFragment(String message) {
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", message);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		TextView text = (TextView) view.findViewById(R.id.notification_text);
		if (getArguments() != null) {
			text.setText(getArguments().getString("MESSAGE"));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		// Each new view starts a fresh timer, and onDestroyView removes it, so the close never
		// fires for a destroyed view.
		handler.postDelayed(closeRunnable, SHOW_TIME);
		return view;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(closeRunnable);
		super.onDestroyView();
	}

	public void closeFragment() {
		// Stops a second removal when a tap and the timer both fire, and any call after the
		// fragment has left its activity.
		if (isAdded() && !isRemoving()) {
			// 0 means no enter animation and slide_to_top plays on exit; commitAllowingStateLoss
			// lets the removal go through even after the activity saved its state.
			getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_to_top)
					.remove(this).commitAllowingStateLoss();
		}
	}
}
