/*
 * Builds the default list of celestial objects for a given date and observer position. It takes a
 * base set of object types from the shared coordinates manager and refreshes it. It then appends
 * two fixed objects, a satellite, a fixed set of deep-sky catalog entries and the manager's
 * dynamic objects. Stars and constellations come last, and only those visible at that date and
 * position are added. The returned list keeps the order of the add calls.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;

import java.util.List;

public class MainObjectList extends ObjectCollection {
    protected MainObjectList() {
        super(null);
    }

    public static List<CelestialObject> getAllObjects(Context context, DatePosition datePosition) {
        SkyObjectList celestialObjectCollection = new SkyObjectList();

        ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, datePosition);


        celestialObjectCollection.addList(manager.createObjectTypes(context).getList());

        // The collection built so far is passed in, so this call must come after the addList
        // above.
        ObjectCoordinatesManager.refreshSkyObjects(context, datePosition, celestialObjectCollection);

        celestialObjectCollection.add(manager.getFixedObject(0));

        celestialObjectCollection.add(manager.getFixedObject(3));

        //add iss
        celestialObjectCollection.add(ObjectFactory.createArtificialSatellite(context, "ID90ArtificialSatellite25544"));

        //add deep sky objects
        DeepSkyDatabase db = DeepSkyDatabase.getInstance(context);
        // The first argument takes only two values here: 0 for the first seven entries and 1 for
        // the last six. Each lookup is computed for datePosition.
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 13, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 24, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 27, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 31, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 42, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 44, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 0, 45, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 1, 80, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 1, 102, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 1, 103, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 1, 96, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 1, 92, datePosition, true));
        celestialObjectCollection.add(db.getObjectByNumber((short) 1, 106, datePosition, true));

        // Runs before getDynamicObjects so the manager is brought up to this datePosition before
        // those objects are read.
        manager.refreshIfChanged(context, datePosition);

        celestialObjectCollection.addAll(manager.getDynamicObjects(5));

        // Only the first ten ids in manager.starArray are tried, and addIfVisible drops any that
        // are not visible at datePosition. Between zero and ten stars end up in the list.
        int count = 10;
        for (int i = 0; i < count; i++) {
            celestialObjectCollection.addIfVisible(ObjectFactory.createStar(context, manager.starArray.getObjectId(i), datePosition), datePosition);
        }

        celestialObjectCollection.addAllVisible(SkyObjectRegistry.getInstance(context, datePosition).getConstellations(), datePosition);
        return celestialObjectCollection.getList();
    }
}
