/*
 * Lets the player pick one game type and one or more question types, then builds a game from the
 * artist ids passed in the intent. onCreate reads the challenge extras, loads artists, game types
 * and question types from the local database, builds one row per type, and then restores the last
 * saved selection. The continue action runs startGame, which builds questionnaires on a background
 * task and then either opens GameActivity for a local game or creates or accepts a challenge.
 * Locked rows open BuyItemFragment instead of being selectable. The selection lists,
 * selectedGameType, questionnaires and me are shared by the click handlers, the build task and the
 * challenge calls.
 */
package com.obmevo.android.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIChallenge;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.AppUser;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.classes.PlayedGame;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AlertDialog;
import com.obmevo.android.dialogs.BuildGameDialogFragment;
import com.obmevo.android.fragments.BuyItemFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.listeners.RegisterDialogFragmentListener;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLevelActivity extends ActivityBase implements RegisterDialogFragmentListener, AlertDialog.AlertDialogInterface {

	public static Integer QUESTIONTYPE = 1;
	public static Integer SERVERIDENTIFIER = 2;

	LinearLayout levels;
	LinearLayout questions;
	/**
	 * Can hold hidden group members, meaning types that share a server identifier with the tapped
	 * type; they are added and removed together with it.
	 */
	ArrayList<QuestionType> selectedQuestionTypes;
	ArrayList<Artist> artists;
	ArrayList<GameType> gameTypes;
	ArrayList<QuestionType> questionTypes;
	GameType selectedGameType;
	/**
	 * Read again from the database before each purchase and before startGame, so the coin balance
	 * and VIP flag are current at that moment.
	 */
	APIMe me;

	//challenges
	boolean is_challenge;
	/**
	 * Id of the user to challenge, or -1 when the extra is absent; used only when is_mine is true.
	 */
	Integer challenged;
	/**
	 * Id of an existing stored challenge, or -1 when absent; used only when is_mine is false.
	 */
	Integer challengeid;
	boolean is_mine;
	/**
	 * Written by the background build in startGame, then read in onPostExecute and passed on by
	 * startChallenge.
	 */
	ArrayList<Questionnaire> questionnaires = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		is_challenge = getIntent().getBooleanExtra("challenge", false);
		challenged = getIntent().getIntExtra("challenged", -1);
		challengeid = getIntent().getIntExtra("challengeid", -1);
		is_mine = getIntent().getBooleanExtra("is_mine", true);
		
		// The containers must be found before the loaders run, because the populate methods skip
		// building rows when they are null.
		levels = (LinearLayout)findViewById(R.id.game_types);
		questions = (LinearLayout)findViewById(R.id.question_types);

		selectedQuestionTypes = new ArrayList<>();

		MusicnessSQLiteManager.getInstance(this);
		// me must be set before the rows are built, since locking a row calls me.isVip().
		me = MusicnessSQLiteManager.getMe();
		
		loadArtists();
		loadGameTypes();
		loadQuestionTypes();
		// Runs last because it toggles rows that the loaders have already added.
		loadLastGamePreferences();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_level, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items report true; anything else is left to the superclass.
		boolean toreturn = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown.
				finish();
				break;
			case R.id.action_continue:
				startGame();
				break;
			default:
				toreturn = super.onOptionsItemSelected(item);
				break;
		}
		return toreturn;
	}

	// load data

	private void loadArtists(){
		artists = new ArrayList<>();
		// The intent must carry this list: the loop dereferences it. Each id becomes one database
		// lookup, kept in intent order.
		ArrayList<Integer> artistsIds = getIntent().getIntegerArrayListExtra(Constants.EXTRA_ARTIST_LIST);
		MusicnessSQLiteManager.getInstance(this);
		for (int j=0; j<artistsIds.size(); j++){
			artists.add(MusicnessSQLiteManager.getArtist(artistsIds.get(j)));
		}
	}

	private void loadQuestionTypes(){
		MusicnessSQLiteManager.getInstance(this);
		questionTypes = MusicnessSQLiteManager.getAllQuestionTypes();
		populateQuestionTypeList();
	}

	private void loadGameTypes(){
		MusicnessSQLiteManager.getInstance(this);
		gameTypes = MusicnessSQLiteManager.getAllGameTypes();
		populateGameTypeList();
	}

	/**
	 * Rebuilds the rows from scratch each call, so refreshActivity can call it again without
	 * duplicating rows. Each row's tag is the game type id, which selectGameType matches against.
	 */
	private void populateGameTypeList(){
		if (gameTypes != null && levels != null) {
			levels.removeAllViews();
			for (int i = 0; i < gameTypes.size(); i++) {
				if (gameTypes.get(i) != null) {
					View v = getLayoutInflater().inflate(R.layout.layout_choose_level_item, null);
					RelativeLayout parent = (RelativeLayout) v.findViewById(R.id.layout_choose_level_item_container);

					final GameType finalgametype = gameTypes.get(i);

					TextView textreview = (TextView) parent.findViewById(R.id.choose_level_text);
					Map<String, String> map =  finalgametype.getTitleTypeNames();
					String selectedText = GlobalFunctions.getStringFromMap(map);
					textreview.setText(selectedText);

					ImageView selectview = (ImageView) parent.findViewById(R.id.choose_level_selected);
					selectview.setVisibility(View.INVISIBLE);

					Button unlock = (Button) parent.findViewById(R.id.choose_level_unlock);
					// A row is locked when it is not purchased, has a nonzero price and the user
					// is not VIP. A locked row gets only the unlock handler and no row handler, so
					// it cannot be selected until the lists are rebuilt.
					if (gameTypes.get(i).getPurchased().equals(0) && !gameTypes.get(i).getIngamePrice().equals(0) && !me.isVip()){
						unlock.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MusicnessSQLiteManager.getInstance(ChooseLevelActivity.this);
								me = MusicnessSQLiteManager.getMe();
								// Game types pass a score factor of 0.0; question types pass their
								// own.
								openBuyFragment(BuyItemFragment.TYPE_GAME, GlobalFunctions.getStringFromMap(finalgametype.getTitleTypeNames()),
										GlobalFunctions.getStringFromMap(finalgametype.getItemDescriptions()),
										finalgametype.getId(), me.getCurrency(), finalgametype.getIngamePrice(), finalgametype.getServerIdentifier(), 0.0);
							}
						});
					} else {
						unlock.setVisibility(View.GONE);
						parent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectGameType(finalgametype);
							}
						});
					}
					MusicnessSQLiteManager.getInstance(this);
					v.setTag(gameTypes.get(i).getId());
					levels.addView(v);
				}
			}
		}
	}

	/**
	 * Unlike game types, each row's tag is the QuestionType object itself, which the select
	 * methods cast back. Types that share a server identifier form a group, and only the member
	 * whose getQuestionType() is 0 gets a row.
	 */
	private void populateQuestionTypeList(){
		if (questionTypes != null && questions != null) {
			questions.removeAllViews();
			for (int i = 0; i < questionTypes.size(); i++) {
				View v = getLayoutInflater().inflate(R.layout.layout_choose_level_item, null);
				RelativeLayout parent = (RelativeLayout) v.findViewById(R.id.layout_choose_level_item_container);

				final QuestionType finalquestiontype = questionTypes.get(i);

				TextView textreview = (TextView) parent.findViewById(R.id.choose_level_text);
				Map<String, String> map =  questionTypes.get(i).getTitleTypeNames();
				String selectedText = GlobalFunctions.getStringFromMap(map);
				textreview.setText(selectedText);

				ImageView selectview = (ImageView) parent.findViewById(R.id.choose_level_selected);
				selectview.setVisibility(View.INVISIBLE);

				Button unlock = (Button) parent.findViewById(R.id.choose_level_unlock);
				if (questionTypes.get(i).getPurchased().equals(0) && !questionTypes.get(i).getIngamePrice().equals(0) && !me.isVip()){
					unlock.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MusicnessSQLiteManager.getInstance(ChooseLevelActivity.this);
							me = MusicnessSQLiteManager.getMe();
							openBuyFragment(BuyItemFragment.TYPE_QUESTION, GlobalFunctions.getStringFromMap(finalquestiontype.getTitleTypeNames()),
									GlobalFunctions.getStringFromMap(finalquestiontype.getItemDescriptions()),
									finalquestiontype.getId(), me.getCurrency(), finalquestiontype.getIngamePrice(), finalquestiontype.getServerIdentifier(), finalquestiontype.getScoreFactor());
						}
					});
				} else {
					unlock.setVisibility(View.GONE);
					parent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectQuestionType(finalquestiontype);
						}
					});
				}
				v.setTag(questionTypes.get(i));

				boolean is_in_group = false;
				// Example: ids 5 and 6 share server identifier 12 with question types 0 and 3, so
				// only the row for 5 is added, and selecting it also selects 6. A type with no
				// partner is shown whatever its question type. A group with no member of type 0
				// gets no row.
				for (int j=0; j < questionTypes.size(); j++){
					QuestionType other = questionTypes.get(j);
					if (i != j && other.getServerIdentifier().equals(questionTypes.get(i).getServerIdentifier())){
						is_in_group = true;
					}
				}
				if (is_in_group) {
					if (questionTypes.get(i).getQuestionType().equals(0)) {
						questions.addView(v);
					}
				} else {
					questions.addView(v);
				}
				
			}
		}
	}

	/**
	 * Single choice: marks the row whose tag matches the chosen id and clears the mark on every
	 * other row.
	 */
	private void selectGameType(GameType gameType){
		selectedGameType = gameType;
		LinearLayout vg = (LinearLayout)findViewById(R.id.game_types);
		Integer nchildren = vg.getChildCount();
		for (int i=0; i<nchildren.intValue(); i++){
			Integer gametypeid = (Integer)vg.getChildAt(i).getTag();
			ImageView selectview = (ImageView) vg.getChildAt(i).findViewById(R.id.choose_level_selected);
			if (gameType.getId() != gametypeid) {
				selectview.setVisibility(View.INVISIBLE);
			} else {
				selectview.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Toggles a type together with its group partners. Only the tapped type's row changes its
	 * mark, since partners have no row of their own.
	 */
	private void selectQuestionType(QuestionType questionType){
		if (selectedQuestionTypes.contains(questionType)){
			selectedQuestionTypes.remove(questionType);
			// Removes every partner with the same server identifier. Example: deselecting 5 also
			// drops 6 from the example group.
			for (int i=0; i<questionTypes.size(); i++){
				if (!questionTypes.get(i).getId().equals(questionType.getId()) && questionTypes.get(i).getServerIdentifier().equals(questionType.getServerIdentifier())){
					selectedQuestionTypes.remove(questionTypes.get(i));
				}
			}
			LinearLayout vg = (LinearLayout)findViewById(R.id.question_types);
			Integer nchildren = vg.getChildCount();
			for (int i=0; i<nchildren.intValue(); i++){
				QuestionType questiont = (QuestionType)vg.getChildAt(i).getTag();
				ImageView selectview = (ImageView) vg.getChildAt(i).findViewById(R.id.choose_level_selected);
				if (questionType.getId().equals(questiont.getId())) {
					selectview.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			selectedQuestionTypes.add(questionType);
			for (int i=0; i<questionTypes.size(); i++){
				if (!questionTypes.get(i).getId().equals(questionType.getId()) && questionTypes.get(i).getServerIdentifier().equals(questionType.getServerIdentifier())){
					selectedQuestionTypes.add(questionTypes.get(i));
				}
			}
			LinearLayout vg = (LinearLayout)findViewById(R.id.question_types);
			Integer nchildren = vg.getChildCount();
			for (int i=0; i<nchildren.intValue(); i++){
				QuestionType questiont = (QuestionType)vg.getChildAt(i).getTag();
				ImageView selectview = (ImageView) vg.getChildAt(i).findViewById(R.id.choose_level_selected);
				if (questionType.getId().equals(questiont.getId())) {
					selectview.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Add-only variant for select-all. It never deselects, and it skips a type that is already
	 * selected or still priced and unpurchased.
	 */
	private void forceSelectQuestionType(QuestionType questionType){
		if (!selectedQuestionTypes.contains(questionType) && (questionType.getPurchased().equals(1) || questionType.getIngamePrice().equals(0))){
			selectedQuestionTypes.add(questionType);
			for (int i=0; i<questionTypes.size(); i++){
				if (!questionTypes.get(i).getId().equals(questionType.getId()) && questionTypes.get(i).getServerIdentifier().equals(questionType.getServerIdentifier())){
					selectedQuestionTypes.add(questionTypes.get(i));
				}
			}
			LinearLayout vg = (LinearLayout)findViewById(R.id.question_types);
			Integer nchildren = vg.getChildCount();
			for (int i=0; i<nchildren.intValue(); i++){
				QuestionType questiont = (QuestionType)vg.getChildAt(i).getTag();
				ImageView selectview = (ImageView) vg.getChildAt(i).findViewById(R.id.choose_level_selected);
				if (questionType.getId().equals(questiont.getId())) {
					selectview.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// Selected game details

	private void startGame() {
		// These are references, not copies: the task sees the same selection list, so toggling
		// rows while a build runs changes what it reads.
		final GameType finalselectedGameType = selectedGameType;
		final ArrayList<Artist> finalartists = artists;
		final ArrayList<QuestionType> finalselectedQuestionTypes = selectedQuestionTypes;

		MusicnessSQLiteManager.getInstance(this);
		me = MusicnessSQLiteManager.getMe();

		// At least one question type is required; game type and artists are not checked here.
		if (selectedQuestionTypes == null || selectedQuestionTypes.size() == 0) {
			showNotification(getString(R.string.alert_choose_at_least_one_qt));
		} else {
			final Context activity = this;
			// onPreExecute shows the build dialog on the UI thread, doInBackground builds off it,
			// and onPostExecute dismisses the dialog and routes the result.
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				BuildGameDialogFragment dialog = null;
				boolean shown = false;

				@Override
				protected void onPreExecute() {
					dialog = new BuildGameDialogFragment();
					dialog.show(getFragmentManager(), BuildGameDialogFragment.TAG);
				}

				@Override
				protected Void doInBackground(Void... params) {
					GameBuilder gameBuilder = new GameBuilder(finalselectedGameType, finalartists, finalselectedQuestionTypes, activity);
					// A null questionnaires result is how a failed availability check reaches
					// onPostExecute, where it becomes the not-enough-data message.
					if (!gameBuilder.checkGameAvailability()) {
						shown = false;
						questionnaires = null;
					} else {
						questionnaires = gameBuilder.buildGame();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					if (dialog != null) {
						// Any exception from dismiss is swallowed, so the result is still handled
						// afterwards.
						try { dialog.dismiss(); } catch (Exception e) {}
					}
					if (questionnaires == null && !shown) {
						showNotification(getString(R.string.not_enough_data_to_build_game));
					} else {
						if (!shown) {
							boolean correctybuilt = true;
							// Every questionnaire must have exactly four responses. One with 3 or
							// 5 marks the whole game as badly built, and the same not-enough-data
							// message is shown.
							for (int j = 0; j < questionnaires.size(); j++){
								if (questionnaires.get(j).getResponses().size() < 4 || questionnaires.get(j).getResponses().size() > 4){
									correctybuilt = false;
								}
							}
							if (correctybuilt) {
								if (!is_challenge) {
									Intent i = new Intent(ChooseLevelActivity.this, GameActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("questionnaires", questionnaires);
									i.putExtras(b);

									// The selection is saved only for local games. It includes
									// hidden group members, which is why restoring skips types
									// that are already selected.
									Preferences preferences = new Preferences(getBaseContext());
									ArrayList<Integer> questiontypesids = new ArrayList<>();
									for (int q = 0; q<selectedQuestionTypes.size(); q++){
										questiontypesids.add(selectedQuestionTypes.get(q).getId());
									}
									preferences.writeIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES, questiontypesids);
									preferences.writeInteger(Constants.PREFERENCES_LAST_PLAYED_GAMELEVEL, selectedGameType.getId());

									throwLocalyticsEvent(Constants.LOCALYTICS_LOCAL_GAME_CREATED, null);
									AnalyticsHelper.sendEvent(ChooseLevelActivity.this, "Game", "Local game created", null, null);

									ChooseLevelActivity.this.startActivity(i);
									ChooseLevelActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

								} else {
									// The two branches exclude each other through is_mine. Both
									// need a non-empty email on the current user; otherwise the
									// registration prompt is shown. If neither condition holds,
									// nothing happens after the build.
									if (!challenged.equals(-1) && is_mine){
										if (me.getEmail() != null && !me.getEmail().isEmpty()){
											createNewChallenge();
										} else {
											showDialogRegister();
										}
									}
									if (!is_mine && !challengeid.equals(-1)) {
										if (me.getEmail() != null && !me.getEmail().isEmpty()) {
											beginChallenge();
										} else {
											showDialogRegister();
										}
									}
								}
							} else {
								showNotification(getString(R.string.not_enough_data_to_build_game));
							}
						}
					}

				}
			};
			task.execute();
		}
	}

	//Buy items fragment
	private void openBuyFragment(Integer type, String name, String description, Integer itemid, Integer coins, Integer price, Integer serveridentifier, Double scorefactor){
		// The new fragment is added only when none is open, or when the open one is closed. A
		// second tap while the buy sheet is showing does nothing, and a closed old fragment is
		// closed again after the new one is added.
		BuyItemFragment nf = BuyItemFragment.newInstance(type, name, description, itemid, coins, price, serveridentifier, scorefactor);
		BuyItemFragment old = (BuyItemFragment) getFragmentManager().findFragmentByTag(BuyItemFragment.TAG);

		if (old == null || old.isClosed()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.slide_to_bottom, R.animator.slide_from_bottom, R.animator.slide_to_bottom);
			ft.add(android.R.id.content, nf, BuyItemFragment.TAG).commitAllowingStateLoss();
			if (old != null) {
				old.closeFragment();
			}
		}
	}

	//PREFERENCES FOR LAST GAME
	private void loadLastGamePreferences(){
		// Restores the saved question types, wires select-all, and reselects the saved game type.
		Preferences preferences = new Preferences(getBaseContext());
		ArrayList<Integer>	selectedids;
		try {
			selectedids = preferences.readIntegerArrayList(Constants.PREFERENCES_LAST_PLAYED_QUESTIONTYPES);
		} catch (Exception e) { selectedids = new ArrayList<>(); };
		for (int i=0; i<selectedids.size();i++){
			if (questionTypes != null && questionTypes.size()>0){
				for (int j=0; j<questionTypes.size(); j++){
					// Only types whose questionType is below 800 are restored. A group member
					// saved after another one is already selected with it and is not toggled off.
					if (selectedids.get(i).equals(questionTypes.get(j).getId()) && questionTypes.get(j).getQuestionType().intValue()<800 && !selectedQuestionTypes.contains(questionTypes.get(j))){
						selectQuestionType(questionTypes.get(j));
					}
				}
			}
		}

		//Select all
		RelativeLayout selectAll = (RelativeLayout)findViewById(R.id.choose_level_all);
		// A type qualifies when it is free, purchased or the user is VIP. It is still skipped if
		// any member of its group is priced and unpurchased. forceSelectQuestionType then also
		// requires the type itself to be purchased or free, so VIP status alone does not select a
		// locked type.
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i=0; i < questionTypes.size(); i++){
					if (questionTypes.get(i).getIngamePrice().equals(0) || questionTypes.get(i).getPurchased().equals(1) || me.isVip()){
						boolean isEnable = true;
						for (int j=0; j<questionTypes.size(); j++){
							if (questionTypes.get(i).getServerIdentifier().equals(questionTypes.get(j).getServerIdentifier())){
								if (questionTypes.get(j).getIngamePrice() > 0 && questionTypes.get(j).getPurchased().equals(0)){
									isEnable = false;
									break;
								}
							}
						}
						if (isEnable){
							forceSelectQuestionType(questionTypes.get(i));
						}
					}
				}
			}
		});
		// A stored 0 counts as no saved level, and so does an id that is no longer in the list.
		// Either way the first game type is selected. Example: saved 7 with ids 2 and 4 present
		// selects 2.
		Integer selectedgametype = preferences.readInteger(Constants.PREFERENCES_LAST_PLAYED_GAMELEVEL);
		if (gameTypes != null && gameTypes.size()>0) {
			if (selectedgametype != 0) {
				boolean selected = false;
				for (int i = 0; i < gameTypes.size(); i++) {
					if (selectedgametype.equals(gameTypes.get(i).getId())) {
						selectGameType(gameTypes.get(i));
						selected = true;
					}
				}
				if (!selected) {
					selectGameType(gameTypes.get(0));
				}
			} else {
				selectGameType(gameTypes.get(0));
			}
		}
	}

	/**
	 * Back closes an open buy sheet first and leaves the activity only when none is showing.
	 */
	@Override
	public void onBackPressed() {
		BuyItemFragment old = (BuyItemFragment) getFragmentManager().findFragmentByTag(BuyItemFragment.TAG);
		if (old != null && !old.isClosed()) {
			old.closeFragment();
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * Closes the buy sheet if one is open, and otherwise does nothing.
	 */
	private void tryToCloseFragmentNewGame() {
		BuyItemFragment old2 = (BuyItemFragment) getFragmentManager().findFragmentByTag(BuyItemFragment.TAG);
		if (old2 != null && !old2.isClosed()) {
			old2.closeFragment();
		}
	}

	@Override
	public void onCreatePressed() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
	}

	@Override
	public void onUnlockPressed() {
		BuyItemFragment old = (BuyItemFragment) getFragmentManager().findFragmentByTag(BuyItemFragment.TAG);
		if (old != null){
			old.buyItem();
		}
	}

	@Override
	public void refreshActivity() {
		// The lists are read anew, so the selection is restored from the saved types with them.
		selectedQuestionTypes.clear();
		// Rebuilding the rows also recomputes which types are locked, and it clears every check
		// mark until the restore below sets them again.
		loadGameTypes();
		loadQuestionTypes();
		loadLastGamePreferences();
	}

	//CHALLENGES
	private void createNewChallenge(){
		// Posts a new challenge made of the opponent id, artist ids, the game type's difficulty
		// level and the selected question type ids. If building the JSON body fails, no request is
		// sent.
		String url = Constants.getRequestsURL() + Constants.URL_CHALLENGES;
		boolean send = true;
		ArrayList<Integer> artistsIds = new ArrayList<>();
		for (int i = 0; i < artists.size(); i++) {
			artistsIds.add(artists.get(i).getId());
		}
		final ArrayList<Integer> questionTypesIds = new ArrayList<>();
		for (int i = 0; i < selectedQuestionTypes.size(); i++) {
			questionTypesIds.add(selectedQuestionTypes.get(i).getId());
		}

		final JSONArray artistsidsarray = new JSONArray(artistsIds);
		final JSONArray questiontypesarray = new JSONArray(questionTypesIds);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("challenged", challenged);
			jsonObject.put("artists", artistsidsarray);
			jsonObject.put("challenger_game_type",selectedGameType.getDifficultLevel());
			jsonObject.put("challenger_question_types", questiontypesarray);
		} catch (JSONException e) {
			e.printStackTrace();
			send = false;
		}
		if (send) {
			final String finalurl = url;
			APICalls.postJSON(getApplicationContext(), url, jsonObject, new TextHttpResponseHandler() {
				@Override
				public void onStart() {
					// Errors from showing or hiding the progress dialog are ignored, so the
					// request callbacks still run.
					try {
						showProgressDialog(getString(R.string.creating_new_challenge));
					} catch (Exception e) {} ;
					super.onStart();
				}

				@Override
				public void onFinish() {
					try {
						hideProgressDialog();
					} catch (Exception e) {} ;
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Util.logwtf(this, "Create Challenge stats failure " + finalurl + " " + statusCode + " " + responseString);
					showNotification(getString(R.string.couldnt_create_new_challenge));
				}
				@Override
				public void onSuccess(int statusCode,Header[] headers,String responseString) {
					Util.logwtf(this, "Create Challenge stats success " + statusCode);
					Gson gson = new Gson();
					Type arrayListType = new TypeToken<ArrayList<Integer>>(){}.getType();
					APIChallenge challenge;
					try {
						// The artist and question type fields arrive as JSON strings and are
						// parsed into integer lists. Any parse error turns the whole result into
						// the creation-failed message.
						challenge = gson.fromJson(responseString, APIChallenge.class);
						ArrayList<Integer> artists = gson.fromJson(challenge.getArtists(), arrayListType);
						ArrayList<Integer> challenged_qt = gson.fromJson(challenge.getChallenged_question_types(), arrayListType);
						ArrayList<Integer> challenger_qt = gson.fromJson(challenge.getChallenger_question_types(), arrayListType);
						challenge.setArtists_array(artists);
						challenge.setChallenged_question_types_array(challenged_qt);
						challenge.setChallenger_question_types_array(challenger_qt);
					} catch (Exception e) {
						Util.logwtf(this, "Failed to parse APIChallenge");
						challenge = null;
					}
					if (challenge != null) {
						// Id -1 makes this a new row, and the id returned by the database replaces
						// it. The question type ids are stored in list text form, for example "[3,
						// 7]".
						PlayedGame playedGame = new PlayedGame(-1, questionTypesIds.toString(), 0, 0, GlobalFunctions.getToday(), 0, 0.0, selectedGameType.getId());
						MusicnessSQLiteManager.getInstance(getBaseContext());
						Integer id = MusicnessSQLiteManager.insertOrUpdatePlayedGame(playedGame);
						playedGame.setId(id);
						// The opponent must already exist in the local user table, since its
						// fields are read directly for the stored online game.
						AppUser opponent = MusicnessSQLiteManager.getAppUser(challenged);
						MusicnessSQLiteManager.insertOrUpdateOnlineGame(new OnlineGame(challenge.getId(), artistsidsarray.toString(), true, GlobalFunctions.getToday(),
								GlobalFunctions.getToday(), challenge.getState(), false, true, APIChallenge.UPLOADED_NOTUPLOADED, "",
								opponent.getFirstname(), challenge.getChallenged_game_type(), false, opponent.getId(), "", "", "", "", 0, opponent.getUsername(),
								selectedGameType.getId(), false, "", "", questiontypesarray.toString(), 0, -1, false, opponent, playedGame), true);
						// The challenge is stored locally, with the new played game attached,
						// before the challenge screen opens.
						startChallenge(playedGame);
					} else {
						showNotification(getString(R.string.couldnt_create_new_challenge));
					}
				}
			});
		}
	}

	/**
	 * Accepting a challenge needs no network call here. It reads the stored game and records this
	 * player's types, difficulty and a new played game. If no stored game has that id, nothing
	 * happens.
	 */
	private void beginChallenge(){
		MusicnessSQLiteManager.getInstance(this);
		OnlineGame onlineGame  = MusicnessSQLiteManager.getOnlineGame(challengeid);

		Gson gson = new Gson();
		ArrayList<Integer> questionTypesIds = new ArrayList<>();
		for (int i = 0; i < selectedQuestionTypes.size(); i++) {
			questionTypesIds.add(selectedQuestionTypes.get(i).getId());
		}
		Type arrayListType = new TypeToken<ArrayList<Integer>>(){}.getType();

		if (onlineGame != null) {
			String questionTypesIdsString;
			// The types are written as Gson JSON, for example "[3,7]", and fall back to "[]" if
			// serialization fails.
			try { questionTypesIdsString = gson.toJson(questionTypesIds, arrayListType); } catch (Exception e) {
				Util.logwtf(getBaseContext(), "Could not JSON questionTypesIds");
				questionTypesIdsString = "[]";
			}
			onlineGame.setUserQuestionTypes(questionTypesIdsString);
			onlineGame.setUserGameType(selectedGameType.getDifficultLevel());
			PlayedGame playedGame = new PlayedGame(-1, questionTypesIds.toString(), 0, 0, GlobalFunctions.getToday() , 0, 0.0, selectedGameType.getId());
			Integer id = MusicnessSQLiteManager.insertOrUpdatePlayedGame(playedGame);
			playedGame.setId(id);
			onlineGame.setPlayedGame(playedGame);
			MusicnessSQLiteManager.insertOrUpdateOnlineGame(onlineGame, true);
			startChallenge(playedGame);
		}
	}

	private void startChallenge(final PlayedGame playedGame){

		// Passes the built questionnaires, the played game and a question index of -1 to
		// ChallengeActivity.
		AnalyticsHelper.sendEvent(this, "Challenges", "Challenge sended", null, null);
		Intent i = new Intent(ChooseLevelActivity.this, ChallengeActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("questionnaires", questionnaires);
		b.putSerializable("game", playedGame);
		b.putSerializable("questionIndex", -1);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
	}

	private void showDialogRegister(){
		// Shown when a challenge needs an account; accepting it leads to onAccept.
		AlertDialog dialog = AlertDialog.newInstance(getString(R.string.register_in_musicness_challenges), getString(R.string.register_in_musicness));
		dialog.show(getFragmentManager(), AlertDialog.TAG);
	}

	@Override
	public void onAccept() {
		// The fromchallenge extra tells the registration screen the user came from a challenge.
		Intent i = new Intent(ChooseLevelActivity.this, RegisterActivity.class);
		i.putExtra("fromchallenge", true);
		startActivity(i);
	}

}
