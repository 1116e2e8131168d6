/*
 * Shows a splash layout, checks the app's runtime permissions on Android 6.0 and later, then opens
 * LoginActivity after a delay. When every permission is already held, or on older versions, the
 * timer starts at once. Otherwise the system permission request runs first, and
 * onRequestPermissionsResult starts the timer. If that request is refused, the splash stays on
 * screen with a toast.
 */
package com.galredor.qcapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before the login screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    public static final String MainPP_SP = "MainPP_data";
    Context mContext=this;
    public static final int REQUEST = 112;
    public static final int R_PERM = 2822;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_splash);


        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
            System.out.println("@@@ IN IF Build.VERSION.SDK_INT >=  23");

            String[] PERMISSIONS = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CONTROL_LOCATION_UPDATES,
                    Manifest.permission.INSTALL_LOCATION_PROVIDER,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // A single missing permission is enough to request the whole list under code REQUEST.
            if(!hasPermissions(mContext, PERMISSIONS))
            {
                requestPermissions(PERMISSIONS,REQUEST );
            }
            else
            {
                callNextActivity();
            }
        }else {
            callNextActivity();
        }

    }

    public void callNextActivity(){
        // The Handler is created on the thread running onCreate, so run executes on the UI thread
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */
            @Override
            public void run() {
                // Runs once the timer is over and opens the login screen
                finish();
                Intent i = new Intent(SplashActivity.this,

                         LoginActivity.class);
                  // NEW_TASK together with CLEAR_TASK starts login in a fresh task, so going back
                  // from login does not return here.
                  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST: {
                // Continuing depends only on grantResults[0], the result for CAMERA, which is the
                // first permission requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("@@@ PERMISSIONS grant");
                    callNextActivity();
                } else {
                    System.out.println("@@@ PERMISSIONS Denied");
                    // No timer is started here, so the splash stays on screen.
                    Toast.makeText(mContext, "PERMISSIONS Denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        // Returns true before M or when either argument is null. Otherwise it returns false at the
        // first permission not granted, and true only when all are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
