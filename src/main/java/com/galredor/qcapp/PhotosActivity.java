/*
 * State arrives in the intent: site id and name, login time, checklist answers (tglstatus), the
 * camera names to offer and earlier photos in a Bundle. Opening the checklist passes the photos
 * and answers on to DetailsActivity. Each camera button writes a timestamped jpeg under
 * Pictures/siteid and records it on success. Submit needs answers and at least one photo.
 */
package com.galredor.qcapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A visit's item photos: opens the checklist, takes one photo per camera name it hands back, and
 * gives the finished visit to mainActivity, which keeps it in pendingdatatbl.
 */
public class PhotosActivity extends Activity {

	SQLiteDatabase db;
	/**
	 * currentPhotoPath and currentCamname carry the shot in progress from camera to
	 * onActivityResult, and each new shot overwrites both.
	 */
	String siteid, sitename, logintime, currentPhotoPath, currentCamname;
	String[] tglstatus, camname;
	ArrayList<Image> imglist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		db = openOrCreateDatabase("Mydatabase", Context.MODE_PRIVATE, null);

		Intent intent = getIntent();
		siteid = intent.getStringExtra("sid");
		sitename = intent.getStringExtra("sname");
		logintime = intent.getStringExtra("logintime");
		tglstatus = intent.getStringArrayExtra("tglstatus");
		camname = intent.getStringArrayExtra("camname");
		imglist = new ArrayList<Image>();
		// Without a Bundle or its imgpath entry, imglist stays empty; otherwise the list that was
		// sent replaces it.
		if (intent.getBundleExtra("Bundle") != null && intent.getBundleExtra("Bundle").getSerializable("imgpath") != null) {
			imglist = (ArrayList<Image>) intent.getBundleExtra("Bundle").getSerializable("imgpath");
		}
		((TextView) findViewById(R.id.sname)).setText(sitename);

		findViewById(R.id.checklist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DetailsActivity.class);
				i.putExtra("siteid", siteid);
				i.putExtra("sitename", sitename);
				Bundle args = new Bundle();
				args.putSerializable("imagepath", imglist);
				i.putExtra("Bundle", args);
				if (tglstatus != null) {
					i.putExtra("tglstatus", tglstatus);
				}
				// This screen finishes before DetailsActivity starts, so the photos taken so far
				// continue only in the extras passed to it.
				finish();
				startActivity(i);
			}
		});

		if (camname != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.cambuttons);
			for (final String name : camname) {
				Button b = new Button(this);
				b.setText(name);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						camera(name);
					}
				});
				layout.addView(b);
			}
		}

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tglstatus is null whenever the starting intent had no tglstatus extra, and that
				// blocks submit.
				if (tglstatus == null) {
					Toast.makeText(PhotosActivity.this, "Fill the checklist first", Toast.LENGTH_LONG).show();
				} else if (imglist.isEmpty()) {
					Toast.makeText(PhotosActivity.this, "Take at least one photo", Toast.LENGTH_LONG).show();
				} else {
					ArrayList<String> lat = new ArrayList<String>(), paths = new ArrayList<String>(), cams = new ArrayList<String>();
					for (Image image : imglist) {
						lat.add(image.getLatlong());
						paths.add(image.getPath());
						cams.add(image.getCamname());
					}
					Intent i = new Intent(getApplicationContext(), mainActivity.class);
					i.putExtra("siteid", siteid);
					// Positions are joined with "!" because each one already contains a comma,
					// while paths and camera names use commas. Index i of each list belongs to the
					// same photo; e.g. two photos give a latlist of "12.9,77.5!12.9,77.6".
					i.putExtra("latlist", TextUtils.join("!", lat));
					i.putExtra("imagepath", TextUtils.join(",", paths));
					i.putExtra("camid", TextUtils.join(",", cams));
					i.putExtra("logintime", logintime);
					i.putExtra("logouttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					// latlong is the position at submit time, taken apart from each photo's own
					// position.
					i.putExtra("latlong", currentLatLong());
					finish();
					startActivity(i);
				}
			}
		});
	}

	private String currentLatLong() {
		GPSTracker gps = new GPSTracker(this, db);
		gps.stopUsingGPS();
		return gps.getLatitude() + "," + gps.getLongitude();
	}

	public void camera(String name) {
		try {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), siteid);
			dir.mkdirs();
			// The image count in the name keeps two shots within the same second apart; e.g. the
			// third photo's name ends in _2.jpg.
			File file = new File(dir, "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + imglist.size() + ".jpg");
			file.createNewFile();
			currentPhotoPath = file.getAbsolutePath();
			currentCamname = name;
			// The camera app receives a content URI from the FileProvider at
			// mainActivity.AUTHORITY, with read and write grant flags, so it can write the picture
			// into this file.
			Uri uri = FileProvider.getUriForFile(this, mainActivity.AUTHORITY, file);
			Intent snapShot = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			snapShot.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			snapShot.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(snapShot, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot adds no Image. The position recorded is the one when the camera
		// returns.
		if (resultCode == RESULT_OK && currentPhotoPath != null) {
			imglist.add(new Image(currentPhotoPath, currentCamname, currentLatLong()));
			Toast.makeText(this, currentCamname + " photo taken", Toast.LENGTH_SHORT).show();
		}
	}
}
