package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

/**
 * A body of the solar system whose position follows from a heliocentric series (VSOP87 L, B, R
 * sums for the planets, orbital elements for comets and minor planets). update() sets the date,
 * subclasses fill the heliocentric position; from it the geocentric ecliptic, equatorial and
 * topocentric positions follow, and the phase angle, elongation, magnitude and apparent size.
 */
public abstract class SolarSystemBody extends CelestialObject {

    /** The bodies that have an ID10SolarSystem identifier, in identifier order. */
    public enum BodyType {
        Sun(0, R.string.Sun),
        Moon(1, R.string.Moon),
        Mercury(2, R.string.Mercury),
        Venus(3, R.string.Venus),
        Mars(4, R.string.Mars),
        Jupiter(5, R.string.Jupiter),
        Saturn(6, R.string.Saturn),
        Uranus(7, R.string.Uranus),
        Neptune(8, R.string.Neptune),
        Pluto(9, R.string.Pluto),
        Earth(10, R.string.Earth);

        private final int index;
        private final int nameResId;

        BodyType(int index, int nameResId) {
            this.index = index;
            this.nameResId = nameResId;
        }

        public int getIndex() {
            return index;
        }

        public String getId() {
            return "ID10SolarSystem" + index;
        }

        public String getLocalizedName(Context context) {
            return context.getString(nameResId);
        }

        public static BodyType fromId(String id) {
            for (BodyType type : values()) {
                if (type.getId().equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Julian day (UT) of the last update. */
    protected double julianDay;
    /** Date and place of the last update. */
    protected DatePosition observerOffset;

    /** Heliocentric ecliptic longitude, latitude (radians) and distance (AU) of this body. */
    protected final Coordinates heliocentricPosition = new Coordinates();
    /** Heliocentric ecliptic position of the body the view is taken from (the Earth). */
    protected final Coordinates parentPosition = new Coordinates();
    /** Geocentric ecliptic longitude, latitude and distance. */
    protected final Coordinates relativePosition = new Coordinates();
    /** Geocentric equatorial right ascension, declination and distance. */
    protected final Coordinates equatorialPosition = new Coordinates();
    /** Geocentric equatorial rectangular position. */
    protected final Coordinates equatorialVector = new Coordinates();
    /** Topocentric equatorial right ascension, declination and distance. */
    protected final Coordinates topocentricPosition = new Coordinates();
    /** Horizontal azimuth and altitude of the last getPosition/updatePosition call. */
    protected final Coordinates horizontalPosition = new Coordinates();

    /** VSOP87 partial sums for the powers 0 to 5 of the time in millennia. */
    protected double longitude0Sum, longitude1Sum, longitude2Sum, longitude3Sum, longitude4Sum, longitude5Sum;
    protected double latitude0Sum, latitude1Sum, latitude2Sum, latitude3Sum, latitude4Sum, latitude5Sum;
    protected double radius0Sum, radius1Sum, radius2Sum, radius3Sum, radius4Sum, radius5Sum;

    private boolean drawn;
    private final Coordinates screenPosition = new Coordinates();

    protected SolarSystemBody(String designation) {
        super(designation);
    }

    protected SolarSystemBody(String designation, double tolerance, double size) {
        super(designation, tolerance, size);
    }

    protected SolarSystemBody(Context context, String designation) {
        super(designation);
    }

    protected SolarSystemBody(SolarSystemBody other) {
        super(other);
        this.julianDay = other.julianDay;
        this.observerOffset = other.observerOffset == null ? null : other.observerOffset.copy();
        this.heliocentricPosition.copyFrom(other.heliocentricPosition);
        this.parentPosition.copyFrom(other.parentPosition);
        this.relativePosition.copyFrom(other.relativePosition);
        this.equatorialPosition.copyFrom(other.equatorialPosition);
        this.equatorialVector.copyFrom(other.equatorialVector);
        this.topocentricPosition.copyFrom(other.topocentricPosition);
        this.horizontalPosition.copyFrom(other.horizontalPosition);
    }

    // ---------------------------------------------------------------------------------------
    // Series evaluation
    // ---------------------------------------------------------------------------------------

    /** Adds the terms of this body's series for T millennia from J2000 to the partial sums. */
    protected void computeTerms(final double T) {
    }

    protected void clearSums() {
        longitude0Sum = longitude1Sum = longitude2Sum = longitude3Sum = longitude4Sum = longitude5Sum = 0.0;
        latitude0Sum = latitude1Sum = latitude2Sum = latitude3Sum = latitude4Sum = latitude5Sum = 0.0;
        radius0Sum = radius1Sum = radius2Sum = radius3Sum = radius4Sum = radius5Sum = 0.0;
    }

    /**
     * Heliocentric ecliptic position (of date) for a Julian day: L and B reduced to [0, 2π) and
     * [-π, π], R in AU, from the series that computeTerms sums.
     */
    public void computeHeliocentricPosition(double jd, Coordinates out) {
        final double tau = (jd - 2451545.0) / 365250.0;
        clearSums();
        computeTerms(tau);
        double l = longitude0Sum + tau * (longitude1Sum + tau * (longitude2Sum + tau * (longitude3Sum
                + tau * (longitude4Sum + tau * longitude5Sum))));
        double b = latitude0Sum + tau * (latitude1Sum + tau * (latitude2Sum + tau * (latitude3Sum
                + tau * (latitude4Sum + tau * latitude5Sum))));
        double r = radius0Sum + tau * (radius1Sum + tau * (radius2Sum + tau * (radius3Sum
                + tau * (radius4Sum + tau * radius5Sum))));
        l = l % (2.0 * Math.PI);
        if (l < 0.0) {
            l += 2.0 * Math.PI;
        }
        out.set(l, b, r);
    }

    /** Heliocentric ecliptic position of the Earth, the centre the geocentric positions use. */
    public static void computeEarthPosition(double jd, Coordinates out) {
        EARTH_SERIES.get().computeHeliocentricPosition(jd, out);
    }

    private static final ThreadLocal<Earth> EARTH_SERIES = new ThreadLocal<Earth>() {
        @Override
        protected Earth initialValue() {
            return new Earth();
        }
    };

    // ---------------------------------------------------------------------------------------
    // Position pipeline
    // ---------------------------------------------------------------------------------------

    /**
     * Sets the date and place: the Julian day, the place, and the Earth's heliocentric position.
     * Subclasses then derive their own positions.
     */
    public void update(DatePosition datePosition) {
        this.observerOffset = datePosition;
        this.julianDay = datePosition.getJulianDay();
        computeEarthPosition(julianDay, parentPosition);
    }

    /** Runs the whole chain: heliocentric, geocentric ecliptic, equatorial and topocentric. */
    protected void computeStandardPositions() {
        computeHeliocentricPosition(julianDay, heliocentricPosition);
        CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition, relativePosition);
        final double epsilon = Obliquity.meanObliquity(julianDay);
        CelestialMath.eclipticToEquatorial(relativePosition, epsilon, equatorialPosition);
        CoordinateMath.convertToCartesian(equatorialPosition, equatorialVector);
        CelestialMath.computeTopocentricFromPoint(observerOffset, equatorialPosition, topocentricPosition);
    }

    /** Julian day corrected for the light time from the body to the Earth. */
    public double getCorrectedJulianDay() {
        return julianDay - 0.0057755183 * relativePosition.getDistance();
    }

    public double getJulianDay() {
        return julianDay;
    }

    public DatePosition getObserverOffset() {
        return observerOffset;
    }

    public Coordinates getHeliocentricPosition() {
        return heliocentricPosition;
    }

    public Coordinates getParentPosition() {
        return parentPosition;
    }

    public Coordinates getGeocentricEclipticPosition() {
        return relativePosition;
    }

    public Coordinates getEquatorialPosition() {
        return equatorialPosition;
    }

    public Coordinates getEquatorialVector() {
        return equatorialVector;
    }

    public Coordinates getTopocentricPosition() {
        return topocentricPosition;
    }

    public Coordinates getTopocentricEquatorialCoordinates() {
        return topocentricPosition;
    }

    public Coordinates getTrueCoordinates() {
        return equatorialPosition;
    }

    public Coordinates getHorizontalPosition() {
        return horizontalPosition;
    }

    @Override
    public Coordinates getPosition(DatePosition dp) {
        update(dp);
        return topocentricPosition;
    }

    @Override
    public Coordinates getPositionAt(DatePosition instantNow) {
        return getPosition(instantNow);
    }

    @Override
    public Coordinates getRawPosition() {
        return equatorialPosition;
    }

    @Override
    public void updatePosition(DatePosition instant, Coordinates origin) {
        update(instant);
        if (origin != null) {
            origin.copyFrom(topocentricPosition);
        }
    }

    @Override
    public double getEarthDistance() {
        return relativePosition.getDistance();
    }

    @Override
    public double getSunDistance() {
        return heliocentricPosition.getDistance();
    }

    // ---------------------------------------------------------------------------------------
    // Phase, elongation, brightness and size
    // ---------------------------------------------------------------------------------------

    /**
     * Phase angle (Sun-body-Earth) in radians from the three distances: body-Sun r, body-Earth
     * delta and Sun-Earth R (law of cosines).
     */
    public double computePhaseAngle(double r, double delta, double earthSun) {
        double cosI = (r * r + delta * delta - earthSun * earthSun) / (2.0 * r * delta);
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosI)));
    }

    public double getPhaseAngle() {
        return computePhaseAngle(heliocentricPosition.getDistance(), relativePosition.getDistance(),
                parentPosition.getDistance());
    }

    /** Illuminated fraction of the disc, (1 + cos i) / 2. */
    public double getIlluminatedFraction() {
        return (1.0 + Math.cos(getPhaseAngle())) / 2.0;
    }

    public double getPhase() {
        return getIlluminatedFraction();
    }

    /** Elongation from the Sun in radians, from the three distances. */
    public double getElongation() {
        double r = heliocentricPosition.getDistance();
        double delta = relativePosition.getDistance();
        double earthSun = parentPosition.getDistance();
        double cosE = (earthSun * earthSun + delta * delta - r * r) / (2.0 * earthSun * delta);
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosE)));
    }

    /** Equatorial radius in km. */
    public float getBodyRadius() {
        return (float) getRadius();
    }

    /** Apparent diameter in arc seconds for the body's radius (km) and Earth distance (AU). */
    public double getAngularDiameter() {
        double distanceKm = relativePosition.getDistance() * 149597870.7;
        if (distanceKm <= 0.0) {
            return 0.0;
        }
        return Math.toDegrees(2.0 * Math.atan(getBodyRadius() / distanceKm)) * 3600.0;
    }

    /** Apparent visual magnitude; planets override with their phase laws. */
    public double getApparentMagnitude() {
        return getMagnitude();
    }

    /** Lowest altitude in degrees at which the body counts as visible. */
    public double getMinAltitude() {
        return 0.0;
    }

    public String getName(Context context) {
        return getDisplayName(context);
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public Coordinates getScreenPosition() {
        return screenPosition;
    }
}
