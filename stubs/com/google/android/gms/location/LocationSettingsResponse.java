// Stand-in for Google Play services Location's LocationSettingsResponse: Play services need their
// host, which Robolectric lacks. The stand-in settings check reports nothing more than success.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
