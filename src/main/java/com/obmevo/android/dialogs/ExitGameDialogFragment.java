/*
 * Confirms leaving a game with a fixed message and calls back the host activity, cast in onAttach,
 * on yes.
 */
package com.obmevo.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmevo.android.R;
import com.obmevo.android.listeners.ExitGameDialogFragmentListener;

/**
 * Asks before leaving a game. "Yes" tells the host, "No" only closes the dialog.
 */
public class ExitGameDialogFragment extends DialogFragment {

	public static String TAG = "ExitGameDialogFragment";
	private ExitGameDialogFragmentListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.exit_game_text);
		builder.setPositiveButton(R.string.exit_game_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// listener was stored by onAttach, which runs before the dialog exists.
				listener.onYesPressed();
			}
		});
		// A null listener makes no only dismiss the dialog; the host hears nothing.
		builder.setNegativeButton(R.string.exit_game_no, null);
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The exception is re-thrown with the activity's name so a host missing
			// ExitGameDialogFragmentListener is easy to trace.
			listener = (ExitGameDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ExitGameDialogFragmentListener");
		}
	}
}
