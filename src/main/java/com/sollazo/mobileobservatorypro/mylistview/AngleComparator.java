package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

/**
 * Sorts by the apparent angular diameter of each object at the comparator's date, the value the
 * list's Angular diameter column shows.
 */
public class AngleComparator extends SortComparator {

    public AngleComparator(Context context, int direction, DatePosition position){
        super(context, direction, position);
    }

    @Override
    public int compare(CelestialObject lhs, CelestialObject rhs) {
        lhs.onPrepare(position);
        double val1 = lhs instanceof SolarSystemBody ? ((SolarSystemBody) lhs).getAngularDiameter() : lhs.getAngularSize();
        rhs.onPrepare(position);
        double val2 = rhs instanceof SolarSystemBody ? ((SolarSystemBody) rhs).getAngularDiameter() : rhs.getAngularSize();
        if (val1 > val2)
            return ascendingSign;
        return val1 == val2 ? 0 : descendingSign;
    }
}
