package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;

/**
 * Mercury. Positions from the VSOP87 series of the planet.
 */
public class MercuryPlanet extends SolarSystemBody {
    /** Equatorial radius in km. */
    private static final float RADIUS_KM = 2439.7f;

    public MercuryPlanet() {
        super("ID10SolarSystem2", 1.0, 20.0);
    }

    protected MercuryPlanet(MercuryPlanet other) {
        super(other);
    }

    @Override
    protected void computeTerms(final double T) {
        addSeries(VsopEphemeris.getInstance().mercurySeries, T);
    }

    @Override
    public void update(final DatePosition datePosition) {
        super.update(datePosition);
        computeStandardPositions();
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.Mercury);
    }

    @Override
    public String getFormattedName(Context context) {
        return getDisplayName(context);
    }

    @Override
    public String getAbbreviatedName(Context context) {
        return getDisplayName(context);
    }

    @Override
    public String getDetailText(Context context) {
        return context.getString(R.string.Planet);
    }

    @Override
    public int getIconResource(Context context) {
        return R.drawable.image_mercury;
    }

    @Override
    public double getRadius() {
        return RADIUS_KM;
    }

    @Override
    public float getMagnitude() {
        return (float) getApparentMagnitude();
    }

    @Override
    public float getMagnitudeAt(DisplayInfo info) {
        return getMagnitude();
    }

    @Override
    public double getAltitude() {
        return horizontalPosition.getAltitude();
    }

    /** Standard altitude of rise and set: refraction of 34' below the horizon. */
    @Override
    public double getObserverLatitude() {
        return Math.toRadians(-0.5667);
    }

    /** Apparent diameter in arc seconds at an altitude; the planet's is the same at any altitude. */
    @Override
    public double getAltitudeAt(double altitude) {
        return getAngularDiameter();
    }

    @Override
    public byte getType() {
        return (byte) 2;
    }

    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public CelestialPageFactory.ObjectCategory getDetailsScreen() {
        return CelestialPageFactory.ObjectCategory.SolarSystem;
    }

    @Override
    public Symbol getRenderer() {
        return Symbol.Planet;
    }

    @Override
    public MercuryPlanet copy() {
        return new MercuryPlanet(this);
    }

    @Override
    public CatalogObject getDescriptor() {
        return new CatalogObject("ID10SolarSystem2") {
            @Override
            public int getTypeText(Context context) {
                return R.drawable.image_mercury;
            }

            @Override
            public int getTypeCode() {
                return R.drawable.sign_mercury;
            }

            @Override
            public String getDescription(Context context) {
                return context.getString(R.string.Planet);
            }
        };
    }

    /** Magnitude from the distances and the phase angle i in degrees (Meeus 41). */
    @Override
    public double getApparentMagnitude() {
        double r = heliocentricPosition.getDistance();
        double delta = relativePosition.getDistance();
        double i = Math.toDegrees(getPhaseAngle());
        return -0.42 + 5.0 * Math.log10(r * delta) + 0.0380 * i - 0.000273 * i * i + 0.000002 * i * i * i;
    }
}
