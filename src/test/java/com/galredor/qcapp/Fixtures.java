package com.galredor.qcapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Device and app state the tests start from. */
class Fixtures {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a login keeps, and BaseActivity's first launch already behind. */
    static void signedIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("username", "field1")
                .putString("password", "secret1").putString("userid", "11").putString("customerid", "C1")
                .putString("interval", "5").commit();
        firstLaunch(false);
    }

    static void firstLaunch(boolean first) throws Exception {
        java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("isLaunch");
        f.setAccessible(true);
        f.setBoolean(null, first);
    }

    static SQLiteDatabase db() {
        SQLiteDatabase db = app().openOrCreateDatabase("Mydatabase", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists trbltckt(SiteId varchar, SiteName varchar, Location varchar, Latitude varchar, Longitude varchar, Ownername varchar, Contactnumber varchar, Radius varchar,Imagepath varchar)");
        db.execSQL("create table if not exists itemstable(Itemid varchar, ItemName varchar, CamName varchar)");
        return db;
    }

    /** Two synced sites, S100 at 12.9716,77.5946 and S101 at 12.9352,77.6245 (radius 100 m), and two items. */
    static void synced() {
        SQLiteDatabase db = db();
        db.execSQL("insert into trbltckt values('S100','Alpha Tower','North Street','12.9716','77.5946','Mehta','5550100','100',null)");
        db.execSQL("insert into trbltckt values('S101','Beta Mall','Lake Road','12.9352','77.6245','Rao','5550101','100',null)");
        db.execSQL("insert into itemstable values('1','Back door locked','Backdoor')");
        db.execSQL("insert into itemstable values('2','Fire extinguisher','Fire')");
    }

    /** Location on with a last known fix, and the sticky battery broadcast a device always has. */
    static void at(double lat, double lon) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50);
        app().sendStickyBroadcast(battery);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /**
     * Storage as on a device, where the public folders lie in external storage, and FileProvider's roots
     * for this test's storage: it keeps them in a static cache, made when the app starts.
     */
    static void deviceStorage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
