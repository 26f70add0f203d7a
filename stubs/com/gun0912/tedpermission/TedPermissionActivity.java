/*
 * Part of the TedPermission stand-in (the library is not served by the package registry here):
 * a transparent activity that asks Android for the missing permissions, shows the denied message
 * when some are refused, and reports the outcome to the listener TedPermission.Builder.check()
 * left here. The app's manifest declares it with a translucent theme.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    private static final int REQUEST_CODE = 10;

    /** The listener of the running check; an Intent cannot carry it. */
    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            // Asked at once, with no rationale dialog first, unlike the library when one is set.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looked up again rather than read from grantResults, which are empty when the request
        // was interrupted.
        final ArrayList<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        final PermissionListener result = listener;
        listener = null;
        if (denied.isEmpty()) {
            finish();
            result.onPermissionGranted();
            return;
        }
        CharSequence deniedMessage = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
        if (deniedMessage == null) {
            finish();
            result.onPermissionDenied(denied);
            return;
        }
        // Only a fixed Close button, unlike the library, whose denied dialog can also open the
        // app's settings and take set button texts.
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> {
                    finish();
                    result.onPermissionDenied(denied);
                })
                .show();
    }
}
