/*
 * Callback contract with two notifications: a refresh, and a selection change carrying an id, a
 * GeoLocation and a FavoriteLocationsDatabase.LocationTable.
 */
package com.sollazo.mobileobservatorypro.activities;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;

public interface FrameCallback {
    void onRefresh();

    void onSelectionChanged(int id, GeoLocation location, FavoriteLocationsDatabase.LocationTable table);
}
