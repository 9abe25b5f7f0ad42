/*
 * Page with a nine-row table, from magnitude down to variability, and one value column. createView
 * builds the table once. bindData casts the loaded data to PlanetInfoLoader.PlanetInfo and writes
 * one field into each row, found by its ObjectField: numbers through setCellNumber and text
 * through setCellObject. update is empty, so the values change only on bindData, which needs
 * createView to have run first.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.table.TableView;

public class PhysicalDataView extends EphemerisPage {
    private TableView table;

    public PhysicalDataView(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean editMode) {
        super(context, celestialObject, datePositionModel, editMode, 1);
        this.title = context.getString(R.string.PhysicalData);
        this.helpRawId = R.raw.help_physical_star;
    }

    @Override
    public View createView() {
        // Built once and kept. Later calls return the same table, which bindData writes into.
        if (this.table == null) {
            this.table = new TableView(this.context, null);
            this.table.setVerticalScroll(false);
            // Rows appear in the order of the addHeaderItem calls below.
            InfoItemList infoItemList = new InfoItemList(this.context, true);
            infoItemList.addHeaderItem(ObjectField.Magnitude);
            infoItemList.addHeaderItem(ObjectField.DistanceLy);
            infoItemList.addHeaderItem(ObjectField.Parallax);
            infoItemList.addHeaderItem(ObjectField.SpectralType);
            infoItemList.addHeaderItem(ObjectField.SurfaceTempK);
            infoItemList.addHeaderItem(ObjectField.MagnitudeBV);
            infoItemList.addHeaderItem(ObjectField.RadialVelocity);
            infoItemList.addHeaderItem(ObjectField.Binary);
            infoItemList.addHeaderItem(ObjectField.Variable);
            InfoItemList infoItemList2 = new InfoItemList(this.context);
            // A single value column headed by the EmptyString resource.
            infoItemList2.addHtmlItem(this.context.getString(R.string.EmptyString));
            // 3 is Gravity.LEFT, so labels and values are left-aligned.
            this.table.setCellGravity(3);
            this.table.setVerticalFieldPadding(1);
            this.table.setAutoColor(true);
            this.table.setDataWithTags(infoItemList, infoItemList2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }
        return this.table;
    }

    @Override
    public void update(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData ephemerisData) {
        // The cast throws ClassCastException if data from another loader is passed.
        PlanetInfoLoader.PlanetInfo planetInfo = (PlanetInfoLoader.PlanetInfo) ephemerisData;
        this.table.setCellNumber(ObjectField.Magnitude, planetInfo.elongation);
        this.table.setCellNumber(ObjectField.DistanceLy, planetInfo.julianDate);
        this.table.setCellNumber(ObjectField.Parallax, planetInfo.radius);
        // setCellObject takes the text fields, and setCellNumber the numeric ones.
        this.table.setCellObject(ObjectField.SpectralType, planetInfo.name);
        this.table.setCellNumber(ObjectField.SurfaceTempK, planetInfo.distance);
        this.table.setCellNumber(ObjectField.MagnitudeBV, planetInfo.declination);
        this.table.setCellNumber(ObjectField.RadialVelocity, planetInfo.rightAscension);
        this.table.setCellObject(ObjectField.Binary, planetInfo.constellation);
        this.table.setCellObject(ObjectField.Variable, planetInfo.riseSetInfo);
    }
}
