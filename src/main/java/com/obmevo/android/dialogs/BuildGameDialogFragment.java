/*
 * Shows a layout-only wait dialog that the user cannot dismiss.
 */
package com.obmevo.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.obmevo.android.R;

/**
 * Wait dialog shown while a game is being built; the caller dismisses it.
 */
public class BuildGameDialogFragment extends DialogFragment {

	public static String TAG = "BuildGameDialogFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the back key and outside taps do not close it; the wait ends only
		// when code dismisses it.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with a null root because the dialog gives the view its parent when it is shown.
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_build_game, null));
		return builder.create();
	}
}
