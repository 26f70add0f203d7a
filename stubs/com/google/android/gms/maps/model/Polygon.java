// Stand-in for Google Play services Maps' Polygon: the Maps library is not served here and needs the
// Play services host, which Robolectric lacks. GoogleMap.addPolygon makes it from the options; the map
// view draws it as a filled, outlined path.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final View mapView;
    private final List<LatLng> points;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean geodesic;

    /**
     * Called by GoogleMap.addPolygon; mapView is the view drawing it.
     */
    public Polygon(PolygonOptions options, View mapView) {
        this.mapView = mapView;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    /**
     * A copy of the outline. Like the Maps API, the ring comes back closed: when the last point
     * differs from the first, the first is repeated at the end.
     */
    public List<LatLng> getPoints() {
        List<LatLng> copy = new ArrayList<>(points);
        if (!copy.isEmpty() && !copy.get(0).equals(copy.get(copy.size() - 1))) {
            copy.add(copy.get(0));
        }
        return copy;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        mapView.invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        mapView.invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Stored only; the map view draws straight screen lines either way, unlike Google Maps'
     * great-circle edges.
     */
    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }
}
