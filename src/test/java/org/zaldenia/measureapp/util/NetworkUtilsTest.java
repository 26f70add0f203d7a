/*
 * Checks NetworkUtils against a shadowed ConnectivityManager: each test sets the active network
 * and the Wi-Fi and mobile entries, then asks both checks. The cases show that isNetworkAvailable
 * accepts any connected active network, while isInternetConnected counts only Wi-Fi or mobile.
 */
package org.zaldenia.measureapp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void connectedWifiCountsForBothChecks() {
        // Arguments: detailed state, network type, subtype 0, available true, then state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        // The same info is set both as the active network and under TYPE_WIFI, so either way of
        // looking it up finds a connected Wi-Fi.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertTrue(NetworkUtils.isInternetConnected(context));
    }

    @Test
    public void noNetworkFailsBothChecks() {
        // All three entries are set explicitly so that nothing the shadow held before decides the
        // result.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isInternetConnected(context));
    }

    @Test
    public void otherNetworkTypesDoNotCountAsInternet() {
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(ethernet);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        assertTrue(NetworkUtils.isNetworkAvailable(context));
        // A connected Ethernet network passes the first check but not the second.
        assertFalse(NetworkUtils.isInternetConnected(context));
    }
}
