/*
 * Page that shows the object's secondary table inside an EphemerisInformationSectionView titled
 * PhysicalData. It uses no loaded data, so bindData and update do nothing and createView supplies
 * all the content.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;

public class PhysicalDataSectionView extends EphemerisPage {
	
	public PhysicalDataSectionView(Context context, CelestialObject model, DatePositionModel settings, boolean lastItem)
	{
		super(context, model, settings, lastItem, 1);
	}

	@Override
	public void bindData(EphemerisData result) { }

	@Override
	public void update(DatePosition datePosition) { }

	@Override
	public View createView() {
		// Builds a new section view on every call. data and showDate are not declared here, so
		// they come from EphemerisPage.
		return new EphemerisInformationSectionView(context, null, R.string.PhysicalData, data.getSecondaryTable(context), true, -1, showDate, true);
	}

}
