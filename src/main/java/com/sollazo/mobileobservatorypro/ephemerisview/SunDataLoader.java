/*
 * Fills a reused SunData with values read from the object at currentTime. onPrepare runs on each
 * load before any value is read. For category 1, siderealHours comes from the altitude of
 * horizontal coordinates computed with the default renderer; for any other category it comes from
 * the Earth distance. The remaining fields are scaled values taken directly from the object.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Sun Data Loader
 *
 * Loads additional ephemeris values of the object
 *
 */
public class SunDataLoader extends EphemerisDataLoader<SunDataLoader.SunData> {
    public SunDataLoader(Context context, CelestialObject position, DatePositionModel settings) {
        super(context, position, settings);
    }

    @Override
    protected void load() {
        if ((result) == null) {
            result = new SunData();
        }

        site.onPrepare(currentTime);
        // In both branches the value returned by getAltitudeAt is divided by 3600, so 7200 becomes
        // 2.0.
        if (site.getCategory() == 1) {
            Coordinates coordinates = new Coordinates();
            CelestialMath.computePositionFromPoint(currentTime, site.getRawPosition(), coordinates, ObjectCoordinatesManager.defaultRenderer);
            result.siderealHours = site.getAltitudeAt(coordinates.getAltitude()) / 3600.0;
        } else {
            result.siderealHours = site.getAltitudeAt(site.getEarthDistance()) / 3600.0;
        }
        result.apparentLatitude = site.getMagnitude();
        result.azimuthDegrees = Math.toDegrees(site.getNoValue());
        // Scaled by 100, so a fallback value of 0.25 is stored as 25.0.
        result.progress = site.getFallbackValue() * 100.0;
    }

    public class SunData extends EphemerisData {
        public double siderealHours;
        public double apparentLatitude;
        public double azimuthDegrees;
        public double progress;
    }
}
