package com.sollazo.mobileobservatorypro.astronomy;

public class Interpolation {
    /**
     * Linearly interpolates between two points (x0,y0) and (x1, y1) and return the computed y to the given x.
     */
    public static double interpolateLinear(
            double x, double x0, double y0, double x1, double y1) {
        double minimum = Math.min(y0, y1);
        double maximum = Math.max(y0, y1);
        // The result is clamped to the span of y0 and y1, so x outside [x0, x1] does not
        // extrapolate; x0 equal to x1 divides by zero.
        return Math.min(maximum, Math.max(minimum, y0 + (x - x0) * (y1 - y0) / (x1 - x0)));
    }


    /**
     * Returns the respective 0-1 fraction when a parameter value is between a given min and max value.
     */
    public static float fractionClamped(float min, float mid, float max) {
        // Parameter names do not match the roles: the first argument is the value, and the
        // fraction is (value - mid) / (max - mid); e.g. (5, 0, 10) gives 0.5.
        return Math.min(1.0f, Math.max(0.0f, (min - mid) / (max - mid)));
    }

    /**
     * Returns one minus the respective 0-1 fraction, clamped to 0-1.
     */
    public static float fractionInverseClamped(float min, float mid, float max) {
        return Math.min(1.0f, Math.max(0.0f, 1.0f - (min - mid) / (max - mid)));
    }

    /**
     * Quadratic interpolation
     */
    public static double quadraticInterpolate(double x, double y_before, double y_zero, double y_after) {
        double a = y_zero;
        double b = y_zero - y_before;
        double c1 = y_after - y_zero;
        double c = c1 - b;

        // Three-point interpolation with x in step units, 0 at y_zero; x = -1 and x = 1 return
        // y_before and y_after exactly.
        return a + 0.5 * x * (b + c1 + x * c);
    }

    /**
     * Iteratively finds the position of the extremum of the curve through five equally spaced values.
     */
    public static double solveCubicForward(double stepSize, double stepOffset, double y_1,
                                           double y0, double y1, double y2, double y3) {
        double a0 = y0 - y_1;
        double a1 = y1 - y0;
        double a2 = y2 - y1;
        double a3 = y3 - y2;
        double b0 = a2 - a1;
        double c0 = b0 - (a1 - a0);
        double c1 = a3 - a2 - b0;
        double c = c1 - c0;
        double localX = 0.0;
        int iterations = 0;
        while (true) {
            // Fixed-point iteration on the derivative of the five-point fit; x is in step units
            // around y0, and a zero denominator yields infinity or NaN.
            double newLocalX = (a1 * 6.0 + 6.0 * a2 - c0 - c1
                    + Math.pow(localX, 2.0) * 3.0 * (c0 + c1)
                    + Math.pow(localX, 3.0) * 2.0 * c)
                    / (c - 12.0 * b0);

            ++iterations;
            // Stops when the change drops below 1e-4 steps, or after 100 iterations whether or not
            // it converged.
            if (!(Math.abs(localX - newLocalX) > 0.0001) || iterations >= 100) {
                return stepOffset + newLocalX * stepSize;
            }
            localX = newLocalX;
        }
    }

    /**
     * Returns the position and value of the extremum of the parabola through three equally spaced values.
     */
    public static Coordinates parabolaVertex(double stepSize, double stepOffset,
                                             double y_before, double y, double y_after) {
        double d1 = y - y_before;
        double d2 = y_after - y;
        double d2mid = d2 - d1;
        double d2sum = d1 + d2;

        // Returns (position, extreme value); flat curvature (d2mid = 0) divides by zero.
        return new Coordinates(stepOffset - stepSize * d2sum / (d2mid * 2.0), y - Math.pow(d2sum, 2.0) / (d2mid * 8.0));
    }


    /**
     * Iteratively finds the position of the zero of the curve through five equally spaced values.
     */
    public static double solveCubicBackward(double stepSize, double stepOffset, double y_1,
                                            double y0, double y1, double y2, double y3) {
        double a0 = y0 - y_1;
        double a1 = y1 - y0;
        double a2 = y2 - y1;
        double a3 = y3 - y2;
        double b0 = a2 - a1;
        double c0 = b0 - (a1 - a0);
        double c1 = a3 - a2 - b0;
        double c = c1 - c0;
        double localX = 0.0;
        int iterations = 0;
        while (true) {
            double newLocalX = (-24.0 * y1
                    + Math.pow(localX, 2.0) * (c - 12.0 * b0)
                    - Math.pow(localX, 3.0) * 2.0 * (c0 + c1)
                    - Math.pow(localX, 4.0) * c)
                    / ((a1 * 6.0 + 6.0 * a2 - c0 - c1) * 2.0);

            ++iterations;
            // Stops when the change drops below 1e-4 steps, or after 100 iterations whether or not
            // it converged.
            if (!(Math.abs(localX - newLocalX) > 0.0001) || iterations >= 100) {
                return stepOffset + newLocalX * stepSize;
            }
            localX = newLocalX;
        }
    }

    /**
     * Iteratively finds the position of the zero of the parabola through three equally spaced values.
     */
    public static Coordinates parabolaSolve(double stepSize, double stepOffset,
                                            double y_before, double y, double y_after) {
        double a1 = y - y_before;
        double a2 = y_after - y;
        double b = a2 - a1;

        double localX = 0.0;
        while (true) {
            // Solves y + x·(a1 + a2)/2 + x²·b/2 = 0 by fixed-point iteration, starting from the
            // linear root; there is no iteration cap.
            double newLocalX = -2 * y / (a1 + a2 + b * localX);
            if (!(Math.abs(localX - newLocalX) > 0.0001)) {
                return new Coordinates(stepOffset + newLocalX * stepSize, 0.0);
            }
            localX = newLocalX;
        }
    }

    public static float fractionReversed(float mid, float min, float max) {
        // Fraction from mid towards min when max sits between them; e.g. mid 0, min 10, max 5
        // gives 0.5, clamped to [0, 1].
        return Math.min(1.0f, Math.max(0.0f, (max - mid) / (min - mid)));
    }
}
