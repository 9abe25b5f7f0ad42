/*
 * Rebuilds the cached day track for a body. The body's apparent position at the cached time goes
 * to origin, the sun's to current and the moon's to previous. A day of 5-minute samples of the
 * body follows, together with the sun's altitude at each step, and every hour the position and
 * hour of day are also recorded. Any exception during the rebuild leaves data null.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.RefractionModel;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class SatelliteTrackBuilder extends DayTrackCache {

	public SatelliteTrackBuilder(Context context, CelestialObject body) {
		super(context, body);
	}

	@Override
	protected void recompute() {
		try {
			data = new TrackData();
			Coordinates pos = body.getPosition(position), c;
			DatePosition dp = position;
			RefractionModel model = ObjectCoordinatesManager.fallbackRenderer;
			CelestialMath.computePositionFromPoint(dp, pos, data.origin, model);
			SolarSystemBody sun = new SunBody2();
			c = sun.getPosition(position);
			CelestialMath.computePositionFromPoint(dp, c, data.current, model);
			Moon2 moon = new Moon2();
			data.details = moon;
			c = moon.getPosition(position);
			CelestialMath.computePositionFromPoint(dp, c, data.previous, model);
			// The hour-angle offset in degrees divided by 15 gives hours; adding 12 and negating
			// sets the start, truncated toward zero: an offset of 30° gives −(2+12) = −14 hours.
			int hourFrom = -(int) (Math.toDegrees(CelestialMath.getHourAngleOffset(position, pos.getLongitude())) / 15d + 12d), hour;
			DatePosition hourDate = position.copy();
			hourDate.addField(DurationFieldType.hours(), hourFrom);
			// Zeroing minutes and seconds makes sampling start exactly on the hour.
			hourDate.setField(DateTimeFieldType.minuteOfHour(), 0);
			hourDate.setField(DateTimeFieldType.secondOfMinute(), 0);
			data.samples.clear();
			data.extraSamples.clear();
			data.values.clear();
			Coordinates current = new Coordinates();
			Coordinates sunPoint = new Coordinates();
			// 1440 minutes in 5-minute steps gives 288 samples, each with its sun altitude at the
			// same index.
			for (int i = 0; i < 1440; i+=5) {
				c = body.getPosition(hourDate);
				CelestialMath.computePositionFromPoint(hourDate, c, current, ObjectCoordinatesManager.fallbackRenderer);
				// current is reused on every step, so a copy is stored.
				data.samples.add(current.copy());
				CelestialMath.computePositionFromPoint(hourDate, sun.getPosition(hourDate), sunPoint, ObjectCoordinatesManager.fallbackRenderer);
				data.values.add(sunPoint.getAltitude());
				// True on every 12th sample, giving 24 hourly entries, each paired with its hour
				// of day.
				if ((i % 60) == 0) {
					data.extraSamples.add(current.copy());
					hour = hourDate.getField(DateTimeFieldType.hourOfDay());
					data.minutes.add(hour);
				}
				hourDate.addField(DurationFieldType.minutes(), 5);
			}
		} catch (Exception x) {
			// Callers see a null track instead of a partly filled one.
			data = null;
		}
	}

}
