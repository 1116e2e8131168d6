/*
 * Sends the typed user name and password as request headers of a GET on a background task, then
 * parses the first reply line as JSON. A reply with a userid stores the credentials and the
 * returned ids in the default SharedPreferences, closes this screen and opens mainActivity. A null
 * reply, or one without userid, only shows a toast.
 */
package com.galredor.qcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks the user against the server and keeps what the other screens read.
 */
public class LoginActivity extends Activity {

	EditText etusername, etpassword;
	Button login;
	SharedPreferences pre;
	/**
	 * The editor is made once in onCreate and reused by AsyncLogin when a login succeeds.
	 */
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pre.edit();

		etusername = (EditText) findViewById(R.id.username);
		etpassword = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input of only spaces counts as empty and sends no
				// request; e.g. a password of "  " shows the toast.
				String username = etusername.getText().toString().trim();
				String password = etpassword.getText().toString().trim();
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(LoginActivity.this, "Enter user name and password", Toast.LENGTH_LONG).show();
				} else {
					new AsyncLogin(username, password).execute(ApplicationConstants.loginURL);
				}
			}
		});
	}

	private class AsyncLogin extends AsyncTask<String, Void, JSONObject> {
		/**
		 * The dialog is made with the task and cannot be cancelled, so the screen stays blocked
		 * until onPostExecute dismisses it.
		 */
		private ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
		String username, password;

		AsyncLogin(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Logging in...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("username", username);
				conn.setRequestProperty("password", password);
				conn.connect();
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Only the first line of the body is read, so the JSON must fit on one line. An
				// empty body gives null, which onPostExecute treats as unreachable.
				String temp = rd.readLine();
				rd.close();
				if (temp != null) {
					return new JSONObject(temp);
				}
			} catch (Exception e) {
				// Any failure, whether an HTTP error status, a network error or malformed JSON,
				// ends in null and the same "not reachable" toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jsn) {
			super.onPostExecute(jsn);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (jsn == null) {
				Toast.makeText(LoginActivity.this, "Server not reachable. Try later", Toast.LENGTH_LONG).show();
			} else if (!jsn.has("userid")) {
				// A reply without userid counts as a refusal. Its error text is shown, or a
				// default text when the reply has no error key.
				Toast.makeText(LoginActivity.this, jsn.optString("error", "Login failed"), Toast.LENGTH_LONG).show();
			} else {
				editor.putString("username", username);
				editor.putString("password", password);
				editor.putString("userid", jsn.optString("userid"));
				editor.putString("customerid", jsn.optString("customerid"));
				editor.putString("imagepath", jsn.optString("imagepath"));
				// commit writes synchronously, so the values are stored before the next screen
				// starts.
				editor.commit();
				finish();
				startActivity(new Intent(LoginActivity.this, mainActivity.class));
			}
		}
	}
}
