/*
 * Stores the night layout flag under NIGHTLAYOUT_PREFERENCE, writing it synchronously with commit
 * before returning.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.SharedPreferences;

public class NightModeUtils {

    public static void setNightMode(SharedPreferences sharedPref, boolean isNightMode) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("NIGHTLAYOUT_PREFERENCE", isNightMode);
        editor.commit();
    }

}
