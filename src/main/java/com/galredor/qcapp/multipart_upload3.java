/*
 * Posts one tracking point as twelve form fields in a fixed order through MultipartRequest.
 * Response holds the reply text, or "" when anything throws, and callers read it in onPostExecute.
 */
package com.galredor.qcapp;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends one track point.
 */
public class multipart_upload3 extends AsyncTask<String, Void, String> {

	Context context;
	String Response = "";
	/**
	 * names and values are paired by index, so the constructor must fill values in exactly this
	 * order; count is sent as its decimal text.
	 */
	String[] names = { "userid", "latitude", "longitude", "altitude", "course", "speed", "batterylevel",
			"datetime", "status", "address", "siteid", "count" };
	String[] values;

	public multipart_upload3(Context context, String userid, String latitude, String longitude, String altitude,
			String course, String speed, String batterylevel, String datetime, String status, String address,
			String siteid, int count) {
		this.context = context;
		this.values = new String[] { userid, latitude, longitude, altitude, course, speed, batterylevel, datetime,
				status, address, siteid, String.valueOf(count) };
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			MultipartRequest request = new MultipartRequest(params[0]);
			for (int i = 0; i < names.length; i++) {
				request.field(names[i], values[i]);
			}
			Response = request.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response;
	}
}
