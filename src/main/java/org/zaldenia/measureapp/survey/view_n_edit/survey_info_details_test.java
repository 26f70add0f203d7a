/*
 * Shows one survey's geometry on a map and opens the editing screen when the drawn shape is
 * tapped. onCreate reads the survey id and shape type from the launching Intent, and creates
 * loadingDialog only when online. onMapReady then stores the map, installs the tap handlers and
 * requests the geometry if that dialog exists. The reply returns through onStringLoaded with call
 * id 6 to parseGeometryResponse, which fills points and passes them to drawShape. drawShape keeps
 * the drawn polygon, polyline or marker in a field, and the tap handlers test taps against that
 * field before launching survey_update_info with the same id and type.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.model.GeoPoint;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class survey_info_details_test extends FragmentActivity implements OnMapReadyCallback, ObjectResultListener {

    private GoogleMap map;
    KProgressHUD saveDialog, loadingDialog, defaultDialog;
    Toolbar toolbar;
    /**
     * Both start empty and are replaced in onCreate by the "poly_id" and "type" extras. shapeType
     * is matched case-insensitively against "polygon", "line" and "point", and decides which shape
     * field drawShape fills and which tap handler reacts.
     */
    String polyId = "", shapeType = "";
    private static String TAG = "point_info_details";
    /**
     * Only the field matching shapeType is assigned, by drawShape, and the other two stay null;
     * the tap handlers read these fields to decide whether a tap hit the drawn shape.
     */
    Polygon polygon = null;
    Polyline polyline = null;
    Marker marker = null;
    ArrayList<GeoPoint> points;

    //when back button of action bar is clicked
    private void goToSurveyInfo(View view) {
        // Starts the list screen as a new activity without finishing this one, so this map screen
        // stays beneath it on the back stack.
        startActivity(new Intent(this, view_survey_info.class));
    }

    //configuring map widgets and settings
    private void configureMap(GoogleMap googleMap) {

        // Indoor maps, tilt, compass and rotation are all turned off, so the drawn shape is seen
        // flat and north-up.
        googleMap.setIndoorEnabled(false);

        //UI Settings
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

    }

    //when map is clicked
    private void handleMapClick(LatLng latLng) {

        try {
            // Only polygon and line types react to plain map taps; a point survey is a marker, and
            // taps on it go to handleMarkerClick instead.
            if (shapeType.equalsIgnoreCase("polygon")) {

                // The tap counts when it falls inside the polygon's outline, with edges taken as
                // straight (non-geodesic). On a hit the shape is recoloured and the editor opens
                // with the same id and type.
                if (PolyUtil.containsLocation(latLng, polygon.getPoints(), false)) {

                    polygon.setFillColor(getResources().getColor(R.color.colorAccent));
                    polygon.setStrokeColor(getResources().getColor(R.color.black));

                    startActivity(AppUtils.createIntent(this, survey_update_info.class).
                            putExtra("poly_id", polyId)
                            .putExtra("type", shapeType));
                }

            } else if (shapeType.equalsIgnoreCase("line")) {

                // A tap counts when it lies within 3 metres of the drawn line, so on a zoomed-out
                // map it must land almost exactly on the stroke. The line is then narrowed from 10
                // to 5 and recoloured before the editor opens.
                if (PolyUtil.isLocationOnPath(latLng, polyline.getPoints(), false, 3)) {

                    polyline.setColor(getResources().getColor(R.color.colorAccent));
                    polyline.setWidth(5.0f);

                    startActivity(AppUtils.createIntent(this, survey_update_info.class).
                            putExtra("poly_id", polyId)
                            .putExtra("type", shapeType));
                }

            }
        } catch (Exception e) {
            // If a tap arrives before the geometry is drawn, the shape field is still null, and
            // the exception is printed here, so the tap has no effect.
            e.printStackTrace();
        }
    }

    //when sending to server e.g saving, deleting,refreshing button click (like on itemAction)
    private void handleSaveResponse(final String response) {
        // Only a "success" status shows the server's message; any other status is silent, and
        // unparsable text or a missing key is just printed.
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //generic method to draw a shape based on its type... if no type is specified it does nothing!
    private void drawShape(ArrayList<GeoPoint> points, String shapeType) {

        // Every GeoPoint becomes a LatLng vertex whatever the type. For "point", latLng is
        // overwritten on each pass, so with three entries the marker lands on the third.
        ArrayList<LatLng> vertices = new ArrayList<>();
        LatLng latLng = null;
        for (int i = 0; i < points.size(); i++) {
            GeoPoint entry = points.get(i);
            Log.d(TAG, "make_poly: lat_lng " + entry.getLat() + entry.getLng());
            vertices.add(new LatLng(entry.getLat(), entry.getLng()));

            if (shapeType.equalsIgnoreCase("point")) {
                latLng = new LatLng(entry.getLat(), entry.getLng());
            }
        }

        // map is set in onMapReady, which is where the survey is fetched.
        if (map != null) {
            // An unrecognised type draws nothing, and while map is still null the vertices are
            // built but discarded.
            if (shapeType.equalsIgnoreCase("polygon")) {
                polygon = map.addPolygon(new PolygonOptions().addAll(vertices)
                        .fillColor(getResources().getColor(R.color.lat_lon_bar))
                        .strokeColor(getResources().getColor(R.color.black)));
                // The camera is fitted to all vertices through AppUtils.boundsCameraUpdate; lines
                // use the same call.
                map.animateCamera(AppUtils.boundsCameraUpdate(vertices, 30));
            } else if (shapeType.equalsIgnoreCase("line")) {
                polyline = map.addPolyline(new PolylineOptions().addAll(vertices)
                        .color(getResources().getColor(R.color.black))
                        .width(10.0f));
                map.animateCamera(AppUtils.boundsCameraUpdate(vertices, 30));
            } else if (shapeType.equalsIgnoreCase("point")) {
                if (latLng != null) {
                    marker = map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(AppUtils.createMarkerIcon(this,R.drawable.ic_point)));

                    map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    // moveCamera runs right after animateCamera and jumps straight to the point at
                    // a close zoom, so the view ends centred and zoomed on the marker.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,35.0f));
                }
            }
        }
    }


    //when marker is clicked on map
    private boolean handleMarkerClick(final Marker clickedMarker) {
        // Only one marker is ever added, so matching its position identifies the survey point.
        // Returning true consumes the click and stops the map's default marker handling, while
        // false lets that handling go ahead.
        if (clickedMarker.getPosition().equals(marker.getPosition())) {

            startActivity(AppUtils.createIntent(this, survey_update_info.class)
                    .putExtra("poly_id", polyId)
                    .putExtra("type", shapeType));
            return true;
        }
        return false;
    }

    //survey details have been fetched so parsing the geometry and drawing it on the map
    private void parseGeometryResponse(String response) {

        Log.d(TAG, "parse_response: new_response_test : " + response);
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();

                JSONObject jsonData = object.getJSONObject("data");

                Log.d(TAG, "parse_response: json_data :" + jsonData.toString());
                // The geometry field is itself a JSON array held as text, so it is parsed a second
                // time. Each element must carry numeric "lat" and "lng"; one missing value throws
                // and abandons the whole draw.
                String geometryText = jsonData.getString("geometry");
                JSONArray geometry = new JSONArray(geometryText);
                // An empty geometry array leaves points unchanged and draws nothing, though the
                // success message has already been shown.
                if (geometry.length() > 0) {
                    // points is replaced on each reply with a non-empty geometry, so it holds the
                    // most recently fetched vertices.
                    points = new ArrayList<>();
                    for (int i = 0; i < geometry.length(); i++) {
                        JSONObject dataObject = geometry.getJSONObject(i);
                        GeoPoint entry = new GeoPoint();
                        entry.setLat(dataObject.getDouble("lat"));
                        entry.setLng(dataObject.getDouble("lng"));

                        points.add(entry);
                        Log.d(TAG, "parse_response: geomtryyy :" + points.toString());
                    }
                    drawShape(points, shapeType);
                }

            } else {
                Toast.makeText(this, "Server Issue...! Please try again...!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //fetching details of one survey only
    private void fetchPointInfo() {
        // callId 6 routes the reply to parseGeometryResponse and selects loadingDialog in
        // onStringError.
        new ApiRequest().sendRequest(this, this, "https://survey-server.example/m_get_info_byID", "kuchbhi", buildInfoJson(), 6);
    }

    //packin current info of marker for fetching
    private String buildInfoJson() {

        // Produces a one-key object such as {"u_id":"42"}. A JSONException leaves data as the
        // empty string, which is then sent as the request body.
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
        // defaultDialog is used for any id other than 6 or 8, and the chosen display is closed
        // before the toast and the log line.
        KProgressHUD dialog = defaultDialog;
        if (callId == 6) {
            dialog = loadingDialog;
        } else if (callId == 8) {
            dialog = saveDialog;
        }

        dialog.dismiss();
        Toast.makeText(this, "Server Issue! Please try again!", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Onerror: " + error.toString());
    }

    @Override
    public void onStringLoaded(final String response, int callId) {
        Log.d(TAG, "Onresponse: " + response);
        // Call id 6 is the geometry fetch. Its display is closed before parsing, so it closes even
        // when the reply cannot be parsed; ids other than 6 and 8 are ignored.
        if (callId == 6) {
            //refresh dialog
            loadingDialog.dismiss();
            parseGeometryResponse(response);
            Log.d(TAG, "Onresponse: 6 " + response);
        } else if (callId == 8) {
            //save or delete dialog
            saveDialog.dismiss();
            Log.d(TAG, "Onresponse: save_btn_dialog : " + response);
            handleSaveResponse(response);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_info_details);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // getMapAsync reports back on the main thread, so onMapReady cannot start before
            // onCreate returns. By then polyId, shapeType and loadingDialog below are set for the
            // fetch it starts.
            mapFragment.getMapAsync(this);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Survey Detail");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        // The toolbar's back arrow goes to the list screen through goToSurveyInfo.
        toolbar.setNavigationOnClickListener(view -> goToSurveyInfo(view));

        AppUtils.applyStatusBarColor(this, this, 1);

        //Setting poly id and type passed from previous activity
        polyId = getIntent().getStringExtra("poly_id");
        shapeType = getIntent().getStringExtra("type");
        Log.d(TAG, "onCreate: " + getIntent().getStringExtra("poly_id") + "\n");

        //Fetching the survey info
        if (NetworkUtils.isInternetConnected(this)) {

            // Creating the progress display here is what lets onMapReady fetch; offline it stays
            // null, so the map opens with no shape.
            loadingDialog = AppUtils.createProgressHud(this, "Connecting...", "Getting data...");

        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is stored first because drawShape skips drawing while it is null.
        map = googleMap;

        configureMap(googleMap);
        // Both tap listeners are installed before the fetch, so they are in place when the shape
        // appears.
        googleMap.setOnMapClickListener((LatLng latLng) -> handleMapClick(latLng));
        googleMap.setOnMarkerClickListener((Marker clickedMarker) -> handleMarkerClick(clickedMarker));
        // The survey is fetched once the map can draw it; loadingDialog is set only when online.
        if (loadingDialog != null)
            fetchPointInfo();
    }
}
