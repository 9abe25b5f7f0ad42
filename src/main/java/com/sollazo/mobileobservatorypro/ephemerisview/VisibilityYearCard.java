/*
 * Card that draws a year-long visibility bar for the object. createView builds a padded vertical
 * container holding a YearVisibilityBar once. bindData then gives the bar the ObjectPathCalculator
 * and date from VisibilityDataProvider's CalculatorData, so it must follow createView. The title
 * is recomputed from the settings' date on each request, and update does nothing.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.draw.YearVisibilityBar;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

public class VisibilityYearCard extends EphemerisPage {
	com.sollazo.mobileobservatorypro.SkyTimeFormatter formatter;
	private YearVisibilityBar visibilityBar;
	LinearLayout container;

	//region Constructor

	public VisibilityYearCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);

		helpRawId = R.raw.help_visibility_year;
		// The formatter is obtained once, using the observer's date and time at construction.
		formatter = SkyTimeFormatter.getInstance(context, observer.getDateTime());
	}

	//endregion

	@Override
	public String getTitle() {
		// The title spans the current month and the same month one year later; a date in month M
		// of year Y gives M/Y and M/(Y+1).
		MutableDateTime d1 = settings.getDateTime().getDateTime();
		// The copy is advanced so that the settings' own date is left unchanged.
		MutableDateTime d2 = d1.copy();
		d2.add(DurationFieldType.years(), 1);
		return context.getString(R.string.VisibilityYear, formatter.formatMonthYear(d1), formatter.formatMonthYear(d2));
	}

	@SuppressLint("NewApi")
	@Override
	public View createView() {
		if (container == null) {
			container = new LinearLayout(context);
			container.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			container.setOrientation(LinearLayout.VERTICAL);

			// Draw in a software layer
			container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			int padding = DisplayUtils.dpToPixels(4.0f);
			container.setPadding(padding, padding, padding, padding);
			// The bar is 80 dp tall, converted to pixels with the display density, and fills the
			// parent's width; for example, density 2.0 gives 160 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (80 * context.getResources().getDisplayMetrics().density));

			layoutParams.gravity = Gravity.CENTER;
			visibilityBar = new YearVisibilityBar(context, settings);
			container.addView(visibilityBar, layoutParams);
		}
		return container;
	}

	@Override
	public void update(DatePosition dt) {

	}

	@Override
	public void bindData(EphemerisData ephemerisData) {
		// Throws ClassCastException unless the loader delivers
		// VisibilityDataProvider.CalculatorData.
		VisibilityDataProvider.CalculatorData data = (VisibilityDataProvider.CalculatorData) ephemerisData;

		visibilityBar.setCalculator(data.calculator);
		visibilityBar.setDate(data.datePosition);
	}

}
