/*
 * Evaluates a cubic polynomial in the centuries value from CelestialMath.toJ2000Centuries and
 * caches the result for the last date asked.
 */
package com.sollazo.mobileobservatorypro.astronomy;

public class Obliquity {

    private static double lastJd = -999.0;
    private static double lastObliquity;

    // result in radians, cached for the last requested date
    public static double meanObliquity(final double jd) {
        // The cache holds a single date and is compared exactly, so any other jd recomputes and
        // replaces it.
        if (jd == lastJd)
            return lastObliquity;

        final double centuries = CelestialMath.toJ2000Centuries(jd);
        lastObliquity = 0.4090928042
                - 0.0002269655248 * centuries
                - 2.8604e-09 * centuries * centuries
                + 8.789672e-09 * centuries * centuries * centuries;
        lastJd = jd;

        return lastObliquity;
    }
}
