package com.sollazo.mobileobservatorypro.tools;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

import java.util.Comparator;

/**
 * Orders objects by magnitude, despite its name; altitude is never read.
 */
public class AltitudeComparator implements Comparator<CelestialObject> {
    // variables to invert the sign depending on the sort order:
    // -1, 1  when sorting the objects with the highest value on the top
    //  1,-1  when sorting the objects with the highest value at the bottom
    private final int greaterSign;
    private final int lessSign;

    /**
     * An order of 1 sorts ascending, so the highest value ends up last; any other value sorts
     * descending.
     */
    public AltitudeComparator(int order) {
        if (order == 1) {
            // sort with the highest value at the bottom
            greaterSign = 1;
            lessSign = -1;
        } else {
            // sort with the highest value on the top
            greaterSign = -1;
            lessSign = 1;
        }
    }

    @Override
    public int compare(CelestialObject object1, CelestialObject object2) {
        // Larger magnitude means fainter, so ascending order lists the brightest objects first.
        float mag1 = object1.getMagnitude();
        float mag2 = object2.getMagnitude();
        // values below -30 are treated as unknown and replaced by 99
        if (mag1 <-30.0f)
            mag1 = 99.0f;
        // Sentinel values below -30 become 99, so unknown magnitudes sort after real ones, e.g.
        // -50 is ranked fainter than 6.
        if (mag2 < -30.0f)
            mag2 = 99.0f;
        if (mag1 > mag2)
            return greaterSign;
        else if (mag1 == mag2)
            return 0;
        else
            return lessSign;
    }
}
