// Stand-in for Google Play services Location's LocationServices: Play services need their host, which
// Robolectric lacks.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
