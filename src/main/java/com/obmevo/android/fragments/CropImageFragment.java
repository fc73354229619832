/*
 * Shows a bitmap in a cropping view and keeps the user's crop for the host to collect. The source
 * travels in the arguments as a Parcelable and is loaded into the CropImageView when the view is
 * built. The apply button stores the cropped bitmap and then calls the host's onApplyPressed, so
 * the host can read getResult from that callback. closeFragment slides the layout down and removes
 * the fragment, at most once per instance.
 */
package com.obmevo.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.obmevo.android.R;
import com.obmevo.android.listeners.CropImageFragmentListener;
import com.obmevo.android.util.AnimationView;

public class CropImageFragment extends Fragment {

	public static String TAG = "CropImageFragment";
		
	//Fields
	
	private Bitmap source, result;
	private CropImageFragmentListener listener;
	private AnimationView layout;
	
	private boolean closed = false;
	
	//UI
	
	CropImageView cropImageView;
	
	//Constructors: the framework recreates the fragment with the empty one, the source coming back from the arguments
	
	public CropImageFragment() {}
	
	public CropImageFragment(Bitmap source) {
		Bundle args = new Bundle();
		args.putParcelable("source", source);
		setArguments(args);
	}
	
	//Lifecycle
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the XML layout
		View rootView = inflater.inflate(R.layout.fragment_crop_image, container, false);
		
		cropImageView = (CropImageView)rootView.findViewById(R.id.CropImageView);
		// Read on every view build, so a recreated view shows the same source from the arguments.
		source = getArguments().getParcelable("source");
		cropImageView.setImageBitmap(source);
		
		Button apply = (Button)rootView.findViewById(R.id.crop_image_apply);
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press replaces result with a new crop of the current selection.
				result = cropImageView.getCroppedImage();
				listener.onApplyPressed();
			}
		});
		
		// The animated layout is found by id, not taken as the root view.
		layout = (AnimationView)rootView.findViewById(R.id.crop_image_layout);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			listener = (CropImageFragmentListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CropImageFragmentListener");
		}
	}
	
	//Getters
	
	public Bitmap getResult() {
		// This is null until apply has been pressed at least once.
		return result;
	}
	
	//Helper methods
	
	public void closeFragment() {
		final Context context = getActivity();
		// closed guards against a second close. The slide starts at once, and the fragment is
		// removed when it ends, with any commit exception ignored.
		if (layout != null && !closed && context != null) {
			closed = true;
			final Animator anim = AnimatorInflater.loadAnimator(context, R.animator.slide_to_bottom);
			anim.setTarget(layout);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						getFragmentManager().beginTransaction().remove(CropImageFragment.this).commit();
					} catch (Exception e) {}
				}
			});
			anim.start();
		}
	}
}
