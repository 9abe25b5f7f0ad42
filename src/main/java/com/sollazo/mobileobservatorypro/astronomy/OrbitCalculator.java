/*
 * Computes, for one date, angles for a body whose heliocentric position comes from
 * EarthOrientation, as seen from the Earth. The Sun's position is reversed to get the Earth's, the
 * body is read at a light-time-shifted instant, and the difference gives geocentric ecliptic
 * angles. A second direction, built from two time polynomials, is converted to equatorial
 * coordinates alongside the body, and an atan2 of the two directions is stored in longitude.
 * computeOrbit must run before the getters, which return its latest results.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

public class OrbitCalculator extends CoordinateBase {
    private double aberration;
    private double aberrationFactor;
    private double apparentLatitude;
    private double apparentLongitude;
    private double longitude2;
    private double latitude;
    private double oppositeLongitude;
    private double oppositeLatitude;
    private double obliquity;
    private double perihelionLongitude;
    private double trueLongitude;
    private double trueLatitude;

    public void computeOrbit(DatePosition datePosition) {
        this.location = datePosition;
        // The Julian date is stored in the inherited magnitude field and also converted to Julian
        // centuries for the polynomials below.
        double julianCenturies = CelestialMath.toJulianCenturies(this.magnitude = JulianDateUtil.getJulianDate(datePosition));
        // Both angles are quadratic polynomials in degrees converted to radians; at zero centuries
        // they are 28.075216 and 169.50847 degrees.
        this.obliquity = (28.075216 - 0.012998 * julianCenturies + 4e-06 * julianCenturies * julianCenturies) * 0.017453292519943295;
        this.perihelionLongitude = (1.394681 * julianCenturies + 169.50847 + 0.000412 * julianCenturies * julianCenturies) * 0.017453292519943295;
        SunBody2 sunBody = new SunBody2();
        sunBody.updatePosition(datePosition);
        Coordinates sun = sunBody.getGeocentricEclipticPosition();
        // Reversing the Sun's geocentric direction gives the Earth's heliocentric longitude,
        // wrapped below 2 pi, and its latitude.
        double earthLongitude = (sun.getLongitude() + Math.PI) % 6.283185307179586;
        double earthLatitude = -sun.getLatitude();
        double earthDistance = sun.getDistance();
        EarthOrientation saturn = new EarthOrientation();
        DatePosition copy = datePosition.copy();
        // The two shifts cancel their fixed part, so the net offset from the input date is minus
        // the distance times 0.0057755183 hours; a distance of 9 gives about -0.052 hours.
        copy.addHours(-0.0519796647);
        saturn.updatePosition(copy);
        // Correct for light time before taking the final position
        copy.addHours(0.0519796647 - saturn.getHeliocentricPosition().getDistance() * 0.0057755183);
        saturn.updatePosition(copy);
        Coordinates planet = saturn.getHeliocentricPosition();
        double planetLongitude = planet.getLongitude();
        double planetLatitude = planet.getLatitude();
        double planetDistance = planet.getDistance();
        // The body's heliocentric rectangular coordinates minus the Earth's give the geocentric
        // vector, whose length and angles follow.
        this.coordX = Math.cos(planetLatitude) * planetDistance * Math.cos(planetLongitude) - Math.cos(earthLongitude) * earthDistance;
        this.coordY = Math.cos(planetLatitude) * planetDistance * Math.sin(planetLongitude) - Math.sin(earthLongitude) * earthDistance;
        this.coordZ = Math.sin(planetLatitude) * planetDistance - earthDistance * Math.sin(earthLatitude);
        double sqrt = Math.sqrt(this.coordX * this.coordX + this.coordY * this.coordY + this.coordZ * this.coordZ);
        this.longitude2 = Math.atan2(this.coordY, this.coordX);
        this.latitude = Math.atan2(this.coordZ, Math.sqrt(this.coordX * this.coordX + this.coordY * this.coordY));
        // The same asin expression is stored in radius and kept in the local eccentricity, which
        // drives the aberration; it is recomputed below from the corrected angles into the
        // eccentricity field.
        double eccentricity = this.radius = Math.asin(Math.sin(this.obliquity) * Math.cos(this.latitude) * Math.sin(this.longitude2 - this.perihelionLongitude) - Math.cos(this.obliquity) * Math.sin(this.latitude));
        // aberrationFactor falls inversely with geocentric distance, and aberration scales it by
        // the sine of the absolute angle above.
        this.aberrationFactor = 6.551093347360716 / (sqrt * 3600.0);
        this.aberration = this.aberrationFactor * Math.sin(Math.abs(eccentricity));
        this.apparentLongitude = planetLongitude - 0.0003070034154258026 / planetDistance;
        this.apparentLatitude = planetLatitude - Math.cos(planetLongitude - (julianCenturies * 0.8771 + 113.6655) * 0.017453292519943295) * 1.3334315485236678e-05 / planetDistance;
        this.eccentricity = Math.asin(Math.sin(this.obliquity) * Math.cos(this.apparentLatitude) *
                Math.sin(this.apparentLongitude - this.perihelionLongitude) - Math.cos(this.obliquity) * Math.sin(this.apparentLatitude));
        double perihelionLongitude = this.perihelionLongitude - 1.5707963705062866;
        double obliquity = 1.5707963705062866 - this.obliquity;
        double previousLongitude = this.longitude2;
        // Small corrections to the geocentric angles use the Earth's longitude; the latitude step
        // uses the longitude already updated on the line before.
        this.longitude2 = previousLongitude + Math.cos(earthLongitude - previousLongitude) * 9.936159431603718e-05 / Math.cos(this.latitude);
        this.latitude += Math.sin(earthLongitude - this.longitude2) * 9.936159431603718e-05 * Math.sin(this.latitude);
        double meanObliquity = Obliquity.meanObliquity(this.magnitude);
        // Ecliptic to equatorial with the date's mean obliquity; the longitude is moved into [0, 2
        // pi).
        this.trueLongitude = Math.atan2(Math.sin(this.longitude2) * Math.cos(meanObliquity) - Math.tan(this.latitude) * Math.sin(meanObliquity), Math.cos(this.longitude2));
        if (this.trueLongitude < 0.0d) {
            this.trueLongitude += 6.2831853071795862d;
        }
        this.trueLatitude = Math.asin(Math.sin(this.latitude) * Math.cos(meanObliquity) + Math.cos(this.latitude) * Math.sin(meanObliquity) * Math.sin(this.longitude2));
        // The direction built from the shifted polynomial angles gets the same conversion.
        this.oppositeLongitude = Math.atan2(Math.sin(perihelionLongitude) * Math.cos(meanObliquity) - Math.tan(obliquity) * Math.sin(meanObliquity), Math.cos(perihelionLongitude));
        if (this.oppositeLongitude < 0.0d) {
            this.oppositeLongitude += 6.2831853071795862d;
        }
        this.oppositeLatitude = Math.asin(Math.sin(obliquity) * Math.cos(meanObliquity) + Math.cos(obliquity) * Math.sin(meanObliquity) * Math.sin(perihelionLongitude));
        // atan2 of the two equatorial directions gives the angle stored in longitude, in (-pi,
        // pi].
        this.longitude = Math.atan2(Math.cos(this.oppositeLatitude) * Math.sin(this.oppositeLongitude - this.trueLongitude),
                Math.sin(this.oppositeLatitude) * Math.cos(this.trueLatitude) - Math.cos(this.oppositeLatitude) * Math.sin(this.trueLatitude) * Math.cos(this.oppositeLongitude - this.trueLongitude));
    }

    public double getAberrationFactor() {
        return this.aberrationFactor;
    }

    public double getAberration() {
        return this.aberration;
    }

}
