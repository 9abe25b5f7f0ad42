/*
 * Page that shows an artificial satellite on a map view sized to the screen's short side.
 * createView builds the map once for the page's object, update moves the observer to each new
 * date, and bindData does nothing.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.SatelliteMapView;

public class SatelliteView extends EphemerisPage {

	private SatelliteMapView satelliteView;

	public SatelliteView(final Context context, final CelestialObject object, final DatePositionModel controller, final boolean allowTextSizeChanges) {
		super(context, object, controller, allowTextSizeChanges, 1);
		title = context.getString(R.string.EmptyString);
	}

	@Override
	public View createView() {
		// Built once; the cast requires the page's object to be an ArtificialSatellite2.
		if (satelliteView == null) {
			satelliteView = new SatelliteMapView(context, null);
			satelliteView.setSatellite((ArtificialSatellite2) data);
			satelliteView.setWidth(ScreenMetrics.getShortSide(context));
		}
		return satelliteView;
	}

	@Override
	public void update(final DatePosition datePosition) {
		// Requires createView to have run, since satelliteView is created there.
		satelliteView.setObserver(datePosition);
	}

	@Override
	public void bindData(final EphemerisData mydata) {
	}
}
