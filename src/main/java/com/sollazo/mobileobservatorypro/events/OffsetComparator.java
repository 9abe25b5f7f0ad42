/*
 * Orders time zones by their UTC offset at one fixed instant, either ascending or descending.
 */
package com.sollazo.mobileobservatorypro.events;

import java.util.Comparator;

import org.joda.time.DateTimeZone;

public class OffsetComparator implements Comparator<DateTimeZone> {
    private final long epoch;
    private final int greaterResult;
    private final int lessResult;

    /**
     * Any sort value other than 1 gives descending order.
     */
    public OffsetComparator(final int sort /* 1 = ascending, -1 = descending */, final long epoch) {
        this.epoch = epoch;
        if (sort == 1) {
            greaterResult = 1;
            lessResult = -1;
        } else {
            greaterResult = -1;
            lessResult = 1;
        }
    }

    @Override
    public int compare(final DateTimeZone tz1, final DateTimeZone tz2) {
        // Offsets are in milliseconds at the epoch instant, so daylight saving counts only if it
        // applies then. Ascending, a zone at 3600000 sorts after one at 0.
        double offset1 = tz1.getOffset(epoch);
        double offset2 = tz2.getOffset(epoch);
        return offset1 > offset2 ? greaterResult : offset1 == offset2 ? 0 : lessResult;
    }
}
