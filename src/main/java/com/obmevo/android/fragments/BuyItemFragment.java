/*
 * Presents an unlock offer for a game level or a question item as an in-layout panel, and runs the
 * purchase against the server. newInstance formats the description and stores every value in the
 * arguments, onCreate reads them back, and onCreateView fills the texts and wires the buttons.
 * Buying starts in buyItem, which posts the purchase and, on success, marks the item purchased and
 * takes the price off the local coins. It then calls updateCoins, which sends the deduction and
 * undoes both local changes if that request fails. The panel fades its background in after
 * creation, and closeFragment fades it out, slides it down and removes the fragment.
 */
package com.obmevo.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.activities.ActivityBase;
import com.obmevo.android.activities.ChooseLevelActivity;
import com.obmevo.android.activities.StoreActivity;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.RegisterDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.RegisterDialogFragmentListener;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.AnimationView;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class BuyItemFragment extends Fragment{

	private RegisterDialogFragmentListener listener;
	/**
	 * type is always compared with TYPE_GAME, so any value other than TYPE_GAME is handled as a
	 * question. myCoins only feeds the balance text, while price is both the cost shown and the
	 * amount deducted.
	 */
	private Integer type, itemid, myCoins, price, serverIdentifier;
	private String typename, name, description;
	private Double scoreFactor;
	AnimationView layout;
	
	public static Integer TYPE_GAME = 1;
	public static Integer TYPE_QUESTION = 2;

	public static final String KEY_TYPE = "TYPE";
	public static final String KEY_NAME = "NAME";
	public static final String KEY_DESCRIPTION = "DESCRIPTION";
	public static final String KEY_ITEMID = "ITEMID";
	public static final String KEY_COINS = "COINS";
	public static final String KEY_PRICE = "PRICE";
	public static final String KEY_SERVERIDENTIFIER = "SERVERIDENTIFIER";
	public static final String KEY_SCOREFACTOR = "SCOREFACTOR";
	
	public static String TAG = "BuyItemFragment";

	// STATIC FACTORY METHOD 
	public static BuyItemFragment newInstance(Integer type, String name, String description, 
			Integer itemid, Integer coins, Integer price, Integer serverIdentifier, Double scoreFactor) {

		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		args.putString(KEY_NAME, name);
		// The stored text holds literal backslash sequences: each two-character '\n' becomes a
		// real line break and each '\r' is dropped.
		description = description.replace("\\n", "\n");
		description = description.replace("\\r", "");
		// '%@' becomes the score bonus as a whole percent. For example, scoreFactor 1.25 gives
		// (1.25 - 1.0) * 100 = 25.0, which intValue truncates to '25%'. A null scoreFactor or
		// description throws NullPointerException here.
		description = description.replace("%@", (((Double)((scoreFactor - 1.0) * 100)).intValue())+"%");
		args.putString(KEY_DESCRIPTION, description);
		args.putInt(KEY_ITEMID, itemid);
		args.putInt(KEY_COINS, coins);
		args.putInt(KEY_PRICE, price);
		args.putInt(KEY_SERVERIDENTIFIER, serverIdentifier);
		args.putDouble(KEY_SCOREFACTOR, scoreFactor);

		BuyItemFragment fragment = new BuyItemFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		type = bundle.getInt(KEY_TYPE);
		name = bundle.getString(KEY_NAME);
		description = bundle.getString(KEY_DESCRIPTION);
		itemid = bundle.getInt(KEY_ITEMID);
		myCoins = bundle.getInt(KEY_COINS);
		price = bundle.getInt(KEY_PRICE);
		serverIdentifier = bundle.getInt(KEY_SERVERIDENTIFIER);
		scoreFactor = bundle.getDouble(KEY_SCOREFACTOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//Inflate the XML layout
		View rootView = inflater.inflate(R.layout.layout_dialog_buy_item, container, false);

		//Private fields
		if (type.equals(TYPE_GAME)) typename = getString(R.string.game_level);
		else typename = getString(R.string.question_type);

		// The returned instance is not kept; this call comes before each static
		// MusicnessSQLiteManager use in this file.
		MusicnessSQLiteManager.getInstance(getActivity());
		
		TextView title = (TextView)rootView.findViewById(R.id.dialog_buy_title);
		// '$' takes the level or question-type label and '#' takes the item name.
		title.setText(getString(R.string.level_game_name).replace("$", typename).replace("#", name));

		RelativeLayout buttoncoins = (RelativeLayout)rootView.findViewById(R.id.dialog_buy_button_coins);
		buttoncoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coins area opens the store on top of this panel without removing the
				// fragment.
				Intent i = new Intent(getActivity(), StoreActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_fade_out);
			}
		});

		TextView coins = (TextView)rootView.findViewById(R.id.dialog_buy_coins);
		coins.setText(getString(R.string.you_got_coins).replace("#", myCoins.toString()));

		TextView content = (TextView)rootView.findViewById(R.id.dialog_buy_content);
		content.setText(description);

		Button button = (Button)rootView.findViewById(R.id.dialog_buy_button_buy);
		button.setText(getString(R.string.unlock_coins).replace("#", price.toString()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences preferences = new Preferences(getActivity());
				String registeredas = preferences.read(Constants.PREFERENCES_REGISTERED_AS);
				// Anonymous users get the register dialog instead of a purchase; every other
				// registration value goes straight to buyItem.
				if (registeredas.equals(Constants.PREFERENCES_ANONYMOUS)) {
					RegisterDialogFragment rdf = new RegisterDialogFragment();
					rdf.show(getFragmentManager(), RegisterDialogFragment.TAG);
				} else buyItem();
			}
		});

		// The root of the layout must be an AnimationView, because onViewCreated and closeFragment
		// both animate it. A null layout makes closeFragment do nothing.
		layout = (AnimationView) rootView;

		// Tapping the surrounding background dismisses the panel with the closing animation.
		RelativeLayout oscuro = (RelativeLayout)rootView.findViewById(R.id.dialog_buy_background);
		oscuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});

		// For question items with server identifier 208 or 209, the buy button is disabled and
		// relabelled when any game type at difficulty level 3 still has purchased equal to 0. The
		// loop does not stop at the first match, but the outcome is the same.
		if (type.equals(TYPE_QUESTION) && (serverIdentifier.equals(209) || serverIdentifier.equals(208))) {
			ArrayList<GameType> gameTypes = MusicnessSQLiteManager.getAllGameTypes();
			if (gameTypes != null && gameTypes.size() > 0) {
				for (int i = 0; i < gameTypes.size(); i++) {
					GameType gt = gameTypes.get(i);
					if (gt.getDifficultLevel().equals(3) && gt.getPurchased().equals(0)) {
						button.setEnabled(false);
						button.setBackgroundColor(getResources().getColor(R.color.brown));
						button.setText(getActivity().getString(R.string.you_must_buy_difficult));
					}
				}
			}
		}

		//Return the View
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// After 500 ms the background TransitionDrawable runs forward over 500 ms, and
		// closeFragment later reverses it. The root background must be a TransitionDrawable or the
		// cast throws.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				TransitionDrawable transitionDrawable = (TransitionDrawable)layout.getBackground();
				transitionDrawable.startTransition(500);
			}
		}, 500);
		
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Set once by closeFragment and never cleared, so the closing animation and removal happen at
	 * most once per instance.
	 */
	boolean closed = false;
	public void closeFragment() {
		final Context context = getActivity();
		if (layout != null && !closed && context != null) {
			closed = true;
			final Animator anim = AnimatorInflater.loadAnimator(context, R.animator.slide_to_bottom);
			anim.setTarget(layout);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						getFragmentManager().beginTransaction().remove(BuyItemFragment.this).commit();
					} catch (Exception e) {}
				}
			});
			// The background fades back over 200 ms while the slide waits 200 ms to start, so the
			// panel slides away once the fade has run. Removal happens when the slide ends, and
			// any exception from the removal commit is ignored.
			TransitionDrawable transitionDrawable = (TransitionDrawable)layout.getBackground();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					anim.start();
				}
			}, 200);
			transitionDrawable.reverseTransition(200);
		}
	}
	public boolean isClosed() {
		return closed;
	}

	/**
	 * The endpoint depends on type: the game purchase path for TYPE_GAME and the question purchase
	 * path otherwise, with '#' set to itemid.
	 */
	public void buyItem() {
		String url = Constants.getRequestsURL();
		if (type.equals(TYPE_GAME))
			url += Constants.URL_GAMES_PURCHASE.replace("#", itemid.toString());
		else
			url += Constants.URL_QUESTION_PURCHASE.replace("#", itemid.toString());
		// A final copy of the URL, so the anonymous handler can log it.
		final String finalurl = url;


		APICalls.postJSON(getActivity(), url, null, new TextHttpResponseHandler() {

			//INDICA CUANDO SE ESTA HACIENDO LA CONEXION CON EL SERVIDOR
			@Override
			public void onStart() {
				// Purchasing assumes a ChooseLevelActivity host. The progress dialog shown here is
				// hidden in onFailure, or after the coin update finishes.
				ChooseLevelActivity activity = (ChooseLevelActivity)getActivity();
				activity.showProgressDialog();

				super.onStart();
			}	

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Util.logwtf(this, "Upload purchase failure "+finalurl+" "+statusCode+" "+responseString);

				try {
					final ChooseLevelActivity activity = (ChooseLevelActivity)getActivity();
					// Status 400 opens the store with a not-enough-coins notification, and any
					// other failure shows a connection error. Exceptions inside this block are
					// swallowed, so the progress dialog below is still hidden.
					if (statusCode == 400) {
						Intent intent = new Intent(getActivity(), StoreActivity.class);
						intent.putExtra("INTENT_KEY_SHOW_NOTIFICATION", activity.getString(R.string.dont_have_enough_coins));
						startActivity(intent);
					} else activity.showNotification(getString(R.string.error_connection));
				} catch (Exception e) {}

				ChooseLevelActivity activity = (ChooseLevelActivity)getActivity();
				activity.hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Util.logwtf(this, "Upload purchase success "+statusCode);
				
				//ACTUALIZAR LOS PURCHASED DEL GAMETYPE O QUESTIONLIST
				MusicnessSQLiteManager.getInstance(getActivity());
				// The local purchase flag is set before the server has recorded the coin
				// deduction; updateCoins undoes it if that request fails.
				if (type.equals(TYPE_GAME))
					MusicnessSQLiteManager.setGamePurchased(itemid);
				else
					MusicnessSQLiteManager.setQuestionPurchased(itemid);
				
				//LOCALYTICS
				ActivityBase activity = (ActivityBase)getActivity();
				// Analytics are sent only while the fragment still has an activity; the database
				// and coin updates below run either way.
				if (activity != null) {
					Map<String, String> values = new HashMap<String, String>();
					values.put(Constants.LOCALYTICS_BUY_FEATURE_CATEGORY_KEY, Constants.LOCALYTICS_BUY_FEATURE_CATEGORY_VALUE);
					String value = String.format(Constants.LOCALYTICS_BUY_FEATURE_ITEM_PURCHASED_VALUE, itemid);
					values.put(Constants.LOCALYTICS_BUY_FEATURE_ITEM_PURCHASED_KEY, value);
					activity.throwLocalyticsEvent(Constants.LOCALYTICS_BUY_FEATURE, values);

					AnalyticsHelper.sendEvent(activity, "Shop", "Game-Question item unlocked", String.valueOf(itemid), null);
				}

				//Actualizo primero en la base de datos local
				MusicnessSQLiteManager.updateIncrementMyCoins(price * -1);

				//Actualizo en el servidor
				updateCoins();
			}
		});
	}
	/**
	 * Sends the coin change as {"currency": -price} with PUT. If the JSON cannot be built, nothing
	 * is sent and the local purchase and coin changes stay in place.
	 */
	private void updateCoins() {
		String url = Constants.getRequestsURL()+Constants.URL_ME_CURRENCY;

		JSONObject jsonObject = new JSONObject();
		boolean send = true;
		try {
			jsonObject.put("currency", price * -1);
		} catch (Exception e) {
			Util.logwtf(this, "Failed to JSON updateCoins");
			e.printStackTrace();
			send = false;
		}

		if (send) {
			APICalls.putJSON(getActivity(), url, jsonObject, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Util.logwtf(this, "Upload coins failure "+url+" "+statusCode+" "+responseString);

					try {
						ChooseLevelActivity activity = (ChooseLevelActivity)getActivity();
						activity.showNotification(getString(R.string.error_connection));
					} catch (Exception e) {}

					//REVIERTO EL PURCHASED EN LA BD LOCAL
					MusicnessSQLiteManager.getInstance(getActivity());
					if (type.equals(TYPE_GAME))
						MusicnessSQLiteManager.setGameNotPurchased(itemid);
					else
						MusicnessSQLiteManager.setQuestionNotPurchased(itemid);
					
					//REVIERTO LAS COINS LOCALES
					MusicnessSQLiteManager.updateIncrementMyCoins(price);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Util.logwtf(this, "Upload coins success "+statusCode);
					// The host refreshes and the panel closes only after the server accepts the
					// deduction.
					listener.refreshActivity();
					closeFragment();
				}

				@Override
				public void onFinish() {
					// onFinish runs after either outcome, so the progress dialog opened in buyItem
					// is hidden here whether the coin update succeeded or failed.
					ChooseLevelActivity activity = (ChooseLevelActivity)getActivity();
					activity.hideProgressDialog();

					super.onFinish();
				}
			});
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// The host must implement RegisterDialogFragmentListener; refreshActivity is called on
			// it after a completed purchase.
			listener = (RegisterDialogFragmentListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement RegisterDialogFragmentListener");
		}
	}
}
