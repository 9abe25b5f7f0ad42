/*
 * Catalog entry with identifier ID10SolarSystem8, described as a planet; getTypeText returns the
 * large Neptune drawable resource id and getTypeCode the small one.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class NeptuneObject extends CatalogObject {

    public NeptuneObject() {
        super("ID10SolarSystem8");

    }

    @Override
    public int getTypeText(Context c) {
        return R.drawable.image_neptune;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.small_image_neptune;
    }

    @Override
    public String getDescription(Context c) {
        return c.getString(R.string.Planet);
    }
}
