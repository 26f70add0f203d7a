// Stand-in for Google Play services Location's SettingsClient: Play services need their host, which
// Robolectric lacks. There are no Play services settings to check, so the check succeeds.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // Succeeds even with location off; Play services would fail.
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
