/*
 * Lets the user edit one survey's name, description and photo, then sends the changes back to the
 * server. onCreate binds the views, wires the buttons, restores a pending camera file after
 * recreation and reads the survey id and type. When online it fetches the current values with call
 * id 10, and parseSurveyResponse writes them into the text fields and the preview. Camera and
 * gallery results arrive in onActivityResult and set the photo bitmap. Done sends the name,
 * description, Base64 photo and id with call id 12, and a success reply opens the list screen;
 * both callbacks close the display tied to their call id.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.model.ExportPayload;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class survey_update_info extends AppCompatActivity implements ObjectResultListener {


    /**
     * Set by openCamera and restored in onCreate from the saved state; onActivityResult reads the
     * captured shot from it.
     */
    File photoFile;
    private static String TAG = "survey_update_info";
    private String photoPath = "";
    EditText nameEdit, descriptionEdit;
    /**
     * Stays null until a camera or gallery result arrives; until then buildSaveJson sends an empty
     * photo string.
     */
    Bitmap photo = null;
    File photoDir;
    /**
     * name and description hold the values last fetched from the server. saveSurvey reads the edit
     * boxes into its own locals, so edits made on screen do not change these fields.
     */
    String draftName = "", type = "", polyId = "", name = "", description = "";
    KProgressHUD loadingDialog, saveDialog;
    private ImageView backButton, undoButton, deleteAllButton, doneButton, previewImage;
    private TextView titleText;
    private LinearLayout cameraButton, galleryButton;


    /**
     * Builds the save body, for example {"name":"Well A","description":"","photo":"","u_id":"42"}
     * when no photo was taken. The broad catch also covers a failing Base64 encode, and in that
     * case the empty string is returned.
     */
    private String buildSaveJson(final String n, final String desc) {

        JSONObject object = null;
        String data = "";
        try {
            object = new JSONObject();
            object.put("name", n);
            object.put("description", desc);
            object.put("photo", photo != null ? ImageUtils.encodeToBase64(photo) : "");
            object.put("u_id", polyId);

            data = object.toString();
            Log.d(TAG, "make_json: save_json : " + data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private void handleSaveResponse(final String response) {
        // On success the server's message is shown and the list screen is started; any other
        // status keeps the user here with the form untouched.
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equalsIgnoreCase("success")) {

                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                startActivity(AppUtils.createIntent(this, view_survey_info.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //survey info has been fetched so parsing response and filling name, description and photo
    private void parseSurveyResponse(final String response) {

        Log.d(TAG, "parse_response: new_response_test : " + response);
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();

                JSONObject jsonData = object.getJSONObject("data");
                // name and description are written to the form before the photo key is read. A
                // reply without "photo" therefore still fills both text fields before the
                // exception is caught.
                name = jsonData.getString("name");
                description = jsonData.getString("description");

                nameEdit.setText(name);
                descriptionEdit.setText(description);

                Log.d(TAG, "parse_response: photo :" + jsonData.getString("photo"));

                loadPhoto(jsonData.getString("photo"));


            } else {
                // A non-success status shows a generic toast and leaves the form as it is.
                Toast.makeText(this, "Server Issue...! Please try again...!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //loading the photo from the server into the preview image
    private void loadPhoto(final String url) {
        // An empty path leaves the preview unchanged. Otherwise the server address is prefixed to
        // the path and passed through ApiRequest.resolveUrl before loading.
        if (!TextUtils.isEmpty(url)) {
            // With both the memory and disk caches off, each load fetches the image again, so a
            // photo replaced on the server under the same path shows its new content.
            com.bumptech.glide.Glide.with(this)
                    .load(ApiRequest.resolveUrl("https://survey-server.example" + url))
                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(previewImage);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {

        // The header's back image opens the list screen without finishing this one, unlike the
        // system back key in onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppUtils.createIntent(survey_update_info.this, view_survey_info.class));

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // saveDialog is created only when online, right before saveSurvey. That is the
                // only place saveSurvey is called, so the call id 12 callbacks have a display to
                // close.
                if (NetworkUtils.isInternetConnected(survey_update_info.this)) {
                    saveDialog = AppUtils.createProgressHud(survey_update_info.this, "Connecting...", "Getting data...");
                    saveSurvey();
                } else {
                    Toast.makeText(survey_update_info.this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        backButton = (ImageView) findViewById(R.id.iv_back);

        deleteAllButton = (ImageView) findViewById(R.id.iv_delete_All);
        undoButton = (ImageView) findViewById(R.id.iv_undo);
        doneButton = (ImageView) findViewById(R.id.iv_done);

        previewImage = (ImageView) findViewById(R.id.iv_pic);

        cameraButton = (LinearLayout) findViewById(R.id.lay_cam);
        galleryButton = (LinearLayout) findViewById(R.id.lay_gallery);

        descriptionEdit = (EditText) findViewById(R.id.et_desc);
        nameEdit = (EditText) findViewById(R.id.et_name);

        //Managing widgets state
        doneButton.setVisibility(View.VISIBLE);


        //Folder creation on device for storing photos
        photoDir = new File(Environment.getExternalStoragePublicDirectory("Measure") + File.separator
                + "Survey Information");

        // The photo folder sits under the public external storage directory; if it already exists,
        // only a log line is written.
        if (!photoDir.exists())
            photoDir.mkdirs();
        else
            Log.d("", "onCreate: already made");

        titleText.setText(getString(R.string.save_info));

        AppUtils.applyStatusBarColor(survey_update_info.this, this, 2);
    }

    private void openCamera() {
        // photoFile is kept in a field because onActivityResult reads the shot from that path, not
        // from the result Intent. It is set only here, and kept across a recreation.
        ExportPayload camImage = AppUtils.createRepairPhotoList(10, "cam", photoDir, this).get(0);

        // The payload from AppUtils.createRepairPhotoList supplies both the camera Intent and the
        // file it writes to. Request code 10 here selects the camera branch of onActivityResult;
        // it is a separate channel from the call id 10 used by fetchSurvey.
        Intent cameraIntent = camImage.getIntent();
        photoFile = camImage.getFile();

        startActivityForResult(cameraIntent, 10);
    }

    private void openGallery() {
        // Opens the system picker over the shared image collection; request code 1 selects the
        // gallery branch in onActivityResult.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 1);

    }

    private void saveSurvey() {
        // Both fields are trimmed, so "  Well A " is sent as "Well A" and a blank box as an empty
        // string.
        String name = nameEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();

        Log.d("save_data", "save: " + buildSaveJson(name, description));
        // Call id 12 routes the reply to handleSaveResponse and to the saveDialog dismissal.
        new ApiRequest().sendRequest(this, this, "https://survey-server.example/m_update_survey_info", "kuchbhi", buildSaveJson(name, description), 12);
    }

    private void fetchSurvey() {
        // Call id 10 routes the reply to parseSurveyResponse and to loadingDialog. polyId must
        // already be set, because buildFetchJson reads it.
        new ApiRequest().sendRequest(this, this, "https://survey-server.example/m_get_info_byID", "kuchbhi", buildFetchJson(), 10);
    }

    //packin current info of marker for fetching
    private String buildFetchJson() {

        // Builds the same one-key body as the map screen's fetch, for example {"u_id":"42"}. A
        // null polyId leaves the object empty, since org.json removes a key put with null.
        JSONObject object = null;
        String data = "";
        try {
            object = new JSONObject();
            object.put("u_id", polyId);

            data = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void onStringError(VolleyError error, int callId) {

        // A failure closes the display for its call but shows no message; ids other than 10 and 12
        // are ignored.
        KProgressHUD dialog;
        if (callId == 10) {
            dialog = loadingDialog;
        } else if (callId == 12) {
            dialog = saveDialog;
        } else {
            return;
        }

        dialog.dismiss();

    }

    @Override
    public void onStringLoaded(final String response, int callId) {
        KProgressHUD dialog;
        // The reply is handled before its display is dismissed, so for id 12 a success has already
        // started the list screen at that point.
        if (callId == 10) {
            parseSurveyResponse(response);
            dialog = loadingDialog;
        } else if (callId == 12) {
            //save or delete dialog
            Log.d(TAG, "Onresponse: save_bnt :" + response);
            handleSaveResponse(response);
            dialog = saveDialog;
        } else {
            return;
        }

        dialog.dismiss();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera branch ignores data and reads the file at photoFile. If that file is missing,
        // only the path is logged and the previous photo stays.
        if (requestCode == 10
                && resultCode == RESULT_OK) {
            System.out.println("camera enter"
                    + requestCode);
            photoPath = photoFile.getAbsolutePath();

            final File capturedFile = new File(photoPath);
            if (capturedFile.exists()) {
                // The first decode only checks that the file holds an image; the second decode
                // supplies the bitmap that is thumbnailed.
                Bitmap image = BitmapFactory.decodeFile(photoPath);
                if (image != null) {


                    Bitmap bitmap;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),
                            bitmapOptions);
                    // extractThumbnail scales and centre-crops to 100 by 100, so a 4000 by 3000
                    // shot keeps its middle 3000 by 3000 square. The preview and the upload each
                    // get their own thumbnail of that size.
                    previewImage.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
                    photo = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);

                    Log.d("clicked_image_url", photoPath);
                    previewImage.setVisibility(View.VISIBLE);

                }
            }
            else Log.d("clicked_image_url null-", photoPath);

        } else if (requestCode == 1
                && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri imageUri = data.getData();

                Bitmap image = ImageUtils.decodeSampledBitmap(
                        ImageUtils.getRealPathFromUri(this, imageUri), 200, 200);

                Log.d("ImagePath ", "onActivityResult: " + imageUri.getPath()
                        + "\nreal path : " + ImageUtils.getRealPathFromUri(this, imageUri)
                        + "\n base 64 : " + ImageUtils.encodeToBase64(image));

                // photo is assigned only after decoding and logging succeed, so a failure keeps
                // the previous photo and shows a retry toast.
                photo = image;

                previewImage.setImageBitmap(photo);
                previewImage.setVisibility(View.VISIBLE);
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
            // The path is stored under "photo_file", the key onCreate reads back; if no shot is
            // pending, nothing is saved.
            outState.putString("photo_file", photoFile.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then the list screen is started fresh.
        super.onBackPressed();
        startActivity(AppUtils.createIntent(this, view_survey_info.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_save_info);

        // initViews must run first, because setListeners attaches handlers to the views it looks
        // up.
        initViews();
        setListeners();
        // Restores the camera file after recreation, so onActivityResult can still find the shot.
        if (savedInstanceState != null && savedInstanceState.containsKey("photo_file")) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        //Setting poly id and type passed from previous activity
        polyId = getIntent().getStringExtra("poly_id");
        type = getIntent().getStringExtra("type");
        Log.d(TAG, "onCreate: intent_data : " + polyId + "\n" + type);

        //Fetching the survey info
        if (NetworkUtils.isInternetConnected(this)) {

            loadingDialog = AppUtils.createProgressHud(this, "Connecting...", "Getting data...");

            // polyId is set above, before the fetch builds its body from it.
            fetchSurvey();

        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // edit boxes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

}
