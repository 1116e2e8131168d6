/*
 * Each start command reads the interval preference and replaces the scheduler shared through
 * mainActivity.scheduleTaskExecutor. The new scheduler runs track at once and then every interval
 * minutes, posting each run to the main thread. track builds one row and either uploads it or
 * stores it. Destroying the service shuts the shared scheduler down.
 */
package com.galredor.qcapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Reports the position every "interval" minutes while it runs: a fix from GPSTracker, sent with
 * multipart_upload3, or kept in pendingdata when it can't be sent.
 */
public class TimeService extends Service {

	SQLiteDatabase db;
	SharedPreferences pre;
	Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		db = openOrCreateDatabase("Mydatabase", Context.MODE_PRIVATE, null);
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long interval = 1;
		try {
			// Blank or non-numeric text keeps 1, and values under 1 are raised to 1, so the period
			// is never zero; e.g. "0" gives 1 and " 5 " gives 5.
			interval = Math.max(1, Long.parseLong(pre.getString("interval", "1").trim()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (mainActivity.scheduleTaskExecutor != null) {
			// Each start replaces the scheduler instead of adding one, so repeated starts do not
			// stack reporters.
			mainActivity.scheduleTaskExecutor.shutdownNow();
		}
		mainActivity.scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
		mainActivity.scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// GPSTracker registers for location updates, which needs the main Looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						track();
					}
				});
			}
		}, 0, interval, TimeUnit.MINUTES);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand and this scheduling again.
		return START_STICKY;
	}

	void track() {
		GPSTracker gps = new GPSTracker(this, db);
		gps.stopUsingGPS();
		final String userid = pre.getString("userid", "");
		final String lat = String.valueOf(gps.getLatitude());
		final String longi = String.valueOf(gps.getLongitude());
		final String altitude = String.valueOf(gps.altitude);
		final String course = String.valueOf(gps.course);
		final String speed = String.valueOf(gps.speed);
		final String battery = String.valueOf(gps.batterylevel);
		final String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		final String address = String.valueOf(gps.StreetName);
		final String siteid = gps.siteid;
		// The row is built before the upload, in pendingdata's column order, so the same values
		// can be stored if sending fails.
		final Object[] row = { userid, lat, longi, altitude, course, speed, battery, datetime, address, siteid };
		if (!Utils.isNetworkAvailable(this)) {
			keep(row);
			return;
		}
		new multipart_upload3(getApplicationContext(), userid, lat, longi, altitude, course, speed, battery,
				datetime, gps.status, address, siteid, 0) {
			@Override
			protected void onPostExecute(String str) {
				// Response stays "" when the upload throws, so network errors also end in keep.
				if (!Response.equalsIgnoreCase("Success")) {
					keep(row);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationConstants.trackerurl);
	}

	private void keep(Object[] row) {
		// Count is one more than the largest stored Count, or 1 on an empty table; e.g. rows with
		// Count 1 and 3 give 4.
		db.execSQL("insert into pendingdata(Userid, Latitude, Longitude, Altitude, Course, Speed, BatteryLevel, DateTime, Address, Siteid, Count)"
				+ " values(?,?,?,?,?,?,?,?,?,?,(select ifnull(max(Count),0)+1 from pendingdata))", row);
	}

	@Override
	public void onDestroy() {
		if (mainActivity.scheduleTaskExecutor != null) {
			mainActivity.scheduleTaskExecutor.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
