/*
 * Keeps both version strings in a private preferences file of its own, apart from the default
 * preferences the login writes. Each setter commits synchronously, so a getter called afterwards
 * on any instance sees the new value.
 */
package com.galredor.qcapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's version and the latest version seen on the store; "" when unset.
 */
public class SessionManager {

	private static final String PREF_NAME = "QcAppSession";
	private final SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void setAppVersion(String version) {
		pref.edit().putString("appversion", version).commit();
	}

	public String getAppVersion() {
		return pref.getString("appversion", "");
	}

	public void setPlayStoreAppVersion(String version) {
		pref.edit().putString("playstoreversion", version).commit();
	}

	public String getPlayStoreAppVersion() {
		return pref.getString("playstoreversion", "");
	}
}
