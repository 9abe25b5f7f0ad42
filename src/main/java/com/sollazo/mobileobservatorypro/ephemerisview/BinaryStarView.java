/*
 * Shows a binary star's data from BinaryDataLoader as a page: a description text and two tables,
 * one for entries flagged visible and one for the rest. createView inflates the layout once and
 * configures both tables the same way. bindData writes into those views, so it must run after
 * createView. Each table gets its row labels from the entries' epoch strings and six shared column
 * headers. Its cells are then filled by iterating the entries again in the same order, so row n
 * matches the n-th entry of that group. A table with nothing to show is hidden.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.SatelliteDisplayData;
import com.sollazo.mobileobservatorypro.table.TableView;

import java.util.Iterator;

public class BinaryStarView extends EphemerisPage {
    private TextView infoText;
    private TableView nonPhysicalTable;
    private TableView physicalTable;
    View rootView;

    public BinaryStarView(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean editMode) {
        super(context, celestialObject, datePositionModel, editMode, 1);
        this.title = context.getString(R.string.BinarySystem);
        this.helpRawId = -1;
    }

    @Override
    public View createView() {
        // Built once. Later calls return the same root, so infoText and both table fields keep
        // pointing at the views on screen.
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(this.context).inflate(R.layout.binary_information, null);
            this.infoText = (TextView) this.rootView.findViewById(R.id.textViewInfo);
            this.physicalTable = (TableView) this.rootView.findViewById(R.id.tableViewPhysical);
            this.physicalTable.setVerticalScroll(false);
            // 17 is Gravity.CENTER, so cell text is centred; the non-physical table below gets
            // identical settings.
            this.physicalTable.setCellGravity(17);
            this.physicalTable.setVerticalFieldPadding(1);
            this.physicalTable.setAutoColor(true);
            this.nonPhysicalTable = (TableView) this.rootView.findViewById(R.id.tableViewNotPhysical);
            this.nonPhysicalTable.setVerticalScroll(false);
            this.nonPhysicalTable.setCellGravity(17);
            this.nonPhysicalTable.setVerticalFieldPadding(1);
            this.nonPhysicalTable.setAutoColor(true);
        }
        return this.rootView;
    }

    @Override
    public void update(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData ephemerisData) {
        BinaryDataLoader.BinaryData binaryData = (BinaryDataLoader.BinaryData) ephemerisData;
        // With no entries nothing is touched, so the views keep what createView or an earlier bind
        // left.
        if (binaryData.componentCount > 0) {
            this.infoText.setText(binaryData.description);
            this.physicalTable.clearTable();
            this.nonPhysicalTable.clearTable();
            // infoItemList holds row labels and is cleared and reused for the second table.
            // infoItemList2 holds the six column headers that both tables share.
            InfoItemList infoItemList = new InfoItemList(this.context);
            InfoItemList infoItemList2 = new InfoItemList(this.context);
            infoItemList2.addHeaderItem(ObjectField.Magnitude1);
            infoItemList2.addHeaderItem(ObjectField.Magnitude2);
            infoItemList2.addHeaderItem(ObjectField.MagnitudeDifference);
            infoItemList2.addHeaderItem(ObjectField.Separation);
            infoItemList2.addHeaderItem(ObjectField.PositionAngleBinary);
            infoItemList2.addHeaderItem(ObjectField.SpectralType);
            // The table is shown only when physicalCount exceeds 1, meaning at least two distinct
            // values among matched entries. Its rows, however, list every entry flagged visible.
            if (binaryData.physicalCount > 1) {
                Iterator<SatelliteDisplayData> connectionHelper = binaryData.components.iterator();
                while (connectionHelper.hasNext()) {
                    SatelliteDisplayData next = connectionHelper.next();
                    if (next.isVisible()) {
                        infoItemList.addHtmlItem(next.getEpoch());
                    }
                }
                this.physicalTable.setCompactMode(true);
                this.physicalTable.setHeader(R.string.PhysicalComponents);
                this.physicalTable.setDataWithTags(infoItemList, infoItemList2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
                // row starts at 1, past the header row, and advances only for visible entries.
                // This is the same filter and order the labels were added with, so values land
                // beside their label.
                int row = 1;
                connectionHelper = binaryData.components.iterator();
                while (connectionHelper.hasNext()) {
                    SatelliteDisplayData next2 = connectionHelper.next();
                    if (next2.isVisible()) {
                        this.physicalTable.cells[row][0].setText(SkyFormatter.formatValue(next2.getAzimuth(), 2));
                        this.physicalTable.cells[row][1].setText(SkyFormatter.formatValue(next2.getElevation(), 2));
                        this.physicalTable.cells[row][2].setText(SkyFormatter.formatValue(next2.getBrightness(), 2));
                        // Altitude is divided by 3600 before formatting, so 5400 is shown as 1.5
                        // through formatArcDegrees.
                        this.physicalTable.cells[row][3].setText(SkyFormatter.formatArcDegrees(next2.getAltitude() / 3600.0f, 2));
                        this.physicalTable.cells[row][4].setText(SkyFormatter.formatDegrees(next2.getMagnitude(), 1));
                        this.physicalTable.cells[row][5].setText(next2.getPurpose());
                        row++;
                    }
                }
            } else {
                // 8 is View.GONE, so the hidden table takes no space in the layout.
                this.physicalTable.setVisibility(8);
            }
            // Shown when some distinct values come only from entries outside the matched set. The
            // rows here are the entries not flagged visible.
            if (binaryData.distinctCount - binaryData.physicalCount > 0) {
                infoItemList.clear();
                Iterator<SatelliteDisplayData> connectionHelper = binaryData.components.iterator();
                while (connectionHelper.hasNext()) {
                    SatelliteDisplayData next = connectionHelper.next();
                    if (!next.isVisible()) {
                        infoItemList.addHtmlItem(next.getEpoch());
                    }
                }
                this.nonPhysicalTable.setCompactMode(true);
                this.nonPhysicalTable.setHeader(R.string.NonPhysicalComponents);
                this.nonPhysicalTable.setDataWithTags(infoItemList, infoItemList2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
                // Same row scheme as the physical table: the header row is skipped, and rows
                // advance only for entries not flagged visible.
                int row = 1;
                Iterator<SatelliteDisplayData> connectionHelper2 = binaryData.components.iterator();
                while (connectionHelper2.hasNext()) {
                    SatelliteDisplayData next = connectionHelper2.next();
                    if (!next.isVisible()) {
                        this.nonPhysicalTable.cells[row][0].setText(SkyFormatter.formatValue(next.getAzimuth(), 2));
                        this.nonPhysicalTable.cells[row][1].setText(SkyFormatter.formatValue(next.getElevation(), 2));
                        this.nonPhysicalTable.cells[row][2].setText(SkyFormatter.formatValue(next.getBrightness(), 2));
                        this.nonPhysicalTable.cells[row][3].setText(SkyFormatter.formatArcDegrees(next.getAltitude() / 3600.0, 2));
                        this.nonPhysicalTable.cells[row][4].setText(SkyFormatter.formatArcDegrees(next.getMagnitude(), 1));
                        this.nonPhysicalTable.cells[row][5].setText(next.getPurpose());
                        row++;
                    }
                }
                // Returning here skips the line that hides the non-physical table.
                return;
            }
            this.nonPhysicalTable.setVisibility(8);
        }
    }
}
