/*
 * Samples points along the great circle that joins two sky coordinates. The constructor and update
 * both run compute, which folds out-of-range latitudes and then caches the arc length, the
 * circle's tilt, the start angle along the circle and a longitude offset. interpolate reads only
 * these cached fields, so it follows whichever pair was given last. A fraction pos of 0 gives the
 * first point and 1 gives the second.
 */
package com.sollazo.mobileobservatorypro.astronomy;

public class ArcInterpolator {
    private double angularDistance;
    private double tiltAngle;
    private double phaseOffset;
    private double arcStart;
    private double wrapAngle;

    public ArcInterpolator(Coordinates a, Coordinates b) {
        this.wrapAngle = 0.0;
        this.compute(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /**
     * Angles are in radians. wrapAngle is cleared first so that a call from update drops any fold
     * left by the previous pair.
     */
    private void compute(double phi1, double lambda1, double phi2, double lambda2) {
        this.wrapAngle = 0.0;
        // Latitudes beyond the poles are folded back and the longitude is turned by half a circle
        if (phi1 < -1.5707963267948966) {
            phi1 = -Math.PI - phi1;
            lambda1 += Math.PI;
            this.wrapAngle = Math.PI;
        } else if (phi1 > 1.5707963267948966) {
            phi1 = Math.PI - phi1;
            lambda1 += Math.PI;
            this.wrapAngle = Math.PI;
        }
        if (phi2 < -1.5707963267948966) {
            phi2 = -Math.PI - phi2;
            lambda2 += Math.PI;
            // If either endpoint is folded, wrapAngle becomes pi; the other endpoint never resets
            // it.
            this.wrapAngle = Math.PI;
        } else if (phi2 > 1.5707963267948966) {
            phi2 = Math.PI - phi2;
            lambda2 += Math.PI;
            this.wrapAngle = Math.PI;
        }
        double dangus = lambda2 - lambda1;
        double suppl = Math.atan2((Math.sin(dangus)), (Math.cos(phi1) * Math.tan(phi2)) - (Math.sin(phi1) * Math.cos(dangus)));
        // Arc length is atan2 of the cross-product magnitude over the dot product, which stays
        // accurate for tiny and for near-antipodal separations; the result lies between 0 and pi.
        this.angularDistance = Math.atan2((Math.sqrt(Math.pow((Math.cos(phi1) * Math.sin(phi2)) - (Math.sin(phi1) * Math.cos(phi2) * Math.cos(dangus)), 2) + Math.pow((Math.cos(phi2) * Math.sin(dangus)), 2))), (Math.sin(phi1) * Math.sin(phi2)) + (Math.cos(phi1) * Math.cos(phi2) * Math.cos(dangus)));
        this.tiltAngle = Math.atan2((Math.sin(suppl) * Math.cos(phi1)), Math.sqrt(Math.pow(Math.cos(suppl), 2) + Math.pow((Math.sin(suppl) * Math.sin(phi1)), 2)));
        this.arcStart = Math.atan2(Math.tan(phi1), Math.cos(suppl));
        this.phaseOffset = lambda1 - Math.atan2((Math.sin(this.tiltAngle) * Math.sin(this.arcStart)), Math.cos(this.arcStart));
    }

    public void interpolate(double pos, Coordinates dest) {
        // tau moves linearly along the circle from arcStart, so equal steps of pos give equal
        // angular steps.
        double tau = this.arcStart + (this.angularDistance * pos);
        double phi2 = Math.asin(Math.cos(this.tiltAngle) * Math.sin(tau));
        double lambda2 = Math.atan2((Math.sin(this.tiltAngle) * Math.sin(tau)), Math.cos(tau)) + this.phaseOffset;
        // Longitude is passed before latitude. The third value falls linearly from wrapAngle at
        // pos 0 to zero at pos 1; with wrapAngle pi, pos 0.5 gives pi/2.
        dest.set(lambda2, phi2, (1.0 - pos) * this.wrapAngle);
    }

    public double getAngularDistance() {
        return this.angularDistance;
    }

    public void update(Coordinates a, Coordinates b) {
        this.compute(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }
}
