/*
 * Detail screen with a map and a bottom sheet. The map shows a shaded polygon over four fixed
 * points, and the sheet holds a header image and facts that cycle on each tap. onCreate inflates
 * the layout and then runs initViews, loadContent and setupListeners in that order, and the map
 * arrives later through onMapReady. Any code that uses the map must wait for that callback. The
 * camera moves to the polygon only after the map reports that it has loaded.
 */
package org.zaldenia.measureapp.explore;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.listener.LocationConstants;
import org.zaldenia.measureapp.util.AppUtils;

public class Detailed_view extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, and it stays null if the map fragment is never found.
     */
    GoogleMap map;
    LinearLayout mapTypeLayout;
    NestedScrollView bottomSheet;
    BottomSheetBehavior bottomSheetBehavior;
    TextView factView,nextFactButton;
    ImageView mainImage;
    String[] facts;
    /**
     * Starts at 1, so the first fact shown is the array's second entry. Index 0 appears only after
     * the cycle wraps around.
     */
    private int factIndex = 1;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_view);

        // initViews must run first because the next two calls use the views it binds.
        // setupListeners' fact button also reads the facts array that loadContent fills.
        initViews();
        loadContent();
        setupListeners();

    }

    // Switches the map between hybrid and normal display
    private void toggleMapType(View view){
        // Needs map from onMapReady; a tap before the map is ready does nothing.
        if(map == null)
            return;
        // Any map type other than hybrid, including satellite or terrain, switches to hybrid.
        // Hybrid switches back to normal, so repeated taps alternate between those two.
        if(map.getMapType()==GoogleMap.MAP_TYPE_HYBRID)
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * Runs only from the map-loaded callback, where map is already set. It locks tilt, turns on
     * the map toolbar, and animates the camera to the bounds of the points, passing 100 as
     * padding.
     */
    private void moveCameraToPoints(List points){
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.animateCamera(AppUtils.boundsCameraUpdate(points, 100));
    }

    private void initViews(){
        // If the layout has no fragment with this id, getMapAsync is never called and onMapReady
        // never fires.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        bottomSheet = (NestedScrollView) findViewById(R.id.lay_bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException if this view's layout params
        // carry no BottomSheetBehavior.
        bottomSheetBehavior  = BottomSheetBehavior.from(bottomSheet);
        mapTypeLayout       = (LinearLayout) findViewById(R.id.lay_map_type);
        mainImage           = (ImageView) findViewById(R.id.iv_main);
        factView            = (TextView) findViewById(R.id.tv_fact);
        nextFactButton      = (TextView) findViewById(R.id.tv_next_fact);
    }

    private void setupListeners(){
        mapTypeLayout.setOnClickListener(this::toggleMapType);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Every state is only logged. Nothing else reacts to the sheet's state.
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d("BottomSheetBehavior", "onStateChanged: DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d("BottomSheetBehavior", "onStateChanged: SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d("BottomSheetBehavior", "onStateChanged: EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.d("BottomSheetBehavior", "onStateChanged: COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d("BottomSheetBehavior", "onStateChanged: HIDDEN");
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        Log.d("BottomSheetBehavior", "onStateChanged: HALF EXPANDED");
                        break;
                }

            }
        });

        nextFactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three facts: index 1 becomes 2, which is less than 3, so facts[2]
                // is shown. The next tap makes 3, which is not less than 3, so the index resets to
                // 0 and facts[0] is shown.
                factIndex++;
                if(factIndex < facts.length){
                    factView.setText(facts[factIndex]+"");
                }else {
                    factIndex = 0;
                    factView.setText(facts[factIndex]+"");
                }
            }
        });
    }

    private void loadContent(){
        AppUtils.applyStatusBarColor(this,this, 1);
        facts = getResources().getStringArray(R.array.fact_taj_mahal);
        // Glide loads the image asynchronously and ties the request to this activity's lifecycle.
        com.bumptech.glide.Glide.with(this)
            .load("https://photos.example/taj-mahal.jpg")
            .into(mainImage);
        factView.setText(facts[factIndex]);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The polygon joins the four corners in this order, first to fourth.
        final List points = AppUtils.toLatLngList(LocationConstants.firstPoint,LocationConstants.secondPoint,LocationConstants.thirdPoint,LocationConstants.fourthPoint);
        this.map.addPolygon(
                new PolygonOptions()
                        .addAll(points)
                        .fillColor(Color.argb(70, 0, 0, 0))
        );
        // The camera move waits until the map has loaded, so the map view is laid out before the
        // bounds animation runs.
        this.map.setOnMapLoadedCallback(() -> moveCameraToPoints(points));
    }
}
