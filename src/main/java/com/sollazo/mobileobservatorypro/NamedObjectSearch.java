/*
 * Looks up the stars of a named constellation through the star database, with a limiting distance
 * of 15.0, and returns them as a list.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.List;

public class NamedObjectSearch extends ObjectCollection {
    public static List<CelestialObject> findByName(Context context, String name, DatePosition position) {
        SkyObjectList objects = new SkyObjectList();
        float maxLimitingDistance = 15.0f;
        StarDatabaseHelper.Companion.getInstance(context).loadStarsInConstellation(
                name, maxLimitingDistance, objects, position);
        return objects.getList();
    }

    /**
     * Only the static search is used here, so the base is built with a null argument.
     */
    protected NamedObjectSearch() {
        super(null);
    }
}
