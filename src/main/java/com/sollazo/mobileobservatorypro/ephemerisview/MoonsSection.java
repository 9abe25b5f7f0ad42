/*
 * Builds a table of a planet's moons from a supplied object list and wraps it in a titled section.
 * A satellites table fragment fills the table once, at the model's date. setHeader must be called
 * before createView, because the header resource is read only there. update and bindData do
 * nothing, so the table is not refreshed after creation.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.fragments.NaturalSatellitesFragment;
import com.sollazo.mobileobservatorypro.fragments.ObjectTableBase;
import com.sollazo.mobileobservatorypro.table.TableView;

public class MoonsSection extends EphemerisPage {

	private TableView table;
	private ObjectTableBase tableFragment;
	private final SkyObjectList moonsSource;
	/**
	 * Stays 0 until setHeader is called.
	 */
	private int headerRes;

	private ObjectCollection moonsAdapter;

	public MoonsSection(Context context, CelestialObject object,
			DatePositionModel settings, boolean showDate,
			final SkyObjectList moonsSource) {
		super(context, object, settings, showDate, 1);

		this.moonsSource = moonsSource;
	}

	@Override
	public View createView() {
		// Each call builds a new table, adapter and fragment; nothing is reused between calls.
		table = new TableView(context, null);
		table.setVerticalScroll(false);
		table.setVerticalFieldPadding(0);
		table.setHeader(headerRes);

		moonsAdapter = new ObjectCollection(context, moonsSource);

		tableFragment = new NaturalSatellitesFragment(context);
		// The fragment is configured and attached to the table before updateObjects fills it from
		// the adapter at the model's current date.
		tableFragment.setTableHelper(settings);
		tableFragment.setFooterEnabled(false);
		tableFragment.attachTable(table);
		tableFragment.updateObjects(settings.getDateTime(), moonsAdapter,
				null, true, false, false);

		return new EphemerisInformationSectionView(context, null,
				R.string.Moons, table, true, -1, false, true);
	}

	@Override
	public void update(DatePosition date) {

	}

	@Override
	public void bindData(EphemerisData data) {

	}

	public void setHeader(int headerRes) {
		this.headerRes = headerRes;
	}
}
