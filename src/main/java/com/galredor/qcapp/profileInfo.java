/*
 * Shows a read-only summary of stored preferences inside BaseActivity's frameLayout. Keys that
 * were never stored show as empty; e.g. with no interval the line reads "Tracking interval:  min".
 */
package com.galredor.qcapp;

import android.os.Bundle;
import android.widget.TextView;

public class profileInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_profile, frameLayout);

		// Highlight the selected item and update the title
		mDrawerList.setItemChecked(position, true);
		setTitle(listArray[position]);

		TextView profile = (TextView) findViewById(R.id.profile);
		profile.setText("User name: " + pre.getString("username", "")
				+ "\nUser id: " + pre.getString("userid", "")
				+ "\nDuty start: " + pre.getString("dutystarttime", "")
				+ "\nDuty end: " + pre.getString("dutyendtime", "")
				+ "\nTracking interval: " + pre.getString("interval", "") + " min");
	}
}
