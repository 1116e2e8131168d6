/*
 * Tests for `SplashActivity`. When all the permissions listed in `PERMISSIONS` are granted, the
 * splash opens `LoginActivity` after three seconds and finishes. When the camera permission is
 * refused, it shows a toast and never reaches login. Both tests build the splash from the real
 * launcher intent and advance the main looper's clock instead of waiting in real time.
 */
package com.galredor.qcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The second test denies only index 0, so `CAMERA` has to stay first in this array.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.CONTROL_LOCATION_UPDATES, Manifest.permission.INSTALL_LOCATION_PROVIDER,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Builds the same launch intent the system would use for this package.
     */
    private Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void splashOpensLoginAfterThreeSecondsWhenPermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // At 2900 ms nothing has started; another 200 ms takes the clock to 3100 ms, past the
        // three-second delay, so login must have started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashStaysWhenCameraIsRefused() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // New `int` arrays are zero-filled, and 0 is `PERMISSION_GRANTED`, so only index 0 reports
        // a denial.
        int[] results = new int[PERMISSIONS.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(SplashActivity.REQUEST, PERMISSIONS, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("PERMISSIONS Denied", ShadowToast.getTextOfLatestToast());
        // The only start recorded is a permission request. The following null check shows that no
        // login was started, even after five seconds.
        assertEquals("the permission request", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
