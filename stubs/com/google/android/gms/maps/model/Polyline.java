// Stand-in for Google Play services Maps' Polyline: the Maps library is not served here and needs the
// Play services host, which Robolectric lacks. GoogleMap.addPolyline makes it from the options; the map
// view draws it as a line.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Only points, width and colour are kept; the Maps class also offers remove, setPoints, visibility
 * and z-index.
 */
public final class Polyline {
    private final View mapView;
    private final List<LatLng> points;
    private float width;
    private int color;

    /**
     * Called by GoogleMap.addPolyline; mapView is the view drawing it.
     */
    public Polyline(PolylineOptions options, View mapView) {
        this.mapView = mapView;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    /**
     * A copy of the points, as the Maps API returns.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
        mapView.invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
        mapView.invalidate();
    }

    public float getWidth() {
        return width;
    }
}
