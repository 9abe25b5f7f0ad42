/*
 * Fetches the deep-sky database's objects for a constellation category at a given date and
 * position, passing a fixed 25.0 argument, and returns them as a list.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;

import java.util.List;

public class VisibleObjectList extends ObjectCollection {

	protected VisibleObjectList() {
		super(null);
	}

	public static List<CelestialObject> findVisible(Context context,
			String category, DatePosition dp) {
		return DeepSkyDatabase.getInstance(context).getObjectsByConstellation(
				category, 25.0f, dp).getList();
	}

}
