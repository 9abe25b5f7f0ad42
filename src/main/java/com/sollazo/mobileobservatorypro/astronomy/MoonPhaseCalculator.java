/*
 * Finds the time of a requested lunar phase near a given date. computeMoonPhase turns the date
 * into a fractional year and derives an index k whose fractional part selects the phase. It then
 * evaluates polynomials and sine series in k and converts the corrected Julian value back through
 * JulianDateUtil.withTime. Intermediate angles stay in fields so the getters can read them after
 * the call; they are zero before the first call and each later call overwrites them.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class MoonPhaseCalculator {

	/**
	 * Working copy of the input. It is shifted back a day when z is true and only feeds the
	 * fractional-year computation.
	 */
	private DatePosition dateTime;
	/**
	 * Requested phase exactly as given; 0 is stored as 0 even though the computation uses 1.
	 */
	private double phase;

	/**
	 * Results of the last computeMoonPhase call; every angle field below is in radians.
	 */
	private double eccentricity;
	private double julianDay;
	private double sunAnomaly;
	private double moonAnomaly;
	private double nodeLongitude;
	private double argOfLatitude;
	private double trueLongitude;
	private double sunLongitude;

	/**
	 * Returns the angle from the 299.77-degree polynomial of the last call, which only enters the
	 * final sine sum.
	 */
	public double getSunMeanLongitude() {
		return sunLongitude;
	}

	/**
	 * instat is the fraction added to the whole part of k: 0 or 1 select the first series, 0.5 the
	 * second, and 0.25 or 0.75 the quarter series. With z true the date moves back one day and the
	 * time of day is ignored.
	 */
	public DatePosition computeMoonPhase(DatePosition datePosition, double instat, boolean z) {
		phase = instat;

		// The one-day shift lands on this working value, and the original datePosition is what
		// withTime receives at the end.
		dateTime = datePosition.copy();

		if (z) {
			dateTime.addField(DurationFieldType.days(), -1);
		}

		double phaseToUse;

		// Phase 0 and 1 both need a whole k. Using 1 lets the fs test pick the next whole value,
		// which the fs < 0 check may pull back by one.
		if (phase == 0D) {
			phaseToUse = 1.0D;
		} else {
			phaseToUse = phase;
		}

		// 365 or 366, so dayOfYear / daysInYear stays below 1.
		double daysInYear = dateTime.getDateTime().dayOfYear().getMaximumValue();

		// Zero-based, so midnight on 1 January gives exactly the year number.
		double dayOfYear = dateTime.getField(DateTimeFieldType.dayOfYear()) - 1;

		if (!z) {
			// Example: 18:30 adds 18/24 + 30/1440 = 0.7708 of a day.
			dayOfYear = dayOfYear + dateTime.getField(DateTimeFieldType.hourOfDay()) / 24.0D + dateTime.getField(DateTimeFieldType.minuteOfHour()) / 1440.0D;
		}

		double dateAsYear = dateTime.getField(DateTimeFieldType.year()) + dayOfYear / daysInYear;

		// Example: 2024.5 gives k = 24.5 × 12.3685 = 303.02825.
		double k = (dateAsYear - 2000.0D) * 12.3685D;
		// fs is the fractional part of k minus 0.15. The 10000 offset keeps the cast argument
		// positive for k above -10000, so the cast truncates downward. Example: 0.02825 − 0.15 =
		// −0.12175.
		double fs = Math.abs(10000.0D + k - (int) (10000.0D + k)) - 0.15;

		// With fs −0.12175 and phase 0.5, k becomes 303 + 0.5 = 303.5; with phase 0 (used as 1) it
		// becomes 304.
		if (fs <= phaseToUse) {
			k = (int) k + phaseToUse;
		} else {
			k = (int) k + phaseToUse + 1.0D;
		}

		// Continuing the example, phase 1 with fs < 0 takes 304 back to 303.
		if (phaseToUse == 1.0 && fs < 0) {
			k -= 1;
		}

		// For negative k the casts truncate toward zero, and this step lowers k by one more unit.
		// Example: k = −5.3 with phase 0.5 has fs 0.55, so k = −5 + 0.5 + 1 = −3.5, then −4.5
		// here.
		if (k < 0) {
			k -= 1;
		}

		// Example: k 303.5 gives tlat 0.24538; its powers feed the polynomials below.
		double tlat = k / 1236.85D;
		double ts = tlat * tlat;
		double tc = ts * tlat;
		double tt = tc * tlat;

		// Value before periodic corrections. At k 0 it is 2451550.09766, and each unit of k adds
		// 29.530588861 days.
		julianDay = 2451550.09766D + 29.530588861D * k + 0.00015437D * ts - 0.00000015D * tc + 0.00000000073D * tt;
		eccentricity = 1.0D - 0.002516D * tlat - 0.0000074D * ts;
		// Java % keeps the sign, so for negative k the degree value lies in (−360, 0] before
		// conversion; the sine and cosine uses below are unaffected.
		sunAnomaly = Math.toRadians((2.5534D + 29.10535670D * k - 0.0000014D * ts - 0.00000011D * tc) % 360);
		moonAnomaly = Math.toRadians((201.5643D + 385.81693528D * k + 0.0107582D * ts + 0.00001238D * tc - 0.000000058D * tt) % 360);
		argOfLatitude = Math.toRadians((160.7108D + 390.67050284D * k - 0.0016118D * ts - 0.00000227D * tc + 0.000000011D * tt) % 360);
		nodeLongitude = Math.toRadians((124.7746D - 1.56375588D * k + 0.0020672D * ts + 0.00000215D * tc) % 360D);
		double moonCorrection = Math.toRadians(0.02665D) * Math.sin(nodeLongitude);
		trueLongitude = argOfLatitude - moonCorrection;
		sunLongitude = Math.toRadians((299.7700D + 0.107408D * k - 0.009173D * ts) % 360D);
		// The thirteen angles a1 to m1 are linear in k and are used only in the final sine sum.
		double a1 = Math.toRadians((251.88D + 0.016321D * k) % 360D);
		double b1 = Math.toRadians((251.83D + 26.6518863D * k) % 360D);
		double c1 = Math.toRadians((349.42D + 36.412478D * k) % 360D);
		double d1 = Math.toRadians((84.66D + 18.206290D * k) % 360D);
		double e1 = Math.toRadians((141.74D + 53.303771D * k) % 360D);
		double f1 = Math.toRadians((207.14D + 2.453732D * k) % 360D);
		double g1 = Math.toRadians((154.84D + 7.306860D * k) % 360D);
		double h1 = Math.toRadians((34.52D + 27.261239D * k) % 360D);
		double i1 = Math.toRadians((207.19D + 0.121824D * k) % 360D);
		double j1 = Math.toRadians((291.34D + 1.844379D * k) % 360D);
		double k1 = Math.toRadians((161.72D + 24.198154D * k) % 360D);
		double l1 = Math.toRadians((239.56D + 25.513099D * k) % 360D);
		double m1 = Math.toRadians((331.55D + 3.592518D * k) % 360D);

		// Absolute value of the part after truncation toward zero, so −4.75 gives 0.75. The exact
		// comparisons below work because 0.25, 0.5 and 0.75 are exact binary fractions. Any other
		// fraction leaves lOffset at 0 before w1 and the final sum.
		double phaseFraction = Math.abs(k - (int) k);

		double lOffset = 0.0D;

		if (phaseFraction == 0.0D) {
			lOffset = -0.40720D * Math.sin(moonAnomaly) + 0.17241D * eccentricity * Math.sin(sunAnomaly) + 0.01608D * Math.sin(2D * moonAnomaly)
					+ 0.01039D * Math.sin(2D * argOfLatitude) + 0.00739D * eccentricity * Math.sin(moonAnomaly - sunAnomaly) - 0.00514D * eccentricity
					* Math.sin(moonAnomaly + sunAnomaly) + 0.00208D * eccentricity * eccentricity * Math.sin(2D * sunAnomaly) - 0.00111D
					* Math.sin(moonAnomaly - 2D * argOfLatitude) - 0.00057D * Math.sin(moonAnomaly + 2D * argOfLatitude) + 0.00056D * eccentricity
					* Math.sin(2D * moonAnomaly + sunAnomaly) - 0.00042D * Math.sin(3D * moonAnomaly) + 0.00042D * eccentricity
					* Math.sin(sunAnomaly + 2D * argOfLatitude) + 0.00038D * eccentricity * Math.sin(sunAnomaly - 2D * argOfLatitude) - 0.00024D
					* Math.sin(2D * moonAnomaly - sunAnomaly) - 0.00017D * Math.sin(nodeLongitude) - 0.00007D
					* Math.sin(moonAnomaly + 2D * sunAnomaly) + 0.00004D * Math.sin(2D * moonAnomaly - 2D * argOfLatitude) + 0.00004D
					* Math.sin(3D * sunAnomaly) + 0.00003D * Math.sin(moonAnomaly + sunAnomaly - 2D * argOfLatitude) + 0.00003D
					* Math.sin(2D * moonAnomaly + 2D * argOfLatitude) - 0.00003D * Math.sin(moonAnomaly + sunAnomaly + 2D * argOfLatitude) + 0.00003D
					* Math.sin(moonAnomaly - sunAnomaly + 2D * argOfLatitude) - 0.00002D * Math.sin(moonAnomaly - sunAnomaly - 2D * argOfLatitude)
					- 0.00002D * Math.sin(3D * moonAnomaly + sunAnomaly) + 0.00002D * Math.sin(4D * moonAnomaly);
		} else if (phaseFraction == 0.5D) {
			lOffset = -0.40614D * Math.sin(moonAnomaly) + 0.17302D * eccentricity * Math.sin(sunAnomaly) + 0.01614D * Math.sin(2D * moonAnomaly)
					+ 0.01043D * Math.sin(2D * argOfLatitude) + 0.00734D * eccentricity * Math.sin(moonAnomaly - sunAnomaly) - 0.00515D * eccentricity
					* Math.sin(moonAnomaly + sunAnomaly) + 0.00209D * eccentricity * eccentricity * Math.sin(2D * sunAnomaly) - 0.00111D
					* Math.sin(moonAnomaly - 2D * argOfLatitude) - 0.00057D * Math.sin(moonAnomaly + 2D * argOfLatitude) + 0.00056D * eccentricity
					* Math.sin(2D * moonAnomaly + sunAnomaly) - 0.00042D * Math.sin(3D * moonAnomaly) + 0.00042D * eccentricity
					* Math.sin(sunAnomaly + 2D * argOfLatitude) + 0.00038D * eccentricity * Math.sin(sunAnomaly - 2D * argOfLatitude) - 0.00024D
					* Math.sin(2D * moonAnomaly - sunAnomaly) - 0.00017D * Math.sin(nodeLongitude) - 0.00007D
					* Math.sin(moonAnomaly + 2D * sunAnomaly) + 0.00004D * Math.sin(2D * moonAnomaly - 2D * argOfLatitude) + 0.00004D
					* Math.sin(3D * sunAnomaly) + 0.00003D * Math.sin(moonAnomaly + sunAnomaly - 2D * argOfLatitude) + 0.00003D
					* Math.sin(2D * moonAnomaly + 2D * argOfLatitude) - 0.00003D * Math.sin(moonAnomaly + sunAnomaly + 2D * argOfLatitude) + 0.00003D
					* Math.sin(moonAnomaly - sunAnomaly + 2D * argOfLatitude) - 0.00002D * Math.sin(moonAnomaly - sunAnomaly - 2D * argOfLatitude)
					- 0.00002D * Math.sin(3D * moonAnomaly + sunAnomaly) + 0.00002D * Math.sin(4D * moonAnomaly);
		} else if (phaseFraction == 0.25D || phaseFraction == 0.75D) {
			lOffset = -0.62801D * Math.sin(moonAnomaly) + 0.17172D * eccentricity * Math.sin(sunAnomaly) - 0.01183D * eccentricity
					* Math.sin(moonAnomaly + sunAnomaly) + 0.00862D * Math.sin(2D * moonAnomaly) + 0.00804D * Math.sin(2D * argOfLatitude) + 0.00454D
					* eccentricity * Math.sin(moonAnomaly - sunAnomaly) + 0.00204D * eccentricity * eccentricity * Math.sin(2D * sunAnomaly) - 0.00180D
					* Math.sin(moonAnomaly - 2D * argOfLatitude) - 0.00070D * Math.sin(moonAnomaly + 2D * argOfLatitude) - 0.00040D
					* Math.sin(3D * moonAnomaly) - 0.00034D * eccentricity * Math.sin(2D * moonAnomaly - sunAnomaly) + 0.00032D * eccentricity
					* Math.sin(sunAnomaly + 2D * argOfLatitude) + 0.00032D * eccentricity * Math.sin(sunAnomaly - 2D * argOfLatitude) - 0.00028D
					* eccentricity * eccentricity * Math.sin(moonAnomaly + 2D * sunAnomaly) + 0.00027D * eccentricity * Math.sin(2D * moonAnomaly
					+ sunAnomaly) - 0.00017D * Math.sin(nodeLongitude) - 0.00005D * Math.sin(moonAnomaly - sunAnomaly - 2D * argOfLatitude) + 0.00004D
					* Math.sin(2D * moonAnomaly + 2D * argOfLatitude) - 0.00004D * Math.sin(moonAnomaly + sunAnomaly + 2D * argOfLatitude) + 0.00004D
					* Math.sin(moonAnomaly - 2D * sunAnomaly) + 0.00003D * Math.sin(moonAnomaly + sunAnomaly - 2D * argOfLatitude) + 0.00003D
					* Math.sin(3D * sunAnomaly) + 0.00002D * Math.sin(2D * moonAnomaly - 2D * argOfLatitude) + 0.00002D
					* Math.sin(moonAnomaly - sunAnomaly + 2D * argOfLatitude) - 0.00002D * Math.sin(3D * moonAnomaly + sunAnomaly);
		}

		// Extra quarter term: it is added for fraction 0.25 and subtracted for 0.75, since both
		// quarters share one series.
		double w1 = 0.00306D - 0.00038D * eccentricity * Math.cos(sunAnomaly) + 0.00026D * Math.cos(moonAnomaly) - 0.00002D
				* Math.cos(moonAnomaly - sunAnomaly) + 0.00002D * Math.cos(moonAnomaly + sunAnomaly) + 0.00002D * Math.cos(2D * argOfLatitude);

		if (phaseFraction == 0.25D) {
			lOffset += w1;
		} else if (phaseFraction == 0.75D) {
			lOffset -= w1;
		}
		// These fourteen terms are added for every fraction, including fractions that matched no
		// series.
		lOffset = lOffset + 0.000325D * Math.sin(sunLongitude) + 0.000165D * Math.sin(a1) + 0.000164D * Math.sin(b1) + 0.000126D * Math.sin(c1) + 0.000110D
				* Math.sin(d1) + 0.000062D * Math.sin(e1) + 0.000060D * Math.sin(f1) + 0.000056D * Math.sin(g1) + 0.000047D * Math.sin(h1) + 0.000042D
				* Math.sin(i1) + 0.000040D * Math.sin(j1) + 0.000037D * Math.sin(k1) + 0.000035D * Math.sin(l1) + 0.000023D * Math.sin(m1);

		return JulianDateUtil.withTime(julianDay + lOffset, datePosition);
	}

	public double getEarthEccentricity() {
		return eccentricity;
	}

	public double getArgumentOfLatitude() {
		return argOfLatitude;
	}

	public double getMoonTrueLongitude() {
		return trueLongitude;
	}

	/**
	 * Mean value from the polynomial, without lOffset; only the returned DatePosition includes the
	 * correction.
	 */
	public double getJulianDay() {
		return julianDay;
	}

	public double getSunAnomaly() {
		return sunAnomaly;
	}

	public double getMoonAnomaly() {
		return moonAnomaly;
	}

	public double getNodeLongitude() {
		return nodeLongitude;
	}
}
