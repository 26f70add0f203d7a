/*
 * Collects a name, a description and an optional photo for a surveyed shape, then posts them to
 * the server with the shape's type and geometry. The type and geometry come from the launching
 * intent's "bundle" extra, and the email comes from the "profile" preferences. A camera shot
 * (request 10) or a gallery pick (request 1) is reduced to a small bitmap, shown in picView and
 * kept as base64 in photoBase64. Done checks for a connection, builds the JSON and sends it with
 * request code 10. Any reply then opens view_survey_info.
 */
package org.zaldenia.measureapp.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.model.ExportPayload;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;
import org.json.JSONObject;

public class survey_save_info extends AppCompatActivity implements ObjectResultListener {
    /**
     * photoFile is the file the camera writes into; it is set by openCamera and restored in
     * onCreate. surveyDir is the folder that openCamera passes on for the capture.
     */
    File photoFile, surveyDir;
    private ImageView backButton, doneButton, picView;
    private LinearLayout cameraLayout, galleryLayout;
    SharedPreferences prefs;
    EditText descEdit, nameEdit;
    /**
     * Starts empty, so a save with no picture sends "photo": "". Each camera or gallery result
     * replaces it.
     */
    String photoBase64 = "";
    KProgressHUD progressDialog;
    /**
     * Filled in bindViews from preferences and the intent. saveData refuses to send if any of the
     * three is empty.
     */
    String email = "", geometry = "", type = "";


    /**
     * Builds a flat JSON object from the five arguments plus photoBase64, e.g.
     * {"email":..,"type":..,"geometry":..,"name":..,"description":..,"photo":..}. If building
     * throws, the empty string is returned.
     */
    private String buildRequestJson(String email, String type, String geometry, String name, String description) {
        String encoded_image = "";
        try {

            JSONObject main_object = new JSONObject();
            main_object.put("email", email);
            main_object.put("type", type);

            main_object.put("geometry", geometry);

            main_object.put("name", name);
            main_object.put("description", description);

            main_object.put("photo", photoBase64);
            encoded_image = main_object.toString();
            Log.d("", "make_json: " + encoded_image);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded_image;
    }

    /**
     * Online is the only check here; offline, nothing is built or sent.
     */
    private void onDoneClick(View v) {
        if (NetworkUtils.isInternetConnected(this)) {
            saveData();
        } else {
            Toast.makeText(this, "Connect to internet!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the server's "message" only when "status" equals "success", ignoring case. Any other
     * status shows nothing, and a reply with missing keys or broken JSON only prints the
     * exception.
     */
    private void handleServerMessage(String response) {
        try {
            JSONObject main_object = new JSONObject(response);
            String status = main_object.getString("status");
            if (status.equalsIgnoreCase("success")) {
                String message = main_object.getString("message");
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onGalleryClick(View v) {
        openGallery();
    }

    private void onCameraClick(View v) {
        openCamera();
    }

    /**
     * Opens the survey screen without finishing this one.
     */
    private void onSurveyClick(View v) {
        startActivity(AppUtils.createIntent(this, survey.class));

    }

    private void setListeners() {
        backButton.setOnClickListener(v -> onSurveyClick(v));
        cameraLayout.setOnClickListener(v -> onCameraClick(v));
        galleryLayout.setOnClickListener(v -> onGalleryClick(v));
        doneButton.setOnClickListener(v -> onDoneClick(v));
    }

    /**
     * Must run after setContentView, because it looks up the views that setListeners and
     * onActivityResult use. It expects the intent to carry a "bundle" extra holding "type" and
     * "geometry".
     */
    private void bindViews() {
        TextView title = findViewById(R.id.tv_toolbar_title);
        backButton = findViewById(R.id.iv_back);
        doneButton = findViewById(R.id.iv_done);
        picView = findViewById(R.id.iv_pic);
        cameraLayout = findViewById(R.id.lay_cam);
        galleryLayout = findViewById(R.id.lay_gallery);
        descEdit = findViewById(R.id.et_desc);
        nameEdit = findViewById(R.id.et_name);
        doneButton.setVisibility(View.VISIBLE);
        // A folder under the public external "Measure" directory. It is created the first time and
        // only logged on later launches.
        surveyDir = new File(Environment.getExternalStoragePublicDirectory("Measure") + File.separator + "Survey Information");
        if (!surveyDir.exists()) {
            surveyDir.mkdirs();
        } else Log.d("", "onCreate: already made");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        // A missing email becomes "", which makes saveData show "Please try again!!" instead of
        // sending.
        email = prefs.getString("email", "");
        type = bundle.getString("type");
        geometry = bundle.getString("geometry");
        title.setText(getString(R.string.save_info));
        AppUtils.applyStatusBarColor(this, this, 2);

    }


    private void openCamera() {
        // Takes the first payload of the returned list, which supplies both the capture intent and
        // the file the shot is written to.
        ExportPayload payload = AppUtils.createRepairPhotoList(10, "cam", surveyDir, this).get(0);
        Intent cameraIntent = payload.getIntent();
        // photoFile must be kept, even across a recreation, because onActivityResult reads it when
        // request code 10 returns.
        photoFile = payload.getFile();
        startActivityForResult(cameraIntent, 10);

    }

    private void openGallery() {
        // Request code 1 sends the picked image to the gallery branch of onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1);


    }

    private void saveData() {
        // All three values are required by the request body; the name and description may be
        // empty.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(type) || TextUtils.isEmpty(geometry)) {
            Toast.makeText(this, "Please try again!!", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = AppUtils.createProgressHud(this, "Connecting...", "Saving data..");
        // Request code 10 routes the reply to onStringError or onStringLoaded. These are separate
        // from the camera's request code 10 in onActivityResult. progressDialog must be set first,
        // because both callbacks close it.
        new ApiRequest().sendRequest(this, this, "https://backend.example/m_survey_info", "kuchbhi", buildRequestJson(email, type, geometry, nameEdit.getText().toString().trim(), descEdit.getText().toString().trim()), 10);
        Log.d("save_data", "save: " + buildRequestJson(email, type, geometry, nameEdit.getText().toString().trim(), descEdit.getText().toString().trim()));
    }

    /**
     * Only the save request (10) is handled. The HUD is closed and the screen stays open, so the
     * user can press Done again.
     */
    @Override
    public void onStringError(VolleyError error, int requestCode) {
        if (requestCode == 10) {
            Log.d("response_10", "Onresponse: " + error.toString());
            progressDialog.dismiss();
            Toast.makeText(this, "Server Error.. Please try again!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * view_survey_info opens after any reply, whatever its status. handleServerMessage only
     * decides whether a toast appears.
     */
    @Override
    public void onStringLoaded(String response, int requestCode) {
        if (requestCode == 10) {
            Log.d("response_10", "Onresponse: " + response);
            progressDialog.dismiss();
            handleServerMessage(response);
            startActivity(AppUtils.createIntent(this, view_survey_info.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the full file is decoded, cut down to a 100x100 thumbnail, and only that
        // thumbnail is encoded and sent.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            System.out.println("camera enter" + requestCode);
            String f = photoFile.getAbsolutePath();
            Bitmap bitmap;
            String logTag = "clicked_image_url";
            if (new File(f).exists()) {
                // An existing file that is not a decodable image ends the handler, leaving
                // photoBase64 and the preview as they were.
                if ((bitmap = BitmapFactory.decodeFile(f)) == null) {
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                // extractThumbnail scales and centre-crops to exactly 100x100, so a 4000x3000 shot
                // becomes the middle 3000x3000 square, scaled down to 100x100.
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                picView.setImageBitmap(ThumbImage);
                photoBase64 = ImageUtils.encodeToBase64(ThumbImage);
                picView.setVisibility(View.VISIBLE);
            } else {
                // The log tag then reads "clicked_image_url null-", marking a shot whose file was
                // not found.
                logTag += " null-";
            }
            Log.d(logTag, f);
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // If the gallery image cannot be resolved or decoded, the exception leaves photoBase64
            // and the preview unchanged, and the user is told.
            try {
                String real_path = ImageUtils.getRealPathFromUri(this, data.getData());
                // The gallery image is decoded by decodeSampledBitmap with 200 and 200. That
                // bitmap is both shown and encoded.
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(real_path, 200, 200);
                photoBase64 = ImageUtils.encodeToBase64(bitmap);
                picView.setImageBitmap(bitmap);
                picView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Please try again!!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // The camera app may outlast this instance; the shot is read from photoFile when it returns.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the survey screen is then started on top.
        super.onBackPressed();

        startActivity(AppUtils.createIntent(this, survey.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_save_info);
        // bindViews must come before setListeners, because the listeners attach to the fields it
        // assigns.
        bindViews();
        setListeners();
        // Restores the camera target saved in onSaveInstanceState, so a shot taken while this
        // instance was destroyed can still be read.
        if (savedInstanceState != null && savedInstanceState.containsKey("photo_file")) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
    }
}
