// Stand-in for Google Play services Places' (legacy) Place: Play services need their host, which
// Robolectric lacks. PlaceAutocomplete.getPlace reads it from the picker's result.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
