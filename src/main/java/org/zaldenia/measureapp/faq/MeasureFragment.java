/*
 * Lets the user trace polygons in area mode (drawMode 2) and lines in distance mode (drawMode 1)
 * on a map, adding the point from MapHelper.instance.getCameraTarget on each add-point press, and
 * shows area, perimeter or length in a chosen unit and one of four interface languages.
 * map.clear() removes every overlay, so almost every change redraws the map from the
 * finished-shape lists (polygons, polylines) plus the in-progress list (pointsLatLng or
 * distancePoints), while addedLatLngs rejects repeated points and lets undo restore the previous
 * coordinate. A map tap selects a finished shape; its vertex markers can then be dragged or
 * re-entered as coordinates, its edges stepped through in a segment dialog, or a name, description
 * and camera photo posted as JSON to a server. Other paths track the device location with the
 * fused location client, capture and share screenshots, and chain first-run showcases. onMapReady
 * must have run before any drawing path, because they all use map.
 */
package org.zaldenia.measureapp.faq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.zaldenia.measureapp.analytics.AnalyticsApplication;
import org.zaldenia.measureapp.login_feature.preLoginScreen;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.marker.Marker;
import org.zaldenia.measureapp.model.ExportPayload;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.MapHelper;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.util.UnitConverter;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the map screen, its own map-ready callback and, through ObjectResultListener, the
 * receiver of server replies. Views are looked up once per onCreateView, and many helpers touch
 * both views and map, so they may only run once the view exists and the map is ready. Several
 * fields are static, so every instance of the class shares them; that sharing is what lets a
 * separately created instance handle server replies.
 */
public class MeasureFragment extends Fragment implements OnMapReadyCallback, Marker, ObjectResultListener {

    /**
     * Main map, assigned in onMapReady. It is null until the asynchronous map load finishes, and
     * every drawing, selection and camera method dereferences it.
     */
    private GoogleMap map;
    /**
     * Map inside the segment dialog, assigned by showSegment when that dialog's MapView is ready;
     * drawSegment and the previous and next handlers draw on it.
     */
    private GoogleMap segmentMap;
    /**
     * Static, so all instances share it. Set to the selected polygon's area in square metres when
     * a tap selects a polygon, reset to zero when a tap selects nothing, and read by updateUnit to
     * reformat the label in another unit.
     */
    private static double areaValue = 0.0;
    /**
     * Selected polygon's perimeter in metres, including the closing edge; same lifecycle as
     * areaValue and read by updateUnit for type 2.
     */
    private static double perimeterValue = 0.0;
    /**
     * Selected line's length in metres; same lifecycle as areaValue and read by updateUnit for
     * type 3.
     */
    private static double distanceValue = 0.0;
    RelativeLayout toolbarLayout;
    RelativeLayout mainViewLayout;
    /**
     * Groups of controls that are shown or hidden together as the screen moves between the add,
     * drawing and selected states.
     */
    LinearLayout currentLocLayout, infoLayout, searchLayout, areaDistLayout, bottomLayout, shareLayout, latLonLayout, moreLayout, addInfoLayout;
    LinearLayout baseLayout;
    /**
     * Recreated by each format method before use, so no converter state carries from one call to
     * the next.
     */
    UnitConverter unitConverter;
    ImageView dialogImage;
    /**
     * Folder for camera photos, created in bindViews if absent and handed to
     * AppUtils.createRepairPhotoList by openCamera.
     */
    File pointInfoDir;
    /**
     * File the camera writes into; set by openCamera and read in onActivityResult. It stays null
     * until a photo is requested, which is how a result without a request is recognised.
     */
    File cameraFile;
    /**
     * Live text showing the distance from the last placed point to the map centre while the camera
     * moves.
     */
    TextView dynamicMeasureText;
    ImageView undoButton;
    ImageView doneButton;
    ImageView deleteAllButton;
    /**
     * Static so the separately created listener instance in postSubmitPoint can dismiss the
     * indicator that saveMeasurementInfo showed on this one.
     */
    private static KProgressHUD progressHud;
    TextView areaText;
    TextView parameterText;
    ImageView backButton;
    ImageView markerImage;

    private Button areaButton;
    private Button distanceButton;
    private FloatingActionButton addPointButton;
    private FloatingActionButton moreButton;
    private FloatingActionButton addInfoButton;
    /**
     * Vertices of the polygon being drawn, in tap order. finishDrawing turns them into a finished
     * polygon and swaps in a fresh list.
     */
    private ArrayList<LatLng> pointsLatLng;
    /**
     * Vertices of the line being drawn; same lifecycle as pointsLatLng, used in distance mode.
     */
    private ArrayList<LatLng> distancePoints;
    /**
     * Finished polygons. After each map.clear() drawPolygons adds fresh overlays from their
     * points, but the list keeps the original objects as the record of each shape; the selection,
     * drag and vertex-edit paths replace entries.
     */
    private ArrayList<Polygon> polygons;
    /**
     * Finished lines, kept and redrawn the same way as polygons.
     */
    private ArrayList<Polyline> polylines;
    SharedPreferences perimeterPrefs;

    /**
     * finishDrawing appends a 0 to the matching list for each shape it finishes.
     */
    private ArrayList<Integer> polygonIds = null;
    private ArrayList<Integer> polylineIds = null;
    /**
     * True from the first added point until done, or until undo removes the last point. While
     * true, mode changes are refused and map taps select nothing.
     */
    Boolean isDrawing = false;

    /**
     * Width in pixels for lines being drawn and for finished lines.
     */
    float lineWidth = 20.0F;
    /**
     * The line picked by a map tap; at most one of this and currentPolygon is set by a selection.
     * Delete, segments, vertex drag and point submit all branch on which one is non-null.
     */
    Polyline currentPolyline = null;
    /**
     * The polygon picked by a map tap; see currentPolyline for how the two are used together.
     */
    Polygon currentPolygon = null;

    /**
     * Vertex marker currently showing the edit icon. onMarkerClick uses it to return the previous
     * vertex to the normal icon when another is tapped.
     */
    com.google.android.gms.maps.model.Marker selectedMarker = null;
    com.google.android.gms.maps.model.Marker previousMarker = null;
    /**
     * Last marker tapped; onEditLatLngClick passes it on so the coordinate dialog knows which
     * vertex to move.
     */
    com.google.android.gms.maps.model.Marker lastMarker = null;
    /**
     * Centre marker added in onMapReady from MapHelper.instance.createCenterMarkerOptions. Any
     * later map.clear() removes it from the map.
     */
    com.google.android.gms.maps.model.Marker myLocationMarker;

    /**
     * Held by both the share dialog and the delete-all confirm dialog; whichever was created last
     * is the one its dismiss calls close.
     */
    private android.support.v7.app.AlertDialog shareDialog;
    /**
     * Held by both the search dialog and the coordinate-edit dialog, each dismissed through this
     * field after a valid entry.
     */
    private android.support.v7.app.AlertDialog searchDialog;
    /**
     * 1 is distance, 2 is area, any other value makes addPoint ask the user to pick a mode.
     * onCreateView starts it at 2.
     */
    private int drawMode = 0;
    /**
     * Counts back presses made while the toolbar is hidden; handleBackPress explains the sequence.
     */
    private int backPressCount = 0;
    /**
     * Delay in milliseconds before each showcase appears.
     */
    private int showcaseDelay = 50;
    /**
     * Padding passed with the shape's points to AppUtils.boundsCameraUpdate when a shape is
     * selected or shown in the segment dialog.
     */
    private int cameraPadding = 200;
    /**
     * Index of the first point of the segment shown in the segment dialog; the segment runs from
     * this point to the next one.
     */
    private int segmentIndex = 0;
    /**
     * Position a tapped vertex had when tapped. onMarkerDragStart puts the marker back there
     * before the drag moves it.
     */
    private LatLng draggedLatLng = null;
    /**
     * Position of the vertex chosen for editing. The drag-end path finds that vertex in the
     * shape's points by equality with this value.
     */
    private LatLng selectedLatLng = null;
    /**
     * Photo stamped with the coordinates, set by the camera result and shown full size by
     * showImagePreview; null means no photo yet.
     */
    Bitmap shareBitmap = null;
    private android.support.v7.app.AlertDialog pointInfoDialog;
    /**
     * Static application context from onAttach. bindViews reads prefs through it, and the separate
     * listener instance uses it for toasts and prefs.
     */
    private static Context appContext = null;
    /**
     * Static most recent location fix, written by onLocationReceived and read by
     * moveToLastLocation.
     */
    static Location lastLocation = null;
    private static float smallTextSize = 12.0F;
    private static float mediumTextSize = 16.0F;
    /**
     * Zoom level used when centring on the device location.
     */
    private static float locationZoom = 20.0F;
    /**
     * Passed to vibrate, so add, undo, done and delete give a 100 millisecond buzz.
     */
    static long locationInterval = 100L;
    /**
     * Name of the chosen language. While it is empty, every language-dependent label branch is
     * skipped and the texts stay as they are.
     */
    private static String languageCode = "";
    private static String logTag = "frag_measure_TAG";
    private Activity hostActivity = null;
    /**
     * Path of the photo taken in the point-info dialog; empty means none, and submitPointInfo then
     * sends an empty photo field.
     */
    private String capturedImagePath = "";
    /**
     * Created in onMapReady; requestLocation and onDestroy use it, so location work can start only
     * after the map is ready.
     */
    FusedLocationProviderClient locationClient;
    /**
     * Callback of the active location request; requestLocation replaces it and onDestroy removes
     * it.
     */
    LocationCallback locationCallback;
    /**
     * Profile prefs; the add-info button needs email, first_name and last_name all non-empty.
     */
    private SharedPreferences profilePrefs;
    /**
     * Unit choices live under the keys "Area", "Distance" and "Perimeter" in these three pref
     * files; the format methods read them and fall back to metres when absent.
     */
    SharedPreferences areaPrefs;
    SharedPreferences distancePrefs;

    TextView latitudeText, longitudeText, toolbarTitle, moreText, addPointText, dialogPicText;
    ImageView currentLocationButton, editLatLngButton;
    /**
     * Sheet created in onMapReady with the map; the info button shows it.
     */
    private MapStyleSheet bottomSheet;

    private View dividerView;
    /**
     * Every point accepted into the shape being drawn, in order, so it matches pointsLatLng or
     * distancePoints one to one. addPoint uses it to reject repeats, undo reads its new last entry
     * to refill the coordinate labels, and onMarkerClick treats it being non-empty as drawing in
     * progress.
     */
    private ArrayList<LatLng> addedLatLngs;
    Marker apiListener;

    /**
     * Set in onCreateView; onResume and logAnalyticsEvent use it, so both rely on onCreateView
     * having run first.
     */
    Tracker analyticsTracker;

    /**
     * Runs on each return to the screen: recolours the GPS icon in case location settings changed
     * while away, then reports a screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateGpsIcon();

        analyticsTracker.setScreenName("Measure Screen");

        // Send a screen view.
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds the view in a fixed order: tracker first, because click handlers log events; map
     * request; bindViews, which setLanguage and all later steps rely on; language; default mode;
     * listeners. The map itself arrives later through onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate and return the layout
        View view = inflater.inflate(org.zaldenia.measureapp.R.layout.fragment_maps, container, false);

        // The host application must be an AnalyticsApplication or this cast throws.
        AnalyticsApplication ap = (AnalyticsApplication) Objects.requireNonNull(getActivity()).getApplication();

        analyticsTracker = ap.getTracker();

        // Only warns; the screen still builds and the map loads whatever it can.
        if (!NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            Toast.makeText(getActivity(), "Please Connect to internet....", Toast.LENGTH_SHORT).show();
        }

        // The map fragment is a child of this fragment, hence the child manager; getMapAsync later
        // calls onMapReady on this instance.
        SupportMapFragment mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(org.zaldenia.measureapp.R.id.map);
        assert mMapFragment != null;
        mMapFragment.getMapAsync(this);

        // 1 selects the app's main colour; any other value gives the drawing colour.
        setStatusBarColor(getActivity(), getActivity(), 1);
        bindViews(view);

        SharedPreferences language = Objects.requireNonNull(getActivity()).getSharedPreferences("language", Context.MODE_PRIVATE);

        // Without a stored language, languageCode stays empty and the label texts come from the
        // layout.
        if (language.contains("language")) {
            String languageChosen = language.getString("language", "");

            // setLanguage returns early for a name it does not know, but languageCode is still set
            // to that name here, so later label branches match no language and leave texts
            // unchanged.
            setLanguage(languageChosen);
            languageCode = languageChosen;
        }

        // Area mode is the starting mode, so the first point pressed starts a polygon.
        drawMode = 2;
        setupClickListeners();

        apiListener = new MeasureFragment();

        // Any exception from the view-state calls below is printed, and the view is still
        // returned.
        try {

            // isDrawing is false at this point, so this applies the non-drawing look;
            // hideEditButtons then also hides delete, since nothing is drawn yet.
            updateDrawingStateView();

            hideEditButtons();

            updateGpsIcon();
            // The showcase chain is only started on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removing the listener first means the showcase chain starts once per
                        // view build, not on every relayout.
                        v.removeOnLayoutChangeListener(this);

                        showAreaDistanceShowcase();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Clears unit choices so the next screen starts in metres, and stops location updates;
     * locationCallback is null if requestLocation never ran, for example when GPS was off when the
     * map became ready.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPrefs();
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Code 1 handles the place picker started in openPlacePicker, and code 10 handles the camera
     * started in openCamera. Both codes must match the starting calls. A place that reaches a
     * recreated screen before its map is ready is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1 is handled in this switch; the camera result is handled after it.
        switch (requestCode) {
            case 1: {
                // map is null if the result arrives before the map is ready, and the place is then
                // dropped.
                if (resultCode == Activity.RESULT_OK && map != null) {
                    Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(Objects.requireNonNull(getActivity()), data);
                    // Jumps to the place, then animates to zoom 14 on it.
                    map.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 14.0F));
                } else if (resultCode == com.google.android.gms.location.places.ui.PlaceAutocomplete.RESULT_ERROR) {
                    com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(Objects.requireNonNull(getActivity()), data);
                }
                break;
            }
        }

        // A screen recreated while the camera was open has no cameraFile and no dialog to show
        // the shot in, so its result is dropped.
        if (requestCode == 10 && cameraFile != null) {
            // A cancelled capture leaves the dialog as it was.
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("camera enter" + requestCode);
                capturedImagePath = cameraFile.getAbsolutePath();
                if (new File(capturedImagePath).exists()) {
                    Bitmap fullBitmap = BitmapFactory.decodeFile(capturedImagePath);
                    // A file that cannot be decoded ends handling here, and the dialog keeps
                    // showing its previous state.
                    if (fullBitmap == null) {
                        return;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoded with default options, so the image is used at its full stored size.
                    Bitmap largeIcon = BitmapFactory.decodeFile(cameraFile.getAbsolutePath(), options);
                    dialogImage.setVisibility(View.VISIBLE);
                    // Two passes on copies: the latitude label at y 90, then the longitude label
                    // at y 200, both at text size 120, using the coordinates currently shown on
                    // screen.
                    Bitmap bitmap = drawTextOnBitmap(largeIcon, latitudeText.getText().toString(), new Point(20, 90), 120, false);
                    Bitmap bitmap2 = drawTextOnBitmap(bitmap, longitudeText.getText().toString(), new Point(20, 200), 120, false);
                    // The dialog shows a 100 by 100 thumbnail, while the full stamped image is
                    // kept in shareBitmap for the full-size preview.
                    Bitmap thumbImageBitmap = ThumbnailUtils.extractThumbnail(bitmap2, 100, 100);
                    dialogImage.setImageBitmap(thumbImageBitmap);
                    // submitPointInfo reads capturedImagePath, not shareBitmap, so the posted
                    // photo comes from the file on disk.
                    shareBitmap = bitmap2;
                    dialogPicText.setVisibility(View.GONE);
                    Log.d("clicked_image_url", capturedImagePath);
                } else {
                    Log.d("clicked_image_url null-", capturedImagePath);
                }
            }
        }
    }

    /**
     * Runs before onCreateView, so appContext is set by the time bindViews reads the profile prefs
     * through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        appContext = context;
    }

    /**
     * Finds every view, creates empty shape lists, opens the unit pref files and makes the photo
     * folder. New lists on each call mean shapes do not survive a rebuilt view.
     */
    private void bindViews(View view) {
        areaButton = (Button) view.findViewById(org.zaldenia.measureapp.R.id.btn_area);
        distanceButton = (Button) view.findViewById(org.zaldenia.measureapp.R.id.btn_distance);
        addPointButton = (FloatingActionButton) view.findViewById(org.zaldenia.measureapp.R.id.btn_addpoint);
        markerImage = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_marker);
        areaText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_area);
        parameterText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_parameter);
        backButton = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_back);
        // The back arrow is always shown on this screen.
        backButton.setVisibility(View.VISIBLE);
        undoButton = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_undo);
        doneButton = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_done);
        deleteAllButton = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_delete_All);
        baseLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_base);
        currentLocationButton = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_current_location);
        infoLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_info);
        currentLocLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_current_loc);
        dividerView = view.findViewById(org.zaldenia.measureapp.R.id.divider);
        toolbarLayout = (RelativeLayout) view.findViewById(org.zaldenia.measureapp.R.id.toolbar);
        areaDistLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_area_dist);
        searchLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_search);
        toolbarTitle = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_toolbar_title);
        dynamicMeasureText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_dynamic_measurment);
        mainViewLayout = (RelativeLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_main_view);
        bottomLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_bottom);
        addPointText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_add_point);
        shareLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_share);
        latLonLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_lat_lon);
        latitudeText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_latitude);
        longitudeText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_longitude);
        editLatLngButton = (ImageView) view.findViewById(org.zaldenia.measureapp.R.id.iv_edit_lat_lon);
        moreButton = (FloatingActionButton) view.findViewById(org.zaldenia.measureapp.R.id.btn_more);
        moreText = (TextView) view.findViewById(org.zaldenia.measureapp.R.id.tv_more);
        moreLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_more);
        addInfoLayout = (LinearLayout) view.findViewById(org.zaldenia.measureapp.R.id.lay_add_info);
        addInfoButton = (FloatingActionButton) view.findViewById(org.zaldenia.measureapp.R.id.btn_add_info);
        pointsLatLng = new ArrayList<>();
        distancePoints = new ArrayList<>();
        polygons = new ArrayList<>();
        polylines = new ArrayList<>();
        addedLatLngs = new ArrayList<>();
        polylineIds = new ArrayList<>();
        polygonIds = new ArrayList<>();
        // The three unit pref files must be open before clearPrefs runs at the end of this method
        // and before any format method reads them.
        areaPrefs = Objects.requireNonNull(getActivity()).getSharedPreferences("Area", Context.MODE_PRIVATE);
        distancePrefs = Objects.requireNonNull(getActivity()).getSharedPreferences("Distance", Context.MODE_PRIVATE);
        perimeterPrefs = Objects.requireNonNull(getActivity()).getSharedPreferences("Perimeter", Context.MODE_PRIVATE);
        // Starting look: small hint text, perimeter label and divider hidden until a polygon has
        // points.
        areaText.setTextSize(smallTextSize);
        areaText.setText(org.zaldenia.measureapp.R.string.textview_area);
        parameterText.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        // Depends on appContext having been set in onAttach(Context).
        profilePrefs = appContext.getSharedPreferences("profile", Context.MODE_PRIVATE);
        // Public external storage folder Measure, subfolder Point Information; created with any
        // missing parents.
        pointInfoDir = new File(Environment.getExternalStoragePublicDirectory("Measure") + File.separator + "Point Information");
        if (!pointInfoDir.exists()) {
            pointInfoDir.mkdirs();
        } else {
            Log.d("", "onCreate: already made");
        }
        // Wipes unit choices so each new view starts in metres.
        clearPrefs();
    }

    /**
     * Wires every control. Area and distance toggles refuse to switch while a shape is in
     * progress, because the in-progress list belongs to the current mode.
     */
    private void setupClickListeners() {
        distanceButton.setOnClickListener(this::onDistanceModeClick);

        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logAnalyticsEvent("Toggle Button", "Area", "Button Pressed");
                if (isDrawing) {
                    Toast.makeText(getContext(), "while drawing you can't change mode...!!!", Toast.LENGTH_SHORT).show();
                } else {
                    // Switching mode only changes drawMode and the toggle look; finished shapes
                    // and any selection stay as they are.
                    drawMode = 2;
                    updateModeButtons();
                }
            }
        });
        currentLocLayout.setOnClickListener(this::onCurrentLocationClick);
        infoLayout.setOnClickListener(this::onInfoClick);
        addPointButton.setOnClickListener(this::onAddPointClick);
        backButton.setOnClickListener(this::onBackClick);
        undoButton.setOnClickListener(this::onUndoClick);
        doneButton.setOnClickListener(this::onDoneClick);
        deleteAllButton.setOnClickListener(this::onDeleteClick);
        searchLayout.setOnClickListener(this::onSearchClick);
        shareLayout.setOnClickListener(this::onShareClick);
        moreButton.setOnClickListener(this::onSegmentsClick);
        editLatLngButton.setOnClickListener(this::onEditLatLngClick);
        addInfoButton.setOnClickListener(this::onAddInfoClick);
    }

    /**
     * mode 1 shows the given title, for example the selected label. Any other mode picks a title
     * from drawMode: area for 2, distance for 1, the app name otherwise, so setToolbarTitle(0, "")
     * with drawMode 1 shows the distance title.
     */
    private void setToolbarTitle(int mode, String title) {
        if (mode == 1) {
            toolbarTitle.setText(title);
        } else if (drawMode == 2) {
            toolbarTitle.setText(org.zaldenia.measureapp.R.string.measure_area);
        } else if (drawMode == 1) {
            toolbarTitle.setText(org.zaldenia.measureapp.R.string.measure_distance);
        } else {
            toolbarTitle.setText(org.zaldenia.measureapp.R.string.measure_app);
        }
    }

    /**
     * Highlights the active toggle and puts the matching hint in areaText in the current language.
     * For a drawMode other than 1 or 2 nothing changes. With languageCode empty, the colours
     * change but the hint text does not.
     */
    private void updateModeButtons() {
        if (drawMode == 1) {
            distanceButton.setBackgroundResource(org.zaldenia.measureapp.R.drawable.map_button_layout_right_selected);
            areaButton.setBackgroundResource(org.zaldenia.measureapp.R.drawable.map_button_layout_left);
            areaButton.setTextColor(Color.parseColor("#000000"));
            distanceButton.setTextColor(Color.parseColor("#FFFFFF"));
            areaText.setTextSize(smallTextSize);
            // The distance hints come from string resources and the area hints from fixed strings,
            // one per supported language.
            if (!languageCode.isEmpty()) {

                if (languageCode.equalsIgnoreCase("english")) {
                    areaText.setText(org.zaldenia.measureapp.R.string.textview_distance);
                } else if (languageCode.equalsIgnoreCase("hindi")) {
                    areaText.setText(org.zaldenia.measureapp.R.string.textview_distance_hindi);

                } else if (languageCode.equalsIgnoreCase("marathi")) {
                    areaText.setText(org.zaldenia.measureapp.R.string.textview_distance_marathi);

                } else if (languageCode.equalsIgnoreCase("telugu")) {
                    areaText.setText(org.zaldenia.measureapp.R.string.textview_distance_telugu);
                }
            }

        } else if (drawMode == 2) {
            distanceButton.setBackgroundResource(org.zaldenia.measureapp.R.drawable.map_button_layout_right);
            areaButton.setBackgroundResource(org.zaldenia.measureapp.R.drawable.map_button_layout_left_selected);
            areaButton.setTextColor(Color.parseColor("#FFFFFF"));
            distanceButton.setTextColor(Color.parseColor("#000000"));
            areaText.setTextSize(smallTextSize);
            if (!languageCode.isEmpty()) {

                if (languageCode.equalsIgnoreCase("english")) {
                    areaText.setText(org.zaldenia.measureapp.R.string.textview_area);
                } else if (languageCode.equalsIgnoreCase("hindi")) {
                    areaText.setText("\u0915\u094d\u0937\u0947\u0924\u094d\u0930 \u0914\u0930 \u092a\u0930\u093f\u0927\u093f \u0915\u0940 \u0917\u0923\u0928\u093e \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u092c\u093f\u0902\u0926\u0941 \u091c\u094b\u0921\u093c\u0947\u0902");

                } else if (languageCode.equalsIgnoreCase("marathi")) {
                    areaText.setText("\u0915\u094d\u0937\u0947\u0924\u094d\u0930 \u0906\u0923\u093f \u092a\u0930\u093f\u092e\u093f\u0924\u0940 \u0917\u0923\u0928\u093e \u0915\u0930\u0923\u094d\u092f\u093e\u0938\u093e\u0920\u0940 \u092c\u093f\u0902\u0926\u0942 \u091c\u094b\u0921\u093e");

                } else if (languageCode.equalsIgnoreCase("telugu")) {
                    areaText.setText("\u0c21\u0c3f\u0c2b\u0c3e\u0c32\u0c4d\u0c1f\u0c4d \u0c2a\u0c30\u0c3f\u0c2e\u0c3e\u0c23\u0c3e\u0c32\u0c28\u0c41 \u0c35\u0c40\u0c15\u0c4d\u0c37\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f");
                }
            }
        } else {
            return;
        }
        // Only reached for modes 1 and 2: a hint has no perimeter, so that label and its divider
        // are hidden.
        parameterText.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    /**
     * With a shape selected, deletes just that shape; with nothing selected, asks to delete all.
     * Either way it then clears the coordinate labels, hides the toolbar once nothing is left and
     * returns to the add controls.
     */
    private void onDeleteAll() {
        if (currentPolygon != null) {
            // The size checks keep the delete from running on an empty list.
            if (polygons.size() > 0) {
                removePolygon();
                vibrate(locationInterval);
                hideToolbar();
            }

        } else if (currentPolyline != null) {
            if (polylines.size() > 0) {
                removeLine();
                vibrate(locationInterval);
                hideToolbar();
            }
        } else {
            // The confirm dialog does the clearing later, when Yes is pressed; the steps below run
            // at once whatever the answer.
            showConfirmDialog(getActivity(), getActivity(), "Do you want to delete all?");
        }
        latitudeText.setText("");
        longitudeText.setText("");
        hideIfEmpty();
        showAddButtons();
        setButtonVisibility(false, false);
    }

    /**
     * Switches the toolbar between drawing state (done, undo, drawing colour) and idle state
     * (delete, mode toggle, search, main colour), with the status bar following the toolbar
     * colour.
     */
    private void updateDrawingStateView() {
        if (isDrawing) {
            doneButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.GONE);
            areaDistLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            toolbarLayout.setBackgroundColor(getResources().getColor(org.zaldenia.measureapp.R.color.while_drawing));
            setStatusBarColor(getActivity(), getActivity(), 0);

        } else {
            doneButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.VISIBLE);
            areaDistLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            toolbarLayout.setBackgroundColor(getResources().getColor(org.zaldenia.measureapp.R.color.app_main_color));
            setStatusBarColor(getActivity(), getActivity(), 1);
        }
    }

    /**
     * Hides the three edit icons together, used when nothing has been drawn yet.
     */
    private void hideEditButtons() {
        deleteAllButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
    }

    /**
     * Adds the map-centre point to the shape being drawn in the current mode, recomputes the
     * measurement and redraws. Repeats are refused with a toast, though the drawing state has
     * already been switched on above the check.
     */
    private void addPoint() {
        setToolbarTitle(0, "");
        dynamicMeasureText.setVisibility(View.GONE);

        if (drawMode == 2) {
            isDrawing = true;
            updateDrawingStateView();
            updateShareButton();
            doneButton.setVisibility(View.GONE);
            // The point comes from MapHelper.instance.getCameraTarget(map), not from a tap
            // location.
            LatLng points = MapHelper.instance.getCameraTarget(map);
            // A point equal to one already in this shape, as judged by AppUtils.containsLatLng, is
            // refused; nothing is added to either list.
            if (!AppUtils.containsLatLng(addedLatLngs, points)) {

                pointsLatLng.add(points);
                latitudeText.setText("Latitude: " + formatCoordinate(points.latitude));
                longitudeText.setText("Longitude: " + formatCoordinate(points.longitude));
                MarkerOptions markerOptions = new MarkerOptions();

                // Done appears from the third vertex, the smallest closed polygon; undo hides it
                // again below three.
                if (pointsLatLng.size() > 2) {
                    doneButton.setVisibility(View.VISIBLE);
                    doneShowcase();
                }
                PolygonOptions polygonOptions = new PolygonOptions().strokeWidth(5.0F).addAll(pointsLatLng);
                areaText.setTextSize(mediumTextSize);
                parameterText.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                parameterText.setTextSize(mediumTextSize);
                if (!languageCode.isEmpty()) {
                    if (languageCode.equalsIgnoreCase("english")) {
                        // computeArea gives square metres and is zero below three points.
                        // closePath appends the first point once there are three or more, so the
                        // perimeter includes the closing edge: points A, B, C measure A-B, B-C and
                        // C-A.
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "Area"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "Perimeter"));

                    } else if (languageCode.equalsIgnoreCase("hindi")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "\u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092b\u0932"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "\u092a\u0930\u093f\u092e\u093e\u092a"));
                    } else if (languageCode.equalsIgnoreCase("marathi")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "\u0915\u094d\u0937\u0947\u0924\u094d\u0930"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "\u092a\u0930\u093f\u092e\u093f\u0924\u0940"));
                    } else if (languageCode.equalsIgnoreCase("telugu")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "\u0c2a\u0c4d\u0c30\u0c3e\u0c02\u0c24\u0c02"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "\u0c2a\u0c46\u0c30\u0c40\u0c2e\u0c40\u0c1f\u0c30\u0c4d"));
                    }
                }

                // Everything is redrawn after the clear: markers for each vertex, finished
                // polygons and lines, then the polygon being drawn on top.
                map.clear();

                for (int index = 0; index < pointsLatLng.size(); index++) {
                    markerOptions.anchor(0.5F, 0.5F);
                    markerOptions.position(pointsLatLng.get(index));
                    map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                }
                // markerOptions still holds the last vertex's position from the loop, so this adds
                // a second marker there.
                markerOptions.anchor(0.5F, 0.5F);
                map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                drawPolygons(polygons);
                if (polylines.size() > 0) {
                    drawPolylines(polylines, false);
                }
                // Drawn geodesic with a black outline and the accent fill, which sets it apart
                // from finished polygons.
                Polygon polygon = map.addPolygon(polygonOptions);
                polygon.setStrokeColor(Color.parseColor("#000000"));
                polygon.setFillColor(getResources().getColor(org.zaldenia.measureapp.R.color.colorAccent));
                polygon.setGeodesic(true);

                // Recorded only after the point was accepted, so addedLatLngs stays in step with
                // pointsLatLng.
                addedLatLngs.add(points);
            } else {
                Toast.makeText(getActivity(), "Marker Already exist....!!!", Toast.LENGTH_SHORT).show();
            }

        } else if (drawMode == 1) {
            // Distance mode follows the same steps for a line, except that the map is not cleared
            // here; new markers and a new line through all points are added over what is already
            // drawn.
            isDrawing = true;
            updateDrawingStateView();
            updateShareButton();
            doneButton.setVisibility(View.GONE);
            LatLng points = MapHelper.instance.getCameraTarget(map);

            if (!AppUtils.containsLatLng(addedLatLngs, points)) {
                distancePoints.add(points);
                latitudeText.setText("Latitude: " + formatCoordinate(points.latitude));
                longitudeText.setText("Longitude: " + formatCoordinate(points.longitude));
                MarkerOptions markerOptions = new MarkerOptions();

                // Done appears from the second point, the shortest line.
                if (distancePoints.size() > 1) {
                    doneButton.setVisibility(View.VISIBLE);
                    doneShowcase();
                }
                areaText.setTextSize(mediumTextSize);
                if (!languageCode.isEmpty()) {
                    if (languageCode.equalsIgnoreCase("english")) {
                        // computeLength of the open path, summing each consecutive pair; no
                        // closing edge.
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "Distance"));
                    } else if (languageCode.equalsIgnoreCase("hindi")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "\u0926\u0942\u0930\u0940"));
                    } else if (languageCode.equalsIgnoreCase("marathi")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "\u0905\u0902\u0924\u0930"));
                    } else if (languageCode.equalsIgnoreCase("telugu")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "\u0c26\u0c42\u0c30\u0c02"));
                    }
                }
                // A line has no perimeter, so that label and its divider are hidden.
                parameterText.setText("");
                parameterText.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                PolylineOptions polylineOptions = new PolylineOptions().addAll(distancePoints).width(lineWidth).color(Color.parseColor("#000000"));
                for (int index = 0; index < distancePoints.size(); index++) {
                    markerOptions.anchor(0.5F, 0.5F);
                    markerOptions.position(distancePoints.get(index));
                    map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                }
                markerOptions.anchor(0.5F, 0.5F);
                map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                if (polygons.size() > 0) {
                    drawPolygons(polygons);
                }
                map.addPolyline(polylineOptions);
                addedLatLngs.add(points);
            } else {
                Toast.makeText(getActivity(), "Marker Already exist....!!!", Toast.LENGTH_SHORT).show();
            }

        } else {
            // drawMode 0 reaches here: no mode is chosen, so nothing is added.
            Toast.makeText(getActivity(), "Please Select what you want to measure???", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unit choices are wiped each time the view is built and when onDestroy() runs. formatDistance,
     * formatPerimeter and formatAreaLabel then fall back to metres until a unit is chosen again.
     */
    private void clearPrefs() {
        if (areaPrefs.contains("Area")) {
            areaPrefs.edit().clear().apply();
        }
        if (perimeterPrefs.contains("Perimeter")) {
            perimeterPrefs.edit().clear().apply();
        }

        if (distancePrefs.contains("Distance")) {
            distancePrefs.edit().clear().apply();
        }
    }

    /**
     * Deletes the selected line from the list and redraws the remaining shapes, then puts the
     * distance hint back. currentPolyline still refers to the deleted line afterwards.
     */
    private void removeLine() {
        polylines.remove(currentPolyline);
        List<LatLng> removeExtraLatLngList = currentPolyline.getPoints();
        removeExtraLatLngList.remove(removeExtraLatLngList.size() - 1);

        map.clear();
        drawPolylines(polylines, false);
        drawPolygons(polygons);
        areaText.setTextSize(smallTextSize);
        areaText.setText(org.zaldenia.measureapp.R.string.textview_distance);
        parameterText.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

    }

    /**
     * Deletes the selected polygon from the list and redraws the rest, then puts the area hint
     * back. currentPolygon still refers to the deleted polygon afterwards.
     */
    private void removePolygon() {
        List<LatLng> removeExtraLatLngList = currentPolygon.getPoints();
        removeExtraLatLngList.remove(removeExtraLatLngList.size() - 1);
        polygons.remove(currentPolygon);
        map.clear();
        drawPolygons(polygons);
        drawPolylines(polylines, false);
        areaText.setTextSize(smallTextSize);
        areaText.setText(org.zaldenia.measureapp.R.string.textview_area);
        dividerView.setVisibility(View.GONE);
        parameterText.setVisibility(View.GONE);

    }

    /**
     * Once no finished shapes remain there is nothing to delete, so the delete icon and toolbar go
     * away.
     */
    private void hideIfEmpty() {
        if (polygons.size() <= 0 && polylines.size() <= 0) {
            deleteAllButton.setVisibility(View.GONE);
            hideToolbar();
        }
    }

    /**
     * Removes the last point of the shape being drawn. With more than one point it redraws the
     * shorter shape and returns; with one point it ends drawing entirely. For example, three area
     * points become two and done hides; a single point clears everything and restores the add
     * controls.
     */
    @SuppressLint("SetTextI18n")
    private void undoPoint() {
        setToolbarTitle(0, "");
        if (drawMode == 2) {
            if (pointsLatLng.size() > 1) {
                pointsLatLng.remove(pointsLatLng.size() - 1);

                // addedLatLngs holds as many entries as pointsLatLng, and that was more than one
                // before the removal, so after removing one at least one remains to read.
                if (addedLatLngs.size() > 0) {
                    addedLatLngs.remove(addedLatLngs.size() - 1);
                    latitudeText.setText("Latitude: " + formatCoordinate(addedLatLngs.get(addedLatLngs.size() - 1).latitude));
                    longitudeText.setText("Longitude: " + formatCoordinate(addedLatLngs.get(addedLatLngs.size() - 1).longitude));
                }
                // Fewer than three vertices cannot be finished as a polygon.
                if (pointsLatLng.size() < 3) {
                    doneButton.setVisibility(View.GONE);
                }
                PolygonOptions polygonOptions = new PolygonOptions().strokeWidth(5.0F).addAll(pointsLatLng);
                areaText.setTextSize(mediumTextSize);
                parameterText.setTextSize(mediumTextSize);
                if (!languageCode.isEmpty()) {
                    if (languageCode.equalsIgnoreCase("english")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "Area"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "Perimeter"));
                    } else if (languageCode.equalsIgnoreCase("hindi")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "\u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092b\u0932"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "\u092a\u0930\u093f\u092e\u093e\u092a"));
                    } else if (languageCode.equalsIgnoreCase("marathi")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "\u0915\u094d\u0937\u0947\u0924\u094d\u0930"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "\u092a\u0930\u093f\u092e\u093f\u0924\u0940"));
                    } else if (languageCode.equalsIgnoreCase("telugu")) {
                        areaText.setText(formatAreaLabel(com.google.maps.android.SphericalUtil.computeArea(pointsLatLng), "\u0c2a\u0c4d\u0c30\u0c3e\u0c02\u0c24\u0c02"));
                        parameterText.setText(formatPerimeter(com.google.maps.android.SphericalUtil.computeLength(closePath(pointsLatLng)), "\u0c2a\u0c46\u0c30\u0c40\u0c2e\u0c40\u0c1f\u0c30\u0c4d"));
                    }
                }
                MarkerOptions markerOptions = new MarkerOptions();
                // The clear removes the longer shape's overlays before the shorter one is drawn.
                map.clear();

                for (int index = 0; index < pointsLatLng.size(); index++) {
                    markerOptions.anchor(0.5F, 0.5F);
                    markerOptions.position(pointsLatLng.get(index));
                    map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                }
                markerOptions.anchor(0.5F, 0.5F);
                map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                drawPolygons(polygons);
                if (polylines.size() > 0) {
                    drawPolylines(polylines, false);
                }
                Polygon polygon = map.addPolygon(polygonOptions);
                polygon.setStrokeColor(Color.parseColor("#000000"));
                polygon.setFillColor(getResources().getColor(org.zaldenia.measureapp.R.color.colorAccent));
                // Returning here keeps the restored coordinate text; only the branches that end
                // drawing clear it below.
                return;
            } else {
                // The last point is being removed: both lists are emptied, finished shapes are
                // redrawn and the screen goes back to its idle look.
                pointsLatLng.clear();
                map.clear();
                addedLatLngs.clear();
                drawPolygons(polygons);
                if (polylines.size() > 0) {
                    drawPolylines(polylines, false);
                }
                undoButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                // Drawing ends here, which lets mode changes and map-tap selection work again.
                isDrawing = false;
                hideToolbar();
                setStatusBarColor(getActivity(), getActivity(), 1);
                areaDistLayout.setVisibility(View.VISIBLE);
                areaText.setTextSize(smallTextSize);
                areaText.setText(org.zaldenia.measureapp.R.string.textview_area);
                dividerView.setVisibility(View.GONE);
                parameterText.setVisibility(View.GONE);
                resetIfEmpty();
                updateShareButton();
                showAddButtons();
                setButtonVisibility(false, false);
            }
        } else if (drawMode == 1) {
            // Same rule for lines, with two points as the minimum to finish.
            if (distancePoints.size() > 1) {
                distancePoints.remove(distancePoints.size() - 1);

                if (distancePoints.size() < 2) {
                    doneButton.setVisibility(View.GONE);
                }

                if (addedLatLngs.size() > 0) {
                    addedLatLngs.remove(addedLatLngs.size() - 1);
                    latitudeText.setText("Latitude: " + formatCoordinate(addedLatLngs.get(addedLatLngs.size() - 1).latitude));
                    longitudeText.setText("Longitude: " + formatCoordinate(addedLatLngs.get(addedLatLngs.size() - 1).longitude));
                }

                areaText.setTextSize(mediumTextSize);
                if (!languageCode.isEmpty()) {
                    if (languageCode.equalsIgnoreCase("english")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "Distance"));
                    } else if (languageCode.equalsIgnoreCase("hindi")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "\u0926\u0942\u0930\u0940"));
                    } else if (languageCode.equalsIgnoreCase("marathi")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "\u0905\u0902\u0924\u0930"));
                    } else if (languageCode.equalsIgnoreCase("telugu")) {
                        areaText.setText(formatDistance(com.google.maps.android.SphericalUtil.computeLength(distancePoints), "\u0c26\u0c42\u0c30\u0c02"));
                    }
                }
                parameterText.setText("");

                MarkerOptions markerOptions = new MarkerOptions();
                // This clear also removes the older lines that each add press in distance mode
                // left behind.
                map.clear();
                PolylineOptions polylineOptions = new PolylineOptions().addAll(distancePoints).width(lineWidth).color(Color.parseColor("#000000"));

                for (int index = 0; index < distancePoints.size(); index++) {
                    markerOptions.anchor(0.5F, 0.5F);
                    markerOptions.position(distancePoints.get(index));
                    map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));

                }
                markerOptions.anchor(0.5F, 0.5F);
                map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));

                if (polylines.size() > 0) {
                    drawPolylines(polylines, false);
                }
                if (polygons.size() > 0) {
                    drawPolygons(polygons);
                }
                map.addPolyline(polylineOptions);
                return;
            } else {
                distancePoints.clear();
                map.clear();
                addedLatLngs.clear();
                drawPolylines(polylines, false);
                if (polygons.size() > 0) {
                    drawPolygons(polygons);
                }
                undoButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                isDrawing = false;
                hideToolbar();
                setStatusBarColor(getActivity(), getActivity(), 1);
                areaDistLayout.setVisibility(View.VISIBLE);

                areaText.setTextSize(smallTextSize);
                areaText.setText(org.zaldenia.measureapp.R.string.textview_distance);
                parameterText.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                resetIfEmpty();
                updateShareButton();
                showAddButtons();
                setButtonVisibility(false, false);
                dynamicMeasureText.setVisibility(View.GONE);
            }
        } else {
            // With no mode chosen, there is nothing to undo.
            return;
        }
        // Reached only when drawing has ended, so the coordinate labels are cleared.
        latitudeText.setText("");
        longitudeText.setText("");
    }

    /**
     * Turns the in-progress points into a finished shape of the current mode, appends it to the
     * list and starts a fresh point list. The done button is visible only with at least three
     * polygon points or two line points, and this runs only from that button, so finished shapes
     * meet those minimums.
     */
    private void finishDrawing() {

        if (drawMode == 2) {
            isDrawing = false;

            updateDrawingStateView();
            // No point is in progress now, so the repeat check and onMarkerClick's drawing test
            // start fresh.
            addedLatLngs.clear();
            PolygonOptions polygonOptions = new PolygonOptions().addAll(pointsLatLng);
            Polygon polygon = map.addPolygon(polygonOptions);
            polygons.add(polygon);

            polygonIds.add(0);
            pointsLatLng = new ArrayList<>();
            // The shape added just above is cleared and drawn again with the finished style, along
            // with the rest.
            map.clear();
            drawPolygons(polygons);
            if (polylines.size() > 0) {
                drawPolylines(polylines, false);
            }
        } else if (drawMode == 1) {
            isDrawing = false;

            updateDrawingStateView();
            addedLatLngs.clear();

            PolylineOptions polylineOptions = new PolylineOptions().addAll(distancePoints).width(lineWidth).color(Color.parseColor("#000000"));
            Polyline polyline = map.addPolyline(polylineOptions);
            polylines.add(polyline);
            polylineIds.add(0);
            distancePoints = new ArrayList<>();

            map.clear();
            drawPolylines(polylines, false);

            if (polygons.size() > 0) {
                drawPolygons(polygons);
            }
        }
        // Runs for every mode, returning the host action bar.
        hideToolbar();
        latitudeText.setText("");
        longitudeText.setText("");
    }

    /**
     * This screen's toolbar and the host activity's action bar are shown alternately; showToolbar
     * hides the host bar and hideToolbar brings it back.
     */
    private void showToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        main_activity.hideActionBar();
    }

    private void hideToolbar() {
        toolbarLayout.setVisibility(View.GONE);
        main_activity.showActionBar();
    }

    /**
     * Up to two decimals with no forced integer digit, rounded half-even, using the default
     * locale's separator: 1234.567 gives "1234.57" and 0.5 gives ".5".
     */
    private String formatValue(double v) {
        DecimalFormat df = new DecimalFormat(".##");
        return df.format(v);
    }

    /**
     * Up to six decimals, trailing zeros dropped: 18.5204303 gives "18.52043". These strings
     * appear in the labels and the JSON, and AppUtils.parseValueAfterColon later reads the labels
     * back.
     */
    private String formatCoordinate(double v) {
        DecimalFormat df = new DecimalFormat(".######");
        return df.format(v);
    }

    /**
     * Abandons any shape in progress and any drawing state, redraws only the finished shapes and
     * restores the add controls; finished shapes are kept.
     */
    private void resetAll() {
        // The clear must come before the redraw so that the abandoned points and selection
        // highlights disappear.
        map.clear();

        showAddButtons();
        setButtonVisibility(false, false);
        drawPolylines(polylines, false);
        drawPolygons(polygons);
        distancePoints.clear();
        pointsLatLng.clear();
        setStatusBarColor(getActivity(), getActivity(), 1);
        updateModeButtons();
        latitudeText.setText("");
        longitudeText.setText("");
        // Outside drawing, addedLatLngs is already empty because finishDrawing or undo cleared it.
        if (isDrawing) {
            areaDistLayout.setVisibility(View.VISIBLE);
            addedLatLngs.clear();
            isDrawing = false;
        }
    }

    /**
     * When nothing finished is left, returns to the idle toolbar look and shows the mode toggle.
     */
    private void resetIfEmpty() {
        if (isMeasurementEmpty()) {
            hideToolbar();
            setStatusBarColor(getActivity(), getActivity(), 1);
            areaDistLayout.setVisibility(View.VISIBLE);
        }
    }

    private Boolean isMeasurementEmpty() {
        return polylines.size() <= 0 && polygons.size() <= 0;
    }

    /**
     * Starts high-accuracy updates every 10 seconds, at most every 2, and passes locOption to
     * onLocationReceived. locationClient must already exist, which onMapReady ensures. The
     * callback runs on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    protected void requestLocation(int locOption) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L); // 10 seconds, in milliseconds
        locationRequest.setFastestInterval(2000L); // 2 seconds, in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        // The settings check is only issued; its result is not examined.
        LocationServices.getSettingsClient(Objects.requireNonNull(getActivity())).checkLocationSettings(locationSettingsRequest);

        // Each call replaces locationCallback, so the request of the previous callback ends
        // here; it would no longer be reachable through the field.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationReceived(locationResult.getLastLocation(), locOption);

            }
        };
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Formats a length in metres as "label : value unit" in the unit stored under "Distance", for
     * example 1500 with no stored choice gives "Distance : 1500 m". A stored name that matches
     * none of the five units gives an empty string, which blanks the label.
     */
    private String formatDistance(double v, String unit) {
        String s_ = "";
        unitConverter = new UnitConverter();

        if (distancePrefs.contains("Distance")) {

            String unitChoosen = distancePrefs.getString("Distance", "");
            if (unitChoosen.equalsIgnoreCase("Feet")) {
                double value = unitConverter.toFeet(v);
                s_ = unit + " : " + formatValue(value) + " ft";
            } else if (unitChoosen.equalsIgnoreCase("kilometer")) {
                double value = unitConverter.toKilometers(v);
                s_ = unit + " : " + formatValue(value) + " km";
            } else if (unitChoosen.equalsIgnoreCase("Miles")) {
                double value = unitConverter.toMiles(v);
                s_ = unit + " : " + formatValue(value) + " mi";
            } else if (unitChoosen.equalsIgnoreCase("Yards")) {
                double value = unitConverter.toYards(v);
                s_ = unit + " : " + formatValue(value) + " yd";
            } else if (unitChoosen.equalsIgnoreCase("Meters")) {
                double value = v;
                s_ = unit + " : " + formatValue(value) + " m";
            }
        } else {
            s_ = unit + " : " + formatValue(v) + " m";
        }

        return s_;
    }

    /**
     * Same as formatDistance but reads the "Perimeter" choice, so perimeter and distance can use
     * different units.
     */
    private String formatPerimeter(double v, String unit) {
        String s_ = "";
        unitConverter = new UnitConverter();

        if (perimeterPrefs.contains("Perimeter")) {

            String unitChoosen = perimeterPrefs.getString("Perimeter", "");
            if (unitChoosen.equalsIgnoreCase("Feet")) {
                double value = unitConverter.toFeet(v);
                s_ = unit + " : " + formatValue(value) + " ft";
            } else if (unitChoosen.equalsIgnoreCase("kilometer")) {
                double value = unitConverter.toKilometers(v);
                s_ = unit + " : " + formatValue(value) + " km";
            } else if (unitChoosen.equalsIgnoreCase("Miles")) {
                double value = unitConverter.toMiles(v);
                s_ = unit + " : " + formatValue(value) + " mi";
            } else if (unitChoosen.equalsIgnoreCase("Yards")) {
                double value = unitConverter.toYards(v);
                s_ = unit + " : " + formatValue(value) + " yd";
            } else if (unitChoosen.equalsIgnoreCase("Meters")) {
                double value = v;
                s_ = unit + " : " + formatValue(value) + " m";
            }
        } else {
            s_ = unit + " : " + formatValue(v) + " m";
        }

        return s_;
    }

    /**
     * Formats a length in metres in the unit named by the caller instead of a stored one;
     * updateUnit uses it. An unknown unit name returns an empty string.
     */
    private String formatDistanceWithUnit(double v, String unit, String s) {
        String s_ = "";
        unitConverter = new UnitConverter();
        if (unit.equalsIgnoreCase("Feet")) {
            double value = unitConverter.toFeet(v);
            s_ = s + " : " + formatValue(value) + " ft";
        } else if (unit.equalsIgnoreCase("kilometer")) {
            double value = unitConverter.toKilometers(v);
            s_ = s + " : " + formatValue(value) + " km";

        } else if (unit.equalsIgnoreCase("Miles")) {
            double value = unitConverter.toMiles(v);
            s_ = s + " : " + formatValue(value) + " mi";

        } else if (unit.equalsIgnoreCase("Yards")) {
            double value = unitConverter.toYards(v);
            s_ = s + " : " + formatValue(value) + " yd";

        } else if (unit.equalsIgnoreCase("Meters")) {
            double value = v;
            s_ = s + " : " + formatValue(value) + " m";

        }

        return s_;
    }

    /**
     * Identical rules to formatDistanceWithUnit, used for the perimeter label.
     */
    private String formatPerimeterWithUnit(double v, String unit, String s) {
        String s_ = "";
        unitConverter = new UnitConverter();
        if (unit.equalsIgnoreCase("Feet")) {
            double value = unitConverter.toFeet(v);
            s_ = s + " : " + formatValue(value) + " ft";
        } else if (unit.equalsIgnoreCase("kilometer")) {
            double value = unitConverter.toKilometers(v);
            s_ = s + " : " + formatValue(value) + " km";

        } else if (unit.equalsIgnoreCase("Miles")) {
            double value = unitConverter.toMiles(v);
            s_ = s + " : " + formatValue(value) + " mi";

        } else if (unit.equalsIgnoreCase("Yards")) {
            double value = unitConverter.toYards(v);
            s_ = s + " : " + formatValue(value) + " yd";

        } else if (unit.equalsIgnoreCase("Meters")) {
            double value = v;
            s_ = s + " : " + formatValue(value) + " m";

        }

        return s_;
    }

    /**
     * Formats square metres in one of seven named area units, for example 1234.5 with "Square
     * Meters" and label "Area" gives "Area : 1234.5 m²". An unknown unit name returns an empty
     * string.
     */
    private String formatAreaWithUnit(double v, String unit, String s) {
        String s_ = "";
        unitConverter = new UnitConverter();

        if (unit.equalsIgnoreCase("Hectares")) {
            double value = unitConverter.toHectares(v);
            s_ = s + " : " + formatValue(value) + " ha";
        } else if (unit.equalsIgnoreCase("Square Feet")) {
            double value = unitConverter.toSquareFeet(v);
            s_ = s + " : " + formatValue(value) + " ft\u00b2";
        } else if (unit.equalsIgnoreCase("Square kilometer")) {
            double value = unitConverter.toSquareKilometers(v);
            s_ = s + " : " + formatValue(value) + " km\u00b2";
        } else if (unit.equalsIgnoreCase("Acres")) {
            double value = unitConverter.toAcres(v);
            s_ = s + " : " + formatValue(value) + " ac";
        } else if (unit.equalsIgnoreCase("Square Miles")) {
            double value = unitConverter.toSquareMiles(v);
            s_ = s + " : " + formatValue(value) + " mi\u00b2";
        } else if (unit.equalsIgnoreCase("Square Yards")) {
            double value = unitConverter.toSquareYards(v);
            s_ = s + " : " + formatValue(value) + " yd\u00b2";
        } else if (unit.equalsIgnoreCase("Square Meters")) {
            s_ = s + " : " + formatValue(v) + " m\u00b2";
        }

        return s_;
    }

    /**
     * Formats square metres in the unit stored under "Area", or in square metres when none is
     * stored; a stored name that matches no unit gives an empty string.
     */
    private String formatAreaLabel(double v, String cont) {
        unitConverter = new UnitConverter();
        String s_ = "";
        if (areaPrefs.contains("Area")) {
            String chosenPreference = areaPrefs.getString("Area", "");

            if (chosenPreference != null) {
                if (chosenPreference.equalsIgnoreCase("Hectares")) {
                    double value = unitConverter.toHectares(v);
                    s_ = cont + " : " + formatValue(value) + " ha";
                } else if (chosenPreference.equalsIgnoreCase("Square Feet")) {
                    double value = unitConverter.toSquareFeet(v);
                    s_ = cont + " : " + formatValue(value) + " ft\u00b2";
                } else if (chosenPreference.equalsIgnoreCase("Square kilometer")) {
                    double value = unitConverter.toSquareKilometers(v);
                    s_ = cont + " : " + formatValue(value) + " km\u00b2";
                } else if (chosenPreference.equalsIgnoreCase("Acres")) {
                    double value = unitConverter.toAcres(v);
                    s_ = cont + " : " + formatValue(value) + " ac";
                } else if (chosenPreference.equalsIgnoreCase("Square Miles")) {
                    double value = unitConverter.toSquareMiles(v);
                    s_ = cont + " : " + formatValue(value) + " mi\u00b2";
                } else if (chosenPreference.equalsIgnoreCase("Square Yards")) {
                    double value = unitConverter.toSquareYards(v);
                    s_ = cont + " : " + formatValue(value) + " yd\u00b2";
                } else if (chosenPreference.equalsIgnoreCase("Square Meters")) {
                    double value = v;
                    s_ = cont + " : " + formatValue(value) + " m\u00b2";
                }
            }
        } else {
            s_ = cont + " : " + formatValue(v) + " m\u00b2";
        }
        return s_;
    }

    /**
     * Turns points into an array of objects with "lat" and "lng" strings at six decimals. If a put
     * fails, the array built so far is returned.
     */
    private JSONArray toJsonArray(List<LatLng> pointsLatLng) {
        JSONArray array = new JSONArray();
        try {
            for (LatLng latLng : pointsLatLng) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", formatCoordinate(latLng.latitude));
                jsonObject.put("lng", formatCoordinate(latLng.longitude));
                array.put(jsonObject);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Sets up the main map: assigns map first since every later step needs it, builds the style
     * sheet, turns on the location layer without its own button, adds the centre marker, then
     * creates the location client before any request. With GPS on, the first fix centres the map.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setIndoorEnabled(false);
        bottomSheet = MapStyleSheet.newInstance(googleMap, Objects.requireNonNull(getActivity()));
        // The location dot is shown, but the screen's own current-location control replaces the
        // built-in button.
        map.setMyLocationEnabled(true);

        map.getUiSettings().setMyLocationButtonEnabled(false);
        myLocationMarker = map.addMarker(MapHelper.instance.createCenterMarkerOptions(map));
        locationClient = new FusedLocationProviderClient(getActivity());
        final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocation(1);
        } else {
            Toast.makeText(getActivity(), "GPS is not active...", Toast.LENGTH_SHORT).show();
        }

        // A tap selects or deselects a finished shape; it never adds a point.
        map.setOnMapClickListener(latLng -> {
            addPointFromMap(latLng);
        });

        // Each camera movement refreshes the live distance from the last placed point.
        map.setOnCameraMoveListener(this::updateDynamicMeasure);

        // The handler always returns false, so the map's default marker behaviour also runs after
        // it.
        map.setOnMarkerClickListener(marker -> {
            return onMarkerClick(marker);
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
                // Puts the marker at draggedLatLng, the position stored when it was tapped, before
                // following the finger.
                marker.setAnchor(0.5F, 0.5F);
                marker.setPosition(draggedLatLng);
                // A 50 millisecond buzz signals that the drag has started.
                vibrate(50L);
                latLonLayout.setVisibility(View.VISIBLE);
                latitudeText.setText("Latitude: " + formatCoordinate(marker.getPosition().latitude));
                longitudeText.setText("Longitude: " + formatCoordinate(marker.getPosition().longitude));

            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
                // This callback sets the anchor to (0.5, 0.6). onMarkerDragStart and onMarkerDragEnd set it back to
                // (0.5, 0.5).
                marker.setAnchor(0.5F, 0.6F);
                latLonLayout.setVisibility(View.VISIBLE);
                latitudeText.setText("Latitude: " + formatCoordinate(marker.getPosition().latitude));
                longitudeText.setText("Longitude: " + formatCoordinate(marker.getPosition().longitude));

            }

            @Override
            public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
                // The call names MeasureFragment.this because this anonymous listener has its own
                // onMarkerDragEnd; an unqualified call would call itself.
                marker.setAnchor(0.5F, 0.5F);
                MeasureFragment.this.onMarkerDragEnd(marker);

                // After the edit the coordinate row is hidden and the add controls return.
                latLonLayout.setVisibility(View.GONE);
                latitudeText.setText("");
                longitudeText.setText("");
                showAddButtons();
                setButtonVisibility(false, false);
            }
        });
    }

    /**
     * Handles a map tap when nothing is being drawn: a tap inside a finished polygon selects it,
     * one within 3 metres of a finished line selects that line, and any other tap clears the
     * selection and resets the screen. Selection redraws all shapes, marks the chosen one, shows
     * its measurements and fits the camera to it.
     */
    private void addPointFromMap(LatLng latLng) {
        try {
            // Refreshes the toolbar for the current drawing state before deciding anything.
            updateDrawingStateView();
            if (!isDrawing) {
                Boolean insidePolygon = false;
                Boolean onPolyline = false;
                // Each loop stops at its first hit. insidePolygon alone decides which branch runs
                // below, so a line hit does not replace a polygon selection.
                for (Polygon polygon : polygons) {
                    // Tests the tap against the polygon's outline as straight segments, not
                    // geodesics.
                    insidePolygon = com.google.maps.android.PolyUtil.containsLocation(latLng, polygon.getPoints(), false);
                    if (insidePolygon) {
                        currentPolygon = polygon;
                        selectedMarker = null;
                        currentPolyline = null;
                        break;
                    }
                }
                for (Polyline polyline : polylines) {
                    // The last argument is the tolerance in metres around the line.
                    onPolyline = com.google.maps.android.PolyUtil.isLocationOnPath(latLng, polyline.getPoints(), false, 3.0);
                    if (onPolyline && !insidePolygon) {
                        currentPolyline = polyline;
                        currentPolygon = null;
                        break;
                    }
                }
                if (insidePolygon) {
                    showToolbar();
                    toolbarLayout.setBackgroundColor(getResources().getColor(org.zaldenia.measureapp.R.color.while_drawing));
                    setStatusBarColor(getActivity(), getActivity(), 0);
                    // Storing poly_id 0 means the next successful point submit stores the id the
                    // server returns for this selection.
                    resetPolyId();
                    if (!languageCode.isEmpty()) {
                        if (languageCode.equalsIgnoreCase("english")) {
                            setToolbarTitle(1, "Selected");
                        } else if (languageCode.equalsIgnoreCase("hindi")) {
                            setToolbarTitle(1, "\u091a\u092f\u0928\u093f\u0924");
                        } else if (languageCode.equalsIgnoreCase("marathi")) {
                            setToolbarTitle(1, "\u0928\u093f\u0935\u0921\u0932\u0947");
                        } else if (languageCode.equalsIgnoreCase("telugu")) {
                            setToolbarTitle(1, "\u0c0e\u0c02\u0c2a\u0c3f\u0c15");
                        }
                    }
                    map.clear();
                    drawPolylines(polylines, false);
                    drawPolygons(polygons);
                    currentPolygon.setFillColor(getResources().getColor(org.zaldenia.measureapp.R.color.selection));
                    List<LatLng> points = currentPolygon.getPoints();
                    // Vertex markers make the shape's corners tappable for editing.
                    drawVertexMarkers(null, currentPolygon);
                    PolygonOptions polygonOptions = new PolygonOptions().addAll(points);
                    // A fresh overlay in the selection colour is drawn over the redrawn shapes.
                    map.addPolygon(polygonOptions).setFillColor(getResources().getColor(org.zaldenia.measureapp.R.color.selection));
                    double area = com.google.maps.android.SphericalUtil.computeArea(currentPolygon.getPoints());
                    // A polygon's points repeat the first vertex at the end, so this length
                    // includes the closing edge.
                    double perimeter = com.google.maps.android.SphericalUtil.computeLength(currentPolygon.getPoints());
                    // Stored in the static fields so updateUnit can reformat the label later.
                    areaValue = area;
                    updateShareButton();
                    showMeasureButtons();
                    setButtonVisibility(false, true);
                    deleteAllButton.setImageResource(org.zaldenia.measureapp.R.drawable.ic_delete);
                    perimeterValue = perimeter;
                    areaText.setTextSize(mediumTextSize);
                    parameterText.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    parameterText.setTextSize(mediumTextSize);
                    if (!languageCode.isEmpty()) {
                        if (languageCode.equalsIgnoreCase("english")) {
                            areaText.setText(formatAreaLabel(areaValue, "Area"));
                            parameterText.setText(formatPerimeter(perimeter, "Perimeter"));
                        } else if (languageCode.equalsIgnoreCase("hindi")) {
                            areaText.setText(formatAreaLabel(areaValue, "\u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092b\u0932"));
                            parameterText.setText(formatPerimeter(perimeter, "\u092a\u0930\u093f\u092e\u093e\u092a"));
                        } else if (languageCode.equalsIgnoreCase("marathi")) {
                            areaText.setText(formatAreaLabel(areaValue, "\u0915\u094d\u0937\u0947\u0924\u094d\u0930"));
                            parameterText.setText(formatPerimeter(perimeter, "\u092a\u0930\u093f\u092e\u093f\u0924\u0940"));
                        } else if (languageCode.equalsIgnoreCase("telugu")) {
                            areaText.setText(formatAreaLabel(areaValue, "\u0c2a\u0c4d\u0c30\u0c3e\u0c02\u0c24\u0c02"));
                            parameterText.setText(formatPerimeter(perimeter, "\u0c2a\u0c46\u0c30\u0c40\u0c2e\u0c40\u0c1f\u0c30\u0c4d"));
                        }
                    }
                    // The camera fits the shape's points with cameraPadding of 200.
                    map.animateCamera(AppUtils.boundsCameraUpdate(points, cameraPadding));
                    logAnalyticsEvent("Map Click", "Polygon selected", "Map Clicked");
                    // Clearing the vertex state means the first marker tap on this shape starts a
                    // fresh edit.
                    selectedLatLng = null;
                    selectedMarker = null;
                } else {
                    // The tap hit nothing: selection and stored measurements are reset to zero and
                    // the screen goes back to the add state.
                    if (!onPolyline) {
                        map.clear();
                        drawPolylines(polylines, false);
                        drawPolygons(polygons);
                        currentPolygon = null;
                        currentPolyline = null;
                        areaValue = 0.0;
                        perimeterValue = 0.0;
                        distanceValue = 0.0;
                        updateModeButtons();
                        hideToolbar();
                        setStatusBarColor(getActivity(), getActivity(), 1);
                        updateShareButton();
                        showAddButtons();
                        setButtonVisibility(false, false);
                        selectedLatLng = null;
                        selectedMarker = null;
                        draggedLatLng = null;
                        latitudeText.setText("");
                        longitudeText.setText("");
                        // INVISIBLE keeps the edit icon's space in the layout while hiding it.
                        editLatLngButton.setVisibility(View.INVISIBLE);
                        logAnalyticsEvent("Map clikced", "Nothing selected", "Map clicked");
                        return;
                    }
                    // The line branch mirrors the polygon one, but shows only a length.
                    showToolbar();
                    toolbarLayout.setBackgroundColor(getResources().getColor(org.zaldenia.measureapp.R.color.while_drawing));
                    setStatusBarColor(getActivity(), getActivity(), 0);
                    if (!languageCode.isEmpty()) {
                        if (languageCode.equalsIgnoreCase("english")) {
                            setToolbarTitle(1, "Selected");
                        } else if (languageCode.equalsIgnoreCase("hindi")) {
                            setToolbarTitle(1, "\u091a\u092f\u0928\u093f\u0924");
                        } else if (languageCode.equalsIgnoreCase("marathi")) {
                            setToolbarTitle(1, "\u0928\u093f\u0935\u0921\u0932\u0947");
                        } else if (languageCode.equalsIgnoreCase("telugu")) {
                            setToolbarTitle(1, "\u0c0e\u0c02\u0c2a\u0c3f\u0c15");
                        }
                    }
                    map.clear();
                    drawPolygons(polygons);
                    drawPolylines(polylines, false);
                    resetPolyId();
                    currentPolyline.setColor(getResources().getColor(org.zaldenia.measureapp.R.color.selection));
                    List<LatLng> points = currentPolyline.getPoints();
                    PolylineOptions polylineOptions = new PolylineOptions().addAll(points);
                    map.addPolyline(polylineOptions).setColor(getResources().getColor(org.zaldenia.measureapp.R.color.selection));
                    drawVertexMarkers(currentPolyline, null);
                    updateShareButton();
                    showMeasureButtons();
                    setButtonVisibility(false, true);
                    // Open path length in metres, with no closing edge.
                    double distance = com.google.maps.android.SphericalUtil.computeLength(currentPolyline.getPoints());
                    distanceValue = distance;
                    areaText.setTextSize(mediumTextSize);
                    if (!languageCode.isEmpty()) {
                        if (languageCode.equalsIgnoreCase("english")) {
                            areaText.setText(formatDistance(distance, "Distance"));
                        } else if (languageCode.equalsIgnoreCase("hindi")) {
                            areaText.setText(formatDistance(distance, "\u0926\u0942\u0930\u0940"));
                        } else if (languageCode.equalsIgnoreCase("marathi")) {
                            areaText.setText(formatDistance(distance, "\u0905\u0902\u0924\u0930"));
                        } else if (languageCode.equalsIgnoreCase("telugu")) {
                            areaText.setText(formatDistance(distance, "\u0c26\u0c42\u0c30\u0c02"));
                        }
                    }
                    deleteAllButton.setImageResource(org.zaldenia.measureapp.R.drawable.ic_delete);
                    parameterText.setText("");
                    dividerView.setVisibility(View.GONE);
                    parameterText.setVisibility(View.GONE);
                    map.animateCamera(AppUtils.boundsCameraUpdate(points, cameraPadding));
                    logAnalyticsEvent("Map click", "Distance selected", "Map Clicked");
                    selectedLatLng = null;
                    selectedMarker = null;
                }
                // No marker has been tapped on the new selection yet.
                draggedLatLng = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass exactly one shape, with the other null, and a marker is placed on each of its points. A
     * polygon's first vertex is repeated at the end, so two markers sit there, and tapping either
     * gives the same position.
     */
    private void drawVertexMarkers(Polyline polyline, Polygon polygon) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5F, 0.5F);
        if (polyline == null) {
            for (LatLng point : polygon.getPoints()) {
                markerOptions.position(point);
                map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
            }
        } else if (polygon == null) {
            for (LatLng point : polyline.getPoints()) {
                markerOptions.position(point);
                map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
            }
        }
    }

    /**
     * Adds a black line overlay for each stored line. Every call in this class passes false for
     * showMarkers, so only lines are drawn.
     */
    private void drawPolylines(ArrayList<Polyline> polylineList, Boolean showMarkers) {
        if (polylineList.size() > 0) {
            for (Polyline polyline : polylineList) {
                MarkerOptions markerOptions = new MarkerOptions();
                PolylineOptions polylineOptions = new PolylineOptions().addAll(polyline.getPoints()).width(lineWidth).color(getResources().getColor(org.zaldenia.measureapp.R.color.black));
                markerOptions.anchor(0.5F, 0.5F);
                if (showMarkers) {
                    map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
                }
                map.addPolyline(polylineOptions).setColor(getResources().getColor(org.zaldenia.measureapp.R.color.black));
            }
        }
    }

    /**
     * Adds a fresh overlay per stored polygon with a black outline and the unselected fill. The
     * new overlays are not kept; the list keeps the original objects.
     */
    private void drawPolygons(ArrayList<Polygon> polygonList) {
        if (polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                PolygonOptions polygonOptions = new PolygonOptions().strokeWidth(5.0F).addAll(polygon.getPoints());
                Polygon drawnPolygon = map.addPolygon(polygonOptions);
                drawnPolygon.setStrokeColor(getResources().getColor(org.zaldenia.measureapp.R.color.black));
                drawnPolygon.setFillColor(getResources().getColor(org.zaldenia.measureapp.R.color.without_selected));
            }
        }
    }

    /**
     * showAddInfo=true shows the add-info row, and
     * showMore=true shows the "more" row; either one hides the add-point button. Only (false,
     * false) brings the add-point button back.
     */
    @SuppressLint("RestrictedApi")
    private void setButtonVisibility(Boolean showAddInfo, Boolean showMore) {
        // If both flags are true, the add-info row wins.
        if (showAddInfo) {
            addInfoLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);

        } else if (showMore) {
            addInfoLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            addInfoLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            addPointButton.setVisibility(View.VISIBLE);
            addPointText.setVisibility(View.VISIBLE);
            return;

        }
        addPointButton.setVisibility(View.GONE);
        addPointText.setVisibility(View.GONE);
    }

    /**
     * The add state: location, add point, search and mode toggle visible, the more row hidden. The
     * add-info row is left as it is, so callers follow up with setButtonVisibility(false, false).
     */
    @SuppressLint("RestrictedApi")
    private void showAddButtons() {
        currentLocLayout.setVisibility(View.VISIBLE);
        addPointButton.setVisibility(View.VISIBLE);
        addPointText.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        areaDistLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the selected shape with the dragged vertex moved to the marker's new position, then
     * replaces it in its list. selectedLatLng must equal one of the shape's points; otherwise
     * indexOf gives -1 and set throws. Example ring A, B, C, A: dragging A to A2 updates both
     * ends, giving A2, B, C, A2.
     */
    private void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
        if (currentPolygon != null) {
            ArrayList<LatLng> newPoints = new ArrayList<>(currentPolygon.getPoints());
            // The untouched copy is handed to replacePolygon together with the old shape.
            ArrayList<LatLng> oldPoints = new ArrayList<>(currentPolygon.getPoints());
            int index = newPoints.indexOf(selectedLatLng);
            if (index == 0) {
                // the first vertex is repeated at the end to close the ring
                newPoints.set(index, marker.getPosition());
                index = newPoints.size() - 1;
            }
            newPoints.set(index, marker.getPosition());
            // This clear and draw are repeated by replacePolygon when the old shape is found in
            // the list.
            map.clear();
            PolygonOptions polygonOptions = new PolygonOptions().strokeWidth(5.0F).addAll(newPoints);
            Polygon polygon = map.addPolygon(polygonOptions);
            polygon.setStrokeColor(getResources().getColor(org.zaldenia.measureapp.R.color.black));
            polygon.setFillColor(getResources().getColor(org.zaldenia.measureapp.R.color.without_selected));
            replacePolygon(oldPoints, currentPolygon, newPoints, polygon);
        } else if (currentPolyline != null) {
            // A line has no repeated closing point, so only the one matching vertex changes.
            ArrayList<LatLng> newPoints = new ArrayList<>(currentPolyline.getPoints());
            newPoints.set(newPoints.indexOf(selectedLatLng), marker.getPosition());
            map.clear();
            PolylineOptions polylineOptions = new PolylineOptions().addAll(newPoints).width(lineWidth).color(getResources().getColor(org.zaldenia.measureapp.R.color.black));
            Polyline polyline = map.addPolyline(polylineOptions);
            polyline.setColor(getResources().getColor(org.zaldenia.measureapp.R.color.black));
            replacePolyline(currentPolyline, polyline);
        }
    }

    /**
     * Swaps the old polygon for the new one in the list and redraws everything. The new shape goes
     * to the end of the list, so list order can change. If the old one is not in the list, nothing
     * else happens and the caller's single drawn shape stays on the map.
     */
    private void replacePolygon(ArrayList<LatLng> oldPoints, Polygon oldPolygon, ArrayList<LatLng> newPoints, Polygon newPolygon) {
        oldPoints.remove(oldPoints.size() - 1);
        int index = polygons.indexOf(oldPolygon);
        if (index >= 0) {
            polygons.remove(index);
            polygons.add(newPolygon);
            map.clear();
            drawPolygons(polygons);
            drawPolylines(polylines, false);
            // The vertex edit ends here, so the edit marker is remembered as previous and the
            // selection state is cleared, with the toolbar and mode look restored.
            previousMarker = selectedMarker;
            selectedMarker = null;
            hideToolbar();
            updateModeButtons();
        }
    }

    /**
     * Same swap for lines, with the same move to the end of the list.
     */
    private void replacePolyline(Polyline oldPolyline, Polyline newPolyline) {
        int index = polylines.indexOf(oldPolyline);
        if (index >= 0) {
            polylines.remove(index);
            polylines.add(newPolyline);
            map.clear();
            drawPolygons(polygons);
            drawPolylines(polylines, false);
            previousMarker = selectedMarker;
            selectedMarker = null;
            hideToolbar();
            updateModeButtons();
        }
    }

    /**
     * markerOne, the vertex edited before, goes back to the normal icon at draggedLatLng, which
     * the caller has set to its position; marker, the newly tapped vertex, gets the edit icon.
     * Both are left draggable. Any failure is printed and ignored.
     */
    private void styleMarkers(com.google.android.gms.maps.model.Marker marker, com.google.android.gms.maps.model.Marker markerOne) {
        try {
            markerOne.setAnchor(0.5F, 0.5F);
            markerOne.setDraggable(true);
            markerOne.setPosition(draggedLatLng);
            markerOne.setIcon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
            marker.setAnchor(0.5F, 0.5F);
            marker.setDraggable(true);
            marker.setIcon(AppUtils.bitmapDescriptorFromVector(getActivity(), org.zaldenia.measureapp.R.drawable.pointer_edit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the tapped marker's coordinates, then arms it for editing when a finished shape is
     * selected and no shape is being drawn. The first armed tap only marks the marker; a later tap
     * hands the edit icon from the previous marker to the new one. It always returns false.
     */
    private boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        if (marker != null) {
            // Stored even when editing is refused, so the coordinate dialog always has the last
            // tapped marker.
            lastMarker = marker;
            latLonLayout.setVisibility(View.VISIBLE);
            latitudeText.setText("Latitude: " + formatCoordinate(marker.getPosition().latitude));
            longitudeText.setText("Longitude: " + formatCoordinate(marker.getPosition().longitude));
            if (lastLocation != null) {
                Log.d(logTag, "onMapReady: checking_altitude : " + lastLocation.getAltitude());
            }
            if (currentPolygon != null) {
                // An empty addedLatLngs means no shape is in progress; while one is, the user is
                // told to press done first.
                if (polygons.size() > 0 && addedLatLngs.size() == 0) {
                    setButtonVisibility(true, false);
                    editLatLngButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Press 'tick' button to edit the points.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The drag-end and coordinate paths look the vertex up by this value.
                selectedLatLng = marker.getPosition();
                if (this.selectedMarker == null) {
                    this.selectedMarker = marker;
                    draggedLatLng = marker.getPosition();
                    marker.setAnchor(0.5F, 0.5F);
                    marker.setDraggable(true);
                    marker.setIcon(AppUtils.bitmapDescriptorFromVector(getActivity(), org.zaldenia.measureapp.R.drawable.pointer_edit));
                    return false;
                }
                // draggedLatLng is set to the old marker's position for styleMarkers, then to the
                // new one's for the coming drag. Tapping the same marker twice leaves it with the
                // edit icon.
                com.google.android.gms.maps.model.Marker markerOne = this.selectedMarker;

                draggedLatLng = markerOne.getPosition();
                styleMarkers(marker, markerOne);

                this.selectedMarker = marker;
                draggedLatLng = marker.getPosition();

            } else {
                // For lines the same rules apply, but a refusal is silent.
                if (currentPolyline != null && polylines.size() > 0 && addedLatLngs.size() == 0) {
                    setButtonVisibility(true, false);
                    editLatLngButton.setVisibility(View.VISIBLE);
                } else {
                    return false;
                }

                selectedLatLng = marker.getPosition();
                if (this.selectedMarker == null) {
                    this.selectedMarker = marker;
                    draggedLatLng = marker.getPosition();
                    marker.setAnchor(0.5F, 0.5F);
                    marker.setDraggable(true);
                    marker.setIcon(AppUtils.bitmapDescriptorFromVector(getActivity(), org.zaldenia.measureapp.R.drawable.pointer_edit));
                    return false;
                }
                com.google.android.gms.maps.model.Marker markerOne = this.selectedMarker;

                draggedLatLng = markerOne.getPosition();
                styleMarkers(marker, markerOne);

                this.selectedMarker = marker;
                draggedLatLng = marker.getPosition();
            }
        }
        return false;
    }

    /**
     * The toolbar is shown after addPoint even when the point was refused as a repeat.
     */
    private void onAddPointClick(View view) {

        vibrate(locationInterval);

        addPoint();
        logAnalyticsEvent("Button", "Add", "Button Pressed");
        showToolbar();
    }

    /**
     * Sends one analytics event; analyticsTracker must already be set by onCreateView.
     */
    private void logAnalyticsEvent(String category, String action, String label) {
        // Build and send an Event.
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    private void onUndoClick(View view) {
        logAnalyticsEvent("Button", "Undo", "Button Pressed");
        undoPoint();
        vibrate(locationInterval);
    }

    /**
     * Finishes the shape, then hides the live distance and updates the share row, which stays
     * hidden while drawing.
     */
    private void onDoneClick(View view) {
        finishDrawing();
        logAnalyticsEvent("Button", "Done", "Button Pressed");

        vibrate(locationInterval);
        dynamicMeasureText.setVisibility(View.GONE);
        updateShareButton();
    }

    private void onDeleteClick(View view) {
        onDeleteAll();
        logAnalyticsEvent("Button", "Delete", "Button Pressed");
    }

    private void onSearchClick(View view) {
        showSearchDialog(getContext(), getActivity());
        logAnalyticsEvent("Button", "Search", "Button Pressed");
    }

    /**
     * Only polygons enable sharing here, even though updateShareButton also shows the share row
     * when only lines exist.
     */
    private void onShareClick(View view) {
        if (polygons.size() > 0) {
            shareMeasurement();
            logAnalyticsEvent("Button", "Share", "Button Pressed");
        } else {
            Toast.makeText(getActivity(), "Please draw some shape to share...!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves any selection or drawing through resetAll and hides the live distance, as the system
     * back does when the toolbar is showing.
     */
    private void onBackClick(View view) {
        logAnalyticsEvent("Button", "Back", "Button Pressed");
        hideToolbar();
        resetAll();
        dynamicMeasureText.setVisibility(View.GONE);
    }

    private void onInfoClick(View view) {
        bottomSheet.show(getChildFragmentManager(), "bottom_sheet_info");
        logAnalyticsEvent("Button", "Info", "Button Pressed");
    }

    /**
     * Distance mode, refused while a shape is in progress, like the area toggle.
     */
    private void onDistanceModeClick(View view) {
        logAnalyticsEvent("Toggle Button", "Distance", "Button Pressed");
        if (isDrawing) {
            Toast.makeText(getContext(), "while drawing you can't change mode...!!!", Toast.LENGTH_SHORT).show();
        } else {
            drawMode = 1;
            updateModeButtons();
        }
    }

    /**
     * Captures the activity screen, passing the mode toggle, bottom bar, centre marker image and
     * add-point controls as extra arguments to the capture call. The result is posted to a
     * Handler, cropped, stamped with a fixed notice line at (50, 80) in size 20, and offered in
     * the share dialog.
     */
    private void shareMeasurement() {
        com.tarek360.instacapture.Instacapture.INSTANCE.capture(Objects.requireNonNull(getActivity()), new com.tarek360.instacapture.listener.SimpleScreenCapturingListener() {
            @Override
            public void onCaptureComplete(Bitmap screenshot) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MeasureFragment.this.showShareDialog(MeasureFragment.this.getContext(), MeasureFragment.this.getActivity(),
                                MeasureFragment.this.drawTextOnBitmap(MeasureFragment.this.cropScreenshot(screenshot),
                                        "\u00a9 Acme Mapping Inc.", new Point(50, 80), 20, false));
                    }
                });
            }
        }, areaDistLayout, bottomLayout, markerImage, addPointText, addPointButton);
    }

    /**
     * Keeps 81 percent of the height below a top band of 19 percent on screens with a diagonal of
     * at least 5.4 as reported by AppUtils, 12 percent otherwise. For a 2000-pixel screenshot that
     * is rows 380 to 2000, or rows 240 to 1860. If cropping throws, the uncropped bitmap is
     * returned.
     */
    private Bitmap cropScreenshot(Bitmap bitmap) {
        if (AppUtils.screenDiagonal(Objects.requireNonNull(getActivity())) >= 5.4) {
            try {
                new BitmapFactory.Options().inTargetDensity = 2;
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                int height = (int) (bitmap.getHeight() * 0.81);
                return Bitmap.createBitmap(bitmap, 0, (int) (bitmap.getHeight() * 0.19), bitmap.getWidth(), height);
            } catch (Exception e) {
                return bitmap;
            }
        }
        try {
            new BitmapFactory.Options().inTargetDensity = 2;
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            int height = (int) (bitmap.getHeight() * 0.81);
            return Bitmap.createBitmap(bitmap, 0, (int) (bitmap.getHeight() * 0.12), bitmap.getWidth(), height);
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * && binds tighter than ||, so the share row hides when there are no finished shapes, or at
     * any time a shape is being drawn.
     */
    private void updateShareButton() {
        if (polylines.size() <= 0 && polygons.size() <= 0 || isDrawing) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 120 becomes the camera padding used when the segment map is tapped. Polygon points include
     * the closing repeat, so the closing edge is offered as a segment.
     */
    private void onSegmentsClick(View view) {
        if (currentPolygon != null) {
            showSegmentDialog(120, currentPolygon.getPoints(), true, false);
        } else if (currentPolyline != null) {
            showSegmentDialog(120, currentPolyline.getPoints(), false, true);
        }
    }

    /**
     * The selected state: add and navigation controls hidden, the more row shown.
     */
    @SuppressLint("RestrictedApi")
    private void showMeasureButtons() {
        currentLocLayout.setVisibility(View.GONE);
        addPointButton.setVisibility(View.GONE);
        addPointText.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        areaDistLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The coordinates are read back from the labels by taking the text after the colon.
     * currentPolygon is null for a selected line, which makes the edit move the line vertex
     * through the drag path.
     */
    private void onEditLatLngClick(View view) {
        showLatLngDialog(getContext(), getActivity(), lastMarker, currentPolygon, AppUtils.parseValueAfterColon(latitudeText.getText().toString()),
                AppUtils.parseValueAfterColon(longitudeText.getText().toString()));
    }

    /**
     * Point info needs a stored email, first name and last name. Otherwise the login screen opens,
     * marked with a POINT_INFO extra.
     */
    private void onAddInfoClick(View view) {
        if (!TextUtils.isEmpty(profilePrefs.getString("email", "")) && !TextUtils.isEmpty(profilePrefs.getString("first_name", ""))
                && !TextUtils.isEmpty(profilePrefs.getString("last_name", ""))) {
            showPointInfoDialog(getContext(), getActivity());
        } else {
            Toast.makeText(appContext, "Login required to access this feature.  ", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(appContext, preLoginScreen.class);
            intent.putExtra("CALLING_ACTIVITY", "POINT_INFO");
            startActivity(intent);
        }
    }

    /**
     * Recolours the GPS icon whenever the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateGpsIcon();
    }

    /**
     * Blue when the GPS provider is on, red otherwise. It runs when the view is built and from the
     * onResume and onStart overrides, so the icon follows settings changes.
     */
    private void updateGpsIcon() {
        LocationManager lm = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                currentLocationButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(
                        getActivity(), org.zaldenia.measureapp.R.color.blue), PorterDuff.Mode.SRC_IN);
            } else {
                currentLocationButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(
                        getActivity(), org.zaldenia.measureapp.R.color.red), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * With GPS on, centres on the last fix; otherwise offers the location settings.
     */
    private void onCurrentLocationClick(View v) {
        LocationManager lm = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
        if (Objects.requireNonNull(lm).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            moveToLastLocation();
            logAnalyticsEvent("Button", "Current Location", "Button Pressed");
        } else {
            openLocationSettingsDialog();
        }
    }

    /**
     * Only while a shape is in progress in the current mode; with no points placed, the text keeps
     * whatever visibility it had.
     */
    private void updateDynamicMeasure() {
        if (drawMode == 1) {
            if (distancePoints.size() <= 0) {
                return;
            }

            dynamicMeasureText.setVisibility(View.VISIBLE);
            showDynamicDistance(distancePoints);

        } else {
            if (drawMode == 2) {
                if (pointsLatLng.size() <= 0) {
                    return;
                }

                dynamicMeasureText.setVisibility(View.VISIBLE);
                showDynamicDistance(pointsLatLng);
            }
        }
    }

    /**
     * Without any fix yet, asks for one; the first update then centres the map and the request
     * switches to silent tracking.
     */
    private void moveToLastLocation() {
        if (lastLocation != null) {
            LatLng ltlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLng(ltlng));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlng, locationZoom));
        } else {
            requestLocation(1);
        }
    }

    private void openLocationSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings", (dialog, id) -> openLocationSettings(dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Stores every fix. Option 1 centres the map on this fix and then replaces the request with
     * option 2, which only keeps lastLocation fresh.
     */
    public void onLocationReceived(Location result, int locOption) {
        lastLocation = result;
        if (locOption == 1) {
            LatLng ltlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLng(ltlng));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlng, locationZoom));
            // requestLocation ends the locOption 1 request it replaces.
            requestLocation(2);
        }
    }

    /**
     * Shows the straight-line distance from the last placed point to the map centre, always in
     * metres with an "m" suffix, for example "12.35m", whatever unit is chosen.
     */
    private void showDynamicDistance(ArrayList<LatLng> pointsLatLng) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(pointsLatLng.get(pointsLatLng.size() - 1));
        polylineOptions.add(MapHelper.instance.getCameraTarget(map));
        polylineOptions.width(5.0F);
        polylineOptions.color(Color.BLACK);
        dynamicMeasureText.setText(String.format("%sm", formatValue(com.google.maps.android.SphericalUtil.computeDistanceBetween(pointsLatLng.get(pointsLatLng.size() - 1), MapHelper.instance.getCameraTarget(map)))));
    }

    /**
     * Opens the place search with request code 1, which onActivityResult handles. If the required
     * services are unavailable or need repair, nothing opens and no message is shown.
     */
    public void openPlacePicker() {
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(1)
                .build();
        try {
            startActivityForResult(new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_OVERLAY).setFilter(typeFilter)
                    .build(Objects.requireNonNull(getActivity())), 1);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException | com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.getMessage();
        }
    }

    /**
     * Search by place or by coordinates. Picking place opens the picker at once and closes this
     * dialog; picking coordinates reveals the latitude and longitude inputs, and Go checks them in
     * goToLatLng.
     */
    public void showSearchDialog(Context context, Activity hostActivity) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        View alertView = hostActivity.getLayoutInflater().inflate(org.zaldenia.measureapp.R.layout.search_dialog, null);
        builder.setView(alertView);
        builder.setCancelable(true);
        RadioGroup searchGroup = (RadioGroup) alertView.findViewById(org.zaldenia.measureapp.R.id.rg_search);
        Button btnGo = (Button) alertView.findViewById(org.zaldenia.measureapp.R.id.btn_goto);
        RadioButton rb_search_place = (RadioButton) alertView.findViewById(org.zaldenia.measureapp.R.id.rb_search_place);
        RadioButton rb_search_latlng = (RadioButton) alertView.findViewById(org.zaldenia.measureapp.R.id.rb_search_latlng);
        EditText et_lat = (EditText) alertView.findViewById(org.zaldenia.measureapp.R.id.et_lat);
        EditText et_lon = (EditText) alertView.findViewById(org.zaldenia.measureapp.R.id.et_lon);
        LinearLayout latLonLayout = (LinearLayout) alertView.findViewById(org.zaldenia.measureapp.R.id.lay_lat_dialog);
        searchGroup.setOnCheckedChangeListener((group, checkedId) -> onSearchModeChanged(rb_search_place, latLonLayout, rb_search_latlng, group, checkedId));

        btnGo.setOnClickListener(v -> goToLatLng(et_lat, et_lon, context, v));

        // The field is assigned before either radio button or Go can be clicked, so their dismiss
        // calls reach this dialog.
        searchDialog = builder.create();
        searchDialog.show();
    }

    private void onSearchModeChanged(RadioButton rb_search_place, LinearLayout latLonLayout, RadioButton rb_search_latlng, RadioGroup group, int checkedId) {

        if (rb_search_place.isChecked()) {
            latLonLayout.setVisibility(View.GONE);
            openPlacePicker();
            searchDialog.dismiss();
        } else if (rb_search_latlng.isChecked()) {
            latLonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the system location settings and closes the prompt; updateGpsIcon recolours on return
     * through onStart and onResume.
     */
    private void openLocationSettings(DialogInterface dialog, int id) {
        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(callGPSSettingIntent);
        dialog.dismiss();
    }

    /**
     * Each row hands the same final bitmap to a share path; every path closes the dialog through
     * shareDialog after starting its work.
     */
    public void showShareDialog(Context context, Activity hostActivity, Bitmap finalBitmap) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        View alertView = hostActivity.getLayoutInflater().inflate(org.zaldenia.measureapp.R.layout.dialog_share, null);
        builder.setView(alertView);
        builder.setCancelable(true);
        LinearLayout layoutGallery = (LinearLayout) alertView.findViewById(org.zaldenia.measureapp.R.id.lay_gallery);
        LinearLayout layoutGmail = (LinearLayout) alertView.findViewById(org.zaldenia.measureapp.R.id.lay_gmail);
        LinearLayout layoutWhatsapp = (LinearLayout) alertView.findViewById(org.zaldenia.measureapp.R.id.lay_whatsapp);
        LinearLayout layoutInstagram = (LinearLayout) alertView.findViewById(org.zaldenia.measureapp.R.id.lay_insta);

        layoutGallery.setOnClickListener(v -> saveToGallery(finalBitmap, v));

        layoutGmail.setOnClickListener(v -> shareToGmail(finalBitmap, v));

        layoutWhatsapp.setOnClickListener(v -> shareToWhatsapp(finalBitmap, v));

        layoutInstagram.setOnClickListener(v -> shareToInstagram(finalBitmap, v));

        shareDialog = builder.create();
        shareDialog.show();
    }

    /**
     * Pre-fills both inputs only when both values are non-empty; Go moves the vertex through
     * showLatLngDialogHelper.
     */
    public void showLatLngDialog(Context context, Activity hostActivity, com.google.android.gms.maps.model.Marker lastMarker, Polygon selectedPolygon, String latitude, String longitude) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        View alertView = hostActivity.getLayoutInflater().inflate(org.zaldenia.measureapp.R.layout.lat_lon_dialog, null);
        builder.setView(alertView);
        builder.setCancelable(true);
        Button btn_goTo = (Button) alertView.findViewById(org.zaldenia.measureapp.R.id.btn_goto);

        EditText et_lat = (EditText) alertView.findViewById(org.zaldenia.measureapp.R.id.et_lat);
        EditText et_lon = (EditText) alertView.findViewById(org.zaldenia.measureapp.R.id.et_lon);
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            et_lat.setText(latitude);
            et_lon.setText(longitude);
        }

        btn_goTo.setOnClickListener(v -> showLatLngDialogHelper(et_lat, et_lon, lastMarker, selectedPolygon, context, v));

        searchDialog = builder.create();
        searchDialog.show();
    }

    /**
     * Both inputs must parse as doubles. Values beyond 85 latitude or 180 longitude, either way,
     * are refused with a toast. lastMarker supplies the vertex to replace.
     */
    private void showLatLngDialogHelper(EditText et_lat, EditText et_lon, com.google.android.gms.maps.model.Marker lastMarker, Polygon selectedPolygon, Context context, View v) {
        if (!isCoordinate(et_lat) || !isCoordinate(et_lon)) {
            Toast.makeText(context, "Invalid latitude or longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        double lat = Double.parseDouble(et_lat.getText().toString());
        double lng = Double.parseDouble(et_lon.getText().toString());

        if (Math.abs(lat) <= 85.0 && Math.abs(lng) <= 180.0) {
            // lastMarker's position identifies the vertex to replace.
            replacePolygonVertex(Double.valueOf(et_lat.getText().toString()).doubleValue(), Double.valueOf(et_lon.getText().toString()).doubleValue(), lastMarker.getPosition().latitude,
                    lastMarker.getPosition().longitude, selectedPolygon);
            searchDialog.dismiss();
        } else {
            Toast.makeText(context, "Out of limit", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The vertex is found by exact LatLng equality with (markerLat, markerLng), the marker's position, so the
     * marker must sit exactly on a stored vertex; the first one is also replaced where it closes the ring. As in
     * replacePolygon, the rebuilt shape moves to the end of polygons; it stays the selected one.
     */
    private void replacePolygonVertex(double lat, double lng, double markerLat, double markerLng, Polygon selectedPolygon) {
        if (selectedPolygon == null) {
            // A line's vertex (the edit button shows for those too) moves as a dragged one does.
            lastMarker.setPosition(new LatLng(lat, lng));
            onMarkerDragEnd(lastMarker);
            return;
        }
        // The old polygon leaves the list before its rebuilt copy is appended.
        polygons.remove(selectedPolygon);
        ArrayList<LatLng> selectedPoints = new ArrayList<>(selectedPolygon.getPoints());
        int replacePosition = selectedPoints.indexOf(new LatLng(markerLat, markerLng));
        selectedPoints.set(replacePosition, new LatLng(lat, lng));
        if (replacePosition == 0) {
            // the first vertex is repeated at the end to close the ring
            selectedPoints.set(selectedPoints.size() - 1, new LatLng(lat, lng));
        }
        PolygonOptions polygonOptions = new PolygonOptions().addAll(selectedPoints);
        Polygon polygon = map.addPolygon(polygonOptions);
        polygons.add(polygon);
        // Keeping the new shape selected lets a further edit find it.
        currentPolygon = polygon;
        map.clear();
        if (polygons.size() > 0) {
            drawPolygons(polygons);
        }
        if (polylines.size() > 0) {
            drawPolylines(polylines, false);
        }
    }

    /**
     * True when the field holds a number; the coordinate dialogs tell of any other entry.
     */
    private boolean isCoordinate(EditText field) {
        try {
            Double.parseDouble(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Both inputs must parse; latitudes beyond 85 and longitudes beyond 180 either way are
     * refused. "NaN" parses but fails both comparisons, so it is refused too. A valid entry
     * animates to zoom 15 there.
     */
    private void goToLatLng(EditText et_lat, EditText et_lon, Context context, View v) {
        if (!isCoordinate(et_lat) || !isCoordinate(et_lon)) {
            Toast.makeText(context, "Invalid latitude or longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        double lat = Double.parseDouble(et_lat.getText().toString());
        double lng = Double.parseDouble(et_lon.getText().toString());

        if (Math.abs(lat) <= 85.0 && Math.abs(lng) <= 180.0) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(et_lat.getText().toString()).doubleValue(),
                    Double.valueOf(et_lon.getText().toString()).doubleValue()), 15.0F));
            searchDialog.dismiss();
        } else {
            Toast.makeText(context, "Out of limit", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Colours the status bar: 1 gives the app's main colour, anything else the drawing colour. A
     * host without a window is skipped. Clearing the translucent flag and requesting system bar
     * backgrounds let the colour show.
     */
    public void setStatusBarColor(Context context, Activity hostActivity, int color) {
        Window window = hostActivity.getWindow();

        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(context, (color == 1) ? org.zaldenia.measureapp.R.color.app_main_color :
                org.zaldenia.measureapp.R.color.while_drawing));
    }

    /**
     * Both buttons dismiss through the shareDialog field. It is assigned below, before either
     * button can be clicked, so they close this dialog. "Yes" clears the in-progress point lists,
     * the polygons and the lines.
     */
    public void showConfirmDialog(Context context, Activity activity, String string) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        View alertView = activity.getLayoutInflater().inflate(org.zaldenia.measureapp.R.layout.customdialog, null);

        builder.setView(alertView);
        builder.setCancelable(false);

        Button btnYes = (Button) alertView.findViewById(org.zaldenia.measureapp.R.id.btn_yes);
        Button btnNo = (Button) alertView.findViewById(org.zaldenia.measureapp.R.id.btn_no);
        TextView tv = (TextView) alertView.findViewById(org.zaldenia.measureapp.R.id.tv_dialog);
        tv.setText(string);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lists are emptied before resetIfEmpty, so it always finds nothing left and
                // returns to the idle look.
                pointsLatLng.clear();
                polygons.clear();
                polylines.clear();
                distancePoints.clear();
                resetIfEmpty();
                map.clear();
                polygons.clear();
                parameterText.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                areaText.setTextSize(smallTextSize);
                areaText.setText(org.zaldenia.measureapp.R.string.textview_area);
                polygons.clear();
                hideIfEmpty();
                shareDialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        shareDialog = builder.create();
        shareDialog.show();

    }

    /**
     * Opens a dialog with its own MapView that steps through the shape's edges. A MapView outside
     * a map fragment needs its lifecycle calls forwarded, hence onCreate and onResume here.
     * segmentIndex restarts at 0, and drawing waits for the map in showSegment.
     */
    private void showSegmentDialog(int INTERVAL, List<LatLng> latLng, Boolean isPolygon, Boolean isPolyline) {

        final Dialog pDialog = new Dialog(getActivity());
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(org.zaldenia.measureapp.R.layout.segmental_distance);
        pDialog.show();

        ImageView previous = (ImageView) pDialog.findViewById(org.zaldenia.measureapp.R.id.iv_previous);
        ImageView next = (ImageView) pDialog.findViewById(org.zaldenia.measureapp.R.id.iv_next);

        final TextView tv_distance = (TextView) pDialog.findViewById(org.zaldenia.measureapp.R.id.tv_segmental_distance);

        segmentIndex = 0;

        previous.setOnClickListener(v -> onPreviousSegment(latLng, INTERVAL, tv_distance, isPolygon, isPolyline, v));

        next.setOnClickListener(v -> onNextSegment(latLng, INTERVAL, tv_distance, isPolygon, isPolyline, v));

        // Initialises the maps library before the dialog's MapView is used.
        MapsInitializer.initialize(getActivity());

        MapView mMapView = (MapView) pDialog.findViewById(org.zaldenia.measureapp.R.id.map_view);
        mMapView.onCreate(pDialog.onSaveInstanceState());
        mMapView.onResume();

        mMapView.getMapAsync(googleMap -> showSegment(latLng, INTERVAL, tv_distance, isPolygon, isPolyline, googleMap));
    }

    /**
     * Steps back one edge, wrapping from the first to the last. For ring A, B, C, A with 4 points,
     * the edges are 0 to 2, and previous from 0 goes to 2, the closing edge C to A.
     */
    private void onPreviousSegment(List<LatLng> latLng, int INTERVAL, TextView tv_distance, Boolean isPolygon, Boolean isPolyline, View v) {
        segmentIndex -= 1;
        vibrate(50L);
        if (segmentIndex < 0) {
            segmentIndex = latLng.size() - 1 - 1;
        }
        drawSegment(latLng, segmentIndex, segmentMap, INTERVAL, tv_distance, isPolygon, isPolyline);
    }

    /**
     * Steps forward one edge, wrapping to the first. With 4 points, next from 2 gives 3, which is
     * not below 3, so it returns to 0.
     */
    private void onNextSegment(List<LatLng> latLng, int INTERVAL, TextView tv_distance, Boolean isPolygon, Boolean isPolyline, View v) {

        segmentIndex += 1;
        vibrate(50L);
        if (segmentIndex < latLng.size() - 1) {
            drawSegment(latLng, segmentIndex, segmentMap, INTERVAL, tv_distance, isPolygon, isPolyline);
        } else {
            segmentIndex = 0;
            drawSegment(latLng, segmentIndex, segmentMap, INTERVAL, tv_distance, isPolygon, isPolyline);
        }
    }

    /**
     * Stores the ready map for the step handlers and locks tilt, compass and rotation so the view
     * stays flat and north-up.
     */
    private void showSegment(List<LatLng> latLng, int INTERVAL, TextView tv_distance, Boolean isPolygon, Boolean isPolyline, GoogleMap googleMap) {
        segmentMap = googleMap;
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        drawSegment(latLng, segmentIndex, segmentMap, INTERVAL, tv_distance, isPolygon, isPolyline);
    }

    /**
     * point must be from 0 to size minus 2, because the edge ends at the next point. The whole
     * shape is drawn in the accent colour, the camera fits it with cameraPadding, and the chosen
     * edge is drawn thick and black with a marker at each end. Its length uses the stored distance
     * unit.
     */
    private void drawSegment(List<LatLng> latLng, int point, GoogleMap googleMap, int cameraPoint, TextView tv_segment_distance, Boolean isPolygon, Boolean isPolyline) {
        LatLng segmentStartPoint = latLng.get(point);
        LatLng segmentEndPoint = latLng.get(point + 1);

        googleMap.clear();
        if (isPolygon) {
            segmentMap.addPolygon(new PolygonOptions().addAll(latLng).strokeColor(getResources().getColor(org.zaldenia.measureapp.R.color.colorAccent)).strokeWidth(0.0F).fillColor(getResources().getColor(org.zaldenia.measureapp.R.color.colorAccent)));
        } else if (isPolyline) {
            segmentMap.addPolyline(new PolylineOptions().addAll(latLng).color(getResources().getColor(org.zaldenia.measureapp.R.color.colorAccent)).width(5.0F));
        }
        segmentMap.animateCamera(AppUtils.boundsCameraUpdate(latLng, cameraPadding));
        PolylineOptions segmentLine = new PolylineOptions().color(getResources().getColor(org.zaldenia.measureapp.R.color.black)).add(segmentStartPoint, segmentEndPoint).width(15.0F);
        MarkerOptions segmentStartMarker = new MarkerOptions();
        MarkerOptions segmentEndMarker = new MarkerOptions();

        segmentStartMarker.anchor(0.5F, 0.5F);
        segmentStartMarker.position(segmentStartPoint);
        segmentStartMarker.icon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));
        segmentEndMarker.anchor(0.5F, 0.5F);
        segmentEndMarker.position(segmentEndPoint);
        segmentEndMarker.icon(BitmapDescriptorFactory.fromResource(org.zaldenia.measureapp.R.drawable.ic_marker_24dp));

        googleMap.addPolyline(segmentLine);
        googleMap.addMarker(segmentStartMarker);
        googleMap.addMarker(segmentEndMarker);

        // A tap on the segment map refits the camera using cameraPoint as padding, which is 120
        // from onSegmentsClick.
        segmentMap.setOnMapClickListener(latLong -> {
            moveCameraToSegment(latLng, cameraPoint, latLong);
        });

        tv_segment_distance.setText(formatDistance(com.google.maps.android.SphericalUtil.computeDistanceBetween(segmentStartPoint, segmentEndPoint), "Distance"));
    }

    /**
     * Refits the segment map to all points; latLong, the tapped position, is not used.
     */
    private void moveCameraToSegment(List<LatLng> latLng, int cameraPointx, LatLng latLong) {
        segmentMap.animateCamera(AppUtils.boundsCameraUpdate(latLng, cameraPointx));
    }

    /**
     * Vibrates for duration milliseconds when the device has a vibrator service.
     */
    private void vibrate(long duration) {
        final Vibrator vibrator;
        vibrator = (Vibrator) Objects.requireNonNull(getActivity()).getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    /**
     * The showcases run as a chain. When this one's onShowcaseDismissed fires, showSearchShowcase starts,
     * and its own onShowcaseDismissed starts showAddPointShowcase. Each showcase has its own id string.
     */
    private void showAreaDistanceShowcase() {
        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(getActivity())
            .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                @Override
                public void onShowcaseDisplayed(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView) {
                }

                @Override
                public void onShowcaseDismissed(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView) {
                    showSearchShowcase();
                }
            })
            .setTarget(areaDistLayout)
            .setDismissOnTouch(true)
            .setContentText("Tap to toggle between AREA and DISTANCE")
            .setDelay(showcaseDelay)
            .singleUse("showcase_id_lay_area_distance")
            .show();
    }

    /**
     * Second showcase in the chain; dismissing it starts the add-point one.
     */
    private void showSearchShowcase() {
        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(getActivity())
            .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                @Override
                public void onShowcaseDisplayed(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView) {
                }

                @Override
                public void onShowcaseDismissed(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView) {
                    showAddPointShowcase();
                }
            })
            .setTarget(bottomLayout)
            .setDismissOnTouch(true)
            .setContentText("Tap to change units and toggle between Map views,\njump to the current location and \nsearch any location")
            .setDelay(showcaseDelay)
            .singleUse("showcase_id_btn")
            .show();
    }

    /**
     * Last showcase in the chain, so it has no listener.
     */
    private void showAddPointShowcase() {
        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(getActivity())
            .setTarget(addPointButton)
            .setDismissOnTouch(true)
            .setContentText("Tap to Add point on the map")
            .setDelay(showcaseDelay)
            .singleUse("showcase_id_add_point")
            .show();
    }

    /**
     * Shown from addPoint once a shape has enough points to finish, pointing at the done button.
     */
    private void doneShowcase() {
        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(getActivity())
            .setTarget(doneButton)
            .setShapePadding(50)
            .setDismissOnTouch(true)
            .setContentText("Tap to save the drawn element on screen")
            .setDelay(showcaseDelay)
            .singleUse("showcase_id_done")
            .show();
    }

    /**
     * Stores 0 under poly_id; submitPointInfo then sends id 0, and parsePostPointResponse stores
     * the id from the next successful reply.
     */
    private void resetPolyId() {
        if (appContext != null) {

            SharedPreferences sp = appContext.getSharedPreferences("poly_id", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("poly_id", 0);
            ed.apply();
        }
    }

    /**
     * getPackageInfo is called only for its failure. When the package is not installed it throws,
     * and the catch opens the store page for that package. Any other failure, such as Uri.parse
     * receiving null from insertImage, is told as it is.
     */
    public void saveMeasurement(String packageName, Bitmap measurementBitmap) {
        // getActivity() must be non-null; it is dereferenced without a check.
        PackageManager packageManager = getActivity().getPackageManager();

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            measurementBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // Writes the bitmap into the media store, titled "Title", and gets back its content
            // address as a string.
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), measurementBitmap, "Title", null);
            Uri uri = Uri.parse(path);

            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID");
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, "Measure App Screenshot");
            whatsappIntent.setType("image/*");
            // The chooser is limited to the app with the given package name.
            whatsappIntent.setPackage(packageName);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            getActivity().startActivity(Intent.createChooser(whatsappIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error on sharing", e + " ");
            Toast.makeText(getActivity(), "App not Installed", Toast.LENGTH_SHORT).show();
            Intent appLink = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(appLink);

        } catch (Exception e) {
            Log.e("Error on sharing", e + " ");
            Toast.makeText(getActivity(), "Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With the toolbar visible, back cancels the current selection or drawing. Otherwise the first
     * press shows a toast and leaves the count at 2, and the next press raises it to 3 and closes
     * every activity of the task; any toolbar back resets the count to 0.
     */
    public void handleBackPress() {

        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            logAnalyticsEvent("Button", "Back", "Button Pressed");
            hideToolbar();
            resetAll();
            dynamicMeasureText.setVisibility(View.GONE);
            backPressCount = 0;

        } else {
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(getActivity(), "Press again to exit...", Toast.LENGTH_SHORT).show();
                backPressCount += 1;
            } else {
                getActivity().finishAffinity();

            }
        }
    }

    /**
     * shareBitmap and capturedImagePath are cleared so the preview and the save carry only a photo
     * taken from this dialog. dialogImage
     * and dialogPicText are fields so the camera result can update this dialog.
     */
    public void showPointInfoDialog(Context context, Activity hostActivity) {

        // Not cancellable, so only Cancel or Save closes it; Save posts the entered name and
        // description with the current selection.
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        View alertView = hostActivity.getLayoutInflater().inflate(org.zaldenia.measureapp.R.layout.dialog_point_info, null);
        alertBuilder.setView(alertView);
        alertBuilder.setCancelable(false);

        ImageView picImage = (ImageView) alertView.findViewById(org.zaldenia.measureapp.R.id.iv_upload_image);
        Button btnCancel = (Button) alertView.findViewById(org.zaldenia.measureapp.R.id.btn_cncl);
        Button btnSave = (Button) alertView.findViewById(org.zaldenia.measureapp.R.id.btn_save);
        dialogImage = (ImageView) alertView.findViewById(org.zaldenia.measureapp.R.id.iv_image);
        dialogPicText = (TextView) alertView.findViewById(org.zaldenia.measureapp.R.id.tv_dialog_pic);
        EditText inputName = (EditText) alertView.findViewById(org.zaldenia.measureapp.R.id.et_name);
        EditText inputDesc = (EditText) alertView.findViewById(org.zaldenia.measureapp.R.id.et_desc);
        // shareBitmap and capturedImagePath are reset here, so they only hold a photo taken from
        // this dialog.
        shareBitmap = null;
        capturedImagePath = "";
        btnCancel.setOnClickListener(v -> dismissPointInfo(v));
        btnSave.setOnClickListener(v -> saveMeasurementInfo(inputName, inputDesc, v));
        dialogImage.setOnClickListener(v -> showImagePreview(v));
        picImage.setOnClickListener(v -> openCamera(v));
        pointInfoDialog = alertBuilder.create();
        pointInfoDialog.show();

    }

    /**
     * Sets the toggle, add-point and hint texts for english, hindi, marathi or telugu, matched
     * without regard to case, and records the chosen name. Any other name returns without changing
     * anything.
     */
    public void setLanguage(String language) {
        String chosen;
        if (language.equalsIgnoreCase("english")) {
            areaButton.setText("Area");
            distanceButton.setText("Distance");
            addPointText.setText("Add point");
            areaText.setText("Add point to calculate Area and Perimeter");
            chosen = "english";
        } else if (language.equalsIgnoreCase("hindi")) {
            areaButton.setText("\u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092b\u0932");
            distanceButton.setText("\u0926\u0942\u0930\u0940");
            addPointText.setText("\u092c\u093f\u0902\u0926\u0941 \u0932\u0917\u093e\u090f\u0902");
            areaText.setText("\u0915\u094d\u0937\u0947\u0924\u094d\u0930 \u0914\u0930 \u092a\u0930\u093f\u0927\u093f \u0915\u0940 \u0917\u0923\u0928\u093e \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u092c\u093f\u0902\u0926\u0941 \u091c\u094b\u0921\u093c\u0947\u0902");
            chosen = "hindi";
        } else if (language.equalsIgnoreCase("marathi")) {
            areaButton.setText("\u0915\u094d\u0937\u0947\u0924\u094d\u0930");
            distanceButton.setText("\u0905\u0902\u0924\u0930");
            addPointText.setText("\u092c\u093f\u0902\u0926\u0942 \u091c\u094b\u0921\u093e");
            areaText.setText("\u0915\u094d\u0937\u0947\u0924\u094d\u0930 \u0906\u0923\u093f \u092a\u0930\u093f\u092e\u093f\u0924\u0940 \u0917\u0923\u0928\u093e \u0915\u0930\u0923\u094d\u092f\u093e\u0938\u093e\u0920\u0940 \u092c\u093f\u0902\u0926\u0942 \u091c\u094b\u0921\u093e");
            chosen = "marathi";
        } else {
            if (!language.equalsIgnoreCase("telugu")) {
                return;
            }
            areaButton.setText("\u0c2a\u0c4d\u0c30\u0c3e\u0c02\u0c24\u0c02");
            distanceButton.setText("\u0c26\u0c42\u0c30\u0c02");
            addPointText.setText("\u0c2a\u0c3e\u0c2f\u0c3f\u0c02\u0c1f\u0c4d \u0c1a\u0c47\u0c30\u0c4d\u0c1a\u0c41");
            areaText.setText("\u0c21\u0c3f\u0c2b\u0c3e\u0c32\u0c4d\u0c1f\u0c4d \u0c2a\u0c30\u0c3f\u0c2e\u0c3e\u0c23\u0c3e\u0c32\u0c28\u0c41 \u0c35\u0c40\u0c15\u0c4d\u0c37\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f");
            chosen = "telugu";
        }
        languageCode = chosen;
    }

    // type: 1 = area, 2 = perimeter, 3 = distance
    public void updateUnit(String unit, int type) {
        // With no language chosen, nothing is updated.
        if (!languageCode.isEmpty()) {
            TextView target;
            String text;
            if (languageCode.equalsIgnoreCase("english")) {
                // Only the english branch checks drawMode, so area and distance labels change only
                // in their own mode; the other languages and the perimeter label update in any
                // mode.
                if (type == 1) {
                    if (drawMode != 2) {
                        return;
                    }
                    areaText.setTextSize(mediumTextSize);
                    // Example: areaValue 1234.5, unit "Square Meters", type 1 in area mode gives
                    // "Area : 1234.5 m²". The values are those of the last selected shape, or zero
                    // after a tap that selected nothing.
                    target = areaText;
                    text = formatAreaWithUnit(areaValue, unit, "Area");
                } else if (type == 2) {
                    parameterText.setTextSize(mediumTextSize);
                    target = parameterText;
                    text = formatPerimeterWithUnit(perimeterValue, unit, "Perimeter");
                } else {
                    if (type != 3 || drawMode != 1) {
                        return;
                    }
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatDistanceWithUnit(distanceValue, unit, "Distance");
                }
            } else if (languageCode.equalsIgnoreCase("hindi")) {
                if (type == 1) {
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatAreaWithUnit(areaValue, unit, "\u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092b\u0932");
                } else if (type == 2) {
                    parameterText.setTextSize(mediumTextSize);
                    target = parameterText;
                    text = formatPerimeterWithUnit(perimeterValue, unit, "\u092a\u0930\u093f\u092e\u093e\u092a");
                } else {
                    if (type != 3) {
                        return;
                    }
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatDistanceWithUnit(distanceValue, unit, "\u0926\u0942\u0930\u0940");
                }
            } else if (languageCode.equalsIgnoreCase("marathi")) {
                if (type == 1) {
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatAreaWithUnit(areaValue, unit, "\u0915\u094d\u0937\u0947\u0924\u094d\u0930");
                } else if (type == 2) {
                    parameterText.setTextSize(mediumTextSize);
                    target = parameterText;
                    text = formatPerimeterWithUnit(perimeterValue, unit, "\u092a\u0930\u093f\u092e\u093f\u0924\u0940");
                } else {
                    if (type != 3) {
                        return;
                    }
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatDistanceWithUnit(distanceValue, unit, "\u0905\u0902\u0924\u0930");
                }
            } else {
                if (!languageCode.equalsIgnoreCase("telugu")) {
                    return;
                }
                if (type == 1) {
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatAreaWithUnit(areaValue, unit, "\u0c2a\u0c4d\u0c30\u0c3e\u0c02\u0c24\u0c02");
                } else if (type == 2) {
                    parameterText.setTextSize(mediumTextSize);
                    target = parameterText;
                    text = formatPerimeterWithUnit(perimeterValue, unit, "\u0c2a\u0c46\u0c30\u0c40\u0c2e\u0c40\u0c1f\u0c30\u0c4d");
                } else {
                    if (type != 3) {
                        return;
                    }
                    areaText.setTextSize(mediumTextSize);
                    target = areaText;
                    text = formatDistanceWithUnit(distanceValue, unit, "\u0c26\u0c42\u0c30\u0c02");
                }
            }
            // Every branch that reaches here has set both target and text.
            target.setText(text);
        }
    }

    private void openCamera(View v) {

        // The first payload supplies both the camera intent and the file it writes into.
        // cameraFile must be set before the activity starts, because the result handler reads it.
        ExportPayload payload = AppUtils.createRepairPhotoList(10, "cam", pointInfoDir, appContext).get(0);
        Intent intent = payload.getIntent();
        cameraFile = payload.getFile();
        startActivityForResult(intent, 10);
    }

    /**
     * Closing discards the entered text; the photo fields are reset the next time the dialog
     * opens.
     */
    private void dismissPointInfo(View v) {
        pointInfoDialog.dismiss();
    }

    /**
     * The dialog closes first; the request starts only with a connection, behind a progress
     * indicator that the reply callbacks dismiss.
     */
    private void saveMeasurementInfo(EditText inputName, EditText inputDesc, View v) {
        pointInfoDialog.dismiss();
        if (NetworkUtils.isInternetConnected(appContext)) {
            progressHud = AppUtils.createProgressHud(getContext(), "Connecting...", "Saving Information");
            submitPointInfo(inputName.getText().toString(), inputDesc.getText().toString());
        } else {
            Toast.makeText(appContext, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request from the selection (type Polygon or Line, with its points as geometry),
     * the stored email and poly_id, the coordinates shown in the labels, the entered text and an
     * optional photo. With nothing selected, geometry stays null, makeJSONCorrect fails inside its
     * catch and returns an empty string, and that empty body is posted.
     */
    private void submitPointInfo(String name, String desc) {
        String type = "";
        List<LatLng> points;
        JSONArray geometry;
        if (currentPolygon != null) {
            type = "Polygon";
            points = currentPolygon.getPoints();
            geometry = toJsonArray(points);
            Log.d(logTag, "btn_save_info: json_list : " + toJsonArray(points));
        } else if (currentPolyline == null) {
            geometry = null;
        } else {
            type = "Line";
            points = currentPolyline.getPoints();
            geometry = toJsonArray(points);
            Log.d(logTag, "btn_save_info: json_list : " + toJsonArray(points));
        }
        String email;
        if (!TextUtils.isEmpty(profilePrefs.getString("email", ""))) {
            email = profilePrefs.getString("email", "");
        } else {
            email = "";
        }
        int polyId = 0;
        SharedPreferences polyIdPrefs = appContext.getSharedPreferences("poly_id", Context.MODE_PRIVATE);
        // A stored non-zero poly_id, saved from an earlier reply for this selection, is sent so
        // the server receives the same id; otherwise 0 is sent.
        if (polyIdPrefs.contains("poly_id") && polyIdPrefs.getInt("poly_id", 0) != 0) {
            polyId = polyIdPrefs.getInt("poly_id", 0);
            Log.d(logTag, "btn_save_info: insertion check_poly_id: " + polyId);
        }
        if (!TextUtils.isEmpty(capturedImagePath)) {
            // The photo is decoded at a reduced sample size bounded by 300 by 300 and sent as
            // Base64 text.
            String photo = ImageUtils.encodeToBase64(ImageUtils.decodeSampledBitmap(capturedImagePath, 300, 300));
            String body = makeJSONCorrect(type, geometry, polyId, AppUtils.parseValueAfterColon(latitudeText.getText().toString()),
                    AppUtils.parseValueAfterColon(longitudeText.getText().toString()), name, desc, photo, email);
            postSubmitPoint(body);
            Log.d(logTag, "btn_save_info:  json_make_final: " + body);
            System.out.println(body);
        } else {
            String body = makeJSONCorrect(type, geometry, polyId, AppUtils.parseValueAfterColon(latitudeText.getText().toString()),
                    AppUtils.parseValueAfterColon(longitudeText.getText().toString()), name, desc, "", email);
            postSubmitPoint(body);
            Log.d(logTag, "btn_save_info:  json_make_final: " + body);
        }
    }

    /**
     * Copies the bitmap at the same size and config, then draws gText at location with a paint in
     * PorterDuff CLEAR mode, so the pixels under the glyph shapes are cleared in the copy. The
     * input bitmap is left unchanged.
     */
    private Bitmap drawTextOnBitmap(Bitmap bitmap, String gText, Point location, int textSize, boolean underline) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setUnderlineText(underline);
        canvas.drawText(gText, location.x, location.y, paint);

        return result;
    }

    /**
     * Each share row passes its app's package name to saveMeasurement and then closes the share
     * dialog.
     */
    private void shareToInstagram(Bitmap finalBitmap, View view) {
        saveMeasurement("com.instagram.android", finalBitmap);
        shareDialog.dismiss();
    }

    private void shareToWhatsapp(Bitmap finalBitmap, View view) {
        saveMeasurement("com.whatsapp", finalBitmap);
        shareDialog.dismiss();
    }

    private void shareToGmail(Bitmap finalBitmap, View view) {
        saveMeasurement("com.google.android.gm", finalBitmap);
        shareDialog.dismiss();
    }

    /**
     * Saves a local file instead of sharing, then closes the dialog.
     */
    private void saveToGallery(Bitmap finalBitmap, View v) {
        saveBitmapToFile(finalBitmap);
        shareDialog.dismiss();
    }

    /**
     * Writes a PNG, for which the quality value 90 has no effect. The toast reports whether
     * compress succeeded; an IOException is only printed.
     */
    private void saveBitmapToFile(Bitmap finalBitmap) {
        File pictureFile = createImageFile();
        if (pictureFile == null) {
            Toast.makeText(getActivity(), "Error creating media file, check storage permissions", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            boolean saved = finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            Toast.makeText(getActivity(), saved ? "Successfully Saved..." : "Error creating media file, check storage permissions", Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Files go to "Measure" on external storage, named "Measure_" plus day, month, year, hour and
     * minute, plus ".png". Two saves in the same minute get the same name, and the second
     * overwrites the first. Returns null when the folder cannot be created.
     */
    private File createImageFile() {
        File path = new File(Environment.getExternalStorageDirectory() + "/Measure");
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return null;
            }
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmm");
        String filename = "Measure_" + dateFormat.format(new Date()) + ".png";
        return new File(path.getPath() + File.separator + filename);
    }

    /**
     * For three or more points, returns a copy with the first point appended, so a length includes
     * the closing edge: A, B, C becomes A, B, C, A. Shorter lists come back unchanged, with no
     * closing edge.
     */
    private ArrayList<LatLng> closePath(ArrayList<LatLng> array) {
        if (array.size() > 2) {
            ArrayList<LatLng> closedPath = new ArrayList<>(array);
            closedPath.add(array.get(0));
            if (array.size() > 3) {
                closedPath.remove(closedPath.size() - 1);
                closedPath.add(array.get(0));
            }
            return closedPath;
        }
        return array;
    }

    /**
     * Opens the full-size stamped photo with the current coordinates, and only once a photo has
     * been taken.
     */
    private void showImagePreview(View v) {
        if (shareBitmap != null) {
            ImageUtils.showPointInfoDialog(appContext, hostActivity, shareBitmap, "",
                    AppUtils.parseValueAfterColon(latitudeText.getText().toString()),
                    AppUtils.parseValueAfterColon(longitudeText.getText().toString())).show();
        }
    }

    /**
     * json carries the body built by makeJSONCorrect.
     */
    private void postSubmitPoint(String json) {
        String postPointUrl = "https://points.example/m_submitPoint";
        Log.d(logTag, "hitApi: body_full :" + json);

        // The listener is a fresh instance, not this fragment. Its onStringError and
        // onStringLoaded use only static fields (progressHud, appContext, logTag), because
        // instance fields such as the views are unset on that instance.
        ObjectResultListener resultListener = new MeasureFragment();
        ApiRequest apiRequest = new ApiRequest();
        // 5 is the request code handed back to onStringError and onStringLoaded.
        apiRequest.sendRequest(appContext, resultListener, postPointUrl, "kuchbhi", json, 5);
    }

    /**
     * Runs on the fresh listener instance, which reaches the indicator only because progressHud is
     * static.
     */
    @Override
    public void onStringError(VolleyError error, int apiCode) {
        progressHud.dismiss();
        Log.d(logTag, "Onerror: " + error.toString());
    }

    @Override
    public void onStringLoaded(String response, int apiCode) {
        progressHud.dismiss();
        parsePostPointResponse(response);
        Log.d(logTag, "Onresponse: lets_check : " + response);
    }

    /**
     * On status "success", shows the server's message and, when no poly_id is stored yet, stores
     * the one in the reply, so later submits for the same selection reuse it until resetPolyId
     * runs on the next selection. Any other status shows a retry toast. A missing key or invalid
     * JSON is printed and ignored.
     */
    private void parsePostPointResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");

            if (status.equalsIgnoreCase("success")) {
                String msg = jsonObject.getString("message");
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                if (appContext != null) {
                    SharedPreferences pointIdPrefs = appContext.getSharedPreferences("poly_id", Context.MODE_PRIVATE);

                    int polyId = pointIdPrefs.getInt("poly_id", 0);
                    if (polyId == 0) {
                        SharedPreferences.Editor ed = pointIdPrefs.edit();
                        ed.putInt("poly_id", jsonObject.getInt("poly_id"));
                        Log.d(logTag, "parse_response: check_poly_id chek");
                        ed.apply();
                    }
                }
            } else {
                Toast.makeText(appContext, "Server Isuue! Please try again!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds {"email", "poly": {"type", "geometry", "id"}, "point": {"lat", "lng", "name", "desc",
     * "photo"}}. geometry is put as the array's string form, not as a nested array. If any step
     * throws, an empty string is returned.
     */
    private String makeJSONCorrect(String type, JSONArray geometry, int polyId, String lat, String lng, String name, String desc, String photo, String email) {
        String JsonObject = "";

        try {
            JSONObject dataObject = new JSONObject();
            JSONObject polObject = new JSONObject();
            JSONObject pointObject = new JSONObject();
            polObject.put("type", type);
            polObject.put("geometry", geometry.toString());
            polObject.put("id", polyId);
            pointObject.put("lat", lat);
            pointObject.put("lng", lng);
            pointObject.put("name", name);
            pointObject.put("desc", desc);
            pointObject.put("photo", photo);
            dataObject.put("email", email);
            dataObject.put("poly", polObject);
            dataObject.put("point", pointObject);
            JsonObject = dataObject.toString();
            Log.d(logTag, "makeJson_info: post_submit_points :" + JsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(logTag, "makeJson_info: running");
        Log.d(logTag, "makeJson_info: post_submit_points :" + JsonObject);
        return JsonObject;
    }

}
