package com.obmevo.android.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Non-cancelable spinner with a message; the message can be changed while it is shown.
 */
public class WaitDialogFragment extends DialogFragment {

	public static String TAG = "WaitDialogFragment";

	public static WaitDialogFragment newInstance(String message) {
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", message);

		WaitDialogFragment fragment = new WaitDialogFragment();
		fragment.setArguments(bundle);
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString("MESSAGE"));
		return dialog;
	}

	public void changeMessage(String message) {
		// Kept in the arguments too, for a dialog not created yet.
		getArguments().putString("MESSAGE", message);
		if (getDialog() != null) {
			((ProgressDialog) getDialog()).setMessage(message);
		}
	}
}
