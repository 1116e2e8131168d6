/*
 * Tests for sending pending data: visit rows in the `Mydb` table `pendingdatatbl`, and track
 * points in the `pendingdata` table of `Fixtures.db()`. Visits are sent when the badge next to
 * `BaseActivity.tv` is tapped or when a connectivity-change broadcast arrives; track points come
 * from `TimeService` and go to `/api/trackinfo`. The test server accepts visits only for S100, so
 * the tests can check that a failed row stays while a sent row is removed. Uploads run
 * asynchronously, so the tests poll with `Fixtures.until` and then allow time for duplicate
 * requests to show up.
 */
package com.galredor.qcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private SQLiteDatabase pending;

    @Before
    public void setUp() throws Exception {
        Fixtures.signedIn();
        Fixtures.synced();
        // An `AboutUs` screen is set up before `Mydb` is opened; the inserts in `visit()` rely on
        // `pendingdatatbl` existing by then.
        Robolectric.buildActivity(AboutUs.class).setup();
        pending = Fixtures.app().openOrCreateDatabase("Mydb", Context.MODE_PRIVATE, null);
    }

    private void visit(String siteid) throws Exception {
        // Two real files hold "photo-a" and "photo-b", so the uploaded body can be searched for
        // their bytes.
        File a = File.createTempFile("item", ".jpg"), b = File.createTempFile("item", ".jpg");
        Files.write(a.toPath(), "photo-a".getBytes());
        Files.write(b.toPath(), "photo-b".getBytes());
        // The list columns line up by index: position pairs are separated by "!", while paths and
        // camera ids are separated by commas. Entry 1 of each is therefore the second photo,
        // "3.0,4.0" and "Fire", which is what the request fields `latlong1` and `camid1` are
        // checked against.
        pending.execSQL("insert into pendingdatatbl(Siteid,latlongilist,ImagePath,LoginTime,LogoutTime,LatLong,Camid) values(?,?,?,?,?,?,?)",
                new Object[] { siteid, "1.0,2.0!3.0,4.0", a + "," + b, "2026-12-17 10:00:00", "2026-12-17 10:30:00", "5.0,6.0", "Backdoor,Fire" });
    }

    private static TestServer server() throws Exception {
        TestServer server = new TestServer();
        // Any site other than S100 gets "Unknown site", so that visit's upload fails.
        server.replies.put("/api/qcapp", r -> r.field("siteid").equals("S100") ? "Success" : "Unknown site");
        server.replies.put("/api/trackinfo", r -> "Success");
        return server;
    }

    @Test
    public void theBadgeSendsEachPendingVisitAndKeepsWhatFailed() throws Exception {
        visit("S100");
        visit("S999");
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        View badge = (View) BaseActivity.tv.getParent();
        // The badge shows the pending row count, here 2.
        assertEquals("2", BaseActivity.tv.getText().toString());
        badge.performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No server is listening yet, so after half a second and a drained looper both rows must
        // still be there.
        assertEquals("server down: rows stay", 2, DatabaseUtils.queryNumEntries(pending, "pendingdatatbl"));

        try (TestServer server = server()) {
            badge.performClick();
            // Both visits are sent, but only S100 is accepted, so the count drops to 1 and the
            // S999 row stays.
            Fixtures.until(() -> DatabaseUtils.queryNumEntries(pending, "pendingdatatbl") == 1);
            assertEquals(2, server.to("/api/qcapp").size());
            TestServer.Request sent = server.to("/api/qcapp").stream().filter(r -> r.field("siteid").equals("S100")).findFirst().get();
            assertEquals("11", sent.field("userid"));
            assertEquals("Fire", sent.field("camid1"));
            assertEquals("3.0,4.0", sent.field("latlong1"));
            assertTrue(sent.body.contains("photo-a") && sent.body.contains("photo-b"));
            assertEquals("S999", DatabaseUtils.stringForQuery(pending, "select Siteid from pendingdatatbl", null));
        }
    }

    @Test
    public void aSecondTapWhileTheUploadRunsSendsTheVisitOnce() throws Exception {
        visit("S100");
        Robolectric.buildActivity(mainActivity.class).setup();
        View badge = (View) BaseActivity.tv.getParent();
        try (TestServer server = server()) {
            badge.performClick();
            badge.performClick();
            // After the row is gone, a further wait and a looper drain give a second upload time
            // to appear; exactly one request must have been sent.
            Fixtures.until(() -> DatabaseUtils.queryNumEntries(pending, "pendingdatatbl") == 0);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.to("/api/qcapp").size());
        }
    }

    @Test
    public void aNetworkChangeSendsPendingVisitsAndTrackPoints() throws Exception {
        visit("S100");
        ConnectivityManager cm = (ConnectivityManager) Fixtures.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the service is expected to store its point locally instead of
        // sending it.
        shadowOf(cm).setActiveNetworkInfo(null);
        Fixtures.at(12.9716, 77.5946);
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        SQLiteDatabase db = Fixtures.db();
        Fixtures.until(() -> DatabaseUtils.queryNumEntries(db, "pendingdata") == 1);
        service.destroy();
        assertEquals("11", DatabaseUtils.stringForQuery(db, "select Userid from pendingdata where Count = 1", null));

        // A second `AboutUs` is set up, so two screens are alive when the broadcast arrives, yet
        // only one visit upload may result.
        Robolectric.buildActivity(AboutUs.class).setup();
        try (TestServer server = server()) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            Fixtures.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
            // The wait ends only when the visit and the stored track point have both been sent and
            // removed.
            Fixtures.until(() -> DatabaseUtils.queryNumEntries(pending, "pendingdatatbl") == 0 && DatabaseUtils.queryNumEntries(db, "pendingdata") == 0);
            Thread.sleep(500);
            assertEquals("two screens, one upload", 1, server.to("/api/qcapp").size());
            assertEquals(1, server.to("/api/trackinfo").size());
            assertEquals("12.9716", server.to("/api/trackinfo").get(0).field("latitude"));
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "pendingdata"));
        }
    }

    @Test
    public void trackingReportsEnteringStayingLeavingAndOutside() throws Exception {
        try (TestServer server = server()) {
            // Each step holds the latitude, longitude, expected status and expected site id. A
            // 0.0001° move keeps the user at S100; the jump to 12.9800 first reports 3 with S100,
            // and repeating that position gives 1 with "N/A".
            String[][] steps = { { "12.9716", "77.5946", "2", "S100" }, { "12.9717", "77.5946", "6", "S100" }, { "12.9800", "77.5946", "3", "S100" }, { "12.9800", "77.5946", "1", "N/A" } };
            ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create();
            for (int i = 0; i < steps.length; i++) {
                Fixtures.at(Double.parseDouble(steps[i][0]), Double.parseDouble(steps[i][1]));
                // Each `startCommand` must produce exactly one more track request, so the i-th
                // request belongs to step i.
                service.startCommand(0, i + 1);
                // `n` is an effectively final copy of the loop count, needed for the lambda.
                int n = i + 1;
                Fixtures.until(() -> server.to("/api/trackinfo").size() == n);
                TestServer.Request point = server.to("/api/trackinfo").get(i);
                assertEquals(steps[i][2], point.field("status"));
                assertEquals(steps[i][3], point.field("siteid"));
                assertEquals("11", point.field("userid"));
                assertEquals("90.0", point.field("batterylevel"));
            }
            service.destroy();
            // Destroying the service must shut down the static executor kept on `mainActivity`.
            assertTrue(mainActivity.scheduleTaskExecutor.isShutdown());
        }
    }
}
