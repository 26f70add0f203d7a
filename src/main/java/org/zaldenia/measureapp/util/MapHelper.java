/*
 * Singleton holding map helpers. They read the camera's current target and build marker options
 * placed there, using a transparent drawable anchored at its centre. The marker position is fixed
 * when the options are built and does not follow later camera moves.
 */
package org.zaldenia.measureapp.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.zaldenia.measureapp.R;

public final class MapHelper {
    public static final MapHelper instance = new MapHelper();

    private MapHelper() {
    }

    public final LatLng getCameraTarget(GoogleMap map) {
        LatLng target = map.getCameraPosition().target;
        return target;
    }

    public final MarkerOptions createCenterMarkerOptions(GoogleMap map) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(this.getCameraTarget(map));
        // An anchor of 0.5, 0.5 puts the icon's midpoint exactly on the camera target.
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_image));
        return markerOptions;
    }

}
