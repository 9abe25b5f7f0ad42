package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;

/**
 * This class keeps one event table per month and location for a single object, so moving the date
 * inside a month reuses the table that was built before.
 */
public class TableLoader {
	private final CelestialObject celestialObject;
	private final Context context;
	private EventTableBuilder cachedTable;
	private DatePosition cachedDate;

	public TableLoader(Context context, CelestialObject celestialObject) {
		this.context = context;
		this.celestialObject = celestialObject;
	}

	/**
	 * A new table is built when nothing is cached yet, when the month or location has changed, or
	 * when the cached table is not done. A null object means no table is built and the cached one,
	 * possibly null, is returned.
	 */
	public EventTableBuilder getTable(DatePosition date) {
		// if the table was already loaded, return that
		if (cachedTable == null || cachedDate == null
				|| !cachedDate.isSameMonthAndLocation(date)
				|| cachedTable != null && !cachedTable.isDone()) {
			// if not, and if the celestial object is not null
			if (celestialObject != null) {
				// build the table for the given date position and
				// store the date position so it can be compared later to check
				// that it's valid
				cachedDate = date.copy();
				cachedTable = celestialObject.createEventProvider(context,
						cachedDate);
				// The table is marked done right after it is built, so the next call with the same
				// month and location takes the cached table.
				cachedTable.setDone();
			}
		}
		return cachedTable;
	}

}
