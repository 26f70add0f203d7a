// Stand-in for Google Play services base's GooglePlayServicesNotAvailableException: Play services need
// their host, which Robolectric lacks. Declared by PlaceAutocomplete.IntentBuilder.build; never thrown.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
