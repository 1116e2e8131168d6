/*
 * Robolectric tests that drive login and the sites screen against a local TestServer with canned
 * replies for the user, site-sync and item-sync paths. They cover the stored user and the sync
 * headers, logout clearing data and stopping tracking, a Wi-Fi-only device whose list fills only
 * after the sync ends, and refusals that keep no user.
 */
package com.galredor.qcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginActivity login(String user, String password) {
        // setup runs the activity through create, start and resume, so the click listener exists
        // before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    private static TestServer serving() throws Exception {
        // The user reply carries userid, customerid and imagepath, so login succeeds. Each sync
        // reply holds one entry, which the tests later find in the database.
        return new TestServer().reply("/api/user", "{\"userid\":\"11\",\"customerid\":\"C1\",\"imagepath\":\"p.jpg\"}")
                .reply("/api/syncfromserver", "{\"datas\":[{\"siteid\":\"S100\",\"sitename\":\"Alpha\",\"location\":\"North\",\"site_latitude\":\"12.9\",\"site_longitude\":\"77.5\",\"owner_name\":\"Mehta\",\"contact_no\":\"1\",\"radius\":\"100\"}],"
                        + "\"data1\":[{\"duty_starttime\":\"09:00\",\"duty_endtime\":\"18:00\",\"tracking_interval\":\"5\",\"fence_duration\":\"10\"}]}")
                .reply("/api/syncitem", "{\"datas\":[{\"item_id\":\"1\",\"item_name\":\"Back door\",\"img_title_name\":\"Backdoor\"}]}");
    }

    /** Logs in as field1 and opens the sites screen that login starts, once its sync has filled sites and items. */
    private static mainActivity loggedIn() throws Exception {
        LoginActivity login = login("field1", "secret1");
        // Login finishes itself only on success, so waiting for isFinishing also waits for the
        // background request.
        Fixtures.until(login::isFinishing);
        mainActivity main = Robolectric.buildActivity(mainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The sync completes in the background after mainActivity starts, so the test polls the
        // main looper until both tables have rows.
        Fixtures.until(() -> DatabaseUtils.queryNumEntries(Fixtures.db(), "itemstable") > 0 && DatabaseUtils.queryNumEntries(Fixtures.db(), "trbltckt") > 0);
        return main;
    }

    @Test
    public void loginKeepsTheUserAndTheSyncFillsSitesAndItems() throws Exception {
        // With first launch set, mainActivity is expected to open profileInfo, which is checked
        // below.
        Fixtures.firstLaunch(true);
        try (TestServer server = serving()) {
            mainActivity main = loggedIn();
            TestServer.Request asked = server.to("/api/user").get(0);
            // Credentials travel as request headers.
            assertEquals("field1", asked.headers.get("username"));
            assertEquals("secret1", asked.headers.get("password"));
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(main);
            assertEquals("11", pre.getString("userid", ""));
            assertEquals("C1", pre.getString("customerid", ""));
            assertEquals("p.jpg", pre.getString("imagepath", ""));

            assertEquals(profileInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // The site sync is keyed by the stored userid and the item sync by the stored
            // customerid.
            assertEquals("11", server.to("/api/syncfromserver").get(0).headers.get("userid"));
            assertEquals("C1", server.to("/api/syncitem").get(0).headers.get("customerid"));
            assertEquals("S100", DatabaseUtils.stringForQuery(Fixtures.db(), "select SiteId from trbltckt", null));
            assertEquals("Backdoor", DatabaseUtils.stringForQuery(Fixtures.db(), "select CamName from itemstable", null));
            // An interval of 5 comes from tracking_interval in the reply's data1 entry.
            assertEquals("5", pre.getString("interval", ""));
        }
    }

    @Test
    public void logoutInTheDrawerForgetsTheUserAndItsDataAndTheNextLoginSyncsAnew() throws Exception {
        Fixtures.firstLaunch(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        try (TestServer server = serving()) {
            mainActivity main = loggedIn();
            assertEquals(TimeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
            // Visits wait in pendingdatatbl of a second database, Mydb, while track points wait in
            // pendingdata of Mydatabase, and logout must empty both.
            SQLiteDatabase visits = main.openOrCreateDatabase("Mydb", 0, null);
            visits.execSQL("insert into pendingdatatbl(Siteid,Camid) values(?,?)", new Object[] { "S100", "cam1" });
            Fixtures.db().execSQL("insert into pendingdata(Userid,Siteid) values(?,?)", new Object[] { "11", "S100" });

            ListView drawer = main.findViewById(R.id.left_drawer);
            assertEquals(7, drawer.getAdapter().getCount());
            assertEquals("Logout", drawer.getAdapter().getItem(6));
            shadowOf(drawer).performItemClick(6);
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(main);
            // Logout stores "" for the credentials rather than removing them; a removed key would
            // give the null default here.
            assertEquals("", pre.getString("username", null));
            assertEquals("", pre.getString("password", null));
            for (String table : new String[] { "trbltckt", "pendingdata" })
                assertEquals(table, 0, DatabaseUtils.queryNumEntries(Fixtures.db(), table));
            assertEquals(0, DatabaseUtils.queryNumEntries(visits, "pendingdatatbl"));
            // Logout stops TimeService, then starts the home screen and after it SplashActivity,
            // in that order.
            assertEquals(TimeService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
            assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            Intent splash = shadowOf(main).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

            SplashActivity again = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
            // Three seconds of looper time is enough for the splash to start LoginActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            loggedIn();
            // The second login syncs again, so two site-sync requests are seen and the cleared
            // site table is filled once more.
            assertEquals(2, server.to("/api/syncfromserver").size());
            assertEquals("S100", DatabaseUtils.stringForQuery(Fixtures.db(), "select SiteId from trbltckt", null));
        }
    }

    @Test
    public void aWifiOnlyDeviceSyncsAndTheListChangesWhenTheSyncEnds() throws Exception {
        Fixtures.signedIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network and a connected Wi-Fi network, the device is online through Wi-Fi
        // only.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try (TestServer server = serving()) {
            CompletableFuture<Void> shown = new CompletableFuture<>();
            Function<TestServer.Request, String> sites = server.replies.get("/api/syncfromserver");
            // The server holds the site-sync reply until shown completes, so the sync cannot
            // finish while mainActivity is being built.
            server.replies.put("/api/syncfromserver", r -> shown.thenApply(v -> sites.apply(r)).join());
            ListView list = Robolectric.buildActivity(mainActivity.class).setup().get().findViewById(R.id.listview);
            shown.complete(null);
            CountDownLatch fetched = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs one task at a time, so by the time this countdown runs, work
            // queued on it earlier has finished its background part.
            AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
            assertTrue(fetched.await(10, TimeUnit.SECONDS));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // The sync's result is applied on the main looper, which has not been idled yet, so
            // the list is still empty.
            assertEquals(0, list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("S100", ((Contact) list.getAdapter().getItem(1)).getSiteid());
        }
    }

    @Test
    public void aRefusalOrAnEmptyFieldKeepsNoUser() throws Exception {
        try (TestServer server = new TestServer()) {
            server.reply("/api/user", "{\"error\":\"Invalid user name or password\"}");
            // An empty password is rejected on the device, so only the second login reaches the
            // server.
            LoginActivity login = login("field1", "");
            assertEquals("Enter user name and password", ShadowToast.getTextOfLatestToast());
            login = login("field1", "wrong");
            Fixtures.until(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.requests.size());
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("userid", ""));
            // A refused login stores no userid and starts no other screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
