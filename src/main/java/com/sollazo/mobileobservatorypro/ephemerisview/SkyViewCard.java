/*
 * Card that embeds a non-interactive SkyViewRenderer centred on the object. The constructor builds
 * the square renderer and its information overlay once, and createView always returns that same
 * renderer. onHide starts it: it refreshes and re-registers listeners, sets the zoom, selects the
 * object and moves the projection centre onto it. onShow unregisters listeners and pauses the
 * renderer. update redraws for a new date and re-centres on the object.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.skyview.InfoOverlay;
import com.sollazo.skyview.SkyViewRenderer;

public class SkyViewCard extends EphemerisPage implements EphemerisPage.Callback<DatePosition> {

	private SkyViewRenderer skyView;

	public SkyViewCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);
		title = context.getString(R.string.SkyView);
		helpRawId = -1;

		//info text
		InfoOverlay skyViewinfoOverlay = new InfoOverlay(context, observer);
		// The overlay is put in compact mode, attached to the renderer below and then switched off
		// with setDisplayEnabled(false).
		skyViewinfoOverlay.setCompactMode(true);
		//create sky view
		skyView = new SkyViewRenderer(context, null);
		// Both sides use the screen's shorter side, so the view is square and fits in either
		// orientation.
		skyView.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.getShortSide(context), ScreenMetrics.getShortSide(context)));
		skyView.setGravity(13);
		skyView.setVisibility(View.VISIBLE);
		skyView.setupView(observer, null);
		// The view follows the settings only; touch input is disabled.
		skyView.disableTouch();
		skyView.setSkyViewInformationText(skyViewinfoOverlay);
		skyViewinfoOverlay.attach();
		skyViewinfoOverlay.setDisplayEnabled(false);

		skyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				skyView.getFOV();
			}
		});
	}

	//region EphemerisPage implementation

	@Override
	public View createView() {
		return skyView;
	}

	@Override
	public void onShow() {
		super.onShow();
		if (skyView != null) {
			skyView.unregisterListeners();
			skyView.pause();
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		if (skyView != null) {
			skyView.refreshSkyListeners();
			skyView.enableRendering();
			// Redraws for the settings' current time before the zoom, selection and centre are
			// changed.
			skyView.onItemChanged(settings.getDateTime(), false);

			settings.setZoom(4.0f, true, false, true);
			settings.setZoom(settings.getZoom(), true, false, true);
			// Marks this card's object as the selected object in the shared settings.
			settings.selectObject(data, null);

			// resume runs after zoom and selection are set, and listeners are registered only at
			// the very end, after the centre has moved.
			skyView.resume();

			//center sky view
			Coordinates radec = new Coordinates();
			// The object's position at the settings' time is converted to right ascension and
			// declination with the default renderer. Those values become the projection centre, so
			// the object sits in the middle of the view.
			Coordinates xyz = data.getPosition(settings.getDateTime());
			CelestialMath.computePositionFromPoint(settings.getDateTime(), xyz, radec, ObjectCoordinatesManager.defaultRenderer);
			settings.setProjectionCenter(radec.getRightAscension(), radec.getDeclination(), 0, true);

			skyView.registerListeners();
		}
	}

	@Override
	public void update(DatePosition datePosition) {

		// The renderer redraws for the given date, but the re-centring below uses the settings'
		// time, not datePosition.
		skyView.onItemChanged(datePosition, false);

		//center sky view
		Coordinates radec = new Coordinates();
		// Same conversion as in onHide: position to right ascension and declination, then used as
		// the projection centre.
		Coordinates xyz = data.getPosition(settings.getDateTime());
		CelestialMath.computePositionFromPoint(settings.getDateTime(), xyz, radec, ObjectCoordinatesManager.defaultRenderer);
		settings.setProjectionCenter(radec.getRightAscension(), radec.getDeclination(), 0, true);
	}

	@Override
	public void bindData(EphemerisData ephemerisData) {

	}

	//endregion


	@Override
	public void accept(DatePosition s) {

	}
}
