/*
 * Chooses a list of minor bodies by list type. Each of the four minor-planet types passes a
 * different id array from the coordinates manager to the feature-flag loader, which fills the
 * collection. Two of those types also put a Pluto object at the front. Any other type returns the
 * manager's fixed objects instead.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.PlutoPlanet;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;

import java.util.List;

public class MinorPlanetLists extends ObjectCollection {
    protected MinorPlanetLists() {
        super(null);
    }

    public static List<CelestialObject> getMinorPlanets(Context context, DatePosition datePosition,
                                                        ObjectListBuilder.ObjectListType planetType) {
        SkyObjectList celestialObjectCollection = new SkyObjectList();
        FeatureFlags featureFlags = FeatureFlags.getInstance(context);
        // For DWARF_PLANETS and MINOR_PLANETS_FAR the Pluto object is inserted at index 0 after
        // loading, so it heads those lists. The loaded bodies do not receive datePosition.
        switch (planetType) {
            case DWARF_PLANETS:
                featureFlags.loadMinorPlanets(ObjectCoordinatesManager.dayIds, celestialObjectCollection, null, context);
                celestialObjectCollection.insert(0, new PlutoPlanet());
                break;
            case MINOR_PLANETS_BRIGHT:
                featureFlags.loadMinorPlanets(ObjectCoordinatesManager.catalogIds, celestialObjectCollection, null, context);
                break;
            case MINOR_PLANETS_FAR:
                featureFlags.loadMinorPlanets(ObjectCoordinatesManager.starCatalogIds, celestialObjectCollection, null, context);
                celestialObjectCollection.insert(0, new PlutoPlanet());
                break;
            case MINOR_PLANETS_NEAR:
                featureFlags.loadMinorPlanets(ObjectCoordinatesManager.deepSkyCatalogIds, celestialObjectCollection, null, context);
                break;
            default:
                // Replaces the empty collection outright, so this branch returns whatever list the
                // manager holds. It is the only branch that uses datePosition.
                celestialObjectCollection = ObjectCoordinatesManager.getInstance(context, datePosition).getFixedObjects();
                break;
        }

        return celestialObjectCollection.getList();
    }

}
