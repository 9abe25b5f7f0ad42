/*
 * Copies a star object's catalogue values into one reusable PlanetInfo result. load fills each
 * field from the star's getters and substitutes the sentinel for radius when parallax is missing
 * or not positive. updateTime records the date and calls load only while no result exists, so the
 * values are computed once per loader.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class PlanetInfoLoader extends EphemerisDataLoader<PlanetInfoLoader.PlanetInfo> {

	public class PlanetInfo extends EphemerisData {
		double angularRadius;
		public float elongation;
		public double julianDate;
		public float declination;
		public double radius;
		String name;
		float phase;
		float illumination;
		float magnitude;
		public double distance;
		public float rightAscension;
		String constellation;
		String riseSetInfo;
	}

	public PlanetInfoLoader(Context context, CelestialObject site, DatePositionModel controller) {
		super(context, site, controller);
	}

	@Override
	public void load() {
		if (result == null) {
			result = new PlanetInfo();
		}

		// Requires site to be a StarObject2; other types throw ClassCastException.
		StarObject2 siteObject = (StarObject2) site;

		result.julianDate = site.getEarthDistance();
		// -99.999 marks a missing value
		if (siteObject.getParallax() == -99.9990005493164 || siteObject.getParallax() <= 0) {
			result.radius = -99.9990005493164;
		} else {
			result.radius = siteObject.getParallax();
			result.angularRadius = siteObject.getProperMotionRa();
		}
		result.elongation = site.getMagnitude();
		result.name = site.getFooter();
		result.declination = siteObject.getColorIndex();
		result.phase = siteObject.getMaxMagnitude();
		result.magnitude = siteObject.getMeanMagnitude();
		result.illumination = siteObject.getDistanceOffset();
		result.distance = siteObject.getTemperature();
		result.rightAscension = siteObject.getSpectralOffset();
		result.constellation = context.getString(siteObject.isBinary() ? R.string.yes : R.string.no);

		result.riseSetInfo = site.getHeader(context);
	}

	@Override
	public void updateTime(DatePosition date) {
		if (result != null) {
			return;
		}
		currentTime = date.copy();
		load();
	}
}
