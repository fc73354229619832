/*
 * Lets the user search the iTunes artist directory by name and add one result to the local
 * collection. A search starts from the keyboard's search action or from a tap on the search
 * field's right-hand icon. searchArtist sends the query through APICalls, parses the JSON with
 * Gson, drops artists already stored locally, and rebuilds the list. Tapping a row stores the
 * selected id and name and opens a confirmation dialog. Its yes callback shows a non-cancelable
 * progress dialog and starts DownloaderArtist, whose callbacks update the progress text, show a
 * retry dialog on failure, or on success return to YourArtistsActivity or ChooseArtistsActivity
 * depending on the "fromyourartists" extra.
 */
package com.obmevo.android.activities;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.adapters.SearchArtistsAdapter;
import com.obmevo.android.classes.ITunesArtist;
import com.obmevo.android.classes.ITunesArtistsWrapper;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AddArtistDialogFragment;
import com.obmevo.android.dialogs.AddArtistRetryDialogFragment;
import com.obmevo.android.dialogs.DownloadArtistDialogFragment;
import com.obmevo.android.dialogs.WaitDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.DownloaderArtist;
import com.obmevo.android.listeners.AddArtistDialogFragmentListener;
import com.obmevo.android.listeners.AddArtistRetryDialogFragmentListener;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchArtistsActivity extends ActivityBase implements AddArtistDialogFragmentListener, AddArtistRetryDialogFragmentListener, DownloaderArtist.DownloaderArtistInterface {

	private ListView list;
	private EditText text;
	private SearchArtistsAdapter adapter;
	/**
	 * Filtered search results currently shown. It is null before the first successful search and
	 * reset to null at the start of each success response.
	 */
	private ArrayList<ITunesArtist> artists;
	/**
	 * Stays null until a row is tapped; onYesPressed checks it before starting a download.
	 */
	private Integer selectedArtistId;
	private String selectedArtistName;
	/**
	 * Ids already in the local database, loaded once in onCreate and used to hide those artists
	 * from search results.
	 */
	protected ArrayList<Integer> allArtistsIds;
	/**
	 * Chooses which screen closeDownloadDialog returns to after a successful download.
	 */
	private boolean fromyourartists = false;

	private DownloaderArtist downloaderArtist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_artists);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		String keyword = getIntent().getStringExtra("keyword");
		this.fromyourartists = getIntent().getBooleanExtra("fromyourartists", false);

		text = (EditText) findViewById(R.id.search);

		// A passed keyword only pre-fills the field and does not start a search by itself.
		if (keyword != null) {
			if (!keyword.equals("")) {
				text.setText(keyword);
			}
		}

		// Returning false lets the touch continue to the EditText after the search has been
		// started.
		text.setOnTouchListener(new RightDrawableOnTouchListener(text) {
			@Override
			public boolean onDrawableTouch(MotionEvent event) {
				InputMethodManager in = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				searchArtist();
				return false;
			}
		});

		this.text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed, and any other editor action falls through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager in = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					searchArtist();
					handled = true;
				}
				return handled;
			}
		});

		list = (ListView) findViewById(R.id.list);
		// Starts with an empty list; updateList swaps in a new adapter once results arrive.
		this.adapter = new SearchArtistsAdapter(this, new ArrayList<ITunesArtist>());
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is the row id supplied by the adapter, while the name comes from the
				// artists field at the same position.
				selectedArtistId = (int) id;
				selectedArtistName = artists.get(position).getArtistName();

				ITunesArtist artist = artists.get(position);
				AddArtistDialogFragment dialog = AddArtistDialogFragment.newInstance(artist.getArtistId(), artist.getArtistName());
				dialog.show(getFragmentManager(), AddArtistDialogFragment.TAG);
			}
		});

		MusicnessSQLiteManager.getInstance(this);
		this.allArtistsIds = MusicnessSQLiteManager.getAllArtistsIds();

		// This activity is both the context and the callback receiver for download progress,
		// success and failure.
		this.downloaderArtist = new DownloaderArtist(this, this);
	}

	/**
	 * Fires onDrawableTouch when a touch lands on the view's right compound drawable, with a
	 * 10-pixel tolerance on each side. The drawable is captured once in the constructor, so if
	 * none is set then, touches never trigger it.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
		Drawable drawable;
		private int fuzz = 10;

		public RightDrawableOnTouchListener(TextView view) {
			super();
			final Drawable[] drawables = view.getCompoundDrawables();
			// getCompoundDrawables returns left, top, right and bottom in that order, so index 2
			// is the right icon.
			if (drawables != null && drawables.length == 4)
				this.drawable = drawables[2];
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Only the initial press is tested, so a drag or release never starts a second search.
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				final Rect bounds = drawable.getBounds();
				// x is in the view's own coordinates. Example: with width 500, an icon 40 wide and
				// paddingRight 10, x must fall within 450..500.
				if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
						&& y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
					return onDrawableTouch(event);
				}
			}
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar shows only the up arrow enabled in onCreate.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow simply closes this screen.
				finish();
				returnvalue = true;
				break;
			default:
				returnvalue = super.onOptionsItemSelected(item);
				break;
		}
		return returnvalue;
	}

	protected void searchArtist() {
		EditText text = (EditText) this.findViewById(R.id.search);
		String name = text.getText().toString();

		// An empty query sends no request; a query of only spaces is still sent.
		if (!name.equals("")) {
			APICalls.plainGet(SearchArtistsActivity.this,
					Constants.getItunesFindArtists(name),
					null,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							// On failure the error is only logged, and the list keeps its previous
							// contents.
							Util.logwtf(this, "getItunesFindArtists failure " + i);
						}

						@Override
						public void onSuccess(int i, Header[] headers, String response) {
							Util.logwtf(this, "getItunesFindArtists success " + response);

							ITunesArtistsWrapper wrapper = null;
							// If parsing fails, artists stays null and the list is not rebuilt.
							artists = null;

							Gson gson = new Gson();
							try {
								wrapper = gson.fromJson(response, ITunesArtistsWrapper.class);
							} catch (Exception e) {
								Util.logwtf(this, "getItunesFindArtists error parsing data " + response);
							}

							if (wrapper != null) {
								ArrayList<ITunesArtist> iTunesArtists = wrapper.getResults();
								artists = new ArrayList<ITunesArtist>();
								for (int i1 = 0; i1 < iTunesArtists.size(); i1++) {
									ITunesArtist item = iTunesArtists.get(i1);
									// Results whose id is already stored locally are skipped; with
									// local ids 5 and 9 and results 5 and 7, only 7 is listed.
									if (!allArtistsIds.contains(item.getArtistId())) {
										SearchArtistsActivity.this.artists.add(item);
									}
								}

								SearchArtistsActivity.this.updateList(artists);
							}
						}

						@Override
						public void onStart() {
							// The wait dialog is looked up by this same tag and dismissed in
							// onFinish.
							WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(getString(R.string.searching));
							try {
								waitDialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);
							} catch (Exception e) {
							}
							super.onStart();
						}

						@Override
						public void onFinish() {
							// onFinish is called after both success and failure, so the wait
							// dialog is closed in either case.
							WaitDialogFragment waitDialogFragment = (WaitDialogFragment) getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
							if (waitDialogFragment != null) {
								waitDialogFragment.dismiss();
							}
							super.onFinish();
						}
					}
			);
		}
	}

	/**
	 * The new click listener reads from the same list the adapter was built with, so each position
	 * maps to the row the user sees.
	 */
	private void updateList(ArrayList<ITunesArtist> artists) {
		list = (ListView) findViewById(R.id.list);
		adapter = new SearchArtistsAdapter(this, artists);
		list.setAdapter(adapter);

		final ArrayList<ITunesArtist> finalartists = artists;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedArtistId = (int) id;
				ITunesArtist artist = finalartists.get(position);
				selectedArtistName = artist.getArtistName();
				AddArtistDialogFragment dialog = AddArtistDialogFragment.newInstance(artist.getArtistId(), artist.getArtistName());
				dialog.show(getFragmentManager(), AddArtistDialogFragment.TAG);
			}
		});

	}

	@Override
	public void onYesPressed() {
		// Ignored until a row has been selected.
		if (selectedArtistId != null) {
			downloadArtist();
		}
	}

	private void downloadArtist() {
		DownloadArtistDialogFragment dialog = DownloadArtistDialogFragment.newInstance(selectedArtistName);
		// Not cancelable, so it stays until a download callback calls closeProgressDialog.
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), DownloadArtistDialogFragment.TAG);
		downloaderArtist.downloadArtist(selectedArtistId);
	}

	private void showRetryDialog() {
		AddArtistRetryDialogFragment dialog = (AddArtistRetryDialogFragment)
				this.getFragmentManager().findFragmentByTag(AddArtistRetryDialogFragment.TAG);
		// Checking the tag first keeps repeated failures from stacking several retry dialogs.
		if (dialog == null) {
			// Uses the current selection so a retry targets the same artist as the failed
			// download.
			dialog = new AddArtistRetryDialogFragment(selectedArtistId, selectedArtistName);
			try {
				dialog.show(getFragmentManager(), AddArtistRetryDialogFragment.TAG);
			} catch (Exception e) {
			}
		}
	}

	protected void closeProgressDialog() {
		DownloadArtistDialogFragment f = (DownloadArtistDialogFragment) getFragmentManager()
				.findFragmentByTag(DownloadArtistDialogFragment.TAG);
		if (f != null) {
			try {
				f.dismiss();
			} catch (Exception e) {
			}
		}
	}

	private void closeDownloadDialog() {
		closeProgressDialog();
		try {

			Intent i;
			// Returns to whichever screen opened this search, as recorded in the "fromyourartists"
			// extra.
			if (fromyourartists) {
				i = new Intent(this, YourArtistsActivity.class);
			} else {
				i = new Intent(this, ChooseArtistsActivity.class);
			}
			// CLEAR_TOP finishes this activity and any others above the destination if it is
			// already in the back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);

		} catch (Exception e) {
		}
	}

	@Override
	public void onRetryPressed() {
		// Reuses the stored selectedArtistId and selectedArtistName, which the retry dialog was
		// created for.
		downloadArtist();
	}

	@Override
	public void onDownloadFailed(boolean canRetry) {
		// The dialog work is posted to the UI thread, so this callback may arrive on any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
				showRetryDialog();
			}
		});
	}

	@Override
	public void onDownloadSuccess() {
		// Closes the progress dialog first and then navigates away.
		closeDownloadDialog();
	}

	@Override
	public void onProgressUpdate(String msg) {
		DownloadArtistDialogFragment f = (DownloadArtistDialogFragment) getFragmentManager()
				.findFragmentByTag(DownloadArtistDialogFragment.TAG);
		// If the progress dialog is already gone, the message is dropped.
		if (f != null) {
			f.changeText(msg);
		}
	}
}
