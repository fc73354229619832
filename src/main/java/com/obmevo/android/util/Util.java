package com.obmevo.android.util;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Static helpers: logging and bitmap pixels.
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
