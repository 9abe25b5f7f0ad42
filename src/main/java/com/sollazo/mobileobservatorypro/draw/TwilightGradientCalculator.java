/*
 * Builds a TwilightGradientData for the window from noonTime to nextNoon. It holds a colour
 * gradient from the sun's twilight events, samples of the tracked object's altitude, sky colour
 * and magnitude over that span, and formatted rise, culmination and set text. update() is the
 * entry point: it sets dayStart, noonTime and nextNoon, and compute() then runs the gradient,
 * sampling and text steps in that order on those fields. cancel() sets a flag that the sampling
 * loop checks, which ends with a null result.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetList;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class TwilightGradientCalculator {

	private final CelestialObject	astro;
	private final SunBody2			calculator	= new SunBody2();
	private final Context			context;
	private TwilightGradientData	result		= null;

	private boolean					valid		= false;
	private boolean					cancelled	= false;

	private DatePosition			lastUpdate;

	private DatePosition			dayStart;
	private DatePosition			noonTime;
	private DatePosition			nextNoon;

	public TwilightGradientCalculator(Context context, CelestialObject astro) {
		this.context = context;
		// Works on the object returned by copy(), marked as computing, rather than on the caller's
		// instance.
		this.astro = astro.copy();
		this.astro.setComputing(true);
	}

	/**
	 * Adds the event only when it has a time value, and returns 1 or 0 so the caller can sum the
	 * returns into an array size.
	 */
	private int addVisibleEvent(final SkyEvent e, final RiseSetList list) {
		if (e.hasDegrees()) {
			list.addEvent(e);
			return 1;
		}
		return 0;
	}

	private void fillDisplayTimes() {
		DatePosition nextDay = dayStart.copy();
		nextDay.addField(DurationFieldType.days(), 1);

		SkyEvent riseEvent = astro.computeRiseEvent(dayStart);
		// The getDegrees() value is formatted as a time below. An event before 12 or a missing one
		// is taken from the next day instead; if that one falls after 12, it is given a large
		// negative value.
		if ((0 <= riseEvent.getDegrees() && riseEvent.getDegrees() < 12) || riseEvent.isMissing()) {
			riseEvent = astro.computeRiseEvent(nextDay);
			if (riseEvent.getDegrees() > 12) {
				riseEvent.setDegrees(-9.999999E06);
			}
		}

		SkyEvent culminationEvent = astro.computeCulminationEvent(dayStart);
		if (0 <= culminationEvent.getDegrees() && culminationEvent.getDegrees() < 12 || culminationEvent.isMissing()) {
			culminationEvent = astro.computeCulminationEvent(nextDay);
			if (culminationEvent.getDegrees() > 12) {
				culminationEvent.setDegrees(-9.999999E06);
			}
		}

		SkyEvent setEvent = astro.computeSetEvent(dayStart);
		if ((0. <= setEvent.getDegrees() && setEvent.getDegrees() < 12.) || setEvent.isMissing()) {
			setEvent = astro.computeSetEvent(nextDay);
			if (setEvent.getDegrees() > 12) {
				setEvent.setDegrees(-9.999999E06);
			}
		}
		result.riseTime = Html.fromHtml(SkyFormatter.formatTime(riseEvent.getDegrees(), dayStart.isDaylightSaving())).toString();
		result.culminationAltitude = SkyFormatter.formatNumber(Math.toDegrees(culminationEvent.getDeclination()), 0) + "\u00b0"; //$NON-NLS-1$
		result.setTime = Html.fromHtml(SkyFormatter.formatTime(setEvent.getDegrees(), dayStart.isDaylightSaving())).toString();
		result.riseDirection = CelestialMath.getDirectionName(context, riseEvent.getRightAscension());
		result.setDirection = CelestialMath.getDirectionName(context, setEvent.getRightAscension());

		result.riseEvent = riseEvent;
		result.culminationEvent = culminationEvent;
		result.setEvent = setEvent;

		// The culmination event's declination, in radians, is divided by π/2, so 45° gives a
		// culminationLevel of 0.5. The text above shows the same value in degrees.
		result.culminationLevel = (float) culminationEvent.getDeclination() / 1.5707964f;

	}

	private void compute() {
		try {
			result = new TwilightGradientData();
			computeGradientStops();
			computeSkyColors();
			fillDisplayTimes();
		} catch (Exception e) {
			// a failed computation leaves the result incomplete
		}
	}

	private int getSkyColor(double elevation) {
		double degrees = Math.toDegrees(elevation);
		float latitude = (float) Math.toDegrees(astro.getObserverLatitude());
		int alpha = 0;
		int red = 255;
		int blue = 0;
		int green = 50;

		// Transparent below the observer's latitude in degrees. Above it, green rises from 50 to
		// 255 and blue from 0 to 105 toward 90°, so latitude 30 and altitude 60 give (255, 152,
		// 52).
		if (degrees < latitude) {
			alpha = 0;
		} else {
			alpha = 255;
			double x = degrees - latitude;
			green = 50 + (int) ((255. - 50.) * x / ((double) (90f - latitude)));
			blue = 0 + (int) ((255. - 150.) * x / ((double) (90f - latitude)));
		}

		return Color.argb(alpha, red, green, blue);
	}

	private void computeSkyColors() {
		DatePosition day = noonTime.copy();

		final Coordinates co = new Coordinates();
		// Takes one sample per update interval over a day plus the end point, so an interval of
		// 600 s gives 145 samples. timeStops run from 0 to 1, and altitudes are stored as
		// fractions of 90°.
		int elements = (int) (86400. / astro.getUpdateInterval() + 1);
		final int[] c = new int[elements];
		final float[] h = new float[elements];
		final float[] e = new float[elements];
		final float[] m = new float[elements];
		astro.getPosition(day);
		for (int i = 0; i < elements; ++i) {
			if (cancelled) {
				result = null;
				valid = false;
				return;
			}
			Coordinates coordinates = astro.getPosition(day);
			CelestialMath.computePositionOfBody(day, coordinates.getRa(), coordinates.getDec(), co, ObjectCoordinatesManager.fallbackRenderer);
			c[i] = getSkyColor(co.getAltitude());
			h[i] = (float) i / (float) (elements - 1);
			e[i] = (float) co.getAltitude() / 1.5707964f;
			m[i] = astro.getMagnitude();
			day.addField(DurationFieldType.seconds(), (int) astro.getUpdateInterval());
		}

		result.altitudeColors = c;
		result.timeStops = h;
		result.altitudes = e;
		result.magnitudes = m;
	}

	public static int getTwilightColor(double elevation) {
		elevation = Math.toDegrees(elevation);
		// Black at or below -18°, full (120, 130, 230) above 0°, and linear in between: -9° gives
		// k = 0.5 and (60, 65, 115).
		if (elevation <= -18) {
			return Color.argb(255, 0, 0, 0);
		} else {
			double k = (double) (elevation + 18.) / (double) (18.);

			if (elevation <= 0) {
				int r = (int) (120 * k);
				int g = (int) (130 * k);
				int b = (int) (230 * k);
				return Color.argb(255, r, g, b);
			} else
				return Color.argb(255, 120, 130, 230);
		}
	}

	private void computeGradientStops() {
		RiseSetList e = new RiseSetList();
		calculator.getPosition(dayStart);
		SkyEvent sunset = calculator.computeSetEvent(dayStart);
		SkyEvent alt18 = calculator.settingWithAltitudeOffset(dayStart, Math.toRadians(-18));
		SkyEvent alt12 = calculator.settingWithAltitudeOffset(dayStart, Math.toRadians(-12));
		SkyEvent alt6 = calculator.settingWithAltitudeOffset(dayStart, Math.toRadians(-6));
		DatePosition nextDay = dayStart.copy();
		nextDay.addField(DurationFieldType.days(), 1);
		SkyEvent dawn18 = calculator.positionWithAltitudeOffset(nextDay, Math.toRadians(-18));
		SkyEvent dawn12 = calculator.positionWithAltitudeOffset(nextDay, Math.toRadians(-12));
		SkyEvent dawn6 = calculator.positionWithAltitudeOffset(nextDay, Math.toRadians(-6));
		SkyEvent sunrise = calculator.computeRiseEvent(nextDay);

		Coordinates values = calculator.getPosition(noonTime);
		Coordinates h = new Coordinates();
		CelestialMath.computePositionOfBody(noonTime, values.getRa(), values.getDec(), h, ObjectCoordinatesManager.fallbackRenderer);
		double startElv = h.getAltitude();
		values = calculator.getPosition(nextNoon);
		CelestialMath.computePositionOfBody(nextNoon, values.getRa(), values.getDec(), h, ObjectCoordinatesManager.fallbackRenderer);
		double endElv = h.getAltitude();

		// Two extra slots hold the noon and next-noon colours, and each sun event that has a time
		// adds one. The list size therefore equals elements - 2, and the loop fills the slots in
		// between in time order.
		int elements = 2 + addVisibleEvent(dawn18, e) + addVisibleEvent(dawn12, e) + addVisibleEvent(dawn6, e)
				+ addVisibleEvent(sunrise, e) + addVisibleEvent(sunset, e) + addVisibleEvent(alt6, e)
				+ addVisibleEvent(alt12, e) + addVisibleEvent(alt18, e);

		e.sortByTime();

		final int[] c = new int[elements];
		final float[] d = new float[elements];
		d[0] = 0;
		c[0] = getTwilightColor(startElv);

		int index = 0;
		while (index < e.getSize()) {
			++index;
			SkyEvent event = e.next();
			c[index] = getTwilightColor(event.getDeclination());
			// Times map onto the window as (t - 12) / 24, so an event at 18.0 gets 0.25. The
			// event's declination supplies the altitude for its colour.
			d[index] = (float) ((event.getDegrees() - 12.0) / 24.0);
		}
		c[elements - 1] = getTwilightColor(endElv);
		d[elements - 1] = 1;

		result.twilightColors = c;
		result.twilightStops = d;

		result.sunrise = sunrise;
		result.sunset = sunset;
	}

	public TwilightGradientData getResult() {
		return result;
	}

	public void cancel() {
		cancelled = true;
		valid = false;
	}

	public void update(DatePosition day) {
		// Recomputes when there is no previous run, when the date falls on another night, or when
		// the last run was cancelled.
		if (lastUpdate == null || !lastUpdate.isSameNightOf(day) || !valid) {
			cancelled = false;
			valid = false;
			lastUpdate = day.copy();
			dayStart = day.copy();
			// Times before 12:00 belong to the night that began the previous evening. For example,
			// 03:00 on the 5th gives dayStart on the 4th, so the window runs from noon on the 4th
			// to noon on the 5th.
			if (dayStart.getField(DateTimeFieldType.hourOfDay()) < 12) {
				dayStart.addField(DurationFieldType.days(), -1);
			}

			noonTime = dayStart.copy();
			noonTime.setYearMonthDayHour(12, 0, 0, 0);
			nextNoon = dayStart.copy();
			nextNoon.setYearMonthDayHour(12, 0, 0, 0);
			nextNoon.addField(DurationFieldType.days(), 1);

			compute();
			// Only a cancel during compute() discards the result, and valid stays false so the
			// next update() recomputes. Otherwise the result is marked valid, even when compute()
			// stopped on an exception.
			if (cancelled) {
				result = null;
				cancelled = false;
			} else
				valid = true;
		}
	}
}
