/*
 * Sits in the maps package so it can read the map's package-private marker, polygon and polyline
 * lists. tap turns a LatLng into a pixel through the map's own projection and dispatches a touch
 * there on the view.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Test access to what the map stand-in holds (its lists are package-private), and a finger tap
 * on its view at a LatLng.
 */
public final class MapProbe {

    private MapProbe() {
    }

    public static List<Marker> markers(GoogleMap map) {
        return map.markers;
    }

    public static List<Polygon> polygons(GoogleMap map) {
        return map.polygons;
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return map.polylines;
    }

    /** A tap (down, up) on the map view where the LatLng is shown. */
    public static void tap(MapView view, GoogleMap map, LatLng at) {
        // Uses the map's projection, so the tap lands where the map would draw that coordinate.
        PointF point = map.toScreenLocation(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0);
        // The up event comes 50 ms after the down at the same point, so the view reads a tap
        // rather than a drag or a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Both events came from obtain's pool and are handed back after dispatch.
        down.recycle();
        up.recycle();
    }
}
