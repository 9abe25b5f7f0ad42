/*
 * Loader that prepares the site for currentTime on each load and copies two values from it into a
 * single PositionAngleData that is reused across loads.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class PositionAngleView extends EphemerisDataLoader<PositionAngleView.PositionAngleData> {

	public PositionAngleView(Context context, CelestialObject site, DatePositionModel settings) {
		super(context, site, settings);
	}

	@Override
	public void load() {
		if(result == null)
			result = new PositionAngleData();
		
		// onPrepare runs before both reads, so each value is read after preparation for the
		// current date/position.
		site.onPrepare(currentTime);
		
		result.angle = site.getMagnitude();
		// Math.toDegrees treats getNoValue() as radians; for example, π/2 becomes 90.
		result.angleDegrees = Math.toDegrees(site.getNoValue());
	}
	
	public class PositionAngleData extends EphemerisData {
		public double angle, angleDegrees;
	}
	
}
