/*
 * Main screen that lists sites from a local SQLite cache and lets the user photograph a chosen
 * site. onCreate opens two databases, reads the login values from the default SharedPreferences,
 * and stores any visit data handed over in the launching Intent into pendingdatatbl. It then
 * either shows the cached sites from trbltckt or, when a sync is requested or the cache is empty
 * and a network is up, starts AsyncListViewLoader and AsyncListViewLoader1, which download sites
 * and items into SQLite and refresh the shared list al and its adapter. Tapping a row starts the
 * camera, and onActivityResult uploads the photo through multipart_upload5 and opens
 * PhotosActivity. checkAppVersion compares the installed version with a Play Store version and
 * shows a dialog that closes the app when they differ.
 */
package com.galredor.qcapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class mainActivity extends BaseActivity implements SearchView.OnQueryTextListener{

    private static String APPLICATION_ID = "com.galredor.qcapp.provider";
    /**
     * Passed to FileProvider.getUriForFile; it must match a provider authority declared for this
     * app, or getUriForFile throws IllegalArgumentException.
     */
    static final String AUTHORITY = "com.galredor.qcapp.provider";
    public static ScheduledExecutorService scheduleTaskExecutor;
    EditText etext1;
    private Context context;
    SharedPreferences pre;
    /**
     * Shared with AsyncListViewLoader, which writes the duty times and intervals through it from
     * its background thread and commits them.
     */
    SharedPreferences.Editor editor;
    /**
     * dbcount is the number of rows in trbltckt when onCreate runs, and it decides between showing
     * the cache and downloading.
     */
    int dbcount, countarr;
    /**
     * db is "Mydatabase", which holds trbltckt, itemstable and userdetails; db1 is "Mydb", which
     * holds only pendingdatatbl.
     */
    SQLiteDatabase db,db1;
    /**
     * These are loaded from preferences in onCreate. username and userid go out as request headers
     * for the site download, customerid goes out for the item download, and a non-empty
     * geofencingsiteid narrows the list in filterarraylist.
     */
    String username, password, userid,userimage,customerid,geofencingsiteid;
    private SessionManager sessionManager;
    /**
     * Holds the update dialog so that onDestroy can dismiss it.
     */
    private AlertDialog alertDialog;
    private boolean firstResult = false;
    String itemurl;
    /**
     * Filled from fence_duration by AsyncListViewLoader and saved to preferences as
     * "geofencinginterval".
     */
    String geofencinginterval;
    private String currentVersionCheck = "";
    /**
     * Set from the first object of the response's data1 array in AsyncListViewLoader, then saved
     * to userdetails and to preferences.
     */
    String dutystarttime, dutyendtime, trackinginterval;

    static File imagePath;
    String Siteid = "";
    /**
     * Set by camera(); on devices below Android N, onActivityResult reads the photo's file path
     * back from this Uri.
     */
    private Uri currentImageUri;
    Boolean s = true;
    /**
     * listviewsid and listviewsname are set when a row is tapped and read in onActivityResult.
     * sync, sid, latlongilist, imgpath, logintime, logouttime and latlong come from the launching
     * Intent, and mCurrentPhotoPath holds the photo file path on Android N and later.
     */
    String listviewsid, listviewsname, picturePath, ticketid, latlongilist,
            logintime, logouttime, imgpath, sync, latlong,sid,siteurl,
            message, s1, s2, s3,tglstatus,currentImagePath = "",mCurrentPhotoPath,email,path;
    /**
     * Backs the list adapter; the copies shown to the user carry a "Site ID" header row at index
     * 0.
     */
    ArrayList<Contact> al;
    GPSTracker gpsTracker,gps;
    ListView lView;
    SimpleAdapter sadapter;
    SearchView search_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "if not exists" form keeps existing rows across launches, so the site cache survives
        // restarts.
        db = openOrCreateDatabase("Mydatabase", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists trbltckt(SiteId varchar, SiteName varchar, Location varchar, Latitude varchar, Longitude varchar, Ownername varchar, Contactnumber varchar, Radius varchar,Imagepath varchar)");
        db1 = openOrCreateDatabase("Mydb", Context.MODE_PRIVATE, null);
        db1.execSQL("create table if not exists pendingdatatbl(Id integer primary key autoincrement,Siteid varchar, latlongilist varchar, ImagePath varchar,LoginTime varchar,LogoutTime varchar,LatLong varchar,Camid varchar)");
        // itemstable lives in db, which is why AsyncListViewLoader1 is given db rather than db1.
        db.execSQL("create table if not exists itemstable(Itemid varchar, ItemName varchar, CamName varchar)");
        db.execSQL("create table if not exists userdetails(Id integer primary key autoincrement,Userid varchar, Username varchar, Password varchar, Dutystarttime varchar, Dutyendtime varchar, Trackinginterval varchar, Profilepicture varchar)");
        pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pre.edit();

        // The tracker gets the activity and db; its getIsGPSTrackingEnabled result decides whether
        // a row tap opens the camera or the location prompt.
        gpsTracker = new GPSTracker(mainActivity.this, db);

        username = pre.getString("username", "");
        userid = pre.getString("userid", "");
        password = pre.getString("password", "");
        userimage = pre.getString("imagepath", "");
        customerid = pre.getString("customerid", "");
        // The default "" turns off site filtering in filterarraylist.
        geofencingsiteid = pre.getString("siteid", "");

        // frameLayout, mDrawerList, position and listArray are inherited from BaseActivity.
        getLayoutInflater().inflate(R.layout.main_activity, frameLayout);
        context = this;
        sessionManager = new SessionManager(this);
        // This runs after sessionManager and context are assigned, because checkAppVersion uses
        // both: context goes to ForceUpdateAsync and is cast to Activity in appUpdateDialog.
        checkAppVersion();
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);

        lView = (ListView) findViewById(R.id.listview);
        search_view = (SearchView) findViewById(R.id.search_view);
        // al starts empty. On the download path it stays empty until
        // AsyncListViewLoader.onPostExecute adds the fetched sites.
        al = new ArrayList<Contact>();

        dbcount = (int) DatabaseUtils.queryNumEntries(db, "trbltckt");

//---------------------------------------------To store pending data passed in the intent-----------------------------------------------------
         try {
                 if (getIntent().getExtras() != null) {
                     // A "sync" extra of any value forces a download even when the cache already
                     // has rows.
                     sync = getIntent().getExtras().getString("sync");
                    sid = getIntent().getExtras().getString("siteid");
                    latlongilist = getIntent().getExtras().getString("latlist");
                    imgpath = getIntent().getExtras().getString("imagepath");
                logintime = getIntent().getExtras().getString("logintime");
                logouttime = getIntent().getExtras().getString("logouttime");
                    latlong = getIntent().getExtras().getString("latlong");
                    String camid = getIntent().getExtras().getString("camid");
                System.out.println("latlongilist :::::::::"+latlongilist);
                    // A recreated screen (savedInstanceState set) has stored this visit already.
                    if(sid!=null && savedInstanceState == null) {
                        // Each extra that is absent reaches String.valueOf as null and is stored
                        // as the text "null". The siteid is bound directly because the check above
                        // guarantees it is not null.
                        db1.execSQL("insert into pendingdatatbl(Siteid,latlongilist, ImagePath,LoginTime,LogoutTime,LatLong,Camid) values(?,?,?,?,?,?,?)",
                                new Object[]{sid, String.valueOf(latlongilist), String.valueOf(imgpath), String.valueOf(logintime), String.valueOf(logouttime), String.valueOf(latlong), String.valueOf(camid)});
                    }

            }


            // For example, with sync null and 12 cached rows the cache is shown and nothing is
            // downloaded.
            if (sync == null && dbcount > 0) {
                try {
                    al = new Database().retriveDataFromdb("trbltckt", db);
                    al = filterarraylist(al);
                    // The header row is inserted after filtering so that the site id filter can
                    // never drop it; the click listener skips position 0 for the same reason.
                    al.add(0, new Contact("Site ID", "Site Name", "Location", "", "", "", "",""));
                    sadapter = new SimpleAdapter(al, mainActivity.this, db);
                    lView.setAdapter(sadapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if(sync!=null||dbcount == 0&&sync == null){
                System.out.println("#######"+sync);
                System.out.println("*********"+dbcount);

                ConnectivityManager conManger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // A device without a mobile or wifi radio has no NetworkInfo for it: taken as disconnected.
                NetworkInfo mobileInfo = conManger.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conManger.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
                NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
                // A network that is only CONNECTING still counts as online, so the download is
                // attempted while the link is coming up.
                if (mobile == NetworkInfo.State.CONNECTED
                        || mobile == NetworkInfo.State.CONNECTING
                        || wifi == NetworkInfo.State.CONNECTING
                        || wifi == NetworkInfo.State.CONNECTED) {
                    siteurl = ApplicationConstants.syncURL;
                    // execute() queues both tasks on AsyncTask's default serial executor, so the
                    // item download starts only after the site download finishes.
                    new AsyncListViewLoader(Siteid, mainActivity.this, db,username).execute(siteurl);
                    itemurl = ApplicationConstants.syncitemURL;
                    new AsyncListViewLoader1(mainActivity.this,customerid,db).execute(itemurl);

                    try {
                        // The adapter is built now, on the still-empty list, so that
                        // AsyncListViewLoader.onPostExecute has one to update through setItemList.
                        al = filterarraylist(al);
                        sadapter = new SimpleAdapter(al, this, db);
                        lView.setAdapter(sadapter);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                else if (mobile == NetworkInfo.State.DISCONNECTED
                        || wifi == NetworkInfo.State.DISCONNECTED) {

                    Toast.makeText(this, " Not connected..Try later ", Toast.LENGTH_LONG).show();

                    al = new Database().retriveDataFromdb("trbltckt", db);
                    al = filterarraylist(al);
                    al.add(0, new Contact("Site ID", "Site Name", "Location", "", "", "", "",""));
                    sadapter = new SimpleAdapter(al, mainActivity.this, db);
                    lView.setAdapter(sadapter);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header row and is not a site.
                    if (position != 0) {
                        if (gpsTracker.getIsGPSTrackingEnabled()) {
                            // The site id and name are read back from the row's views rather than
                            // from al. The adapter may be filtered, so a position in the list need
                            // not match the same index in al.
                            final View v = sadapter.getView(position, view, parent);
                            TextView siteid = (TextView) v.findViewById(R.id.siteid);
                            TextView alarm = (TextView) v.findViewById(R.id.alarm);
                            listviewsid = siteid.getText().toString();
                            listviewsname = alarm.getText().toString();
                            // Only the text before the first comma is kept; for example, "Tower
                            // A,Main Rd" becomes "Tower A".
                            final String[] split = listviewsname.split(",");
                            listviewsname = split[0];
                            // The site fields must be set before the camera starts, because
                            // onActivityResult uses them for the upload and for PhotosActivity.
                            camera();
                        }
                        else {
                            // The prompt only opens the location settings screen; after enabling
                            // location the user has to tap the row again.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.this);
                            final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                            final String message = "Location is disabled in your device. Enable it?";

                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Enable Location",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface d, final int id) {
                                                    final Intent i = new Intent(action);
                                                    startActivity(i);
                                                }
                                            });
                            builder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface d, final int id) {
                                            d.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }



        search_view.setOnQueryTextListener(mainActivity.this);

    }
    @Override
    public boolean onQueryTextChange(String query) {

        try{
        // Any exception here, such as no adapter having been built yet, is logged and the query is
        // ignored.
        this.sadapter.getFilter().filter(query);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returning false leaves SearchView's own handling of the text change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change, so submitting does nothing extra.
        return false;
    }
    /**
     * getString throws JSONException when a key is missing. In AsyncListViewLoader1.doInBackground
     * that ends the parse, and only the items converted before the bad entry are returned.
     */
    private Dynamic_Itemrow convertItem(JSONObject jsonObject) throws JSONException {
        String itemid = jsonObject.getString("item_id");
        String itemname = jsonObject.getString("item_name");
		String itemcam = jsonObject.getString("img_title_name");

        return new Dynamic_Itemrow(itemid, itemname, itemcam);
    }

    /**
     * A site is kept only when its id equals the stored geofence id exactly; for example, the id
     * "S12" with sites S10 and S12 yields [S12]. When no id is stored, the same list object comes
     * back instead of a copy, so the caller's later al.add(0, header) also changes the list that
     * was passed in.
     */
    public ArrayList<Contact> filterarraylist(ArrayList<Contact> sites) {
        System.out.println("filter siteid: "+geofencingsiteid+" : "+sites.size());
        ArrayList<Contact> listadpt = new ArrayList<Contact>();
        if (geofencingsiteid.length() > 0) {

            for (int i = 0; i < sites.size(); i++) {
                Contact site = sites.get(i);

                System.out.println("filter: "+site.getSiteid());
                if ((site.getSiteid().equals(geofencingsiteid) )) {
                    System.out.println("filter true: "+site.getSiteid());
                    listadpt.add(site);
                }
            }
        } else {
            listadpt = sites;
        }
        return listadpt;
    }




//-------------------------------------------------------  Capturing Image ------------------------------------------------------------------------------

    public void camera() {
        try {

            Intent snapShot = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // These flags let the camera app write the photo through the content Uri.
                snapShot.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Images");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                // The name resolves to the second; two captures in the same second reuse the
                // existing file, because createNewFile is skipped.
                String imageName = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageNameEndWidth = imageName + ".jpg";


                File file = new File(mediaStorageDir, imageNameEndWidth);
                if (!file.exists()) {
                    file.createNewFile();
                }
                mCurrentPhotoPath = file.getAbsolutePath();
                currentImageUri = FileProvider.getUriForFile(mainActivity.this, AUTHORITY, file);
                snapShot.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
            } else {
                // Older versions save into Pictures/img, while Android N and later use an Images
                // folder at the storage root.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "img");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                String imageName = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageNameEndWidth = imageName + ".jpg";
                File file = new File(mediaStorageDir, imageNameEndWidth);
                if (!file.exists()) {
                    file.createNewFile();
                }
                currentImageUri = Uri.fromFile(file);
                snapShot.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
            }
            // onActivityResult does not check request code 1; it treats any result other than
            // RESULT_CANCELED as a photo.
            startActivityForResult(snapShot, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a timestamped File in Pictures/img and records its path in mCurrentPhotoPath, without
     * creating the folder or the file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "img");
        String imageNameEndWidth = timeStamp + ".jpg";


        File file = new File(mediaStorageDir, imageNameEndWidth);

        mCurrentPhotoPath = file.getAbsolutePath();
        return file;
    }

    /**
     * Creates Pictures/img and an "img_"-prefixed file, stores the folder in the static imagePath
     * and returns a content Uri. It returns null when the folder cannot be made, or when
     * getUriForFile rejects the file with IllegalArgumentException because it lies outside the
     * provider's configured paths.
     */
    private Uri getImageFileUri() {
        imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "img");

        if (!imagePath.exists()) {
            if (!imagePath.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaFile = new File(imagePath, "img_"+ timeStamp + ".jpg");
        if (!mediaFile.exists()) {

            try {
                mediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(mainActivity.this, AUTHORITY, mediaFile);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel continues, including results from apps that return no
        // data Intent; the photo location comes from the fields set in camera(), not from data.
        if (resultCode != RESULT_CANCELED) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // camera() made this file Uri from the photo's file.
                    picturePath = currentImageUri.getPath();
                } else {

                    picturePath = mCurrentPhotoPath;

                }
                // The upload runs in the background while PhotosActivity is opened straight away.
                // The overridden onPostExecute runs on the UI thread and reads the Response field
                // that multipart_upload5 fills, comparing it with "Success" ignoring case.
                new multipart_upload5(getApplicationContext(), listviewsid, userid, picturePath) {

                    @Override
                    protected void onPostExecute(String s) {
                        try {
                            if (Response.equalsIgnoreCase("Success")) {

                                // context is this activity, so the toast can still be shown after
                                // PhotosActivity has been started.
                                Toast.makeText(context, "image sent", Toast.LENGTH_SHORT).show();
                            }
                            else
                                {
                                Toast.makeText(context, " Failure to sent", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(ApplicationConstants.siteimageURL);

                // The time at which the photo returns, formatted as yyyy-MM-dd HH:mm:ss, is passed
                // to PhotosActivity as the login time.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                Intent photos = new Intent(getApplicationContext(), PhotosActivity.class);
                photos.putExtra("sid", listviewsid);
                photos.putExtra("sname", listviewsname);
                photos.putExtra("logintime", timestamp);
                startActivity(photos);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The installed versionName is saved first. If no Play Store version has been stored yet and a
     * network is available, ForceUpdateAsync fetches one. Otherwise the stored store version is
     * compared with the installed one using exact equals, and any difference, whichever is newer,
     * shows the update dialog.
     */
    public void checkAppVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pInfo = null;
        }
        // pInfo is null only when the package lookup fails, which is not expected for this app's
        // own package.
        String versionName = pInfo.versionName;

        if (versionName != null && !versionName.isEmpty()) {
            sessionManager.setAppVersion(versionName);
        }

        if (sessionManager.getPlayStoreAppVersion().isEmpty()) {
            try {
                if (Utils.isNetworkAvailable(context))
                    new ForceUpdateAsync(sessionManager.getAppVersion(), context).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // ForceUpdateAsync stores a store version only when it differs from the installed one,
            // so this branch runs only after such a mismatch has been recorded; when the versions
            // match, the fetch is repeated on the next launch.
            if (!sessionManager.getPlayStoreAppVersion().equals(versionName)) {
                appUpdateDialog();
            }
        }
        Log.e("Current Version", " " + versionName);
    }

    /**
     * Fetches this app's public Play Store page with Jsoup and takes the text of the first element
     * matching a CSS selector as the latest version. The JSONObject passed through the task is
     * always empty; only latestVersion carries the result.
     */
    public class ForceUpdateAsync extends AsyncTask<String, String, JSONObject> {
        private String latestVersion;
        private String currentVersion;
        private Context context;

        public ForceUpdateAsync(String currentVersion, Context context) {
            this.currentVersion = currentVersion;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The 30000 ms timeout gives the page 30 seconds to load. On an IOException,
                // latestVersion stays null and onPostExecute shows nothing.
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
                Log.e("latestVersion", "---" + latestVersion);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                if (latestVersion != null) {
                    // The comparison is against the version passed in at construction and ignores
                    // case, unlike the exact equals used in checkAppVersion.
                    if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                        System.out.println("LatestVersion"+ latestVersion);
                        // The mismatching version is remembered, so later launches show the dialog
                        // from checkAppVersion without another fetch.
                        sessionManager.setPlayStoreAppVersion(latestVersion);
                        appUpdateDialog();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and whose only button closes the app:
     * finishAffinity finishes this task's activities on API 16 and later, then System.exit(0) ends
     * the process. The dialog is shown only while the activity is not finishing, and a
     * BadTokenException from a window that is already gone is ignored.
     */
    private void appUpdateDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Warning!!!");
            builder.setMessage("Please update QC App from PlayStore...");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface boxDialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    }
                    System.exit(0);
                }
            });

            try {
                if (!((Activity) context).isFinishing()) {
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Dismissing here keeps the update dialog from staying attached to the window of a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Shows a "Loading..." progress dialog with "Start" and "Close" toasts around a background
     * step that returns null.
     */
    class AsyncListFirstTime extends AsyncTask<String, Void, List<Contact>> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mainActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            Toast.makeText(mainActivity.this, "Start", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(List<Contact> content) {
            super.onPostExecute(content);
            progressDialog.dismiss();
            Toast.makeText(mainActivity.this, "Close", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected List<Contact> doInBackground(String... params) {
            return null;
        }
    }




    /**
     * Downloads sites with username and userid request headers and reads each response line as
     * JSON with a "datas" array of sites and a "data1" array of duty settings. The settings are
     * saved to userdetails and preferences, the intentservice is started, and trbltckt is replaced
     * when the download produced any site. The returned list is merged into al on the UI thread.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, List<Contact>> {
        /**
         * The dialog is created with the task, and the task is constructed on the UI thread in
         * onCreate.
         */
        private ProgressDialog dialog = new ProgressDialog(mainActivity.this);
        String str,username;
        Context cont;
        SQLiteDatabase db2;
        Database d1;
        String Ticketid;
        public AsyncListViewLoader(String str, Context cont, SQLiteDatabase db2, String username) {
            this.str = str;
            this.cont = cont;
            this.db2 = db2;
            this.d1 = new Database();
            this.username = username;
        }

        @Override
        protected void onPostExecute(final List<Contact> result) {
            try {
                super.onPostExecute(result);

                // On the download path al was empty, so after this it holds only the fetched
                // sites; it is then filtered, and the header row is placed at index 0.
                al.addAll(result);
                al = filterarraylist(al);
                al.add(0, new Contact("Site ID", "Site Name", "Location", "", "", "", "", ""));
                // The existing adapter created in onCreate is updated in place rather than
                // replaced.
                sadapter.setItemList(al);
                sadapter.notifyDataSetChanged();
                lView.invalidateViews();
                try {
                    // A failure to dismiss, such as when the activity's window is gone, is
                    // ignored, and the dialog is dropped either way.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                System.out.println("Local DB Size" + al.size());
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog.setMessage("Downloading Sites...");
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected List<Contact> doInBackground(String... params) {
            List<Contact> contentArray = new ArrayList<Contact>();
            try {
                System.out.println("URL::"+params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                System.out.println("URL::"+userid+" username: " + username);
                conn.setRequestProperty("username", username);
                conn.setRequestProperty("userid", userid);
                conn.connect();
                Log.e("Url", "-->" + conn.getURL());
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String temp;
                // Each line is parsed as its own JSON object. Sites from every line accumulate,
                // while the duty values are overwritten, so the last line's values win; for
                // example, two lines with 3 sites each give 6 sites.
                while ((temp = rd.readLine()) != null) {
                    JSONObject jsn = new JSONObject(temp);
                    JSONArray jsonArray = jsn.getJSONArray("datas");
                    System.out.println("datas: "+jsonArray);
                    JSONArray jsonArray1 = jsn.getJSONArray("data1");
                    System.out.println("data1: "+jsonArray1);
                    // An empty data1 array makes getJSONObject(0) throw. The outer catch then
                    // returns the sites parsed from earlier lines and skips every database and
                    // preference write below.
                    JSONObject data2 = jsonArray1.getJSONObject(0);
                    System.out.println("data222: "+data2);
                    // optString yields "" for a missing key, so absent settings are saved as empty
                    // strings.
                    dutystarttime = data2.optString("duty_starttime");
                    dutyendtime = data2.optString("duty_endtime");
                    trackinginterval = data2.optString("tracking_interval");
                    geofencinginterval = data2.optString("fence_duration");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            contentArray.add(convertContact(jsonArray
                                    .getJSONObject(i)));

                        }
                    }
                }
                rd.close();
                conn.disconnect();


                try {

                        // A new userdetails row is added on every successful download, since Id
                        // autoincrements and nothing is deleted first.
                        db2.execSQL("insert into userdetails(Userid , Username , Password , Dutystarttime , Dutyendtime , Trackinginterval , Profilepicture) values(?,?,?,?,?,?,?)",
                                new Object[]{String.valueOf(userid), String.valueOf(username), String.valueOf(password), String.valueOf(dutystarttime), String.valueOf(dutyendtime), String.valueOf(trackinginterval), String.valueOf(userimage)});
                        editor.putString("dutystarttime", dutystarttime);
                        editor.putString("dutyendtime", dutyendtime);
                        editor.putString("interval", trackinginterval);
                        editor.putString("geofencinginterval", geofencinginterval);
                        editor.commit();


                    // The service is started only after the new duty times and intervals have been
                    // committed to preferences.
                    startService(intentservice);

                    long count = DatabaseUtils.queryNumEntries(db2, "trbltckt");
                    try {
                        int dbcount = (int) count;
                        // The cache is cleared and refilled only when the download returned at
                        // least one site; an empty download leaves the old rows in place.
                        if (contentArray.size() > 0) {
                            if (dbcount > 0) {
                                db2.execSQL("delete from trbltckt");
                            }

                            try {
                                for (int i = 0; i < contentArray.size(); i++) {
                                    Contact con = contentArray.get(i);
                                    // Quotes and newlines are removed because the values are
                                    // spliced into quoted SQL literals below, where a stray '
                                    // would end the literal; for example, "O'Neil" is stored as
                                    // "ONeil".
                                    String siteid = con.getSiteid().replace("'", "").replace("\n", "");
                                    String sitename = con.getSitename().replace("'", "").replace("\n", "");
                                    String loc = con.getLocation().replace("'", "").replace("\n", "");
                                    String lat = con.getLatitude().replace("'", "").replace("\n", "");
                                    String longit = con.getLongitude().replace("'", "").replace("\n", "");
                                    String owname = con.getOwnername().replace("'", "").replace("\n", "");
                                    String contactno = con.getContactno().replace("'", "").replace("\n", "");
                                    String radius = con.getRadius().replace("'", "").replace("\n", "");

                                    // Only the site id is also trimmed, and the Imagepath column
                                    // is left empty.
                                    String s = "insert into trbltckt(SiteId , SiteName , Location , Latitude , Longitude, Ownername , Contactnumber , Radius ) values('" + siteid.trim().replace("'", "").replace("\n", "") + "','" + sitename + "','" + loc + "','" + lat + "','" + longit + "','" + owname + "','" + contactno + "','" + radius + "')";
                                    db2.execSQL(s);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            d1.retriveDataFromdb("trbltckt", db2);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The parsed list is returned even when the database steps failed, so the screen still
            // shows what was downloaded.
            return contentArray;
        }

        /**
         * optString turns missing keys into "", so a site entry never fails conversion because a
         * field is absent.
         */
        private Contact convertContact(JSONObject jsonObject) throws JSONException {
            String siteid = jsonObject.optString("siteid");
            String sitename = jsonObject.optString("sitename");
            String location = jsonObject.optString("location");
            String latitude = jsonObject.optString("site_latitude");
            String longitude = jsonObject.optString("site_longitude");
            String ownername = jsonObject.optString("owner_name");
            String contactno = jsonObject.optString("contact_no");
            String radius = jsonObject.optString("radius");
            return new Contact(siteid, sitename, location, latitude, longitude, ownername, contactno, radius);
        }

    }
    /**
     * Downloads items with a customerid request header. doInBackground only parses, and
     * onPostExecute replaces itemstable on the UI thread.
     */
    private class AsyncListViewLoader1 extends AsyncTask<String, Void, List<Dynamic_Itemrow>> {
        Context cont;
        String custid;
        /**
         * This field hides the activity's db1; onCreate passes it db ("Mydatabase"), which is
         * where itemstable lives.
         */
        SQLiteDatabase db1;

        public AsyncListViewLoader1(Context cont, String custid, SQLiteDatabase db1) {
            this.cont = cont;
            this.custid = custid;
            this.db1 = db1;
        }

        @Override
        protected void onPostExecute(final List<Dynamic_Itemrow> result) {
           try{
            super.onPostExecute(result);

            long count = DatabaseUtils.queryNumEntries(db1, "itemstable");
               try {
                   int dbcount = (int) count;
                   // As with the sites, itemstable is cleared only when the download returned at
                   // least one item.
                   if (result.size() > 0) {
                       if (dbcount > 0) {
                           db1.execSQL("delete from itemstable");
                       }
                       for (int i = 0; i < result.size(); i++) {
                           Dynamic_Itemrow item = result.get(i);
                           String itemid = item.getItemid();
                           String itemname = item.getItemname();
                           String cambtnname = item.getCambtnname();
                           String usq = "insert into itemstable(Itemid,ItemName,CamName) values(?,?,?)";
                           // The values are bound as parameters, so no quote stripping is needed
                           // here.
                           db1.execSQL(usq, new Object[]{String.valueOf(itemid), String.valueOf(itemname), String.valueOf(cambtnname)});
                       }
                       DatabaseUtils.queryNumEntries(db1, "itemstable");
                   }

               }catch (Exception e){
                e.printStackTrace();
               }
           }catch (SQLException e){
               e.printStackTrace();
           }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Dynamic_Itemrow> doInBackground(String... params) {
            // Any failure in the request or parse is caught below, and the items collected so far
            // are returned, possibly none.
            List<Dynamic_Itemrow> contentArray = new ArrayList<Dynamic_Itemrow>();
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("customerid", custid);
                conn.connect();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                // Only the first line of the response is parsed
                String temp = rd.readLine();
                if (temp != null) {
                    JSONObject jsn = new JSONObject(temp);
                    JSONArray jsonArray = jsn.getJSONArray("datas");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            contentArray.add(convertItem(jsonArray
                                    .getJSONObject(i)));

                        }
                    }
                }
                rd.close();
                conn.disconnect();

            } catch (Throwable e) {
                e.printStackTrace();
            }
            return contentArray;
        }

    }
}
