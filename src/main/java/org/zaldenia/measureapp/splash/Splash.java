/*
 * Shows the splash layout with the app version, asks at runtime for location, network-state and
 * external-storage permissions through TedPermission, and deletes the app's cache directory.
 * Asking for permissions is asynchronous, so the cache clear and version text in onCreate run
 * while the permission dialog is still up. When the user grants the permissions, a 200 ms delayed
 * post opens main_activity and finishes the splash. When the user refuses, a toast is shown and
 * finishAffinity closes the app's task.
 */
package org.zaldenia.measureapp.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.main_activity;

public class Splash extends AppCompatActivity {
    /**
     * Delay in milliseconds between the permission grant and opening the main screen.
     */
    private static int splashDelayMillis = 200;

    /**
     * Exceptions from walking or deleting the cache tree are printed and swallowed, so startup
     * continues even if the cache cannot be cleared.
     */
    public static void clearCache(Context context) {
        try {
            File file = context.getCacheDir();
            deleteRecursively(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; for cache/a/b.txt
     * the order is b.txt, then a, then cache. It returns false at the first child that fails,
     * leaving later siblings in place, and it returns false for null or for a path that is neither
     * a file nor a directory.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir!=null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteRecursively(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            // The emptied directory itself is removed too, so for the cache directory the whole
            // tree goes.
            return dir.delete();
        }
        else return dir != null && dir.isFile() && dir.delete();
    }

    private void askPermissions() {
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        new Handler().postDelayed(() -> openMainActivity(), splashDelayMillis);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Toast.makeText(Splash.this, "Unable to Run Application without required permission", Toast.LENGTH_LONG).show();
                        // finishAffinity finishes this activity and the ones below it in the task
                        // that share its affinity, so the app closes instead of carrying on
                        // without permissions.
                        finishAffinity();
                    }
                })
                .setDeniedMessage("Unable to run app without these permission\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions("android.permission.ACCESS_COARSE_LOCATION"
                        , "android.permission.ACCESS_FINE_LOCATION"
                        ,"android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .check();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, main_activity.class));
        // Finishing the splash keeps it off the back stack, so Back from main_activity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        askPermissions();
        clearCache(this);
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("V " + AppUtils.getAppVersionName(this));
    }
}
