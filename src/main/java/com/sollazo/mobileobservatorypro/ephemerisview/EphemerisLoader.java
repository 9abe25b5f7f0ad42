/*
 * Prepares the site at the current time, stores two derived values in a reused result, then
 * signals a callback through a started timer. Nothing is computed until setCallback supplies a
 * callback.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.SolarDataLoader;

public class EphemerisLoader extends EphemerisDataLoader<EphemerisLoader.LoaderData> {
	public class LoaderData extends EphemerisData {

		public double hours;
		public double timestamp;

	}

	private SolarDataLoader.SolarDataCallback callback;
	private SolarDataLoader timer;

	public EphemerisLoader(Context context, CelestialObject object,
			DatePositionModel settings) {
		super(context, object, settings);
	}

	@Override
	public void load() {
		if(callback == null) return;
		if(result == null) result = new LoaderData();

		site.onPrepare(currentTime);

		// The altitude value is divided by 3600, so 7200 gives 2.0.
		result.hours = site.getAltitudeAt(site.getEarthDistance()) / 3600.0;
		result.timestamp = site.getMagnitude();

		// The first load creates and starts the timer; later loads only notify it.
		if(timer == null){
			timer = new SolarDataLoader(callback);
			timer.start();
		} else {
			timer.notifyCallback();
		}
	}

	public void setCallback(SolarDataLoader.SolarDataCallback callback) {
		this.callback = callback;
	}

	public void restartTimer() {
		// Swaps in a fresh, started timer, which later loads then notify.
		timer = new SolarDataLoader(callback);
		timer.start();
	}
}
