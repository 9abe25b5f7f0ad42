package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.events.EventFactory2;

/**
 * The Moon. Its geocentric ecliptic position comes from the main periodic terms of the ELP-2000/82
 * lunar theory as tabulated by Meeus (Astronomical Algorithms, ch. 47); the Sun from the
 * low-precision solar theory (ch. 25). Phase angle, illuminated fraction, age, magnitude and
 * apparent size follow from the two.
 */
public class Moon2 extends SolarSystemBody {
    /** Mean radius of the Moon in km. */
    public static final double RADIUS_KM = 1737.4;
    /** Equatorial radius of the Earth in km. */
    private static final double EARTH_RADIUS_KM = 6378.14;
    private static final double SYNODIC_MONTH = 29.530588853;

    // Periodic terms for longitude (Σl, 1e-6 degree) and distance (Σr, 0.001 km):
    // multiples of D, M, M', F, then the sine coefficient of l and the cosine coefficient of r.
    private static final int[][] LR_TERMS = {
            {0, 0, 1, 0, 6288774, -20905355},
            {2, 0, -1, 0, 1274027, -3699111},
            {2, 0, 0, 0, 658314, -2955968},
            {0, 0, 2, 0, 213618, -569925},
            {0, 1, 0, 0, -185116, 48888},
            {0, 0, 0, 2, -114332, -3149},
            {2, 0, -2, 0, 58793, 246158},
            {2, -1, -1, 0, 57066, -152138},
            {2, 0, 1, 0, 53322, -170733},
            {2, -1, 0, 0, 45758, -204586},
            {0, 1, -1, 0, -40923, -129620},
            {1, 0, 0, 0, -34720, 108743},
            {0, 1, 1, 0, -30383, 104755},
            {2, 0, 0, -2, 15327, 10321},
            {0, 0, 1, 2, -12528, 0},
            {0, 0, 1, -2, 10980, 79661},
            {4, 0, -1, 0, 10675, -34782},
            {0, 0, 3, 0, 10034, -23210},
            {4, 0, -2, 0, 8548, -21636},
            {2, 1, -1, 0, -7888, 24208},
            {2, 1, 0, 0, -6766, 30824},
            {1, 0, -1, 0, -5163, -8379},
            {1, 1, 0, 0, 4987, -16675},
            {2, -1, 1, 0, 4036, -12831},
            {2, 0, 2, 0, 3994, -10445},
            {4, 0, 0, 0, 3861, -11650},
            {2, 0, -3, 0, 3665, 14403},
            {0, 1, -2, 0, -2689, -7003},
            {2, 0, -1, 2, -2602, 0},
            {2, -1, -2, 0, 2390, 10056},
            {1, 0, 1, 0, -2348, 6322},
            {2, -2, 0, 0, 2236, -9884},
            {0, 1, 2, 0, -2120, 5751},
            {0, 2, 0, 0, -2069, 0},
            {2, -2, -1, 0, 2048, -4950},
            {2, 0, 1, -2, -1773, 4130},
            {2, 0, 0, 2, -1595, 0},
            {4, -1, -1, 0, 1215, -3958},
            {0, 0, 2, 2, -1110, 0},
            {3, 0, -1, 0, -892, 3258},
            {2, 1, 1, 0, -810, 2616},
            {4, -1, -2, 0, 759, -1897},
            {0, 2, -1, 0, -713, -2117},
            {2, 2, -1, 0, -700, 2354},
            {2, 1, -2, 0, 691, 0},
            {2, -1, 0, -2, 596, 0},
            {4, 0, 1, 0, 549, -1423},
            {0, 0, 4, 0, 537, -1117},
            {4, -1, 0, 0, 520, -1571},
            {1, 0, -2, 0, -487, -1739},
            {2, 1, 0, -2, -399, 0},
            {0, 0, 2, -2, -381, -4421},
            {1, 1, 1, 0, 351, 0},
            {3, 0, -2, 0, -340, 0},
            {4, 0, -3, 0, 330, 0},
            {2, -1, 2, 0, 327, 0},
            {0, 2, 1, 0, -323, 1165},
            {1, 1, -1, 0, 299, 0},
            {2, 0, 3, 0, 294, 0},
            {2, 0, -1, -2, 0, 8752},
    };

    // Periodic terms for latitude (Σb, 1e-6 degree): multiples of D, M, M', F and the sine coefficient.
    private static final int[][] B_TERMS = {
            {0, 0, 0, 1, 5128122},
            {0, 0, 1, 1, 280602},
            {0, 0, 1, -1, 277693},
            {2, 0, 0, -1, 173237},
            {2, 0, -1, 1, 55413},
            {2, 0, -1, -1, 46271},
            {2, 0, 0, 1, 32573},
            {0, 0, 2, 1, 17198},
            {2, 0, 1, -1, 9266},
            {0, 0, 2, -1, 8822},
            {2, -1, 0, -1, 8216},
            {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200},
            {2, 1, 0, -1, -3359},
            {2, -1, -1, 1, 2463},
            {2, -1, 0, 1, 2211},
            {2, -1, -1, -1, 2065},
            {0, 1, -1, -1, -1870},
            {4, 0, -1, -1, 1828},
            {0, 1, 0, 1, -1794},
            {0, 0, 0, 3, -1749},
            {0, 1, -1, 1, -1565},
            {1, 0, 0, 1, -1491},
            {0, 1, 1, 1, -1475},
            {0, 1, 1, -1, -1410},
            {0, 1, 0, -1, -1344},
            {1, 0, 0, -1, -1335},
            {0, 0, 3, 1, 1107},
            {4, 0, 0, -1, 1021},
            {4, 0, -1, 1, 833},
            {0, 0, 1, -3, 777},
            {4, 0, -2, 1, 671},
            {2, 0, 0, -3, 607},
            {2, 0, 2, -1, 596},
            {2, -1, 1, -1, 491},
            {2, 0, -2, 1, -451},
            {0, 0, 3, -1, 439},
            {2, 0, 2, 1, 422},
            {2, 0, -3, -1, 421},
            {2, 1, -1, 1, -366},
            {2, 1, 0, 1, -351},
            {4, 0, 0, 1, 331},
            {2, -1, 1, 1, 315},
            {2, -2, 0, -1, 302},
            {0, 0, 1, 3, -283},
            {2, 1, 1, -1, -229},
            {1, 1, 0, -1, 223},
            {1, 1, 0, 1, 223},
            {0, 1, -2, -1, -220},
            {2, 1, -1, -1, -220},
            {1, 0, 1, 1, -185},
            {2, -1, -2, -1, 181},
            {0, 1, 2, 1, -177},
            {4, 0, -2, -1, 176},
            {4, -1, -1, -1, 166},
            {1, 0, 1, -1, -164},
            {4, 0, 1, -1, 132},
            {1, 0, -1, -1, -119},
            {4, -1, 0, -1, 115},
            {2, -2, 0, 1, 107},
    };

    /** Julian centuries from J2000 of the last setDate/update. */
    public double centuries;

    private double meanLongitude;
    private double elongation;
    private double sunAnomaly;
    private double moonAnomaly;
    private double argumentOfLatitude;
    private double eccentricity;
    private double solarLongitude;
    private double solarAnomaly;
    private final Coordinates sunPosition = new Coordinates();
    private final Coordinates sunEcliptic = new Coordinates();
    private boolean geocentricSamples;

    public Moon2() {
        super("ID10SolarSystem1", 0.5, 20.0);
    }

    protected Moon2(Moon2 other) {
        super(other);
        this.centuries = other.centuries;
        this.meanLongitude = other.meanLongitude;
        this.elongation = other.elongation;
        this.sunAnomaly = other.sunAnomaly;
        this.moonAnomaly = other.moonAnomaly;
        this.argumentOfLatitude = other.argumentOfLatitude;
        this.eccentricity = other.eccentricity;
        this.solarLongitude = other.solarLongitude;
        this.solarAnomaly = other.solarAnomaly;
        this.sunPosition.copyFrom(other.sunPosition);
        this.sunEcliptic.copyFrom(other.sunEcliptic);
    }

    private static double reduce(double degrees) {
        double d = degrees % 360.0;
        return d < 0.0 ? d + 360.0 : d;
    }

    /**
     * Computes the fundamental arguments, the Sun and the geocentric ecliptic and equatorial
     * positions of the Moon for the date (no topocentric correction).
     */
    public void setDate(DatePosition datePosition) {
        this.observerOffset = datePosition;
        this.julianDay = datePosition.getJulianDay();
        computeGeocentric(julianDay, 0.0);
    }

    /**
     * Like setDate, but sums only the periodic terms whose amplitude is at least minTerm in the
     * tables' units (1e-6 degree for longitude and latitude, 0.001 km for distance): a faster,
     * coarser position for sampling the orbit.
     */
    public void prepareMoon(DatePosition datePosition, double minTerm) {
        this.observerOffset = datePosition;
        this.julianDay = datePosition.getJulianDay();
        computeGeocentric(julianDay, minTerm);
    }

    private void computeGeocentric(double jd, double minTerm) {
        // the lunar and solar series run on dynamical time; jd is universal time
        final double T = (CelestialMath.toDynamicalTime(jd) - 2451545.0) / 36525.0;
        centuries = T;
        final double T2 = T * T;
        final double T3 = T2 * T;
        final double T4 = T3 * T;
        final double lp = reduce(218.3164477 + 481267.88123421 * T - 0.0015786 * T2 + T3 / 538841.0 - T4 / 65194000.0);
        final double d = reduce(297.8501921 + 445267.1114034 * T - 0.0018819 * T2 + T3 / 545868.0 - T4 / 113065000.0);
        final double m = reduce(357.5291092 + 35999.0502909 * T - 0.0001536 * T2 + T3 / 24490000.0);
        final double mp = reduce(134.9633964 + 477198.8675055 * T + 0.0087414 * T2 + T3 / 69699.0 - T4 / 14712000.0);
        final double f = reduce(93.2720950 + 483202.0175233 * T - 0.0036539 * T2 - T3 / 3526000.0 + T4 / 863310000.0);
        final double a1 = Math.toRadians(reduce(119.75 + 131.849 * T));
        final double a2 = Math.toRadians(reduce(53.09 + 479264.290 * T));
        final double a3 = Math.toRadians(reduce(313.45 + 481266.484 * T));
        final double e = 1.0 - 0.002516 * T - 0.0000074 * T2;

        meanLongitude = Math.toRadians(lp);
        elongation = Math.toRadians(d);
        sunAnomaly = Math.toRadians(m);
        moonAnomaly = Math.toRadians(mp);
        argumentOfLatitude = Math.toRadians(f);
        eccentricity = e;

        double sumL = 0.0;
        double sumR = 0.0;
        for (int[] t : LR_TERMS) {
            double arg = t[0] * elongation + t[1] * sunAnomaly + t[2] * moonAnomaly + t[3] * argumentOfLatitude;
            double factor = Math.abs(t[1]) == 1 ? e : (Math.abs(t[1]) == 2 ? e * e : 1.0);
            if (Math.abs(t[4]) >= minTerm) sumL += factor * t[4] * Math.sin(arg);
            if (Math.abs(t[5]) >= minTerm) sumR += factor * t[5] * Math.cos(arg);
        }
        double sumB = 0.0;
        for (int[] t : B_TERMS) {
            double arg = t[0] * elongation + t[1] * sunAnomaly + t[2] * moonAnomaly + t[3] * argumentOfLatitude;
            double factor = Math.abs(t[1]) == 1 ? e : (Math.abs(t[1]) == 2 ? e * e : 1.0);
            if (Math.abs(t[4]) >= minTerm) sumB += factor * t[4] * Math.sin(arg);
        }
        // additive terms for the action of Venus, Jupiter and the flattening of the Earth
        sumL += 3958.0 * Math.sin(a1) + 1962.0 * Math.sin(meanLongitude - argumentOfLatitude) + 318.0 * Math.sin(a2);
        sumB += -2235.0 * Math.sin(meanLongitude) + 382.0 * Math.sin(a3)
                + 175.0 * Math.sin(a1 - argumentOfLatitude) + 175.0 * Math.sin(a1 + argumentOfLatitude)
                + 127.0 * Math.sin(meanLongitude - moonAnomaly) - 115.0 * Math.sin(meanLongitude + moonAnomaly);

        final double lambda = Math.toRadians(reduce(lp + sumL / 1.0e6));
        final double beta = Math.toRadians(sumB / 1.0e6);
        final double distanceKm = 385000.56 + sumR / 1000.0;
        // geocentric ecliptic position, distance in AU like the planets
        relativePosition.set(lambda, beta, distanceKm / 149597870.7);

        final double epsilon = Obliquity.meanObliquity(jd);
        CelestialMath.eclipticToEquatorial(relativePosition, epsilon, equatorialPosition);
        CoordinateMath.convertToCartesian(equatorialPosition, equatorialVector);

        computeSun(T, epsilon);
        // the Earth-Moon system seen from the Sun: the Moon is at the Earth's distance from the Sun
        parentPosition.set(reduce(Math.toDegrees(solarLongitude) + 180.0) * Math.PI / 180.0, 0.0, sunEcliptic.getDistance());
        heliocentricPosition.copyFrom(parentPosition);
    }

    /** Low-precision apparent Sun (Meeus ch. 25): ecliptic and equatorial position. */
    private void computeSun(double T, double epsilon) {
        final double l0 = reduce(280.46646 + 36000.76983 * T + 0.0003032 * T * T);
        final double m = reduce(357.52911 + 35999.05029 * T - 0.0001537 * T * T);
        final double mr = Math.toRadians(m);
        final double c = (1.914602 - 0.004817 * T - 0.000014 * T * T) * Math.sin(mr)
                + (0.019993 - 0.000101 * T) * Math.sin(2 * mr) + 0.000289 * Math.sin(3 * mr);
        final double trueLongitude = l0 + c;
        final double v = Math.toRadians(m + c);
        final double ecc = 0.016708634 - 0.000042037 * T - 0.0000001267 * T * T;
        final double r = 1.000001018 * (1 - ecc * ecc) / (1 + ecc * Math.cos(v));
        // apparent: less the aberration of 20.5" (Meeus 25.8, without the nutation the Moon leaves out too)
        solarLongitude = Math.toRadians(reduce(trueLongitude - 0.00569));
        solarAnomaly = mr;
        sunEcliptic.set(solarLongitude, 0.0, r);
        CelestialMath.eclipticToEquatorial(sunEcliptic, epsilon, sunPosition);
    }

    @Override
    public void update(DatePosition datePosition) {
        setDate(datePosition);
        CelestialMath.computeTopocentricFromPoint(datePosition, equatorialPosition, topocentricPosition);
    }

    /**
     * The topocentric place, but the geocentric one while the three-day rise, set and transit
     * routines sample it: their horizon, 0.7275 parallax minus 34', is made for the geocentric Moon.
     */
    @Override
    public Coordinates getPosition(DatePosition datePosition) {
        update(datePosition);
        return geocentricSamples ? equatorialPosition : topocentricPosition;
    }

    /** Runs one of the three-day routines on the geocentric samples. */
    private SkyEvent withGeocentricSamples(java.util.function.Supplier<SkyEvent> routine) {
        geocentricSamples = true;
        try {
            return routine.get();
        } finally {
            geocentricSamples = false;
        }
    }

    @Override
    public SkyEvent computeRiseEvent(DatePosition datePosition) {
        return withGeocentricSamples(() -> super.computeRiseEvent(datePosition));
    }

    @Override
    public SkyEvent computeSetEvent(DatePosition datePosition) {
        return withGeocentricSamples(() -> super.computeSetEvent(datePosition));
    }

    @Override
    public SkyEvent computeCulminationEvent(DatePosition datePosition) {
        SkyEvent event = withGeocentricSamples(() -> super.computeCulminationEvent(datePosition));
        // the altitude seen is lower than the geocentric one by about the parallax times its cosine
        double altitude = event.getAltitude() - getHorizontalParallax() * Math.cos(event.getAltitude());
        return new SkyEvent(event.getDegrees(), event.getAzimuth(), altitude, event.getIndex(), event.getKind());
    }

    // ---- fundamental arguments ----

    /** Mean elongation of the Moon D in radians (argument of the series). */
    public double getMeanElongation() {
        return elongation;
    }

    /** Elongation of the Moon from the Sun in radians (0..pi), as the other bodies give it. */
    @Override
    public double getElongation() {
        return Math.abs(getAltitude());
    }

    /** Mean anomaly of the Sun M in radians. */
    public double getSunAnomaly() {
        return sunAnomaly;
    }

    /** Mean anomaly of the Moon M' in radians. */
    public double getMoonAnomaly() {
        return moonAnomaly;
    }

    /** Moon's argument of latitude F in radians. */
    public double getArgumentOfLatitude() {
        return argumentOfLatitude;
    }

    /** Longitude of the Moon's mean ascending node Ω in radians (Meeus 47.7). */
    public double getNodeLongitude() {
        final double T = centuries;
        return Math.toRadians(reduce(125.0445479 - 1934.1362891 * T + 0.0020754 * T * T
                + T * T * T / 467441.0 - T * T * T * T / 60616000.0));
    }

    /** Eccentricity factor E of the Earth's orbit for the terms that hold M. */
    public double getEccentricity() {
        return eccentricity;
    }

    /** Apparent geocentric longitude of the Sun in radians. */
    public double getSolarLongitude() {
        return solarLongitude;
    }

    /** Mean anomaly of the Sun in radians, from the solar theory. */
    public double getSolarAnomaly() {
        return solarAnomaly;
    }

    /** Geocentric equatorial position of the Sun (radians, AU). */
    public Coordinates getSunPosition() {
        return sunPosition;
    }

    public Coordinates getPositionCoords() {
        return topocentricPosition;
    }

    public Coordinates computeCoordinates(DatePosition datePosition) {
        return getPosition(datePosition);
    }

    public Coordinates getCoordinates(DatePosition datePosition) {
        return getPosition(datePosition);
    }

    // ---- phase ----

    /** Phase angle Sun-Moon-Earth in radians (Meeus 48.4 with the main corrections). */
    @Override
    public double getPhaseAngle() {
        double i = Math.PI - elongation
                - Math.toRadians(6.289) * Math.sin(moonAnomaly)
                + Math.toRadians(2.100) * Math.sin(sunAnomaly)
                - Math.toRadians(1.274) * Math.sin(2 * elongation - moonAnomaly)
                - Math.toRadians(0.658) * Math.sin(2 * elongation)
                - Math.toRadians(0.214) * Math.sin(2 * moonAnomaly)
                - Math.toRadians(0.110) * Math.sin(elongation);
        return i;
    }

    /** Illuminated fraction of the disc 0..1 for the last computed date. */
    @Override
    public double getFallbackValue() {
        return getIlluminatedFraction();
    }

    /**
     * Age of the Moon in days since the last new moon, the new moon the events give; the elongation
     * of the Moon from the Sun tells where to look for it, to within a day or so.
     */
    public float getPhaseValue(DatePosition datePosition) {
        setDate(datePosition);
        double lunarElongation = relativePosition.getLongitude() - solarLongitude;
        lunarElongation = lunarElongation % (2.0 * Math.PI);
        if (lunarElongation < 0.0) {
            lunarElongation += 2.0 * Math.PI;
        }
        final DatePosition from = datePosition.copy();
        from.setJulianDay(julianDay - lunarElongation / (2.0 * Math.PI) * SYNODIC_MONTH - 2.0);
        return (float) (julianDay - EventFactory2.findLunarAge(from, 0.0, 4.0));
    }

    /** Name of the phase for the last computed date: new, crescent, quarter, gibbous or full. */
    public String getPhaseName(Context context) {
        double lunarElongation = Math.toDegrees(relativePosition.getLongitude() - solarLongitude) % 360.0;
        if (lunarElongation < 0.0) {
            lunarElongation += 360.0;
        }
        int nameId;
        if (lunarElongation < 11.25 || lunarElongation >= 348.75) {
            nameId = R.string.NewMoon;
        } else if (lunarElongation < 78.75) {
            nameId = R.string.WaxingCrescent;
        } else if (lunarElongation < 101.25) {
            nameId = R.string.FirstQuarter;
        } else if (lunarElongation < 168.75) {
            nameId = R.string.WaxingGibbous;
        } else if (lunarElongation < 191.25) {
            nameId = R.string.FullMoon;
        } else if (lunarElongation < 258.75) {
            nameId = R.string.WaningGibbous;
        } else if (lunarElongation < 281.25) {
            nameId = R.string.LastQuarter;
        } else {
            nameId = R.string.WaningCrescent;
        }
        return context.getString(nameId);
    }

    /** Visual magnitude from the phase angle (Allen's law for the Moon) and its distance. */
    @Override
    public float getBrightness() {
        double i = Math.toDegrees(Math.abs(getPhaseAngle()));
        double distanceKm = relativePosition.getDistance() * 149597870.7;
        return (float) (-12.73 + 0.026 * i + 4.0e-9 * Math.pow(i, 4) + 5.0 * Math.log10(distanceKm / 384400.0));
    }

    @Override
    public float getMagnitude() {
        return getBrightness();
    }

    @Override
    public float getMagnitudeAt(DisplayInfo info) {
        return getMagnitude();
    }

    // ---- size and horizon ----

    /** Equatorial horizontal parallax in radians for the last computed distance. */
    public double getHorizontalParallax() {
        double distanceKm = relativePosition.getDistance() * 149597870.7;
        return Math.asin(EARTH_RADIUS_KM / distanceKm);
    }

    /** Apparent angular radius (geocentric) in radians. */
    public double getAngularSize() {
        double distanceKm = relativePosition.getDistance() * 149597870.7;
        return Math.asin(RADIUS_KM / distanceKm);
    }

    /**
     * Apparent diameter in arc seconds for an altitude (radians): the topocentric Moon is nearer
     * by about the Earth radius times the sine of the altitude.
     */
    public double getApparentDiameter(double altitude) {
        double distanceKm = relativePosition.getDistance() * 149597870.7;
        double topocentric = distanceKm - EARTH_RADIUS_KM * Math.sin(altitude);
        return Math.toDegrees(2.0 * Math.asin(RADIUS_KM / topocentric)) * 3600.0;
    }

    @Override
    public double getAltitudeAt(double altitude) {
        return getApparentDiameter(altitude);
    }

    public double getAngularDiameterAt(double altitude) {
        return getApparentDiameter(altitude);
    }

    @Override
    public double getAngularDiameter() {
        return Math.toDegrees(2.0 * getAngularSize()) * 3600.0;
    }

    /** Apparent radius in degrees, the size the sky views draw the disc with. */
    public float getRenderedRadius() {
        return (float) Math.toDegrees(getAngularSize());
    }

    /** Altitude of the centre at rise and set: 0.7275 parallax minus 34' refraction. */
    public double getHorizonAltitude() {
        return 0.7275 * getHorizontalParallax() - Math.toRadians(0.5667);
    }

    @Override
    public double getObserverLatitude() {
        return getHorizonAltitude();
    }

    @Override
    public float getRadiusKm() {
        return (float) RADIUS_KM;
    }

    /** Signed elongation from the Sun in radians, as SolarSystemBody gives it: positive east of the Sun (evening sky). */
    @Override
    public double getAltitude() {
        double fromSun = relativePosition.getLongitude() - solarLongitude;
        double elongationFromSun = Math.acos(Math.cos(relativePosition.getLatitude()) * Math.cos(fromSun));
        return Math.sin(fromSun) < 0.0 ? -elongationFromSun : elongationFromSun;
    }

    /** The Moon's image on the Earth map, which centres it by the width of elongation_000. */
    public int getImageResId() {
        return R.drawable.elongation_000;
    }

    // ---- identity ----

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.Moon);
    }

    @Override
    public String getFormattedName(Context context) {
        return getDatabaseDescription(context);
    }

    @Override
    public String getAbbreviatedName(Context context) {
        return getDisplayName(context);
    }

    @Override
    public String getDetailText(Context context) {
        return getDisplayName(context);
    }

    @Override
    public int getIconResource(Context context) {
        return R.drawable.image_moon_full_small;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public CelestialPageFactory.ObjectCategory getDetailsScreen() {
        return CelestialPageFactory.ObjectCategory.SolarSystem;
    }

    @Override
    public CatalogObject getDescriptor() {
        return new Moon();
    }

    @Override
    public Symbol getRenderer() {
        return Symbol.Moon;
    }

    @Override
    public Moon2 copy() {
        return new Moon2(this);
    }
}
