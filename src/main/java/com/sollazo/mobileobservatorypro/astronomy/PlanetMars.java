/*
 * Catalog entry for Mars under key "ID10SolarSystem4", returning the large and small Mars drawable
 * ids and the localized "Planet" string as its description.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

/**
 * Class used to hold planet Mars information
 */
public class PlanetMars extends CatalogObject {
	public PlanetMars() {
		super("ID10SolarSystem4");
	}

	@Override
	public int getTypeText(final Context _context) {
        return R.drawable.image_mars;
	}

	@Override
	public int getTypeCode() {
        return R.drawable.small_image_mars;
	}

	@Override
	public String getDescription(final Context _context) {
		return _context.getString(R.string.Planet);
	}
}
