package com.sollazo.mobileobservatorypro.astronomy;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Positions of comets and minor planets from their orbital elements. */
@RunWith(RobolectricTestRunner.class)
public class OrbitElementsTest {

    @Before
    public void loadSeries() {
        VsopEphemeris.loadInstance(RuntimeEnvironment.getApplication());
    }

    /** The UT date of a dynamical-time Julian day. */
    static DatePosition utDate(double jdTT) {
        DatePosition date = new DatePosition();
        date.setJulianDay(CelestialMath.toUniversalTime(jdTT));
        return date;
    }

    /** Meeus, Astronomical Algorithms, example 33.a: comet Encke, T = 1990 Oct 28.54502 TT,
     *  a = 2.2091404 AU, e = 0.8502196, i = 11.94524, node 334.75006, perihelion 186.23352 deg (J2000);
     *  on 1990 Oct 6.0 TT: RA 10h34m14.2s = 158.559 deg, Dec +19 09' 31" = 19.1585 deg. The elements
     *  go in as CometDatabase passes a row (radians; argument of perihelion before the node); the app
     *  works in the equinox of date, which moves RA by about 0.13 deg from J2000 in 1990. */
    private static Comet2 encke() {
        double a = 2.2091404, e = 0.8502196;
        List<OrbitalElements> elements = new ArrayList<>();
        elements.add(new OrbitalElements("P", 1990, 10, 28.54502f, (float) (a * (1 - e)), (float) e,
                (float) Math.toRadians(11.94524), (float) Math.toRadians(186.23352), (float) Math.toRadians(334.75006), 0f));
        return new Comet2(new Comet("2P", "2P", "Encke", elements, 9.8, 10.0));
    }

    @Test
    public void cometEnckeAsMeeusExample() {
        Comet2 comet = encke();
        comet.getPosition(utDate(2448170.5));
        Coordinates equatorial = comet.getEquatorialPosition();
        assertEquals(158.559, Math.toDegrees(equatorial.getRightAscension()), 0.25);
        assertEquals(19.1585, Math.toDegrees(equatorial.getDeclination()), 0.1);
        assertEquals(0.824, equatorial.getDistance(), 0.005);
        // the topocentric place differs from the geocentric one by the parallax only (under 10")
        assertEquals(158.559, Math.toDegrees(comet.getTopocentricPosition().getRightAscension()), 0.25);
    }

    /** Same date (Meeus 2nd ed. example 33.b): delta = 0.8244 AU, elongation 40.51 deg; Kepler's equation
     *  for these elements (M = -6.767 deg) gives r = a(1 - e cos E) = 0.6525 AU. The row's H = 9.8, K = 10
     *  in the comet law m = H + 5 log10 delta + K log10 r give the magnitude lists and Tonight's best show. */
    @Test
    public void cometMagnitudeFromCometLaw() {
        Comet2 comet = encke();
        comet.getPosition(utDate(2448170.5));
        assertEquals(0.6525, comet.getSunDistance(), 0.002);
        assertEquals(0.8244, comet.getEarthDistance(), 0.005);
        assertEquals(40.51, Math.toDegrees(comet.getElongation()), 0.2);
        assertEquals(9.8 + 5 * Math.log10(0.8244) + 10 * Math.log10(0.6525), comet.getMagnitude(), 0.03);
    }

    /** (4) Vesta from the shipped database row (elements of 2022 Aug 9): at opposition on 2022 Aug 23
     *  (BBC Sky at Night, Aug 2022) its ecliptic longitude is the Sun's plus 180 deg; the Sun reaches
     *  150 deg on Aug 23 at 01h UT, so Vesta stands near 330 deg, in southwest Aquarius within 5 deg of
     *  the Helix nebula NGC 7293 (RA 22h29.6m, Dec -20 50'), 5 deg NNE of it on Aug 1, 5 deg W on Aug 31. */
    @Test
    public void vestaAtOppositionFromDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        FeatureFlags.createDatabase(app, false);
        SolarSystemBody vesta = (SolarSystemBody) ObjectFactory.createFromId(app, "ID20MinorPlanet4", null);
        vesta.getPosition(utDate(2459814.5));
        assertEquals(330.0, Math.toDegrees(vesta.getGeocentricEclipticPosition().getLongitude()), 1.0);
        Coordinates helix = new Coordinates(Math.toRadians(337.4), Math.toRadians(-20.83), 1);
        double separation = CoordinateMath.angleBetweenVectors(CoordinateMath.toCartesian(helix),
                CoordinateMath.toCartesian(vesta.getEquatorialPosition()));
        assertEquals(0, Math.toDegrees(separation), 5.0);
        // H = 3.2, G = 0.32 in the H, G law at r = 2.14 AU, delta = 1.13 AU: about 5.5 (published: 5.8)
        assertEquals(5.6, vesta.getMagnitude(), 0.6);
        // the page's orbital elements card shows a copy of the object (EphemerisPage): a = 2.362 AU
        assertEquals("353.35 million km", vesta.copy().getTable(app).cells[1][0].getText().toString());
    }

    /** Encke's elements as a minor planet row gives them (MinorPlanetDatabase): the epoch is the
     *  perihelion time, JD 2448193.04502 TT, with M = 0 and n = 0.9856076686 deg / a^1.5 per day;
     *  the place is the comet's. */
    @Test
    public void minorPlanetRowEpochKeepsItsFraction() {
        double a = 2.2091404;
        OrbitalElements elements = new OrbitalElements((float) a, 0.8502196f, (float) Math.toRadians(11.94524),
                (float) Math.toRadians(186.23352), (float) Math.toRadians(334.75006),
                Math.toRadians(0.9856076686) / (a * Math.sqrt(a)), 2448193.04502, 0f);
        MinorPlanet encke = new MinorPlanet(RuntimeEnvironment.getApplication(),
                new MinorPlanetData("2", "2P", "Encke", elements, 9.8, 10.0));
        encke.getPosition(utDate(2448170.5));
        Comet2 comet = encke();
        comet.getPosition(utDate(2448170.5));
        assertEquals(Math.toDegrees(comet.getEquatorialPosition().getRightAscension()),
                Math.toDegrees(encke.getEquatorialPosition().getRightAscension()), 0.005);
        assertEquals(Math.toDegrees(comet.getEquatorialPosition().getDeclination()),
                Math.toDegrees(encke.getEquatorialPosition().getDeclination()), 0.005);
    }
}
