/*
 * Shows a six-row table of position values for the object. createView builds the table once, with
 * header rows keyed by ObjectField and a single blank value. bindData later writes each row's
 * value from the PositionData produced by an EphemerisPositionLoader. update does nothing, so
 * values change only through bindData.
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

public class EphemerisTableSection extends EphemerisPage {
	
	private TableView table;
	
	public EphemerisTableSection(Context context, CelestialObject model, DatePositionModel settings, boolean lastItem)
	{
		super(context, model, settings, lastItem, 1);
		title = context.getString(R.string.Ephemeris);
		helpRawId = R.raw.help_position;
	}

	@Override
	public View createView() {
		// The table is built once and reused, so repeated createView calls return the same table
		// with its current values.
		if(table == null) {
			table = new TableView(context, null);
			table.setVerticalScroll(false);
			
			// The header items also act as row tags, and bindData addresses cells by the same
			// ObjectField values. A field added here needs a matching line in bindData.
			InfoItemList fieldList = new InfoItemList(context, true);
			fieldList.addHeaderItem(ObjectField.Constellation);
			fieldList.addHeaderItem(ObjectField.RAGeo);
			fieldList.addHeaderItem(ObjectField.DeclinationGeo);
			fieldList.addHeaderItem(ObjectField.HourAngle);
			fieldList.addHeaderItem(ObjectField.Azimuth);
			fieldList.addHeaderItem(ObjectField.Altitude);
			
			InfoItemList valueList = new InfoItemList(context);
			// One empty HTML value fills the value column until bindData sets the real ones.
			valueList.addHtmlItem(context.getString(R.string.EmptyString));

			table.setCellGravity(Gravity.LEFT);
			table.setVerticalFieldPadding(1);
			table.setAutoColor(true);
			table.setDataWithTags(fieldList, valueList, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		
		return table;
	}
	
	@Override
	public void bindData(EphemerisData result) {
		// The cast requires the owner to produce PositionData. createView must have run first,
		// because table is null before it does.
		EphemerisPositionLoader.PositionData data = (EphemerisPositionLoader.PositionData)result;
		// The constellation cell receives the body object itself, while the other five rows
		// receive numbers.
		table.setCellObject(ObjectField.Constellation, data.body);
		table.setCellNumberWithFlag(ObjectField.RAGeo, data.rightAscensionHours, true);
		table.setCellNumberWithFlag(ObjectField.DeclinationGeo, data.declination, true);
		table.setCellNumberWithFlag(ObjectField.HourAngle, data.transitTimeHours, true);
		table.setCellNumberWithFlag(ObjectField.Azimuth, data.azimuthDegrees, true);
		table.setCellNumberWithFlag(ObjectField.Altitude, data.altitudeDegrees, true);
	}

	@Override
	public void update(DatePosition datePosition) { }

}
