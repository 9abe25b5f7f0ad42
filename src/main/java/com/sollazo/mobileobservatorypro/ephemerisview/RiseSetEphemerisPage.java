/*
 * Computes the object's rise, culmination and set events for the loader's current time and keeps
 * them in a RiseSetData, which load reuses across calls.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.TimeAdjuster;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides data for rise/set ephemeris.
 */
public class RiseSetEphemerisPage extends EphemerisDataLoader<RiseSetEphemerisPage.RiseSetData> {

	public class RiseSetData extends EphemerisData {
		public SkyEvent rise;
		public SkyEvent transit;
		public SkyEvent set;

		/**
		 * Times of rise, transit and set in that order, each with TimeAdjuster's offset applied
		 * for currentTime.
		 */
		public List<Object> cells;
	}

	/**
	 * Instantiates a new rise set ephemeris page.
	 *
	 * @param context the context
	 * @param data the data
	 * @param settings the date position model
	 */
	public RiseSetEphemerisPage(Context context, CelestialObject data, DatePositionModel settings) {
		super(context, data, settings);
	}

	@Override
	public void load() {
		if (result == null) {
			result = new RiseSetEphemerisPage.RiseSetData();
		}
		// All three events are recomputed on every call, so the result always matches the latest
		// currentTime.
		result.rise = site.computeRiseEvent(currentTime);
		result.transit = site.computeCulminationEvent(currentTime);
		result.set = site.computeSetEvent(currentTime);
		// A new list is made on each call, so a list read from an earlier result is not altered.
		result.cells = new ArrayList<Object>();
		result.cells.add(TimeAdjuster.applyOffsetTime(currentTime, result.rise));
		result.cells.add(TimeAdjuster.applyOffsetTime(currentTime, result.transit));
		result.cells.add(TimeAdjuster.applyOffsetTime(currentTime, result.set));
	}

}
