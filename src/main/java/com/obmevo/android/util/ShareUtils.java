package com.obmevo.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.obmevo.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Static helpers for sharing: screenshots saved as PNG files in the app's external files folder,
 * ACTION_SEND to a chooser or to one app, the store page of the app and web links.
 */
public class ShareUtils {

	/**
	 * Screenshot of the whole screen of the activity. Returns the file path, or null if it failed.
	 */
	public static String saveScreenshot(Activity activity) {
		return saveScreenshot(activity, activity.getWindow().getDecorView().getRootView());
	}

	/**
	 * Screenshot of one view as it is drawn now. Returns the file path, or null if it failed.
	 */
	public static String saveScreenshot(Activity activity, View view) {
		return save(activity, view, false);
	}

	/**
	 * Screenshot of one view drawn over the window background, for views with a transparent
	 * background. Returns the file path, or null if it failed.
	 */
	public static String saveScreenshotAddBackground(Activity activity, View view) {
		return save(activity, view, true);
	}

	private static String save(Activity activity, View view, boolean background) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			if (background) {
				canvas.drawColor(activity.getResources().getColor(R.color.share_background));
			}
			view.draw(canvas);

			File folder = activity.getExternalFilesDir(null);
			if (folder == null) folder = activity.getFilesDir();
			File file = new File(folder, "screenshot_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Util.printstacktrace(activity, e);
			return null;
		}
	}

	/**
	 * Sends the text (and the image, when imagePath is not null) with ACTION_SEND. target "all"
	 * opens the chooser; any other target is part of the package name of the app to send to
	 * ("facebook.katana", "twi"), and the chooser opens when no installed app matches.
	 */
	public static void share(Activity activity, String target, String imagePath, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null && !title.equals("")) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (imagePath != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}

		if (!target.equals("all")) {
			List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo app : apps) {
				if (app.activityInfo.packageName.contains(target)) {
					intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
					activity.startActivity(intent);
					return;
				}
			}
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
	}

	/**
	 * Opens the app's page in the store app, or in the browser when there is no store app.
	 */
	public static void rateApp(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			openWeb(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		}
	}

	/**
	 * Opens the url in the browser. An empty or missing url does nothing.
	 */
	public static void openWeb(Context context, String url) {
		if (url == null || url.equals("")) {
			Util.logwtf(context, "openWeb without url");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Util.logwtf(context, "No app to open " + url);
		}
	}
}
