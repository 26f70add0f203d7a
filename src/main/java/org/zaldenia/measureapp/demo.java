/*
 * Activity that shows two floating buttons and makes a folder for pending pictures on public
 * external storage. The info button opens a non-cancelable dialog from dialog_point_info and keeps
 * its ImageView in a field. onActivityResult later places a camera thumbnail in that ImageView.
 * The segmental button has no action.
 */
package org.zaldenia.measureapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;

import java.io.File;

public class demo extends AppCompatActivity {

    AlertDialog dialog;
    File pendingPicsDir, photoFile;
    /**
     * Set by showPointInfoDialog and read by onActivityResult, so a result is shown in the
     * ImageView of the dialog opened last.
     */
    ImageView imageView;

    public void showPointInfoDialog(Context context, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dialog_point_info, null);
        builder.setView(viewDialog);
        // With setCancelable(false), the back button and outside taps do not close the dialog.
        builder.setCancelable(false);

        imageView = (ImageView) viewDialog.findViewById(R.id.iv_image);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 1 and RESULT_OK is handled. The picture is the Bitmap
        // the camera sends back in the "data" extra; a result without one changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            System.out.println("camera enter" + requestCode);
            Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
            if (bitmap == null) {
                Log.d("clicked_image null-", "no data");
            } else {
                imageView.setVisibility(View.VISIBLE);

                // extractThumbnail scales and center-crops the photo to 100 by 100 pixels before
                // it is shown.
                imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
                Log.d("clicked_image", "shown");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        FloatingActionButton segmentalButton = findViewById(R.id.btn_segmental);
        FloatingActionButton infoButton = findViewById(R.id.btn_info);
        // The path is the public external directory returned for "Northwind" plus a
        // "Northwind_pending_pics" subfolder; mkdirs also creates the parent if it is missing.
        pendingPicsDir = new File(Environment.getExternalStoragePublicDirectory("Northwind") + File.separator
                + "Northwind_pending_pics");
        if (!pendingPicsDir.exists()) {
            pendingPicsDir.mkdirs();
        } else {
            Log.d("", "onCreate: already made");
        }
        segmentalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointInfoDialog(demo.this, demo.this);
            }
        });
    }

}
