/*
 * Holds the shared sky-view state: view size, centers, zoom, time rate and exposure, brightness
 * and extinction factors, two rotation matrices, and the model matrix with its inverse. Many
 * getters return the internal arrays themselves, so a caller's writes change the shared state
 * directly. Several values are derived. setTimeRate clamps and scales the rate and then calls
 * updateExposure, which recomputes sizeScale through updateSizeScale before setting size bounds
 * and a star limit. setZoom derives zoomExponent, which updateSizeScale reads. The model matrix
 * inverse changes only when update() is called.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.Matrix;
import android.util.TypedValue;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.math.RotationMatrix;
import com.sollazo.mobileobservatorypro.geometry.Vector3D;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SkyViewParameters {
    public static final Companion COMPANION = new Companion(null);
    private static final String TAG = "SkyViewParameters";
    private static final int VERSION = 1;
    private boolean applyRefraction;
    private float[] centerAzAlt;
    private float[] centerRADec;
    private float contrastA;
    private double altitudeCenter;
    private double azimuthCenter;
    private float[] rotationQuat;
    private float scaleB;
    private float exposureBias;
    private double timeScale;
    private float brightnessA;
    private float brightnessB;
    private double distanceScale;
    private float[] zoomVector;
    private double latitudeRadius;
    private boolean isPhysical;
    private final float[] viewportSize;
    private float exposureTime;
    private double rightAscension;
    private double timeRate;
    private double declinationCenter;
    private double magnitudeFlux;
    /**
     * Used only as the starting latitudeRadius in the constructor.
     */
    private final double minZoom = 25.0d;
    private double zoomScale;
    private double zoomExponent;
    private double fieldRadius;
    /**
     * Used only as the flux scale that setSkyOrientation passes to magnitudeToFlux.
     */
    private final double epsilon = 1.0E-4d;
    private float fieldScale;
    private double maxTime;
    private float extinctionCoefficient;
    private float extinctionScale;
    private float extinctionOffset;
    private boolean enabled;
    private boolean visible;
    /**
     * Multiplied by 2.1E-5 again before each rotate call, so both rotation matrices are rotated by
     * 4.41E-10.
     */
    private final double lightSpeedFactor = 2.1E-5d;
    private RotationMatrix rotationMatrixPrimary = new RotationMatrix();
    private RotationMatrix rotationMatrixSecondary = new RotationMatrix();
    private double timeFactor = 1.0d;
    private final float[] modelMatrix = new float[16];
    private final float[] modelMatrixInverse = new float[16];
    private final float[] viewMatrix = new float[16];
    /**
     * Handed out by getScratchMatrix and getScratchMatrix2, so two callers using the same array at
     * once overwrite each other.
     */
    private final float[] scratchMatrix = new float[16];
    private final float[] scratchMatrix2 = new float[16];
    private float[] positionVector = new float[3];
    private float[] directionVector = new float[3];
    private final float[] centerPoint = new float[2];
    private final float[] secondaryCenterPoint = new float[2];
    private float sizeMin;
    private float sizeMax;
    private float sizeOffset;
    private float[] screenPoint;
    private float scaleA;
    private float scaleC;
    private float starLimit;
    private float sizeScale;
    private DatePositionModel model;
    private SolarSystemDrawer objectType;
    private double julianOffset;
    private int viewWidth;
    private int viewHeight;
    private double timeBase;
    private final float[] screenSize = new float[2];
    private boolean useDeviceOrientation;
    private boolean usePerspective;
    private boolean drawEnabled = true;
    private double timeOffsetRate;
    // Sky light of the primary (Sun) and secondary (Moon) source, written by AtmosphereRenderer
    private final float[] primaryColor = new float[3];
    private final float[] secondaryColor = new float[3];
    private final float[] centerOffset = new float[2];

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * exposureTime, zoomScale and zoomExponent stay 0 here, so sizeScale is 0 until updateExposure
     * or setTimeRate runs.
     */
    public SkyViewParameters(Context context, DatePositionModel datePositionModel) {
        this.centerAzAlt = new float[2];
        this.centerRADec = new float[2];
        this.rotationQuat = new float[4];
        this.zoomVector = new float[]{0.0f, 0.0f};
        this.isPhysical = true;
        this.viewportSize = new float[2];
        this.exposureBias = -0.2f;
        this.timeRate = 1.0d;
        this.timeBase = 1.0d;
        this.timeOffsetRate = 1.0d;
        this.scaleA = 1.0f;
        this.scaleB = 1.0f;
        this.scaleC = 1.0f;
        this.maxTime = 3000.0d;
        this.extinctionCoefficient = -0.18f;
        this.extinctionScale = 1.0f;
        this.extinctionOffset = 1.0f;
        this.enabled = true;
        this.visible = true;
        this.latitudeRadius = this.minZoom;
        this.timeFactor = 1.0d;
        this.screenPoint = new float[2];
        this.model = datePositionModel;
    }

    /**
     * Scales the first argument by 2.5 to the power (-12.8 - magnitude), so each magnitude step up
     * divides the result by 2.5. Magnitude -12.8 returns the first argument unchanged, and
     * magnitude -10.8 returns it divided by 6.25.
     */
    private final double magnitudeToFlux(double flux, double magnitude) {
        return flux * Math.pow(2.5d, -12.8d - magnitude);
    }

    /**
     * sizeScale = d * sqrt(d2 * exposureTime^1.2 / 2). In physical mode d is scaleA * zoomExponent
     * * 0.1 and d2 is timeRate; otherwise d is scaleA * 0.1 and d2 is maxTime. Example,
     * non-physical with scaleA 1, maxTime 3000 and exposureTime 2: 2^1.2 ≈ 2.297, so sqrt(3000 *
     * 2.297 / 2) ≈ 58.7, and times 0.1 gives ≈ 5.87. An exposure time of 0 gives 0.
     */
    private final void updateSizeScale() {
        double d;
        double d2;
        if (this.isPhysical) {
            d = this.scaleA * this.zoomExponent * 0.1d;
            d2 = this.timeRate;
        } else {
            d = this.scaleA * 1 * 0.1d;
            d2 = this.maxTime;
        }
        this.sizeScale = (float) (d * Math.sqrt((d2 * Math.pow((double) this.exposureTime, 1.2d)) / 2.0d));
    }

    public final float[] getScratchMatrix() {
        return this.scratchMatrix;
    }

    public final float[] getScratchMatrix2() {
        return this.scratchMatrix2;
    }

    /**
     * In non-physical mode this reports the same 1.0E-6 floor that setZoom falls back to.
     */
    public final double getFovScale() {
        return this.isPhysical ? this.zoomScale : 1.0E-6d;
    }

    public final double getDistanceScale() {
        return this.distanceScale;
    }

    public final double getMagnitudeFlux() {
        return this.magnitudeFlux;
    }

    public final float[] getSecondaryCenterPoint() {
        return this.secondaryCenterPoint;
    }

    public final float getFieldScale() {
        return this.fieldScale;
    }

    public final float getSizeScale() {
        return this.sizeScale;
    }

    public final float getExtinctionValue() {
        return this.extinctionCoefficient * this.scaleB;
    }

    /**
     * Returns twice the distance from the origin divided by radius, minus 1, clamped at 0. It is 0
     * anywhere within half the radius and 1 at the full radius; x 3, y 4, radius 10 gives 2 * 5 /
     * 10 - 1 = 0.
     */
    public final float computeRadialDistance(float x, float y, float radius) {
        return Math.max(0.0f, ((2.0f * ((float) Math.sqrt((double) ((x * x) + (y * y))))) / radius) + -1.0f);
    }

    public final boolean isUseDeviceOrientation() {
        return this.useDeviceOrientation;
    }

    public final boolean isUsePerspective() {
        return this.usePerspective;
    }

    public final boolean isDrawEnabled() {
        return this.drawEnabled;
    }

    public final SolarSystemDrawer getObjectType() {
        return this.objectType;
    }

    /**
     * Computes log10(3 / sizeScale) / extinctionCoefficient * scaleB. With the defaults (-0.18 and
     * 1), sizeScale 3 gives 0 and sizeScale 0.3 gives 1 / -0.18 ≈ -5.56.
     */
    public final float getLogMagnitude() {
        return (((float) Math.log10((double) (3.0f / this.sizeScale))) / this.extinctionCoefficient) * this.scaleB;
    }

    /**
     * Returns the fScale last passed to setPrimaryOrientation.
     */
    public final double getTimeSpan() {
        return this.fieldRadius;
    }

    public final double getLatitudeRadius() {
        return this.latitudeRadius;
    }

    public final float[] getCenterPoint() {
        return this.centerPoint;
    }

    public final float[] getViewportSize() {
        return this.viewportSize;
    }

    public final float getExposureTime() {
        return this.exposureTime;
    }

    /**
     * Keeps the caller's arrays rather than copying them, so the caller's later writes show
     * through getCenterRADec.
     */
    public final void setCenter(float[] coordCenterAzAlt, float[] coordCenterRADec, float fieldScale) {
        this.centerAzAlt = coordCenterAzAlt;
        this.centerRADec = coordCenterRADec;
        this.fieldScale = fieldScale;
    }

    /**
     * scaleA becomes 15 * factor * the AbsoluteStarSizeFactor dimension. sizeScale is not
     * recomputed here, so the change takes effect at the next updateExposure or setTimeRate.
     */
    public final void setStarSizeFactor(Context context, float factor) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(R.dimen.AbsoluteStarSizeFactor, value, true);
        this.scaleA = 15.0f * factor * value.getFloat();
    }

    public final void setBrightnessB(float value) {
        this.brightnessB = value;
    }

    public final void setContrastA(float value) {
        this.contrastA = value;
    }

    public final void setBrightnessA(float value) {
        this.brightnessA = value;
    }

    /**
     * The first argument goes to viewHeight and viewportSize[0], and the second to viewWidth and
     * viewportSize[1].
     */
    public final void setViewSize(int height, int width) {
        this.viewWidth = width;
        this.viewHeight = height;
        float[] size = this.viewportSize;
        size[0] = (float) height;
        size[1] = (float) width;
    }

    /**
     * Allocates a new array, so arrays returned earlier by getScreenPoint keep the old point.
     */
    public final void setScreenPoint(float x, float y) {
        this.screenPoint = new float[]{x, y};
    }

    public final void setTimeScale(double timeScale) {
        this.timeScale = timeScale;
    }

    public final float getBrightnessB() {
        return this.brightnessB;
    }

    /**
     * timeOffsetRate keeps the raw value. timeRate is clamped to [0.05, maxTime] and multiplied by
     * 2^timeScale, so setTimeScale must be called first to count. Rate 0.01 with timeScale 1 gives
     * 0.1, and rate 5000 with timeScale 0 gives 3000. updateExposure then reruns with the current
     * exposure so the derived sizes follow the new rate.
     */
    public final void setTimeRate(double timeRate) {
        this.timeRate = timeRate;
        this.timeOffsetRate = timeRate;
        this.timeRate = Math.min(Math.max(0.05d, timeRate), this.maxTime) * Math.pow(2.0d, this.timeScale);
        updateExposure(this.exposureTime);
    }

    public final float getContrastA() {
        return this.contrastA;
    }

    public final void setZoomVector(float[] value) {
        this.zoomVector = value;
    }

    public final float getBrightnessA() {
        return this.brightnessA;
    }

    public final void setRotationQuat(float[] value) {
        this.rotationQuat = value;
    }

    public final float computeFlux(double mag) {
        // In physical mode the value is mag * min(1, 1e-6 / zoomScale²) * timeRate; otherwise the
        // min factor is 1 and mag is multiplied by maxTime. The result is divided by 2800 and
        // clamped to [0, 1]. Example, non-physical with mag 0.5: 0.5 * 3000 / 2800 ≈ 0.536.
        double mag2 = this.isPhysical ? mag * Math.min(1.0d, 1.0E-6d / (this.zoomScale * this.zoomScale)) * this.timeRate : mag * Math.min(1.0d, 1.0E6d) * this.maxTime;
        return (float) Math.min(1.0d, Math.max(0.0d, mag2 / 2800.0d));
    }

    public final SkyViewParameters setApplyRefraction(boolean applyRefraction) {
        this.applyRefraction = applyRefraction;
        return this;
    }

    public final double getAltitudeCenter() {
        return this.altitudeCenter;
    }

    /**
     * A zoom is kept only when it is physical and positive; otherwise zoomScale falls to 1.0E-6
     * and zoomExponent to 1. zoomExponent = (1e-6 / zoom)^0.25, so zoom 0.01 gives (1e-4)^0.25 =
     * 0.1. sizeScale is not recomputed here.
     */
    public final void setZoom(double zoom, boolean physical) {
        if (physical) {
            this.zoomScale = zoom;
            if (this.zoomScale > 0.0f) {
                this.zoomExponent = Math.pow(1.0E-6d / this.zoomScale, 0.25d);
                return;
            }
        }
        this.zoomScale = 1.0E-6d;
        this.zoomExponent = 1.0d;
    }

    public final double getDeclinationCenter() {
        return this.declinationCenter;
    }

    public final void setSkyOrientation(double azimuth, double altitude, double magnitude, double distance) {
        this.magnitudeFlux = magnitudeToFlux(this.epsilon, magnitude);
        this.azimuthCenter = azimuth;
        this.altitudeCenter = altitude;
        this.distanceScale = distance;
        // The axis (0, cos(π/2 - altitude), -sin(π/2 - altitude)) equals (0, sin altitude, -cos
        // altitude), with altitude in radians. A new matrix object replaces the old one, so
        // references taken earlier from getRotationSecondary keep the previous rotation.
        this.rotationMatrixSecondary = new RotationMatrix(new Vector3D(0.0d, Math.cos(1.5707963267948966d - altitude), -Math.sin(1.5707963267948966d - altitude)));
        this.rotationMatrixSecondary.rotate(this.lightSpeedFactor * 2.1E-5d);
    }

    public final RotationMatrix getRotationSecondary() {
        return this.rotationMatrixSecondary;
    }

    public final void setSecondaryCenterPoint(float x, float y) {
        float[] point = this.secondaryCenterPoint;
        point[0] = x;
        point[1] = y;
    }

    public final RotationMatrix getRotationPrimary() {
        return this.rotationMatrixPrimary;
    }

    public final void setScaleB(float v) {
        this.scaleB = v;
    }

    public final double getAzimuthCenter() {
        return this.azimuthCenter;
    }

    public final void setUseDeviceOrientation(boolean useDeviceOrientation) {
        this.useDeviceOrientation = useDeviceOrientation;
    }

    public final double getRightAscension() {
        return this.rightAscension;
    }

    public final void setUsePerspective(boolean usePerspective) {
        this.usePerspective = usePerspective;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final void setObjectType(SolarSystemDrawer solarSystemDrawer) {
        this.objectType = solarSystemDrawer;
    }

    public final float[] getScreenPoint() {
        return this.screenPoint;
    }

    public final void setJulianOffset(double julianOffset) {
        this.julianOffset = julianOffset;
    }

    public final float[] getDirectionVector() {
        return this.directionVector;
    }

    public final void setPrimaryOrientation(double aRad, double decRad, double lat, double fScale) {
        this.latitudeRadius = lat;
        this.rightAscension = aRad;
        this.declinationCenter = decRad;
        this.fieldRadius = fScale;
        // Builds the axis the same way as the secondary rotation, from the declination in radians,
        // again as a new object. timeFactor is then reset to 1.
        this.rotationMatrixPrimary = new RotationMatrix(new Vector3D(0.0d, Math.cos(1.5707963267948966d - decRad), -Math.sin(1.5707963267948966d - decRad)));
        this.rotationMatrixPrimary.rotate(this.lightSpeedFactor * 2.1E-5d);
        this.timeFactor = 1.0d;
    }

    public final float[] getPositionVector() {
        return this.positionVector;
    }

    public final void setCenterPoint(float x, float y) {
        float[] point = this.centerPoint;
        point[0] = x;
        point[1] = y;
    }

    public final float[] getCenterRADec() {
        return this.centerRADec;
    }

    public final void updateExposure(float exposureTime) {
        this.exposureTime = exposureTime;
        // Must run before starLimit is computed below, because starLimit reads the new sizeScale.
        updateSizeScale();
        // sizeMax and sizeOffset both become 14 + t/4, and sizeMin becomes 7 * sqrt(t/2). For t =
        // 2 that gives 14.5 and 7.
        float maxSize = ((float) 14) + (this.exposureTime / 4.0f);
        this.sizeMax = maxSize;
        this.sizeMin = (float) (7.0f * Math.pow((double) (this.exposureTime / 2.0f), 0.5d));
        this.sizeOffset = ((float) 14) + (this.exposureTime / 4.0f);
        // starLimit = log10(0.626 / sizeScale) / the extinction value. With sizeScale 5.87 and
        // extinction -0.18: log10(0.1066) ≈ -0.972, giving ≈ 5.4.
        this.starLimit = (float) (Math.log10(0.626d / ((double) this.sizeScale)) / ((double) getExtinctionValue()));
    }

    public final double getTimeRate() {
        return this.timeRate;
    }

    public final double getMaxTime() {
        // In physical mode this returns the current, already scaled time rate rather than maxTime.
        return this.isPhysical ? this.timeRate : this.maxTime;
    }

    public final float[] getZoomVector() {
        return this.zoomVector;
    }

    public final double getTimeFactor() {
        return this.timeFactor;
    }

    public final float[] getRotationQuat() {
        return this.rotationQuat;
    }

    public final float[] getModelMatrix() {
        // Returns the live array: renderers write into it and then call update() so the inverse
        // follows.
        return this.modelMatrix;
    }

    public final float[] getModelMatrixInverse() {
        return this.modelMatrixInverse;
    }

    public final float[] getViewMatrix() {
        return this.viewMatrix;
    }

    public final float[] getPrimaryColor() {
        return this.primaryColor;
    }

    public final float[] getSecondaryColor() {
        return this.secondaryColor;
    }

    public final void setCenterOffset(float x, float y) {
        this.centerOffset[0] = x;
        this.centerOffset[1] = y;
    }

    public final float[] getCenterOffset() {
        return this.centerOffset;
    }

    /**
     * The larger side of the view in pixels.
     */
    public final float getViewSize() {
        return (float) Math.max(this.viewWidth, this.viewHeight);
    }

    /**
     * Recomputes the inverse of the model matrix after the model matrix was changed.
     */
    public final void update() {
        Matrix.invertM(this.modelMatrixInverse, 0, this.modelMatrix, 0);
    }
}
