/*
 * Builds a fresh list of the celestial objects held in the favorite list for a given date by
 * copying them into a new SkyObjectList; the class itself only passes null to its parent.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;

import java.util.List;

public class EventsObjectsProvider extends ObjectCollection {

    public static List<CelestialObject> loadEventObjects(Context context, DatePosition date) {
        SkyObjectList list = new SkyObjectList();
        list.addAll(FavoriteList.getInstance(context, true, date).getList().copy());
        return list.getList();
    }

    protected EventsObjectsProvider() {
        super(null);
    }
}
