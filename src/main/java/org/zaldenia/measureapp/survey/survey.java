/*
 * Lets the user record a point, a line or a polygon on a Google map, taking each new vertex from
 * the camera's centre rather than from a tap. Once the map fragment reports ready, a single
 * high-accuracy location fix moves the camera to the device, and then a follow-up request is
 * registered. Choosing an entry in the speed-dial fixes `mode`; the add button appends the camera
 * target to that mode's list and redraws it, undo pops the last vertex and redraws, and done turns
 * the list into JSON and passes it with the formatted measurements in a Bundle to
 * survey_save_info. The handlers share `mode`, the point lists and the `polygon` field.
 * `googleMap` stays null until onMapReady, and until then the add handlers do nothing.
 */
package org.zaldenia.measureapp.survey;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.MapHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class survey extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * addMarkerForMode switches on the literals 1–3, so these codes must stay the same. A mode of
     * 0 means no mode is chosen yet; in that state add and undo do nothing, and save shows a retry
     * toast.
     */
    private static int MODE_POINT = 1, MODE_LINE = 2, MODE_POLYGON = 3;
    private int mode = 0;
    AdView adView;
    private SharedPreferences profilePrefs;
    private SharedPreferences purchasePrefs;
    private ImageView doneButton, undoButton, backButton, deleteAllButton;
    private ActionBar actionBar;
    private GoogleMap googleMap;
    private TextView longitudeText, latitudeText, areaText, perimeterText, lengthText, toolbarTitle;
    /**
     * pointList, linePoints and polygonPoints hold the geometry that gets saved.
     * lineMarkerPositions and polygonMarkerPositions mirror the line and polygon lists for the
     * duplicate check, so each is appended and popped together with its partner.
     */
    private ArrayList<LatLng> pointList, polygonPoints, linePoints, polygonMarkerPositions, lineMarkerPositions;

    /**
     * Zoom level used when the camera is centred on the first location fix.
     */
    private static float DEFAULT_ZOOM = 20;
    FusedLocationProviderClient fusedLocationClient;
    LocationCallback locationCallback;
    /**
     * The single marker used in point mode; undo removes it from the map.
     */
    Marker pointMarker = null;
    /**
     * The polygon most recently drawn by add or undo; its getPoints supplies the perimeter instead
     * of polygonPoints.
     */
    Polygon polygon = null;
    RelativeLayout toolbar;
    FabSpeedDial modeFab;
    FloatingActionButton addPointButton;
    LinearLayout pointInfoLayout, lineInfoLayout, polygonInfoLayout, addPointLayout;

    /**
     * The pattern ".##" keeps at most two decimals and has no required integer digit, so 1234.567
     * formats as "1234.57" and 0.5 as ".5". The decimal separator follows the default locale.
     */
    private String formatShort(double value) {
        DecimalFormat df = new DecimalFormat(".##");
        return df.format(value);
    }
    /**
     * Builds an array like [{"lat":"12.345679","lng":"-.5"}] whose values are strings from
     * formatCoordinate. An empty list gives "[]". If a JSON error occurs, the loop stops and the
     * points built so far are returned.
     */
    private String pointsToJson(List<LatLng> latLngList) {
        JSONArray array = new JSONArray();
        try {
            for (LatLng latLng : latLngList) {
                JSONObject pointObj = new JSONObject();
                pointObj.put("lat", formatCoordinate(latLng.latitude));
                pointObj.put("lng", formatCoordinate(latLng.longitude));
                array.put(pointObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; main_activity is then started through
        // AppUtils.createIntent after a 100 ms vibration.
        super.onBackPressed();
        AppUtils.vibrate(100L, this);
        startActivity(AppUtils.createIntent(this, main_activity.class));
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // initViews must come first, because setupActionBar reads toolbarTitle and both preference
        // files, and setupListeners attaches to the buttons it finds.
        initViews();
        setupActionBar();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the updates requested once the map was ready end with the screen
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * A tap on the map only reveals the custom toolbar; the tapped position is not read.
     */
    private void showToolbar(LatLng pos) {
        toolbar.setVisibility(View.VISIBLE);
    }


    /**
     * Keeps up to six decimals of a degree with no required integer digit, so 12.3456789 becomes
     * "12.345679" and -0.5 becomes "-.5".
     */
    private String formatCoordinate(double value) {
        DecimalFormat df = new DecimalFormat(".######");
        return df.format(value);
    }

    private void openLocationSettings(DialogInterface dialog, int id) {
        startActivity(new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialog.dismiss();
    }

    /**
     * Values outside 1–3 change nothing. Each valid mode hides the speed-dial, so a mode can be
     * chosen only once per visit to this screen. It then shows the add button, that mode's info
     * panel and its title.
     */
    private void setMode(int mode) {
        if (mode <= 0) return;
        if (mode == MODE_POINT) {
            this.mode = mode;
            modeFab.setVisibility(View.GONE);
            addPointLayout.setVisibility(View.VISIBLE);
            pointInfoLayout.setVisibility(View.VISIBLE);
            toolbarTitle.setText("Point");
        } else if (mode == MODE_LINE) {
            this.mode = mode;
            modeFab.setVisibility(View.GONE);
            addPointLayout.setVisibility(View.VISIBLE);
            lineInfoLayout.setVisibility(View.VISIBLE);
            toolbarTitle.setText("Line");
        } else if (mode == MODE_POLYGON) {
            this.mode = mode;
            modeFab.setVisibility(View.GONE);
            addPointLayout.setVisibility(View.VISIBLE);
            polygonInfoLayout.setVisibility(View.VISIBLE);
            toolbarTitle.setText("Polygon");
        }
    }

    /**
     * Besides binding views, this loads the banner ad, opens the "profile" and "purchase"
     * preferences that setupActionBar checks, and creates the empty point lists.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        modeFab = findViewById(R.id.btn_mode);
        addPointButton = findViewById(R.id.btn_addpoint);
        addPointLayout = findViewById(R.id.lay_add_point);
        polygonInfoLayout = findViewById(R.id.lay_info_polygon);
        lineInfoLayout = findViewById(R.id.lay_info_line);
        pointInfoLayout = findViewById(R.id.lay_info_point);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        backButton = findViewById(R.id.iv_back);
        deleteAllButton = findViewById(R.id.iv_delete_All);
        undoButton = findViewById(R.id.iv_undo);
        doneButton = findViewById(R.id.iv_done);
        latitudeText = findViewById(R.id.tv_latitude);
        longitudeText = findViewById(R.id.tv_longitude);
        areaText = findViewById(R.id.tv_area);
        perimeterText = findViewById(R.id.tv_parameter);
        lengthText = findViewById(R.id.tv_length);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        profilePrefs = getSharedPreferences("profile", MODE_PRIVATE);
        purchasePrefs = getSharedPreferences("purchase", MODE_PRIVATE);
        pointList = new ArrayList<>();
        polygonPoints = new ArrayList<>();
        linePoints = new ArrayList<>();
        lineMarkerPositions = new ArrayList<>();
        polygonMarkerPositions = new ArrayList<>();
    }

    private void setupListeners() {
        modeFab.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Returning true marks the menu item as handled; any other item falls through with
                // false.
                if (menuItem.getItemId() == R.id.point) {
                    setMode(MODE_POINT);
                    return true;
                } else if (menuItem.getItemId() == R.id.line) {
                    setMode(MODE_LINE);
                    return true;
                } else if (menuItem.getItemId() == R.id.polygon) {
                    setMode(MODE_POLYGON);
                    return true;
                } else return false;
            }
        });

        addPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMarkerForMode();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.vibrate(100L, survey.this);
                startActivity(AppUtils.createIntent(survey.this, main_activity.class));
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoLastAction();
            }
        });
    }

    /**
     * In point mode, undo removes the marker and empties pointList so a new point can be added.
     * For a line or polygon, when one point or none is left, it clears the map and both lists.
     * Otherwise it drops the last vertex from both lists and redraws what remains. Example: a line
     * of 3 points becomes 2 points with Done still shown, then 1 point with Done hidden, and a
     * further undo clears everything.
     */
    private void undoLastAction() {
        if (mode == MODE_POINT) {
            pointMarker.remove();
            pointList = new ArrayList<>();
            undoButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            latitudeText.setText("Latitude: ");
            longitudeText.setText("Longitude: ");
        } else if (mode == MODE_LINE) {
            if (linePoints.size() <= 1) {
                googleMap.clear();
                linePoints = new ArrayList<>();
                undoButton.setVisibility(View.GONE);
                lineMarkerPositions = new ArrayList<>();
            } else {
                linePoints.remove(linePoints.size() - 1);
                lineMarkerPositions.remove(lineMarkerPositions.size() - 1);
                // Individual markers are not kept, so the map is cleared and every remaining
                // vertex and the polyline are drawn again.
                googleMap.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                for (int i = 0; i < linePoints.size(); i++) {
                    // One MarkerOptions object is reused; each addMarker call takes the position
                    // it holds at that moment.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(linePoints.get(i));
                    googleMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_24dp));
                }
                PolylineOptions options = new PolylineOptions().addAll(linePoints).width(5.0f).color(getResources().getColor(R.color.black));
                googleMap.addPolyline(options);
                if (linePoints.size() < 2) {
                    doneButton.setVisibility(View.GONE);
                }
                // SphericalUtil.computeLength returns metres along the geodesic path through the
                // points in order.
                lengthText.setText("Distance: " + formatShort(SphericalUtil.computeLength(linePoints)));
            }
        } else if (mode == MODE_POLYGON) {
            if (polygonPoints.size() <= 1) {
                googleMap.clear();
                polygonPoints = new ArrayList<>();
                undoButton.setVisibility(View.GONE);
                polygonMarkerPositions = new ArrayList<>();
            } else {
                polygonPoints.remove(polygonPoints.size() - 1);
                polygonMarkerPositions.remove(polygonMarkerPositions.size() - 1);
                googleMap.clear();
                Log.d("size_polygon", "undo: " + polygonPoints.size());
                // The polygon is redrawn before the markers so that the vertex markers are drawn
                // over its fill.
                PolygonOptions polygonOptions = new PolygonOptions().addAll(polygonPoints).strokeWidth(5.0f);
                polygon = googleMap.addPolygon(polygonOptions);
                polygon.setStrokeColor(getResources().getColor(R.color.black));
                polygon.setFillColor(getResources().getColor(R.color.translucent_black_survey_fill));
                MarkerOptions markerOptions = new MarkerOptions();
                for (int i = 0; i < polygonPoints.size(); i++) {
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(polygonPoints.get(i));
                    googleMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_24dp));
                }
                // A polygon needs three vertices before it can be saved, the same threshold
                // addPolygonMarker uses to show Done.
                if (polygonPoints.size() < 3) {
                    doneButton.setVisibility(View.GONE);
                }
                areaText.setText("Area: " + formatShort(SphericalUtil.computeArea(polygonPoints)));
                perimeterText.setText("Perimeter: " + formatShort(SphericalUtil.computeLength(polygon.getPoints())));
            }
        }
    }

    /**
     * Fills only the fields that belong to the current mode and leaves the others as empty
     * strings. A line gets a distance, a polygon gets an area and a perimeter, and a point gets
     * only its coordinates. With mode 0, type stays empty and a retry toast is shown instead of
     * opening the save screen.
     */
    private void saveData() {
        String type = "";
        String area = "";
        String perimeter = "";
        String geometry = "";
        String distance = "";
        if (mode == MODE_POINT) {
            type = "Point";
            geometry = pointsToJson(pointList);
        } else if (mode == MODE_LINE) {
            type = "Line";
            geometry = pointsToJson(linePoints);
            distance = formatShort(SphericalUtil.computeLength(linePoints));
        } else if (mode == MODE_POLYGON) {
            type = "Polygon";
            geometry = pointsToJson(polygonPoints);
            area = formatShort(SphericalUtil.computeArea(polygonPoints));
            // The perimeter comes from the last polygon drawn, which add and undo keep in step
            // with polygonPoints.
            perimeter = formatShort(SphericalUtil.computeLength(polygon.getPoints()));
        }
        if (TextUtils.isEmpty(geometry) || TextUtils.isEmpty(type)) {
            Toast.makeText(this, "Please try again!", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("save_btn_data", "save: type: " + type + "\ngeom : " + geometry);
            Bundle bundle = new Bundle();
            bundle.putString("geometry", geometry);
            bundle.putString("type", type);
            bundle.putString("area", area);
            bundle.putString("perimeter", perimeter);
            bundle.putString("distance", distance);
            // survey_save_info receives every value under the single extra key "bundle".
            startActivity(AppUtils.createIntent(this, survey_save_info.class).putExtra("bundle", bundle));
        }
    }

    /**
     * Starts the asynchronous map load that later calls onMapReady, styles and then hides the
     * action bar in favour of the custom toolbar, and colours the status bar. It also removes the
     * ad when purchase is recorded. The "purchased" flag in the "purchase" preferences decides
     * whenever it exists, even when it is false; the "profile" flag "ispurchased" is read only
     * when that key is missing.
     */
    private void setupActionBar() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("Survey");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));
            actionBar.hide();
            Window window = getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_main_color));
            }
        }
        toolbarTitle.setText("Survey");
        if (purchasePrefs.contains("purchased")) {
            Boolean purchase = purchasePrefs.getBoolean("purchased", false);
            Log.d("purchases", "initviews: " + purchase);
            if (purchase) {
                removeAdView();
            }
        } else if (profilePrefs.contains("ispurchased") && Boolean.valueOf(profilePrefs.getBoolean("ispurchased", false)))
            removeAdView();
    }

    /**
     * The literal cases match MODE_POINT, MODE_LINE and MODE_POLYGON; mode 0 adds nothing.
     */
    private void addMarkerForMode() {
        switch (mode) {
            case 1:
                addPointMarker();
                break;
            case 2:
                addLineMarker();
                break;
            case 3:
                addPolygonMarker();
                break;
        }
    }

    //adding line marker
    private void addLineMarker() {
        if (googleMap != null) {
            // The new vertex is the map's current camera target, so the user positions it by
            // panning the map under the centre.
            LatLng point = MapHelper.instance.getCameraTarget(googleMap);
            // Placing a vertex twice on the same spot is refused; the check runs against
            // lineMarkerPositions, which mirrors linePoints.
            if (AppUtils.containsLatLng(lineMarkerPositions, point)) {
                Toast.makeText(this, "Marker Already exist....!!!", Toast.LENGTH_SHORT).show();
            } else {
                linePoints.add(point);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.anchor(0.5f, 0.5f).position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_24dp));
                googleMap.addMarker(markerOptions);
                // The map is not cleared here, so each add draws a new polyline through all points
                // over the earlier ones; undo clears the map and draws a single one.
                PolylineOptions options = new PolylineOptions().addAll(linePoints).width(5.0f).color(getResources().getColor(R.color.black));
                googleMap.addPolyline(options);
                if (linePoints.size() > 0) {
                    undoButton.setVisibility(View.VISIBLE);
                }
                // A line needs at least two points before Done is offered.
                if (linePoints.size() >= 2) {
                    doneButton.setVisibility(View.VISIBLE);
                }
                lengthText.setText("Distance: " + formatShort(SphericalUtil.computeLength(linePoints)));
                // Appended only after drawing, which keeps the mirror list the same length as
                // linePoints.
                lineMarkerPositions.add(point);
            }
        }
    }

    //adding point marker
    private void addPointMarker() {
        // Only the first tap is kept in pointList. It adds a marker, the coordinates and the Undo
        // and Done buttons; later taps are refused with a toast.
        if (googleMap != null) {
            LatLng target = MapHelper.instance.getCameraTarget(googleMap);
            // Only the first point is kept; later presses get a toast until the point is undone or
            // saved.
            if (pointList.isEmpty()) {
                pointList.add(target);
                MarkerOptions markerOptions = new MarkerOptions();
                // The anchor (0.5, 1.0) puts the bottom centre of the pin icon on the point,
                // unlike the vertex markers, which are centred with (0.5, 0.5).
                pointMarker = googleMap.addMarker(markerOptions.anchor(0.5f, 1.0f).position(target).icon(AppUtils.createMarkerIcon(this, R.drawable.ic_point)));
                undoButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                latitudeText.setText("Latitude: " + target.latitude);
                longitudeText.setText("Longitude: " + target.longitude);
            } else {
                Toast.makeText(this, "Save the point details first!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the camera target as a new vertex, then clears the map and redraws the filled polygon
     * and every vertex marker. The shape therefore always closes from the last vertex back to the
     * first. Area and perimeter are recomputed on every add.
     */
    private void addPolygonMarker() {
        if (googleMap != null) {
            LatLng target = MapHelper.instance.getCameraTarget(googleMap);
            if (AppUtils.containsLatLng(polygonMarkerPositions, target)) {
                Toast.makeText(this, "Marker Already exist....!!!", Toast.LENGTH_SHORT).show();
            } else {
                polygonPoints.add(target);
                googleMap.clear();
                PolygonOptions polygonOptions = new PolygonOptions().addAll(polygonPoints).strokeWidth(5.0f);
                polygon = googleMap.addPolygon(polygonOptions);
                polygon.setStrokeColor(getResources().getColor(R.color.black));
                polygon.setFillColor(getResources().getColor(R.color.translucent_black_survey_fill));
                MarkerOptions markerOptions = new MarkerOptions();
                for (int i = 0; i < polygonPoints.size(); i++) {
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(polygonPoints.get(i));
                    googleMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_24dp));
                }
                if (polygonPoints.size() > 0) {
                    undoButton.setVisibility(View.VISIBLE);
                }
                if (polygonPoints.size() >= 3) {
                    doneButton.setVisibility(View.VISIBLE);
                }
                // computeArea gives square metres on the sphere; for example, a square about 10 m
                // on each side shows roughly "Area: 100".
                areaText.setText("Area: " + formatShort(SphericalUtil.computeArea(polygonPoints)));
                perimeterText.setText("Perimeter: " + formatShort(SphericalUtil.computeLength(polygon.getPoints())));
                polygonMarkerPositions.add(target);
            }
        }
    }


    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(this));
        // The dialog cannot be dismissed by tapping outside it, so the user must choose Settings
        // or Cancel.
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings", (dialog, id) -> openLocationSettings(dialog,id));

        builder.setNegativeButton("Cancel",(dialog, id) -> dismissDialog(dialog,id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The client is created here, before any update request. onDestroy relies on
        // locationCallback being non-null only after this point.
        fusedLocationClient = new FusedLocationProviderClient(this);
        googleMap.setOnMapClickListener(pos -> showToolbar(pos));
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocationUpdates(1);
        } else {
            Toast.makeText(this, "GPS is not active...", Toast.LENGTH_SHORT).show();
            showGpsDialog();
        }
    }

    /**
     * The ad view is detached from its container in the layout, which removes the banner from the
     * screen.
     */
    private void removeAdView() {
        LinearLayout adsContainer = findViewById(R.id.adsContainer);
        adsContainer.removeView(adView);
    }

    /**
     * Only type 1 fixes move the camera. The first one pans straight to the device and then
     * animates to zoom 20. The update request is then swapped for a type 2 request, so later fixes
     * leave the camera where the user has placed it.
     */
    public void handleLocation(Location location, int type) {
        if (type == 1) {
            LatLng myposition = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(myposition));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myposition, DEFAULT_ZOOM));
            // The current callback must be removed before requestLocationUpdates replaces the
            // locationCallback field, or this request could no longer be cancelled.
            fusedLocationClient.removeLocationUpdates(locationCallback);
            requestLocationUpdates(2);
        }
    }

    @SuppressLint("MissingPermission")
    protected void requestLocationUpdates(int type) {
        // Requests high-accuracy fixes every 10 s and accepts them as often as every 2 s (10000 /
        // 5).
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(10000L / 5);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        LocationServices.getSettingsClient(this)
                .checkLocationSettings(mLocationSettingsRequest);
        // The callback captures `type`, so each registration passes its own type to
        // handleLocation; the field holds only the newest callback.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                handleLocation(locationResult.getLastLocation(), type);
            }
        };
        // Looper.myLooper() is the caller's looper; calls come from onMapReady and from the
        // callback itself, so fixes arrive on the main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button opens main_activity with FLAG_ACTIVITY_CLEAR_TOP. If main_activity is
        // already in the task, the activities above it are cleared instead of a second copy being
        // stacked.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, main_activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
