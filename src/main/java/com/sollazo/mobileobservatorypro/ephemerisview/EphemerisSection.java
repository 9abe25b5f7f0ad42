/*
 * Builds a two-column table with eleven rows labelled by object fields, then fills each row's
 * value from computed celestial data. createView creates the table only once and bindData writes
 * into it, so createView must run before bindData. update does nothing, so values change only when
 * new data is bound.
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

public class EphemerisSection extends EphemerisPage {

	private TableView table;

	public EphemerisSection(Context context, CelestialObject object,
			DatePositionModel settings, boolean showDate) {
		super(context, object, settings, showDate, 1);
		title = context.getString(R.string.Ephemeris);
		helpRawId = -1;
	}

	@Override
	public View createView() {
		// The table is reused across calls so that bound values land in the same table.
		if(table == null){
			table = new TableView(context,null);
			table.setVerticalScroll(false);

			// Row order here is the display order. Every field added here must also be set in
			// bindData, or its cell keeps the placeholder.
			InfoItemList data = new InfoItemList(context, true);
			data.addHeaderItem(ObjectField.RAGeo);
			data.addHeaderItem(ObjectField.DeclinationGeo);

			data.addHeaderItem(ObjectField.RATopo);
			data.addHeaderItem(ObjectField.DeclinationTopo);

			data.addHeaderItem(ObjectField.AltitudeSatellite);
			data.addHeaderItem(ObjectField.DistanceSatelliteTopo);

			data.addHeaderItem(ObjectField.Velocitykmh);

			data.addHeaderItem(ObjectField.Azimuth);
			data.addHeaderItem(ObjectField.Altitude);

			data.addHeaderItem(ObjectField.PhaseAngle);
			data.addHeaderItem(ObjectField.Magnitude);

			// A single placeholder item fills the value column until data is bound.
			InfoItemList empty = new InfoItemList(context);
			empty.addHtmlItem(context.getString(R.string.EmptyString));

			table.setCellGravity(Gravity.LEFT);
			table.setVerticalFieldPadding(1);
			table.setAutoColor(true);
			table.setDataWithTags(data, empty, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		return table;
	}

	@Override
	public void update(DatePosition date) {

	}

	@Override
	public void bindData(EphemerisData data) {
		// Any other EphemerisData subtype throws ClassCastException, and null data leaves the
		// table unchanged.
		CelestialInfo.CelestialData d = (CelestialInfo.CelestialData)data;
		if(d == null) return;

		table.setCellNumberWithFlag(ObjectField.RAGeo, d.rightAscensionGeocentric, true);
		table.setCellNumberWithFlag(ObjectField.DeclinationGeo, d.declinationGeocentric, true);
		table.setCellNumberWithFlag(ObjectField.RATopo, d.rightAscension, true);
		table.setCellNumberWithFlag(ObjectField.DeclinationTopo, d.declination, true);
		table.setCellNumberWithFlag(ObjectField.AltitudeSatellite, d.apogee, true);
		table.setCellNumberWithFlag(ObjectField.DistanceSatelliteTopo, d.distance, true);
		table.setCellNumberWithFlag(ObjectField.Velocitykmh, d.velocity, true);
		table.setCellNumberWithFlag(ObjectField.Azimuth, d.azimuth, true);
		table.setCellNumberWithFlag(ObjectField.Altitude, d.altitude, true);
		// The phase angle row receives the data's noValue field.
		table.setCellNumberWithFlag(ObjectField.PhaseAngle, d.noValue, true);
		table.setCellNumberWithFlag(ObjectField.Magnitude, d.magnitude, true);

	}
}
