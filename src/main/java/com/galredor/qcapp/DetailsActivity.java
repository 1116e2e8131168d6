/*
 * Builds a checklist screen where each item row pairs a name with an Ok / Not ok toggle, then
 * hands the toggle results and a mandatory remark on to PhotosActivity. Item rows come from the
 * local itemstable cache or, when that table is empty, from a background HTTP fetch whose parsed
 * rows land in the static list before dynamicTable draws them. dynamicTable fills the parallel
 * arrays sw and imgbtn, which the Next handler later reads, so the table must exist before Next
 * can proceed. Toggle states and the remark can also be restored from a tglstatus extra.
 */
package com.galredor.qcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Activity
{

	TableLayout t1;
	TextView tv, remarktv;
	SQLiteDatabase db;
	Button next;
	/**
	 * Static, so every instance shares it; onCreate replaces it with a fresh empty list each time
	 * the screen opens.
	 */
	static  ArrayList<Items_Status> allstatus;
	static ArrayList<Image> imgglist;
	SharedPreferences pre;
	/**
	 * Static row source for dynamicTable; onCreate empties it, then either the cache loop or the
	 * background fetch appends to it.
	 */
	static ArrayList<Dynamic_Itemrow> list;
	int[] imageid=new int[7];
	String[] tglstatus;
	String[] tstatus;
	String[] tstatus_init;
	String[] imgbtn;
	static ArrayList<String> img;
	/**
	 * One toggle per row, at the same index as list and imgbtn; stays null until dynamicTable
	 * runs, which is why the Next handler fails while items are still loading.
	 */
	ToggleButton[] sw;
	String siteid, sitename, logintimeStamp1;
	String url;
	String customerid;
	EditText et;
	int sizelen;
	String tgs;
	Items_Status itemstatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		allstatus=new ArrayList<Items_Status>();
		list=new ArrayList<Dynamic_Itemrow>();

		pre= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		db=openOrCreateDatabase("Mydatabase", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists itemstable(Itemid varchar,ItemName varchar,CamName varchar)");

		customerid=pre.getString("customerid","");

		// Zero rows means nothing is cached, which picks the network path; otherwise the cached
		// rows are read by column position as item id, name and camera name.
		long count=DatabaseUtils.queryNumEntries(db,"itemstable");

		System.out.println("db count:: "+count);

		if(count==0) {

			// no cached items yet: fetch them from the server
			url = "https://qcapp.example:8000/api/syncitem";
			new AsyncListViewLoader(DetailsActivity.this, customerid, db).execute(url);
		}
		else{
			Cursor c = db.rawQuery("select * from  itemstable", null);
			if (c.moveToFirst()) {
				do {
					String itemid = c.getString(0);
					String itemname = c.getString(1);
					String camname = c.getString(2);
					Dynamic_Itemrow dynamic_row = new Dynamic_Itemrow(itemid, itemname, camname);
					list.add(dynamic_row);
				} while (c.moveToNext());
			}
			c.close();

			// In this path the table is built before et is looked up below, which is why
			// dynamicTable looks up the remark field again itself.
			dynamicTable(list);
		}

		img = new ArrayList<String>();
		DateFormat dateFormatlogin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date datelogin = new Date();
		// Captured once when the screen opens, in the form yyyy-MM-dd HH:mm:ss, and passed on as
		// logintime.
		logintimeStamp1 = dateFormatlogin.format(datelogin);

		tv=(TextView) findViewById(R.id.header1);
		remarktv=(TextView) findViewById(R.id.remark);

		et = (EditText) findViewById(R.id.upedittext);

		next=(Button) findViewById(R.id.next);

		SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
		String str1 = "Remark ";
		ssBuilder.append(str1);
		// "Remark " is 7 characters long, so start is 7 and end is 8, and only the asterisk turns
		// red.
		int start = ssBuilder.length();
		String str2 = "*";
		ssBuilder.append(str2);
		int end = ssBuilder.length();

		ssBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		remarktv.setText(ssBuilder);

		try{
			// Without extras, siteid and sitename stay null and imgglist keeps whatever an earlier
			// instance left in it, since the field is static.
			if(getIntent().getExtras()!=null) {

				siteid = getIntent().getExtras().getString("siteid");
				sitename = getIntent().getExtras().getString("sitename");

				tv.setText(sitename);

				if(getIntent().getBundleExtra("Bundle")!=null){

					// Read under the key imagepath here but passed on under imgpath below.
					imgglist=(ArrayList<Image>) getIntent().getBundleExtra("Bundle").getSerializable("imagepath");

				} else{
					imgglist=null;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String remark=et.getText().toString().trim();

				if(remark.length()>0){

					try{
						// The extra last slot holds the remark; for three toggles the array has
						// four entries, for example ok, Not ok, ok, then the remark text.
						tstatus = new String[sw.length+1];

						for(int i=0;i<sw.length;i++) {
							tstatus[i] = toggleStatus(sw[i]);
						}
						tstatus[sw.length]=et.getText().toString();
					}
					catch(Exception e){
						e.printStackTrace();
						// No toggles yet: the items are still loading, so the screen stays.
						return;
					}

					// The screen closes before PhotosActivity starts, so coming back needs a new
					// DetailsActivity; that is why the states travel as extras that dynamicTable
					// can restore.
					finish();
					Intent i=new Intent(getApplicationContext(),PhotosActivity.class);
					i.putExtra("tglstatus", tstatus);
					i.putExtra("sid", siteid);
					i.putExtra("sname", sitename);
					i.putExtra("logintime",logintimeStamp1);
					// Camera names run parallel to the toggle statuses and are filled row by row
					// in dynamicTable.
					i.putExtra("camname", imgbtn);

					Bundle args = new Bundle();
					args.putSerializable("imgpath", imgglist);
					i.putExtra("Bundle",args);
					startActivity(i);
				}
				else{
					Toast.makeText(DetailsActivity.this, "Remark is mandatory", Toast.LENGTH_LONG).show();
				}

			}
		});


	}

	/**
	 * getString throws JSONException when any of the three keys is missing, and that ends the
	 * whole fetch in the catch of doInBackground.
	 */
	private Dynamic_Itemrow convertItem(JSONObject jsonObject)  throws JSONException {

		String Itemid=jsonObject.getString("item_id");
		String ItemName=jsonObject.getString("item_name");
		String CamName=jsonObject.getString("img_title_name");

		return new Dynamic_Itemrow(Itemid,ItemName,CamName);
	}

	private  class AsyncListViewLoader extends AsyncTask<String, Void, List<Dynamic_Itemrow>> {
		/**
		 * Created with the activity as its context; onPreExecute shows it on the UI thread before
		 * the background work starts.
		 */
		private ProgressDialog dialog = new ProgressDialog(DetailsActivity.this);

		Context cont;
		String custid;
		SQLiteDatabase db1;

		public AsyncListViewLoader(Context con,String custid,SQLiteDatabase db1){
			this.cont=con;
			this.custid=custid;
			this.db1=db1;
		}

		@Override
		protected void onPostExecute(List<Dynamic_Itemrow> result) {
			super.onPostExecute(result);
			try {
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			} finally {
				// Cleared so that a later call finds null and skips the dismiss.
				dialog = null;
			}
			// Draws from the static list filled during doInBackground rather than from result, so
			// rows parsed before a failure still appear even when result is null.
			dynamicTable(list);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading ...");
			dialog.show();
		}

		@Override
		protected List<Dynamic_Itemrow> doInBackground(String... uri) {
			List<Dynamic_Itemrow> items = new ArrayList<Dynamic_Itemrow>();
			try {
				URL url = new URL(uri[0]);
				// The customer id travels as a request header named customerid, read from
				// preferences in onCreate.
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("customerid", custid);
				urlConnection.connect();

				InputStream inputStream = urlConnection.getInputStream();
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

				int byteRead;

				// Reads the body in 1 KB chunks until read returns -1, holding the whole response
				// in memory.
				while ((byteRead = inputStream.read(buffer)) != -1) {
					byteBuffer.write(buffer, 0, byteRead);
				}
				inputStream.close();
				urlConnection.disconnect();

				// Decoded with the platform default charset; the body must be a JSON object with a
				// datas array, or the exception makes this method return null.
				String jsonString = new String(byteBuffer.toByteArray());
				JSONObject root = new JSONObject(jsonString);
				JSONArray jsonArray = root.getJSONArray("datas");

				if(jsonArray.length() > 0){
					for(int i=0; i<jsonArray.length(); i++) {
						items.add(convertItem(jsonArray.getJSONObject(i)));
						// Each object is parsed twice, so items and list hold separate rows. A
						// failure midway leaves the earlier rows already in list.
						list.add(convertItem(jsonArray.getJSONObject(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return items;
		}
	}

	/**
	 * Reports Not ok for a checked toggle and ok otherwise; each setChecked call re-applies the
	 * current state, so it changes nothing and fires no listener.
	 */
	public String toggleStatus(ToggleButton src) {
		String status="ok";

		if(src.isChecked())
		{
			src.setChecked(true);
			status="Not ok";
		}
		else
		{
			src.setChecked(false);
			status="ok";
		}
		return status;
	}

	public void dynamicTable(ArrayList<Dynamic_Itemrow> list1){

		try{

			TableLayout tl =(TableLayout)findViewById(R.id.main_table);

			tl.setBackgroundColor(Color.GRAY);

			// The row count comes from the parameter while each row is read from the static list;
			// both callers pass that same list.
			sizelen=list1.size();
			sw = new ToggleButton[sizelen];

			imgbtn=new String[sizelen];

			for(int i=0;i<sizelen;i++){

				Dynamic_Itemrow dr=list.get(i);

				imgbtn[i]=dr.getCambtnname();

				TableRow tableRow = new TableRow(this);
				TableLayout.LayoutParams mParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
				mParams.setMargins(2, 1, 2, 1);
				tableRow.setLayoutParams(mParams);
				tableRow.setBackgroundColor(Color.WHITE);

				TextView tv = new TextView(this);
				tv.setText(dr.getItemname());
				tv.setTextColor(Color.BLACK);
				tv.setPadding(5,5,5,5);
				tv.setTextSize(15);

				tableRow.addView(tv);

				sw[i]=new ToggleButton(this);
				sw[i].setText("Ok");
				sw[i].setTextOff("Ok");
				sw[i].setTextOn("Not ok");

				sw[i].setBackgroundColor(Color.parseColor("#2d862d"));
				sw[i].setTextSize(18);
				sw[i].setLayoutParams(new TableRow.LayoutParams(55,65));

				// TableRow.LayoutParams extends LinearLayout.LayoutParams, so this cast holds for
				// the params set just above.
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) sw[i].getLayoutParams();
				params1.setMargins(5, 20, 10, 10);
				sw[i].setLayoutParams(params1);
				sw[i].setPadding(10, 0, 0, 0);

				final int t=i;
				sw[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
												 boolean isChecked) {
						// Red when checked (Not ok) and the starting colour otherwise; the restore
						// below also triggers this, so restored Not ok rows come up red.
						if(sw[t].isChecked())
							sw[t].setBackgroundColor(Color.RED);
						else
							sw[t].setBackgroundColor(Color.parseColor("#2d862d"));
					}
				});
				tableRow.addView(sw[i]);

				// Rows are appended, so each call adds its rows after whatever the table already
				// holds.
				tl.addView(tableRow,mParams);
			}

		} catch(Exception e){
			e.printStackTrace();
		}

		// restore toggle states and remark passed back in the last array slot
		if(getIntent().getStringArrayExtra("tglstatus")!=null){
			try{
				tstatus_init= getIntent().getExtras().getStringArray("tglstatus");
				// Stops before the last slot, which holds the remark. For ok, Not ok, fix seal,
				// the second toggle is checked and the remark becomes fix seal; if there are more
				// toggle slots than entries in sw, the index error is caught before the remark is
				// set.
				for(int i=0;i<tstatus_init.length-1;i++){
					if(tstatus_init[i].equals("Not ok"))
						sw[i].setChecked(true);
				}

				et =(EditText) findViewById(R.id.upedittext);
				et.setText(tstatus_init[tstatus_init.length-1],TextView.BufferType.EDITABLE);
				et.setTextColor(Color.BLACK);



			} catch(Exception e){
				e.printStackTrace();
			}
		}

	}

}
