/*
 * Gathers display text about one object for a date and joins it into an HTML fragment. load fills
 * the text fields and the visibility describer from the target, and toHtml only concatenates them,
 * so load must run first or the describer is null and toHtml throws.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;

public class ObjectInfo {
    private String headline;
    private String magnitudeText;
    private String distanceText;
    private String coordsText;
    private String positionText;
    private VisibilityDescriber describer;
    private float magnitude;

    private final Context context;
    private final CelestialObject target;

    public ObjectInfo(Context context, CelestialObject target) {
        this.context = context;
        this.target = target;
    }

    public String toHtml() {
        String info = "<h1>" + headline + "</h1>";
        info += positionText + " &nbsp;&nbsp; ";
        // A magnitude of -99 or below means none is known, so the magnitude text is left out,
        // matching the guard in load.
        info += magnitude > -99 ? magnitudeText : "";
        info += "<br>";
        info += coordsText + "<br>";
        info += distanceText + "<br>";
        info += "<p>" + describer.getVisibilityDescriptionWithSun() + "</p>";
        return info;
    }

    public void load(DatePosition dateTime) {
        describer = new VisibilityDescriber(context, target);
        describer.updateForDate(dateTime);
        SkyEvent rise = target.computeRiseEvent(dateTime);
        SkyEvent set = target.computeSetEvent(dateTime);
        positionText = SkyFormatter.formatRiseSetTimes(context, rise, set, dateTime.isDaylightSaving());
        Coordinates coords = target.getRawPosition();
        Coordinates hor = new Coordinates();
        // Converts the raw position into horizontal coordinates in hor for this date; coordsText
        // shows the raw position and distanceText the converted azimuth and altitude.
        CelestialMath.computePositionFromPoint(dateTime, coords, hor, ObjectCoordinatesManager.fallbackRenderer);
        coordsText = SkyFormatter.formatRaDec(coords).toString();
        distanceText = SkyFormatter.formatAzAlt(context, hor).toString();
        magnitude = target.getMagnitude();
        if (magnitude > -99)
            magnitudeText = context.getString(R.string.mvequals, SkyFormatter.formatNumber(magnitude, 1));
        // The time of best visibility is searched with the target's own sample count, and the
        // headline shows its hour.
        DatePosition peak = RiseSetCalculator.findPeak(dateTime, target, target.getSampleCount());
        final String hourText = SkyFormatter.formatTime(peak.getDecimalHour(), peak.isDaylightSaving());
        headline = context.getString(R.string.BestVisibility) + ": " + hourText;
    }
}
