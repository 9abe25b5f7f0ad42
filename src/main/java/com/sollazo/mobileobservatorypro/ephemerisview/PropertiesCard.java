/*
 * Satellite properties table. createView lays out fourteen tagged rows with one empty value.
 * update fills them from two sources: the satellite database record for descriptive fields and the
 * satellite object for orbital numbers. update casts the card's object to ArtificialSatellite2 and
 * writes into tableView, so it needs a satellite and a prior createView. bindData is empty, and
 * all filling happens in update.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.SatelliteDatabase;
import com.sollazo.mobileobservatorypro.database.SatelliteGeneralProperties;
import com.sollazo.mobileobservatorypro.table.TableView;

public class PropertiesCard extends EphemerisPage {
	private TableView tableView;

	//region Constructor

	public PropertiesCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);
		title = context.getString(R.string.Properties);
	}

	//endregion

	@Override
	public View createView() {
		if (tableView == null) {
			//table view
			tableView = new TableView(context, null);
			tableView.setVerticalScroll(false);
			// Row order follows these calls, but update addresses every row by its ObjectField, so
			// reordering here does not affect filling.
			InfoItemList fields = new InfoItemList(context, true);
			fields.addHeaderItem(ObjectField.Name);
			fields.addHeaderItem(ObjectField.NORADNumber);
			fields.addHeaderItem(ObjectField.OperatorCountry);
			fields.addHeaderItem(ObjectField.Purpose);
			fields.addHeaderItem(ObjectField.OrbitalInclination);
			fields.addHeaderItem(ObjectField.OrbitalEccentricity);
			fields.addHeaderItem(ObjectField.Perigee);
			fields.addHeaderItem(ObjectField.Apogee);
			fields.addHeaderItem(ObjectField.OrbitType);
			fields.addHeaderItem(ObjectField.SatellitePeriod);
			fields.addHeaderItem(ObjectField.LaunchDate);
			fields.addHeaderItem(ObjectField.LaunchSite);
			fields.addHeaderItem(ObjectField.LaunchVehicle);
			fields.addHeaderItem(ObjectField.Comments);
			InfoItemList values = new InfoItemList(context);
			// One empty string seeds the value column until update writes the real values.
			values.addHtmlItem(context.getString(R.string.EmptyString));
			tableView.setCellGravity(Gravity.LEFT);
			tableView.setVerticalFieldPadding(1);
			tableView.setAutoColor(true);
			tableView.setDataWithTags(fields, values, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		return tableView;
	}

	@Override
	public void update(DatePosition datePosition) {
		// Throws ClassCastException if the card's object is not an ArtificialSatellite2.
		ArtificialSatellite2 satellite = (ArtificialSatellite2) this.data;
		// Positions the satellite at the settings' time rather than at the datePosition argument;
		// the returned coordinates are discarded.
		satellite.getPosition(settings.getDateTime());

		//get general properties
		SatelliteGeneralProperties properties = SatelliteDatabase.getInstance(context).getGeneralProperties(context, satellite);

		// The lookup may return null, which is checked below. Without a record, the descriptive
		// rows keep their earlier contents and only the orbital rows change.
		SatelliteGeneralProperties satelliteGeneralProperties = properties;
		if (satelliteGeneralProperties != null) {
			tableView.setCellObject(ObjectField.Name, satelliteGeneralProperties.name);
			tableView.setCellObject(ObjectField.OperatorCountry, satelliteGeneralProperties.countryOperator);
			tableView.setCellObject(ObjectField.Purpose, satelliteGeneralProperties.purpose);
			tableView.setCellObject(ObjectField.OrbitType, satelliteGeneralProperties.orbitClass);
			tableView.setCellObject(ObjectField.LaunchDate, satelliteGeneralProperties.launchDate);
			tableView.setCellObject(ObjectField.LaunchSite, satelliteGeneralProperties.launchSite);
			tableView.setCellObject(ObjectField.LaunchVehicle, satelliteGeneralProperties.launchVehicle);
			tableView.setCellObject(ObjectField.Comments, satelliteGeneralProperties.comments);
			// The stored period is divided by 60 before display; for example, 5400 becomes 90.0.
			tableView.setCellNumberWithFlag(ObjectField.SatellitePeriod, satelliteGeneralProperties.period / 60.0f, true);
		}

		//orbital elements
		tableView.setCellNumberWithFlag(ObjectField.OrbitalInclination, satellite.getInclination() * (180 / Math.PI), true);
		// The orbital rows are written whether or not a database record was found. The inclination
		// just above is multiplied by 180/pi, converting radians to degrees; for example, 0.9
		// becomes about 51.6.
		tableView.setCellNumberWithFlag(ObjectField.OrbitalEccentricity, satellite.getEccentricity(), true);
		tableView.setCellNumberWithFlag(ObjectField.Perigee, satellite.getPerigee(), true);
		tableView.setCellNumberWithFlag(ObjectField.Apogee, satellite.getApogee(), true);
		tableView.setCellNumberWithFlag(ObjectField.NORADNumber, satellite.getNoradNumber(), true);
	}

	@Override
	public void bindData(EphemerisData ephemerisData) {

	}
}
