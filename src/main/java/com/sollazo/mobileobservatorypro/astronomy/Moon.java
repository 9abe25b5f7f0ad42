/*
 * Represents the Moon as a catalog object with id ID10SolarSystem1, returning drawable ids for its
 * type text and type code and a localized description.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

/**
 * Model for the Moon.
 */
public class Moon extends CatalogObject {
	public Moon() {
		super("ID10SolarSystem1");
	}
	
	@Override
	public int getTypeText(Context context) {
		return R.drawable.elongation_180;
	}

	@Override
	public int getTypeCode() {
		return R.drawable.image_moon_full_small;
	}

	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.Moon);
	}

}
