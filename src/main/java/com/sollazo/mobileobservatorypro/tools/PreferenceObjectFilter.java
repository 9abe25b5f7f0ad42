/*
 * A list filter whose settings are stored in the default shared preferences. Each key is a base
 * key plus this instance's preference suffix, so separate lists can keep separate filters. filter
 * applies filter types 0 to 3 and also type 4, "visible now", to an ArrayList. describe turns the
 * settings into a readable summary, and isFilterActive and isFilterApplicable report whether
 * filtering is switched on. The Companion resets, saves and restores one set of settings through
 * object streams, using the keys without a suffix.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.astronomy.SunPositionCache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PreferenceObjectFilter extends ObjectListFilter {
    /**
     * A single shared Companion, created in the static initializer; its constructor is private, so
     * no other instance can be made.
     */
    public static final PreferenceObjectFilter.Companion Companion;

    @Override
    public String describe(Context context) {
        int filterType;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        StringBuilder description = new StringBuilder();
        ObjectListFilter.Companion companion = ObjectListFilter.Companion;
        // Each key is the Companion's base key joined to getPreferenceSuffix(), the same keys that
        // filter and isFilterActive read.
        filterType = sharedPref.getInt(companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        boolean useMagnitudeFilter = sharedPref.getBoolean(companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean useAltitudeFilter = sharedPref.getBoolean(companion.getUseAltitudeKey() + getPreferenceSuffix(), false);
        if ((sharedPref.getBoolean(companion.getUseFilterKey() + getPreferenceSuffix(), false)) && (filterType != 0 || useAltitudeFilter || useMagnitudeFilter)) {
            float faint;
            float bright = sharedPref.getFloat(companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30);
            faint = sharedPref.getFloat(companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30);
            float altitude = sharedPref.getFloat(companion.getAltitudeKey() + getPreferenceSuffix(), 30);

            description.append(context.getString(R.string.ActiveFilter));
            description.append(": ");

            // Type 0, or any type not listed here, adds no phrase; only the enabled limits follow.
            switch (filterType) {
                case 1:
                    description.append(context.getString(R.string.ShowObjectsAboveHorizon)).append(" ");
                    break;
                case 2:
                    description.append(context.getString(R.string.ShowObjectsVisibleAtNight)).append(" ");
                    break;
                case 3:
                    description.append(context.getString(R.string.ShowObjectsVisibleLatitude)).append(" ");
                    break;
                case 4:
                    description.append(context.getString(R.string.ShowObjectsVisibleNow)).append(" ");
                    break;
            }
            if (useMagnitudeFilter) {
                // A bright limit below -20 is treated as no bright limit, so only the faint limit
                // is shown. For example, bright -30 with faint 6 gives the "only brighter" text
                // with 6, while bright -2 with faint 6 gives the range text with both values.
                description.append(bright < -20 ? context.getString(R.string.ActiveFilterMagnitudeOnlyBrighter, SkyFormatter.formatNumber(faint, 1)) :
                        context.getString(R.string.ActiveFilterMagnitude, SkyFormatter.formatNumber(bright, 1), SkyFormatter.formatNumber(faint, 1))).append(" ");
            }
            if (useAltitudeFilter) {
                // The altitude is stored in degrees and passed to formatAngle as it is.
                description.append(context.getString(R.string.ActiveFilterAltitude, SkyFormatter.formatAngle(altitude, 0)));
            }
        }
        return description.toString();
    }

    @Override
    public List<CelestialObject> filter(Context context, ArrayList<CelestialObject> array, DatePosition observer) {
        ArrayList<CelestialObject> filteredList = new ArrayList<>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPref.getBoolean(ObjectListFilter.Companion.getUseFilterKey() + getPreferenceSuffix(), false)) // Use filter?
        {
            int filterType = sharedPref.getInt(ObjectListFilter.Companion.getFilterTypeKey() + getPreferenceSuffix(), 0);

            float minMagnitude = -30;
            float maxMagnitude = 30;
            float altitude = 30;
            // getFloat throws ClassCastException when the stored value has another type; the catch
            // then leaves the default assigned above.
            try {
                minMagnitude = sharedPref.getFloat(ObjectListFilter.Companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30);
            } catch (Exception ignored) {
            }
            try {
                maxMagnitude = sharedPref.getFloat(ObjectListFilter.Companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30);
            } catch (Exception ignored) {
            }
            try {
                altitude = sharedPref.getFloat(ObjectListFilter.Companion.getAltitudeKey() + getPreferenceSuffix(), 30);
            } catch (Exception ignored) {
            }

            // The altitude setting is in degrees and is compared in radians; for example, 30
            // becomes about 0.5236.
            float minAltitude = (float) Math.toRadians(altitude);
            boolean useMagnitudeFilter = sharedPref.getBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
            boolean useAltitudeFilter = sharedPref.getBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + getPreferenceSuffix(), false);
            // Output for each object's horizontal coordinates, overwritten on every pass through
            // the loop.
            Coordinates c = new Coordinates();

            switch (filterType) {
                case 0: // No filter
                    // With no type filter and both limits off, nothing can be rejected, so the
                    // input is returned without computing positions.
                    if (!useMagnitudeFilter && !useAltitudeFilter)
                        return array;
                    for (CelestialObject object : array) {
                        // Compute position
                        CelestialMath.computePositionFromPoint(observer, object.getPosition(observer), c, ObjectCoordinatesManager.fallbackRenderer);

                        //Compute values for evaluation
                        final float m = object.getMagnitude();
                        final double a = c.getAltitude();

                        //Only add items that match the criteria
                        boolean match = true;
                        // Objects outside [minMagnitude, maxMagnitude] are dropped unless their
                        // magnitude is exactly -99; the negated comparisons also drop NaN. With a
                        // window of -30 to 6, 7.5 is dropped and 6 is kept.
                        if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                            match = false;
                        if (useAltitudeFilter && (a < minAltitude))
                            match = false;

                        if (match)
                            filteredList.add(object);
                    }
                    return filteredList;
                case 1: // Objects above horizon
                    for (CelestialObject object : array) {

                        // Compute position
                        CelestialMath.computePositionFromPoint(observer, object.getPosition(observer), c, ObjectCoordinatesManager.fallbackRenderer);

                        //Compute values for evaluation
                        final float m = object.getMagnitude();
                        double a = c.getAltitude();

                        //Only add items that match the criteria
                        boolean match = true;
                        // Objects below the horizon (negative altitude) are rejected, whatever the
                        // altitude limit setting.
                        if (c.getAltitude() < 0)
                            match = false;
                        if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                            match = false;
                        if (useAltitudeFilter && (a < minAltitude))
                            match = false;

                        if (match)
                            filteredList.add(object);
                    }
                    return filteredList;
                case 2: // Objects visible at night
                    // One calculator and one list of numSamples (10) values, filled once for the
                    // observer, are shared by every object in the loop; findPeakValueFromList
                    // reads this shared storage for each object.
                    RiseSetCalculator mc = new RiseSetCalculator(observer);
                    int numSamples = 10;
                    ArrayList<Double> storage = new ArrayList<>();
                    mc.fillValues(observer, numSamples, storage);

                    for (CelestialObject object : array) {

                        // Compute position and altitude
                        CelestialMath.computePositionFromPoint(observer, object.getPosition(observer), c, ObjectCoordinatesManager.fallbackRenderer);
                        float peak = mc.findPeakValueFromList(object, observer, object.getSampleCount(), false, storage);

                        //Compute values for evaluation
                        final float m = object.getMagnitude();
                        final double a = c.getAltitude();

                        //Only add items that match the criteria
                        boolean match = true;
                        // Objects whose peak value is negative are dropped.
                        if (peak < 0)
                            match = false;
                        if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                            match = false;
                        if (useAltitudeFilter && (a < minAltitude))
                            match = false;

                        if (match)
                            filteredList.add(object);
                    }
                    return filteredList;

                case 3: // Objects visible from current latitude
                    // The observer's latitude is converted to radians once, before the loop.
                    final double latitude = Math.toRadians(observer.getGeoLatitude());

                    for (CelestialObject object : array) {

                        // Compute position and altitude
                        Coordinates position = object.getPosition(observer);
                        CelestialMath.computePositionFromPoint(observer, position, c, ObjectCoordinatesManager.fallbackRenderer);

                        //Compute values for evaluation
                        final float m = object.getMagnitude();
                        final double a = c.getAltitude();

                        //Only add items that match the criteria
                        boolean match = true;

                        // North of the equator, the declination must exceed latitude minus 90
                        // degrees; south of it, the declination must be below latitude plus 90
                        // degrees. For example, at 45° N, an object at -50° fails and one at -40°
                        // passes.
                        if (!((latitude >= 0) && (position.getDeclination() > latitude - Math.PI / 2)
                                || (latitude < 0) && (position.getDeclination() < latitude + Math.PI / 2)))
                            match = false;

                        if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                            match = false;
                        if (useAltitudeFilter && (a < minAltitude))
                            match = false;

                        if (match)
                            filteredList.add(object);
                    }
                    return filteredList;


                case 4: // Objects visible now
                    // The sun's topocentric equatorial position is computed once and converted to
                    // horizontal coordinates in c2. Its altitude is then passed to isObservable
                    // for every object.
                    Coordinates sunPosition = new Coordinates();
                    SunPositionCache.Companion.computeSunTopoEqu(observer, sunPosition);
                    Coordinates c2 = new Coordinates();
                    CelestialMath.computePositionFromPoint(observer, sunPosition, c2, ObjectCoordinatesManager.fallbackRenderer);
                    final double sunAltitude = c2.getAltitude();
                    for (CelestialObject object : array) {
                        // Compute position and altitude
                        Coordinates position = object.getPosition(observer);
                        CelestialMath.computePositionFromPoint(observer, position, c, ObjectCoordinatesManager.fallbackRenderer);
                        final float m = object.getMagnitude();
                        final double a = c.getAltitude();

                        //Only add items that match the criteria
                        boolean match = true;
                        // Each object decides whether it is observable, from its own position and
                        // the sun's altitude.
                        if (!object.isObservable(observer, position, sunAltitude))
                            match = false;
                        if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                            match = false;
                        if (useAltitudeFilter && (a < minAltitude))
                            match = false;
                        if (match)
                            filteredList.add(object);
                    }
                    return filteredList;
                default:
                    return array;
            }
        }
        // When filtering is off, the input list is returned as it is.
        return array;
    }


    @Override
    public boolean isFilterActive(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ObjectListFilter.Companion companion = ObjectListFilter.Companion;
        int filterType = sharedPref.getInt(companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        boolean useMagnitudeFilter = sharedPref.getBoolean(companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean useAltitudeFilter = sharedPref.getBoolean(companion.getUseAltitudeKey() + getPreferenceSuffix(), false);

        return (sharedPref.getBoolean(companion.getUseFilterKey() + getPreferenceSuffix(), false)) && (filterType > 0 || useAltitudeFilter || useMagnitudeFilter);
    }

    @Override
    public boolean isFilterApplicable(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(ObjectListFilter.Companion.getUseFilterKey() + getPreferenceSuffix(), false);
    }

    /**
     * The suffix chooses which set of keys this instance reads.
     */
    public PreferenceObjectFilter(String preferenceSuffix) {
        super(preferenceSuffix);
    }

    static {
        Companion = new Companion();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes the defaults that the getters fall back on (filtering off, type 0, magnitudes -30
         * to 30, altitude 30) under the keys without a suffix. The caller must apply or commit the
         * editor.
         */
        public final void resetPreferences(SharedPreferences.Editor editor) {
            ObjectListFilter.Companion companion = ObjectListFilter.Companion;
            editor.putBoolean(companion.getUseFilterKey(), false);
            editor.putInt(companion.getFilterTypeKey(), 0);
            editor.putBoolean(companion.getUseMagnitudeKey(), false);
            editor.putFloat(companion.getMinMagnitudeKey(), -30);
            editor.putFloat(companion.getMaxMagnitudeKey(), 30);
            editor.putBoolean(companion.getUseAltitudeKey(), false);
            editor.putFloat(companion.getAltitudeKey(), 30);
        }

        /**
         * Reads fields in exactly the order writePreferences writes them: flag, type, magnitude
         * flag, minimum, maximum, altitude flag, altitude; changing either method's order breaks
         * restoring. A stream that ends early throws IOException, and any entries already put stay
         * in the uncommitted editor.
         */
        public final void readPreferences(ObjectInputStream is, SharedPreferences.Editor editor, int key, int preferenceVersion) throws IOException {
            ObjectListFilter.Companion companion = ObjectListFilter.Companion;
            editor.putBoolean(companion.getUseFilterKey(), is.readBoolean());
            editor.putInt(companion.getFilterTypeKey(), is.readInt());
            editor.putBoolean(companion.getUseMagnitudeKey(), is.readBoolean());
            editor.putFloat(companion.getMinMagnitudeKey(), is.readFloat());
            editor.putFloat(companion.getMaxMagnitudeKey(), is.readFloat());
            editor.putBoolean(companion.getUseAltitudeKey(), is.readBoolean());
            editor.putFloat(companion.getAltitudeKey(), is.readFloat());
        }

        /**
         * Writes the settings stored under the keys without a suffix, using the reset defaults for
         * any missing entry, in the order readPreferences expects.
         */
        public final void writePreferences(ObjectOutputStream os, SharedPreferences sharedPrefs) throws IOException {
            ObjectListFilter.Companion companion = ObjectListFilter.Companion;
            os.writeBoolean(sharedPrefs.getBoolean(companion.getUseFilterKey(), false));
            os.writeInt(sharedPrefs.getInt(companion.getFilterTypeKey(), 0));
            os.writeBoolean(sharedPrefs.getBoolean(companion.getUseMagnitudeKey(), false));
            os.writeFloat(sharedPrefs.getFloat(companion.getMinMagnitudeKey(), -30));
            os.writeFloat(sharedPrefs.getFloat(companion.getMaxMagnitudeKey(), 30));
            os.writeBoolean(sharedPrefs.getBoolean(companion.getUseAltitudeKey(), false));
            os.writeFloat(sharedPrefs.getFloat(companion.getAltitudeKey(), 30));
        }
    }
}
