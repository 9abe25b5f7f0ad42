/*
 * Catalog entry for Pluto under key "ID10SolarSystem9", returning the large and small Pluto
 * drawable ids and the localized "DwarfPlanet" string as its description.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

/**
 * Class used to hold dwarf planet Pluto information
 */
public class PlanetPluto extends CatalogObject {
	public PlanetPluto() {
		super("ID10SolarSystem9");
	}

	@Override
	public int getTypeText(final Context _context) {
        return R.drawable.image_pluto;
	}

	@Override
	public int getTypeCode() {
        return R.drawable.small_image_pluto;
	}

	@Override
	public String getDescription(final Context _context) {
        return _context.getString(R.string.DwarfPlanet);
	}
}
