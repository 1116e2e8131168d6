/*
 * Posts a site's id, latitude and longitude as three form fields through MultipartRequest and
 * returns the reply text, or "" when connecting or sending throws.
 */
package com.galredor.qcapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * Sends a site's new position.
 */
public class multipart_upload6 extends AsyncTask<String, Void, String> {

	Context context;
	SQLiteDatabase db1;
	String Response = "";
	String lat, longi, siteid;

	public multipart_upload6(Context context, String lat, String longi, String siteid, SQLiteDatabase db) {
		this.context = context;
		this.lat = lat;
		this.longi = longi;
		this.siteid = siteid;
		this.db1 = db;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			MultipartRequest request = new MultipartRequest(params[0]);
			request.field("siteid", siteid);
			// Coordinates are sent as the strings given, with no parsing or range check.
			request.field("latitude", lat);
			request.field("longitude", longi);
			Response = request.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response;
	}
}
