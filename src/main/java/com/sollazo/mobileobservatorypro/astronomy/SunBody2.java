package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.text.SpannableString;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.Autumn;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.events.SpringItem;
import com.sollazo.mobileobservatorypro.events.Summer;
import com.sollazo.mobileobservatorypro.events.WinterEvent;
import com.sollazo.mobileobservatorypro.table.TableView;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class SunBody2 extends SolarSystemBody {
	/**
	 * Horizon altitude used for rise and set computations. It is temporarily
	 * replaced while computing events for a custom altitude.
	 */
	private double altitudeOffset = Math.toRadians(-0.8333);
	/** Whether the default horizon altitude includes the atmospheric refraction. */
	private boolean useRefraction = true;
	private final SunBody orbitModel = new SunBody();
	/** Date of the last update, moved by Delta T; the caller's date stays as it is. */
	private final DatePosition scratchDate = new DatePosition();
	private double lastJulianDay = Double.NaN;
	/** Powers of the time in Julian millennia from J2000, recomputed when the day changes. */
	private double millennia, millennia2, millennia3, millennia4, millennia5;
	/** Geocentric ecliptic position of the Sun, and the one of the previous update. */
	private final Coordinates position = relativePosition;
	private Coordinates lastPosition;
	private Coordinates coordinates;
	/** Geocentric equatorial position; topocentric follows from it for the place. */
	private final Coordinates scratchCoords = equatorialPosition;
	private final Coordinates topocentric = topocentricPosition;

	public SunBody2() {
		super("ID10SolarSystem0");
	}

	private SunBody2(SunBody2 sunBody) {
		super(sunBody);
	}

	/**
	 * @param jde
	 * @return The given julian ephemeris day corrected by the periodic terms.
	 */
	private static double applyTimePerturbation(double jde) {
		// @formatter:off
		double[] A = new double[] { 485, 203, 199, 182, 156, 136, 77, 74, 70,
				58, 52, 50, 45, 44, 29, 18, 17, 16, 14, 12, 12, 12, 9, 8 };
		double[] B = new double[] { 324.96, 337.23, 342.08, 27.85, 73.14,
				171.52, 222.54, 296.72, 243.58, 119.81, 297.17, 21.02 , 247.54, 325.15, 60.93, 155.12, 288.79, 198.04,
				199.76, 95.39, 287.11, 320.81, 227.73, 15.45 };
		double[] C = new double[] { 1934.136, 32964.467, 20.186, 445267.112,
				45036.886, 22518.443, 65928.934, 3034.906, 9037.513, 33718.147,
				150.678, 2281.226, 29929.562, 31555.956, 4443.417, 67555.328,
				4562.452, 62894.029, 31436.921, 14577.848, 31931.756,
				34777.259, 1222.114, 16859.074 };
		// @formatter:on
		double T = (jde - 2451545) / 36525;
		double W = (35999.373 * T - 2.47) * (Math.PI / 180);

		double sum = 0;
		// The loop bound 24 must match the lengths of A, B and C, which are indexed together.
		for (int i = 0; i < 24; i++) {
			sum += A[i] * Math.cos((B[i] + C[i] * T) * (Math.PI / 180));
		}

		// The correction term is in units of 0.00001 day. The denominator is 1 + 0.0334 cos W +
		// 0.0007 cos 2W, where W is in radians.
		return jde + 0.00001 * sum / (1 + 0.0334 * Math.cos(W) + 0.0007 * Math.cos(2 * W));
	}

	/**
	 * @param year
	 * @return The equinox time for a given year in dynamical time JDE.
	 */
	private static double marchEquinoxTime(int year) {
		// Y counts millennia from the year 2000; year 2025 gives Y = 0.025. The polynomial yields
		// a JDE that is then corrected by the periodic terms.
		double Y = (double) (year - 2000) / 1000;
		double jdeMarchEquinox = 2451810.21715 + 365242.01767 * Y - 0.11575 * Y * Y - 0.00337 * Y * Y * Y + 0.00078 * Y * Y * Y * Y;
		return applyTimePerturbation(jdeMarchEquinox);
	}

	/**
	 * @param jde
	 * @return Equation of time in hours.
	 */
	private static double equationOfTimeHours(double jde) {
		double epsilon = Obliquity.meanObliquity(jde);
		double delta = meanLongitude(jde);
		double e = new Earth().getEccentricity(jde);
		double M = meanAnomaly(jde);
		// y is tan squared of half the obliquity.
		double y = Math.pow(Math.tan(epsilon / 2), 2);
		double twoDelta = delta * 2;

		// The bracketed sum is in radians; converting to degrees and dividing by 15 gives hours,
		// since 15 degrees correspond to one hour.
		return Math.toDegrees(Math.sin(Math.toRadians(twoDelta)) * y -
				e * 2 * Math.sin(Math.toRadians(M)) +
				e * 4 * y * Math.sin(Math.toRadians(M)) * Math.cos(Math.toRadians(twoDelta)) -
				0.5 * y * y * Math.sin(Math.toRadians(delta * 4)) -
				1.25 * e * e * Math.sin(Math.toRadians(M * 2))) / 15.0;
	}

	/**
	 * Returns the equation of time at the given date.
	 * 
	 * @param d date
	 * @return equation of time in hours.
	 */
	public static double equationOfTimeAt(DatePosition d) {
		return equationOfTimeHours(JulianDateUtil.getJulianDate(d));
	}

	/**
	 * @param t
	 * @return The sun's mean anomaly at a given epoch in degrees.
	 */
	private static double meanAnomaly(double t) {
		// Both the mean anomaly and the mean longitude are in degrees and are not reduced to
		// 0-360; only their sines and cosines are used downstream.
		double T = CelestialMath.toJulianCenturies(t);
		return 358.47583 + 35999.04975 * T - 0.00015 * T * T - 0.0000033 * T * T * T;
	}

	/**
	 * @param t
	 * @return The mean longitude of the sun in degrees, including small periodic terms.
	 */
	private static double meanLongitude(double t) {
		double T = CelestialMath.toJulianCenturies(t);
		double a = Math.toRadians(22518.7541 * T + 153.23);
		double b = Math.toRadians(45037.5082 * T + 216.57);
		double c = Math.toRadians(32964.3577 * T + 312.69);
		double d = Math.toRadians(445267.1142 * T + 350.74 - 0.00144 * T * T);
		double e = Math.toRadians(20.2 * T + 231.19);

		return 36000.76892 * T + 279.69668 + 0.0003025 * T * T + Math.cos(a) * 0.00134
				+ Math.cos(b) * 0.00154 + Math.cos(c) * 0.002 + Math.sin(d) * 0.00179
				+ Math.sin(e) * 0.00178;
	}

	/**
	 * @param date
	 * @return The first equinox of marchEquinoxTime after the given date.
	 */
	private static DatePosition findMarchEquinoxDate(DatePosition date) {
		int year = date.getField(DateTimeFieldType.year());
		
		double jde = marchEquinoxTime(year);
		// The comparison uses the equinox of the date's own year; once that moment is past, next
		// year's equinox is returned, so the result is never earlier than the date.
		if (JulianDateUtil.getJulianDate(date) > jde) {
			year++;
		}
		return JulianDateUtil.withTime(CelestialMath.toUniversalTime(marchEquinoxTime(year)), date);
	}

	/**
	 * Returns the next equinox event for the given date.
	 * 
	 * @param date the date for which to search.
	 * @param maxDaysFuture number of days after the date within which the event must lie
	 * @return the event, or null if it lies too far in the future
	 */
	public static CelestialEvent marchEquinoxEvent(Context context, DatePosition date, double maxDaysFuture) {
		DatePosition when = findMarchEquinoxDate(date);
		DatePosition futureLimit = date.copy();
		futureLimit.addField(DurationFieldType.days(), (int) maxDaysFuture);
		// Returns null when the found date lies after the date shifted forward by maxDaysFuture;
		// maxDaysFuture is truncated to whole days by the int cast.
		if (when.isAfterDateOf(futureLimit)) {
			return null;
		}
		// The season label depends on hemisphere: a non-negative latitude selects the first
		// branch, a negative one the second.
		if (hasPositiveHeight(date.getGeoLocation()))
			return new Autumn(context, findMarchEquinoxDate(date));
		else
			return new SpringItem(context, findMarchEquinoxDate(date));
	}

	/**
	 * @param date
	 * @return The first event of juneSolsticeTime after the given date.
	 */
	private static DatePosition findJuneSolsticeDate(DatePosition date) {
		int year = date.getField(DateTimeFieldType.year());
		
		double jde = date.getJulianDay();
		if (jde > juneSolsticeTime(year)) {
			year++;
		}
		return JulianDateUtil.withTime(CelestialMath.toUniversalTime(juneSolsticeTime(year)), date);
	}
	
	/**
	 * Returns the next event of juneSolsticeTime for the given date.
	 * 
	 * @param date
	 *            the date for which to search.
	 * @param maxDaysFuture
	 *            number of days after the date within which the event must lie
	 * 
	 * @return the event, or null if it lies too far in the future
	 */
	public static CelestialEvent juneSolsticeEvent(Context context, DatePosition date, double maxDaysFuture) {
		
		DatePosition when = findJuneSolsticeDate(date);
		DatePosition futureLimit = date.copy();
		futureLimit.addField(DurationFieldType.days(), (int) maxDaysFuture);
		if (when.isAfterDateOf(futureLimit)) {
			return null;
		}
		if (hasPositiveHeight(date.getGeoLocation()))
			return new SpringItem(context, findJuneSolsticeDate(date));
		else
			return new Autumn(context, findJuneSolsticeDate(date));
	}

	/**
	 * @param date
	 * @return The first event of septemberEquinoxTime after the given date.
	 */
	private static DatePosition findSeptemberEquinoxDate(DatePosition date) {
		int year = date.getField(DateTimeFieldType.year());
		
		double jde = JulianDateUtil.getJulianDate(date);
		if (jde > septemberEquinoxTime(year)) {
			year++;
		}
		return JulianDateUtil.withTime(CelestialMath.toUniversalTime(septemberEquinoxTime(year)), date);
	}
	
	/**
	 * Returns the next event of septemberEquinoxTime for the given date.
	 * 
	 * @param date
	 *            the date for which to search.
	 * @param maxDaysFuture
	 *            number of days after the date within which the event must lie
	 * 
	 * @return the event, or null if it lies too far in the future
	 */
	public static CelestialEvent septemberEquinoxEvent(Context context, DatePosition date, double maxDaysFuture) {
		
		DatePosition when = findSeptemberEquinoxDate(date);
		DatePosition futureLimit = date.copy();
		futureLimit.addField(DurationFieldType.days(), (int) maxDaysFuture);
		if (when.isAfterDateOf(futureLimit)) {
			return null;
		}
		if (hasPositiveHeight(date.getGeoLocation()))
			return new Summer(context, findSeptemberEquinoxDate(date));
		else
			return new WinterEvent(context, findSeptemberEquinoxDate(date));
	}
 
	/**
	 * @param date
	 * @return The first event of decemberSolsticeTime after the given date.
	 */
	private static DatePosition findDecemberSolsticeDate(DatePosition date) {
		int year = date.getField(DateTimeFieldType.year());
		
		double jde = JulianDateUtil.getJulianDate(date);
		if (jde > decemberSolsticeTime(year)) {
			year++;
		}
		return JulianDateUtil.withTime(CelestialMath.toUniversalTime(decemberSolsticeTime(year)), date);
	}
	
	/**
	 * Returns the next event of decemberSolsticeTime for the given date.
	 * 
	 * @param date
	 *            the date for which to search.
	 * @param maxDaysFuture
	 *            number of days after the date within which the event must lie
	 * 
	 * @return the event, or null if it lies too far in the future
	 */
	public static CelestialEvent decemberSolsticeEvent(Context context, DatePosition date, double maxDaysFuture) {
		
		DatePosition when = findDecemberSolsticeDate(date);
		DatePosition futureLimit = date.copy();
		futureLimit.addField(DurationFieldType.days(), (int) maxDaysFuture);
		if (when.isAfterDateOf(futureLimit)) {
			return null;
		}
		if (hasPositiveHeight(date.getGeoLocation()))
			return new WinterEvent(context, findDecemberSolsticeDate(date));
		else
			return new Summer(context, findDecemberSolsticeDate(date));
	}

	/**
	 * @param year
	 * @return The event time for a given year in dynamical time JDE.
	 */
	private static double juneSolsticeTime(int year) {
		double Y = (double) (year - 2000) / 1000;
		double jdeMarchEquinox = 2451623.80984 + 365242.37404 * Y + 0.05169 * Y * Y - 0.00411 * Y * Y * Y - 0.00057 * Y * Y * Y * Y;
		return applyTimePerturbation(jdeMarchEquinox);
	}
	
	/**
	 * @param year
	 * @return The event time for a given year in dynamical time JDE.
	 */
	private static double septemberEquinoxTime(int year) {
		double Y = (double) (year - 2000) / 1000;
		double jdeMarchEquinox = 2451716.56767 + 365241.62603 * Y + 0.00325 * Y * Y + 0.00888 * Y * Y * Y - 0.00030 * Y * Y * Y * Y;
		return applyTimePerturbation(jdeMarchEquinox);
	}
	
	/**
	 * @param year
	 * @return The astronomical winter solstice time for a given year in dynamical time JDE.
	 */
	private static double decemberSolsticeTime(int year) {
		double Y = (double) (year - 2000) / 1000;
		double jdeMarchEquinox = 2451900.05952 + 365242.74049 * Y - 0.06223 * Y * Y - 0.00823 * Y * Y * Y + 0.00032 * Y * Y * Y * Y;
		return applyTimePerturbation(jdeMarchEquinox);
	}

	/**
	 * @param location
	 * @return true if the latitude of the given location is not negative, false if it is a
	 *         location in the southern hemisphere.
	 */
	private static boolean hasPositiveHeight(GeoLocation location) {
		// A latitude of exactly zero counts as the northern case.
		return location.getLatitudeForGeocoder() >= 0;
	}

	@Override
	public String getDetailText(Context context, DatePosition date) {
		return "";
	}

	@Override
	public boolean isVisible(DatePosition date, Coordinates location, double height) {
		// height is compared in radians; getMinAltitude returns degrees and is converted here.
		return height > Math.toRadians(getMinAltitude());
	}

	/**
	 * @return the minimum altitude in degrees above the horizon at which the sun counts as visible
	 */
	/** Altitude of the Sun's centre at rise and set, -0.8333 degrees unless a search sets another. */
	@Override
	public double getObserverLatitude() {
		return altitudeOffset;
	}

	@Override
	public double getMinAltitude() {
		return 0;
	}

	@Override
	public String getName(Context context) {
		return context.getResources().getString(R.string.Sun);
	}

	@Override
	protected void computeTerms(final double tau) {
		VsopEphemeris ve = VsopEphemeris.getInstance();
		// Each series stores terms as flat triples: amplitude, phase, frequency, so term i reads
		// indices 3*i, 3*i+1 and 3*i+2, giving amplitude * cos(phase + frequency * tau).
		for (int i = 0; i < ve.earthSeries.longitude0Count; i++)
			this.longitude0Sum += ve.earthSeries.longitude0Terms[3 * i] *
					Math.cos(ve.earthSeries.longitude0Terms[3 * i + 1] + ve.earthSeries.longitude0Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.longitude1Count; i++)
			this.longitude1Sum += ve.earthSeries.longitude1Terms[3 * i] *
					Math.cos(ve.earthSeries.longitude1Terms[3 * i + 1] + ve.earthSeries.longitude1Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.longitude2Count; i++)
			this.longitude2Sum += ve.earthSeries.longitude2Terms[3 * i] *
					Math.cos(ve.earthSeries.longitude2Terms[3 * i + 1] + ve.earthSeries.longitude2Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.longitude3Count; i++)
			this.longitude3Sum += ve.earthSeries.longitude3Terms[3 * i] *
					Math.cos(ve.earthSeries.longitude3Terms[3 * i + 1] + ve.earthSeries.longitude3Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.longitude4Count; i++)
			this.longitude4Sum += ve.earthSeries.longitude4Terms[3 * i] *
					Math.cos(ve.earthSeries.longitude4Terms[3 * i + 1] + ve.earthSeries.longitude4Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.longitude5Count; i++)
			this.longitude5Sum += ve.earthSeries.longitude5Terms[3 * i] *
					Math.cos(ve.earthSeries.longitude5Terms[3 * i + 1] + ve.earthSeries.longitude5Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.latitude0Count; i++)
			this.latitude0Sum += ve.earthSeries.latitude0Terms[3 * i] *
					Math.cos(ve.earthSeries.latitude0Terms[3 * i + 1] + ve.earthSeries.latitude0Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.latitude1Count; i++)
			this.latitude1Sum += ve.earthSeries.latitude1Terms[3 * i] *
					Math.cos(ve.earthSeries.latitude1Terms[3 * i + 1] + ve.earthSeries.latitude1Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.latitude2Count; i++)
			this.latitude2Sum += ve.earthSeries.latitude2Terms[3 * i] *
					Math.cos(ve.earthSeries.latitude2Terms[3 * i + 1] + ve.earthSeries.latitude2Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.latitude3Count; i++)
			this.latitude3Sum += ve.earthSeries.latitude3Terms[3 * i] *
					Math.cos(ve.earthSeries.latitude3Terms[3 * i + 1] + ve.earthSeries.latitude3Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.latitude4Count; i++)
			this.latitude4Sum += ve.earthSeries.latitude4Terms[3 * i] *
					Math.cos(ve.earthSeries.latitude4Terms[3 * i + 1] + ve.earthSeries.latitude4Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.radius0Count; i++)
			this.radius0Sum += ve.earthSeries.radius0Terms[3 * i] *
					Math.cos(ve.earthSeries.radius0Terms[3 * i + 1] + ve.earthSeries.radius0Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.radius1Count; i++)
			this.radius1Sum += ve.earthSeries.radius1Terms[3 * i] *
					Math.cos(ve.earthSeries.radius1Terms[3 * i + 1] + ve.earthSeries.radius1Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.radius2Count; i++)
			this.radius2Sum += ve.earthSeries.radius2Terms[3 * i] *
					Math.cos(ve.earthSeries.radius2Terms[3 * i + 1] + ve.earthSeries.radius2Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.radius3Count; i++)
			this.radius3Sum += ve.earthSeries.radius3Terms[3 * i] *
					Math.cos(ve.earthSeries.radius3Terms[3 * i + 1] + ve.earthSeries.radius3Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.radius4Count; i++)
			this.radius4Sum += ve.earthSeries.radius4Terms[3 * i] *
					Math.cos(ve.earthSeries.radius4Terms[3 * i + 1] + ve.earthSeries.radius4Terms[3 * i + 2] * tau);

		for (int i = 0; i < ve.earthSeries.radius5Count; i++)
			this.radius5Sum += ve.earthSeries.radius5Terms[3 * i] *
					Math.cos(ve.earthSeries.radius5Terms[3 * i + 1] + ve.earthSeries.radius5Terms[3 * i + 2] * tau);

	}

	@Override
	public double getMaxDiameter() {
		return 1919.26;
	}

	@Override
	public float getSphereScale() {
		return 50f;
	}

	@Override
	public TableView buildInfoTable(Context context) {
		return null;
	}

	@Override
	public int getMapImageResource(Context context) {
		return R.drawable.map_sun_new;
	}

	@Override
	public int getOrbitResId() {
		return -1;
	}

	@Override
	public float getRadiusKm() {
		return 696342f;
	}

	@Override
	public float getPixelRadius(DisplayInfo di) {
		// angular size is given in arcseconds
		final float angularBased = (float) ((this.getAngularSize() / 3600) * (Math.PI / 180) *
				di.getCurrentPixelScale());
		if (di.isTablet()) {
			return angularBased;
		}
		else
			return Math.max(di.getDiameterPixelsMoonSunStandard() * di.getDisplayDensity(), angularBased);

	}

	@Override
	public Coordinates getPoleCoords() {
		// T counts Julian centuries from J2000 using the julianDay set by update.
		double T = (julianDay - 2451545) / 36525;
		return new Coordinates(40.66 - 0.036 * T + 4.731 * T, 83.52 - .004 * T + 0.407 * T, 0).toRadians();
	}

	@Override
	public String getSphereSegmentName() {
		return "spheresegment35m";
	}

	@Override
	public double computeMagnitude(double R, double D, double illuminatedFraction) {
		// D * R is multiplied before the logarithm, so both distances must be positive or log10
		// returns NaN or -Infinity.
		return (float) (this.getMagnitude() + 5 * Math.log10(D * R));
	}

	@Override
	public double getRotationAngle() {
		return 0.;
	}

	@Override
	public double getMagnitudeOffset() {
		return 0.;
	}

	@Override
	public double getAdditionalMagnitude(double distanceFromSun,
			double distanceFromEarth, double phaseAngle) {
		return 0.;
	}

	@Override
	public void update(final DatePosition currentDate) {
		// The caller's date is copied into scratchDate so the Delta T adjustment does not alter
		// it.
		currentDate.copyTo(scratchDate);
		CelestialMath.adjustByDeltaT(scratchDate);

		julianDay = this.scratchDate.getJulianDay();
		observerOffset = currentDate; // the observer's clock stays UT; only the series run on scratchDate
		if (julianDay != lastJulianDay) {
			// The same tau as in computePosition. The powers are recomputed only when the Julian
			// day changes.
			millennia =  (julianDay - 2451545.) / 365250.;
			millennia2 = millennia * millennia;
			millennia3 = millennia2 * millennia;
			millennia4 = millennia3 * millennia;
			millennia5 = millennia4 * millennia;
			
			lastJulianDay = julianDay;
		}

		final GeoLocation myLocation = scratchDate.getGeoLocation();

		// Without a location no topocentric position can be computed, so the body keeps its
		// previous position fields.
		if (myLocation == null) {
			return;
		}

		computePosition(julianDay, position);		
		lastPosition = position;
		coordinates = new Coordinates(0, 0, 0);
		CelestialMath.destinationPoint(position, Obliquity.meanObliquity(julianDay), scratchCoords,millennia);
		
		CelestialMath.computeTopocentricFromPoint(this.scratchDate, this.scratchCoords, this.topocentric);
	}

	public void computePosition(double julianDay, Coordinates result) {
		// tau counts Julian millennia from JD 2451545.0; for example JD 2488070.0 gives tau =
		// 36525 / 365250 = 0.1.
		double tau = (julianDay - 2451545.) / 365250.;
		double tau2 = tau * tau;
		double tau3 = tau2 * tau;
		double tau4 = tau3 * tau;
		double tau5 = tau4 * tau;
		
		
		// The sums are fields accumulated with += in computeTerms, so they must be reset before
		// every evaluation or results from the previous date would be added in.
		longitude5Sum = 0f;
		longitude4Sum = 0f;
		longitude3Sum = 0f;
		longitude2Sum = 0f;
		longitude1Sum = 0f;
		longitude0Sum = 0f;
		
		latitude5Sum = 0f;
		latitude4Sum = 0f;
		latitude3Sum = 0f;
		latitude2Sum = 0f;
		latitude1Sum = 0f;
		latitude0Sum = 0f;
		
		radius5Sum = 0f;
		radius4Sum = 0f;
		radius3Sum = 0f;
		radius2Sum = 0f;
		radius1Sum = 0f;
		radius0Sum = 0f;
		
		this.computeTerms(tau);
	
		double suml = longitude0Sum + longitude1Sum * tau + longitude2Sum * tau2
				+ longitude3Sum * tau3 + longitude4Sum * tau4 + longitude5Sum * tau5;
		// Adding pi turns the heliocentric longitude of the Earth from the series into the
		// geocentric longitude of the Sun, which lies on the opposite side.
		suml += Math.PI;

		// The latitude is negated for the same reason: seen from the Earth the Sun sits at the
		// opposite ecliptic latitude of the Earth seen from the Sun.
		double sumb = -(latitude0Sum + latitude1Sum * tau + latitude2Sum * tau2
				+ latitude3Sum * tau3 + latitude4Sum * tau4 + latitude5Sum * tau5);
		double sumr = radius0Sum + radius1Sum * tau + radius2Sum * tau2 + radius3Sum * tau3
				+ radius4Sum * tau4 + radius5Sum * tau5;

		// Java's % keeps the sign of the dividend, so a negative sum stays negative and needs the
		// correction below to land in [0, 2*pi).
		suml = suml % (2 * Math.PI);
		if (suml < 0)
			suml += 2 * Math.PI;
		else if (suml >= 2 * Math.PI)
			suml -= 2 * Math.PI;
		
		// Latitude is folded into [-pi, pi] rather than [0, 2*pi) so that small negative values
		// stay negative.
		sumb = sumb % (2 * Math.PI);
		if (sumb < -Math.PI)
			sumb += 2 * Math.PI;
		else if (sumb > Math.PI)
			sumb -= 2 * Math.PI;

		result.set((float) suml, (float) sumb, (float) sumr);
	}

	
	@Override
	public CelestialPageFactory.ObjectCategory getBodyKind() {
		return CelestialPageFactory.ObjectCategory.Sun;
	}

	@Override
	public SunBody2 copy() {
		return new SunBody2(this);
	}

 
	@Override
	public String getTypeText(Context context) {
		return context.getString(R.string.Die);
	}

 
	@Override
	public CatalogObject getDescriptor() {
		return orbitModel;
	}

	@Override
	public double getMaxSeparation() {
		return Math.toRadians(100);
	}

	/**
	 * With refraction (the default) rise and set are taken when the Sun's centre stands 0.8333
	 * degrees below the horizon (34' refraction plus the 16' semidiameter); without it, when the
	 * upper limb touches the geometric horizon (16' below).
	 */
	public void setUseRefraction(boolean useRefraction) {
		this.useRefraction = useRefraction;
		this.altitudeOffset = getHorizonAltitudeDefault();
	}

	private double getHorizonAltitudeDefault() {
		return useRefraction ? -0.014543828656868749 : Math.toRadians(-16.0 / 60.0);
	}

	/** Local (solar) midnight: the Sun's lower culmination; its altitude then is the lowest of the night. */
	public SkyEvent getMidnightEvent(DatePosition date) {
		return getAntiTransit(date);
	}

	/** Header of the twilight tables: the Sun's visibility for the date. */
	public SpannableString getTableHeader(Context context, DatePosition date) {
		return getVisibilityStatus(context, date);
	}

	public SkyEvent positionWithAltitudeOffset(DatePosition date, double altitudeOffset) {
		this.altitudeOffset = altitudeOffset;
		SkyEvent result = computeRiseEvent(date);
		// restore the default horizon altitude of -0.8333 degrees
		this.altitudeOffset = getHorizonAltitudeDefault();
		return result;
	}

	public SkyEvent settingWithAltitudeOffset(DatePosition date, double altitudeOffset) {
		this.altitudeOffset = altitudeOffset;
		SkyEvent result = computeSetEvent(date);
		// restore the default horizon altitude of -0.8333 degrees
		this.altitudeOffset = getHorizonAltitudeDefault();
		return result;
	}

	@Override
	public EventList getEvents(Context context, DatePosition date, boolean sorted,
			TextProgressBar progressBar) {
		SkyObjectRegistry registry = SkyObjectRegistry.getInstance(context, date);
		EventList events = new EventList(sorted);
		// The maximum of 7 matches the seven increment calls below; add a step here when adding a
		// stage.
		progressBar.setMax(7);
		// Each cancelled check returns null instead of a partial list, so callers must handle
		// null.
		if (cancelled) {
			return null;
		}
		progressBar.advance();
		progressBar.setText(R.string.Conjunctions);
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getMercury(), true, 720.0, true));
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getVenus(), true, 720.0, true));
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getMars(), true, 720.0, true));
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getJupiter(), true, 720.0, true));
		if (cancelled) {
			return null;
		}
		progressBar.advance();
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getSaturn(), true, 720.0, true));
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getUranus(), true, 720.0, true));
		events.add(EventFactory2.findConjunction(context, 17, 2, date, this, registry.getNeptune(), true, 720.0, true));
		if (cancelled) {
			return null;
		}
		events.add(EventFactory2.findGreatestElongation(context, 10, 2, date, registry.getMercury(), this, true, 720.0, true));
		events.add(EventFactory2.findGreatestElongation(context, 10, 2, date, registry.getVenus(), this, true, 720.0, true));
		progressBar.advance();
		progressBar.setText(R.string.Seasons);
		events.add(juneSolsticeEvent(context, date, 720.0));
		events.add(septemberEquinoxEvent(context, date, 720.0));
		events.add(marchEquinoxEvent(context, date, 720.0));
		events.add(decemberSolsticeEvent(context, date, 720.0));
		events.add(EventFactory2.findSeasonalEvent(context, 13, 2, date, 720.0));
		events.add(EventFactory2.findSeasonalEvent(context, 14, 2, date, 720.0));
		events.add(EventFactory2.findSeasonalEvent(context, 15, 2, date, 720.0));
		events.add(EventFactory2.findSeasonalEvent(context, 16, 2, date, 720.0));
		progressBar.advance();
		progressBar.setText(R.string.Perigee);
		events.add(EventFactory2.findApsis(2, 2, context, this, null, date, 720.0, null));
		progressBar.advance();
		progressBar.setText(R.string.Apogaeum);
		events.add(EventFactory2.findApsis(3, 2, context, this, null, date, 720.0, null));
		if (cancelled) {
			return null;
		}
		progressBar.advance();
		progressBar.setText(R.string.SolarEclipses);
		EclipseResult firstEclipse = new EclipseResult();
		events.add(firstEclipse.createRenderer(context, date, 720.0));
		// search the following eclipse starting 20 days after the first one
		EclipseResult secondEclipse = new EclipseResult();
		// getLastEclipseDate is read after the first search; the 20-day shift moves the start past
		// that eclipse so the second search finds a different one.
		DatePosition afterFirst = firstEclipse.getReferenceTime().copy();
		afterFirst.addField(DurationFieldType.days(), 20);
		events.add(secondEclipse.createRenderer(context, afterFirst, 720.0));
		if (cancelled) {
			return null;
		}
		progressBar.advance();
		progressBar.setText(R.string.EquationOfTime);
		events.add(EventFactory2.findEquationOfTimeMaximum(context, date, 365.0));
		// The follow-up searches start 20 days after the last found maximum, so each one finds a
		// later maximum. They run only when the first search found one, because getLast's date is
		// dereferenced.
		if (events.last() != null) {
			DatePosition second = events.last().getMoment().copy();
			second.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEquationOfTimeMaximum(context, second, 365.0));
			if (cancelled) {
				return null;
			}
			DatePosition third = events.last().getMoment().copy();
			third.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEquationOfTimeMaximum(context, third, 365.0));
			DatePosition fourth = events.last().getMoment().copy();
			fourth.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEquationOfTimeMaximum(context, fourth, 365.0));
		}
		events.add(EventFactory2.findEquationOfTimeMinimum(context, date, 365.0));
		// Same chaining for minima; events.getLast refers to the minimum just added, so these
		// calls must stay in this order.
		if (events.last() != null) {
			DatePosition second = events.last().getMoment().copy();
			second.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEquationOfTimeMinimum(context, second, 365.0));
			if (cancelled) {
				return null;
			}
			DatePosition third = events.last().getMoment().copy();
			third.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEquationOfTimeMinimum(context, third, 365.0));
			DatePosition fourth = events.last().getMoment().copy();
			fourth.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEquationOfTimeMinimum(context, fourth, 365.0));
		}
		if (cancelled) {
			return null;
		}
		return events;
	}

	@Override
	public float getMagnitude() {
		return -26.78f;
	}
 
	@Override
	public double getRefractionAngle() {
		return altitudeOffset;
	}

	@Override
	public double getScaleFactor() {
		return 1.;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public byte getTypeCode() {
		return 4;
	}

 
	/**
	 * Converts ecliptic spherical coordinates to equatorial rectangular coordinates.
	 */
	public void toEquatorial(final Coordinates cartesian,
			final Coordinates result) {
		double lon = cartesian.getLongitude();
		double lat = cartesian.getLatitude();
		double d = cartesian.getRadius();
		
	    // The spherical longitude, latitude and radius are converted to rectangular ecliptic
	    // coordinates first, then rotated by the fixed matrix below into equatorial axes.
	    double projected = Math.cos(lat) * d;
	    double x = Math.cos(lon) * projected;
	    double y = projected * Math.sin(lon);
	    double z = d * Math.sin(lat);
	    
	    double xx = 4.4036e-07 * y + x - 1.90919e-07 * z;
	    double yy = x * -4.79966e-07 + y * 0.917482137087 - z * 0.397776982902;
	    double zz = y * 0.397776982902 + z * 0.917482137087;
	    
	    result.setCartesian(xx, yy, zz);
	}

}
