/*
 * Card with no celestial object that shows a SolarActivityDashboardView inflated from a layout.
 * createView inflates and initialises the dashboard on the first call and returns the same
 * instance afterwards. refresh passes the date and position to the dashboard once it exists, and
 * applyData ignores loaded data.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.Objects;

public final class SolarActivityCard extends EphemerisCard {

	private SolarActivityDashboardView dashboardView;

	public SolarActivityCard(Context context, DatePositionModel observer, boolean compact, int columns) {
		// Passes null as the object, so the base class leaves ephemeris null for this card.
		super(context, null, observer, compact, columns);
		this.title = context.getString(R.string.SolarActivity);
		this.helpResId = -1;
	}

	@Override
	public View createView() {
		if (this.dashboardView == null) {
			View view = LayoutInflater.from(this.context).inflate(R.layout.solar_activity_dashboard, null);
			this.dashboardView = (SolarActivityDashboardView) view.findViewById(R.id.solarActivityDashboardView);
			// Fails at once with NullPointerException if the inflated layout has no view with the
			// solarActivityDashboardView id.
			Objects.requireNonNull(dashboardView);
			this.dashboardView.initialize();
		}
		SolarActivityDashboardView dashboard = this.dashboardView;
		Objects.requireNonNull(dashboard);
		return dashboard;
	}

	@Override
	public void refresh(DatePosition datePosition) {
		SolarActivityDashboardView dashboard = this.dashboardView;
		// Before createView has run there is no dashboard, and the refresh is dropped.
		if (dashboard != null) {
			dashboard.setDatePosition(datePosition);
		}
	}

	@Override
	public void applyData(EphemerisData mydata) {
	}
}
