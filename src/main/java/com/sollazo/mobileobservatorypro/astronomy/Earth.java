/*
 * Models the Earth as a solar-system body whose heliocentric position comes from the VSOP series
 * added in computeTerms. After the base update, update reverses that position to get the Sun's
 * direction, then derives the relative, equatorial and topocentric coordinates. Mean longitude,
 * magnitude and eccentricity are closed-form polynomials of time. buildSeries makes two orbital
 * events, checking the shared cancelled flag before and after.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory.ObjectCategory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;

public class Earth extends SolarSystemBody {

    /**
     * Descriptor returned by getDescriptor; each constructor creates a new one.
     */
    private final PlanetObject state;
    /** Geocentric ecliptic position of the Sun of the last update. */
    private final Coordinates eclipticPosition = new Coordinates();

    public Earth() {
        super("ID10SolarSystem10");
        this.state = new PlanetObject();
    }

    public Earth(Context context) {
        super(context, "ID10SolarSystem10");
        this.state = new PlanetObject();
    }

    /**
     * Copies through the base-class copy constructor, but the descriptor is created anew, not
     * taken from the source.
     */
    private Earth(Earth earth) {
        super(earth);
        this.state = new PlanetObject();
    }

    /** The VSOP87 series of the Earth; SolarSystemBody.computeEarthPosition sums them. */
    @Override
    protected void computeTerms(final double T) {
        addSeries(VsopEphemeris.getInstance().earthSeries, T);
    }

    @Override
    public String getLocalizedName(Context context) {
        return context.getResources().getString(R.string.Earth);
    }

    @Override
    public int getSmallImageResource() {
        return R.drawable.small_image_earth;
    }

    @Override
    public int getOrbitResource() {
        return R.raw.orbit_earth_180;
    }

    @Override
    public float getLightOffset(DisplayInfo displayInfo) {
        return 0.0f;
    }

    @Override
    public double getMagnitudeOffset() {
        return 0.0;
    }

    @Override
    public float getRadiusKm() {
        return 6371.009f;
    }

    @Override
    public int getFullImageResource(DatePosition date, Context context) {
        return R.drawable.image_earth;
    }

    @Override
    public void writeInfo(Context activity, TextOutput textOutput, DatePosition date) {
        textOutput.clearText();
    }

    @Override
    public int getMapImageResource(Context context) {
        return R.drawable.map_earth_2048;
    }

    @Override
    public double getHorizonAltitude() {
        return 0;
    }

    @Override
    public double getMeanLongitude() {
        // Days since JD 2451545.0; the angle grows 361 degrees per day plus a small century term,
        // so one day after the epoch gives 176.655 + 361 + 0.62/36525, about 537.66 degrees,
        // returned in radians without wrapping.
        double days = (this.julianDay - 2.451545E6);
        return Math.toRadians(176.655d + days * 361.0d + days / 36525.0d * 0.62d);
    }

    @Override
    public double getApparentMagnitude(final double rSun, final double rEarth, final double k) {
        // The phase angle in degrees feeds a cubic: at 0 degrees the result is -3.4, at 90 degrees
        // it is -3.4 + 3.42 - 2.2113 + 2.187, about -0.004.
        double phaseAngle = Math.toDegrees(computePhaseAngle(rSun, rEarth, k));
        return -3.4d + phaseAngle * 0.038d - Math.pow(phaseAngle, 2.0d) * 0.000273d + Math.pow(phaseAngle, 3.0d) * 3.0E-6d;
    }

    @Override
    public double getPhaseMagnitude() {
        return 0.0;
    }

    @Override
    public Coordinates getPoleOrientation() {
        return new Coordinates(Math.toRadians(0.0d), Math.toRadians(90.0d), 0.0d);
    }

    @Override
    public void update(DatePosition date) {
        // The base update runs before the lines below read parentPosition, julianDay and
        // observerOffset.
        super.update(date);
        // The Sun seen from the Earth: the reverse of the Earth's heliocentric position.
        this.eclipticPosition.setSpherical(this.parentPosition.getLongitude() + Math.PI, -this.parentPosition.getLatitude(), this.parentPosition.getDistance());
        // Reversing the Sun's direction again gives the Earth's heliocentric position; subtracting
        // the Sun's geocentric vector from it yields the relative vector, which is turned into
        // equatorial coordinates with the date's mean obliquity.
        this.heliocentricPosition.setSpherical(this.eclipticPosition.getLongitude() + Math.PI, -this.eclipticPosition.getLatitude(), this.eclipticPosition.getDistance());
        CelestialMath.subtractSphericalVectors(this.heliocentricPosition, this.eclipticPosition, this.relativePosition);
        CelestialMath.eclipticToEquatorial(this.relativePosition, Obliquity.meanObliquity(this.julianDay), this.equatorialPosition);
        CelestialMath.computeTopocentricFromPoint(this.observerOffset, this.equatorialPosition, this.topocentricPosition);
        // The topocentric result is then overwritten: half a turn past local sidereal time and the
        // negated geographic latitude, converted from degrees, point opposite the observer's
        // zenith, with a fixed distance.
        this.topocentricPosition.first = Math.PI + CelestialMath.getLocalSiderealTime(this.observerOffset);
        this.topocentricPosition.second = -this.observerOffset.getGeoLatitude() * 0.017453292519943295d;
        this.topocentricPosition.third = 4.2635232E-5d;
    }

    @Override
    public Earth copy() {
        return new Earth(this);
    }

    public double getEccentricity(double time) {
        // One century after the 1900 epoch of toJulianCenturies1900, tau is 1 and the result is
        // 0.01675104 - 0.0000418 - 0.000000126 = 0.016709114.
        double tau = CelestialMath.toJulianCenturies1900(time);
        return 0.01675104d - 4.18E-5d * tau - 1.26E-7d * tau * tau;
    }

    @Override
    public ObjectCategory getDetailsScreen() {
        return ObjectCategory.Earth;
    }

    @Override
    public CatalogObject getDescriptor() {
        return this.state;
    }

    @Override
    public byte getKindCode() {
        return 0;
    }


    @Override
    public EventList buildSeries(Context context, DatePosition start, boolean isAsynchronous, TextProgressBar progressBar) {
        // Replaces the observer offset with a copy of start; the registry lookup's return value is
        // not used.
        this.observerOffset = start.copy();
        progressBar.setMax(16);
        SkyObjectRegistry.getInstance(context, start);
        EventList result = new EventList(isAsynchronous);

        // Returns null instead of a partial list when cancelled, both before the events are made
        // and after.
        if (this.cancelled) {
            return null;
        } else {
            progressBar.advance();
            progressBar.setText(R.string.Perihelion);
            // Event kinds 0 and 1 are requested with the same arguments; the progress text set
            // just before each one labels them perihelion and aphelion.
            result.add(EventFactory2.createEvent(0, 2, context, this, null, start, 740.0, null));
            progressBar.advance();
            progressBar.setText(R.string.Aphelion);
            result.add(EventFactory2.createEvent(1, 2, context, this, null, start, 740.0, null));
            return this.cancelled ? null : result;
        }
    }

    @Override
    public int getSortOrder() {
        return 10;
    }

}
