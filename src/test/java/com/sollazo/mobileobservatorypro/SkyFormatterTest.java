/*
 * Plain JUnit checks of SkyFormatter's static text builders, run without any Android runtime. They
 * cover degree-minute-second, clock and hour-angle texts, with HTML superscript markup for unit
 * letters and am/pm, and arc lengths whose unit follows the size of the value.
 */
package com.sollazo.mobileobservatorypro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Sexagesimal and angle texts of the object pages and event rows. */
public class SkyFormatterTest {

    /** Fields are truncated, but a value given to the whole second or minute keeps that second: Vega's declination in
     *  the Yale Bright Star Catalogue is +38 47 01 (a double a hair below it must not print 00), the USNO full Moon of
     *  2024 Jan 25 is at 17:54 UT; Sirius +/- sign and Betelgeuse's right ascension 05h 55m 10.3s truncate as usual. */
    @Test
    public void sexagesimalFieldsKeepWholeSeconds() {
        assertEquals("38\u00b0 47' 01\"", SkyFormatter.formatDegMinSec(38 + 47 / 60.0 + 1 / 3600.0));
        // 58.02 s truncates to 58, and the minus sign is written once, before the degrees.
        assertEquals("-16\u00b0 42' 58\"", SkyFormatter.formatDegMinSec(-(16 + 42 / 60.0 + 58.02 / 3600.0)));
        assertEquals("17:54:00", SkyFormatter.formatHmsTime(17 + 54 / 60.0, true));
        assertEquals("5:54:00<sup><small>pm</small></sup>", SkyFormatter.formatHmsTime(17 + 54 / 60.0, false));
        // 0.5 h is half past midnight, which the 12-hour clock writes as 12:30 am.
        assertEquals("12:30:00<sup><small>am</small></sup>", SkyFormatter.formatHmsTime(0.5, false));
        // 10.3 s is cut to 10, not rounded.
        assertEquals("5<sup><small>h</small></sup> 55<sup><small>m</small></sup> 10<sup><small>s</small></sup>",
                SkyFormatter.formatHmsHours(5 + 55 / 60.0 + 10.3 / 3600.0));
        assertEquals("10:21", SkyFormatter.formatTime(10 + 21 / 60.0, true));
        // The trailing space after the minutes is part of the expected text.
        assertEquals("10<sup><small>h</small></sup> 21<sup><small>m</small></sup> ", SkyFormatter.formatRaHoursMinutes(10 + 21 / 60.0));
    }

    /** Unit by size: the Sun's mean diameter 0.533 deg is 32.0', Jupiter at opposition 49.5", Orion's belt (Alnitak to
     *  Mintaka) 2.7 deg; the "no value" sentinel is a dash. */
    @Test
    public void arcDegreesPickTheUnitBySize() {
        // 0.5333 deg times 60 is 31.998', which prints to one decimal as 32.0'.
        assertEquals("32.0'", SkyFormatter.formatArcDegrees(0.5333, 1));
        assertEquals("49.5\"", SkyFormatter.formatArcDegrees(49.5 / 3600.0, 1));
        assertEquals("2.7\u00b0", SkyFormatter.formatArcDegrees(2.7, 1));
        // The no-value mark prints as a dash, not as a negative angle.
        assertEquals("-", SkyFormatter.formatArcDegrees(-99.999f, 1));
    }
}
