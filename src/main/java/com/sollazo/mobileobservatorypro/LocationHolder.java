/*
 * Keeps the single current observing location. On request it restores the location from saved
 * preferences or, failing that, from the newest location-history entry in the database. Every
 * change of location also moves the shared ClockSettings date-time into the new location's time
 * zone.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;

import java.util.Objects;

import org.joda.time.MutableDateTime;

public class LocationHolder {
    private static LocationHolder instance;

    private GeoLocation location;

    //Initialize
    private LocationHolder(Context c, boolean loadCurrentLocation) {
        // Without loading, the holder starts with a GeoLocation that has empty strings and zero
        // coordinates.
        if (loadCurrentLocation)
            loadLocation(c);
        else
            location = new GeoLocation("", "", 0f, 0f);
    }

    //Singleton
    public static synchronized LocationHolder getInstance(Context c, boolean loadCurrentLocation) {
        if (instance == null) {
            // The application context is used for the first instance; later calls reload the
            // location only when asked.
            instance = new LocationHolder(c.getApplicationContext(), loadCurrentLocation);
        } else if (loadCurrentLocation) {
            instance.loadLocation(c);
        }
        return instance;
    }

    //Load most recent location.
    private boolean loadLocation(Context context) {
        location = LegacyPrefs.getSavedGeoLocation(context);

        // A missing saved location, or one with id -1, triggers the fallback to the newest History
        // entry. If the database fails or has no entry, false is returned and location keeps what
        // the preferences returned, which may be null.
        if ((location == null) || (location.getLocationId() == -1)) {
            GeoLocation loadedLocation;
            try {
                FavoriteLocationsDatabase fldb = FavoriteLocationsDatabase.getInstance(context);
                loadedLocation = fldb.getLatestLocation(FavoriteLocationsDatabase.LocationTable.History);
            } catch (Exception ex) {
                return false;
            }
            if (loadedLocation == null) return false;
            // Passes saveNew = false, so a location taken from history is not written back to
            // preferences.
            setLocation(context, loadedLocation, false);
            return true;
        } else {
            // The saved location is taken as it is; the shared clock moves to its time zone as in setLocation.
            ClockSettings.getInstance(context).getDateTime().setZone(location.getTimeZone());
            return false;
        }
    }

    //Reference Variables

    public GeoLocation getLocation() {
        return location;
    }

    //Set Variables

    public void setLocation(Context context, GeoLocation newLocation, boolean saveNew) {
        if (newLocation == null) return;
        // An equal location returns early, so the clock's time zone is left as it is.
        if (Objects.equals(location, newLocation)) return;
        GeoLocation copy = newLocation.copy();
        location = copy;
        // Only the stored copy is saved, so later changes to the caller's object reach neither the
        // holder nor the preferences.
        if (saveNew) LegacyPrefs.saveGeoLocation(context, copy);
        ClockSettings clockSettings = ClockSettings.getInstance(context);
        MutableDateTime dateTime = clockSettings.getDateTime();
        // Changes the zone of the shared clock object in place before setDateTime swaps in a copy
        // of it.
        dateTime.setZone(location.getTimeZone());
        clockSettings.setDateTime(dateTime);
    }
}
