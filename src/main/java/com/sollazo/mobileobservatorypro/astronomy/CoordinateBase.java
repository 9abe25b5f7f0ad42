/*
 * Holds a body's rectangular coordinates and orbit values for subclasses to fill in; toSpherical
 * turns the coordinates into two angles and a distance.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

abstract class CoordinateBase {
    DatePosition location;
    double coordX, coordY, coordZ;
    double phase;
    double radius;
    double longitude;
    double eccentricity;
    boolean flag = false;
    double magnitude;

    /**
     * Przelicza współrzędne prostokątne na sferyczne (kąt w płaszczyźnie XY, kąt nad nią, odległość).
     *
     * @return Współrzędne sferyczne
     */
    public Coordinates toSpherical() {
        // Both angles come from atan2, so the first lies in (−π, π] and the second in [−π/2, π/2];
        // at the origin all three results are 0.
        final double r = Math.sqrt(coordX * coordX + coordY * coordY + coordZ * coordZ);
        return new Coordinates(
                Math.atan2(
                        coordY, coordX
                ),
                Math.atan2(
                        coordZ, Math.sqrt(coordX * coordX + coordY * coordY)
                ),
                r
        );
    }

    public double getWrappedPhase() {
        // Java % keeps the sign of the dividend, so a negative phase stays negative, e.g. −1.0
        // returns −1.0.
        return phase % (2.0 * Math.PI);
    }

    public double getRadius() {
        return radius;
    }

    public double getEccentricity() {
        return eccentricity;
    }

    public double getLongitude() {
        // Adds 2π only once and writes the result back to the field, e.g. −0.5 becomes about
        // 5.783; a value below −2π stays negative.
        if (longitude < 0.0) {
            longitude += 2.0 * Math.PI;
        }
        return longitude;
    }

    public void setFlag(final boolean flag) {
        this.flag = flag;
    }
}
