package com.obmevo.android.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;

/**
 * Static helpers: logging, bitmap pixels and square grid tiles.
 * The log tag is the given String, or the class name of the given object.
 * Messages go out with Log.e rather than Log.wtf, which may end the process (or the test).
 */
public class Util {

	private static String tag(Object who) {
		if (who instanceof String) return (String) who;
		return who == null ? "Musicness" : who.getClass().getName();
	}

	public static void logwtf(Object who, String msg) {
		Log.e(tag(who), String.valueOf(msg));
	}

	public static void printstacktrace(Object who, Exception e) {
		Log.e(tag(who), String.valueOf(e), e);
	}

	/**
	 * Keeps a tile square at one column's share of the grid's width whenever the grid's width
	 * changes (a freshly inflated grid is 0 px wide until laid out). Once the tile has left the
	 * grid, its listener is dropped.
	 */
	public static void sizeSquareTileOnLayout(final GridLayout grid, final View tile, final GridLayout.LayoutParams lparams) {
		grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (tile.getParent() != grid) {
					grid.removeOnLayoutChangeListener(this);
				} else if (right - left != oldRight - oldLeft) {
					lparams.width = lparams.height = (right - left) / grid.getColumnCount();
					tile.setLayoutParams(lparams);
				}
			}
		});
	}

	/**
	 * The ARGB pixels of the bitmap, row by row (width * height values)
	 */
	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
