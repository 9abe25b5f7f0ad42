/*
 * Keeps the recently viewed objects as one shared list backed by PreviousDatabase. The first
 * getInstance call builds it from the stored ids, and later calls may reload it. add moves an
 * object to the front in memory and in the table before listeners hear of it.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.database.PreviousDatabase;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the recently viewed objects, newest first, mirrored into
 * PreviousDatabase; every change updates both and then notifies listeners.
 */
public class PreviousObjectsList extends StoredObjectList<PreviousDatabase> {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static PreviousObjectsList instance;

	private PreviousObjectsList(Context context, DatePosition observer) {
		super(context, PreviousDatabase.getInstance(context));
		// The list is filled from the table as soon as it exists.
		reload(context, observer);
	}

	/**
	 * Keeps the application context; forceUpdate reloads the list from storage with the given
	 * observer, otherwise the observer is only used on the first call.
	 */
	public static synchronized PreviousObjectsList getInstance(Context context, boolean forceUpdate, DatePosition observer) {
		if (instance == null) {
			// Only the application context is kept, so the singleton never holds on to an
			// activity.
			instance = new PreviousObjectsList(context.getApplicationContext(), observer);
		} else if (forceUpdate) {
			instance.reload(context.getApplicationContext(), observer);
		}
		return instance;
	}

	@Override
	protected ArrayList<String> storedIds() {
		return storage.getObjectIds();
	}

	@Override
	protected void resetStorage() {
		storage.resetTable();
	}

	/**
	 * Records object as the most recently viewed one: it moves to the front of the list and its
	 * stored time is renewed.
	 */
	public void add(Context context, CelestialObject object) {
		if (object == null)
			return;
		// An object already in the list is toggled and removed from the table before being added
		// again at the front, so the table gets a fresh entry for it.
		if (objects.contains(object)) {
			objects.toggle(object);
			storage.removeObject(object);
		}
		objects.insert(0, object);
		storage.addObject(object);
		notifyListeners(object, true);
	}

	@Override
	public int getNameResId() {
		return R.string.PreviousObjects;
	}
}
