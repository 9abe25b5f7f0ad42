/*
 * Builds a list of celestial objects from the ids in a StarBuffer fetched from the shared
 * ObjectCoordinatesManager. Each id is passed, in buffer order, to ObjectFactory.createFromId
 * together with the given DatePosition. The protected constructor passes null to the
 * ObjectCollection parent.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;

import java.util.List;

public class SolarSystemLoader extends ObjectCollection {
	
	public static List<CelestialObject> loadPlanets(Context context, DatePosition datePosition) {
		SkyObjectList listPlanets= new SkyObjectList();
		
		// The manager is requested with a null DatePosition; the caller's DatePosition only
		// reaches the factory for each created object.
		StarBuffer planetIds = ObjectCoordinatesManager.getInstance(context, null).getConstellationNamesArray();
		for(int i = 0; i < planetIds.getSize(); i++)
		{
            listPlanets.add(ObjectFactory.createFromId(context, planetIds.getObjectId(i),datePosition));
		}
		return listPlanets.getList();
	}

	protected SolarSystemLoader() {
		super(null);
	}
}
