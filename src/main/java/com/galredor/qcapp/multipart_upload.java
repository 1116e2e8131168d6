/*
 * Posts one pending visit as a multipart form through MultipartRequest: seven visit fields first,
 * then for each image i a camid i, a latlong i and the file as image i. Response holds the trimmed
 * reply, or "" when any step throws, and statuscode then stays 0.
 */
package com.galredor.qcapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * Sends one pending visit: its fields, then each image with its camera name and position.
 */
public class multipart_upload extends AsyncTask<String, Void, String> {

	Context context;
	SQLiteDatabase db2;
	int statuscode, id;
	String Response = "";
	String siteid, LoginTime, LogoutTime, LatLong, uid, sdate;
	String[] latlong, img, Camid;

	public multipart_upload(Context context, String siteid, String[] latlong, String[] img, String LoginTime,
			String LogoutTime, String LatLong, String uid, String sdate, SQLiteDatabase db, int id, String[] Camid) {
		this.context = context;
		this.siteid = siteid;
		this.latlong = latlong;
		this.img = img;
		this.LoginTime = LoginTime;
		this.LogoutTime = LogoutTime;
		this.LatLong = LatLong;
		this.uid = uid;
		this.sdate = sdate;
		this.db2 = db;
		this.id = id;
		this.Camid = Camid;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			MultipartRequest request = new MultipartRequest(params[0]);
			request.field("siteid", siteid);
			request.field("userid", uid);
			request.field("logintime", LoginTime);
			request.field("logouttime", LogoutTime);
			request.field("latlong", LatLong);
			request.field("datetime", sdate);
			// count tells the server how many numbered parts follow. img's length drives the loop,
			// and shorter Camid or latlong arrays send "" for the missing entries; e.g. 3 images
			// with 2 camera ids send camid2 as "".
			request.field("count", String.valueOf(img.length));
			for (int i = 0; i < img.length; i++) {
				request.field("camid" + i, i < Camid.length ? Camid[i] : "");
				request.field("latlong" + i, i < latlong.length ? latlong[i] : "");
				request.file("image" + i, img[i]);
			}
			Response = request.finish();
			statuscode = request.statuscode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response;
	}
}
