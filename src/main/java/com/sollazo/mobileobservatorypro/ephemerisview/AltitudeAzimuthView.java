/*
 * Shows the object's sky position on a compass drawing. createView builds one SkyCompassView and
 * reuses it, and bindData passes it the track calculator and the observer date/position carried in
 * CompassData from a CompassDataLoader.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.SkyCompassView;

public class AltitudeAzimuthView extends EphemerisPage {
	
	private SkyCompassView compassView;
	
	public AltitudeAzimuthView(Context context, CelestialObject model, DatePositionModel settings, boolean lastItem)
	{
		super(context, model, settings, lastItem, 1);
		title = context.getString(R.string.AltitudeAzimuth);
		helpRawId = R.raw.help_compass;
	}

	@Override
	public void bindData(EphemerisData result) {
		// This cast needs the owning loader to be a CompassDataLoader. compassView is assigned
		// only in createView, so createView must run before bindData.
		CompassDataLoader.CompassData data = (CompassDataLoader.CompassData) result;
		compassView.setCompassCalculator(data.compassCalculator);
		compassView.setObserver(data.compassLocation);
	}

	@Override
	public void update(DatePosition datePosition) { }

	@Override
	public View createView() {
		if(compassView == null) {
			compassView = new SkyCompassView(context, null);
			// The width is 80% of the screen's short side; for example, a short side of 1080 gives
			// 864.
			compassView.setWidth(ScreenMetrics.getShortSide(context) * 0.8f);
		}
		
		return compassView;
	}

}
