/*
 * Tests for the sites list in `SiteinfoActivity`. A camera capture per row stores that row's photo
 * path in `trbltckt`, and a stored photo reappears as a thumbnail that opens a closable preview. A
 * row's capture button saves the current position for that row only and posts it to
 * `/api/updatesite`. `open()` builds a fresh screen each time it is called, and `imagePath()`
 * reads back what was stored.
 */
package com.galredor.qcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest {

    private SiteinfoActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Fixtures.signedIn();
        Fixtures.synced();
        Fixtures.deviceStorage();
    }

    private void open() {
        screen = Robolectric.buildActivity(SiteinfoActivity.class).setup().get();
        list = screen.findViewById(R.id.listview);
        // Draining the main looper lets the list lay out its rows, so `getChildAt` has views to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String imagePath(String siteid) {
        // `ifnull` turns a missing path into an empty string; a photographed site therefore gives
        // a non-empty value and an untouched one gives "".
        return DatabaseUtils.stringForQuery(Fixtures.db(), "select ifnull(Imagepath, '') from trbltckt where SiteId = ?", new String[] { siteid });
    }

    /** A row tap, then its camera button, answered as the camera app would: a photo in the file asked for. */
    private void photograph(int row) throws Exception {
        shadowOf(list).performItemClick(row);
        list.getChildAt(row).findViewById(R.id.cam).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result is delivered with null data, so the activity has to read the file it named in
        // `EXTRA_OUTPUT`. The 40×30 PNG written here is what it finds there.
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void eachSiteKeepsItsOwnPhotoAndItsThumbnailOpensThePreview() throws Exception {
        open();
        photograph(0);
        String first = imagePath("S100");
        assertTrue(new File(first).length() > 0);
        // The first capture must not write a path for the second row.
        assertEquals("", imagePath("S101"));
        Thread.sleep(1100);
        photograph(1);
        // Photographing row 1 must leave row 0's path unchanged and give S101 a different,
        // non-empty file.
        assertEquals(first, imagePath("S100"));
        assertNotEquals(first, imagePath("S101"));
        assertTrue(new File(imagePath("S101")).length() > 0);

        // A new screen instance has to load the thumbnail from the stored path alone, since
        // nothing carries over from the previous instance.
        open();
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.img);
        assertNotNull(thumbnail.getDrawable());
        thumbnail.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview's `button` view closes it.
        preview.findViewById(R.id.button).performClick();
        assertFalse(preview.isShowing());
    }

    @Test
    public void captureStoresThePositionForItsOwnRow() throws Exception {
        open();
        list.getChildAt(0).findViewById(R.id.capture).performClick();
        // No position has been set yet, so the tap only toasts and stores nothing.
        assertEquals("GPS signal not found", ShadowToast.getTextOfLatestToast());

        Fixtures.at(12.5, 77.25);
        try (TestServer server = new TestServer()) {
            server.reply("/api/updatesite", "Success");
            list.getAdapter().getView(0, null, list);
            list.getChildAt(1).findViewById(R.id.capture).performClick();
            // The latitude is written asynchronously, so the test polls the database until S101
            // shows 12.5 instead of asserting at once.
            Fixtures.until(() -> "12.5".equals(DatabaseUtils.stringForQuery(Fixtures.db(), "select Latitude from trbltckt where SiteId = 'S101'", null)));
            assertEquals("S101", server.to("/api/updatesite").get(0).field("siteid"));
            assertEquals("77.25", server.to("/api/updatesite").get(0).field("longitude"));
            assertEquals("77.25", DatabaseUtils.stringForQuery(Fixtures.db(), "select Longitude from trbltckt where SiteId = 'S101'", null));
            // S100 keeps its synced latitude 12.9716, which shows that the capture touched only
            // the tapped row.
            assertEquals("12.9716", DatabaseUtils.stringForQuery(Fixtures.db(), "select Latitude from trbltckt where SiteId = 'S100'", null));
        }
    }
}
