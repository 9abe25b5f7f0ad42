/*
 * Page that shows the object's secondary table under the PhysicalData title. It takes no loader
 * data, so bindData and update are empty.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.table.TableView;

public class PhysicalDataTableView extends EphemerisPage {
	
	TableView table;
	
	public PhysicalDataTableView(Context context, CelestialObject model, DatePositionModel settings, boolean lastItem)
	{
		super(context, model, settings, lastItem, 1);
		title = context.getString(R.string.PhysicalData);
		helpRawId = -1;
	}

	@Override
	public void bindData(EphemerisData result) { }

	@Override
	public void update(DatePosition datePosition) { }

	@Override
	public View createView() {
		if(table == null) {
			// The table is fetched once and the same instance is returned afterwards, so data must
			// be usable by the first createView call.
			table = data.getSecondaryTable(context);
		}
		
		return table;
	}

}
