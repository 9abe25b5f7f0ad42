package com.sollazo.mobileobservatorypro.tools;

import com.sollazo.mobileobservatorypro.astronomy.Coordinates;

/**
 * Provides simple geometry calculations.
 */
public class GeometryUtil {
    /**
     * Arguments are (x, y) while atan2 takes (y, x); the result is in radians within [-pi, pi].
     */
    public static double angle(double x, double y) {
    	return Math.atan2(y, x);
    }

    /**
     * Detects whether three points form a left or a right turn
     * or if all points are on a straight line.
     * The sign of the result gives the turn direction,
     * zero means a straight line.
     */
    public static double orientation(
        double a, double b,
        double c, double d,
        double e, double f)
    {
        // This is the cross product of (a-c, b-d) and (e-c, f-d), using (c, d) as the pivot. For
        // example, (1,0), (0,0), (0,1) gives 1.
        return (a - c) * (f - d) - (e - c) * (b - d);
    }

	private static double length(double x, double y) {
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Sets c to the direction from (x1, y1) to (x2, y2) rotated by 90 degrees
	 * counterclockwise and scaled to the given length.
	 */
	public static void setLeftNormal(double x1, double y1, double x2, double y2, Coordinates c, float length) {
		// The vector (-dy, dx) is the segment direction turned counterclockwise.
		c.first = y1 - y2;
		c.second = x2 - x1;
		scaleToLength(c, length);
	}

	/**
	 * Sets c to the direction from (x1, y1) to (x2, y2) scaled to the given length.
	 */
	public static void setRightNormal(double x1, double y1, double x2, double y2, Coordinates c, float length) {
		// No rotation is applied, so this is the direction itself and not a normal.
		c.first = x2 - x1;
		c.second = y2 - y1;
		scaleToLength(c, length);
	}

	private static void scaleToLength(Coordinates v, double newLength) {
		// Equal points give a length of zero, so x and y become NaN or infinite.
		double factor = newLength / length(v.first, v.second);
		v.first *= factor;
		v.second *= factor;
	}
}
