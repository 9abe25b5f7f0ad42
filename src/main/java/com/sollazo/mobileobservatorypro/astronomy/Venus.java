/*
 * Supplies a catalog entry under a fixed ID, whose type text and type code return the full and
 * small image resources, with the localized Planet string as its description.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class Venus extends CatalogObject {

    public Venus() {
        super("ID10SolarSystem3");
    }

    @Override
    public int getTypeText(Context context) {
        return R.drawable.image_venus;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.small_image_venus;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.Planet);
    }

}
