// Stand-in for Google Play services Maps' MapView: the Maps library is not served here and needs the
// Play services host, which Robolectric lacks. A plain view without tiles: it draws the polygons,
// polylines and markers of its GoogleMap as lines and dots on a plain background. A tap reaches the
// map's click listeners, a drag pans the camera, a pinch zooms it, and a long press on a draggable
// marker drags that marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private static final int NORMAL_BACKGROUND = 0xFFE8E4DC;
    private static final int HYBRID_BACKGROUND = 0xFF3C4A3A;
    private static final int MARKER_COLOR = 0xFFD32F2F;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private Marker dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Gestures ignore UiSettings: pan, pinch and long-press drag always work, and a double tap
        // does not zoom as on Google Maps.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY(), touchRadius());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaling.isInProgress()) {
                    map.scrollBy(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dragged = map.startDrag(e.getX(), e.getY(), touchRadius());
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                map.zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2.0)));
                return true;
            }
        });
    }

    /**
     * Does nothing: this map works without lifecycle calls, whereas Google Maps' MapView needs
     * them forwarded, onCreate first.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /**
     * Delivers this view's GoogleMap once the view is attached and laid out.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaling.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if (dragged != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                map.drag(dragged, event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                map.endDrag(dragged);
                dragged = null;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One flat colour per map type, with no tiles; a style set on GoogleMap is not applied.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? HYBRID_BACKGROUND : NORMAL_BACKGROUND);
        for (Polygon polygon : map.polygons) {
            Path path = path(polygon.getPoints());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            stroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
        }
        for (Polyline polyline : map.polylines) {
            stroke(canvas, path(polyline.getPoints()), polyline.getColor(), polyline.getWidth());
        }
        // Every marker is the same dot centred on its position; icon and anchor are not used.
        for (Marker marker : map.markers) {
            PointF point = map.toScreenLocation(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(MARKER_COLOR);
            canvas.drawCircle(point.x, point.y, 5 * density, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, 2 * density, paint);
        }
    }

    private Path path(List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = map.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        if (width > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }

    /** How far from a marker a touch still hits it. */
    private float touchRadius() {
        return 24 * density;
    }
}
