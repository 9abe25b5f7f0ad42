package com.sollazo.mobileobservatorypro.astronomy;

import static org.junit.Assert.assertEquals;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.VsopEphemeris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Positions of the Earth, the Sun and the Moon against the worked examples of Meeus' Astronomical Algorithms. */
@RunWith(RobolectricTestRunner.class)
public class SolarSystemPositionTest {

    @Before
    public void loadSeries() {
        VsopEphemeris.loadInstance(RuntimeEnvironment.getApplication());
    }

    /** Meeus, Astronomical Algorithms, example 25.b: 1992 October 13.0 TD (JDE 2448908.5),
     *  Earth L = 19.907372 deg, B = -0.000179 deg, R = 0.99760775 AU; the Sun's geometric longitude is L + 180.
     *  The shipped series hold single-precision floats, good to about 1 arc second here. */
    @Test
    public void earthAndSunFromVsopSeries() {
        Coordinates earth = new Coordinates();
        new Earth().computeHeliocentricPosition(2448908.5, earth);
        assertEquals(19.907372, Math.toDegrees(earth.getLongitude()), 5e-4);
        assertEquals(-0.000179, Math.toDegrees(earth.getLatitude()), 5e-5);
        assertEquals(0.99760775, earth.getDistance(), 1e-6);

        Coordinates sun = new Coordinates();
        new SunBody2().computePosition(2448908.5, sun);
        assertEquals(199.907372, Math.toDegrees(sun.getLongitude()), 5e-4);
        assertEquals(0.99760775, sun.getDistance(), 1e-6);
    }

    /** Meeus example 47.a: 1992 April 12, 0h TD (JDE 2448724.5): lambda = 133.162655 deg,
     *  beta = -3.229126 deg, distance 368409.7 km. */
    @Test
    public void moonOnMeeusExampleDate() {
        DatePosition date = new DatePosition();
        date.setJulianDay(CelestialMath.toUniversalTime(2448724.5)); // the date is kept in UT
        Moon2 moon = new Moon2();
        moon.setDate(date);
        Coordinates ecliptic = moon.getGeocentricEclipticPosition();
        assertEquals(133.162655, Math.toDegrees(ecliptic.getLongitude()), 1e-4);
        assertEquals(-3.229126, Math.toDegrees(ecliptic.getLatitude()), 1e-4);
        assertEquals(368409.7, ecliptic.getDistance() * 149597870.7, 1.0);
    }

    /** The Moon's elongation from the Sun (the Elongation column): 90 deg at first quarter, 2024 Dec 8
     *  15:26 UT, and at last quarter, Dec 22 22:18 UT; 180 less its latitude (at most 5.3 deg) at full
     *  Moon, Dec 15 09:02 UT (USNO phases). */
    @Test
    public void moonElongationFromTheSun() {
        Moon2 moon = new Moon2();
        DatePosition date = new DatePosition();
        date.setJulianDay(2460653.143056);
        moon.setDate(date);
        assertEquals(90.0, Math.toDegrees(moon.getElongation()), 0.3);
        date.setJulianDay(2460667.429167);
        moon.setDate(date);
        assertEquals(90.0, Math.toDegrees(moon.getElongation()), 0.3);
        date.setJulianDay(2460659.876389);
        moon.setDate(date);
        assertEquals(177.5, Math.toDegrees(moon.getElongation()), 2.8);
    }

    /** Axial tilts (NASA planetary fact sheets: Jupiter 3.13, Uranus 97.77, i.e. its IAU north pole
     *  82.23 deg from its orbit's pole, Neptune 28.32 deg) from the poles the 3D views spin the
     *  bodies about; measured from the ecliptic's pole they differ by at most the orbit's inclination
     *  (1.30, 0.77, 1.77 deg). */
    @Test
    public void planetPolesGiveAxialTilts() {
        DatePosition date = new DatePosition();
        date.setJulianDay(2451545.0);
        SolarSystemBody jupiter = new JupiterPlanet(), uranus = new Uranus(), neptune = new NeptunePlanet();
        jupiter.updateState(date);
        uranus.updateState(date);
        neptune.updateState(date);
        assertEquals(3.13, Math.toDegrees(jupiter.getAxisTilt()), 1.30);
        assertEquals(82.23, Math.toDegrees(uranus.getAxisTilt()), 0.77);
        assertEquals(28.32, Math.toDegrees(neptune.getAxisTilt()), 1.77);
    }

    /** Meeus example 43.a: Jupiter on 1992 December 16, 0h UT: planetocentric declinations of the
     *  Earth DE = -2.48 and of the Sun DS = -2.20 deg, position angle of the north pole P = 24.80 deg
     *  (the rows of Jupiter's table). */
    @Test
    public void jupiterPhysicalEphemerisAsMeeusExample() {
        DatePosition date = new DatePosition();
        date.setJulianDay(2448972.5);
        EphemerisCalculator ce = new EphemerisCalculator();
        ce.compute(date);
        assertEquals(-2.48, Math.toDegrees(ce.getRadius()), 0.05);
        assertEquals(-2.20, Math.toDegrees(ce.getEccentricity()), 0.05);
        assertEquals(24.80, Math.toDegrees(ce.getLongitude()), 0.05);
    }
}
