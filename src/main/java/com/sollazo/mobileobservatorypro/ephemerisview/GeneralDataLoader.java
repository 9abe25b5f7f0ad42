/*
 * Computes the local sidereal time, the equation of time and the Julian date for currentTime into
 * one GeneralData object that is reused across loads. load() needs currentTime to be set first, as
 * updateTime does.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.JulianDateUtil;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * General Data Loader
 *
 * Loads sidereal time, equation of time and Julian date
 *
 */
public class GeneralDataLoader extends EphemerisDataLoader<GeneralDataLoader.GeneralData> {
    public GeneralDataLoader(Context context, CelestialObject position, DatePositionModel settings) {
        super(context, position, settings);
    }

    @Override
    protected void load() {
        // The object is created on the first load and its fields are overwritten after that, so a
        // view holding it sees the new values.
        if (result == null) {
            result = new GeneralData();
        }

        // The radian angle is divided by 15 before the degree conversion, which gives hours: π
        // radians becomes 12.
        result.siderealTime = Math.toDegrees(CelestialMath.getLocalSiderealTime(currentTime) / 15.0);

        result.equationOfTime = SunBody2.equationOfTimeAt(currentTime);

        // JD
        result.julianDate = JulianDateUtil.getJulianDate(currentTime);
    }

    /**
     * A non-static inner class, so each instance is tied to the loader that created it.
     */
    public class GeneralData extends EphemerisData {
        public double siderealTime;
        public double equationOfTime;
        public double julianDate;
    }
}
