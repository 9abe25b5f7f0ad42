package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Orders objects by the value of their position for the date held in position.
 */
public class DoubleValueComparator extends SortComparator {

    public DoubleValueComparator(Context context, int valueMod, DatePosition position) {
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

        // The position is fetched afresh for every comparison, so sorting n objects asks for it
        // about n log n times.
        value1 = obj1.getPositionFor(position).getDistance();
        value2 = obj2.getPositionFor(position).getDistance();

        if (value1 > value2)
            return ascendingSign;

        if (value1 == value2)
            return 0;

        return descendingSign;
    }

}
