/*
 * Callback that receives a CelestialObject once its data is ready.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

public interface DataListener
{
	void onDataReady(final CelestialObject data);
}
