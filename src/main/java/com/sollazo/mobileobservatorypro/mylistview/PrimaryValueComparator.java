package com.sollazo.mobileobservatorypro.mylistview;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Orders objects by getLimit; unlike the other comparators it takes no context or date.
 */
public class PrimaryValueComparator extends SortComparator {

    public PrimaryValueComparator(int valueMod) {
        super(valueMod);
    }

    /**
     * Compares two objects, return a negative number if obj1 goes before obj2,
     * 0 if they are equal (do not care about order), or a positive number if
     * obj1 goes after obj2
     */
    @Override
    public int compare(CelestialObject obj1, CelestialObject obj2) {
        double value1, value2;

        value1 = obj1.getLimit();
        value2 = obj2.getLimit();

        // With ascendingSign positive, larger limits go after smaller ones.
        if (value1 > value2)
            return ascendingSign;

        if (value1 == value2)
            return 0;

        return descendingSign;
    }

}
