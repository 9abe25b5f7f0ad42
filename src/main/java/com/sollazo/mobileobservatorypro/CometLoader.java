/*
 * Returns a list of celestial objects taken from the shared ObjectCoordinatesManager, which is
 * obtained for the given context and DatePosition. Its getDynamicObjects(100) result is copied
 * into a new SkyObjectList and handed back as a plain List. The protected constructor passes null
 * to the ObjectCollection parent.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;

import java.util.List;

public class CometLoader extends ObjectCollection {
	
    public static final String[] knownCometNames = {"1P", "0002P", "CK10X010", "CK09P010", "CJ95O010", "PK06T010"};

	public static List<CelestialObject> loadComets(Context context, DatePosition datePosition) {
		SkyObjectList listNamedObjects= new SkyObjectList();
		ObjectCoordinatesManager objectManager = ObjectCoordinatesManager.getInstance(context, datePosition);
		listNamedObjects.clear();
		listNamedObjects.addAll(objectManager.getDynamicObjects(100));
		return listNamedObjects.getList();
	}

	protected CometLoader() {
		super(null);
	}
}
