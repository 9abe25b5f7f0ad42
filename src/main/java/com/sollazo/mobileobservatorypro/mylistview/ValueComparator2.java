package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Sorts by the value from each object's position at the comparator's date; equal values compare as
 * 0.
 */
public class ValueComparator2 extends SortComparator {

    public ValueComparator2(Context context, int direction, DatePosition position){
        super(context, direction, position);
    }

    @Override
    public int compare(CelestialObject lhs, CelestialObject rhs) {
        double cmpValLeft = lhs.getPositionFor(position).getValue();
        double cmpValRight = rhs.getPositionFor(position).getValue();
        return cmpValLeft > cmpValRight ? ascending : (cmpValLeft == cmpValRight ? 0 : descending);
    }
}
