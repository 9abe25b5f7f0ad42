/*
 * Receives a complete view setup in one call: the celestial object, date and position, projection,
 * a low-precision flag, and flags for expanding the HUD and for adding to history.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.skyview.SkyViewProjection;

public interface ViewConfigListener
{
	void onViewConfigured(final CelestialObject celestialObject, final DatePosition datePosition,
	                      final boolean useLowPrecision, final SkyViewProjection projection,
	                      final boolean expandHUD, final boolean addToHistory);
}
