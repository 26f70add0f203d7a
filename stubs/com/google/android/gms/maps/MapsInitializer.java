// Stand-in for Google Play services Maps' MapsInitializer: the Maps library is not served here and
// needs the Play services host, which Robolectric lacks. The stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Never fails, unlike Google Maps' initialize, which can return an error code.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Returns 0, ConnectionResult.SUCCESS.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
