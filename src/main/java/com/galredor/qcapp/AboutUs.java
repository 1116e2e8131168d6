/*
 * Shows the About Us screen inside the drawer frame that BaseActivity sets up, checks its drawer
 * entry and uses that entry as the title.
 */
package com.galredor.qcapp;

import android.os.Bundle;
import android.preference.PreferenceManager;

public class AboutUs extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// frameLayout is only assigned in BaseActivity.onCreate, so super.onCreate must run before
		// this inflate.
		getLayoutInflater().inflate(R.layout.activity_aboutus, frameLayout);
		
		// Highlight the selected item and update the title
		mDrawerList.setItemChecked(position, true);
		setTitle(listArray[position]);
		pre=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	}
}
