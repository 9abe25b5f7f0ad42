/*
 * Loads a variable star's catalogue record and turns it into display text and numbers. load
 * requires site to be a StarObject2 and looks it up in VariableStarDatabase. It copies the
 * magnitudes, amplitude and period, derives frequency, and builds localized type, class and
 * description strings. updateTime calls load only while no result exists.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;
import com.sollazo.mobileobservatorypro.astronomy.VarTypeLookup;
import com.sollazo.mobileobservatorypro.astronomy.VariableStarTypes;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.catalog.VariableStarDatabase;
import com.sollazo.mobileobservatorypro.catalog.VariableStarRecord;

public class VariableStarLoader extends EphemerisDataLoader<VariableStarLoader.VariableStarData> {

	public class VariableStarData extends EphemerisData {
		public float minMagnitude;
		public float maxMagnitude;
		public float amplitude;
		public float period;
		public float frequency;
		public String variabilityType;
		public String starName;
		public String variabilityClass;
		public String description;
	}

	public VariableStarLoader(Context context, CelestialObject site, DatePositionModel controller) {
		super(context, site, controller);
	}

	@Override
	public void load() {
		if (this.result == null) {
			result = new VariableStarData();
		}
		StarObject2 star = (StarObject2) this.site;

		VariableStarRecord record = VariableStarDatabase.Companion.getInstance(this.context).getVariableStar(star);
		result.minMagnitude = record.getMinMagnitude();
		result.maxMagnitude = record.getMaxMagnitude();
		result.amplitude = record.getAmplitude();
		result.period = record.getPeriod();
		// Frequency is the reciprocal of period in float arithmetic: 2.5 gives 0.4, and a period
		// of 0 gives Infinity rather than an exception.
		result.frequency = 1f / result.period;

		VarTypeLookup.Companion varTypeLookup = VarTypeLookup.Companion;
		result.variabilityType = context.getString(R.string.VariabilityTypeStar, varTypeLookup.fromCode(record.getTypeCode()).getName(context));
		result.starName = record.getName();

		VariableStarTypes.VariableStarTypeLookup orderTypeLookup = VariableStarTypes.companion;
		// The class's singular name serves twice: in the description sentence and as
		// variabilityClass.
		String sortOrder = orderTypeLookup.getVariableType(record.getClassCode()).getSingularName(context);
		String description = orderTypeLookup.getVariableType(record.getClassCode()).getDescription(context);

		// The description is the formatted sentence with the star's display name and class name,
		// then a space, then the class description.
		result.description = context.getString(R.string.StarIsVariabilityClass, star.getDisplayName(context), sortOrder) + " " + description;
		result.variabilityClass = sortOrder;
	}

	@Override
	public void updateTime(DatePosition date) {
		// The result is computed once; later dates are ignored.
		if (result != null) {
			return;
		}
		currentTime = date.copy();
		load();
	}
}
