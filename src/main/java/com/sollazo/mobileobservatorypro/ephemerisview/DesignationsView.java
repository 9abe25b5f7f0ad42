/*
 * A Designations page that shows the data's subtitle as HTML in a single padded TextView. It
 * ignores update and bindData, so the text stays as first built.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class DesignationsView extends EphemerisPage {
	TextView textView;

	public DesignationsView(final Context context, final CelestialObject site,
			final DatePositionModel navModel, final boolean usePosList) {
		super(context, site, navModel, usePosList, 1);

		title = context.getString(R.string.Designations);
		helpRawId = -1;
	}

	@Override
	public View createView() {
		if (textView == null) {
			textView = new TextView(context);
			textView.setTextAppearance(context, R.style.TextViewTableRowHeader);
			textView.setPadding(4, 4, 4, 4);
			final String html = data.getSubtitle();
			// An empty subtitle yields no view, and createView returns null. Since textView stays
			// null, each later call rebuilds the view and checks the subtitle again.
			if (html.length() == 0) {
				textView = null;
			} else {
				textView.setText(Html.fromHtml(html));
			}
		}
		return textView;
	}

	/**
	 * Content comes only from the subtitle read in createView, so a date change leaves it
	 * unchanged.
	 */
	@Override
	public void update(final DatePosition navinst) {
		// do nothing
	}

	@Override
	public void bindData(final EphemerisData data) {
		// do nothing
	}
}
