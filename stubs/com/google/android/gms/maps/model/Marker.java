// Stand-in for Google Play services Maps' Marker: the Maps library is not served here and needs the
// Play services host, which Robolectric lacks. GoogleMap.addMarker makes it from a snapshot of the
// options; the map view draws it as a dot at its position.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final View mapView;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean draggable;

    /**
     * Called by GoogleMap.addMarker: markers is the map's list holding this marker, mapView the view
     * drawing it.
     */
    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        this.markers = markers;
        this.mapView = mapView;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public void remove() {
        markers.remove(this);
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        mapView.invalidate();
    }

    /**
     * Kept but never read: the map view draws every marker as a dot centred on its position,
     * ignoring anchor and icon.
     */
    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }
}
