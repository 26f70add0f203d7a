/*
 * Shows one saved shape on a Google map and lets the user read and edit the details of its points.
 * onCreate reads the shape id and type from the starting Intent, creates a loading hud only when
 * online, and makes the photo folder. Once the map is ready and that hud exists, the shape's
 * points are requested; the reply draws markers plus a polygon or polyline. Tapping a marker
 * stores its position in latitude and longitude and requests its details, which open an edit
 * dialog whose save posts name, description, position and any new photo. All three replies come
 * back through onStringLoaded or onStringError, keyed by request codes 6, 7 and 8, and a camera
 * shot returns through onActivityResult into the open dialog's views.
 */
package org.zaldenia.measureapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.model.GeoPoint;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class point_info_details extends FragmentActivity implements OnMapReadyCallback, ObjectResultListener {
    // global variable
    private GoogleMap googleMap;
    /**
     * polyId is sent as poly_id when fetching the shape; polyType must equal "polygon" or "line",
     * ignoring case, for drawShape to draw anything.
     */
    String polyId = "", polyType = "";
    /**
     * Last camera shot with the coordinates drawn on it; when it is non-null, showPhotoPreview
     * shows it instead of the server photo.
     */
    Bitmap photoBitmap = null;
    /**
     * Path of the last camera file; buildUpdateJson uploads a photo only when this is non-empty.
     */
    private String photoPath = "";
    /**
     * Position of the most recently tapped marker; the save request and the text stamped on photos
     * both read these, so they must be set before a dialog opens.
     */
    double latitude = 0, longitude = 0;
    /**
     * Vertices of the shape from the latest poly reply, replaced on each parse.
     */
    ArrayList<GeoPoint> geoPoints;

    String serverPhotoUrl = "";

    // global ui
    Toolbar toolbar;
    /**
     * One hud per request kind: loadProgress for the shape (code 6), markerProgress for point
     * details (code 7), saveProgress for saving (code 8). Each stays null until its request is
     * first started.
     */
    KProgressHUD loadProgress, saveProgress, markerProgress;

    /**
     * File handed to the camera as its output; onActivityResult reads the shot back from it.
     */
    File photoFile;
    /**
     * Folder "Measure/Point Information" under public external storage, made in onCreate;
     * takePhoto creates its files here.
     */
    File pictureDirectory;

    /**
     * detailDialog is the photo preview, editDialog the point editor that save and cancel dismiss.
     */
    AlertDialog detailDialog, editDialog;
    /**
     * These belong to the most recently shown edit dialog, so a returning camera result updates
     * that dialog.
     */
    ImageView photoView;
    TextView photoLabel;


    private static String TAG = "point_info_details";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_info_details);

        // getMapAsync calls onMapReady later, so nothing here may assume the map exists yet.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        //setting the toolbar of the module
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Point Detail");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(point_info_details.this, view_point_info.class));
            }
        });

        // AppUtils applies the status bar colour; the meaning of the trailing 1 is not visible
        // here.
        AppUtils.applyStatusBarColor(point_info_details.this, this, 1);

        // polyType must be "polygon" or "line", ignoring case, for drawShape to draw anything.
        polyId = getIntent().getStringExtra("poly_id");
        polyType = getIntent().getStringExtra("type");

        //make API call to the server if there is any internet connectivity
        Log.d(TAG, "onCreate: " + polyId + "\n" + polyType);
        // loadProgress is created only here, and onMapReady treats its presence as the online
        // flag, so no shape request is sent when offline.
        if (NetworkUtils.isInternetConnected(this)) {
            loadProgress = AppUtils.createProgressHud(this, "Connecting...", "Getting data...");
        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }

        //creating directories as per the requirement
        pictureDirectory = new File(Environment.getExternalStoragePublicDirectory("Measure") + File.separator + "Point Information");
        // If the folder cannot be made, createNewFile in takePhoto throws IOException, which
        // takePhoto catches, and no camera starts.
        if (!pictureDirectory.exists()) {
            pictureDirectory.mkdirs();
        } else {
            Log.d("", "onCreate: already made");
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before anything else because drawShape and drawMarkers draw on this field.
        googleMap = map;
        applyMapSettings(googleMap);
        // The shape is fetched once the map can draw it; onCreate made loadProgress only when online.
        if (loadProgress != null) {
            fetchPolyPoints();
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker != null) {
                    Log.d(TAG, "onMarkerClick: " + marker.getPosition());

                    // Saved before the request so that a later save or photo stamp uses this
                    // marker's position.
                    latitude = marker.getPosition().latitude;
                    longitude = marker.getPosition().longitude;

                    if (NetworkUtils.isInternetConnected(point_info_details.this)) {
                        markerProgress = AppUtils.createProgressHud(point_info_details.this, "Connecting...", "Getting data...");
                        fetchMarkerDetail(marker.getPosition().latitude, marker.getPosition().longitude);
                    } else {
                        Toast.makeText(point_info_details.this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
                    }

                    // Returning true consumes the tap, so the map skips its default camera move
                    // and info window.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Disables indoor maps, tilt, compass and rotation so the map stays flat and north-up.
     */
    private void applyMapSettings(GoogleMap googleMap) {
        googleMap.setIndoorEnabled(false);

        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void drawMarkers(ArrayList<LatLng> markers) {
        // Every position gets the same icon; anchor 0.5,0.5 centres the icon on the point instead
        // of the default bottom-centre.
        for (LatLng marker : markers) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_24dp));

            markerOptions.position(marker);

            googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Converts the GeoPoints to LatLng, then draws either a filled polygon with a black outline or
     * a black polyline 10 px wide.
     */
    private void drawShape(ArrayList<GeoPoint> geoPoints, String type) {
        ArrayList<LatLng> shapePoints = new ArrayList<>();

        for (int i = 0; i < geoPoints.size(); i++) {
            GeoPoint geoPoint = geoPoints.get(i);
            Log.d(TAG, "make_poly: lat_lng " + geoPoint.getLatitude() + geoPoint.getLongitude());
            shapePoints.add(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }

        if (googleMap != null) {
            if (type.equalsIgnoreCase("polygon")) {
                googleMap.addPolygon(new PolygonOptions()
                        .addAll(shapePoints)
                        .fillColor(getResources().getColor(R.color.lat_lon_bar))
                        .strokeColor(getResources().getColor(R.color.black))
                );
            } else if (type.equalsIgnoreCase("line")) {
                googleMap.addPolyline(new PolylineOptions()
                        .addAll(shapePoints)
                        .color(getResources().getColor(R.color.black))
                        .width(10.0f)
                );
            } else {
                // Any other type returns here, so nothing is drawn and the camera does not move.
                return;
            }

            // AppUtils builds a camera update from the shape points with 30 as its second
            // argument, and the map animates to it.
            googleMap.animateCamera(AppUtils.boundsCameraUpdate(shapePoints, 30));
        }
    }

    /**
     * Body is {"email":…, "poly_id":polyId}; on JSONException the empty string is returned. In
     * org.json a null value removes the key, so a null polyId sends no poly_id.
     */
    private String buildPolyIdJson() {
        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", "user@mail.example");
            jsonObject.put("poly_id", polyId);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Body is {"lat":…, "lng":…}. org.json rejects NaN and infinite doubles with JSONException,
     * and the empty string is then returned.
     */
    private String buildLatLngJson(double latitude, double longitude) {

        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);

            json = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Body is {"lat","lng","data":{"name","descrip","photo"}}, with photo as Base64 text, or the
     * empty string when no new shot was taken.
     */
    private String buildUpdateJson(String name, String description, double latitude, double longitude) {

        String jsonString = "", imageBase64 = "";
        try {
            if (!TextUtils.isEmpty(photoPath)) {
                // The image is read from the camera file, sampled to 300 by 300, not taken from
                // photoBitmap, so the coordinate text drawn in onActivityResult is not part of the
                // upload.
                Bitmap bmp = ImageUtils.decodeSampledBitmap(photoPath, 300, 300);
                imageBase64 = ImageUtils.encodeToBase64(bmp);
            }

            JSONObject reqObj = new JSONObject();
            JSONObject dataObj = new JSONObject();

            reqObj.put("lat", latitude);
            reqObj.put("lng", longitude);

            dataObj.put("name", name);
            dataObj.put("descrip", description);
            dataObj.put("photo", imageBase64);

            reqObj.put("data", dataObj);

            jsonString = reqObj.toString();

            Log.d(TAG, "make_json_update_point_info:  update_point_info :" + jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private void fetchPolyPoints() {
        // Request code 6 is what onStringLoaded matches to route this reply to parsePolyResponse.
        new ApiRequest().sendRequest(this, this, "https://measure-api.example/m_getPolyPoints", "kuchbhi", buildPolyIdJson(), 6);
    }

    private void fetchMarkerDetail(double latitude, double longitude) {
        // Request code 7 sends the reply to parseMarkerDetail; the JSON is built a second time
        // only for the log line.
        new ApiRequest().sendRequest(this, this, "https://measure-api.example/m_getPolyPointsById", "kuchbhi", buildLatLngJson(latitude, longitude), 7);
        Log.d(TAG, "hit_api:  check_details" + buildLatLngJson(latitude, longitude));
    }

    private void sendUpdateRequest(final String name, final String description) {
        // Request code 8; position comes from the latitude and longitude fields of the last tapped
        // marker, not from parameters.
        new ApiRequest().sendRequest(this, this, "https://measure-api.example/m_updatePolyPointsById", "kuchbhi", buildUpdateJson(name, description, latitude, longitude), 8);
    }

    /**
     * Expects status "success", a "data" array of {lat,lng} drawn as markers, and a "poly_geo"
     * array whose first element's "geometry" array holds the shape's vertices. A missing key
     * throws and is caught, so markers may already be drawn when the shape step fails. For
     * example, 3 data points and an empty poly_geo give 3 markers, no shape and no camera move.
     */
    private void parsePolyResponse(String response) {
        Log.d(TAG, "parse_response: new_response_test : " + response);
        try {
            JSONObject resObj = new JSONObject(response);

            if (resObj.getString("status").equalsIgnoreCase("success")) {

                ArrayList<LatLng> markers = new ArrayList<>();

                JSONArray markerArray = resObj.getJSONArray("data");
                JSONArray shapeArray = resObj.getJSONArray("poly_geo");

                if (markerArray.length() > 0) {
                    for (int i = 0; i < markerArray.length(); i++) {
                        JSONObject markerObject = markerArray.getJSONObject(i);
                        markers.add(new LatLng(markerObject.getDouble("lat"), markerObject.getDouble("lng")));
                    }

                    drawMarkers(markers);
                }

                if (shapeArray.length() > 0) {
                    // Only the first shape in poly_geo is used; any others are ignored.
                    JSONObject shape = shapeArray.getJSONObject(0);
                    JSONArray shapePointsArray = shape.getJSONArray("geometry");

                    if (shapePointsArray.length() > 0) {
                        geoPoints = new ArrayList<>();
                        for (int i = 0; i < shapePointsArray.length(); i++) {
                            JSONObject shapePoint = shapePointsArray.getJSONObject(i);
                            GeoPoint geoPoint = new GeoPoint();
                            geoPoint.setLatitude(shapePoint.getDouble("lat"));
                            geoPoint.setLongitude(shapePoint.getDouble("lng"));
                            geoPoints.add(geoPoint);
                        }
                        drawShape(geoPoints, polyType);
                    }
                }
            } else {
                // Only a non-success status shows this toast; a parse error is only printed.
                Toast.makeText(point_info_details.this, "Server Issue...! Please try again...!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects data to hold name, descrip, lat, lng and photo; getString turns numbers into text. A
     * non-success status or a missing key opens no dialog and shows no message.
     */
    private void parseMarkerDetail(String response) {
        try {
            Log.d(TAG, "parseResponseMarkerDetail: response_test : " + response);
            JSONObject resObj = new JSONObject(response);
            if (resObj.getString("status").equalsIgnoreCase("success")) {
                JSONObject data = resObj.getJSONObject("data");
                showPointDialog(point_info_details.this, point_info_details.this, data.getString("name"), data.getString("descrip"), data.getString("lat"), data.getString("lng"), data.getString("photo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a success status gives feedback, the server's own message; anything else is silent.
     */
    private void parseSaveResponse(String response) {
        try {
            JSONObject resObj = new JSONObject(response);
            if (resObj.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(point_info_details.this, resObj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Dialog Supporting Functions*/

    public void showPointDialog(final Context context, Activity activity, String name, String description, String latitude, String longitude, final String url) {
        // The dialog is rebuilt from a fresh layout on every marker tap, so no state carries over
        // from an earlier dialog except the fields set here.
        AlertDialog.Builder editPointDialogBuilder = new AlertDialog.Builder(context);
        View editView = activity.getLayoutInflater().inflate(R.layout.dialog_point_info, null);//instantiate your view which you have created for custom alert
        editPointDialogBuilder.setView(editView);
        // Back presses and outside taps do not close it; only the cancel and save buttons do.
        editPointDialogBuilder.setCancelable(false);

        ImageView editNameImageView = editView.findViewById(R.id.iv_edit_name);
        ImageView editDescriptionImageView = editView.findViewById(R.id.iv_edit_description);
        ImageView captureImageView = editView.findViewById(R.id.iv_upload_image);
        Button cancelBtn = editView.findViewById(R.id.btn_cncl);
        Button saveBtn = editView.findViewById(R.id.btn_save);
        // Kept in fields so onActivityResult can put a new shot into this dialog after the camera
        // returns.
        photoView = editView.findViewById(R.id.iv_image);
        photoLabel = editView.findViewById(R.id.tv_dialog_pic);
        final EditText nameEditText = editView.findViewById(R.id.et_name);
        final EditText descriptionEditText = editView.findViewById(R.id.et_desc);

        // This reset makes the preview fall back to the server photo, and the save send none, until
        // a new picture is taken for this dialog.
        photoBitmap = null;
        photoPath = "";

        nameEditText.setText(name);
        descriptionEditText.setText(description);

        // A non-empty photo path from the server replaces the placeholder label with the image.
        if (!TextUtils.isEmpty(url)) {
            photoLabel.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);

            // Memory and disk caching are both off, so a photo replaced on the server under the
            // same path is fetched again rather than shown stale.
            com.bumptech.glide.Glide.with(this).load(ApiRequest.resolveUrl("https://measure-api.example" + url)).apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true)).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(photoView);
        }

        cancelBtn.setOnClickListener(view -> onCancelClicked(view));

        saveBtn.setOnClickListener(view -> onSaveClicked(nameEditText, descriptionEditText, view));

        // The server path is captured for the preview, which falls back to it when no new shot
        // exists.
        photoView.setOnClickListener(view -> showPhotoPreview(url, view));

        captureImageView.setOnClickListener(view -> openCamera(view));

        // Stored so that onSaveClicked and onCancelClicked can dismiss it.
        editDialog = editPointDialogBuilder.create();
        editDialog.show();
    }

    /**
     * The dialog closes first, so when offline the typed name and description are not kept.
     */
    private void onSaveClicked(EditText nameEditText, EditText descriptionEditText, View view) {
        editDialog.dismiss();

        if (NetworkUtils.isInternetConnected(point_info_details.this)) {
            saveProgress = AppUtils.createProgressHud(point_info_details.this, "Connecting...", "Saving Information");
            sendUpdateRequest(nameEditText.getText().toString(), descriptionEditText.getText().toString());
        } else {
            Toast.makeText(point_info_details.this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCancelClicked(View view) {
        editDialog.dismiss();
    }

    /**
     * Both branches open the same preview helper: a new shot is passed as a bitmap with an empty
     * URL, otherwise a null bitmap with the server path. The coordinates shown come from the
     * tapped marker.
     */
    private void showPhotoPreview(String url, View view) {
        Bitmap bmp;
        String url_preview;
        String lat = String.valueOf(latitude), lon = String.valueOf(longitude);

        if (photoBitmap != null) {
            bmp = photoBitmap;
            url_preview = "";
            detailDialog = ImageUtils.showPointInfoDialog(point_info_details.this, point_info_details.this, bmp, url_preview, lat, lon);
        } else {
            bmp = null;
            url_preview = url;
            detailDialog = ImageUtils.showPointInfoDialog(point_info_details.this, point_info_details.this, bmp, url_preview, lat, lon);
        }

        detailDialog.show();
    }

    private void openCamera(View view) {
        // 12 must match the code checked in onActivityResult; "cam" becomes part of the file name.
        takePhoto(12, "cam");
    }

    /**
     * Only code 12 with photoFile set is handled; any other result is ignored.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        String filePath = "";

        // Code 12 matches openCamera. The camera wrote to photoFile, so the result Intent is not
        // read. A screen recreated while the camera was open has no photoFile and no dialog to
        // show the shot in, so its result is dropped.
        if (request_code == 12 && photoFile != null) {
            if (result_code == RESULT_OK) {
                System.out.println("camera enter" + request_code);

                filePath = photoFile.getAbsolutePath();
                photoPath = filePath;
                File file = new File(filePath);
                if (file.exists()) {
                    // This first decode only checks that the file holds a readable image; an
                    // unreadable file stops here with nothing shown.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        return;
                    }


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A second decode with default options gives the full-size bitmap that the
                    // coordinates are drawn on.
                    Bitmap loadedImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                    photoView.setVisibility(View.VISIBLE);

                    // The two labels start at x 20 and at y 90 and y 200, one above the other.
                    loadedImage = ImageUtils.drawTextOnBitmap(loadedImage, "latitude: " + String.valueOf(latitude), new Point(20, 90), 120, false);
                    loadedImage = ImageUtils.drawTextOnBitmap(loadedImage, "longitude: " + String.valueOf(longitude), new Point(20, 200), 120, false);

                    // extractThumbnail centre-crops to 100 by 100 for the dialog, while the full
                    // stamped bitmap goes to photoBitmap for the larger preview.
                    photoView.setImageBitmap(ThumbnailUtils.extractThumbnail(loadedImage, 100, 100));
                    photoBitmap = loadedImage;
                    photoLabel.setVisibility(View.GONE);

                    Log.d("clicked_image_url", filePath);

                } else {
                    Log.d("clicked_image_url null-", filePath);

                }
            }
        }
    }

    /**
     * requestCode is not used, so one failure dismisses every hud created so far, not just the
     * failed request's.
     */
    @Override
    public void onStringError(VolleyError error, int requestCode) {
        // only the huds of requests that were started exist
        if (loadProgress != null) {
            loadProgress.dismiss();
        }
        if (saveProgress != null) {
            saveProgress.dismiss();
        }
        if (markerProgress != null) {
            markerProgress.dismiss();
        }
        Toast.makeText(this, "Server Issue! Please try again!", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Onerror: " + error.toString());
    }

    /**
     * Each code dismisses its own hud before parsing; codes other than 6, 7 and 8 are ignored.
     */
    @Override
    public void onStringLoaded(String response, int requestCode) {
        Log.d(TAG, "Onresponse: " + response);
        if (requestCode == 6) {
            loadProgress.dismiss();
            parsePolyResponse(response);
            Log.d(TAG, "Onresponse: " + response);
        } else if (requestCode == 7) {
            markerProgress.dismiss();
            Log.d(TAG, "Onresponse: marker_detail " + response);

            parseMarkerDetail(response);

        } else if (requestCode == 8) {
            saveProgress.dismiss();
            Log.d(TAG, "Onresponse: save_btn_dialog : " + response);

            parseSaveResponse(response);

        }
    }

    public void takePhoto(int requestCode, String s) {
        try {
            // The name is "_" + a 14-digit ddMMyyyyHHmmss stamp + s + "_repair.jpg", so two shots
            // in the same second share one name; createNewFile then leaves the existing file in
            // place.
            String timeStamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
            String onlyfname = pictureDirectory.getAbsolutePath() + File.separator + "_" + timeStamp + s + "_repair.jpg";

            photoFile = new File(onlyfname);
            // Creates the empty target file that the camera writes into.
            photoFile.createNewFile();

            Uri imgUri = Uri.fromFile(photoFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(imgUri.getPath());
                imgUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Without a camera app nothing starts, though photoFile and its empty file already
            // exist.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cameraIntent, requestCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
