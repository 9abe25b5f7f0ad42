/*
 * Computes a snapshot of an artificial satellite's sky position and orbit figures for the
 * ephemeris view. load() fills one reused CelestialData with geocentric and topocentric right
 * ascension (in hours) and declination (in degrees), then horizontal azimuth and altitude from the
 * topocentric point. Distance, apogee, velocity, noValue and magnitude are then read from the
 * site.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * The site passed in must be an ArtificialSatellite2, because load casts it to read distance,
 * apogee and velocity.
 */
public class CelestialInfo extends EphemerisDataLoader<CelestialInfo.CelestialData> {

	public class CelestialData extends EphemerisData {
		public double rightAscensionGeocentric;
		public double declinationGeocentric;
		public double rightAscension;
		public double declination;
		public double azimuth;
		public double altitude;
		public double distance;
		public double apogee;
		public double noValue;
		public double velocity;
		// 99 while below the horizon
		public double magnitude;

	}

	public CelestialInfo(final Context context, final CelestialObject site, final DatePositionModel datePositionModel) {
		super(context, site, datePositionModel);
	}

	@Override
	public void load() {
		// One CelestialData is created on first load and reused, so each later call overwrites the
		// fields of the object that holders of result already have.
		if (result == null) {
			result = new CelestialData();
		}
		final Coordinates geocentricPoint = site.getPositionFor(currentTime);
		// Read after getPositionFor has been called for currentTime.
		final Coordinates topocentricPoint = site.getRawPosition();
		// Radians become degrees, then dividing by 15 gives hours of right ascension: pi radians
		// becomes 180 degrees, which is 12 hours.
		result.rightAscensionGeocentric = Math.toDegrees(geocentricPoint.getRightAscension()) / 15d;
		result.declinationGeocentric = Math.toDegrees(geocentricPoint.getDeclination());
		result.rightAscension = Math.toDegrees(topocentricPoint.getRightAscension()) / 15d;
		result.declination = Math.toDegrees(topocentricPoint.getDeclination());
		final Coordinates horizontalPoint = new Coordinates();
		// Azimuth and altitude are derived from the topocentric point, not the geocentric one, and
		// are written into horizontalPoint for the lines below.
		CelestialMath.computePositionFromPoint(currentTime, topocentricPoint, horizontalPoint,
				ObjectCoordinatesManager.defaultRenderer);
		result.distance = ((ArtificialSatellite2) site).getDistance();
		result.apogee = ((ArtificialSatellite2) site).getApogee();
		// For example, 7.5 becomes 27000.
		result.velocity = ((ArtificialSatellite2) site).getVelocity() * 3600; // km/s to km/h
		result.azimuth = Math.toDegrees(horizontalPoint.getAzimuth());
		result.altitude = Math.toDegrees(horizontalPoint.getAltitude());
		result.noValue = Math.toDegrees(site.getNoValue());
		result.magnitude = result.altitude < 0 ? 99 : site.getMagnitude();
	}

}
