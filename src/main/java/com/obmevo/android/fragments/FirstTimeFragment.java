/*
 * First-launch screen that offers three routes: a new user goes to artist search, an existing user
 * has stored credentials blanked and LoginFragment swapped in, and a skip button opens
 * MainActivity directly. Creating the view also starts OAuth registration through APICalls, whose
 * outcome arrives later as a broadcast. The receiver is registered in onResume and unregistered in
 * onPause. On a completed broadcast it checks the local database for question types and starts
 * UpdateService when there are none. The intent filter is built in onCreateView, so that must run
 * before onResume registers the receiver.
 */
package com.obmevo.android.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.activities.SearchArtistsInitActivity;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.util.List;

public class FirstTimeFragment extends Fragment {

	public static String TAG = "FirstTimeFragment";
	Button new_here;
	TextView have_account;

	IntentFilter filter;

	/**
	 * Of the three actions in the filter, only the completed one triggers work; fail and
	 * questionupdated broadcasts are received and ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.musicness.app.oauthcompleted"))
			{
				obtainUpdates();
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_first_time, container, false);

		new_here = (Button) rootView.findViewById(R.id.nuevoaqui);
		new_here.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imNewHere();
			}
		});
		
		have_account = (TextView) rootView.findViewById(R.id.yatengocuenta);		
		have_account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iHaveAccount();
			}
		});

		// The filter is kept in a field because onResume reuses it each time the fragment becomes
		// visible.
		filter = new IntentFilter();
		filter.addAction("com.musicness.app.oauthfail");
		filter.addAction("com.musicness.app.oauthcompleted");
		filter.addAction("com.musicness.app.questionupdated");

		Button saltar_todo = (Button) rootView.findViewById(R.id.trampa);
		saltar_todo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MainActivity.class);
				startActivity(i);
			}
		});
		
		// Registration is started every time the view is created, and its result is handled
		// asynchronously by the receiver above.
		APICalls.OAuthRegister(getActivity());
		
		return rootView;
	}


	@Override
	public void onResume() {
		try {
			// Pairing this with unregistration in onPause keeps the receiver active only while the
			// fragment is resumed; a failure here is logged and the lifecycle continues.
			getActivity().registerReceiver(receiver, filter);
		}
		catch (Exception e)
		{
			Util.logwtf(this, "Activity null");
		}
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void imNewHere()
	{
		Preferences preferences = new Preferences(getActivity());
		String access_token = preferences.read(Constants.PREFERENCES_ACCESS_TOKEN);
		String access_secret = preferences.read(Constants.PREFERENCES_ACCESS_SECRET);
		String usertype = preferences.read(Constants.PREFERENCES_REGISTERED_AS);
		if(!access_token.equals("") && !access_secret.equals(""))
		{
			if(usertype.equals(""))
			{
			}
		}


		// Navigation to artist search happens whatever the stored token, secret and user type
		// values are.
		Intent i = new Intent(getActivity(), SearchArtistsInitActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
	}
	
	private void iHaveAccount()
	{
		Preferences preferences = new Preferences(getActivity());
		// Blanking the token, secret and registered-as values means the login that follows starts
		// without any stored credentials.
		preferences.write(Constants.PREFERENCES_ACCESS_TOKEN, "");
		preferences.write(Constants.PREFERENCES_ACCESS_SECRET, "");
		preferences.write(Constants.PREFERENCES_REGISTERED_AS, "");
		
		// Adding the transaction to the back stack lets Back return to this screen from the login
		// form.
		getFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment(), LoginFragment.TAG)
		.addToBackStack(LoginFragment.TAG).
		commit();
	}

	private void obtainUpdates()
	{
		// The manager instance is requested with the activity context before the static query
		// runs; the returned instance is not kept.
		MusicnessSQLiteManager.getInstance(getActivity());
		List<QuestionType> types = MusicnessSQLiteManager.getAllQuestionTypes();
		// A null result and an empty list are treated alike: on a fresh database with zero types
		// the update service is started, while one or more types skips it.
		if (types == null || types.size() == 0) // si aún no tenemos estructura base DB, la bajamos !
		{
			Intent update_intent = new Intent(getActivity(), UpdateService.class);
			update_intent.setAction("com.musicness.app.doUpdates");
			getActivity().startService(update_intent);
		}
	}

	@Override
	public void onPause() {
		try {
			// Exceptions from unregistering, such as when onResume failed to register, are
			// swallowed so super.onPause still runs.
			getActivity().unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
		}
		super.onPause();
	}
	
}
