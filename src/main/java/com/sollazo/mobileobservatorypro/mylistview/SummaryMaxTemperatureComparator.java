package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;

/**
 * Orders objects by the maximum temperature of the cached location; every compared object must be
 * a StarObject2.
 */
public class SummaryMaxTemperatureComparator extends SortComparator {

    public SummaryMaxTemperatureComparator(Context context, int valueMod,
                                           DatePosition dp) {
        super(context, valueMod, dp);
    }

    /**
     * Compares two objects, return a negative number if obj1 goes before obj2,
     * 0 if they are equal (do not care about order), or a positive number if
     * obj1 goes after obj2
     */
    @Override
    public int compare(CelestialObject obj1, CelestialObject obj2) {
        float value1, value2;

        value1 = ((StarObject2) obj1).getCachedLocation(context)
                .getMaxTemperature();
        value2 = ((StarObject2) obj2).getCachedLocation(context)
                .getMaxTemperature();

        // Values below -30 become 99, so they sort among the highest values rather than first.
        if (value1<-30) value1 = 99;
        if (value2<-30) value2 = 99;

        if (value1 > value2)
            return ascendingSign;

        if (value1 == value2)
            return 0;

        return descendingSign;
    }

}
