/*
 * Shows a text alert about artificial satellite data, or hides itself, based on the satellite
 * loader's freshness checks. createView builds one TextView and returns that same instance on
 * later calls. update writes into that view, so createView must run before update.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

public class AlertSection extends EphemerisPage {

	TextView alertText;

	public AlertSection(Context context, CelestialObject object,
			DatePositionModel settings, boolean showDate) {
		super(context, object, settings, showDate, 1);
		title = context.getString(R.string.Alert);
		helpRawId = -1;

	}

	@Override
	public View createView() {
		// Built only once, so every caller gets the same view.
		if (alertText == null) {
			alertText = new TextView(context);
			alertText.setTextAppearance(R.style.TextViewNormal);
			int padding = DisplayUtils.dpToPixels(4.0f);
			alertText.setPadding(padding, padding, padding, padding);
		}
		return alertText;
	}

	@Override
	public void update(DatePosition date) {
		// Stale data takes priority over the date check. Otherwise the section hides only when the
		// model's date is near the data, and the date argument itself is not read.
		if (!SatelliteFileLoader.isSatelliteDateRecent(context)) {
			alertText.setText(R.string.ArtificialSatelliteDataNotUpToDateDescription);
			setVisible(true);
		} else
			if (SatelliteFileLoader.isSatelliteDateNear(context,
				settings.getDateTime())) {
			setVisible(false);
		} else {
			alertText.setText(R.string.ArtificialSatelliteOutsideDateRangeDescription);
			setVisible(true);
		}
	}

	@Override
	public void bindData(EphemerisData data) {

	}
}
