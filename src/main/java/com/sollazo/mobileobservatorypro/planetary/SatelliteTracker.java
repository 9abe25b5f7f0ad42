/*
 * Propagates a satellite's two-line element set to a date and derives its geocentric position,
 * ground point, view from the observer and whether the Sun lights it. load or setRecord must
 * supply a TleRecord before update. update advances node, perigee and mean anomaly, solves
 * Kepler's equation, and rotates the orbit-plane point into equatorial x, y, z in km. It then
 * fills the Coordinates objects and fields that the getters return, overwriting them in place on
 * every call.
 */
package com.sollazo.mobileobservatorypro.planetary;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SunPositionCache;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Position of an Earth satellite from its two-line elements: the mean elements move with the
 * secular effect of the Earth's oblateness (J2) on node and perigee (the element set's mean motion
 * already holds its effect on the mean anomaly) and with the mean-motion derivative of the element
 * set; Kepler's equation then gives the place on the orbit.
 * Positions are geocentric equatorial (of date) in units of 1000 km, as spherical coordinates
 * (right ascension, declination, distance).
 */
public class SatelliteTracker {
    /** Gravitational parameter of the Earth in km^3/s^2 and its J2 (WGS 72). */
    private static final double MU = 398600.8;
    /**
     * MU and J2 set the semi-major axis and the node and perigee rates in update; UNIT_KM converts
     * km into the 1000 km unit of the Coordinates.
     */
    private static final double J2 = 0.001082616;
    private static final double UNIT_KM = 1000.0;

    private TleRecord record;
    private final Coordinates position = new Coordinates();
    private final Coordinates range = new Coordinates();
    /**
     * The last geocentric equatorial x, y, z in km; isSunlit reads it, so update fills it first.
     */
    private final double[] satellite = new double[3];
    private double velocityKmPerSecond;
    private double longitude;
    private double latitude;
    private boolean visible;

    public SatelliteTracker() {
    }

    /** Reads the element set of a satellite from the satellite file. */
    public void load(Context context, int noradId) throws IOException, TleException {
        try (BufferedReader reader = new BufferedReader(new FileReader(SatelliteFileLoader.getSatelliteFilePath(context)))) {
            String name;
            while ((name = reader.readLine()) != null) {
                // Blank lines between records are skipped; every other line is taken as a name
                // followed by two element lines.
                if (name.trim().isEmpty()) continue;
                String line1 = reader.readLine();
                String line2 = reader.readLine();
                if (line1 == null || line2 == null) break;
                // Columns 3 to 7 of the first element line hold the catalogue number. The regex
                // strips leading zeros but keeps one digit, so 00005 matches 5 and 00000 matches
                // 0.
                if (line1.length() > 7 && line1.substring(2, 7).trim().replaceFirst("^0+(?=.)", "").equals(Integer.toString(noradId))) {
                    setRecord(new TleRecord(name, line1, line2));
                    return;
                }
            }
        }
        // Reached when no record matches or the file ends inside a record; try-with-resources
        // closes the reader either way.
        throw new TleException("no element set for NORAD " + noradId);
    }

    public void setRecord(TleRecord record) {
        this.record = record;
    }

    public TleRecord getElements() {
        return record;
    }

    /**
     * Moves the satellite to the date and works out the view from the observer (the date's place
     * when observer is null).
     */
    public void update(DatePosition date, ObserverSite observer) {
        // A fresh site is made on each such call, so nothing is cached between calls that pass no
        // observer.
        if (observer == null) {
            observer = new ObserverSite();
            observer.update(date);
        }
        // record must already be set by load or setRecord.
        double jd = date.getJulianDay();
        double days = jd - record.getEpochJulianDay();

        // 15.5 rev/day gives n0 = 0.0011272 rad/s, and a = cbrt(398600.8 / n0^2) is about 6795 km.
        double n0 = record.getMeanMotion() * 2 * Math.PI / 86400.0; // rad/s
        double e = record.getEccentricity();
        double i = Math.toRadians(record.getInclination());
        double a = Math.cbrt(MU / (n0 * n0));
        double p = a * (1 - e * e);
        // The node moves by -k cos i per day and the perigee by k(2 - 2.5 sin^2 i). At 63.4
        // degrees, sin^2 i = 0.8 holds the perigee still, and retrograde orbits (cos i < 0) have
        // advancing nodes.
        double k = 1.5 * J2 * Math.pow(ObserverSite.EARTH_RADIUS_KM / p, 2) * n0 * 86400.0; // rad/day
        double sinI = Math.sin(i);
        double cosI = Math.cos(i);
        double node = Math.toRadians(record.getAscendingNode()) - k * cosI * days;
        double perigee = Math.toRadians(record.getArgumentOfPerigee()) + k * (2 - 2.5 * sinI * sinI) * days;
        double meanMotionDay = n0 * 86400.0;
        // The element set gives half the derivative of the mean motion in rev/day^2.
        double meanAnomaly = Math.toRadians(record.getMeanAnomaly()) + meanMotionDay * days
                + 2 * Math.PI * record.getMeanMotionDot() * days * days;
        // The semi-major axis shrinks with the growing mean motion (n^2 a^3 constant).
        double nNow = (record.getMeanMotion() + 2 * record.getMeanMotionDot() * days) * 2 * Math.PI / 86400.0;
        // If a large mean-motion derivative drives nNow to zero or below, the axis from the epoch
        // mean motion is kept.
        if (nNow > 0) {
            a = Math.cbrt(MU / (nNow * nNow));
        }

        double eccentricAnomaly = solveKepler(meanAnomaly, e);
        double cosE = Math.cos(eccentricAnomaly);
        double sinE = Math.sin(eccentricAnomaly);
        double xw = a * (cosE - e);
        double yw = a * Math.sqrt(1 - e * e) * sinE;
        double r = a * (1 - e * cosE);
        // Vis-viva: the speed follows from the current distance r and the semi-major axis a.
        velocityKmPerSecond = Math.sqrt(MU * (2.0 / r - 1.0 / a));

        double cosO = Math.cos(node), sinO = Math.sin(node);
        double cosW = Math.cos(perigee), sinW = Math.sin(perigee);
        // Rotates from the orbit plane, x toward perigee, to the equator by perigee, inclination
        // and node.
        satellite[0] = (cosO * cosW - sinO * sinW * cosI) * xw + (-cosO * sinW - sinO * cosW * cosI) * yw;
        satellite[1] = (sinO * cosW + cosO * sinW * cosI) * xw + (-sinO * sinW + cosO * cosW * cosI) * yw;
        satellite[2] = (sinW * sinI) * xw + (cosW * sinI) * yw;

        setSpherical(satellite[0], satellite[1], satellite[2], position);
        // Right ascension minus Greenwich sidereal time is the east longitude, wrapped to (-PI,
        // PI].
        longitude = normalizeSigned(position.getRightAscension() - ObserverSite.greenwichSiderealTime(jd));
        latitude = position.getDeclination();

        observer.update(date);
        double[] site = observer.getPosition();
        // Subtracting the site's vector from the satellite's gives the line of sight in the same
        // equatorial frame.
        setSpherical(satellite[0] - site[0], satellite[1] - site[1], satellite[2] - site[2], range);

        // Uses the geocentric satellite vector, not the observer's line of sight.
        visible = isSunlit(jd);
    }

    /** Outside the Earth's shadow, taken as a cylinder of the Earth's radius behind the Earth. */
    private boolean isSunlit(double jd) {
        Coordinates sun = new Coordinates();
        SunPositionCache.getSunGeocRect(jd, sun);
        double length = Math.sqrt(sun.getX() * sun.getX() + sun.getY() * sun.getY() + sun.getZ() * sun.getZ());
        if (length == 0) {
            return true;
        }
        // Projects the satellite onto the Sun's direction; only that direction is used, so the
        // unit of the Sun vector does not matter.
        double along = (satellite[0] * sun.getX() + satellite[1] * sun.getY() + satellite[2] * sun.getZ()) / length;
        if (along >= 0) {
            return true;
        }
        double r2 = satellite[0] * satellite[0] + satellite[1] * satellite[1] + satellite[2] * satellite[2];
        // r2 - along^2 is the squared distance from the shadow axis. A satellite 6795 km straight
        // behind the Earth gives 0 and is in shadow.
        return r2 - along * along > ObserverSite.EARTH_RADIUS_KM * ObserverSite.EARTH_RADIUS_KM;
    }

    private static double solveKepler(double meanAnomaly, double e) {
        // % keeps the sign, so m may be negative, and the eccentric anomaly then comes out near
        // the same negative angle.
        double m = meanAnomaly % (2 * Math.PI);
        // Newton's method on E - e sin E = M, starting at PI for e >= 0.8. It runs at most 30
        // steps and stops once a step is under 1e-12 rad.
        double ea = e < 0.8 ? m : Math.PI;
        for (int n = 0; n < 30; n++) {
            double delta = (ea - e * Math.sin(ea) - m) / (1 - e * Math.cos(ea));
            ea -= delta;
            if (Math.abs(delta) < 1e-12) break;
        }
        return ea;
    }

    private static void setSpherical(double x, double y, double z, Coordinates out) {
        double r = Math.sqrt(x * x + y * y + z * z);
        double ra = Math.atan2(y, x);
        if (ra < 0) ra += 2 * Math.PI;
        // Right ascension falls in [0, 2*PI), declination is 0 for a zero vector, and distance is
        // in 1000 km, so 6795 km becomes 6.795.
        out.setSpherical(ra, r == 0 ? 0 : Math.asin(z / r), r / UNIT_KM);
    }

    private static double normalizeSigned(double angle) {
        double a = ObserverSite.normalize(angle);
        // For example, 3PI/2 becomes -PI/2.
        return a > Math.PI ? a - 2 * Math.PI : a;
    }

    /** Geocentric equatorial right ascension, declination (radians) and distance (1000 km). */
    public Coordinates getPosition() {
        return position;
    }

    /** Right ascension, declination (radians) and distance (1000 km) seen from the observer. */
    public Coordinates getRange() {
        return range;
    }

    /** Geographic longitude of the point below the satellite in radians, east positive. */
    public double getLongitude() {
        return longitude;
    }

    /** Geocentric latitude of the point below the satellite in radians. */
    public double getLatitude() {
        return latitude;
    }

    /** Whether the Sun shines on the satellite. */
    public boolean isVisible() {
        return visible;
    }

    /** Orbital speed in km/s. */
    public double getVelocity() {
        return velocityKmPerSecond;
    }
}
