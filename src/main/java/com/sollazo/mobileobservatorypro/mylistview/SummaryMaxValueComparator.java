package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;

/**
 * Orders objects by the maximum value of the cached location, which is only reachable on
 * StarObject2, so every compared object must be one.
 */
public class SummaryMaxValueComparator extends SortComparator {

    public SummaryMaxValueComparator(Context context, int valueMod, DatePosition dp) {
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

        value1 = ((StarObject2) obj1).getCachedLocation(context).getMaxValue();
        value2 = ((StarObject2) obj2).getCachedLocation(context).getMaxValue();

        // The greater value takes ascendingSign, so flipping the sign fields in the base class
        // reverses the order without touching this method.
        if (value1 > value2)
            return ascendingSign;

        if (value1 == value2)
            return 0;

        return descendingSign;
    }

}
