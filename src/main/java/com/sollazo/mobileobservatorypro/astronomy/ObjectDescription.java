/*
 * Builds a short HTML summary of one celestial object at a given time and place. populate fills
 * the text fields with rise and set times, equatorial and horizon positions, magnitude and the
 * peak-visibility hour, and toHtml joins them. Call populate first: before it runs, each slot in
 * toHtml prints as "null".
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;

public class ObjectDescription {
    private final CelestialObject celestialObject;
    private final Context context;
    private float magnitude;
    private String positionText;
    private String horizonText;
    private String magnitudeText;
    private String timeText;
    private String bestVisibilityText;

    public ObjectDescription(Context context, CelestialObject celestialObject) {
        this.context = context;
        this.celestialObject = celestialObject;
    }

    public String toHtml() {

        String s = "<h1>" + bestVisibilityText + "</h1>";
        s += timeText + " &nbsp;&nbsp; ";

        // A magnitude of -99 or lower is treated as unknown, so no magnitude text is added.
        if (magnitude > -99)
            s += magnitudeText;

        s += "<br>";
        s += positionText + "<br>";
        s += horizonText + "<br>";
        return s;
    }

    public void populate(DatePosition datePosition) {
        SkyEvent h1, h2;

        h1 = celestialObject.computeRiseEvent(datePosition);
        h2 = celestialObject.computeSetEvent(datePosition);
        timeText = SkyFormatter.formatRiseSetTimes(context, h1, h2, datePosition.isDaylightSaving());
        Coordinates xyz0 = celestialObject.getTopocentricEquatorialCoordinates();
        Coordinates xyz = new Coordinates();
        // Converts the equatorial position into the observer's horizon frame, written into xyz;
        // xyz0 keeps the equatorial values used for positionText.
        CelestialMath.computePositionFromPoint(datePosition, xyz0, xyz, ObjectCoordinatesManager.fallbackRenderer);
        positionText = SkyFormatter.formatRaDec(xyz0.toSpherical()).toString();
        horizonText = SkyFormatter.formatAzAlt(context, xyz.toSpherical()).toString();
        magnitude = celestialObject.getMagnitude();

        if (magnitude > -99) {
            magnitudeText = context.getString(R.string.mvequals, SkyFormatter.formatNumber(magnitude, 1));

        }

        // Finds when the object peaks, using the object's own sample count, and uses that hour as
        // the best-visibility heading.
        DatePosition d3 = RiseSetCalculator.findPeak(datePosition, celestialObject, celestialObject.getSampleCount());
        bestVisibilityText = context.getString(R.string.BestVisibility) + ": " + SkyFormatter.formatHourOfDay(d3.getDecimalHour(), d3.isDaylightSaving());

    }
}
