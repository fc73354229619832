package com.obmevo.android;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmevo.android.databases.MusicnessSQLiteManager;

public class ApplicationMusicness extends Application {

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		MusicnessSQLiteManager.getInstance(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
