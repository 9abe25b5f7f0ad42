/*
 * Shows a physical-data table for a page object, filled from two sources. bindData writes the
 * loader's timestamp and hours into the Magnitude and AngularDiameter cells. The sunspot, radio
 * flux and X-ray cells are filled asynchronously through a SolarDataLoader callback registered in
 * setSectionView. The refresh button restarts the owner's timer and shows a loading state until
 * showSunData clears it.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.SolarDataLoader;

public class PhysicalEphemerisView extends EphemerisPage {

	private TableView tableView;

	public PhysicalEphemerisView(final Context context, final CelestialObject object, final DatePositionModel controller, final boolean allowTextSizeChanges) {
		super(context, object, controller, allowTextSizeChanges, 1);
		title = context.getString(R.string.PhysicalEphemeris);
		helpRawId = R.raw.help_physical_sun;
	}

	private void onRefreshClicked(EphemerisInformationSectionView sectionView, View v) {
		// The loading state stays on until the callback reaches showSunData.
		sectionView.setRefreshButtonLoading(true);
		((EphemerisLoader) owner).restartTimer();
	}

	private void showSunData(EphemerisInformationSectionView sectionView, SolarDataLoader.SolarData data) {
		// Clears loading first, so the button recovers even if the table is not yet built or the
		// data fails.
		sectionView.setRefreshButtonLoading(false);
		if (tableView == null) {
			return;
		}
		try {
			tableView.setCellNumberWithFlag(ObjectField.SunspotNumber, data.primaryValue, true);
			// Derived by dividing the primary value by 15.0; for example, 150 gives 10.0.
			tableView.setCellNumberWithFlag(ObjectField.VisibleSunspots, data.primaryValue / 15.0, true);

			tableView.setCellNumberWithFlag(ObjectField.RadioFlux, data.secondaryValue, true);
			tableView.setCellObject(ObjectField.XRayFlux, data.label);
		} catch (Exception e) {
			tableView.setCellNumberWithFlag(ObjectField.SunspotNumber, -99.9990005493164, true);
			tableView.setCellNumberWithFlag(ObjectField.VisibleSunspots, -99.9990005493164, true);
			tableView.setCellNumberWithFlag(ObjectField.RadioFlux, -99.9990005493164, true);
			tableView.setCellObject(ObjectField.XRayFlux, "-");
		}
	}

	@Override
	public View createView() {
		if (tableView == null) {
			tableView = new TableView(context, null);
			tableView.setVerticalScroll(false);

			// Six columns: the first two are filled by bindData, the last four by showSunData.
			InfoItemList header = new InfoItemList(context, true);
			header.addHeaderItem(ObjectField.Magnitude);
			header.addHeaderItem(ObjectField.AngularDiameter);
			header.addHeaderItem(ObjectField.SunspotNumber);
			header.addHeaderItem(ObjectField.VisibleSunspots);
			header.addHeaderItem(ObjectField.RadioFlux);
			header.addHeaderItem(ObjectField.XRayFlux);

			InfoItemList firstItem = new InfoItemList(context);
			firstItem.addHtmlItem(context.getString(R.string.EmptyString));

			tableView.setCellGravity(Gravity.LEFT);
			tableView.setVerticalFieldPadding(1);
			tableView.setAutoColor(true);
			tableView.setDataWithTags(header, firstItem, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		return tableView;
	}

	@Override
	public void setSectionView(EphemerisInformationSectionView sectionView) {
		super.setSectionView(sectionView);
		sectionView.showRefreshButton(v -> onRefreshClicked(sectionView, v));
		SolarDataLoader.SolarDataCallback callback = data -> showSunData(sectionView, data);
		((EphemerisLoader) owner).setCallback(callback);
	}

	@Override
	public void update(final DatePosition datePosition) {
	}

	@Override
	public void bindData(final EphemerisData mydata) {
		if (mydata == null) {
			return;
		}
		EphemerisLoader.LoaderData data = (EphemerisLoader.LoaderData) mydata;
		tableView.setCellNumberWithFlag(ObjectField.Magnitude, data.timestamp, true);
		tableView.setCellNumberWithFlag(ObjectField.AngularDiameter, data.hours, true);
	}
}
