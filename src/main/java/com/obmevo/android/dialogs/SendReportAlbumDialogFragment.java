/*
 * Shows a confirmation dialog for one song and its album and, when the user accepts, hands the
 * song, album and artist names and ids to the host activity. newInstance packs the six values into
 * the arguments bundle, and onCreate unpacks them under the same keys. onCreateDialog then builds
 * the view with two buttons. The host is captured in onAttach, so it must implement
 * SongsPlayedListener before either button can be pressed.
 */
package com.obmevo.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmevo.android.R;
import com.obmevo.android.listeners.SongsPlayedListener;

public class SendReportAlbumDialogFragment extends DialogFragment {

	public static String TAG = "SendReportAlbumDialogFragment";
	private SongsPlayedListener listener;

	private String songname, artistname, albumname;
	private Integer songid, albumid, artistid;
	
	View dialogView;

	/**
	 * Each Integer argument is unboxed by putInt, so a null id throws NullPointerException here
	 * rather than later.
	 */
	public static SendReportAlbumDialogFragment newInstance(String songname, Integer songid, 
			String albumname, Integer albumid, String artistname, Integer artistid) {

		Bundle bundle = new Bundle();
		bundle.putString("SONGNAME", songname);
		bundle.putInt("SONGID", songid);
		bundle.putString("ALBUMNAME", albumname);
		bundle.putInt("ALBUMID", albumid);
		bundle.putString("ARTISTNAME", artistname);
		bundle.putInt("ARTISTID", artistid);
		
		SendReportAlbumDialogFragment fragment = new SendReportAlbumDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		songname = getArguments().getString("SONGNAME");
		// getInt yields 0 when a key is absent, so the id fields are never null after this step.
		songid = getArguments().getInt("SONGID");
		artistname = getArguments().getString("ARTISTNAME");
		artistid = getArguments().getInt("ARTISTID");
		albumname = getArguments().getString("ALBUMNAME");
		albumid = getArguments().getInt("ALBUMID");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_send_report_album, null);
		TextView text = (TextView)dialogView.findViewById(R.id.dialog_report_album_text);
		// In the template, '#' becomes the album name and '$' the song name. '#' is replaced
		// first, so a '$' that the album name brings in is also swapped for the song name.
		text.setText(getString(R.string.report_album_text).replace("#", albumname).replace("$", songname));

		Button no = (Button)dialogView.findViewById(R.id.dialog_report_album_no);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		Button yes = (Button)dialogView.findViewById(R.id.dialog_report_album_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Runs after dismiss and passes the six values in the same order newInstance took
				// them.
				listener.onReportFragmentReportClicked(songname, songid, albumname, albumid, artistname, artistid);
			}
		});

		builder.setView(dialogView);

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			listener = (SongsPlayedListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement SongsPlayedListener");
		}
	}
}
