// Stand-in for Google Mobile Ads' AdRequest: the Ads SDK needs the Play services host, which
// Robolectric lacks.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
