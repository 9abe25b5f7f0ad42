/*
 * Catalog entry with the fixed designation "ID10SolarSystem6" that supplies Saturn's large and
 * small drawables and the localized "Planet" description; getTypeText ignores its Context.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class SaturnPlanet extends CatalogObject {
    public SaturnPlanet() {
        super("ID10SolarSystem6");
    }

    @Override
    public int getTypeText(Context context) {
        return R.drawable.image_saturn;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.small_image_saturn;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.Planet);
    }
}
