/*
 * Combines the platform's geocoder presence check with the NetworkUtils connectivity check into
 * one test made before a place-name lookup.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.location.Geocoder;

/**
 * Checks made before place names are looked up through the platform geocoder.
 */
public final class GeocoderUtils {

    private GeocoderUtils() {
    }

    /**
     * True when the platform has a geocoder service and a network to reach it; without either a
     * lookup would only fail, and the name is taken from the local database instead.
     */
    public static boolean isGeocoderAvailable(Context context) {
        // isPresent is checked first, and && skips the network check when no geocoder exists.
        return Geocoder.isPresent() && NetworkUtils.isNetworkAvailable(context);
    }
}
