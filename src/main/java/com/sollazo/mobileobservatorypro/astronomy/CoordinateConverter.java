/*
 * Computes the three precession angles once per instance, through CelestialMath.computePrecession
 * for a Julian day. The instance methods either write the angles into a float array (every array
 * method delegates to computeZetaZThetaRad) or use them to rotate one position. The static methods
 * and the two nested holder classes build a fresh converter from a DatePosition on every call and
 * hand back the converter or the angles packed into Coordinates fields.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

/**
 * Precession of J2000 positions to a date (the angles zeta, z and theta of the IAU 1976
 * precession, in radians), also in the Coordinates layouts the catalogue readers project with.
 */
public class CoordinateConverter {

    /** Entry points for precession converters. */
    public static final Companion Companion = new Companion();
    /** The same entry points under the lower-case name some callers use. */
    public static final Companion companion = Companion;
    /** Precession angles for a date. */
    public static final Observers INSTANCE = new Observers();

    private final double zeta;
    private final double z;
    private final double theta;

    /** Precession angles from J2000 to the Julian day. */
    public CoordinateConverter(double julianDay) {
        // Coordinates serves only as a carrier here: the angles are read back from first, second
        // and third as zeta, z and theta.
        Coordinates angles = new Coordinates();
        CelestialMath.computePrecession(julianDay, angles);
        this.zeta = angles.first;
        this.z = angles.second;
        this.theta = angles.third;
    }

    public double getZeta() {
        return zeta;
    }

    public double getZ() {
        return z;
    }

    public double getTheta() {
        return theta;
    }

    /** Writes zeta, z and theta (radians) to out[0..2]. */
    public void computeZetaZThetaRad(float[] out) {
        // The array must hold at least three entries, or the write throws
        // ArrayIndexOutOfBoundsException. The values are narrowed to float.
        out[0] = (float) zeta;
        out[1] = (float) z;
        out[2] = (float) theta;
    }

    public void getZetaZThetaRad(float[] out) {
        computeZetaZThetaRad(out);
    }

    public void fillZetaZTheta(float[] out) {
        computeZetaZThetaRad(out);
    }

    public void getPrecessionAngles(float[] out) {
        computeZetaZThetaRad(out);
    }

    public void computePrecessionAngles(float[] out) {
        computeZetaZThetaRad(out);
    }

    public void applyTo(float[] out) {
        computeZetaZThetaRad(out);
    }

    public void writeTo(float[] out) {
        computeZetaZThetaRad(out);
    }

    /** The precession angles the shaders build their rotation matrix from. */
    public void computeMatrix(float[] out) {
        computeZetaZThetaRad(out);
    }

    /**
     * Rotates a J2000 right ascension and declination (radians) to the equinox of the date
     * (Meeus 21.4).
     */
    public void precess(Coordinates j2000, Coordinates out) {
        double ra = j2000.getRightAscension();
        double dec = j2000.getDeclination();
        // a, b and c build the rotated direction: atan2(a, b) gives the hour-angle-like term that
        // z is added to, and c is the sine of the new declination.
        double a = Math.cos(dec) * Math.sin(ra + zeta);
        double b = Math.cos(theta) * Math.cos(dec) * Math.cos(ra + zeta) - Math.sin(theta) * Math.sin(dec);
        double c = Math.sin(theta) * Math.cos(dec) * Math.cos(ra + zeta) + Math.cos(theta) * Math.sin(dec);
        double raDate = Math.atan2(a, b) + z;
        // Java's % keeps the sign of the dividend, so -0.1 stays -0.1 and the next step lifts it
        // to 2π - 0.1, keeping the right ascension in [0, 2π).
        raDate = raDate % (2.0 * Math.PI);
        if (raDate < 0.0) {
            raDate += 2.0 * Math.PI;
        }
        // c is clamped to [-1, 1] because rounding can push it just past 1, and Math.asin would
        // then return NaN. The distance passes through unchanged.
        out.set(raDate, Math.asin(Math.max(-1.0, Math.min(1.0, c))), j2000.getDistance());
    }

    // ---- precession angles for the catalogue readers ----

    /**
     * The precession angles of the date in the fields the star readers hand to
     * CelestialMath.projectPoint(zeta, z, theta, ra, dec): zeta in sinLatitude, z in cosLatitude,
     * theta in first (longitude) and in siderealTime.
     */
    public static Coordinates toCoordinates(DatePosition datePosition) {
        CoordinateConverter angles = new CoordinateConverter(datePosition.getJulianDay());
        // The fields are repurposed: second is 0 and third is 1 and carry no angle. The three
        // angles live in the observer fields and in first.
        Coordinates precession = new Coordinates(angles.theta, 0.0, 1.0);
        precession.sinLatitude = angles.zeta;
        precession.cosLatitude = angles.z;
        precession.siderealTime = angles.theta;
        return precession;
    }

    /** The precession angles of the date as (zeta, z, theta) in first, second and third (x, y, z). */
    public static Coordinates getCenterVector(DatePosition datePosition) {
        CoordinateConverter angles = new CoordinateConverter(datePosition.getJulianDay());
        return new Coordinates(angles.zeta, angles.z, angles.theta);
    }

    /** Horizontal azimuth and altitude of an equatorial position for the date and place. */
    public static void convert(DatePosition datePosition, Coordinates equatorial, Coordinates horizontal,
                               RefractionModel refractionModel) {
        // This method only delegates to CelestialMath; the refraction model is handed over as
        // received.
        CelestialMath.computePositionFromPoint(datePosition, equatorial, horizontal, refractionModel);
    }

    /** Converter factories for a date. */
    public static final class Companion {
        /**
         * With a private constructor, the static fields hold the only instances.
         */
        private Companion() {
        }

        public CoordinateConverter getInstance(DatePosition datePosition) {
            // Nothing is cached: each call recomputes the angles for the given date.
            return new CoordinateConverter(datePosition.getJulianDay());
        }

        public CoordinateConverter instance(DatePosition datePosition) {
            return getInstance(datePosition);
        }

        public CoordinateConverter forDatePosition(DatePosition datePosition) {
            return getInstance(datePosition);
        }

        public CoordinateConverter calculateForDate(DatePosition datePosition) {
            return getInstance(datePosition);
        }

        public CoordinateConverter convert(DatePosition datePosition) {
            return getInstance(datePosition);
        }

        public CoordinateConverter getPrecessionAngles(DatePosition datePosition) {
            return getInstance(datePosition);
        }

        public Coordinates fromDatePosition(DatePosition datePosition) {
            return toCoordinates(datePosition);
        }
    }

    /** Precession angles (zeta, z, theta) in first, second and third for a date. */
    public static final class Observers {
        /**
         * With a private constructor, INSTANCE is the only object of this class.
         */
        private Observers() {
        }

        public Coordinates convert(DatePosition datePosition) {
            return getCenterVector(datePosition);
        }
    }
}
