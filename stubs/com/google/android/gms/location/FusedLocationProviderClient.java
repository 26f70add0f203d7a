// Stand-in for Google Play services Location's FusedLocationProviderClient: Play services need their
// host, which Robolectric lacks. It hands on the device's own fixes from Android's LocationManager,
// from the GPS and network providers.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each fix goes to the callback as a LocationResult on the given looper. Needs the location
     * permission, like the Play services call.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        LocationListener previous = listeners.put(callback, listener);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (available.contains(provider)) {
                // Only the interval is passed on: priority and fastest interval are dropped, and a
                // disabled provider is still registered.
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0.0f, listener, looper);
            }
        }
        // Completes at once even when neither provider exists; in that case the callback never
        // fires.
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
