/*
 * Returns the object list that ObjectCoordinatesManager builds for the given date and position.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

import java.util.List;

public class NearbyObjectSearch extends ObjectCollection {
    public static List<CelestialObject> findObjects(Context context, DatePosition position) {
        return ObjectCoordinatesManager.getInstance(context, position).createObjectTypes(context).getList();
    }

    protected NearbyObjectSearch() {
        super(null);
    }
}
