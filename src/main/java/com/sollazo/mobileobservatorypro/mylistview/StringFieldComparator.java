package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Orders objects by display name using String.compareTo, so ordering is by UTF-16 code unit and is
 * case sensitive.
 */
public class StringFieldComparator extends SortComparator {

    public StringFieldComparator(Context context, int valueMod, DatePosition dp) {
        super(context, valueMod, dp);
    }

    /**
     * Compares two objects, return a negative number if obj1 goes before obj2,
     * 0 if they are equal (do not care about order), or a positive number if
     * obj1 goes after obj2
     */
    @Override
    public int compare(CelestialObject obj1, CelestialObject obj2) {
        String value1Name = obj1.getDisplayName(context);
        String value2Name = obj2.getDisplayName(context);

        // Only the sign of compareTo is used; its magnitude is discarded so that the base class
        // signs decide the direction.
        int valueCompare = value1Name.compareTo(value2Name);
        if (valueCompare > 0)
            return ascendingSign;
        if (valueCompare == 0)
            return 0;
        return descendingSign;
    }

}
