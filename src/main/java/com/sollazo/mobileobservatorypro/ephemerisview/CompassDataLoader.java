/*
 * Loads the data for the compass page. The first load creates one CompassData, whose track builder
 * is made once for the loader's site. Each later load keeps that same object and only replaces its
 * date/position with a copy of currentTime.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.SatelliteTrackBuilder;

public class CompassDataLoader extends EphemerisDataLoader<CompassDataLoader.CompassData> {

	public CompassDataLoader(Context context, CelestialObject site,
			DatePositionModel settings) {
		super(context, site, settings);
	}

	@Override
	public void load() {
		// result, currentTime, context and site are not declared in this class, so they come from
		// EphemerisDataLoader.
		if(result == null)
			result = new CompassData();
		
		((CompassData)result).compassLocation = currentTime.copy();
	}
	
	public class CompassData extends EphemerisData {
		public final SatelliteTrackBuilder compassCalculator;
		public DatePosition compassLocation;
		
		/**
		 * As a non-static inner class, CompassData reads context and site from the enclosing
		 * loader, so it can only be created through a loader instance.
		 */
		public CompassData() {
			compassCalculator = new SatelliteTrackBuilder(context, site);
		}
	}

}
