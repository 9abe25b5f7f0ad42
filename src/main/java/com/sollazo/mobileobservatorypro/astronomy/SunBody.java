/*
 * Catalog entry for the Sun with magnitude -26.8; getTypeText and getTypeCode return drawable
 * resource ids, and the description is "G-" plus the localized word for a star.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class SunBody extends CatalogObject
{
    public SunBody()
    {
        super("ID10SolarSystem0");
        magnitude = -26.8f;
    }

    @Override
    public int getTypeText(Context context)
    {
        return R.drawable.image_sun;
    }

    @Override
    public int getTypeCode()
    {
        return R.drawable.small_image_sun;
    }

    @Override
    public String getDescription(Context context)
    {
        return "G-" + context.getString(R.string.Star);
    }
}
