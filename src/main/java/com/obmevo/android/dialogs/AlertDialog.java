/*
 * Shows a message dialog built from the arguments bundle: newInstance stores the message and an
 * optional title, onCreateDialog reads them back, and the accept button reaches the host only
 * through the nested interface.
 */
package com.obmevo.android.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmevo.android.R;

/**
 * Message with an optional title and one accept button. The host hears the button only when it
 * implements AlertDialogInterface.
 */
public class AlertDialog extends DialogFragment {

	public static String TAG = "AlertDialog";

	/**
	 * Optional for hosts; one that does not implement it gets no callback, but the dialog still
	 * closes on accept.
	 */
	public interface AlertDialogInterface {
		public void onAccept();
	}

	public static AlertDialog newInstance(String message) {
		return newInstance(message, null);
	}

	public static AlertDialog newInstance(String message, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", message);
		bundle.putString("TITLE", title);

		AlertDialog fragment = new AlertDialog();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Fully qualified because this class's own name hides the framework AlertDialog.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString("MESSAGE"));
		if (getArguments().getString("TITLE") != null) {
			builder.setTitle(getArguments().getString("TITLE"));
		}
		builder.setPositiveButton(R.string.alert_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// instanceof is false when getActivity() returns null, so a detached dialog makes
				// no call.
				if (getActivity() instanceof AlertDialogInterface) {
					((AlertDialogInterface) getActivity()).onAccept();
				}
			}
		});
		return builder.create();
	}
}
