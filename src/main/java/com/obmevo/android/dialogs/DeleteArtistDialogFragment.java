/*
 * Confirms the deletion of one named artist: the name travels through the arguments bundle into
 * the message, and the yes button calls the listener that onAttach cast from the host activity.
 */
package com.obmevo.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmevo.android.R;
import com.obmevo.android.listeners.DeleteArtistDialogFragmentListener;

/**
 * Asks whether the named artist should be deleted. Yes tells the host, which already holds the
 * artist to delete.
 */
public class DeleteArtistDialogFragment extends DialogFragment {

	public static String TAG = "DeleteArtistDialogFragment";
	private DeleteArtistDialogFragmentListener listener;

	/**
	 * Arguments rather than fields, so the name survives re-creation of the fragment by the
	 * framework.
	 */
	public static DeleteArtistDialogFragment newInstance(Integer artistId, String artistName) {
		Bundle bundle = new Bundle();
		bundle.putString("ARTISTNAME", artistName);

		DeleteArtistDialogFragment fragment = new DeleteArtistDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The message is the resource text with each "#" replaced by the name; String.replace
		// needs a non-null name here.
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.delete_artist_text).replace("#", getArguments().getString("ARTISTNAME")))
				.setNegativeButton(R.string.artist_dialog_no, null)
				.setPositiveButton(R.string.delete_artist_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only yes reaches the host; no has a null listener and just dismisses.
						listener.onYesPressed();
					}
				})
				.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting at attach makes a wrongly hosted dialog fail early, with the activity named
			// in the error.
			listener = (DeleteArtistDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DeleteArtistDialogFragmentListener");
		}
	}
}
