/*
 * Acts as the parent screen for the app's activities. It builds a navigation drawer whose entries
 * start the other screens, opens two local SQLite databases and creates their tables, and uploads
 * data that is still pending. Subclasses call super.onCreate and then inflate their content into
 * frameLayout. Pending site visits in pendingdatatbl are sent through multipart_upload when the
 * action-bar counter is tapped, or when a connectivity broadcast reports a connection. Pending
 * track points in pendingdata are sent only on the connectivity path. The static position,
 * dbcount, tv and in-flight id sets are shared by every screen that extends this class.
 */
package com.galredor.qcapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends FragmentActivity {
 
	/**
	 * Order matters: openActivity's switch cases 0 to 6 map to these entries by index, and
	 * position indexes this array to pick the title.
	 */
	protected String[] listArray = { "Sites", "Profile Info", "Sync", "Map", "Site List","About Us","Logout"};
	protected FrameLayout frameLayout;
	/**
	 * Static, so the index stored by openActivity in one screen is what the next screen's onCreate
	 * reads to check and title its drawer entry.
	 */
	protected static int position;
	SharedPreferences.Editor editor;
	SharedPreferences pre;
	/**
	 * url is reassigned to visitURL before each visit upload and passed as the task parameter.
	 */
	String url,response,status;
	protected ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	/**
	 * db opens "Mydb", which holds pendingdatatbl; db1 opens "Mydatabase", which holds trbltckt
	 * and pendingdata.
	 */
	SQLiteDatabase db;
	SQLiteDatabase db1;
	/**
	 * The counter label inside the action bar's menu_list view. It stays null until
	 * onCreateOptionsMenu runs, and updatecount skips its work while it is null.
	 */
	public static TextView tv;
	Intent intent;
	/**
	 * Last count of rows read from pendingdatatbl, shared across screens and passed to
	 * mainActivity as the "dbcount" extra.
	 */
	static int dbcount;
	// Ids of the pending visits and track points whose upload is under way, so a second tap or a
	// network change, in this screen or another, skips them.
	static final Set<Integer> uploading = new HashSet<Integer>();
	static final Set<String> uploadingPoints = new HashSet<String>();
	Intent intentservice;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	/**
	 * Static and true only until the first BaseActivity onCreate in the process, so the automatic
	 * jump to the profile screen happens once.
	 */
	private static boolean isLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_drawer);
		
		try {
            // Any failure to register is printed and ignored. The receiver unregisters itself on
            // its first broadcast, so each activity instance handles at most one connectivity
            // change.
            registerReceiver(mConnReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	    
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		// Kept so that logout can stop TimeService.
		intentservice = new Intent(this, TimeService.class);
		pre=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		db=openOrCreateDatabase("Mydb", MODE_PRIVATE, null);
		// latlongilist, ImagePath and Camid each hold a packed list in one string; the upload code
		// splits them on "!" and ",".
		db.execSQL("create table if not exists pendingdatatbl(Id integer primary key autoincrement,Siteid varchar, latlongilist varchar, ImagePath varchar,LoginTime varchar,LogoutTime varchar,LatLong varchar,Count integer,Camid varchar)");
	
		db1 =openOrCreateDatabase("Mydatabase", MODE_PRIVATE, null);
		db1.execSQL("create table if not exists trbltckt(SiteId varchar, SiteName varchar, Location varchar, Latitude varchar, Longitude varchar, Ownername varchar, Contactnumber varchar, Radius varchar,Imagepath varchar)");
		db1.execSQL("create table if not exists pendingdata(Id integer primary key autoincrement,Userid varchar, Latitude varchar, Longitude varchar, Altitude varchar, Course varchar, Speed varchar, BatteryLevel varchar, DateTime varchar,Address varchar,Siteid varchar, Count integer)");
		// Counts the pending visits so the badge can show the number as soon as the menu is built.
		dbcount = (int) DatabaseUtils.queryNumEntries(db, "pendingdatatbl");
		
		frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// Each row's index equals the case number that openActivity switches on.
		mDrawerList.setAdapter(new ArrayAdapter(this,R.layout.sidemenu_item, listArray));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					mDrawerList.getChildAt(position).setBackgroundColor(Color.parseColor("#008fb3"));
					openActivity(position);
					}
				});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#008fb3")));
		// Ties the drawer to the action-bar home button. On close the title returns to
		// listArray[position]; on open it shows the app name. Both call invalidateOptionsMenu,
		// which rebuilds the menu through onCreateOptionsMenu and so re-reads the pending count.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.drawable.ic_launcher, 
				R.string.open_drawer,R.string.close_drawer) {

			public void onDrawerClosed(View view) {
				getActionBar().setTitle(listArray[position]);
				invalidateOptionsMenu();
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(getString(R.string.app_name));
				invalidateOptionsMenu();
				super.onDrawerOpened(drawerView);
			}
			public void onDrawerSlide(View drawerView, float slideOffset){
				super.onDrawerSlide(drawerView, slideOffset);
			}
			public void onDrawerStateChanged(int newState){
				super.onDrawerStateChanged(newState);
			}
		};
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
		// On the first launch, case 1 opens the profile screen and finishes this activity.
		if (isLaunch) {
			isLaunch = false;
			openActivity(1);
		}
	}
	
	/**
	 * Closes the drawer and records the chosen index in the static position before starting the
	 * matching screen. Case 0 starts mainActivity without finishing the current screen. Every
	 * other case calls finish first. finish only marks the activity to close, so startActivity
	 * after it still runs. Case 2 opens mainActivity with the "sync" extra, and case 6 logs out.
	 */
	protected void openActivity(int position) {
		
	mDrawerLayout.closeDrawer(mDrawerList);
	BaseActivity.this.position = position;
	switch (position) {
	
	case 0:
		
		startActivity(new Intent(this, mainActivity.class));
		break;
	case 1:
		
		finish();
		startActivity(new Intent(this, profileInfo.class));
		break;
	case 2:
		
		finish();
		startActivity(new Intent(this, mainActivity.class).putExtra("sync", "syncronise"));
		break;
	case 3:
		
		finish();
		startActivity(new Intent(this, MapActivity.class));
		break;
		
	case 4:
		
		finish();
		startActivity(new Intent(this, SiteinfoActivity.class));
		break;
	case 5:
		
		finish();
		startActivity(new Intent(this, AboutUs.class));
		break;
	case 6:
		// Logout: sets the stored login and site values to empty strings, stops TimeService, and
		// empties trbltckt, pendingdata and pendingdatatbl.
		editor=pre.edit();
		editor.putString("username", "");
		editor.putString("password", "");
		editor.putString("prestatus", "");
		editor.putString("lat", "");
		editor.putString("long", "");
		editor.putString("radius", "");
		editor.putString("siteid", "");
		editor.putString("userimage", "");
		editor.commit();
		stopService(intentservice);
		db1.execSQL("delete from trbltckt");
		db1.execSQL("delete from  pendingdata");
		db.execSQL("delete from  pendingdatatbl");
		finish();
		
		finish();
		// Starts SplashActivity, then sends the user to the launcher with NEW_TASK and CLEAR_TASK,
		// so the app is left in the background.
		Intent iLogOut = new Intent(this, SplashActivity.class);
		startActivity(iLogOut);
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory( Intent.CATEGORY_HOME );
		homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		startActivity(homeIntent);
		
		
		break;
	}
	}
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		
		 // The toggle handles the home button to open and close the drawer. The switch is empty,
		 // so every other item falls through to super.
		 if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			 return true;
		 }
		 switch (item.getItemId()) {
		 }
		 return super.onOptionsItemSelected(item);
	 }
	 
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
		 return super.onPrepareOptionsMenu(menu);
	 }
	 /**
	  * The back key always shows the exit dialog and returns true, which consumes the event so the
	  * default back handling never runs.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	 
	       switch(keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        	
	            dialogOnBackPress();
	            return true;
	        
	        }
	 
	        return super.onKeyDown(keyCode, event);
	    }

	    /**
	     * The dialog cannot be cancelled, so only Yes or No closes it. Yes finishes this screen,
	     * starts SplashActivity and then shows the launcher; No only dismisses the dialog.
	     */
	    protected void dialogOnBackPress() {
	 
	        new AlertDialog.Builder(this).setMessage("Are you sure you want to exit?")
	                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        BaseActivity.this.finish();
	                        Intent i = new Intent(BaseActivity.this, SplashActivity.class);
	                		startActivity(i);
	                		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	                		homeIntent.addCategory( Intent.CATEGORY_HOME );
	                		homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
	                		startActivity(homeIntent);
	                    }
	                }).setNegativeButton("No", null).show();
	    } 
	    
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        
	    	// Takes the custom action view of menu_list, stores its count_text in the static tv
	    	// and refreshes the badge from a fresh row count.
	    	getMenuInflater().inflate(R.menu.main, menu);
	    	View serverSubmit = menu.findItem(R.id.menu_list).getActionView();
	    	tv = (TextView) serverSubmit.findViewById(R.id.count_text);
	    	dbcount = (int) DatabaseUtils.queryNumEntries(db, "pendingdatatbl");
	    	try{
	    	updatecount(dbcount);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	// The anonymous listener registers itself as the view's click listener in its
	    	// constructor, so creating it is enough to wire up the tap.
	    	new MyMenuItemStuffListener(serverSubmit) {
	            @Override public void onClick(View v) {
	                System.out.println("Server Submit Triggered");
	            	
	            	dbcount = (int) DatabaseUtils.queryNumEntries(db, "pendingdatatbl");
	            	
	            	try{
	            		
	            		String uid = pre.getString("userid", "");
	            		// Each tap walks every pending visit and starts one multipart_upload per
	            		// unclaimed row on the thread pool, so several rows can upload at once.
	            		final Cursor c = db.rawQuery("select * from pendingdatatbl", null);
		            	if (c.moveToFirst())
		            	do {
		            		final int id = c.getInt(c.getColumnIndex("Id"));
		            		// add returns false when the id is already claimed, and the row is
		            		// skipped. Both this loop and onPostExecute, which releases the id,
		            		// run on the main thread.
		            		if (!uploading.add(id)) continue;
		            		final String siteid = c.getString(c.getColumnIndex("Siteid"));
		            		final String latlongi = c.getString(c.getColumnIndex("latlongilist"));
		            		final String paths = c.getString(c.getColumnIndex("ImagePath"));
		            		final String LoginTime = c.getString(c.getColumnIndex("LoginTime"));
		            		final String LogoutTime = c.getString(c.getColumnIndex("LogoutTime"));
		            		final String LatLong = c.getString(c.getColumnIndex("LatLong"));
		            		final String cid = c.getString(c.getColumnIndex("Camid"));
		            		System.out.println("latlongilist:"+latlongi);
		            		// A latlongilist of "p1!p2" gives two points; an ImagePath of
		            		// "a.jpg,b.jpg" gives two paths. If any of these three columns is
		            		// null, the split throws, and the outer catch stops starting uploads
		            		// for the rest of the rows in this pass.
		            		final String[] latlong = latlongi.split("!");
		            		final String[] img =  paths.split(",");
		            		final String[] Camid =  cid.split(",");
		            		// Records the time of the upload attempt in local time as yyyy-MM-dd
		            		// HH:mm:ss.
		            		String sdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		            		System.out.println("SiteID:"+siteid);
		            		System.out.println("LatLongi:"+Arrays.toString(latlong));
		            		
		            		multipart_upload upload = new multipart_upload(BaseActivity.this, siteid,latlong,img,LoginTime,LogoutTime,LatLong,uid,sdate,db,id,Camid){
		            			@Override
		            			protected void onPostExecute(String str){
		            				// Releases the claim before any branch, so a failed or
		            				// unanswered upload can be retried on the next tap or
		            				// connection.
		            				uploading.remove(id);
		            				try{
		            				
		            					// 404 shows "Server not found", finishes this screen and
		            					// reopens mainActivity with CLEAR_TOP and the current
		            					// count.
		            					if(statuscode==404){
		            					
		            						dbcount = (int) DatabaseUtils.queryNumEntries(db2, "pendingdatatbl");
		            						Toast.makeText(context,"Server not found",Toast.LENGTH_LONG).show();
		            						finish();
		            						Intent i = new Intent(getApplicationContext(), mainActivity.class);
		            						i.putExtra("dbcount", dbcount);
		            						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            						startActivity(i);
		            					}
		            					// On 200, only an exact, case-sensitive "Success" deletes
		            					// the row; mainActivity is reopened only once no rows
		            					// remain. Any other 200 body keeps the row and reopens
		            					// mainActivity with the count. Other status codes do
		            					// nothing beyond the release above.
		            					if(statuscode==200 ){
		            						if(Response.equals("Success")){
		            							Toast.makeText(context, "Sent successfully",Toast.LENGTH_LONG).show();
		            							db2.execSQL("delete from pendingdatatbl where Id = "+id);
		            							dbcount = (int) DatabaseUtils.queryNumEntries(db2, "pendingdatatbl");
		            							if(dbcount==0){
		            								finish();
		            								Intent i = new Intent(getApplicationContext(), mainActivity.class);
		            								i.putExtra("dbcount", dbcount);
		            								startActivity(i);
		            								c.moveToLast();
		            							}
		            						}else{
		            							Toast.makeText(context, "Failure", Toast.LENGTH_LONG).show();
		            							dbcount = (int) DatabaseUtils.queryNumEntries(db2, "pendingdatatbl");
		            							Intent i = new Intent(getApplicationContext(), mainActivity.class);
		            							i.putExtra("dbcount", dbcount);
		            							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            							startActivity(i);
		            						}
		            					}
		            				}catch(Exception e){
		            					e.printStackTrace();
		            				}
		            			}
		            			
		            		};
		            		url = ApplicationConstants.visitURL;
		            		// THREAD_POOL_EXECUTOR runs the tasks in parallel instead of on
		            		// AsyncTask's default serial executor.
		            		upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
						}while(c.moveToNext());
		            	c.close();
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
					
		           
				}
	        };
	    	return super.onCreateOptionsMenu(menu);
		}
	    
	    /**
	     * Binds itself as the click listener of the view it is given. This class registers only
	     * the click listener; onLongClick returns true and does nothing else.
	     */
	    abstract class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
	        private View view;
			abstract public void onClick(View v);
	        @Override
	        public boolean onLongClick(View v) {
	           
	            return true;
	        }

	        MyMenuItemStuffListener(View view) {
	            this.view = view;
	            view.setOnClickListener(this);
	            
	        }
	    }
	    
	    /**
	     * A count of 0 hides the badge, and any other count shows it, so 3 displays "3". While tv
	     * is null the call does nothing.
	     */
	    public void updatecount(int dbcount){
			try{
			if(tv!=null){
				if(dbcount==0){
					tv.setVisibility(View.INVISIBLE);
				}else{
					tv.setVisibility(View.VISIBLE);
					tv.setText(Integer.toString(dbcount));
				}
			}
	    	}catch(NullPointerException e){
				System.out.println("nullpointerexception");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // If onReceive has already unregistered the receiver, this call throws
	        // IllegalArgumentException, which is ignored.
	        try {
	            unregisterReceiver(mConnReceiver);
	        } catch (IllegalArgumentException e) {
	        }
	    }
	    
	    private BroadcastReceiver mConnReceiver =
		         new BroadcastReceiver() {
		             @Override
		             public void onReceive(Context context, Intent intent) {
		                 // Unregisters first, so this activity instance ignores later network
		                 // changes; activities created afterwards register their own receiver.
		                 unregisterReceiver(this);
		                 NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	 	        	        // When connected, it uploads pending visits and then pending track
	 	        	        // points. When disconnected, it only refreshes the badge.
	 	        	        if (netInfo.isConnected()) {
	 	        	        		
	 	        	        			dbcount = (int) DatabaseUtils.queryNumEntries(db, "pendingdatatbl");
	 	        	        			try{
	 	        			    		
	 	        			    		String uid = pre.getString("userid", "");
	 	        			    		
	 	        			    		final Cursor c = db.rawQuery("select * from pendingdatatbl", null);
	 	        			    		
	 	        			    		// Follows the tap path's loop with two differences:
	 	        			    		// "Success" is matched ignoring case, and after a
	 	        			    		// successful upload the row's image files are deleted.
	 	        			    		if(c.getCount()>0){
	 	        			    			c.moveToFirst();

		 	        			    		do {
		 	        			    			final int id = c.getInt(c.getColumnIndex("Id"));
		 	        			    			if (!uploading.add(id)) continue;
		 	        			        		final String siteid = c.getString(c.getColumnIndex("Siteid"));
		 	        			        		final String latlongi = c.getString(c.getColumnIndex("latlongilist"));
		 	        			        		final String paths = c.getString(c.getColumnIndex("ImagePath"));
		 	        			        		final String LoginTime = c.getString(c.getColumnIndex("LoginTime"));
		 	        			        		final String LogoutTime = c.getString(c.getColumnIndex("LogoutTime"));
		 	        			        		final String LatLong = c.getString(c.getColumnIndex("LatLong"));
		 	        			        		final String cid = c.getString(c.getColumnIndex("Camid"));
		 	        			        		final String[] latlong = latlongi.split("!");
		 	        			        		final String[] img =  paths.split(",");
		 	        			        		final String[] Camid =  cid.split(",");
		 	        			        		String sdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		 	        			        		System.out.println("SiteID111:"+siteid);
		 	        			        		System.out.println("LatLongi111:"+Arrays.toString(latlong));
		 	        			        		
		 	        			        		multipart_upload upload = new multipart_upload(BaseActivity.this, siteid, latlong, img,LoginTime,LogoutTime,LatLong,uid,sdate,db,id, Camid){
		 	        			        			@Override
		 	        			        			protected void onPostExecute(String str){
		 	        			        				uploading.remove(id);
		 	        			        				try{
		 	        			        					if(statuscode==404){
			 	        			        					dbcount = (int) DatabaseUtils.queryNumEntries(db2, "pendingdatatbl");
			 	        			        					Toast.makeText(context,"Server not found",Toast.LENGTH_LONG).show();
			 	        			        					finish();
					 	        		        				Intent i = new Intent(getApplicationContext(), mainActivity.class);
			 	        			        					i.putExtra("dbcount", dbcount);
			 	        			        					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 	        		        				startActivity(i);
				 	        		        				}
		 	        			        					if(statuscode==200){
		 	        			        						if(Response.equalsIgnoreCase("Success")){
		 	        			        							Toast.makeText(context, "Sent successfully",Toast.LENGTH_LONG).show();
		 	        			        							db2.execSQL("delete from pendingdatatbl where Id = "+id);
		 	        			                   					
		 	        			                   					// Each path is deleted on its own, and the result is
		 	        			                   					// not checked, so a file that is missing or cannot
		 	        			                   					// be deleted does not stop the loop.
		 	        			                   					for(int i=0;i<img.length;i++){
		 	        			                   						String path = img[i];
		 	        			                   						if(path!=null){
		 	        			                   							File file = new File(path);
		 	        			                   							boolean deleted = file.delete();
		 	        			                   						}
		 	        			                   					}
		 	        			                   					// Removes the site's folder under the public
		 	        			                   					// Pictures directory only when listFiles returns an
		 	        			                   					// empty array. A null result, for a missing or
		 	        			                   					// unreadable folder, leaves it alone.
		 	        			                   					File dir = new File(Environment.getExternalStoragePublicDirectory(
		 	        			                   					        Environment.DIRECTORY_PICTURES), siteid);
		 	        			                   					File[] files = dir.listFiles();
		 	        			                   					if(files!=null && files.length==0){
		 	        			                   						boolean deleted = dir.delete();
		 	        			                   					}
		 	        			                   					
		 	        			                   					dbcount = (int) DatabaseUtils.queryNumEntries(db2, "pendingdatatbl");
		 	        			                   					if(dbcount==0){
		 	        			                   						finish();
		 	        				        		    				Intent i = new Intent(getApplicationContext(), mainActivity.class);
		 	        			                   						i.putExtra("dbcount", dbcount);
		 	        				        		    				startActivity(i);
		 	        				        		    				c.moveToLast();
		 	        			                   					}
		 	        			                   					
		 	        			        						}else{
		 	        			        							
		 	        			        							Toast.makeText(context, "Failure", Toast.LENGTH_LONG).show();
		 	        			        							dbcount = (int) DatabaseUtils.queryNumEntries(db2, "pendingdatatbl");
		 	        			        							Intent i = new Intent(getApplicationContext(), mainActivity.class);
		 	        			        							i.putExtra("dbcount", dbcount);
		 	        			        							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 	        				        		    			startActivity(i);
		 	        			        							
		 	        			        						}
		 	        			        					}
		 	        			        				}catch(Exception e){
		 	        			        					e.printStackTrace();
		 	        			        				}
		 	        			        			}
		 	        			        			
		 	        			        		};
		 	        			        		url = ApplicationConstants.visitURL;
		 	        			  	    	upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		 	        			    			}while(c.moveToNext());
	 	        			    		}
	 	        			    		c.close();
	 	        			    		
	 	        			    		
	 	        			    	}catch(Exception e){
	 	        			    		e.printStackTrace();
	 	        			    	}
	 	        			    	
	 	        			    	
	 	        			    	try{
				        		// Track points are read in ascending Count order and claimed by
				        		// their Id as a string in uploadingPoints. Each is sent with
				        		// multipart_upload3 to trackerurl, with "1" passed in a fixed
				        		// position.
				        		Cursor c=db1.rawQuery("select * from pendingdata order by Count", null);
				        		
				        		if(c.getCount()>0){
				        			c.moveToFirst();
				        			do{
				        				final String rowid=c.getString(c.getColumnIndex("Id"));
				        				if (!uploadingPoints.add(rowid)) continue;
				        				final String userid=c.getString(c.getColumnIndex("Userid"));
				        				final String latitude=c.getString(c.getColumnIndex("Latitude"));
				        				final String longitude=c.getString(c.getColumnIndex("Longitude"));
				        				final String altitude=c.getString(c.getColumnIndex("Altitude"));
				        				final String course=c.getString(c.getColumnIndex("Course"));
				        				final String speed=c.getString(c.getColumnIndex("Speed"));
				        				final String batterylevel=c.getString(c.getColumnIndex("BatteryLevel"));
				        				final String datetime=c.getString(c.getColumnIndex("DateTime"));
				        				final String address=c.getString(c.getColumnIndex("Address"));
				        			    final String siteid=c.getString(c.getColumnIndex("Siteid"));
				        				final int cnt=c.getInt(c.getColumnIndex("Count"));
				        				
				        				multipart_upload3 upload = new multipart_upload3(getApplicationContext(),  userid, latitude,  longitude,
				     				    		 altitude,  course,  speed,  batterylevel,
				     				    		 datetime,  "1",  address,  siteid, cnt){
				     				    		@Override
				     				    		protected void onPostExecute(String str){
				     				    			uploadingPoints.remove(rowid);
				     				    			try{
				     				    				// No status code is checked here. Only a "Success"
				     				    				// body, in any case, deletes the row; any other
				     				    				// answer keeps it for the next connection.
				     				    				if(Response.equalsIgnoreCase("Success")){
				     				    					Toast.makeText(context, "Sent successfully",Toast.LENGTH_LONG).show();
				     				    					db1.execSQL("delete from pendingdata where Id = "+rowid);
				     									}
				     				    			}catch(Exception e){
				     				    				e.printStackTrace();
				     				    			}
				     				    		}
				     				    	
				     				    	};
				     				    	upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationConstants.trackerurl);
				        			}while(c.moveToNext());
				        		}
				        		c.close();
				        		
				        		
				        		}catch(Exception e){
				        			e.printStackTrace();
				        		}
	 	        			}
	 	        	        else{
	 	        	        	// Offline, it only recounts pendingdatatbl and updates the badge.
	 	        	        	dbcount = (int) DatabaseUtils.queryNumEntries(db, "pendingdatatbl");
	 	        	        	try{
	 	                			updatecount(dbcount);
	 	                			}catch(Exception e){
	 	                				e.printStackTrace();
	 	                			}
	 	        	        }
		             }
		         };

}
