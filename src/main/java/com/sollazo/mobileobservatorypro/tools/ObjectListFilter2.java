/*
 * Filters an object collection using the list display settings, which are read from the default
 * shared preferences as strings. When filtering is switched off, when no criterion applies, or
 * when the filter type is unknown, the source collection itself is returned. Otherwise the
 * observer's horizontal position is computed for each object. An object is kept only if it passes
 * the chosen filter type and the optional magnitude and altitude limits, and the kept objects form
 * a new ObjectCollection.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;

public class ObjectListFilter2 {
    final ObjectCollection source;
    final Context context;

    public ObjectListFilter2(Context context, ObjectCollection source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Preferences are read again on every call, so changed settings take effect on the next call.
     * A single Coordinates instance, c, is reused as the output for every object's position.
     */
    public ObjectCollection filter(DatePosition observer) {

        SkyObjectList filteredList = new SkyObjectList();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        if (!sharedPref.getBoolean("preferenceUseFilter", false)) // Use filter?
        {
            return source;
        }

        // The filter type is stored as a string and parsed here: 0 means no type filter, 1 above
        // the horizon, 2 visible at night, 3 visible from this latitude. Any other value falls
        // through to the default case and returns the source.
        int filterType = Integer.parseInt(sharedPref.getString("preferenceObjectListDisplayFilter", "0"));

        // If a string cannot be parsed as a float, the empty catch keeps these defaults: a
        // magnitude window of -30 to 30 and an altitude limit of 30 degrees.
        float minMagnitude = -30;
        float maxMagnitude = 30;
        float altitude = 30;
        try {
            minMagnitude = Float.parseFloat(sharedPref.getString("preferenceObjectListDisplayBright", "-30"));
        } catch (Exception ignored) {
        }
        try {
            maxMagnitude = Float.parseFloat(sharedPref.getString("preferenceObjectListDisplayFaint", "30"));
        } catch (Exception ignored) {
        }
        try {
            altitude = Float.parseFloat(sharedPref.getString("preferenceObjectListAltitudeFilter", "30"));
        } catch (Exception ignored) {
        }

        // The altitude setting is in degrees and is converted to radians to match getAltitude; for
        // example, 30 becomes about 0.5236.
        float minAltitude = (float) Math.toRadians(altitude);
        boolean useMagnitudeFilter = sharedPref.getBoolean("preferenceUseMagnitudeFilter", false);
        boolean useAltitudeFilter = sharedPref.getBoolean("preferenceUseAltitudeFilter", false);
        Coordinates c = new Coordinates();

        switch (filterType) {
            case 0: // No filter
                // With type 0 and both limits off, nothing can be rejected, so the source is
                // returned without computing any positions.
                if (!useMagnitudeFilter && !useAltitudeFilter)
                    return source;
                for (CelestialObject object : source.getObjects()) {
                    // Compute position
                    CelestialMath.computePositionFromPoint(observer, object.getPosition(observer), c, ObjectCoordinatesManager.fallbackRenderer);

                    //Compute values for evaluation
                    final float m = object.getMagnitude();
                    final double a = c.getAltitude();

                    //Only add items that match the criteria
                    boolean match = true;
                    // Rejects magnitudes outside [minMagnitude, maxMagnitude]. Because the
                    // comparisons are negated, a NaN magnitude fails too, while -99 is exempt and
                    // always passes. Example with a window of -30 to 6: 8 fails, 4 passes, -99
                    // passes.
                    if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                        match = false;
                    // Both values are in radians; with a 30 degree limit (0.5236), an object at
                    // 0.3 rad is dropped.
                    if (useAltitudeFilter && (a < minAltitude))
                        match = false;

                    if (match)
                        filteredList.add(object);
                }
                return new ObjectCollection(context, filteredList);
            case 1: // Objects above horizon
                for (CelestialObject object : source.getObjects()) {

                    // Compute position
                    CelestialMath.computePositionFromPoint(observer, object.getPosition(observer), c, ObjectCoordinatesManager.fallbackRenderer);

                    //Compute values for evaluation
                    final float m = object.getMagnitude();
                    // Type 1 also rejects any object with a negative altitude, meaning below the
                    // horizon, whether or not the altitude limit is on.
                    double a = c.getAltitude();

                    //Only add items that match the criteria
                    boolean match = true;
                    // Here the altitude is compared with 0 as
                    // in PreferenceObjectFilter.
                    if (c.getAltitude() < 0)
                        match = false;
                    if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                        match = false;
                    if (useAltitudeFilter && (a < minAltitude))
                        match = false;

                    if (match)
                        filteredList.add(object);
                }
                return new ObjectCollection(context, filteredList);
            case 2: // Objects visible at night
                for (CelestialObject object : source.getObjects()) {

                    // Compute position and altitude
                    CelestialMath.computePositionFromPoint(observer, object.getPosition(observer), c, ObjectCoordinatesManager.fallbackRenderer);

                    // A new RiseSetCalculator is built for every object. Its peak value over
                    // object.getSampleCount() samples is compared below with the object's
                    // getObserverLatitude(), and the object is dropped when the peak is lower.
                    float peak = (new RiseSetCalculator(observer)).findPeakValue(object, observer, object.getSampleCount(), false);

                    //Compute values for evaluation
                    final float m = object.getMagnitude();
                    final double a = c.getAltitude();

                    //Only add items that match the criteria
                    boolean match = true;
                    if (peak < object.getObserverLatitude())
                        match = false;
                    if (useMagnitudeFilter && (!(m >= minMagnitude) || !(m <= maxMagnitude)) && (m != -99))
                        match = false;
                    if (useAltitudeFilter && (a < minAltitude))
                        match = false;

                    if (match)
                        filteredList.add(object);
                }
                return new ObjectCollection(context, filteredList);
            case 3: // Objects visible from current latitude
                // The observer's latitude is converted to radians once, before the loop.
                final double latitude = Math.toRadians(observer.getGeoLatitude());

                for (CelestialObject object : source.getObjects()) {

                    // Compute position and altitude
                    Coordinates position = object.getPosition(observer);
                    CelestialMath.computePositionFromPoint(observer, position, c, ObjectCoordinatesManager.fallbackRenderer);

                    //Compute values for evaluation
                    final float m = object.getMagnitude();
                    final double a = c.getAltitude();

                    //Only add items that match the criteria
                    boolean match = true;

                    // Uses the object's own coordinates from getPosition, not c. North of the
                    // equator, the declination must exceed latitude minus 90 degrees; south of it,
                    // the declination must be below latitude plus 90 degrees. Examples: at 45° N,
                    // -50° fails and -40° passes; at 30° S, the limit is 60°.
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
                return new ObjectCollection(context, filteredList);
            // Unrecognised filter types leave the collection unfiltered.
            default:
                return source;
        }
    }
}
