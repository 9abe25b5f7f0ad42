/*
 * Models a shadow circle centred opposite the sun and measures how much of a disc it covers.
 * setSun and setMoon must be called first; update places the shadow centre at the point opposite
 * the sun's equatorial position, and computeShade then sizes the umbra and penumbra circles from
 * the moon's angular size and turns their overlap with a disc into fractions. Brightness, distance
 * and coordinates are reported as zero or null.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;

public class SunEclipse extends SolarSystemBody {
    SunBody2 sun;
    Moon2 moon;
    private final UmbraShadow ephemeris;
    private double latitude;
    private double longitude;
    private boolean inPenumbra = false;

    private double umbraRadius;
    private double penumbraRadius;

    private double penumbraShade = 0.0;
    private double umbraShade = 0.0;
    private double separation = 0.0;

    @Override
    public double getPhaseAngle() {
        return 0.0;
    }

    public SunEclipse() {
        super("ID10SolarSystem11");
        this.ephemeris = new UmbraShadow();
    }

    @Override
    public float getBrightnessAt(DisplayInfo mapType) {
        return 0;
    }

    @Override
    public Coordinates getCoordinates() {
        return null;
    }

    @Override
    public void update(DatePosition dateTime) {
        super.update(dateTime);
        // the shadow points away from the sun
        longitude = sun.getEquatorialPosition().getRa() + Math.PI;
        // Wraps the longitude back into [0, 2π): an RA of 4.0 gives 7.14, which becomes about
        // 0.86.
        if (longitude >= 2 * Math.PI)
            longitude -= 2 * Math.PI;
        // Negating the declination completes the point opposite the sun.
        latitude = -sun.getEquatorialPosition().getDec();

        double moonRa = moon.getAngularSize();
        CelestialMath.computeTopocentricPosition(observerOffset, longitude, latitude, moonRa, topocentricPosition);
    }

    @Override
    public double getDistance() {
        return 0.0;
    }

    public double getPenumbraRadius() {
        return penumbraRadius;
    }

    @Override
    public CelestialObject copy() {
        return null;
    }

    @Override
    protected double getSemiDiameter() {
        return 0.0;
    }

    public double getUmbraRadius() {
        return umbraRadius;
    }

    public double getPenumbraShade() {
        return penumbraShade;
    }

    public double getUmbraShade() {
        return umbraShade;
    }

    /**
     * targetRad is the shaded disc's radius in radians, measured against the separation between
     * the shadow centre and the moon's position.
     */
    public void computeShade(double targetRad) {
        // Both radii are linear in moon.getAngularSize() in degrees and converted by π/180; an
        // angular size of 0.002 gives an umbra of 1.6747 - 0.758 = 0.917°, about 0.0160 rad.
        umbraRadius = 0.017453292519943295 * (1.6747 - moon.getAngularSize() * 378.99);
        penumbraRadius = 0.017453292519943295 * (2.1986 - moon.getAngularSize() * 375.537);
        final Coordinates moonPosition = moon.getPositionCoords();
        separation = CoordinateMath.centralAngle(longitude, latitude, moonPosition.getRa(), moonPosition.getDec());
        // inPenumbra depends only on the centre separation, not on any overlap.
        inPenumbra = separation < penumbraRadius;
        // Each shade is the intersection area divided by the disc area πr², so half the disc
        // covered gives 0.5; when satisfiesTriangleInequality rejects the three lengths the shade
        // is 0.
        if (CoordinateMath.satisfiesTriangleInequality(separation, umbraRadius, targetRad)) {
            double area = CoordinateMath.circleIntersectionArea(separation, umbraRadius, targetRad);
            umbraShade = area / (targetRad * targetRad * Math.PI);
        } else {
            umbraShade = 0.0;
        }
        if (CoordinateMath.satisfiesTriangleInequality(separation, penumbraRadius, targetRad)) {
            double area = CoordinateMath.circleIntersectionArea(separation, penumbraRadius, targetRad);
            penumbraShade = area / (targetRad * targetRad * Math.PI);
        } else {
            penumbraShade = 0.0;
        }
    }

    @Override
    public CatalogObject getDescriptor() {
        return ephemeris;
    }

    @Override
    protected double getFlux(double Rs, double distSun, double brightness) {
        return 0;
    }

    @Override
    public float getBrightness() {
        return 0;
    }

    public boolean isInPenumbra() {
        return inPenumbra;
    }

    /**
     * The cast throws ClassCastException unless object is a Moon2; returns this for chaining.
     */
    public SunEclipse setMoon(CelestialObject object) {
        this.moon = (Moon2) object;
        return this;
    }

    public SunEclipse setSun(CelestialObject object) {
        this.sun = (SunBody2) object;
        return this;
    }
}
