/*
 * Shows the equation of time, the Julian date and the sidereal time in a three-row table. The
 * table is wrapped in an EphemerisInformationSectionView panel that carries the title, the help
 * text and the date display. createView builds a new table on every call, and bindData fills it
 * from a GeneralDataLoader.GeneralData. bindData therefore writes to the table from the latest
 * createView call, and must not come before one.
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
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.table.TableView;

/**
 * General Data Section View
 *
 * Section view for information on:
 *  - Equation Of Time
 *  - Julian Date
 *  - Sidereal Time at Location
 *
 */
public class GeneralDataSectionView extends EphemerisPage {
    private TableView table;

    public GeneralDataSectionView(Context context, CelestialObject model, DatePositionModel settings, boolean showDate) {
        super(context, model, settings, showDate, 1);
    }

    @Override
    public View createView() {
        // There is no null check here: each call replaces the table field, so a panel returned by
        // an earlier call no longer receives data.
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
        // The ObjectField header items become row tags that setCellNumber in bindData looks up.
        table.setDataWithTags(headers, footers, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);

        // The table goes inside the panel together with the GeneralData title, the general help
        // resource and the showDate flag from the constructor.
        EphemerisInformationSectionView panel = new EphemerisInformationSectionView(context, null, R.string.GeneralData, table, true, R.raw.help_general_ephemeris, showDate, true);
        return panel;
    }

    @Override
    public void update(DatePosition date) {
    }

    @Override
    public void bindData(EphemerisData info) {
        // A null info throws on the first field read below; any other EphemerisData subtype throws
        // ClassCastException.
        GeneralDataLoader.GeneralData data = (GeneralDataLoader.GeneralData) info;

        table.setCellNumber(ObjectField.EquationOfTime, data.equationOfTime);
        table.setCellNumber(ObjectField.JulianDate, data.julianDate);
        table.setCellNumber(ObjectField.SiderealTime, data.siderealTime);
    }
}
