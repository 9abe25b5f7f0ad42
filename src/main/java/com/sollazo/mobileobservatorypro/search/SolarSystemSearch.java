/*
 * Adds to a grouped adapter every solar system body whose localized name starts with the query,
 * ignoring case, as one SolarSystem group. It runs only for user-triggered searches with a
 * non-empty query. The four-argument overload always includes the Earth.
 */
package com.sollazo.mobileobservatorypro.search;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectExpandableListAdapter;
import com.sollazo.mobileobservatorypro.tools.GroupedObjectAdapter;

import java.util.ArrayList;
import java.util.List;

public class SolarSystemSearch {

    public static void searchSolarSystem(Context context, String where, GroupedObjectAdapter adapter, boolean fromUser) {
        searchSolarSystem(context, where, adapter, fromUser, true);
    }

    /** As above; the Earth is offered only when showEarth is set. */
    public static void searchSolarSystem(Context context, String where, GroupedObjectAdapter adapter, boolean fromUser, boolean showEarth) {
        // With minStrLen at 0, any non-empty query passes; an empty query or a non-user search
        // returns without touching the adapter.
        int minStrLen = 0;

        if (!fromUser || where.length() <= minStrLen)
            return;

        if (adapter == null) {
            adapter = new CelestialObjectExpandableListAdapter(context);
        }

        where = where.toLowerCase();

        List<CelestialObject> objects = new ArrayList<>();

        SolarSystemBody.BodyType[] planetIds = SolarSystemBody.BodyType.values();

        for (SolarSystemBody.BodyType id : planetIds) {
            if (id == SolarSystemBody.BodyType.Earth && !showEarth) continue;
            // Matching is a prefix test on lowercased localized names, so "ma" matches Mars in
            // English. The group is added even when no body matches.
            String planetName = id.getLocalizedName(context).toLowerCase();
            if (planetName.startsWith(where)) objects.add(ObjectFactory.createFromId(context, id.getId(), null));
        }

        adapter.addGroup(ObjectFactory.ObjectType.SolarSystem, objects);
    }

}
