/*
 * Builds a date whose time of day comes from an event's degree value read as decimal hours. The
 * date is taken from the event's observer position or, if there is none, from the supplied
 * position.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import org.joda.time.DateTimeFieldType;

import com.sollazo.mobileobservatorypro.DatePosition;

public class TimeAdjuster {

	public static DatePosition applyOffsetTime(DatePosition position, SkyEvent degree) {
        if (degree.isMissing())
            return null;

        DatePosition x = degree.getObserver() != null ? degree.getObserver() : position;

        // The setField calls below go to this copy, not to the source position.
        DatePosition result = x.copy();
        double r = degree.getDegrees();
        // The integer part becomes the hour, and the fractional parts become minutes and seconds,
        // each truncated: 13.755 gives 13 h, then 45.3 truncated to 45 min, then 18 s.
        int deg = (int) r;
        double am = (r - deg) * 60.0;
        int min = (int) am;
        int sec = (int) ((am - min) * 60.0);
        result.setField(DateTimeFieldType.hourOfDay(), deg);
        result.setField(DateTimeFieldType.minuteOfHour(), min);
        result.setField(DateTimeFieldType.secondOfMinute(), sec);
        return result;
    }
}
