/*
 * Orders CelestialEvents by getTime: ascending when built with order 1, descending for any other
 * order value.
 */
package com.sollazo.mobileobservatorypro.events;

import java.util.Comparator;

class ItemOrderComparator implements Comparator<CelestialEvent> {
    private final int lesserResult;
    private final int greaterResult;


    public ItemOrderComparator(int order) {
        if (order == 1) {
            greaterResult = 1;
            lesserResult = -1;
        } else {
            greaterResult = -1;
            lesserResult = 1;
        }
    }

    @Override
    public int compare(CelestialEvent lhs, CelestialEvent rhs) {
        double a = lhs.getTime();
        double b = rhs.getTime();

        // Example with order 1: times 5 and 3 give 1, so 3 sorts first; with order 0 the same pair
        // gives -1, so 5 sorts first.
        return (a > b ? greaterResult : (a == b ? 0 : lesserResult));
    }
}
