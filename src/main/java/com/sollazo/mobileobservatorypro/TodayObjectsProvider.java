/*
 * Builds a fresh list of the celestial objects in the seen-it set for a given date by copying that
 * set into a new SkyObjectList; the class itself only passes null to its parent.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.SeenItListManager;

import java.util.List;

public class TodayObjectsProvider extends ObjectCollection {

    public static List<CelestialObject> loadTodayObjects(Context context, DatePosition date) {
        SkyObjectList list = new SkyObjectList();
        list.addAll(SeenItListManager.getInstance(context, true, date).getSeenSet().copy());
        return list.getList();
    }

    protected TodayObjectsProvider() {
        super(null);
    }
}
