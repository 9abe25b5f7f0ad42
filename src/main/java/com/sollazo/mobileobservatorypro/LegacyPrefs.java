/*
 * Reads and writes a few app settings in SharedPreferences and decodes a stored GeoLocation JSON,
 * retrying with renamed single-letter keys when the first parse fails. Most values live in the
 * default preferences file; the projection type is kept in a separate "SkyviewPreferences" file.
 * Every setter writes with commit, which persists the change synchronously before it returns.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;

public class LegacyPrefs {
    /**
     * Shifts each quoted single-letter token from "a" through "i" up by one letter. It works from
     * "i" downward so that a token already renamed is never renamed again. Example: {"a":1,"b":2}
     * becomes {"a":1,"c":2} after the "b" step, then {"b":1,"c":2}. Any matching quoted token is
     * renamed, whether it is a key or a value. A null value throws NullPointerException.
     */
    public static String renameLegacyKeys(String value){
        String value2 = value.replace("\"i\"", "\"j\"");
        value2 = value2.replace("\"h\"", "\"i\"");
        value2 = value2.replace("\"g\"", "\"h\"");
        value2 = value2.replace("\"f\"", "\"g\"");
        value2 = value2.replace("\"e\"", "\"f\"");
        value2 = value2.replace("\"d\"", "\"e\"");
        value2 = value2.replace("\"c\"", "\"d\"");
        value2 = value2.replace("\"b\"", "\"c\"");
        value2 = value2.replace("\"a\"", "\"b\"");
        return value2;
    }

    public static boolean getBooleanPref(Context context, String prefName, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(prefName, value);
    }

    public static int getProjectionType(Context con) {
        // Stored in a separate private preferences file; returns 1 when nothing has been saved.
        return con.getSharedPreferences("SkyviewPreferences", Context.MODE_PRIVATE)
                .getInt("ProjectionType", 1);
    }

    public static int getVersion(Context con) {
        // Returns 1 when no version has been stored.
        return PreferenceManager.getDefaultSharedPreferences(con).getInt("Version", 1);
    }

    /**
     * Reads back the JSON written by saveGeoLocation. If it fails to parse, the method retries
     * with renamed keys, and returns null when both attempts fail.
     */
    public static GeoLocation getSavedGeoLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String data = prefs.getString("SettingsManagerCurrentGeoLocation", "");

        Gson gson = new Gson();

        GeoLocation loc;
        try {
            loc = gson.fromJson(data, GeoLocation.class);
        }
        catch (Exception e) {
            String value2 = renameLegacyKeys(data);
            try {
                loc = gson.fromJson(value2, GeoLocation.class);
            }
            catch (Exception e2) {
                return  null;
            }
        }
        // When parsing yields no object, falls back to the history entry whose id was saved as
        // lastPositionID, or to -1 if no id was saved.
        if (loc == null) {
            int id = prefs.getInt("lastPositionID", -1);
            loc = FavoriteLocationsDatabase.getInstance(context).getLocation(id, FavoriteLocationsDatabase.LocationTable.History);
        }

        return loc;
    }

    public static void setBooleanPref(Context context, String prefName, boolean value) {
        android.content.SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(prefName, value);
        editor.commit();
    }

    public static void saveGeoLocation(Context context, GeoLocation loc) {
        android.content.SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // Stored under the same key that getSavedGeoLocation reads.
        String jsonString = gson.toJson(loc);
        Log.d("SettingsManager", "saveGeoLocation json " + jsonString);
        editor.putString("SettingsManagerCurrentGeoLocation", jsonString);
        editor.commit();
    }

    public static void setProjectionType(Context con, int value) {
        android.content.SharedPreferences settings = con.getSharedPreferences("SkyviewPreferences", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putInt("ProjectionType", value);
        editor.commit();
    }

    public static void setVersion(Context con, int value) {
        android.content.SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Version", value);
        editor.commit();
    }
}
