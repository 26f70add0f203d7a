// Stand-in for Google Play services Maps' GoogleMap: the Maps library is not served here and needs the
// Play services host, which Robolectric lacks. It keeps the markers, polygons and polylines the app
// adds, the camera, the map type and style, and the listeners; its MapView draws them without tiles
// and passes taps, pans and marker drags back here. Screen positions follow Web Mercator with
// 256-pixel tiles scaled by the screen density.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed zoom limits; in Google Maps the maximum zoom varies with location and map type.
     */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final double TILE_SIZE = 256.0;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0.0, 0.0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, view);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /**
     * Removes every marker, polygon and polyline.
     */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return CameraPosition.fromLatLngZoom(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            // Works before layout too, sizing from the screen; Google Maps throws
            // IllegalStateException for a bounds update while the map has no size yet.
            fitBounds(update.bounds, update.padding);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = clampZoom(update.zoom);
            }
        }
        cameraMoved();
    }

    /**
     * Moves at once, without an animation.
     */
    public void animateCamera(CameraUpdate update) {
        // Fires the camera-move listener once, where Google Maps fires it repeatedly while the
        // animation runs.
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Keeps the style and returns whether its JSON parsed; null clears the style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        // Only checks that the JSON is an array; Google Maps also returns false for unknown
        // feature types, element types or styler keys. The kept style is never drawn.
        mapStyle = style;
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The stand-in draws no indoor maps; returns true.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    /**
     * The stand-in draws no location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /**
     * There are no tiles to load: the callback runs once the map view has been laid out.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            view.post(callback::onMapLoaded);
        }
    }

    // ---- Used by MapView ----

    /**
     * A tap on a marker goes to the marker-click listener; unless that returns true the camera
     * centres on the marker, as on Google Maps. A tap elsewhere goes to the map-click listener
     * with the LatLng under the finger.
     */
    void onTap(float x, float y, float radius) {
        Marker marker = markerAt(x, y, radius, false);
        if (marker != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                // Only the camera moves; no info window opens, unlike the Google Maps default.
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    /**
     * Pans the camera by the given screen distance.
     */
    void scrollBy(float dx, float dy) {
        target = fromScreenLocation(width() / 2.0f + dx, height() / 2.0f + dy);
        cameraMoved();
    }

    void zoomBy(float amount) {
        zoom = clampZoom(zoom + amount);
        cameraMoved();
    }

    /**
     * Starts dragging the draggable marker under the finger, if any, and returns it.
     */
    Marker startDrag(float x, float y, float radius) {
        Marker marker = markerAt(x, y, radius, true);
        if (marker != null && onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        return marker;
    }

    void drag(Marker marker, float x, float y) {
        marker.setPosition(fromScreenLocation(x, y));
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
        }
    }

    void endDrag(Marker marker) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /**
     * The marker nearest to (x, y) within radius pixels, or null.
     */
    private Marker markerAt(float x, float y, float radius, boolean draggableOnly) {
        // Hits by distance from the marker's point, with ties going to the later marker, where
        // Google Maps hit-tests the drawn icon.
        Marker nearest = null;
        double nearestDistance = radius;
        for (Marker marker : markers) {
            if (draggableOnly && !marker.isDraggable()) {
                continue;
            }
            PointF point = toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    PointF toScreenLocation(LatLng point) {
        double scale = scale();
        return new PointF((float) ((worldX(point) - worldX(target)) * scale + width() / 2.0),
                (float) ((worldY(point) - worldY(target)) * scale + height() / 2.0));
    }

    LatLng fromScreenLocation(float x, float y) {
        double scale = scale();
        return fromWorld(worldX(target) + (x - width() / 2.0) / scale,
                worldY(target) + (y - height() / 2.0) / scale);
    }

    // ---- Camera and projection ----

    private void cameraMoved() {
        view.invalidate();
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the view less the
     * padding.
     */
    private void fitBounds(LatLngBounds bounds, int padding) {
        double west = worldX(bounds.southwest);
        double east = worldX(bounds.northeast);
        double north = worldY(bounds.northeast);
        double south = worldY(bounds.southwest);
        target = fromWorld((west + east) / 2.0, (north + south) / 2.0);
        double tile = TILE_SIZE * density();
        double zoomX = log2(Math.max(1, width() - 2 * padding) / ((east - west) * tile));
        double zoomY = log2(Math.max(1, height() - 2 * padding) / ((south - north) * tile));
        zoom = clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    /** Pixels across the whole world at the current zoom. */
    private double scale() {
        return TILE_SIZE * density() * Math.pow(2.0, zoom);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** The view's size, or the screen's before the view is laid out. */
    private int width() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** Web Mercator x in [0, 1), west to east. */
    private static double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    /** Web Mercator y in [0, 1], north to south. */
    private static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    private static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}
