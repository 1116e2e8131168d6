/*
 * Holds the app's single analytics Tracker. getDefaultTracker is synchronized, so concurrent first
 * calls cannot create two trackers, and every later call returns the same instance.
 */
package com.galredor.qcapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Myapp extends Application {

	private Tracker mTracker;

	/**
	 * The app's one Tracker, made on first use.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
		}
		return mTracker;
	}
}
