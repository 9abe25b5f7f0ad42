package com.sollazo.mobileobservatorypro.skyviewopengl;

/**
 * A solar-system body drawn in the sky view; SolarSystemDrawer orders these by their angular
 * distance from the Sun.
 */
public interface SolarObjectRenderer {
    /**
     * Angle between the body and the Sun as seen by the observer, in radians.
     */
    float getSunAngle();
}
