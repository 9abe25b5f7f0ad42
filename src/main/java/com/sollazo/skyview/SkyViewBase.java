package com.sollazo.skyview;

import android.content.Context;
import android.graphics.PointF;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.MapProjection;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Base class for stateful classes that make
 * decisions about how to display objects in the sky view.
 */
public abstract class SkyViewBase {
    DatePositionModel config;
    private Coordinates position = new Coordinates();
    private PointF center = new PointF();
    private float viewRotation;
    float targetScale;
    private float sunAltitude = 0;

    double lightLevel = 0;
    MapProjection projection;
    protected double maxScale = 3000;
    float magnitudeLimit;
    float magnitudeSlope = -0.18f;
    float pixelScale;
    float starSize = 1f;
    float magnitudeFactor = 1f;
    private float tiltFactor = 1;
    SkyViewBase(Context context, DatePositionModel config) {
        this.config = config;
    }


    private int viewWidth, viewHeight;

    float sizeFactor;

    double zoomScale = 1;
    private double zoomTarget = 1;
    private double zoomExponent = 0;

    double magnitudeBase = 1;
    private float[] coordsBuffer = new float[2];
    private float tiltOffset = -.20f;

    // Until setCutoff is given a scale, the fixed cutoff of setCutoff(scale, false).
    private double cutoffScale = .000001;
    double cutoffFactor = 1;
    float starMagnitude;
    float glowRadius;
    float labelSize;
    float halfSize;

    boolean magnitudeBoost = false;

    float xScale = 1;
    float yScale = 1;

    @SuppressWarnings("SameParameterValue")
    public SkyViewBase setMagnitudeBoost(boolean boost) {
        this.magnitudeBoost = boost;
        return this;
    }
    /**
     * Sets the size of the view.
     *
     * @param w    new width
     * @param h    new height
     */
    public void setViewSize(int w, int h) {
        viewHeight = h;
        viewWidth = w;
    }

    public void setZoomExponent(double zoomExponent) {
        this.zoomExponent = zoomExponent;
    }

    /**
     * Sets the star size from the given factor and the
     * StarSizeFactor resource.
     */
    public void setStarSize(Context context, float size) {
        starSize = size * 3.0f * context.getResources().getInteger(R.integer.StarSizeFactor);
    }


    private float labelThreshold;
    protected boolean fovAdjusted = true;
    private float magnitudeRange;
    private float magnitudeSunAltitude;
    boolean useLabelSize = true;
    boolean showStars = true;
    protected boolean renderLabels = false;


    public void setZoomTarget(double zoomTarget) {
        this.zoomTarget = zoomTarget;
        // Clamps the target to [0.05, maxScale] before applying the exponent, e.g. target 0.01
        // with exponent 1 gives 0.05 * 2 = 0.1.
        zoomScale = Math.min(Math.max(0.05, zoomTarget), maxScale) * Math.pow(2, zoomExponent);
        // Re-applies the current target scale so subclasses recompute their derived sizes and
        // limits for the new zoom.
        setTargetScale(targetScale);
    }

    public void copyCoords(float[] coords) {
        coordsBuffer[0] = coords[0];
        coordsBuffer[1] = coords[1];
    }

    public void setSizeFactor(float sizeFactor) {
        this.sizeFactor = sizeFactor;
    }

    public SkyViewBase setScale(float x, float y) {
        this.xScale = x;
        this.yScale = y;
        return this;
    }

    public void setTiltFactor(float factor) {
        // A factor of 0 gives 1; a factor of 1.5 gives 0, which makes the next line divide by
        // zero.
        tiltFactor = 1 - (factor / 1.5f);
        // With tiltFactor 0.5 the offset is -(1 / 0.5) * 0.15 = -0.3.
        this.tiltOffset = -(1 / tiltFactor) * .15f;
        this.refresh();
    }

    public SkyViewBase setRenderLabels(boolean renderLabels) {
        this.renderLabels = renderLabels;
        return this;
    }

    public void setMagnitudes(float scaledMagnitude, float magnitudeLimit, float sunAlt, float magnitudeRange) {

        this.starMagnitude = scaledMagnitude;
        // Magnitude at which brightness drops to 0.626 for the current pixel scale; must run after
        // pixelScale is set.
        double cutoffMagnitude = Math.log10(0.626 / pixelScale) / getMagnitudeScale();
        // The limit is the smallest of the given star magnitude, the given limit and the pixel
        // cutoff.
        this.magnitudeLimit = Math.min(scaledMagnitude, Math.min(magnitudeLimit, (float) cutoffMagnitude));
        this.magnitudeSunAltitude = sunAlt;
        // Boosted views with a wide range (10 or more) label two magnitudes past the range;
        // otherwise two short of it.
        if (magnitudeBoost && magnitudeRange >= 10f) {
            labelThreshold = magnitudeRange + 2f;
        } else {
            labelThreshold = magnitudeRange - 2f;
        }
        this.magnitudeRange = magnitudeRange;
        // Recomputes derived values; subclasses may overwrite magnitudeLimit here.
        setTargetScale(targetScale);
    }


    public void refresh() {
        setTargetScale(targetScale);
    }


    public void resetZoom() {
        zoomScale = maxScale;
        zoomTarget = maxScale;
        setTargetScale(targetScale);
    }

    /**
     * Sets the cutoff scale and derives the cutoff factor from it.
     *
     * @param zoomFactor the cutoff scale
     * @param adjustMax  when false, a fixed cutoff scale and a factor of 1 are used
     */
    public void setCutoff(double zoomFactor, boolean adjustMax) {
        if (adjustMax) {
            cutoffScale = zoomFactor;
            // Factor is (1e-6 / scale)^0.25; a scale of 1e-6 gives 1, and 1e-2 gives 0.1.
            this.cutoffFactor = Math.pow(.000001 / cutoffScale, 0.25);
        } else {
            cutoffScale = .000001;
            this.cutoffFactor =  1;
        }
    }

    public void updatePosition(Coordinates position, PointF center, float rotation) {
        this.position = position;
        this.center = center;
        this.viewRotation = rotation;
        // Projection must be set before this call; the projected scale is read at the new
        // position.
        projection.setup(position, center, rotation) ;
        projectedScale = projection.scaleAt(position);
    }


    public boolean isBelowCutoff() {
        // True unless the cutoff scale was set to 1 or more.
        return cutoffScale < 1;
    }



    public void setFovAdjusted(boolean adjustMax) {
        this.fovAdjusted = adjustMax;
    }


    // Brightness factor clamped to [0, 1], scaled by the zoom and the cutoff scale
    public float getBrightnessFactor(double val) {
        // When fov is not adjusted, the zoom is taken as maxScale and the cutoff term as 1.
        double bFactor = this.fovAdjusted ? Math.min(1, .000001 / (cutoffScale * cutoffScale)) * val * zoomScale : Math.min(1, 1000000) * val * maxScale;
        // Divides by 2800 and floors at 0; the next line caps at 1.
        bFactor = Math.max(0, bFactor / 2800.0);
        return (float) Math.min(1, bFactor);
    }

    public double getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(double lightLevel) {
        this.lightLevel = lightLevel;
    }

    public void setSunAltitude(float sunAltitude) {
        this.sunAltitude = sunAltitude;
    }

    public float projectX(float x, float y) {
        return projection.inverseLatitude(x, y);
    }

    public abstract float computeBrightness(float magnitudeLimit);

    public void setMagnitudeFactor(float magnitudeFactor) {
        this.magnitudeFactor = magnitudeFactor;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public Coordinates getPosition() {
        return position;
    }

    public double getZoomScale() {
        return zoomScale;
    }

    /**
     * @return the zoom scale, or the maximum scale when the
     * field of view is not adjusted
     */
    public double getFovZoomScale() {
        return this.fovAdjusted ? zoomScale : maxScale;
    }

    /** Extinction in magnitudes per air mass: 0.2, typical of a clear sky in the V band. */
    public float getExtinction() {
        return 0.2f;
    }

    public float getTiltOffset() {
        return tiltOffset;
    }

    public float[] getCoordsBuffer() {
        return coordsBuffer;
    }

    public float getSizeFactor() {
        return sizeFactor;
    }

    public void projectPoint(float x, float y, float[] coords) {
        projection.inverse(x, y, coords);
    }

    public float getLabelThreshold() {
        return labelThreshold;
    }

    public float getStarMagnitude() {
        return starMagnitude;
    }

    public float getMagnitudeRange() {
        return magnitudeRange;
    }

    public SkyViewBase setShowStars(boolean showStars) {
        this.showStars = showStars;
        return this;
    }

    public float getMinSize() {
        return Math.min(magnitudeLimit, starMagnitude);
    }

    public double getCutoff() {
        return cutoffScale;
    }

    public double getFovCutoff() {
        return this.fovAdjusted ? cutoffScale : .000001;
    }

    public PointF getCenter() {
        return center;
    }

    public void unprojectPoint(float x, float y, float[] coords) {
        projection.forward(x, y, coords);
    }

    public void projectCoords(Coordinates source, float[] destination) {
        projection.forward(source.getRa(), source.getDec(), destination);
    }

    public float getProjectedScale() {
        return projectedScale;
    }
    private float projectedScale;

    public float getPixelDistance(double dx, double dy) {
        return projection.pixelDistance(dx, dy);
    }

    public float getPixelScale() {
        return pixelScale;
    }

    public double getMagnitudeScale() {
        return magnitudeSlope * magnitudeFactor;
    }

    public SkyViewBase setUseLabelSize(boolean done) {
        this.useLabelSize = done;
        return this;
    }

    public boolean isDaylight() {
        return lightLevel >= 1;
    }

    public double getRadialFactor(double cx, double cy, double x) {
        // Distance from center to (cx, cy) relative to half of x; result is 0 inside that radius
        // and grows linearly beyond.
        double distance = 2f * (Math.sqrt(Math.pow(center.x - cx, 2) + Math.pow(center.y - cy, 2))) / x;
        return Math.max(0, -1 + distance);

    }

    public float getViewRotation() {
        return viewRotation;
    }


    /**
     * Subclasses override to recompute derived values; the base only stores the scale.
     */
    public void setTargetScale(float projectedScale) {
        this.targetScale = projectedScale;
    }

    public float getTargetScale() {
        return targetScale;
    }





    // ==================== exposure, sky brightness and field of view ====================

    private double exposure = 5000.0;
    private float exposureCompensation;
    private double skyBrightness;
    private float lightPollution;
    private boolean hideStarsDuringDay;
    private boolean alwaysShowFaintDeepSky;
    private float diagonalFieldOfView;
    private final float[] fovDegrees = new float[2];

    /** The exposure is the zoom target that scales the stars (at most maxScale). */
    public void setExposure(double exposure) {
        this.exposure = exposure;
        setZoomTarget(exposure);
    }

    /**
     * The exposure with the user's compensation applied, in stops: +1 doubles it.
     */
    public double getExposure() {
        return exposure * Math.pow(2.0, exposureCompensation);
    }

    /**
     * Exposure time of the frame in 1/400 s units, which is how the frame counter shows it.
     */
    public double getExposureTime() {
        return getExposure();
    }

    public void setExposureCompensation(float stops) {
        this.exposureCompensation = stops;
    }

    /**
     * Brightness of the sky from 0 (astronomical night, Sun 18 degrees down, no light pollution)
     * to 1 (Sun 10 degrees up); without atmosphere only light pollution counts.
     */
    public void updateSunPosition(double sinSunAltitude, boolean atmosphere) {
        double altitude = Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, sinSunAltitude))));
        setSunAltitude((float) altitude);
        double twilight = atmosphere ? Math.max(0.0, Math.min(1.0, (altitude + 18.0) / 28.0)) : 0.0;
        skyBrightness = Math.max(twilight, Math.min(1.0, lightPollution * 0.1));
    }

    public double getSkyBrightness() {
        return skyBrightness;
    }

    /** Light pollution from 0 to 1. */
    public void setLightPollution(float lightPollution) {
        this.lightPollution = lightPollution;
    }

    public void setHideStarsDuringDay(boolean hideStarsDuringDay) {
        this.hideStarsDuringDay = hideStarsDuringDay;
    }

    public void setAlwaysShowFaintDeepSky(boolean alwaysShowFaintDeepSky) {
        this.alwaysShowFaintDeepSky = alwaysShowFaintDeepSky;
    }

    public boolean isAlwaysShowFaintDeepSky() {
        return alwaysShowFaintDeepSky;
    }

    /**
     * Highest star intensity the star script may use: with stars hidden by day it falls with the
     * square of the sky brightness to 0 in full daylight.
     */
    public float getMaxIntensity() {
        if (!hideStarsDuringDay) return Float.MAX_VALUE;
        double dark = 1.0 - skyBrightness;
        return (float) (100.0 * dark * dark);
    }

    public float getMagnitudeLimit() {
        return magnitudeLimit;
    }

    /** The zoom the view was last set to. */
    public float getZoom() {
        return targetScale;
    }

    public void setDiagonalFieldOfView(float degrees) {
        this.diagonalFieldOfView = degrees;
    }

    /** Diagonal field of view in degrees. */
    public float getFieldOfView() {
        return diagonalFieldOfView;
    }

    /** Horizontal and vertical field of view in degrees. */
    public void setFieldOfView(float[] degrees) {
        fovDegrees[0] = degrees[0];
        fovDegrees[1] = degrees[1];
    }

    public float[] getFovDegrees() {
        return fovDegrees;
    }
}
