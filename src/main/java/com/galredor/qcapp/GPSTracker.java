/*
 * Decides which stored site, if any, the device is inside by comparing a one-off location fix with
 * each site's latitude, longitude and radius, and reports the outcome as a status code and site id
 * in its fields. The constructor loads the sites from the trbltckt table into list and immediately
 * calls getLocation, which takes the last known network fix, falls back to GPS, and passes the fix
 * to updateGPSCoordinates. The current site match is kept in the default shared preferences
 * (prestatus, lat, long, radius, siteid). Successive calls therefore move status from 1 to 2 on
 * entering, then 6 while still inside, then 3 on leaving and back to 1, with -1 when there is no
 * fix. Geocoder helpers turn the stored coordinates into address parts.
 */
package com.galredor.qcapp;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GPSTracker extends Service implements LocationListener {

    private static String TAG = "com.galredor.qcapp.GPSTracker";
    final Context mContext;
    private String provider_info;
    Location location;
    double latitude;
    double longitude;
    double speed;
    double altitude;
    float course;
    double batterylevel;
    String StreetName;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean isGPSTrackingEnabled = false;
    SharedPreferences pre;
    SQLiteDatabase db;
    SharedPreferences.Editor editor;
    ArrayList<Contact> list;
    /**
     * Starts at 1 and is overwritten by each update; -1 marks an attempt where the provider had no
     * last known fix.
     */
    String status = "1";
    String siteid = "N/A";
    /**
     * 0 while the device is inside a matched site and 1 otherwise; a value of 1 makes
     * updateGPSCoordinates clear the stored match.
     */
    int reset = 1;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 m
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    protected LocationManager locationManager;

    /**
     * Every geocoder lookup here asks for at most one address.
     */
    int geocoderMaxResults = 1;

    /**
     * trbltckt must exist, since queryNumEntries fails otherwise. Columns are read by position:
     * siteid, sitename, location, latitude, longitude, owner name, contact number, radius. A
     * location attempt follows right away.
     */
    public GPSTracker(Context context, SQLiteDatabase db1) {
        this.mContext = context;
        pre = PreferenceManager.getDefaultSharedPreferences(mContext);
        db = db1;
        editor = pre.edit();
        list = new ArrayList<Contact>();

        long count = DatabaseUtils.queryNumEntries(db, "trbltckt");

        if (count > 0) {
            try {
                Cursor c = db.rawQuery("select * from trbltckt", null);
                if (c.moveToFirst()) {
                    do {
                        // This local siteid shadows the field, so loading the table leaves the
                        // field at N/A.
                        String siteid = c.getString(0);
                        String sitename = c.getString(1);
                        String loc = c.getString(2);
                        String lat = c.getString(3);
                        String longit = c.getString(4);
                        String owname = c.getString(5);
                        String contactno = c.getString(6);
                        String radius = c.getString(7);

                        Contact contact = new Contact(siteid, sitename, loc, lat, longit, owname, contactno, radius);
                        list.add(contact);

                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            reset = 1;
        }
        getLocation();
    }

    public void getLocation() {

        try {

            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, nothing is requested, isGPSTrackingEnabled stays false and
            // status keeps its previous value.
            if (!isGPSEnabled && !isNetworkEnabled) {

            } else {
                this.isGPSTrackingEnabled = true;

                // First get location from Network Provider
                if (isNetworkEnabled) {
                    System.out.println("network location");

                    // Updates requested here go to onLocationChanged, which does nothing, so the
                    // fields change only when getLocation or updateGPSCoordinates runs again; the
                    // fix actually used is the last known one.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network");

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            updateGPSCoordinates();
                        } else {
                            status = "-1";
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    System.out.println("gps location");
                    // GPS is consulted only when the network provider gave no fix; a GPS fix found
                    // here runs updateGPSCoordinates, which replaces the -1 status set above.
                    if (location == null) {

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                updateGPSCoordinates();
                            } else {
                                status = "-1";
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void updateGPSCoordinates() {
        batterylevel = getBatteryLevel();

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            speed = location.getSpeed() * 1.943844; //Converting m/s to Knot
            course = location.getBearing();
            System.out.println("lat: " + latitude + " longi: " + longitude);

            // A non-empty lat preference means a site was matched earlier, so only that site is
            // checked; Double.valueOf and parseFloat need long and radius to hold numbers as well.
            if (pre.getString("lat", "").length() > 0) {
                Location destinationLoc = new Location("site");

                destinationLoc.setLatitude(Double.valueOf(pre.getString("lat", "")));
                destinationLoc.setLongitude(Double.valueOf(pre.getString("long", "")));

                float distanceInMeters = location.distanceTo(destinationLoc);

                // For example, a fix 35.2 m from a site with radius 50 counts as inside; the
                // comparison is inclusive, so exactly 50 m counts too.
                if (distanceInMeters <= Float.parseFloat(pre.getString("radius", ""))) {

                    status = "6";

                    reset = 0;
                    siteid = pre.getString("siteid", "");
                } else {
                    reset = 1;
                }
            } else {
                // Sites are tried in table order, and the first one whose radius, latitude and
                // longitude pass validate and whose radius covers the fix wins; when none does,
                // reset keeps its value.
                for (int i = 0; i < list.size(); i++) {
                    Contact c1 = list.get(i);

                    if (validate(c1.getRadius()) && validate(c1.getLatitude()) && validate(c1.getLongitude())) {
                        Location destinationLocation = new Location("site");
                        destinationLocation.setLatitude(Double.valueOf(c1.getLatitude()));
                        destinationLocation.setLongitude(Double.valueOf(c1.getLongitude()));

                        float distanceInMeters = location.distanceTo(destinationLocation);

                        if (distanceInMeters <= Float.parseFloat(c1.getRadius())) {
                            status = "2";
                            siteid = c1.getSiteid();

                            // Storing the match makes the next update take the saved-site branch
                            // above, and prestatus 2 is what later turns leaving into status 3.
                            editor.putString("prestatus", status);
                            editor.putString("lat", c1.getLatitude());
                            editor.putString("long", c1.getLongitude());
                            editor.putString("radius", c1.getRadius());
                            editor.putString("siteid", siteid);
                            editor.commit();

                            reset = 0;
                            break;
                        }
                    }
                }
            }
            if (reset == 1) {
                // prestatus 2 means the device was inside a site before this update, so it reports
                // 3 with that site id once; otherwise it reports 1 with N/A.
                if (pre.getString("prestatus", "").equals("2")) {
                    status = "3";
                    siteid = pre.getString("siteid", "");
                } else {
                    status = "1";
                    siteid = "N/A";
                }

                // Clearing lat sends the next update back to scanning every site.
                editor.putString("prestatus", "");
                editor.putString("lat", "");
                editor.putString("long", "");
                editor.putString("radius", "");
                editor.putString("siteid", "");
                editor.commit();
            }
            Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses1;
            try {
                // Uses the latitude and longitude fields just set, in the default locale; an
                // IOException only prints a line and keeps the old street name.
                addresses1 = gcd.getFromLocation(latitude, longitude, geocoderMaxResults);
                // No address for this fix (or no geocoder): the street name is left as it was.
                if (addresses1 != null && !addresses1.isEmpty())
                    StreetName = addresses1.get(0).getAddressLine(0) + addresses1.get(0).getAddressLine(1);
            } catch (IOException e) {
                System.out.println("Geocoder");
            }
        } else {
            status = "-1";
        }

    }


    /**
     * Refreshes from the current fix when there is one; otherwise returns the last stored value,
     * which is 0.0 before any fix.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        return longitude;
    }

    public boolean getIsGPSTrackingEnabled() {
        return this.isGPSTrackingEnabled;
    }

    /**
     * One removeUpdates on this listener ends both the network and the GPS requests made in
     * getLocation.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(GPSTracker.this);
        }
    }

    /**
     * Looks up the stored latitude and longitude fields with English names; returns null when
     * there is no fix or the geocoder throws IOException, so callers must check for null.
     */
    public List<Address> getGeocoderAddress(Context context) {
        if (location != null) {

            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);

            try {

                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, geocoderMaxResults);

                return addresses;

            } catch (IOException e) {

                Log.e(TAG, "Impossible to connect to Geocoder", e);

            }
        }

        return null;
    }

    /**
     * Takes only the first address and returns null when the lookup gave none; the three helpers
     * below follow the same pattern for other address parts.
     */
    public String getAddressLine(Context context) {

        List<Address> addresses = getGeocoderAddress(context);

        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);

            String addressLine = address.getAddressLine(0);

            return addressLine;

        } else {

            return null;

        }
    }

    public String getLocality(Context context) {

        List<Address> addresses = getGeocoderAddress(context);

        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);

            String locality = address.getLocality();

            return locality;

        } else {

            return null;

        }

    }

    public String getPostalCode(Context context) {

        List<Address> addresses = getGeocoderAddress(context);

        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);

            String postalCode = address.getPostalCode();

            return postalCode;

        } else {

            return null;
        }
    }

    public String getCountryName(Context context) {

        List<Address> addresses = getGeocoderAddress(context);

        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);

            String countryName = address.getCountryName();

            return countryName;

        } else {

            return null;
        }

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private double getBatteryLevel() {

        // Devices at ECLAIR level or below report 0 without asking.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

            // Percentage of the scale reported with the sticky battery broadcast; for example,
            // level 45 on scale 50 gives 90.0, and the default scale of 1 avoids dividing by zero
            // when the extra is absent.
            return level * 100.0 / scale;
        } else {
            return 0;
        }
    }


    /**
     * Rejects null, the empty string, the literal text null and a single space; other whitespace,
     * such as two spaces, passes.
     */
    public boolean validate(String s) {
        return s != null && s.length() != 0 && !s.equals("null") && !s.equals(" ");
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
