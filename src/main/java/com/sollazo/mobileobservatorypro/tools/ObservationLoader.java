/*
 * Rebuilds the list of observable objects each time the superclass accepts a new observer. It
 * clears the list, adds object types from ObjectCoordinatesManager and inserts an Earth object at
 * position 4. When FeatureFlags is enabled it adds satellites from three id sets plus dynamic
 * objects, and it adds one artificial satellite when satellite data is present. When super returns
 * false, nothing is changed and false is returned.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.Earth;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;

public class ObservationLoader extends BaseObjectFilter {
	private boolean extendedSearch = true;

	public ObservationLoader(Context context, DatePositionModel datePositionModel) {
		super(context, datePositionModel);
	}

	@Override
	public boolean updateObserver(DatePosition observer, boolean smoothTransition) {
		if (super.updateObserver(observer, smoothTransition)) {
			ObjectCoordinatesManager coordsManager = ObjectCoordinatesManager.getInstance(context, observer);
			clear();
			addList(coordsManager.createObjectTypes(context).getList());
			insert(4, new Earth(context));
			if (FeatureFlags.isEnabled(context)) {
				// One try covers all three loads, so a failure stops the remaining loads but keeps
				// whatever was already added.
				try {
					addList(coordsManager.loadSatellites(context, 20, ObjectCoordinatesManager.catalogIds).getList());
					addList(coordsManager.loadSatellites(context, 20, ObjectCoordinatesManager.starCatalogIds).getList());
					addList(coordsManager.loadSatellites(context, 20, ObjectCoordinatesManager.dayIds).getList());
				} catch (Exception ex) {
				}
				if (extendedSearch)
					try {
						// A failure here, or in the artificial satellite below, only leaves those
						// objects out of the list.
						addList(coordsManager.getDynamicObjects(5).getList());
					} catch (Exception ex) {
					}
			}
			if (SatelliteFileLoader.hasSatelliteDate(context))
				try {
					add(ObjectFactory.createArtificialSatellite(context, "ID90ArtificialSatellite25544"));
				} catch (Exception ex) {
				}
			return true;
		}
		return false;
	}
}
