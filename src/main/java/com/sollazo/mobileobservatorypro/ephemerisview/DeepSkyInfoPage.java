/*
 * Loads a deep-sky object's fixed catalog values into a DeepSkyData that DeepSkyPhysicalDataPage
 * reads. updateTime records the time and calls load only while no result exists, so later time
 * changes leave the data untouched.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Loads data for the DeepSky ephemeris.
 */
public class DeepSkyInfoPage extends EphemerisDataLoader<DeepSkyInfoPage.DeepSkyData> {

	/**
	 * Holds the values shown by the physical data page; the string fields start empty, so a
	 * missing value hides its row there.
	 */
	public class DeepSkyData extends EphemerisData {
		public String sizeDeepSky = "";
		public String deepSkySubType = "";
		public String type = "";
		public float magnitude;
		float apparentSize;
		public float distanceLy;
		public int numberOfStars;
	}

    public DeepSkyInfoPage(Context context, CelestialObject data, DatePositionModel settings) {
        super(context, data, settings);
    }

    @Override
    public void load() {
        if (result == null) {
			result = new DeepSkyData();
        }
		// site must be a DeepSkyObject, otherwise the cast throws ClassCastException.
		DeepSkyObject deepSkyObject = (DeepSkyObject) site;
		result.distanceLy = deepSkyObject.getDistance();
		result.magnitude = deepSkyObject.getMagnitude();
		result.apparentSize = deepSkyObject.getSize();
		// Null names are skipped so the empty default stays and DeepSkyPhysicalDataPage leaves
		// that row out.
		if (deepSkyObject.getCommonName() != null) {
			result.sizeDeepSky = deepSkyObject.getCommonName();
		}
		result.numberOfStars = deepSkyObject.getMessierNumber();
		if (deepSkyObject.getCatalogName() != null) {
			result.deepSkySubType = deepSkyObject.getCatalogName();
		}
		if (deepSkyObject.getDescriptor().getDescription(context) != null) {
			result.type = deepSkyObject.getDescriptor().getDescription(context);
		}
    }

	@Override
	public void updateTime(DatePosition settings) {
		// The data is loaded only once.
		if (result != null) {
			return;
		}
		currentTime = settings.copy();
		load();
    }
}
