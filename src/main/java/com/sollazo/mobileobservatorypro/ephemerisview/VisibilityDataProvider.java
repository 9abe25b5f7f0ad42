/*
 * Loader that prepares visibility data for VisibilityYearCard. load creates one CalculatorData
 * holding an ObjectPathCalculator for the object on its first call. On every call it stores a copy
 * of the current time in that data.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.draw.ObjectPathCalculator;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class VisibilityDataProvider extends EphemerisDataLoader<VisibilityDataProvider.CalculatorData> {
	public VisibilityDataProvider(Context context, CelestialObject site, DatePositionModel observer) {
		super(context, site, observer);
	}

	public class CalculatorData extends EphemerisData {
		public DatePosition datePosition;
		public final ObjectPathCalculator calculator;

		public CalculatorData() {
			// The calculator receives the object's priority minus one; for example, priority 3
			// gives 2.
			calculator = new ObjectPathCalculator(context, VisibilityDataProvider.this.site, VisibilityDataProvider.this.site.getPriority() - 1);
		}
	}

	@Override
	public void load() {
		// The result and its calculator are built on the first load only; later loads change only
		// datePosition.
		if (result == null) result = new CalculatorData();
		result.datePosition = currentTime.copy();
	}

}
