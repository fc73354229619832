/*
 * Inflates the progress_musicness layout into this FrameLayout as its child, so the view's content
 * is defined entirely by that layout resource.
 */
package com.obmevo.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obmevo.android.R;

public class MusicnessProgress  extends FrameLayout {

	public MusicnessProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.progress_musicness, this, true);
	}

}
