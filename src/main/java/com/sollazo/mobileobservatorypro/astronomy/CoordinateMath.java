/*
 * Spherical and Cartesian geometry helpers for the sky view: angular distances between points
 * given as longitude and latitude in radians, bearings, conversions between spherical and
 * Cartesian forms, the overlap area of two circles, and screen angles found by projecting two
 * nearby points through a SkyViewBase. Most methods are static, and the private helpers are
 * instance methods reached through INSTANCE. Methods that take an out Coordinates overwrite it,
 * while toCartesian returns a new object.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.skyview.SkyViewBase;

/**
 * Coordinate math and geometry helpers.
 */
public final class CoordinateMath {
    /**
     * Sole instance, used by the static methods to call the private instance helpers vectorLength
     * and sphericalToCartesian; the private constructor prevents any other.
     */
    public static final CoordinateMath INSTANCE = new CoordinateMath();

    private CoordinateMath() {
    }

    /**
     * Offsets a spherical coordinate of magnitude r1 by a spherical coordinate of magnitude r2.
     * Inputs: Coordinates given in spherical (azimuth ra (phi), inclination dec (lambda), (scalar) distance r)
     */
    public static final void offsetCoordinate(double ra1, double dec1, double r1,
                                              Coordinates coordS2, Coordinates out) {
        // Both points are converted to Cartesian, added component-wise and converted back; coordS2
        // is read as first = ra, second = dec, third = r. Example: ra1 = 0, dec1 = 0, r1 = 1 plus
        // (0, 0, 1) sums to x = 2, y = z = 0, so out becomes (0, 0, 2).
        double x = r1 * Math.cos(dec1) * Math.cos(ra1)
                + coordS2.third * Math.cos(coordS2.second) * Math.cos(coordS2.first);
        double y = r1 * Math.cos(dec1) * Math.sin(ra1)
                + coordS2.third * Math.cos(coordS2.second) * Math.sin(coordS2.first);
        double z = r1 * Math.sin(dec1) + coordS2.third * Math.sin(coordS2.second);
        setFromCartesian(x, y, z, out);
    }

    private final double vectorLength(Coordinates vector) {
        return Math.sqrt(Math.pow(vector.first, 2.0) + Math.pow(vector.second, 2.0) + Math.pow(vector.third, 2.0));
    }

    /**
     * Computes the angle between two vectors using 3-dimensional coordinates.
     */
    public static final double angleBetweenVectors(Coordinates coord1, Coordinates coord2) {
        double dotProduct = coord1.first * coord2.first
                + coord1.second * coord2.second
                + coord1.third * coord2.third;
        CoordinateMath instance = INSTANCE;
        // The cosine of the angle is the dot product divided by both lengths, so the result lies
        // in [0, π]; a zero-length vector divides zero by zero and gives NaN.
        return Math.acos(dotProduct / (instance.vectorLength(coord1) * instance.vectorLength(coord2)));
    }

    public static final double sphericalAngularDistance(double ra1, double dec1, double ra2, double dec2) {
        // Spherical law of cosines; min(1.0, …) keeps rounding from pushing the acos argument
        // above 1, so identical points give 0 instead of NaN.
        return Math.acos(Math.min(1.0, Math.sin(dec1) * Math.sin(dec2)
                + Math.cos(dec1) * Math.cos(dec2) * Math.cos(ra1 - ra2)));
    }

    public static final double greatCircleDistance(Coordinates c1, Coordinates c2) {
        // Same law of cosines as sphericalAngularDistance but clamped to [-1, 1] on both sides, so
        // identical and antipodal points give 0 and π.
        return Math.acos(Math.min(Math.max(Math.sin(c1.getLatitude()) * Math.sin(c2.getLatitude())
                + Math.cos(c1.getLatitude()) * Math.cos(c2.getLatitude()) * Math.cos(c1.getLongitude() - c2.getLongitude()), -1.0), 1.0));
    }

    public static final float greatCircleDistanceFloat(float[] c1, float[] c2) {
        // Float version of greatCircleDistance for arrays where index 0 is longitude and index 1
        // is latitude.
        return (float) Math.acos(Math.min(Math.max((float) Math.sin(c1[1]) * (float)
                Math.sin(c2[1])
                + (float) Math.cos(c1[1]) * (float) Math.cos(c2[1]) *
                (float) Math.cos(c1[0] - c2[0]), -1.0f), 1.0f));
    }

    public static final double longitudeAngle(Coordinates c1, Coordinates c2) {
        // Folds the longitude difference into [0, π]: a difference of 3π/2 has cosine 0 and gives
        // π/2.
        return Math.acos(Math.cos(c1.getLongitude() - c2.getLongitude()));
    }

    public static final double centralAngle(double ra1, double dec1, double ra2, double dec2) {
        double cos1 = Math.cos(dec1);
        double cos2 = Math.cos(dec2);
        double sin1 = Math.sin(dec1);
        double sin2 = Math.sin(dec2);
        double deltaLon = ra2 - ra1;
        // Vincenty's formula on a sphere, which stays accurate for both very small and
        // near-antipodal separations where acos loses precision. Example: (0, 0) to (π/2, 0) gives
        // numerator 0, denomPart 1 and denominator 0, so atan2(1, 0) = π/2.
        double numerator = cos1 * sin2 - sin1 * cos2 * Math.cos(deltaLon);
        double denomPart = Math.sin(deltaLon) * cos2;
        double denominator = sin1 * sin2 + cos1 * cos2 * Math.cos(deltaLon);
        return Math.atan2(Math.sqrt(numerator * numerator + denomPart * denomPart), denominator);
    }

    public static final double centralAngleOf(Coordinates c1, Coordinates c2) {
        return centralAngle(c1.getLongitude(), c1.getLatitude(), c2.getLongitude(), c2.getLatitude());
    }

    public static final float centralAngleFloat(float ra1, float dec1, float ra2, float dec2) {
        // Same formula as centralAngle in float precision; the longitude difference is taken in
        // float and then widened to double for the trig calls.
        float cos1 = (float) Math.cos(dec1);
        float cos2 = (float) Math.cos(dec2);
        float sin1 = (float) Math.sin(dec1);
        float sin2 = (float) Math.sin(dec2);
        double deltaLon = ra2 - ra1;
        float numerator = cos1 * sin2 - sin1 * cos2 * (float) Math.cos(deltaLon);
        float denomPart = cos2 * (float) Math.sin(deltaLon);
        float denominator = sin1 * sin2 + cos1 * cos2 * (float) Math.cos(deltaLon);
        return (float) Math.atan2((float) Math.sqrt(numerator * numerator + denomPart * denomPart), denominator);
    }

    public static final float centralAngleFloatArrays(float[] c1, float[] c2) {
        // Index 0 is longitude and index 1 latitude.
        return centralAngleFloat(c1[0], c1[1], c2[0], c2[1]);
    }

    /**
     * First is longitude (ra, phi around the pole)
     * Second is declination (dec, lambda, angle above the plane)
     * Third is r
     */
    public static final void setFromCartesian(double x, double y, double z, Coordinates out) {
        double modR = Math.sqrt(x * x + y * y + z * z);
        // A zero vector has no direction, so all three outputs are set to zero instead of dividing
        // by zero.
        if (modR == 0.0d) {
            out.setSpherical(0.0d, 0.0d, 0.0d);
            return;
        }
        double aspinertmp1 = Math.atan2(y, x);
        double acosinputtmp1 = z / modR;
        // atan2 gives longitude in (-π, π] and asin gives latitude in [-π/2, π/2]. Example: (0, 0,
        // 2) has r = 2, longitude atan2(0, 0) = 0 and latitude asin(1) = π/2.
        out.setSpherical(aspinertmp1, Math.asin(acosinputtmp1), modR);
    }

    /**
     * Area of the lens where a circle of radius smallR and one of radius proj overlap, with
     * centres distance apart.
     */
    public static final double circleIntersectionArea(double distance, double smallR, double proj) {
        double localArea;
        // Partial overlap, where the distance lies between the difference and the sum of the
        // radii: the lens area is the two sector terms minus half the square-root product, which
        // equals the area of the kite formed by both centres and both intersection points.
        if ((distance < smallR + proj) && (distance > Math.abs(smallR - proj))) {
            double projSquared = proj * proj;
            double distanceSquared = distance * distance;
            double SmallRSquared = smallR * smallR;
            double localAtan1 = Math.acos((distanceSquared + projSquared - SmallRSquared) / (2 * distance * proj)) * projSquared;
            double localAtan2 = SmallRSquared * Math.acos((distanceSquared + SmallRSquared - projSquared) / (2 * distance * smallR));
            double localLast = Math.sqrt((-distance + proj + smallR) * (distance + proj - smallR) * (distance - proj + smallR) * (distance + proj + smallR));
            localArea = localAtan1 + localAtan2 - 0.5 * localLast;
        } else if ((distance <= Math.abs(smallR - proj))) {
            double localAreaMin = smallR * smallR * Math.PI;
            double localAreaMax = proj * proj * Math.PI;
            localArea = Math.min(localAreaMin, localAreaMax);
        } else {
            // Disjoint, or touching from outside when the distance equals the sum of the radii: no
            // overlap.
            localArea = 0.0;
        }
        return localArea;
    }

    public static final double overlapFraction(double distance, double smallR, double proj) {
        // Fraction of the smallR circle covered by the proj circle; the example above gives π / π
        // = 1. A smallR of 0 divides by zero.
        return circleIntersectionArea(distance, smallR, proj) / (smallR * smallR * Math.PI);
    }

    public static final float cartesianDistance(Coordinates coord1, Coordinates coord2) {
        // Euclidean distance treating first, second and third as x, y and z, narrowed to float.
        return (float) Math.sqrt(Math.pow(coord1.first - coord2.first, 2.0)
                + Math.pow(coord1.second - coord2.second, 2.0)
                + Math.pow(coord1.third - coord2.third, 2.0));
    }

    /**
     * Computes the angle from the first point towards the second point in the great circle between them.
     */
    public static final double bearing(double ra1, double dec1, double ra2, double dec2) {
        double cos2 = Math.cos(dec2);
        double y = cos2 * Math.sin(ra2 - ra1);
        double x = Math.cos(dec1) * Math.sin(dec2) - Math.sin(dec1) * Math.cos(dec2) * Math.cos(ra2 - ra1);
        // Initial bearing formula; atan2 yields (-π, π] and negative results are shifted by 2π
        // into [0, 2π). Example: from (0, 0) to (π/2, 0) y = 1 and x = 0, giving π/2; towards a
        // higher dec at the same ra gives 0.
        double angle = Math.atan2(y, x);
        if (angle >= 0) {
            return angle;
        }
        return angle + 2 * Math.PI;
    }

    public static final double bearingOf(Coordinates c1, Coordinates c2) {
        return bearing(c1.getLongitude(), c1.getLatitude(), c2.getLongitude(), c2.getLatitude());
    }

    /**
     * Converts the given coordinates and a point shifted by a small step in the direction of the
     * given angle (in radians), then computes their screen coordinates (x,y pixels) to determine
     * the angle on screen.
     */
    public static final float properMotionAngle(double altx, double azx, double az,
                                                float siderealTime, DatePosition date,
                                                SkyViewBase skyViewDrawer, Coordinates coordazalt,
                                                Coordinates coordazaltdeltas,
                                                ObjectCoordinatesManager objectCoordinatesManager) {
        CelestialMath.computeAzimuthAltitude(siderealTime, date, altx, azx, coordazalt,
                objectCoordinatesManager.getRenderer());
        // The second point is the first moved by 1/10000 along direction az, with sin(az) added to
        // the first angle argument and cos(az) to the second, so the short projected segment
        // approximates that direction on screen. Both coordinate arguments are overwritten.
        CelestialMath.computeAzimuthAltitude(siderealTime, date, altx + Math.sin(az) / 10000.0,
                azx + Math.cos(az) / 10000.0, coordazaltdeltas, objectCoordinatesManager.getRenderer());
        float[] linepoint1 = new float[2];
        skyViewDrawer.projectCoords(coordazalt, linepoint1);
        float pm_x = linepoint1[0];
        float pm_y = linepoint1[1];
        float[] linepoint2 = new float[2];
        skyViewDrawer.projectCoords(coordazaltdeltas, linepoint2);
        float pm_x2 = linepoint2[0];
        float pm_y2 = linepoint2[1];
        // Screen angle of the segment from the first projected point to the second, in (-π, π].
        return (float) Math.atan2((double) pm_y2 - pm_y, (double) pm_x2 - pm_x);
    }

    /**
     * Computes the first point on screen (azimuth, altitude) and then the second point to determine
     * the angle on screen.
     */
    public static final float angleOnScreen(double altx, double azx, SkyViewBase skyViewDrawer,
                                            Coordinates coordAzAltProjectedAngle,
                                            Coordinates coorddAzAltProjectedAngle) {
        coordAzAltProjectedAngle.setAngles(altx, azx);
        // A step of 0.001 in the second angle gives a short screen segment along which that angle
        // increases.
        coorddAzAltProjectedAngle.setAngles(altx, azx + 0.001);
        float[] linepoint1 = new float[2];
        skyViewDrawer.projectCoords(coordAzAltProjectedAngle, linepoint1);
        float pm_x = linepoint1[0];
        float pm_y = linepoint1[1];
        float[] linepoint2 = new float[2];
        skyViewDrawer.projectCoords(coorddAzAltProjectedAngle, linepoint2);
        float pm_x2 = linepoint2[0];
        float pm_y2 = linepoint2[1];
        // Adding π/2 turns the segment direction into its perpendicular, so the result lies in
        // (-π/2, 3π/2].
        return (float) Math.atan2((double) pm_y2 - pm_y, (double) pm_x2 - pm_x) + ((float) Math.PI / 2.0f);
    }

    private final Coordinates sphericalToCartesian(double azimuth, double altitude, double r) {
        // Azimuth is measured in the x-y plane from the x axis and altitude up from that plane.
        double x = r * Math.cos(altitude) * Math.cos(azimuth);
        double y = r * Math.cos(altitude) * Math.sin(azimuth);
        double z = r * Math.sin(altitude);
        return new Coordinates(x, y, z);
    }

    public static final Coordinates toCartesian(Coordinates coordIn) {
        // ra is used as the azimuth and dec as the altitude; a new Coordinates is returned on each
        // call.
        return INSTANCE.sphericalToCartesian(coordIn.getRa(), coordIn.getDec(), coordIn.getDistance());
    }

    public static final void sphericalToCartesianInto(double azimuth, double altitude, double radius,
                                                      Coordinates coordinates3D) {
        // Writes into the given object instead of allocating, unlike toCartesian.
        coordinates3D.setCartesian(radius * Math.cos(altitude) * Math.cos(azimuth),
                radius * Math.cos(altitude) * Math.sin(azimuth),
                radius * Math.sin(altitude));
    }

    public static final void convertToCartesian(Coordinates coordIn, Coordinates coordOut) {
        sphericalToCartesianInto(coordIn.getRa(), coordIn.getDec(), coordIn.getDistance(), coordOut);
    }

    /**
     * Triangle inequality: a < b + c.
     */
    public static final boolean satisfiesTriangleInequality(double a, double b, double c) {
        // Only this one inequality is checked, and it is strict: a = 2, b = 1, c = 1 gives false.
        return a < b + c;
    }

    public final void cartesianToSpherical(float[] inCarth, float[] outSph) {
        outSph[0] = (float) Math.atan2(inCarth[1], inCarth[0]);
        // asin(z) equals the latitude only for a unit vector, since the input is not divided by
        // its length; only the first two output elements are written.
        outSph[1] = (float) Math.asin(inCarth[2]);
    }

    public final void sphericalToCartesianFloat(float[] inCoord, float[] outCoord) {
        outCoord[0] = (float) Math.cos(inCoord[1]) * (float) Math.cos(inCoord[0]);
        outCoord[1] = (float) Math.cos(inCoord[1]) * (float) Math.sin(inCoord[0]);
        outCoord[2] = (float) Math.sin(inCoord[1]);
        // The fourth element is set to 1.0, so outCoord needs at least four elements; the first
        // three form a unit vector.
        outCoord[3] = 1.0f;
    }
}
