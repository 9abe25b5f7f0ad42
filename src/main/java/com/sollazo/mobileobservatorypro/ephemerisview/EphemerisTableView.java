/*
 * Builds one table of an object's position values and fills it from a
 * PositionDataLoader.PositionData. createView picks the rows: heliocentric ecliptic coordinates,
 * distance to the Sun and elongation appear only when showHelioColumns holds. bindData writes
 * values into cells addressed by the same ObjectField entries and tests showHelioColumns again, so
 * the rows built and the cells filled match only while that test gives the same answer both times.
 * createView must run before bindData, which writes into the table it built.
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
 * Ephemeris Table View
 *
 *
 * Shows the position data of an object in a table
 *
 */
public class EphemerisTableView extends EphemerisPage {
    private TableView table;

    public EphemerisTableView(Context context, CelestialObject site, DatePositionModel settings, boolean showDate) {
        // Passes page type 1; the title and help resource are set after the base constructor
        // returns.
        super(context, site, settings, showDate, 1);

        title = context.getString(R.string.Ephemeris);
        helpRawId = R.raw.help_position_solarsystem;

    }

    /**
     * Any category other than 0 turns the heliocentric rows on; this reads data held by
     * EphemerisPage, so data must already be set when createView runs.
     */
    private boolean showHelioColumns() {
        return (data.getCategory() != 0);
    }

    @Override
    public View createView() {
        // The table is built only on the first call and reused after that, so the rows chosen then
        // stay even if the category changes later.
        if (table == null) {
            table = new TableView(context, null);
            table.setVerticalScroll(false);

            InfoItemList headers = new InfoItemList(context, true);
            headers.addHeaderItem(ObjectField.Constellation);
            headers.addHeaderItem(ObjectField.RAGeo);
            headers.addHeaderItem(ObjectField.DeclinationGeo);
            headers.addHeaderItem(ObjectField.RATopo);
            headers.addHeaderItem(ObjectField.DeclinationTopo);
            headers.addHeaderItem(ObjectField.EclipticLongitudeGeo);
            headers.addHeaderItem(ObjectField.EclipticLatitudeGeo);
            if (showHelioColumns()) {
                headers.addHeaderItem(ObjectField.EclipticLongitudeHelio);
                headers.addHeaderItem(ObjectField.EclipticLatitudeHelio);
            }
            headers.addHeaderItem(ObjectField.Distance);
            // This row and Distance are both filled from distanceEarth in bindData.
            headers.addHeaderItem(ObjectField.DistanceEarthAU);
            if (showHelioColumns()) {
                // This row and DistanceAU are both filled from distanceSun in bindData.
                headers.addHeaderItem(ObjectField.DistanceSun);
                headers.addHeaderItem(ObjectField.DistanceAU);
            }
            headers.addHeaderItem(ObjectField.HourAngle);
            headers.addHeaderItem(ObjectField.Azimuth);
            headers.addHeaderItem(ObjectField.Altitude);
            if (showHelioColumns()) {
                headers.addHeaderItem(ObjectField.Elongation);
            }
            headers.addHeaderItem(ObjectField.AngularVelocity);

            InfoItemList footers = new InfoItemList(context);
            // The footer holds a single HTML item made from the EmptyString resource.
            footers.addHtmlItem(context.getString(R.string.EmptyString));

            table.setCellGravity(Gravity.LEFT);
            table.setVerticalFieldPadding(1);
            table.setAutoColor(true);
            // Registers the header items as row tags, so the later setCell calls can address rows
            // by ObjectField.
            table.setDataWithTags(headers, footers, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }

        return table;
    }

    @Override
    public void update(DatePosition date) {
    }

    @Override
    public void bindData(EphemerisData info) {
        // A null result leaves the cells showing whatever they held before.
        if (info == null) {
            return;
        }
        // Any EphemerisData other than PositionData throws ClassCastException here.
        PositionDataLoader.PositionData data = (PositionDataLoader.PositionData) info;

        table.setCellObject(ObjectField.Constellation, data.constellation);
        table.setCellNumberWithFlag(ObjectField.RAGeo, data.raGeo, true);
        table.setCellNumberWithFlag(ObjectField.DeclinationGeo, data.declinationGeo, true);
        table.setCellNumberWithFlag(ObjectField.RATopo, data.raTopo, true);
        table.setCellNumberWithFlag(ObjectField.DeclinationTopo, data.declinationTopo, true);
        table.setCellNumberWithFlag(ObjectField.EclipticLongitudeGeo, data.eclipticLongitudeGeo, true);
        table.setCellNumberWithFlag(ObjectField.EclipticLatitudeGeo, data.eclipticLatitudeGeo, true);
        if (showHelioColumns()) {
            table.setCellNumberWithFlag(ObjectField.EclipticLongitudeHelio, data.eclipticLongitudeHelio, true);
            table.setCellNumberWithFlag(ObjectField.EclipticLatitudeHelio, data.eclipticLatitudeHelio, true);
        }
        table.setCellNumberWithFlag(ObjectField.Distance, data.distanceEarth, true);
        // Takes the same value as the Distance row above.
        table.setCellNumberWithFlag(ObjectField.DistanceEarthAU, data.distanceEarth, true);
        if (showHelioColumns()) {
            table.setCellNumberWithFlag(ObjectField.DistanceSun, data.distanceSun, true);
            // Takes the same value as the DistanceSun row above.
            table.setCellNumberWithFlag(ObjectField.DistanceAU, data.distanceSun, true);
        }
        table.setCellNumberWithFlag(ObjectField.HourAngle, data.hourAngle, true);
        table.setCellNumberWithFlag(ObjectField.Azimuth, data.azimuth, true);
        table.setCellNumberWithFlag(ObjectField.Altitude, data.altitude, true);
        if (showHelioColumns()) {
            table.setCellNumberWithFlag(ObjectField.Elongation, data.elongation, true);
        }
        table.setCellNumberWithFlag(ObjectField.AngularVelocity, data.angularVelocity, true);
    }
}
