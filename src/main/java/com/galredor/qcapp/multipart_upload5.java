/*
 * Posts siteid, userid and one image file as a multipart form through MultipartRequest. A missing
 * or unreadable file makes the request throw, which leaves Response as "".
 */
package com.galredor.qcapp;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends the photo of a site taken at the start of a visit.
 */
public class multipart_upload5 extends AsyncTask<String, Void, String> {

	Context context;
	String Response = "";
	String siteid, userid, path;

	public multipart_upload5(Context context, String siteid, String userid, String path) {
		this.context = context;
		this.siteid = siteid;
		this.userid = userid;
		this.path = path;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			MultipartRequest request = new MultipartRequest(params[0]);
			request.field("siteid", siteid);
			request.field("userid", userid);
			// The part is named "image" and always sent as image/jpeg, whatever the file holds.
			request.file("image", path);
			Response = request.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response;
	}
}
