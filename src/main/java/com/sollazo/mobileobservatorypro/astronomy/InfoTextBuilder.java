/*
 * Gathers the text for one object's info panel in two steps: load computes, for a date, the
 * visibility describer, the catalogue description, the rise and set times, RA/Dec,
 * azimuth/altitude, the magnitude and the hour of best visibility, and stores each as a field.
 * buildHtml then joins those fields into one HTML string. load must run first, because buildHtml
 * calls the visibility describer that only load creates.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;

public class InfoTextBuilder
{
	private final Context context;
	private final CelestialObject object;
	private String description;
	private String bestVisibilityText;
	private String riseSetText;
	private String magnitudeText;
	private String raDecText;
	private String azAltText;
	private float magnitude;
	private VisibilityDescriber visibility;

	public InfoTextBuilder(Context context, CelestialObject obj)
	{
		this.context = context;
		this.object = obj;
	}

	public String buildHtml()
	{
		String text = "";
		text += "<h1>" + bestVisibilityText + "</h1>";
		text += riseSetText + " &nbsp;&nbsp; ";

		// This uses the same -99 cut-off as load, and load sets magnitudeText only above it, so an
		// unset magnitude text is never appended.
		if (magnitude > -99)
			text += magnitudeText;

		text += "<br>";
		text += raDecText;
		text += "<br>";
		text += azAltText;
		text += "<br>";
		if (description != null)
			text += "<p>" + description + "</p>";
		text += "<p>" + visibility.getVisibilityDescriptionWithSun() + "</p>";
		return text;
	}

	public void load(DatePosition position)
	{
		visibility = new VisibilityDescriber(context, object);
		visibility.updateForDate(position);
		description = ObjectDatabase.getInstance(context).getShortDescription(context, object.getIdentifier());
		riseSetText = SkyFormatter.formatRiseSetTimes(context, object.computeRiseEvent(position), object.computeSetEvent(position), position.isDaylightSaving());
		// The RA/Dec line shows the raw catalogue position. The azimuth/altitude line uses result,
		// which is computed from that position for the observer and date.
		Coordinates coords = object.getRawPosition();
		Coordinates result = new Coordinates();
		CelestialMath.computePositionFromPoint(position, coords, result, ObjectCoordinatesManager.fallbackRenderer);
		raDecText = SkyFormatter.formatRaDec(coords).toString();
		azAltText = SkyFormatter.formatAzAlt(context, result).toString();
		magnitude = object.getMagnitude();
		if (magnitude > -99)
			magnitudeText = context.getString(R.string.mvequals, SkyFormatter.formatNumber(magnitude, 1));

		//Find the time of best visibility
		DatePosition bestVisibility = RiseSetCalculator.findPeak(position, object, object.getSampleCount());
		// The peak search takes as many samples as the object's getSampleCount returns, for
		// example 10 for StarObject2.
		bestVisibilityText = context.getString(R.string.BestVisibility) + ": " + SkyFormatter.formatTime(bestVisibility.getDecimalHour(), bestVisibility.isDaylightSaving());
	}
}
