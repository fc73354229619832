package com.obmevo.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height always equals its measured width, used for the square artist tiles.
 */
public class SquareRelativeLayout extends RelativeLayout {

	/**
	 * True for tiles placed inside a clickable row of the main screen: the tile then leaves every
	 * touch to that row.
	 */
	private boolean is_from_main = false;

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIs_from_main(boolean is_from_main) {
		this.is_from_main = is_from_main;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width decides both sides.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !is_from_main && super.onTouchEvent(event);
	}
}
