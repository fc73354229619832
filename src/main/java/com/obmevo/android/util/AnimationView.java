package com.obmevo.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the panels that slide in and out from the bottom (buy item, crop image). The slide
 * animators move it with translationY; the dimmed background is its own (transition) background.
 */
public class AnimationView extends RelativeLayout {

	public AnimationView(Context context) {
		super(context);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
