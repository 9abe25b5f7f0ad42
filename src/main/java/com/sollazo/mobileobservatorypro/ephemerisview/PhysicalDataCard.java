/*
 * Two-row table card. createView lays out the header rows with an empty value column. bindData
 * later fills both rows from the loaded data, writing into tableView, so createView must run
 * first.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.table.TableView;

public class PhysicalDataCard extends EphemerisPage {
	private TableView tableView;

	public PhysicalDataCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);
		title = context.getString(R.string.PhysicalData);
		helpRawId = R.raw.help_physical_comet;
	}

	@Override
	public View createView() {
		if (tableView == null) {
			//table view
			tableView = new TableView(context, null);
			tableView.setVerticalScroll(false);
			// Each addHeaderItem adds one row tagged with its ObjectField; bindData later
			// addresses cells by these same fields.
			InfoItemList fields = new InfoItemList(context, true);
			fields.addHeaderItem(ObjectField.Magnitude);
			fields.addHeaderItem(ObjectField.PhaseAngle);
			InfoItemList values = new InfoItemList(context);
			// A single empty entry seeds the value column until bindData supplies real numbers.
			values.addHtmlItem(context.getString(R.string.EmptyString));
			tableView.setCellGravity(Gravity.LEFT);
			tableView.setVerticalFieldPadding(1);
			tableView.setAutoColor(true);
			tableView.setDataWithTags(fields, values, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		return tableView;
	}

	@Override
	public void update(DatePosition dt) {

	}

	@Override
	public void bindData(EphemerisData ephemerisData) {
		// The cast requires that the loader delivers PositionAngleView.PositionAngleData.
		PositionAngleView.PositionAngleData data = (PositionAngleView.PositionAngleData) ephemerisData;

		// Cells are found by ObjectField tag, so this works regardless of the row order set up in
		// createView.
		tableView.setCellNumberWithFlag(ObjectField.Magnitude, data.angle, true);
		tableView.setCellNumberWithFlag(ObjectField.PhaseAngle, data.angleDegrees, true);
	}

}
