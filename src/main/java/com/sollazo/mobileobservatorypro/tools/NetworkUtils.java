/*
 * Turns the ConnectivityManager query for the active network into a single yes-or-no check.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a download starts.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when the device has an active network that is connected or connecting. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network; a connecting network
        // already counts as available.
        return info != null && info.isConnectedOrConnecting();
    }
}
