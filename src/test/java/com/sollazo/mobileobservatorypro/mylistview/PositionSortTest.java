package com.sollazo.mobileobservatorypro.mylistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.JupiterPlanet;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list's azimuth, altitude and angular diameter sorts (order 1 ascending, any other descending). */
@RunWith(RobolectricTestRunner.class)
public class PositionSortTest {

    /** Berlin, 2024 Jan 25 20:00 UT, the evening of the full Moon: the Moon stands in the east-north-east about 30 deg
     *  up, the Sun lies below the north-western horizon. So by altitude the Sun comes first, by azimuth the Moon. The
     *  full Moon (31', phase angle about 2 deg) is wider than Jupiter (41", phase angle about 10 deg), so by angular
     *  diameter, the value the column shows, Jupiter comes first. */
    @Test
    public void altitudeAzimuthAndAngularDiameterOrders() {
        Context context = RuntimeEnvironment.getApplication();
        VsopEphemeris.loadInstance(context);
        DatePosition date = new DatePosition();
        date.setGeoLocation(new GeoLocation("Berlin", "UTC", 13.405f, 52.52f));
        date.setDateTimeFields(2024, 1, 25, 20, 0, 0);
        CelestialObject sun = new SunBody2();
        CelestialObject moon = new Moon2();
        CelestialObject jupiter = new JupiterPlanet();

        assertEquals(Arrays.asList(sun, moon), sorted(new SecondValueComparator(context, 1, date), moon, sun));
        assertEquals(Arrays.asList(moon, sun), sorted(new SecondValueComparator(context, 0, date), sun, moon));
        assertEquals(Arrays.asList(moon, sun), sorted(new ValueComparator(context, 1, date), sun, moon));
        assertSame(sun, sorted(new ValueComparator(context, 0, date), moon, sun).get(0));
        assertEquals(Arrays.asList(jupiter, moon), sorted(new AngleComparator(context, 1, date), moon, jupiter));
    }

    private static List<CelestialObject> sorted(SortComparator comparator, CelestialObject... objects) {
        List<CelestialObject> list = new ArrayList<>(Arrays.asList(objects));
        list.sort(comparator);
        return list;
    }
}
