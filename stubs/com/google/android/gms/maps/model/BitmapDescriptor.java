// Stand-in for Google Play services Maps' BitmapDescriptor: the Maps library is not served here and
// needs the Play services host, which Robolectric lacks. The stand-in map draws markers as plain
// dots, so a descriptor carries no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
