package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * Helpers converting between DatePosition and Julian day numbers using Joda-Time.
 */
public class JulianDateUtil {
	public static DatePosition withTime(double time, DatePosition date) { 
		DatePosition newDate = date.copy();
		newDate.getDateTime().setMillis(DateTimeUtils.fromJulianDay(time));
		newDate.updateJulianDay();

		return newDate;
	}

	public static double getJulianDate(DatePosition date)
	{
		return DateTimeUtils.toJulianDay(date.getDateTime().getMillis());
	}

	public static double getMidnightJulianDate(DatePosition date)
	{
		return toMidnightJulianDate(date.getDateTime());
	}

	/**
	 * Works on a copy made by copy(), sets the zone and clears the time to midnight, so the caller's
	 * date is left as it was.
	 */
	public static double toMidnightJulianDate(MutableDateTime date) {
		MutableDateTime midnightDate = date.copy();
		midnightDate.setZoneRetainFields(DateTimeZone.UTC);
		midnightDate.setTime(0, 0, 0, 0);

		return DateTimeUtils.toJulianDay(midnightDate.getMillis());
	}
}
