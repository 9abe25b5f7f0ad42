package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Orders objects by the value of their set event for the date in position.
 */
public class AlternateValueComparator extends SortComparator {

    public AlternateValueComparator(Context context, int valueMod, DatePosition position) {
        super(context, valueMod, position);
    }

    /**
     * Compares two objects, return a negative number if obj1 goes before obj2,
     * 0 if they are equal (do not care about order), or a positive number if
     * obj1 goes after obj2
     */
    @Override
    public int compare(CelestialObject obj1, CelestialObject obj2) {
        double value1, value2;

        // The set event is computed on every comparison, so the cost grows with each pair the sort
        // examines.
        value1 = obj1.computeSetEvent(position).getTime();
        value2 = obj2.computeSetEvent(position).getTime();

        if (value1 > value2)
            return ascendingSign;

        if (value1 == value2)
            return 0;

        return descendingSign;
    }

}
