package com.obmevo.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmevo.android.R;
import com.obmevo.android.listeners.AddArtistRetryDialogFragmentListener;

/**
 * Tells that an artist download failed and offers to retry it. Retry tells the host, which knows
 * what to download again. An empty name gives a text without the artist.
 */
public class AddArtistRetryDialogFragment extends DialogFragment {

	public static String TAG = "AddArtistRetryDialogFragment";
	private AddArtistRetryDialogFragmentListener listener;

	/**
	 * Used when the system re-creates the dialog; the arguments come back with it.
	 */
	public AddArtistRetryDialogFragment() {
	}

	public AddArtistRetryDialogFragment(Integer artistId, String artistName) {
		Bundle bundle = new Bundle();
		bundle.putString("ARTISTNAME", artistName);
		setArguments(bundle);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String name = getArguments() == null ? null : getArguments().getString("ARTISTNAME");
		String text = name == null || name.equals("") ? getString(R.string.add_artist_retry_text_no_name)
				: getString(R.string.add_artist_retry_text).replace("#", name);
		return new AlertDialog.Builder(getActivity())
				.setMessage(text)
				.setNegativeButton(R.string.artist_dialog_no, null)
				.setPositiveButton(R.string.add_artist_retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onRetryPressed();
					}
				})
				.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AddArtistRetryDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddArtistRetryDialogFragmentListener");
		}
	}
}
