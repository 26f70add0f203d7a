// Stand-in for Google Play services Maps' OnMapReadyCallback: the Maps library is not served here and
// needs the Play services host, which Robolectric lacks.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
