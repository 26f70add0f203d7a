// Stand-in for Google Mobile Ads' MobileAds: the Ads SDK needs the Play services host, which
// Robolectric lacks. No ads are served here, so there is nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
