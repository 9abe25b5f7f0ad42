/*
 * Shows the object's type description as padded text inside a titled information section. The text
 * comes from the bound data's descriptor at the moment createView runs. update and bindData do
 * nothing, so later changes are not shown.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

public class TypeSection extends EphemerisPage {

	public TypeSection(Context context, CelestialObject object,
			DatePositionModel settings, boolean showDate) {
		super(context, object, settings, showDate, 1);
	}

	@Override
	public View createView() {
		TextView text = new TextView(context);
		text.setTextAppearance(R.style.TextViewNormal);
		// Four dp are converted to pixels and applied on every side.
		int padding = DisplayUtils.dpToPixels(4.0f);
		text.setPadding(padding, padding, padding, padding);
		// Data must be set before this call.
		text.setText(data.getDescriptor().getDescription(context));
		return new EphemerisInformationSectionView(context, null, R.string.Type, text, true, -1, showDate, true);
	}

	@Override
	public void update(DatePosition date) {

	}

	@Override
	public void bindData(EphemerisData data) {

	}
}
