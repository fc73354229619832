package com.obmevo.android.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.obmevo.android.R;

/**
 * Progress shown while an artist downloads: the artist's name as title and the current step of
 * the download as message. It has no buttons; the host dismisses it.
 */
public class DownloadArtistDialogFragment extends DialogFragment {

	public static String TAG = "DownloadArtistDialogFragment";
	private String text = "";

	public static DownloadArtistDialogFragment newInstance(String artistName) {
		Bundle bundle = new Bundle();
		bundle.putString("ARTISTNAME", artistName);

		DownloadArtistDialogFragment fragment = new DownloadArtistDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setTitle(getString(R.string.downloading_artist).replace("#", getArguments().getString("ARTISTNAME")));
		dialog.setMessage(text);
		return dialog;
	}

	/**
	 * Shows the step the download is at. Text that comes before the dialog exists is kept for it.
	 */
	public void changeText(String msg) {
		text = msg;
		ProgressDialog dialog = (ProgressDialog) getDialog();
		if (dialog != null) {
			dialog.setMessage(msg);
		}
	}
}
