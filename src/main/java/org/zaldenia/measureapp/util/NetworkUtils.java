/*
 * Two independent checks for whether the device currently has a connected network, both reading
 * ConnectivityManager state without keeping any state of their own.
 */
package org.zaldenia.measureapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True only when the service exists and reports an active network that is connected; a missing
     * service gives false.
     */
    public static boolean isNetworkAvailable(Context context){

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()){
                result = true;
            }
        }
        return result;
    }


    /**
     * Checks only the mobile and Wi-Fi network types, so a connection of any other type is
     * reported as false; the result is a boxed Boolean.
     */
    public static Boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Devices without a mobile or wifi radio report no info for that type
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }
}
