// Stand-in for Google Play services Location's LocationCallback: Play services need their host, which
// Robolectric lacks.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
