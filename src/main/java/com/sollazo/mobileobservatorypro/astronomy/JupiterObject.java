/*
 * Catalog entry with identifier ID10SolarSystem5, described as a planet; getTypeText returns the
 * large Jupiter drawable resource id and getTypeCode the small one.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class JupiterObject extends CatalogObject {

    public JupiterObject() {
        super("ID10SolarSystem5");

    }

    @Override
    public int getTypeText(Context c) {
        return R.drawable.image_jupiter;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.small_image_jupiter;
    }

    @Override
    public String getDescription(Context c) {
        return c.getString(R.string.Planet);
    }
}
