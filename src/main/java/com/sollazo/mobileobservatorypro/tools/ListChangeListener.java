package com.sollazo.mobileobservatorypro.tools;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Told when an object list (seen-it, favorites, previous objects) gains or loses an object.
 */
public interface ListChangeListener {

	/**
	 * @param celestialObject the object that changed
	 * @param isSeenCallback  true when the object is now in the list, false when it left it
	 * @param where           the number of objects in the list after the change
	 */
	void onListChanged(CelestialObject celestialObject, boolean isSeenCallback, int where);
}
