package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obmevo.android.R;
import com.obmevo.android.fragments.FirstTimeFragment;
import com.obmevo.android.fragments.LoginFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.AddArtistRetryDialogFragmentListener;

/**
 * The launcher. A player who finished the first run and holds OAuth tokens goes straight to the
 * main screen; anyone else gets the first-time screen in R.id.container, where LoginFragment is
 * put on the back stack.
 */
public class InitActivity extends ActivityBase implements AddArtistRetryDialogFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Preferences preferences = new Preferences(this);
		if (!preferences.isFirstTime() && !preferences.read(Constants.PREFERENCES_ACCESS_TOKEN).equals("")
				&& !preferences.read(Constants.PREFERENCES_ACCESS_SECRET).equals("")) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_init);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new FirstTimeFragment(), FirstTimeFragment.TAG).commit();
		}
	}

	@Override
	public void onRetryPressed() {
		((LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.TAG)).onRetryDialogYesPressed();
	}
}
