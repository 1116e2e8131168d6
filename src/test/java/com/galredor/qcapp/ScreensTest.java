/*
 * Robolectric tests for the app's top-level screens. They check that each navigation-drawer entry
 * starts its screen and that Back asks before exiting. They also check the text the profile and
 * map screens show, and when the update prompt appears. Each test first calls
 * `Fixtures.signedIn()` and `Fixtures.synced()`. Screen output is read through `text()`, which
 * takes the first child of `content_frame`.
 */
package com.galredor.qcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.signedIn();
        Fixtures.synced();
    }

    /**
     * Returns an empty string when `content_frame` has no child; otherwise it casts the first
     * child to a `TextView`, so any other view type there throws `ClassCastException`.
     */
    private static String text(Activity a) {
        FrameLayout frame = a.findViewById(R.id.content_frame);
        return frame.getChildCount() == 0 ? "" : String.valueOf(((TextView) frame.getChildAt(0)).getText());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndBackAsksToExit() throws Exception {
        // Drawer position i must start `screens[i]`, and that screen must contain the view id
        // `layouts[i]`. `mainActivity` appears at positions 0 and 2, and both are expected to show
        // the list.
        Class<?>[] screens = { mainActivity.class, profileInfo.class, mainActivity.class, MapActivity.class, SiteinfoActivity.class, AboutUs.class };
        int[] layouts = { R.id.listview, R.id.profile, R.id.listview, R.id.content_frame, R.id.listview, R.id.content_frame };
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertTrue(text(about).startsWith("QC App"));
        for (int i = 0; i < screens.length; i++) {
            ListView drawer = about.findViewById(R.id.left_drawer);
            // Every click goes to the drawer of the single `AboutUs` instance built above, not to
            // the screen opened in the previous round.
            shadowOf(drawer).performItemClick(i);
            // `getNextStartedActivity` removes the intent it returns, so each round sees only the
            // start caused by its own click.
            Intent next = shadowOf(about).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The started intent is passed on, so the screen is built with the same extras the
            // click produced.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            assertNotNull(screen.findViewById(layouts[i]));
            // `onKeyDown` is called directly rather than dispatched, so only the activity's own
            // Back handling is exercised.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
            dialog.dismiss();
        }
    }

    @Test
    public void profileShowsWhatLoginAndSyncKept() {
        // `commit` writes synchronously, so the profile screen built next already reads both duty
        // times.
        android.preference.PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putString("dutystarttime", "09:00")
                .putString("dutyendtime", "18:00").commit();
        profileInfo profile = Robolectric.buildActivity(profileInfo.class).setup().get();
        // Only the two duty times are written in this test; the name, id and interval are expected
        // from the state set up in `setUp`.
        assertEquals("User name: field1\nUser id: 11\nDuty start: 09:00\nDuty end: 18:00\nTracking interval: 5 min", text(profile));
    }

    @Test
    public void mapMarksSitesWithAPositionAndTheUser() {
        // S102 is inserted with empty and null columns, and it must not appear among the markers
        // expected below.
        Fixtures.db().execSQL("insert into trbltckt values('S102','Gamma Depot','Ring Road','','','Iyer','5550102','100',null)");
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // With no user position, the camera is expected on the first listed site at zoom 12.
        assertEquals("S100 Alpha Tower @ 12.9716,77.5946\nS101 Beta Mall @ 12.9352,77.6245\nCamera: 12.9716,77.5946 zoom 12.0", text(map));
        Fixtures.at(12.5, 77.5);
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Once a position is set, a freshly built map appends the user's marker and moves the
        // camera to it at zoom 14. The assert message prints the whole text when the check fails.
        assertTrue(text(map), text(map).endsWith("You are here @ 12.5,77.5\nCamera: 12.5,77.5 zoom 14.0"));
    }

    @Test
    public void updateCheckStaysQuietWithoutAnAnswerAndAsksWhenTheStoreVersionDiffers() throws Exception {
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        // One real second passes and the main looper is then drained, so work started off the main
        // thread and posted back has run before checking that no dialog appeared. No `TestServer`
        // is started in this test.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Storing store version "9.9" makes the next `mainActivity` show the update prompt while
        // it is being set up.
        new SessionManager(main).setPlayStoreAppVersion("9.9");
        Robolectric.buildActivity(mainActivity.class).setup();
        assertEquals("Please update QC App from PlayStore...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
