/*
 * Card whose view is a table supplied by the object itself through getTable, built on the first
 * createView and returned again afterwards. update and bindData do nothing, so this card never
 * refreshes the table's contents.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.table.TableView;

public class OrbitalElementsCard extends EphemerisPage {
	TableView tableView;

	public OrbitalElementsCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);
		title = context.getString(R.string.OrbitalElements);
		helpRawId = -1;
	}

	@Override
	public void update(DatePosition dt) {

	}

	@Override
	public View createView() {
		if (tableView == null) {
			// getTable is called once per card; later createView calls return the same table
			// instance.
			tableView = data.getTable(context);
		}
		return tableView;
	}

	@Override
	public void bindData(EphemerisData ephemerisData) {

	}

}
