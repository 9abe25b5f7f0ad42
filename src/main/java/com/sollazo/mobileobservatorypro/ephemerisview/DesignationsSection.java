/*
 * Wraps the object's designation subtitle, parsed as HTML, in a titled information section, or
 * yields no view when the subtitle is empty. update and bindData do nothing, so the text reflects
 * the data at creation.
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
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;

public class DesignationsSection extends EphemerisPage {

	public DesignationsSection(Context context, CelestialObject object,
			DatePositionModel settings, boolean showDate) {
		super(context, object, settings, showDate, 1);

	}

	@Override
	public View createView() {
		TextView text = new TextView(context);
		text.setTextAppearance(context, R.style.TextViewTableRowHeader);
		// These are plain pixel values, not converted from dp.
		text.setPadding(4, 4, 4, 4);

		String designations = data.getSubtitle();
		// Callers get null here and must skip the section.
		if(designations.length()  == 0)return null;
		text.setText(Html.fromHtml(designations));
		return new EphemerisInformationSectionView(context, null, R.string.Designations, text, true, -1, showDate, true);
	}

	@Override
	public void update(DatePosition date) {

	}

	@Override
	public void bindData(EphemerisData data) {

	}
}
