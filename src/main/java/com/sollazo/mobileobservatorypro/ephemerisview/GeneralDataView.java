/*
 * Card with a three-row table of equation of time, Julian date and sidereal time. createView
 * builds the table once, with ObjectField row labels and a single value column. applyData then
 * writes the numbers from GeneralDataLoader's GeneralData into the rows for those fields. refresh
 * is empty, so the values change only when applyData runs again, and applyData needs createView to
 * have run first.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

public class GeneralDataView extends EphemerisCard {
    private TableView table;

    public GeneralDataView(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean editMode, int columns) {
        super(context, celestialObject, datePositionModel, editMode, columns);
        this.title = context.getString(R.string.GeneralData);
        this.helpResId = R.raw.help_general_ephemeris;
    }

    @Override
    public View createView() {
        // Built once and kept. Later calls return the same table, which applyData writes into.
        if (this.table == null) {
            this.table = new TableView(this.context, null);
            this.table.setVerticalScroll(false);
            InfoItemList infoItemList = new InfoItemList(this.context, true);
            infoItemList.addHeaderItem(ObjectField.EquationOfTime);
            infoItemList.addHeaderItem(ObjectField.JulianDate);
            infoItemList.addHeaderItem(ObjectField.SiderealTime);
            InfoItemList infoItemList2 = new InfoItemList(this.context);
            // A single value column whose header is the EmptyString resource.
            infoItemList2.addHtmlItem(this.context.getString(R.string.EmptyString));
            // 3 is Gravity.LEFT, so labels and values are left-aligned.
            this.table.setCellGravity(3);
            this.table.setVerticalFieldPadding(1);
            this.table.setAutoColor(true);
            // The card is half the screen wide: the small table styles keep the Julian date on one line.
            this.table.setDataWithTags(infoItemList, infoItemList2, null, R.style.TextViewTableRowHeaderSmall, R.style.TextViewTableCellSmall, null, null);
            // A gap between each label and its value.
            for (int row = 1; row < this.table.cells.length - 1; row++) {
                // Starts at row 1, past the column header, and stops before the last row of cells.
                // The 6 dp is converted to pixels for the device density.
                this.table.cells[row][0].setPadding(DisplayUtils.dpToPixels(6.0F), 1, 2, 1);
            }
        }
        return this.table;
    }

    @Override
    public void refresh(DatePosition datePosition) {
    }

    @Override
    public void applyData(EphemerisData ephemerisData) {
        GeneralDataLoader.GeneralData generalData = (GeneralDataLoader.GeneralData) ephemerisData;
        // Each value goes to the row labelled with the same ObjectField in createView.
        this.table.setCellNumber(ObjectField.EquationOfTime, generalData.equationOfTime);
        this.table.setCellNumber(ObjectField.JulianDate, generalData.julianDate);
        this.table.setCellNumber(ObjectField.SiderealTime, generalData.siderealTime);
    }
}
