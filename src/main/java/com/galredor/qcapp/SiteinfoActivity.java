/*
 * Lists the sites stored in the local trbltckt table, lets the user photograph a site, and saves
 * the photo's path against that site. onCreate creates the table if needed and loads every row as
 * a Site holding an id and an image path. If a site id is kept in shared preferences, it narrows
 * the list to that site before handing it to a SitelistAdapter. camera remembers the row's
 * ImageView, site id and file Uri before launching the capture. onActivityResult reads those same
 * fields back to show the scaled photo and update the row.
 */
package com.galredor.qcapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SiteinfoActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private Tracker mTracker;
    SitelistAdapter sadapter;
    Bitmap bitampimage;
    ArrayList<Site> al;
    ListView lView;
    SQLiteDatabase db;
    String status;
    Bitmap clearbitmap;
    Bitmap bit;
    ImageView iview;
    String siteid, geofencingsiteid;
    static File imagePath;
    String currentImagePath;
    private Uri currentImageUri;
    String picturePath, path;
    SearchView search_view;
    SharedPreferences pre;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = openOrCreateDatabase("Mydatabase", Context.MODE_PRIVATE, null);
        // The load below reads SiteId by index 0 and Imagepath by name, so SiteId has to stay the
        // first column.
        String sql1 = "create table if not exists trbltckt(SiteId varchar, SiteName varchar, Location varchar, Latitude varchar, Longitude varchar, Ownername varchar, Contactnumber varchar, Radius varchar,Imagepath varchar)";
        db.execSQL(sql1);

        pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pre.edit();
        // An empty value means no site is selected, and filterarraylist then keeps every row.
        geofencingsiteid = pre.getString("siteid", "");

        Myapp application = (Myapp) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("siteinfo");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getLayoutInflater().inflate(R.layout.activity_siteinfo, frameLayout);
        // position, listArray, mDrawerList and frameLayout are inherited from BaseActivity. This
        // screen's layout is inflated into that frame rather than set as the content view.
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);

        lView = (ListView) findViewById(R.id.listview);
        search_view = (SearchView) findViewById(R.id.search_view);

        try {
            // A row's camera button only gets its click listener after the row itself has been
            // tapped.
            lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                    Button cam = (Button) view.findViewById(R.id.cam);
                    final TextView siteid1 = (TextView) view.findViewById(R.id.siteid);
                    final ImageView img = (ImageView) view.findViewById(R.id.img);

                    cam.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            camera(img, siteid1.getText().toString());
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        al = new ArrayList<Site>();
        long count = DatabaseUtils.queryNumEntries(db, "trbltckt");
        // The adapter is first set on an empty list, so the ListView has an adapter even when the
        // table is empty or loading fails.
        sadapter = new SitelistAdapter(al, SiteinfoActivity.this, db);
        lView.setAdapter(sadapter);

        if (count > 0) {
            try {
                Cursor c = db.rawQuery("select * from trbltckt", null);
                if (c.moveToFirst()) {
                    do {
                        al.add(new Site(c.getString(0), c.getString(c.getColumnIndex("Imagepath"))));

                    } while (c.moveToNext());
                }
                c.close();
                // filterarraylist returns a new list when a site id is stored, so a new adapter is
                // built on whatever it returns.
                al = filterarraylist(al);
                sadapter = new SitelistAdapter(al, SiteinfoActivity.this, db);
                lView.setAdapter(sadapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        search_view.setOnQueryTextListener(this);
    }

    /**
     * The ImageView and site id are kept in fields because onActivityResult has no other way to
     * know which row the photo belongs to.
     */
    public void camera(ImageView img, String siteid) {
        iview = img;
        this.siteid = siteid;
        // A new file for every capture, so each site keeps its own photo.
        currentImageUri = getImageFileUri();

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
        i.putExtra("uri", currentImageUri);
        // Request code 1 is not checked in onActivityResult, so every result arriving there takes
        // the same path.
        startActivityForResult(i, 1);
    }

    private static Uri getImageFileUri() {
        // Photos go to a "site" folder under the public Pictures directory. The method returns
        // null when that folder is missing and cannot be created.
        imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "site");
        // Create the storage directory if it does not exist
        if (!imagePath.exists() && !imagePath.mkdirs()) {

            Log.d("CameraTestIntent", "failed to create directory");
            return null;
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names are "img_" plus the yyyyMMdd_HHmmss pattern. Two captures within the same second
        // get the same name, and the existing file is kept.
        File mediaFile = new File(imagePath, "img_" + timeStamp + ".jpg");
        if (!mediaFile.exists()) {
            try {
                // The empty file is created before the camera app is asked to write into it.
                mediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(mediaFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code but RESULT_CANCELED is treated as a finished capture.
        if (resultCode != RESULT_CANCELED) {
            try {
                // The photo is read from the file getImageFileUri made for this capture.
                picturePath = currentImageUri.getPath();

                try {
                    bitampimage = BitmapFactory.decodeFile(picturePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // After an OutOfMemoryError, bitampimage keeps its earlier value, which is
                    // null on the first capture. In that case the getWidth call below throws into
                    // the outer catch.
                    System.gc();
                }


                int originalSizeWidth = bitampimage.getWidth();
                // Each side shrinks to 30% and is truncated, so a 2000x1500 photo becomes 600x450.
                int newWidth = (int) (originalSizeWidth * 0.3);

                int orginalSizeHeight = bitampimage.getHeight();
                int newHeight = (int) (orginalSizeHeight * 0.3);

                Bitmap scaled_image = Bitmap.createScaledBitmap(bitampimage, newWidth, newHeight, true);
                iview.setImageBitmap(scaled_image);
                try {
                    // The file path, not the image, is stored against the site id saved in camera.
                    // SitelistAdapter decodes this path when it draws the row.
                    String update = "UPDATE trbltckt SET Imagepath = ? WHERE SiteId = ?";
                    db.execSQL(update, new Object[]{picturePath, siteid});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke reruns the adapter's prefix filter on site ids. Returning false leaves
        // the SearchView's default handling in place.
        sadapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public ArrayList<Site> filterarraylist(ArrayList<Site> al) {

        ArrayList<Site> filteral = new ArrayList<>();
        // With no stored site id, the input list is returned unchanged. Otherwise only ids equal
        // to it keep their rows, and case counts: a stored "S12" keeps "S12" but not "s12".
        if (geofencingsiteid.length() > 0) {
            for (int i = 0; i < al.size(); i++) {
                Site site = al.get(i);
                if (site.getSiteid().equals(geofencingsiteid)) {
                    filteral.add(site);
                }
            }
            al = filteral;
        }

        return al;
    }
}
