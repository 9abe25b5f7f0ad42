/*
 * Shows a deep-sky object's DeepSkyData as a two-column table. createView makes the TableView
 * once, and the first bindData picks which rows exist from the values that are known. Every
 * bindData then writes those values into the cells. createView must run before bindData, since
 * bindData uses tableView, and update does nothing because the values do not depend on time.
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
 * The physical data page for deep sky objects.
 */
public class DeepSkyPhysicalDataPage extends EphemerisPage {



    private TableView tableView;
    /**
     * Rows chosen on the first bind; it stays null until then, which is how bindData knows to
     * build the table.
     */
    InfoItemList tableData;

    public DeepSkyPhysicalDataPage(Context context,
                                   CelestialObject data, DatePositionModel settings, boolean showDate) {
        super(context, data, settings, showDate, 1);
        title = context.getString(R.string.PhysicalData);
        helpRawId = R.raw.help_physical_deepsky;
    }

    @Override
    public View createView() {
        if (tableView == null) {
            tableView = new TableView(context, null);
        }
        return tableView;
    }

    @Override
    public void update(DatePosition position) {

    }

    @Override
    public void bindData(EphemerisData data) {
        // Throws ClassCastException for data other than DeepSkyData.
        DeepSkyInfoPage.DeepSkyData deepSkyData = (DeepSkyInfoPage.DeepSkyData) data;

        // The row set is fixed on the first call; later calls only refresh cell values.
        if (tableData == null) {
            // Setup lists
            tableData = new InfoItemList(context, true);
            tableView.clearTable();
            tableView.setVerticalScroll(false);

            // Only rows with known values are shown
            if (deepSkyData.distanceLy > 0f) {
                tableData.addHeaderItem(ObjectField.DistanceLy);
            }
            // Magnitudes at or below -30 are treated as unknown; for example 8.5 gets a row while
            // -30 does not.
            if (deepSkyData.magnitude > -30f) {
                tableData.addHeaderItem(ObjectField.Magnitude);
            }
            if (deepSkyData.sizeDeepSky.length() > 0) {
                tableData.addHeaderItem(ObjectField.SizeDeepSky);
            }
            if (deepSkyData.type.length() > 0) {
                tableData.addHeaderItem(ObjectField.Type);
            }
            if (deepSkyData.deepSkySubType.length() > 0) {
                tableData.addHeaderItem(ObjectField.DeepSkySubType);
            }
            if (deepSkyData.numberOfStars > 0) {
                tableData.addHeaderItem(ObjectField.NumberOfStars);
            }
            // The header has one empty item, so the column has no visible title.
            InfoItemList header = new InfoItemList(context);
            header.addHtmlItem(context.getString(R.string.EmptyString));

            tableView.setCellGravity(Gravity.LEFT);
            tableView.setVerticalFieldPadding(1);
            tableView.setAutoColor(true);
            // The setCell calls below address rows by the same ObjectField values added here as
            // header items.
            tableView.setDataWithTags(tableData, header, null, R.style.TextViewTableRowHeader,
                    R.style.TextViewTableCell, null, null);
        }

        // The same tests as in the row setup guard each write.
        if (deepSkyData.distanceLy > 0f) {
            tableView.setCellNumber(ObjectField.DistanceLy, deepSkyData.distanceLy);
        }
        if (deepSkyData.magnitude > -30f) {
            // Magnitude is written with the flag set to true, unlike the other numeric cells.
            tableView.setCellNumberWithFlag(ObjectField.Magnitude, deepSkyData.magnitude, true);
        }
        if (deepSkyData.sizeDeepSky.length() > 0) {
            tableView.setCellObject(ObjectField.SizeDeepSky, deepSkyData.sizeDeepSky);
        }
        if (deepSkyData.type.length() > 0) {
            tableView.setCellObject(ObjectField.Type, deepSkyData.type);
        }
        if (deepSkyData.deepSkySubType.length() > 0) {
            tableView.setCellObject(ObjectField.DeepSkySubType, deepSkyData.deepSkySubType);
        }
        if (deepSkyData.numberOfStars > 0) {
            tableView.setCellNumber(ObjectField.NumberOfStars, deepSkyData.numberOfStars);
        }
    }

}
