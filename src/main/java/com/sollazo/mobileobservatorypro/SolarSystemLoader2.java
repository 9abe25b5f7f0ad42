package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.PreviousObjectsList;

import java.util.List;

public class SolarSystemLoader2 extends ObjectCollection {
    /**
     * Builds a list from a copy of the previously used objects list and returns its
     * contents.
     */
    public static List<CelestialObject> loadBodies(Context context, DatePosition datePosition ) {
        SkyObjectList ss = new SkyObjectList();
        ss.addAll(PreviousObjectsList.getInstance(context, true, datePosition).getList().copy());

        return ss.getList();
    }

    protected SolarSystemLoader2() {
        // No collection contents are supplied here.
        super(null);
    }
}
