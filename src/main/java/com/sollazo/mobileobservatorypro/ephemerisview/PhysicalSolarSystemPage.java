/*
 * Shows physical values of a solar-system object in a table. createView builds the TableView once
 * with four fixed rows plus the rows the object adds through addExtras. bindData fills the four
 * rows from a SunDataLoader.SunData and lets the object fill its own rows. createView must run
 * before bindData, and update does nothing.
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

/**
 * Page with physical data for solar system objects.
 */
public class PhysicalSolarSystemPage extends EphemerisPage {

    private TableView tableView;

    public PhysicalSolarSystemPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate) {
        super(context, data, settings, showDate, 1);
		title = context.getString(R.string.PhysicalEphemeris);
		helpRawId = R.raw.help_physical_solarsystem;
    }

    @Override
    public View createView() {
        if (tableView == null) {
            tableView = new TableView(context, null);
			tableView.setVerticalScroll(false);

			// The rows are fixed here; bindData only writes values into them.
			InfoItemList tableData = new InfoItemList(context, true);
			tableData.addHeaderItem(ObjectField.Magnitude);
			tableData.addHeaderItem(ObjectField.AngularDiameter);
			tableData.addHeaderItem(ObjectField.PhaseAngle);
            tableData.addHeaderItem(ObjectField.IlluminatedFraction);
            // The object appends its own rows after the four fixed ones.
            data.addExtras(context, tableData);

            InfoItemList header = new InfoItemList(context);
            // One empty header item leaves the column untitled.
            header.addHtmlItem(context.getString(R.string.EmptyString));

            tableView.setCellGravity(Gravity.LEFT);
            tableView.setVerticalFieldPadding(2);
			tableView.setAutoColor(true);
            tableView.setDataWithTags(tableData, header, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
					null, null);
        }
        return tableView;
    }

    @Override
    public void update(DatePosition position) {

    }

    @Override
    public void bindData(EphemerisData data) {
        // Throws ClassCastException for data other than SunData.
        SunDataLoader.SunData sdata = (SunDataLoader.SunData) data;
        // Each of the four values is written with the flag set to true.
        tableView.setCellNumberWithFlag(ObjectField.Magnitude, sdata.apparentLatitude, true);
        tableView.setCellNumberWithFlag(ObjectField.AngularDiameter, sdata.siderealHours, true);
        tableView.setCellNumberWithFlag(ObjectField.PhaseAngle, sdata.azimuthDegrees, true);
        tableView.setCellNumberWithFlag(ObjectField.IlluminatedFraction, sdata.progress, true);

		// this.data is the page's CelestialObject, not the parameter, which the local sdata
		// already holds.
		this.data.addTableRows(context, settings, tableView);
    }
}
