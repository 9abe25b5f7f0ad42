/*
 * Fills a reused PositionData with position values for the object at currentTime. Geocentric
 * coordinates come from the object, topocentric coordinates are derived from them, and horizontal
 * coordinates are derived from the topocentric ones. Other values are read directly from the
 * object. Angles are converted from radians to degrees, and right ascension and hour angle are
 * then divided by 15 to give hours. load() needs a non-null object and a currentTime set through
 * updateTime.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Constellation;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

/**
 * Position Data Loader
 *
 * Loads the position data of an object
 *
 */
public class PositionDataLoader extends EphemerisDataLoader<PositionDataLoader.PositionData> {
    public PositionDataLoader(Context context, CelestialObject position, DatePositionModel settings) {
        super(context, position, settings);
    }

    @Override
    protected void load() {
        if (result == null) {
            result = new PositionData();
        }

        // These geocentric coordinates feed both the topocentric conversion and the hour angle
        // below.
        Coordinates geoCoordinates = site.getPositionFor(currentTime);
        Coordinates topoCoordinates = new Coordinates();
        // The result is written into topoCoordinates, which starts out empty.
        CelestialMath.computeTopocentricFromPoint(currentTime, geoCoordinates, topoCoordinates);

        // The constellation is looked up through the star database helper on every load.
        result.constellation = StarDatabaseHelper.Companion.getConstellationOf(context, site);

        // Hours
        result.raGeo = Math.toDegrees(geoCoordinates.getRightAscension()) / 15.0;
        // Degrees
        result.declinationGeo = Math.toDegrees(geoCoordinates.getDeclination());

        // Hours
        result.raTopo = Math.toDegrees(topoCoordinates.getRightAscension()) / 15.0;
        // Degrees
        result.declinationTopo = Math.toDegrees(topoCoordinates.getDeclination());

        // Degrees
        Coordinates temp = new Coordinates();
        // temp receives coordinates computed from the topocentric position with the fallback
        // renderer; only its azimuth and altitude are read below.
        CelestialMath.computePositionFromPoint(currentTime, topoCoordinates, temp, ObjectCoordinatesManager.fallbackRenderer);
        // The ecliptic values come from the object's origin and base position, not from
        // geoCoordinates or temp.
        result.eclipticLongitudeGeo = Math.toDegrees(site.getOrigin().getLongitude());
        result.eclipticLatitudeGeo = Math.toDegrees(site.getOrigin().getLatitude());
        result.eclipticLongitudeHelio = Math.toDegrees(site.getBasePosition().getLongitude());
        result.eclipticLatitudeHelio = Math.toDegrees(site.getBasePosition().getLatitude());

        // Both distances are stored without conversion; EphemerisTableView shows each one in two
        // rows.
        result.distanceEarth = site.getEarthDistance();
        result.distanceSun = site.getSunDistance();

        // Degrees
        result.azimuth = Math.toDegrees(temp.getAzimuth());
        result.altitude = Math.toDegrees(temp.getAltitude());

        // Degrees
        result.elongation = Math.toDegrees(site.getAltitude());

        // Hours
        result.hourAngle = Math.toDegrees(CelestialMath.getHourAngleOffset(currentTime, geoCoordinates.getRightAscension())) / 15.0;

        // Degrees
        result.angularVelocity = Math.toDegrees(CelestialMath.getDurationMinutes(site, currentTime));
    }

    /**
     * Its public fields are filled by load() and read by EphemerisTableView.bindData.
     */
    public class PositionData extends EphemerisData {
        public Constellation constellation;
        public double raGeo;
        public double declinationGeo;
        public double eclipticLongitudeGeo;
        public double eclipticLatitudeGeo;
        public double eclipticLongitudeHelio;
        public double eclipticLatitudeHelio;
        public double azimuth;
        public double altitude;
        public double elongation;
        public double hourAngle;
        public double distanceEarth;
        public double distanceSun;
        public double angularVelocity;
        public double raTopo;
        public double declinationTopo;
    }
}
