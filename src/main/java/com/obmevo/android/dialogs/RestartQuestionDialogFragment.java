/*
 * Offers two ways on for a question whose preview failed and requires one: the dialog is not
 * cancelable, and each button calls its own method on the listener cast from the host activity.
 */
package com.obmevo.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmevo.android.R;
import com.obmevo.android.listeners.RestartQuestionDialogFragmentListener;

/**
 * Shown when a preview did not load in time: restart the question, or take it as failed. It
 * cannot be dismissed otherwise, so the question never stays locked.
 */
public class RestartQuestionDialogFragment extends DialogFragment {

	public static String TAG = "RestartQuestionDialogFragment";
	private RestartQuestionDialogFragmentListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setCancelable on the DialogFragment stops back and outside taps from closing it, so they
		// cannot bypass both callbacks.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.restart_question_text);
		builder.setPositiveButton(R.string.restart_question_restart, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onRestartPressed();
			}
		});
		// The negative button calls onNoPressed instead of only dismissing, so both buttons report
		// to the host.
		builder.setNegativeButton(R.string.restart_question_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onNoPressed();
			}
		});
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without RestartQuestionDialogFragmentListener fails here, with its name in
			// the message.
			listener = (RestartQuestionDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RestartQuestionDialogFragmentListener");
		}
	}
}
