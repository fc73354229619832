package com.obmevo.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.android.R;

/**
 * One page of the post-game tips pager: only the page text, kept in the arguments bundle under
 * TEXT so a recreated page shows it again.
 */
public class PostGameFragment extends Fragment {

	public static PostGameFragment newInstance(String text) {

		PostGameFragment fragment = new PostGameFragment();

		Bundle bundle = new Bundle();
		bundle.putString("TEXT", text);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_game, container, false);

		TextView text = (TextView) view.findViewById(R.id.post_game_text);
		text.setText(getArguments().getString("TEXT"));

		return view;
	}
}
