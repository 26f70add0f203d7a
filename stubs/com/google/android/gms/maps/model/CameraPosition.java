// Stand-in for Google Play services Maps' CameraPosition: the Maps library is not served here and needs
// the Play services host, which Robolectric lacks.
package com.google.android.gms.maps.model;

/**
 * Carries no tilt or bearing, unlike Google Maps' CameraPosition.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
