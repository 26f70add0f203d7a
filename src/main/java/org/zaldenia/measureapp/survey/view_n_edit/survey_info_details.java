/*
 * Shows a saved survey shape on a Google map with one marker per surveyed point, and lets the user
 * edit a point's name, description and photo. onCreate reads "poly_id" and "type" and creates
 * loadProgress only when online. onMapReady then sends request 6, and its reply draws the markers
 * and the polygon or line. Tapping a marker stores its position in lat and lng and sends request
 * 7, whose reply opens the edit dialog. In that dialog a camera shot (request 12) is stamped with
 * the coordinates, and Save sends request 8. The fields lat, lng, photoPath, bitmap and photoFile
 * link the marker tap, the camera result and the save, so each save applies to the last marker
 * tapped.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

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
import android.view.LayoutInflater;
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
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.model.GeoPoint;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class survey_info_details extends FragmentActivity implements OnMapReadyCallback, ObjectResultListener {
    Toolbar toolbar;
    private GoogleMap map;
    ImageView pointImage;
    /**
     * Taken from the intent and sent as "poly_id" in request 6.
     */
    String polyId = "";
    /**
     * Rebuilt from the first "poly_geo" entry on each successful shape reply.
     */
    ArrayList<GeoPoint> polyPoints;
    File pointDir;
    AlertDialog photoDialog;
    /**
     * Path of the capture taken in the open dialog. Empty means no new photo, and buildUpdateJson
     * then sends "photo": "".
     */
    private String photoPath = "";
    File photoFile;
    AlertDialog pointDialog;
    private static String TAG = survey_info_details.class.getSimpleName();
    /**
     * One HUD per request: loadProgress for 6, markerProgress for 7 and saveProgress for 8.
     * onStringLoaded dismisses the one matching the code.
     */
    KProgressHUD loadProgress, saveProgress, markerProgress;
    String type = "";
    /**
     * The full-size stamped capture. When it is non-null, showPhotoPreview shows it instead of the
     * server photo.
     */
    Bitmap bitmap = null;
    /**
     * lat and lng hold the last tapped marker's position and stay 0.0 until a marker is tapped.
     * They identify the point in requests 7 and 8 and are stamped on photos.
     */
    double lat = 0.0;
    double lng = 0.0;
    TextView photoLabel;
    String photoBase64 = "";




    /**
     * Builds {"lat":..,"lng":..,"data":{"name":..,"descrip":..,"photo":..}}. The photo is re-read
     * from photoPath through decodeSampledBitmap with 300 and 300, then base64 encoded.
     */
    private String buildUpdateJson(String name, String description, double lat, double lng) {
        String encoded_image = "";
        try {
            if (TextUtils.isEmpty(photoPath)) {
                encoded_image = "";
            } else {
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(photoPath, 300, 300);
                encoded_image = ImageUtils.encodeToBase64(bitmap);
            }
            JSONObject main_object = new JSONObject();
            JSONObject sub_obj = new JSONObject();

            main_object.put("lat", lat);
            main_object.put("lng", lng);

            sub_obj.put("name", name);
            sub_obj.put("descrip", description);

            sub_obj.put("photo", encoded_image);
            main_object.put("data", sub_obj);
            encoded_image = main_object.toString();
            Log.d(TAG, "make_json_update_point_info:  update_point_info :" + encoded_image);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded_image;
    }

    private void onCameraButtonClick(View v) {
        // Request code 12 is the only one onActivityResult handles here; "cam" becomes part of the
        // file name.
        launchCamera(12, "cam");

    }


    private void onSaveClicked(EditText nameEdit, EditText descEdit, View v) {
        // The dialog closes first in both branches. Offline, the edits are dropped and only a
        // toast appears.
        pointDialog.dismiss();
        if (NetworkUtils.isInternetConnected(this)) {

            // saveProgress must exist before the request goes out, because onStringLoaded
            // dismisses it for code 8.
            saveProgress = AppUtils.createProgressHud(this, "Connecting...", "Saving Information");
            sendUpdate(nameEdit.getText().toString(), descEdit.getText().toString());
        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
    }


    private void configureMap(GoogleMap map) {
        // With tilt and rotate gestures off, the user cannot tilt or rotate the map.
        map.setIndoorEnabled(false);

        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);


    }

    /**
     * Shows the reply's "message" only for a "success" status. Anything else, or unparsable JSON,
     * shows nothing.
     */
    private void showServerMessage(String response) {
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

    private void showPhotoPreview(String photo, View v) {
        Bitmap bit = null;
        String photoUrl = "";
        // A capture taken in this dialog takes precedence. Otherwise a null bitmap and the
        // server's photo path are passed, and showPointInfoDialog shows that instead.
        if (bitmap != null) {
            bit = bitmap;
            photoUrl = "";
        } else {
            bit = null;
            photoUrl = photo;
        }
        photoDialog = ImageUtils.showPointInfoDialog(this, this, bit, photoUrl, String.valueOf(lat), String.valueOf(lng));
        photoDialog.show();
    }
    private void sendUpdate(String name, String description) {
        // The point is identified only by lat and lng, so the save applies to the last marker
        // tapped.
        new ApiRequest().sendRequest(this, this, "https://backend.example/m_updatePolyPointsById", "kuchbhi", buildUpdateJson(name, description, lat, lng), 8);

    }

    private void drawMarkers(ArrayList<LatLng> points) {
        for (LatLng point : points) {
            // An anchor of (0.5, 0.5) centres the icon on the point; onMarkerClick reads each
            // marker's position back as the point's key.
            MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_24dp));

             markerOptions.position(point);
            map.addMarker(markerOptions);
        }

    }

    private void drawShape(ArrayList<GeoPoint> points, String type) {
        ArrayList<LatLng> points_poly = new ArrayList<>();


        // The GeoPoint list is copied into LatLngs, keeping order, because the outline joins the
        // points in sequence.
        for (int i = 0; i < points.size(); i++) {
            GeoPoint point = points.get(i);
            Log.d(TAG, "make_poly: lat_lng " + point.getLat() + point.getLng());
            points_poly.add(new LatLng(point.getLat(), point.getLng()));
        }

        // map is set in onMapReady, which is where request 6 is sent.
        if (map != null) {
            // Only "polygon" (filled) and "line" (10 px polyline) are drawn, ignoring case. Any
            // other type returns before the camera moves.
            if (type.equalsIgnoreCase("polygon")) {
                map.addPolygon(new PolygonOptions().addAll(points_poly).fillColor(getResources().getColor(R.color.lat_lon_bar)).strokeColor(getResources().getColor(R.color.black)));
            } else if (type.equalsIgnoreCase("line")) {
                map.addPolyline(new PolylineOptions().addAll(points_poly).color(getResources().getColor(R.color.black)).width(10.0F));

            } else
                return;
            // Fits the camera to the drawn points, so the whole shape comes into view.
            map.animateCamera(AppUtils.boundsCameraUpdate(points_poly, 30));
        }

    }

    private void onDismissClick(View v) {
        pointDialog.dismiss();
    }

    /**
     * Expects "data" as an array of {lat, lng} markers and "poly_geo" as an array whose first
     * element's "geometry" holds the outline. Both arrays are read before anything is drawn, so a
     * reply missing either draws nothing, and the exception is only printed.
     */
    private void parsePolygonResponse(String response) {

        Log.d(TAG, "parse_response: new_response_test : " + response);
        try {
            JSONObject main_object = new JSONObject(response);
            Log.d(TAG, "main_object :" + main_object);
            String status = main_object.getString("status");
            if (status.equalsIgnoreCase("success")) {
                ArrayList<LatLng> points_marker = new ArrayList<>();
                JSONArray marker_obj = main_object.getJSONArray("data");
                JSONArray poly_obj = main_object.getJSONArray("poly_geo");
                // An empty "data" array draws no markers, but the shape is still drawn.
                if (marker_obj.length() > 0) {
                    for (int i = 0; i < marker_obj.length(); i++) {
                        JSONObject json_object = marker_obj.getJSONObject(i);
                        points_marker.add(new LatLng(json_object.getDouble("lat"), json_object.getDouble("lng")));
                    }
                    drawMarkers(points_marker);
                }
                if (poly_obj.length() > 0) {
                    // Only the first "poly_geo" entry is used; any further ones are ignored.
                    JSONObject sub_poly_obj = poly_obj.getJSONObject(0);
                    JSONArray geo = sub_poly_obj.getJSONArray("geometry");
                    if (geo.length() > 0) {
                        polyPoints = new ArrayList<>();
                        for (int j = 0; j < geo.length(); j++) {
                            JSONObject json_object_geo = geo.getJSONObject(j);

                            GeoPoint geoPoint = new GeoPoint();

                            geoPoint.setLat(json_object_geo.getDouble("lat"));
                            geoPoint.setLng(json_object_geo.getDouble("lng"));

                            polyPoints.add(geoPoint);


                        }
                        drawShape(polyPoints, type);
                    }


                }


            } else {
                // Shown for any status other than "success"; nothing is drawn.
                Toast.makeText(this, "Server Issue...! Please try again...!", Toast.LENGTH_SHORT).show();


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "data" to hold name, descrip, lat, lng and photo. If any is missing, getString
     * throws and no dialog opens. A non-success status also opens nothing, without a message.
     */
    private void parseMarkerDetail(String response) {
        try {
            Log.d(TAG, "parseResponseMarkerDetail: response_test : " + response);
            JSONObject main_object = new JSONObject(response);
            String status = main_object.getString("status");
            if (status.equalsIgnoreCase("success")) {
                JSONObject data_obj = main_object.getJSONObject("data");
                // This activity is passed both as the Context and as the Activity that inflates
                // the layout.
                showPointDialog(this,this,data_obj.getString("name"),data_obj.getString("descrip"),data_obj.getString("lat"),data_obj.getString("lng"),data_obj.getString("photo"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchPointInfo() {
        // Sent only from onMapReady, so the map exists when the reply draws on it.
        new ApiRequest().sendRequest(this, this, "https://backend.example/m_getPolyPoints", "kuchbhi", buildFetchJson(), 6);
    }

    /**
     * The point is looked up by its exact coordinates, {"lat":..,"lng":..}. If building fails, an
     * empty body is still sent with code 7.
     */
    private void fetchMarkerDetail(double latitude, double longitude) {
        String json = "";
        try {
            JSONObject main_object = new JSONObject();
            main_object.put("lat", latitude);
            main_object.put("lng", longitude);
            json = main_object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest().sendRequest(this, this, "https://backend.example/m_getPolyPointsById", "kuchbhi", json, 7);
    }

    /**
     * Body is {"poly_id": polyId}. It is an empty string if JSON building fails.
     */
    private String buildFetchJson() {
        String encoded_image = "";
        try {
            JSONObject main_object = new JSONObject();
            main_object.put("poly_id", polyId);
            encoded_image = main_object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encoded_image;
    }

    public void launchCamera(int requestCode, String suffix) {
        try {
            // The pattern gives 14 digits, so the name is "_" + 14 digits + suffix +
            // "_repair.jpg", unique to the second.
            String timeStamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());

            String path = pointDir.getAbsolutePath() + File.separator + "_" + timeStamp + suffix + "_repair.jpg";
            photoFile = new File(path);
            // The empty file exists before the camera runs, so exists() in onActivityResult holds
            // even if nothing was written. That case ends at the null decode check.
            photoFile.createNewFile();

            Uri uri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File newFile = new File(uri.getPath());
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", newFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With no camera app to handle the intent, nothing starts and the empty file stays in
            // pointDir.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, requestCode);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();

        }
    }

    /**
     * Builds the edit dialog for one point. pointImage and photoLabel are rebound to this dialog's
     * views, so onActivityResult updates the dialog now open.
     */
    public void showPointDialog(Context context, Activity act, String name, String description, String lat, String lng, String photo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        LayoutInflater inflater = act.getLayoutInflater();
        View sync = inflater.inflate(R.layout.dialog_point_info, null);
        builder.setView(sync);
        // The dialog can then be closed only through Cancel or Save, both of which dismiss
        // pointDialog.
        builder.setCancelable(false);
        ImageView editNameButton, editDescButton, uploadPhotoView;
        Button cancelButton, saveButton;
        editNameButton = sync.findViewById(R.id.iv_edit_name);
        editDescButton = sync.findViewById(R.id.iv_edit_description);
        uploadPhotoView = sync.findViewById(R.id.iv_upload_image);
        cancelButton = sync.findViewById(R.id.btn_cncl);
        saveButton = sync.findViewById(R.id.btn_save);
        pointImage = sync.findViewById(R.id.iv_image);
        photoLabel = sync.findViewById(R.id.tv_dialog_pic);
        final EditText nameEdit = sync.findViewById(R.id.et_name);
        final EditText descEdit = sync.findViewById(R.id.et_desc);
        // Clearing the previous capture makes the preview fall back to the server photo, and the
        // save send none, until a new one is taken.
        bitmap = null;
        photoPath = "";
        nameEdit.setText(name);
        descEdit.setText(description);
        // With no server photo, the label keeps its layout state and the image stays as inflated
        // until a shot is taken.
        if (!TextUtils.isEmpty(photo)) {
            photoLabel.setVisibility(View.GONE);
            pointImage.setVisibility(View.VISIBLE);
            // Memory and disk caching are turned off, so a photo replaced at the same path is
            // always fetched again.
            com.bumptech.glide.Glide
                    .with(this)
                    .load(ApiRequest.resolveUrl("https://backend.example" + photo))
                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(pointImage);
        }
        cancelButton.setOnClickListener(vie -> onDismissClick(vie));
        saveButton.setOnClickListener(vie -> onSaveClicked(nameEdit, descEdit, vie));
        // Passes the server path; showPhotoPreview uses it only when no new capture is held.
        pointImage.setOnClickListener(vie -> showPhotoPreview(photo, vie));
        uploadPhotoView.setOnClickListener(vie -> onCameraButtonClick(vie));
        // Replaces the previous dialog reference; onDismissClick and onSaveClicked close the one
        // stored here.
        pointDialog = builder.create();
        pointDialog.show();


    }

    @Override
    public void onStringError(VolleyError error, int requestCode) {
        // The request code is not checked, so every HUD created so far is dismissed on any
        // failure.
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

    @Override
    public void onStringLoaded(String response, int requestCode) {
        Log.d(TAG, "Onresponse: " + response);
        // Each branch dismisses its own HUD, which is set before its request is sent: 6 only when
        // loadProgress exists, 7 after markerProgress and 8 after saveProgress.
        if (requestCode == 6) {
            loadProgress.dismiss();

            parsePolygonResponse(response);
            Log.d(TAG, "Onresponse: 6 " + response);
        } else if (requestCode == 7) {
            markerProgress.dismiss();

            Log.d(TAG, "Onresponse: marker_detail " + response);

            parseMarkerDetail(response);
        } else if (requestCode == 8) {
            saveProgress.dismiss();
            Log.d(TAG, "Onresponse: save_btn_dialog : " + response);
            showServerMessage(response);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        // A screen recreated while the camera was open has no photoFile and no dialog to show the
        // shot in, so its result is dropped.
        if (requestCode == 12 && resultCode == RESULT_OK && photoFile != null) {
            System.out.println("camera enter" + requestCode);
            String f = photoFile.getAbsolutePath();
            // Set before the decode checks; buildUpdateJson reads this path when Save is pressed.
            photoPath = f;
            String logTag = "clicked_image_url";
            if (new File(f).exists()) {
                if ((bitmap = BitmapFactory.decodeFile(f)) == null) {
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                pointImage.setVisibility(View.VISIBLE);
                // stamp the selected point's coordinates onto the photo
                bitmap = ImageUtils.drawTextOnBitmap(bitmap, "latitude: " + String.valueOf(lat), new Point(20, 90), 120, false);
                bitmap = ImageUtils.drawTextOnBitmap(bitmap, "longitude: " + String.valueOf(lng), new Point(20, 200), 120, false);
                // The dialog shows a 100x100 centre-cropped thumbnail of the stamped image.
                pointImage.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
                // The local bitmap shadows the field. The full stamped image is kept for
                // showPhotoPreview.
                this.bitmap = bitmap;
                // Hidden, as in the dialog's server-photo branch, once an image is shown.
                photoLabel.setVisibility(View.GONE);
            } else {
                logTag += " null-";
            }
            Log.d(logTag, f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_info_details);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady arrives later through this callback, and the shape request waits for it.
            mapFragment.getMapAsync(this);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Survey Detail");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts view_survey_info without finishing this screen.
                startActivity(new Intent(survey_info_details.this, view_survey_info.class));
            }
        });


        AppUtils.applyStatusBarColor(this, this, 1);

        // Both extras are read as given; type selects polygon or line in drawShape.
        polyId = getIntent().getStringExtra("poly_id");
        type = getIntent().getStringExtra("type");
        Log.d(TAG, "onCreate: " + polyId + "\n" + type);
        if (NetworkUtils.isInternetConnected(this)) {
            // loadProgress also serves as the online flag that onMapReady checks before fetching.
            // Offline, the map stays empty.
            loadProgress = AppUtils.createProgressHud(this, "Connecting...", "Getting data...");
        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
        // Folder for this screen's camera captures, created on first launch.
        pointDir = new File(Environment.getExternalStoragePublicDirectory("Measure") + File.separator + "Point Information");
        if (!pointDir.exists()) {
            pointDir.mkdirs();
        } else Log.d("", "onCreate: already made");
    }

    @Override
    public void onMapReady(GoogleMap gMap) {


        map = gMap;
        // Configured before anything is drawn or fetched.
        configureMap(map);
        // The shape is fetched once the map can draw it; loadProgress is set only when online.
        if (loadProgress != null)
            fetchPointInfo();
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                // The position is stored before the request, so the dialog's save and the photo
                // stamp use this marker's coordinates. Offline, lat and lng are still updated.
                if (marker != null) {
                    Log.d(TAG, "onMarkerClick: " + marker.getPosition());
                    lat = marker.getPosition().latitude;
                    lng = marker.getPosition().longitude;
                    if (NetworkUtils.isInternetConnected(survey_info_details.this)) {
                        markerProgress = AppUtils.createProgressHud(survey_info_details.this, "Connecting...", "Getting data...");
                        fetchMarkerDetail(lat, lng);
                    } else {
                        Toast.makeText(survey_info_details.this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
                    }

                    // Returning true consumes the tap, which suppresses the map's default marker
                    // handling.
                    return true;
                }
                // For a null marker, false leaves the tap to the map's default behaviour.
                return false;
            }
        });
    }
}
