/*
 * Static helpers that answer Wi-Fi questions from the system connectivity and Wi-Fi services,
 * treating a null context or missing network info as not connected.
 */
package com.dralanex.android.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    /**
     * Delegates through isWifiConnected and isWifiNetworkConnected to the ConnectivityManager's
     * Wi-Fi NetworkInfo, and each step repeats the null-context check.
     */
    public static boolean hasWifiConnection(Context context) {
        if (context == null) {
            return false;
        }
        return isWifiConnected(context);
    }

    public static boolean isConnected(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static NetworkInfo getWifiNetworkInfo(Context context) {
        if (context != null) {
            // The platform may return null here, and isConnected maps that to false.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return null;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        return isWifiNetworkConnected(context);
    }

    public static boolean isWifiNetworkConnected(Context context) {
        if (context != null) {
            return isConnected(getWifiNetworkInfo(context));
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        // Needs a non-null context; it reports whether the Wi-Fi radio is enabled, not whether a
        // network is joined.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
