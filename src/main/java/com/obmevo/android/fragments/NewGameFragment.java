package com.obmevo.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevo.android.R;
import com.obmevo.android.listeners.NewGameFragmentListener;

/**
 * Sheet over the whole screen with the two ways of starting a game. The host activity must
 * implement NewGameFragmentListener; a choice closes the sheet, and so does a tap on the dimmed
 * background.
 */
public class NewGameFragment extends Fragment {

	public static String TAG = "NewGameFragment";

	private NewGameFragmentListener listener;
	private View layout;
	boolean closed = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (NewGameFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_new_game, container, false);

		layout.findViewById(R.id.new_game_play_alone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPlayAlonePressed();
				closeFragment();
			}
		});

		layout.findViewById(R.id.new_game_challenge_another).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChallengeAnotherPressed();
				closeFragment();
			}
		});

		layout.findViewById(R.id.new_game_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});

		return layout;
	}

	/**
	 * Slides the sheet down and then removes it. Only the first call does anything.
	 */
	public void closeFragment() {
		if (layout != null && !closed && getActivity() != null) {
			closed = true;
			Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_to_bottom);
			anim.setTarget(layout);
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						getFragmentManager().beginTransaction().remove(NewGameFragment.this).commitAllowingStateLoss();
					} catch (Exception e) {}
				}
			});
			anim.start();
		}
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}
}
