// Stand-in for Google Play services Maps' BitmapDescriptorFactory: the Maps library is not served here
// and needs the Play services host, which Robolectric lacks. Markers are drawn as plain dots, so the
// image is not kept.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works before any map is ready; Google Maps' BitmapDescriptorFactory throws until it is
 * initialized.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
