/*
 * Adds a SupportMapFragment into content_frame. When the map is ready, it puts a marker titled
 * with id and name on each trbltckt site whose latitude and longitude both pass
 * GPSTracker.validate. If the tracker holds a location, it marks the user and centres there at
 * zoom 14. Otherwise it centres on the first valid site at zoom 12, and with neither it leaves the
 * camera unchanged.
 */
package com.galredor.qcapp;

import android.database.Cursor;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Marks the synced sites and the user's position on a map.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerList.setItemChecked(position, true);
		setTitle(listArray[position]);

		SupportMapFragment mapFragment = new SupportMapFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mapFragment).commit();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		GPSTracker gps = new GPSTracker(this, db1);
		gps.stopUsingGPS();
		LatLng first = null;
		Cursor c = db1.rawQuery("select SiteId, SiteName, Latitude, Longitude from trbltckt", null);
		while (c.moveToNext()) {
			if (gps.validate(c.getString(2)) && gps.validate(c.getString(3))) {
				// Rows that fail validate get no marker and cannot become the fallback centre.
				LatLng site = new LatLng(Double.valueOf(c.getString(2)), Double.valueOf(c.getString(3)));
				map.addMarker(new MarkerOptions().position(site).title(c.getString(0) + " " + c.getString(1)));
				if (first == null) {
					first = site;
				}
			}
		}
		c.close();
		if (gps.location != null) {
			LatLng user = new LatLng(gps.getLatitude(), gps.getLongitude());
			String address = gps.getAddressLine(this);
			// The address line titles the user's marker when there is one, and "You are here"
			// otherwise.
			map.addMarker(new MarkerOptions().position(user).title(address != null ? address : "You are here"));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(user, 14));
		} else if (first != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 12));
		}
	}
}
