/*
 * Caches the observer's place for one instant. update turns a date's Julian day and geodetic
 * latitude, longitude and height into sidereal times and a geocentric x, y, z in km, and does
 * nothing when all four inputs equal the last ones. reset clears the Julian day so the next update
 * recomputes. getPosition hands out the internal array, which every recomputing update overwrites.
 */
package com.sollazo.mobileobservatorypro.planetary;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;

/**
 * The observer's place for one instant, worked out once and shared by all satellites of a list:
 * geodetic latitude and longitude (radians), height (km), Greenwich and local sidereal time, and
 * the geocentric equatorial position of the place (km, WGS 72 ellipsoid as the element sets use).
 */
public class ObserverSite {
    /** Equatorial radius of the Earth in km and its flattening (WGS 72). */
    public static final double EARTH_RADIUS_KM = 6378.135;
    /**
     * Gives e2 = f(2 - f) in update, about 0.0066943.
     */
    public static final double FLATTENING = 1.0 / 298.26;

    /**
     * NaN compares unequal to every value, so the first update always computes.
     */
    private double julianDay = Double.NaN;
    private double latitude;
    private double longitude;
    private double height;
    private double greenwichSiderealTime;
    private double localSiderealTime;
    private final double[] position = new double[3];

    public ObserverSite() {
    }

    /** Forgets the last place, so the next update computes it again. */
    public void reset() {
        julianDay = Double.NaN;
    }

    /** Takes the date's place (degrees, metres) and time; the place 0, 0 when it has none. */
    public void update(DatePosition datePosition) {
        double jd = datePosition.getJulianDay();
        GeoLocation location = datePosition.getGeoLocation();
        // Without a location, latitude, longitude and height are all 0, a point on the equator at
        // Greenwich.
        double lat = location == null ? 0 : Math.toRadians(datePosition.getGeoLatitude());
        double lon = location == null ? 0 : Math.toRadians(datePosition.getGeoLongitude());
        double h = location == null ? 0 : datePosition.getGeoElevation() / 1000.0;
        // Equality is exact, so any change in time or place, however small, recomputes everything.
        if (jd == julianDay && lat == latitude && lon == longitude && h == height) {
            return;
        }
        julianDay = jd;
        latitude = lat;
        longitude = lon;
        height = h;
        greenwichSiderealTime = greenwichSiderealTime(jd);
        // East longitude adds to Greenwich sidereal time, and the x axis points to the equinox.
        localSiderealTime = normalize(greenwichSiderealTime + lon);

        double sinLat = Math.sin(lat);
        double e2 = FLATTENING * (2 - FLATTENING);
        // At the equator c = 1, so x and y lie on a circle of 6378.135 + h km. At a pole, s =
        // sqrt(1 - e2) gives z of about 6356.7 + h km.
        double c = 1.0 / Math.sqrt(1 - e2 * sinLat * sinLat);
        double s = (1 - e2) * c;
        double rCos = (EARTH_RADIUS_KM * c + h) * Math.cos(lat);
        position[0] = rCos * Math.cos(localSiderealTime);
        position[1] = rCos * Math.sin(localSiderealTime);
        position[2] = (EARTH_RADIUS_KM * s + h) * sinLat;
    }

    /** Mean sidereal time at Greenwich in radians for a Julian day (UT), IAU 1982. */
    public static double greenwichSiderealTime(double jd) {
        // At jd = 2451545.0, t is 0 and the angle is 280.46061837 degrees; each day adds about
        // 360.9856 degrees.
        double t = (jd - 2451545.0) / 36525.0;
        double degrees = 280.46061837 + 360.98564736629 * (jd - 2451545.0)
                + 0.000387933 * t * t - t * t * t / 38710000.0;
        return normalize(Math.toRadians(degrees));
    }

    static double normalize(double angle) {
        // Java's % keeps the sign of the dividend, so -0.5 becomes 2*PI - 0.5 and the result lies
        // in [0, 2*PI).
        double a = angle % (2 * Math.PI);
        return a < 0 ? a + 2 * Math.PI : a;
    }

    public double getJulianDay() {
        return julianDay;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Height above the ellipsoid in km. */
    public double getHeight() {
        return height;
    }

    public double getGreenwichSiderealTime() {
        return greenwichSiderealTime;
    }

    public double getLocalSiderealTime() {
        return localSiderealTime;
    }

    /** Geocentric equatorial x, y, z of the place in km. */
    public double[] getPosition() {
        return position;
    }
}
