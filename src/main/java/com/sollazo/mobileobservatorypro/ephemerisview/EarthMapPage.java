/*
 * Shows a satellite on an earth map. createView builds the SatelliteMapView once for the page's
 * object, and update moves the observer and sizes the map to the screen's short side.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.SatelliteMapView;

/**
 * Provides the earth map with the satellite.
 */
public class EarthMapPage extends EphemerisPage {

	private SatelliteMapView mapView;

	public EarthMapPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate) {
		super(context, data, settings, showDate, 1);
		title = context.getString(R.string.EarthMap);
	}

	@Override
	public View createView() {
		if (mapView == null) {
			mapView = new SatelliteMapView(context, null);
			// The object must be an ArtificialSatellite2, or the cast throws ClassCastException.
			mapView.setSatellite((ArtificialSatellite2) data);
		}
		return mapView;
	}

	@Override
	public void update(DatePosition position) {
		// createView must have run first, since mapView is null until then.
		mapView.setObserver(position);
		mapView.setWidth(ScreenMetrics.getShortSide(context));
	}

	@Override
	public void bindData(EphemerisData data) {

	}

}
