package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

/**
 * A planet whose positions come from its VSOP87 series (Mercury, Saturn): what they share. Each
 * names its series, size, image and magnitude law; the name, type and rise altitude are the
 * solar-system body's.
 */
public abstract class VsopPlanet extends SolarSystemBody {
    /** Equatorial radius in km. */
    private final float radiusKm;
    private final int iconRes;

    protected VsopPlanet(BodyType body, float radiusKm, int iconRes) {
        super(body.getId(), 1.0, 20.0);
        this.radiusKm = radiusKm;
        this.iconRes = iconRes;
    }

    protected VsopPlanet(VsopPlanet other) {
        super(other);
        this.radiusKm = other.radiusKm;
        this.iconRes = other.iconRes;
    }

    @Override
    public void update(final DatePosition datePosition) {
        super.update(datePosition);
        computeStandardPositions();
    }

    @Override
    public String getFormattedName(Context context) {
        return getDatabaseDescription(context);
    }

    @Override
    public int getIconResource(Context context) {
        return iconRes;
    }

    @Override
    public float getRadiusKm() {
        return radiusKm;
    }

    @Override
    public float getMagnitude() {
        return (float) getApparentMagnitude();
    }

    /** Apparent diameter in arc seconds at an altitude; the planet's is the same at any altitude. */
    @Override
    public double getAltitudeAt(double altitude) {
        return getAngularDiameter();
    }

    @Override
    public Symbol getRenderer() {
        return Symbol.Planet;
    }
}
