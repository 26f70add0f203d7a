// Stand-in for Google Play services Places' (legacy) PlaceAutocomplete: Play services need their host,
// which Robolectric lacks, and no place search runs here. IntentBuilder makes the picker Intent; the
// result Intent that a picker (or a test) returns carries the chosen place as the double extras
// "latitude" and "longitude".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    private static final String ACTION = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";

    private PlaceAutocomplete() {
    }

    /**
     * The chosen place, or null when the Intent carries none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("latitude") || !intent.hasExtra("longitude")) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0));
        // The returned Place answers only getLatLng; the library's Place also gives a name,
        // address and ID.
        return () -> latLng;
    }

    /**
     * Status code 13, CommonStatusCodes.ERROR: the stand-in has no error detail to give.
     */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(13);
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * The Play services exceptions are declared as in the real API; the stand-in throws neither.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION);
            // Mode and filter only ride along as extras; nothing here searches or applies them.
            intent.putExtra("mode", mode);
            if (filter != null) {
                intent.putExtra("type_filter", filter.getTypeFilter());
            }
            return intent;
        }
    }
}
