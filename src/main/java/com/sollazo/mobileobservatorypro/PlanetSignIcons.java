/*
 * Maps a planet index to its sign drawable and decodes that as a Bitmap.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

public class PlanetSignIcons {
    public static Bitmap getSignBitmap(Context context, int planet){
        Resources resources;
        int resId;
        // Indices 0 and 1 give null, and 2 through 9 give Mercury to Pluto in order. Every other
        // value, negative or above 9, falls to the Sun sign; e.g. 5 decodes sign_jupiter.
        switch (planet) {
            case 0:
            case 1:
                return null;
            case 2:
                resources = context.getResources();
                resId = R.drawable.sign_mercury;
                break;
            case 3:
                resources = context.getResources();
                resId = R.drawable.sign_venus;
                break;
            case 4:
                resources = context.getResources();
                resId = R.drawable.sign_mars;
                break;
            case 5:
                resources = context.getResources();
                resId = R.drawable.sign_jupiter;
                break;
            case 6:
                resources = context.getResources();
                resId = R.drawable.sign_saturn;
                break;
            case 7:
                resources = context.getResources();
                resId = R.drawable.sign_uranus;
                break;
            case 8:
                resources = context.getResources();
                resId = R.drawable.sign_neptune;
                break;
            case 9:
                resources = context.getResources();
                resId = R.drawable.sign_pluto;
                break;
            default:
                resources = context.getResources();
                resId = R.drawable.sign_sun;
        }
        // Reached for every index except 0 and 1; the decoding itself is left to
        // BitmapUtils.decodeResource.
        return BitmapUtils.decodeResource(resources, resId);
    }
}
