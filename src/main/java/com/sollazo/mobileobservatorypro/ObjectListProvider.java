/*
 * Wraps every meteor shower the database loads for the given date and position in a display object
 * and returns them in database order. An empty load yields an empty list.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CatalogObject;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower2;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.MeteorShowerDatabase;

import java.util.List;

public class ObjectListProvider extends ObjectCollection {
    protected ObjectListProvider() {
        super(null);
    }

    public static List<CelestialObject> getObjects(Context context, DatePosition datePosition) {
        SkyObjectList objectCollection = new SkyObjectList();
        for (CatalogObject shower : MeteorShowerDatabase.getInstance(context).loadAllMeteorShowers(datePosition)) {
            objectCollection.add(new MeteorShower2(shower));
        }

        return objectCollection.getList();
    }
}
