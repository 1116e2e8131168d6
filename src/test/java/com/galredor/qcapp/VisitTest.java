/*
 * Tests for a site visit and its edge cases. Tapping a site row takes a first photo, which opens
 * `PhotosActivity` and is uploaded to `/api/updateimage`. The checklist in `DetailsActivity` hands
 * its toggles and remark back to the photos screen, which adds one button per camera. Submitting
 * returns to `mainActivity` with one `pendingdatatbl` row. Other tests cover the mandatory remark
 * and its restoration, a recreated sites screen storing the visit once, a checklist opened without
 * extras, a disabled-location prompt and search results that keep the header row. Screens are
 * chained with `next()`, and camera results are faked with `takePhoto()`.
 */
package com.galredor.qcapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.signedIn();
        Fixtures.synced();
    }

    /** Answers the camera intent the activity started as the camera app would: a photo in its file. */
    static String takePhoto(Activity activity, String path) throws Exception {
        // The capture intent is taken from the started-activity queue, so it must be the next
        // start after the tap. The returned path lets callers compare it with what was stored.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return path;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the started intent, so the extras passed between screens
        // reach it unchanged.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ToggleButton toggle(DetailsActivity details, int row) {
        // Each table row holds its toggle as the second child.
        return (ToggleButton) ((TableRow) ((TableLayout) details.findViewById(R.id.main_table)).getChildAt(row)).getChildAt(1);
    }

    @Test
    public void aVisitEndsPendingWithItsPhotos() throws Exception {
        Fixtures.at(12.9716, 77.5946);
        Fixtures.deviceStorage();
        try (TestServer server = new TestServer()) {
            server.reply("/api/updateimage", "Success");
            mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
            ListView list = main.findViewById(R.id.listview);
            // Position 0 is the header row (its site id is "Site ID" in the search test), so
            // position 1 is the first real site, S100.
            shadowOf(list).performItemClick(1);
            takePhoto(main, main.mCurrentPhotoPath);
            PhotosActivity photos = next(main, PhotosActivity.class);
            Fixtures.until(() -> !server.to("/api/updateimage").isEmpty());
            assertEquals("S100", server.to("/api/updateimage").get(0).field("siteid"));
            assertEquals("11", server.to("/api/updateimage").get(0).field("userid"));

            photos.findViewById(R.id.checklist).performClick();
            DetailsActivity details = next(photos, DetailsActivity.class);
            toggle(details, 1).performClick();
            ((EditText) details.findViewById(R.id.upedittext)).setText("Extinguisher expired");
            details.findViewById(R.id.next).performClick();
            photos = next(details, PhotosActivity.class);

            ViewGroup cams = photos.findViewById(R.id.cambuttons);
            // Two camera buttons are expected, and the second is labelled "Fire", matching the
            // stored camera ids "Backdoor,Fire" checked below.
            assertEquals(2, cams.getChildCount());
            assertEquals("Fire", ((Button) cams.getChildAt(1)).getText());
            cams.getChildAt(0).performClick();
            String first = takePhoto(photos, photos.currentPhotoPath);
            cams.getChildAt(1).performClick();
            String second = takePhoto(photos, photos.currentPhotoPath);
            assertTrue(first.contains("/Pictures/S100/"));
            photos.findViewById(R.id.submit).performClick();

            mainActivity back = next(photos, mainActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            // The badge count reads 1 after the main looper is drained.
            assertEquals("1", BaseActivity.tv.getText().toString());
            SQLiteDatabase db = back.openOrCreateDatabase("Mydb", 0, null);
            Cursor c = db.rawQuery("select Siteid, latlongilist, ImagePath, Camid from pendingdatatbl", null);
            assertTrue(c.moveToFirst());
            assertEquals("S100", c.getString(0));
            // The position did not change between the two photos, so the same pair appears twice,
            // joined by "!".
            assertEquals("12.9716,77.5946!12.9716,77.5946", c.getString(1));
            // Paths are stored comma-joined in the order the photos were taken.
            assertEquals(first + "," + second, c.getString(2));
            assertEquals("Backdoor,Fire", c.getString(3));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void theChecklistWantsARemarkAndRestoresWhatWasGiven() throws Exception {
        Intent open = new Intent(Fixtures.app(), DetailsActivity.class).putExtra("siteid", "S100").putExtra("sitename", "Alpha Tower");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        // Toggling row 0 marks it "Not ok", and advancing is then blocked until a remark is given.
        toggle(details, 0).performClick();
        details.findViewById(R.id.next).performClick();
        assertEquals("Remark is mandatory", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
        ((EditText) details.findViewById(R.id.upedittext)).setText("Door open");
        details.findViewById(R.id.next).performClick();
        Intent handed = shadowOf(details).getNextStartedActivity();
        // The handed array holds one status per toggle, followed by the remark.
        assertArrayEquals(new String[] { "Not ok", "ok", "Door open" }, handed.getStringArrayExtra("tglstatus"));

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, handed).setup().get();
        photos.findViewById(R.id.submit).performClick();
        // Submitting with no photo is refused with a toast.
        assertEquals("Take at least one photo", ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.checklist).performClick();
        details = next(photos, DetailsActivity.class);
        // Opening the checklist again must restore the toggle states and the remark from the
        // handed array.
        assertTrue(toggle(details, 0).isChecked());
        assertFalse(toggle(details, 1).isChecked());
        assertEquals("Door open", ((EditText) details.findViewById(R.id.upedittext)).getText().toString());
    }

    @Test
    public void aRecreatedSitesScreenKeepsTheVisitOnce() {
        Intent done = new Intent(Fixtures.app(), mainActivity.class).putExtra("siteid", "S100").putExtra("camid", "Backdoor");
        ActivityController<mainActivity> main = Robolectric.buildActivity(mainActivity.class, done).setup();
        // Recreation repeats the intent with the same extras, yet only one row may be stored.
        main.recreate();
        assertEquals(1, DatabaseUtils.queryNumEntries(main.get().openOrCreateDatabase("Mydb", 0, null), "pendingdatatbl"));
    }

    @Test
    public void theChecklistOpensWithoutExtras() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        // Without extras the table still shows its two rows.
        assertEquals(2, ((TableLayout) details.findViewById(R.id.main_table)).getChildCount());
    }

    @Test
    public void withLocationOffATapAsksToEnableIt() {
        LocationManager lm = (LocationManager) Fixtures.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(1);
        assertEquals("Location is disabled in your device. Enable it?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchKeepsTheHeaderOnce() {
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("a", false);
        shadowOf(Looper.getMainLooper()).idle();
        SimpleAdapter adapter = (SimpleAdapter) ((ListView) main.findViewById(R.id.listview)).getAdapter();
        // Query "a" leaves three items: the header plus two sites. The header stays at position 0,
        // and filter results reach the adapter only after the main looper runs.
        assertEquals(3, adapter.getCount());
        assertEquals("Site ID", adapter.getItem(0).getSiteid());
        assertEquals("S100", adapter.getItem(1).getSiteid());
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("beta", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Query "beta" leaves the header plus S101; the same adapter instance is filtered in
        // place.
        assertEquals(2, adapter.getCount());
        assertEquals("S101", adapter.getItem(1).getSiteid());
    }
}
