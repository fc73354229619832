/*
 * Shows a two-choice dialog whose buttons each call a different method on the listener taken from
 * the host activity in onAttach; the dialog closes after either call.
 */
package com.obmevo.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmevo.android.R;
import com.obmevo.android.listeners.RegisterDialogFragmentListener;

/**
 * Offered to an anonymous player who unlocks an item: create an account first, or unlock anyway.
 */
public class RegisterDialogFragment extends DialogFragment {

	public static String TAG = "RegisterDialogFragment";
	private RegisterDialogFragmentListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.register_dialog_title);
		builder.setMessage(R.string.register_dialog_text);
		// Create is the positive button; onCreatePressed runs, then the dialog closes.
		builder.setPositiveButton(R.string.register_dialog_create, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCreatePressed();
			}
		});
		// Unlock sits on the negative button, so there is no plain cancel button; back or an
		// outside tap still closes the dialog with no callback, since it stays cancelable.
		builder.setNegativeButton(R.string.register_dialog_unlock, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onUnlockPressed();
			}
		});
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach when the host lacks RegisterDialogFragmentListener.
			listener = (RegisterDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RegisterDialogFragmentListener");
		}
	}
}
