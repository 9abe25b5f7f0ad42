/*
 * Shows the same three general values, the equation of time, the Julian date and the sidereal
 * time, as a plain table. The page sets its own title and help resource, and the caller chooses
 * its page type. createView builds the table once and returns the same view on later calls.
 * bindData writes GeneralDataLoader.GeneralData values into rows keyed by ObjectField, so
 * createView must have run first.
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
 * General Data Table View
 *
 * Table view for information on:
 *  - Equation Of Time
 *  - Julian Date
 *  - Sidereal Time at Location
 *
 */
public class GeneralDataTableView extends EphemerisPage {
    private TableView table;

    public GeneralDataTableView(Context context, CelestialObject site, DatePositionModel settings, boolean showDate, int pagetype) {
        // Here the page type comes from the caller, while the other pages in this package pass 1.
        super(context, site, settings, showDate, pagetype);

        title = context.getString(R.string.GeneralData);
        helpRawId = R.raw.help_general_ephemeris;
    }

    @Override
    public View createView() {
        // Later calls skip the setup and return the table built the first time.
        if (table == null) {
            table = new TableView(context, null);
            table.setVerticalScroll(false);

            InfoItemList headers = new InfoItemList(context, true);
            headers.addHeaderItem(ObjectField.EquationOfTime);
            headers.addHeaderItem(ObjectField.JulianDate);
            headers.addHeaderItem(ObjectField.SiderealTime);

            InfoItemList footers = new InfoItemList(context);
            footers.addHtmlItem(context.getString(R.string.EmptyString));

            table.setCellGravity(Gravity.LEFT);
            table.setVerticalFieldPadding(1);
            table.setAutoColor(true);
            table.setDataWithTags(headers, footers, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }

        return table;
    }

    @Override
    public void update(DatePosition date) {
    }

    @Override
    public void bindData(EphemerisData info) {
        // A null info throws on the first field read; any other EphemerisData subtype throws
        // ClassCastException.
        GeneralDataLoader.GeneralData data = (GeneralDataLoader.GeneralData) info;

        table.setCellNumber(ObjectField.EquationOfTime, data.equationOfTime);
        table.setCellNumber(ObjectField.JulianDate, data.julianDate);
        table.setCellNumber(ObjectField.SiderealTime, data.siderealTime);
    }
}
