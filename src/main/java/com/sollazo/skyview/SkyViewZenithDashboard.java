/*
 * Renders a fixed, zenith-centred sky chart on a black background, with only tap, drag and pinch
 * input. refreshView points the shared projection straight up on every refresh and recomputes the
 * label sizes, paint alphas, render-script constants and projected data. It leaves its results in
 * inherited SkyView fields, which drawFrame and drawSky then read to paint the layers in a fixed
 * back-to-front order. onSizeChanged derives the zoom range from the view geometry, and the pinch
 * gesture in onTouchEvent stays inside that range. applyPreferences reads the zenith sliders and a
 * few switches, forces most other display flags to fixed values, and rebuilds sizes and observer
 * data only for the keys that affect them.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;

/**
 * Zenith variant of SkyView: it overrides the refresh, draw, touch and preference hooks, and all
 * of its state lives in inherited fields except the two zoom bounds.
 */
public class SkyViewZenithDashboard extends SkyView {
    /**
     * Pinch-zoom floor, computed in onSizeChanged from how far the view edge lies from the centre;
     * maxZoom is always three times this value.
     */
    private float minZoom;
    private float maxZoom;

    public SkyViewZenithDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts the view not ready, so the base class can tell that setup has not finished yet.
        isReady2 = false;
    }

    /**
     * Runs the shared setup first, so the star layer it configures can then be put into zenith
     * mode.
     */
    @Override
    public void setupView(DatePositionModel datePositionModel, DatePosition datePosition) {
        super.setupView(datePositionModel, datePosition);
        this.starLayer.setZenithMode(true);
    }

    /**
     * Derives every paint alpha from the projection's brightness factor, FOV cutoff, zoom and
     * target scale, combined with the zenith alpha sliders. Values are clamped to 0..255 when they
     * are applied, because several products can exceed 255.
     */
    @Override
    void updateAlphas() {
        if (this.projection != null) {
            SkyViewBase skyViewBase = this.projection;
            float brightnessFactor = skyViewBase.getBrightnessFactor(2.0d);
            double fovCutoff = skyViewBase.getFovCutoff();
            double zoomLevel = skyViewBase.getZoomScale();
            // Scales zoom by the cutoff ratio, clamps it to 0..1 and doubles it, so factor runs
            // from 0 to 2. For example, fovCutoff 1e-6 gives a ratio of 0.1; at zoom 50 that is
            // 0.1×50/10 = 0.5, so factor = 1.0.
            double factor = Math.min(1.0d, Math.max(0.0d, (Math.min(1.0d, 1.0E-7d / fovCutoff) * zoomLevel) / 10.0d)) * 2.0d;
            float targetScale = skyViewBase.getTargetScale();
            // Fades constellation art as the target scale grows past 4. A target scale of 8 gives
            // 0.5, and the squared value 0.25 then multiplies the brightness slider.
            double min = Math.min(1.0f, 4.0f / targetScale);
            this.constellationLayer.setAlpha(clampInt((int) (SliderSetting.ConstellationArtsBrightness.getValue(this.prefs) * Math.pow(factor, 1.0d) * Math.pow(min, 2.0d)), 0, 255));
            // lineAlpha can reach 400 when factor is 2; it is only clamped where it is applied to
            // the line, name and cloud paints.
            this.lineAlpha = (int) (Math.pow(factor, 1.0d) * 200.0d);
            this.labelAlpha = (int) (Math.pow(factor, 1.0d) * ((double) SliderSetting.LabelsAlphaZenith.getValue(this.prefs)));
            // Dims labels further below a target scale of 1, but never under 60 %. A target scale
            // of 0.3 becomes 0.6, so a labelAlpha of 200 drops to 120.
            this.labelAlpha = (int) (this.labelAlpha * clampFloat(skyViewBase.getTargetScale(), 0.6f, 1.0f));
            this.constellationPaint.setAlpha(clampInt(this.labelAlpha, 0, 255));
            this.constellationLinePaint.setAlpha(clampInt(this.lineAlpha, 0, 255));
            this.constellationNamePaint.setAlpha(clampInt(this.lineAlpha, 0, 255));
            this.cloudPaint.setAlpha(clampInt(this.lineAlpha, 0, 255));
            // The 0.3 power makes the alert alpha fall off slowly as brightness drops. A
            // brightness factor of 0.1 still keeps about half (0.1^0.3 ≈ 0.50) of twice the label
            // slider.
            this.alertPaint.setAlpha(clampInt((int) (Math.pow((double) brightnessFactor, 0.3d) * ((double) (SliderSetting.LabelsAlphaZenith.getValue(this.prefs) * 2.0f))), 0, 255));
            this.starPaint.setAlpha(100);
            this.cometPaint4.setAlpha(clampInt((int) (200.0f * brightnessFactor), 0, 255));
            this.cometLabelPaint.setAlpha(clampInt((int) (SliderSetting.LabelsAlphaZenith.getValue(this.prefs) * 2.0f * brightnessFactor), 0, 255));
            this.milkyWayPaint.setAlpha(clampInt((int) (230.0f * brightnessFactor), 0, 255));
            this.borderPaint.setAlpha(clampInt((int) (Math.pow((double) brightnessFactor, 0.3d) * ((double) (SliderSetting.LabelsAlphaZenith.getValue(this.prefs) * 2.0f))), 0, 255));
            // satelliteCount receives an alpha value from 0 to 255 here, not a count of objects.
            this.satelliteCount = clampInt((int) (250.0f * brightnessFactor), 0, 255);
            this.gridPaint.setAlpha(clampInt((int) (250.0f * brightnessFactor), 0, 255));
            this.cometPaint.setAlpha(clampInt((int) (SliderSetting.LabelsAlphaZenith.getValue(this.prefs) * 1.5d * brightnessFactor), 0, 255));
            this.deepSkyLabelPaint.setAlpha(clampInt((int) (brightnessFactor * 120.0f), 0, 255));
            // The ecliptic, equator, accent, galactic, horizontal-grid and hour-label paints all
            // share the marker-lines slider, so they fade together.
            this.eclipticPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(this.prefs), 0, 255));
            this.eclipticLabelPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(this.prefs), 0, 255));
            this.accentPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(this.prefs), 0, 255));
            this.bluePaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(this.prefs), 0, 255));
            this.cometPaint2.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(this.prefs), 0, 255));
            this.hourLabelPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(this.prefs), 0, 255));
        }
    }

    /**
     * Sets text sizes from dimension resources, scaled by the zenith label-size sliders. The
     * sliders must be loaded before any scale call reads them.
     */
    @Override
    void updateTextSizes() {
        LabelSizePrefs.loadLabelSizes(this.context, SliderSetting.LabelSizeObjectsZenith, SliderSetting.LabelSizeConstellationsZenith, SliderSetting.LabelSizeDirectionsZenith);
        Paint paint = this.borderPaint;
        paint.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelPlanet)));
        Paint paint2 = this.milkyWayPaint;
        paint2.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
        Paint paint3 = this.cometLabelPaint;
        paint3.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelComet)));
        this.starPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelStar)) * 0.7f);
        this.alertPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.deepSkyLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.cometPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
        // labelSize (0.7× the star label dimension) is the size drawStar passes to drawScaledText
        // for star names.
        this.labelSize = this.starPaint.getTextSize();
        this.labelScale = this.milkyWayPaint.getTextSize();
        this.fpsPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelFPS));
        this.eclipticPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.accentPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.bluePaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.cometPaint2.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.labelPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        Paint paint4 = this.hourLabelPaint;
        paint4.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.cometPaint3.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelTelrad));
        Paint paint5 = this.directionPaint;
        // Direction letters use half the scaled stereo direction size.
        paint5.setTextSize(LabelSizePrefs.scaleDirectionLabel(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)) * 0.5f);
        Paint paint6 = this.directionStereoPaint;
        paint6.setTextSize(LabelSizePrefs.scaleObjectLabel(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
    }

    /**
     * Left empty, so the final call in drawSky draws no object information in this view.
     */
    @Override
    public void drawObjectInfo(Canvas canvas) {
    }

    /**
     * A null canvas draws nothing. Otherwise the frame is cleared to opaque black, and the
     * per-frame drawing offsets are reset before drawSky reads them.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(-16777216);
            this.canvasHeight.setZoomed(false);
            this.labelOffsetX = 15.0f;
            // drawStar multiplies its alpha cut-off by drawScale squared and shifts x by
            // angleStep, so these resets keep the cut-off at 100 and the x shift at zero.
            this.drawScale = 1.0f;
            this.angleStep = 0.0f;
            drawSky(canvas);
            // refreshView sets showGrid2 each refresh; after a frame is drawn, the observer and
            // the projection mode, azimuth, altitude and zoom are recorded in the last* fields and
            // cachedAngle.
            if (this.showGrid2) {
                this.isAnimating = false;
                this.lastLabel = this.observer.copy();
                this.lastIndex = this.skyModel.getProjectionMode();
                this.lastJulianDay = this.skyModel.getProjectionAz();
                this.lastLatitude = this.skyModel.getProjectionAlt();
                this.cachedAngle = this.skyModel.getZoom();
            }
        }
    }

    @Override
    void drawStar(Canvas canvas, StarCatalog starsArray, int starIndex, boolean drawLabels, float baseSize, Paint labelPaint) {
        // Render data holds 4 floats per star: x, y, glow size, alpha. Stars whose alpha is below
        // the views' cut-off of 100 are skipped, as in SkyView.
        float alpha = starsArray.getXyr()[(starIndex * 4) + 3];
        if (alpha >= 100.0f * this.drawScale * this.drawScale) {
            this.starPaint2.setAlpha((int) alpha);
            this.starPaint2.setColor(this.skyData.getGlowColor(starsArray.getSpecTypeCodes()[starIndex]));
            float glowSize = starsArray.getXyr()[(starIndex * 4) + 2];
            // Adds a per-star shift of angleStep × parallax to x; drawFrame sets angleStep to 0,
            // so frames drawn through it use the stored x unchanged.
            float x = starsArray.getXyr()[starIndex * 4] + (this.angleStep * starsArray.getParallax()[starIndex]);
            float y = starsArray.getXyr()[(starIndex * 4) + 1];
            canvas.drawCircle(x, y, glowSize, this.starPaint2);
            // One label per 50x50 pixel cell
            int cellIndex = ((int) (x / 50.0f)) + (this.gridWidth * ((int) (y / 50.0f)));
            // Labels are skipped entirely when labels are off, when the star is the selected one,
            // or when its label flag is already cleared.
            if (!drawLabels || starsArray.getSelected()[starIndex] || !starsArray.drawLabels[starIndex]) {
                return;
            }
            if (!this.drawnCells.contains(cellIndex)) {
                TextLabelDrawer.drawScaledText(canvas, (glowSize / 2.0f) + x, y, glowSize, starsArray.getNames()[starIndex], this.labelRadius, labelPaint, this.labelSize);
                this.drawnCells.add(cellIndex);
                return;
            }
            // A second star whose label falls in an occupied cell loses its label flag, so it is
            // skipped at the earlier check from then on. For example, x=120 and y=260 map to cell
            // 2 + gridWidth×5, with gridWidth acting as the row stride.
            starsArray.clearDrawLabel(starIndex);
        }
    }

    /**
     * Paints in a fixed order, with later calls drawn over earlier ones. Background layers,
     * reference circles, constellations, stars and objects come first, then the horizontal grid,
     * path and layers, then the star, cloud and landscape layers, the horizon and the compass, and
     * the popup last.
     */
    @Override
    void drawSky(Canvas canvas) {
        int i;
        // The occupied-label cells start empty each frame, so the label thinning in drawStar
        // applies within a single frame only.
        this.drawnCells.clear();
        // While the focus controller has a path type, all sky content in this block is skipped.
        // Only the horizontal grid, the path and the layers drawn after it remain.
        if (!(this.focusController.getPathType() != null)) {
            if (this.projection.isBelowCutoff() || !this.atmosphereOn2) {
                this.drawHandler.drawIfVisible(canvas, this.atmosphereFlag, this.projection);
            }
            if (this.projection.isBelowCutoff() || !this.atmosphereOn2) {
                this.constellationLayer.drawIfVisible(canvas, this.constellationArtsVisible, this.projection);
            }
            drawCelestialLabel(canvas, this.skyData.eclipticArray, this.context.getResources().getString(R.string.Ecliptic), this.isFlipped, this.eclipticPaint, false);
            drawCelestialLabel(canvas, this.skyData.celestialEquatorArray, this.context.getResources().getString(R.string.CelestialEquator), this.showMoon, this.eclipticLabelPaint, false);
            drawHourLabels(canvas, this.skyData.equatorialGridArray, this.skyData.lineCount, this.context.getResources().getString(R.string.EmptyString), this.showConstellations, this.hourLabelPaint);
            // This gate repeats the one for the galactic plane and is mirrored in refreshView. The
            // constellation names and lines are hidden only when atmosphereVisible and
            // atmosphereOn are both true and the projection is not below its cutoff.
            if (!this.atmosphereVisible || this.projection.isBelowCutoff() || !this.atmosphereOn) {
                drawCelestialLabel(canvas, this.skyData.galacticPlaneArray, this.context.getResources().getString(R.string.GalacticPlane), this.showConstellations2, this.bluePaint, true);
            }
            if (!this.atmosphereVisible || this.projection.isBelowCutoff() || !this.atmosphereOn) {
                // Constellation names need both showLabels and a non-zero focusIndex; refreshView
                // uses the same focusIndex test when preparing them.
                drawComets(canvas, this.skyData.constellationNamesArray, this.showLabels && this.focusIndex != 0, this.constellationPaint);
                drawLines(canvas, this.skyData.constellationLinesArray, this.showGrid, this.constellationLinePaint);
            }
            drawLabels(canvas, this.skyData.starArray);
            // Custom objects, markers, grid and items are drawn only when the projection is below
            // cutoff or the atmosphere is off.
            if (this.projection.isBelowCutoff() || !this.atmosphereOn) {
                drawCustomObjects(canvas);
                drawMarkers2(canvas);
                drawGrid(canvas);
                drawMarkers(canvas);
                drawItems(canvas);
            }
        }
        // The horizontal grid and the focus path are drawn outside the path-type gate, so they
        // stay visible while a path is shown.
        drawLabeledLines(canvas, this.skyData.horizontalGridArray, this.skyData.columnCount, this.context.getResources().getString(R.string.EmptyString), this.dirtyFlag, this.cometPaint2);
        this.focusController.drawPath(canvas, this.projection);
        drawLayers(canvas);
        if (!(this.focusController.getPathType() != null) && (this.projection.isBelowCutoff() || !this.atmosphereOn)) {
            drawMoonPhase(canvas);
        }
        drawSelectedObject(canvas);
        if (this.skyModel.getPendingObjects().size() > 0) {
            // Orbits are drawn only while the model has pending objects; refreshView calls onReset
            // under the same condition.
            drawPlanetOrbits(canvas);
        }
        if (this.hasExtraLayer) {
            this.cloudLayer.draw(canvas, this.atmosphereActive);
        }
        // The star layer is drawn after the constellation and object layers, and the
        // animationHandler layer is drawn after it, so the latter covers both.
        this.starLayer.draw(canvas, this.atmosphereActive);
        // Lighting is applied to the animation handler only when the atmosphere is on, just before
        // it is drawn with the same flag.
        if (this.atmosphereOn) {
            this.animationHandler.applyLighting(this.projection, true);
        }
        this.animationHandler.draw(canvas, this.atmosphereOn);
        drawCelestialLabel(canvas, this.skyData.horizonArray, this.context.getResources().getString(R.string.Horizon), true, this.accentPaint, false);
        drawCompass2(canvas);
        // The popup is drawn only when it exists, is enabled and the object list exists. The
        // selected index, stored in i inside the condition, must be below the list capacity, which
        // guards the getX/getY reads.
        if (!(this.celestialObjectPopupWindow == null || !this.celestialObjectPopupWindow.getPopupEnabled() || this.celestialObjectList == null || (i = this.selectedIndex) >= this.celestialObjectList.getCapacity())) {
            this.celestialObjectPopupWindow.drawObject(canvas, this.celestialObjectList.getX(i), this.celestialObjectList.getY(i), this.celestialObjectList.getVisibility(i), 0.0f, this.glowSize, this.scaleX, this.scaleY);
        }
        drawObjectInfo(canvas);
    }

    /**
     * Recentres the projection on the chosen coordinates and normalises the centre; the boolean
     * argument is not used.
     */
    @Override
    public void onSelected(Coordinates coordinates, boolean z) {
        this.skyModel.setProjectionCenterVector(coordinates);
        this.skyModel.normalizeProjectionCenter();
    }

    @Override
    protected void prepareFrame(float celestialX) {
        super.prepareFrame(celestialX);
        // labelRadius = clamp(√zoom + 4, 4, 10) × 6, so it ranges from 24 to 60. Zoom 4 gives
        // (2+4)×6 = 36, and any zoom of 36 or more gives 60.
        this.labelRadius = (float) (Math.min(10.0d, Math.max(4.0d, Math.pow((double) this.skyModel.getZoom(), 0.5d) + 4.0d)) * 6.0d);
    }

    /**
     * Rebuilds all projected state for the next frame. The steps are ordered so that
     * projection.updatePosition runs before the render-script constants, pixel distances, alphas
     * and layer updates that read the projection.
     */
    @Override
    public void refreshView() {
        // Stores the frame rate as 1000 / elapsed milliseconds; 40 ms gives 25. With zero elapsed
        // time the float result is infinite, and the int cast turns it into Integer.MAX_VALUE.
        this.degreeScale = (int) (1000.0f / ((float) (System.currentTimeMillis() - this.lastFrameTimeMillis)));
        this.lastFrameTimeMillis = System.currentTimeMillis();
        // The projection is shifted to π and π/2 on each refresh, the same pair resume passes to
        // setProjectionCenter, so dragging cannot move it away from those values between frames.
        this.skyModel.shiftProjection(3.1415927f, ((float) Math.PI / 2.0f));
        boolean z = true;
        this.showGrid2 = true;
        this.brightnessLimit = (float) Math.toRadians((double) this.horizonOffset);
        this.focusController.setAltitude(this.brightnessLimit);
        // A zoom of 0.5 gives toRadians(-1)/0.5 ≈ -0.0349, so viewRadius is negative and shrinks
        // in magnitude as zoom grows.
        this.viewRadius = ((float) Math.toRadians(-1.0d)) / this.skyModel.getZoom();
        this.projection.updatePosition(this.skyModel.getProjectionCenter(), this.skyModel.getProjectionCenterPixel(), this.baseFov * this.pixelScale * this.skyModel.getZoom());
        // Must follow updatePosition, because the script constants read the projection centre,
        // rotation and scales it has just set.
        setConstantFactorsRenderScript(this.skyData.saturationScript);
        this.baseScale = this.projection.getPixelDistance(this.skyData.solarSystemArray.getAzimuth(1), this.skyData.solarSystemArray.getAltitude(1));
        this.baseRadius = this.projection.getPixelDistance(this.skyData.solarSystemArray.getAzimuth(0), this.skyData.solarSystemArray.getAltitude(0));
        float scaleConstellationLabel = LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo));
        float scaleConstellationLabel2 = LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f;
        float scaleConstellationLabel3 = this.projection.getTargetScale() * LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 3.0f;
        // Clamps the constellation label size between 0.2× the base and 3 × targetScale × the
        // base. A base of 30 at target scale 0.1 gives a floor of 6 and a ceiling of 9, so the
        // size is 9; from target scale 1/3 upward the base size is kept.
        float clampFloat = clampFloat(scaleConstellationLabel, scaleConstellationLabel2, scaleConstellationLabel3);
        this.constellationPaint.setTextSize(clampFloat);
        this.constellationNamePaint.setTextSize(clampFloat);
        this.cloudPaint.setTextSize(clampFloat);
        setStarArrayRenderParameters(this.skyData.saturationScript);
        this.starLayer.refreshTextures();
        if (this.atmosphereOn) {
            this.animationHandler.drawLighting();
        }
        this.starLayer.copyProjectedData();
        if (this.atmosphereOn) {
            this.animationHandler.copyBuffers();
        }
        updateExposure();
        // Runs after updatePosition, so the alphas use this refresh's zoom, cutoff and target
        // scale.
        updateAlphas();
        this.drawHandler.refreshProjection();
        drawPendingLayer(this.skyData.starArray);
        // Per-object updates (brightness, minor planets, comets, satellites, meteor showers) are
        // skipped under the same atmosphere gate that hides those objects in drawSky.
        if (this.projection.isBelowCutoff() || !this.atmosphereOn2) {
            SymbolPainter.computeScale(this.projection);
            applyBrightness();
            updateMinorPlanets();
            refreshComets();
            updateSatellites();
            updateMeteorShowers();
        }
        // The same show flags that drawSky passes for these arrays are passed here, so preparation
        // and drawing stay in step.
        setSelectedObject(this.skyData.equatorialGridArray, this.showConstellations);
        clearTrailB(this.skyData.horizontalGridArray, this.dirtyFlag);
        setSelectedObject(this.skyData.eclipticArray, this.isFlipped);
        setSelectedObject(this.skyData.celestialEquatorArray, this.showMoon);
        clearTrailA(this.skyData.horizonArray, true);
        if (this.projection.isBelowCutoff() || !this.atmosphereOn) {
            updatePosition();
        }
        if (!this.atmosphereVisible || this.projection.isBelowCutoff() || !this.atmosphereOn) {
            this.constellationLayer.updateColorFilter(this.projection);
            setSelectedObject(this.skyData.galacticPlaneArray, this.showConstellations2);
            drawAnnotation(this.skyData.constellationLinesArray, this.showGrid);
            // z is false only when focusIndex is 0, which matches the test on the constellation
            // names in drawSky.
            if (this.focusIndex == 0) {
                z = false;
            }
            drawMarker(this.skyData.constellationNamesArray, z);
        }
        this.drawHandler.updateColorFilter(this.projection);
        this.skyData.starArray.copyToTarget();
        this.focusController.setHighlightEnabled(this.highlightEnabled);
        this.starLayer.updateAttenuationColors();
        resetZoom();
        // The canvasHeight object is moved to the selected object's projected position, but only
        // while the index is inside the list capacity.
        if (this.skyModel.getSelectedObject() != null && this.celestialObjectList != null && this.selectedIndex < this.celestialObjectList.getCapacity()) {
            this.canvasHeight.setPosition(this.celestialObjectList.getX(this.selectedIndex), this.celestialObjectList.getY(this.selectedIndex), this.celestialObjectList.getVisibility(this.selectedIndex));
        }
        if (this.skyModel.getPendingObjects().size() > 0) {
            onReset();
        }
    }

    /**
     * Reloads the landscape only when the handler is missing or the type has changed. In either
     * case, the chosen type's height is saved as the zenith observer elevation and applied to the
     * observer.
     */
    @Override
    void setLandscapeType(LandscapeType landscapeType) {
        LandscapeType currentType;
        if (!(this.animationHandler == null || (currentType = this.landscapeType) == null || !currentType.equals(landscapeType))) {
            return;
        }
        this.landscapeType = landscapeType;
        this.animationHandler.attachRenderScript(this.skyData.renderScript, this.skyData.saturationScript);
        // Only LandscapeBlack loads a bitmap and mesh; any other type skips the switch but still
        // updates the mask and the elevation below.
        switch (landscapeType) {
            case LandscapeBlack:
                this.skyData.getRangeSmall().loadResource(this.context, R.drawable.landscape_black);
                SkyLightingDrawer landscapeMesh = this.animationHandler;
                Bitmap bitmap = this.skyData.getRangeSmall().getBitmap();
                ObjectCoordinatesManager objectCoordinatesManager = this.skyData;
                // 1.5707964 is π/2; the bitmap and both render scripts come from the same skyData.
                landscapeMesh.setupWithBitmap(bitmap, 64, 32, 32, 1.0f, 1.5707964f, objectCoordinatesManager.renderScript, objectCoordinatesManager.saturationScript);
                break;
        }
        this.starLayer.updateLandscapeMask(this.animationHandler);
        SliderSetting.ObserverElevationZenith.saveValue(this.prefs, landscapeType.getHeight());
        this.observer.setGeoElevation(landscapeType.getHeight());
    }

    /**
     * Measures the view's angular span by projecting three points along the middle row: the left
     * edge, the centre and the right edge. The centre-to-edge angles are summed, and the result is
     * written into the shared fovDegrees array, which is returned without copying and is
     * overwritten on the next call.
     */
    @Override
    public float[] getFOV() {
        this.projection.projectPoint(0.0f, (float) (this.canvasWidth / 2), this.fovStartPoint);
        SkyViewBase skyViewBase = this.projection;
        int i = this.frameCounter;
        skyViewBase.projectPoint((float) (i / 2), (float) (this.canvasWidth / 2), this.cachedAlpha);
        this.projection.projectPoint((float) i, (float) (this.canvasWidth / 2), this.deltaVector);
        float[] fArr = this.fovStartPoint;
        float f = fArr[0];
        float f2 = fArr[1];
        float[] fArr2 = this.cachedAlpha;
        float centralAngleFloat = CoordinateMath.centralAngleFloat(f, f2, fArr2[0], fArr2[1]);
        float[] fArr3 = this.deltaVector;
        float f3 = fArr3[0];
        float f4 = fArr3[1];
        float[] fArr4 = this.cachedAlpha;
        // Summing the two halves gives the span in radians, even when the two sides differ in
        // size.
        float centralAngleFloat2 = centralAngleFloat + CoordinateMath.centralAngleFloat(f3, f4, fArr4[0], fArr4[1]);
        // aspectRatio = √((canvasWidth/frameCounter)² + 1), the ratio of the diagonal to the
        // horizontal extent. With frameCounter 1000 and canvasWidth 500 it is √1.25 ≈ 1.118, so
        // the size factor covers the diagonal.
        this.aspectRatio = (float) Math.sqrt(Math.pow((double) (((float) this.canvasWidth) / ((float) this.frameCounter)), 2.0d) + 1.0d);
        float f5 = this.aspectRatio * centralAngleFloat2;
        this.projection.setSizeFactor(f5);
        float[] fArr5 = this.fovDegrees;
        // Converts to degrees (57.295776 per radian). The second entry scales the span by the
        // extent ratio: a span of 1 rad gives 57.3° and, at a ratio of 0.5, 28.6°.
        fArr5[0] = centralAngleFloat2 * 57.295776f;
        fArr5[1] = ((float) this.canvasWidth) * 57.295776f * centralAngleFloat2 / ((float) this.frameCounter);
        this.projection.copyCoords(fArr5);
        return this.fovDegrees;
    }

    /**
     * Records whether selection is pending. When it turns on and an object is selected, the view
     * centres on that object's position at the model's current time.
     */
    @Override
    public void onStateChanged(boolean z) {
        this.awaitingSelection = z;
        if (this.skyModel.getSelectedObject() != null && z) {
            Coordinates coordinates = new Coordinates();
            Coordinates objectPosition = this.skyModel.getSelectedObject().getPosition(this.skyModel.getDateTime());
            CelestialMath.computePositionFromPoint(this.skyModel.getDateTime(), objectPosition, coordinates, this.skyData.getRenderer());
            this.skyModel.setProjectionCenterVector(coordinates);
            this.skyModel.normalizeProjectionCenter();
            this.awaitingSelection = true;
        }
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        float f;
        super.onSizeChanged(i, i2, i3, i4);
        // In portrait (height greater than width), the bound comes from the left edge at
        // mid-height; otherwise it comes from the centre column 30 dp below the top.
        if (i2 > i) {
            f = this.projection.projectX(0.0f, this.canvasWidth / 2.0f);
        } else {
            f = this.projection.projectX((float) (this.frameCounter / 2), (float) ((int) (this.context.getResources().getDisplayMetrics().density * 30.0f)));
        }
        // minZoom = 0.4 × (π/2 − f)/(π/2) × 0.95. With f = 0.5236 (30°) this gives 0.4 × 0.667 ×
        // 0.95 ≈ 0.253, and maxZoom ≈ 0.76. Once f reaches π/2 the bounds are zero or negative.
        this.minZoom = (0.4f * (1.5707964f - f)) / 1.5707964f * 0.95f;
        this.maxZoom = this.minZoom * 3.0f;
        // Applies the new minimum immediately and recentres the pixel centre on the view middle.
        this.skyModel.setZoom(this.minZoom, true, false, false);
        this.skyModel.setCenterPixel(this.frameCounter / 2, this.canvasWidth / 2);
    }

    /**
     * Handles taps, one-finger drags and two-finger pinches. fovStart and panSpeed hold the latest
     * touch x and y, while zoomFactor and dimAlpha hold the previous ones, so each move works from
     * the step since the last event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touch is ignored and reported unhandled until isFirstLayout is set; resume clears it.
        if (!this.isFirstLayout) {
            return false;
        }
        // Masks off the pointer index, so 0 is down, 1 is up, 2 is move, 5 is a secondary pointer
        // down and 6 is a secondary pointer up.
        int action = motionEvent.getAction() & 255;
        if (action != 0) {
            if (action == 1) {
                float projectX = this.projection.projectX(this.fovStart, this.panSpeed);
                if (!this.tapDetector.isTapped() && this.tapDetector.isStationary() && !this.awaitingSelection && !this.isLoading && this.skyModel.getSelectedObject() == null) {
                    // A stationary tap whose projected value is at or above horizonTilt searches
                    // for objects at the touch point, at the current pixel scale.
                    if (projectX >= this.horizonTilt) {
                        computeVisibleSet();
                        this.overlayRenderer.search(this.fovStart, this.panSpeed, this.currentPixelScale, false, false);
                    } else if (this.skyModel.getSelectedObject() != null) {
                        this.skyModel.selectObject(null, null);
                    }
                    this.activePointer = 0;
                }
                this.tapDetector.onTap();
                return true;
            } else if (action != 2) {
                if (action == 5) {
                    // The finger spread when the pinch starts and the zoom at that moment are the
                    // reference for each later move. The midpoint is taken only when the fingers
                    // are more than 10 px apart.
                    this.brightnessScale = getPinchDistance(motionEvent);
                    this.activePointer = 2;
                    this.pinchStartZoom = this.skyModel.getZoom();
                    this.dragging = true;
                    if (this.brightnessScale > 10.0f) {
                        computeMidpoint(this.centerPoint, motionEvent);
                    }
                    return true;
                } else if (action != 6) {
                    return true;
                } else {
                    // Lifting the second finger stops both panning and pinching until a new down
                    // event sets activePointer again.
                    this.activePointer = 0;
                    return true;
                }
            } else if (!this.tapDetector.isLongPress()) {
                return true;
            } else {
                // Moves are ignored unless a pointer mode is active: 1 for drag, 2 for pinch.
                int i = this.activePointer;
                if (i == 0) {
                    return true;
                }
                if (i == 2) {
                    float pinchDistance = getPinchDistance(motionEvent);
                    if (pinchDistance > 10.0f) {
                        // Zoom scales linearly with the spread. Starting at 200 px and zoom 0.4, a
                        // spread of 300 px gives 0.6, which is then clamped to the
                        // minZoom..maxZoom range.
                        float pow = (float) (((double) this.pinchStartZoom) * Math.pow((double) (pinchDistance / this.brightnessScale), 1.0d));
                        this.tapDetector.addDistance(motionEvent.getX() - this.zoomFactor, motionEvent.getY() - this.dimAlpha);
                        this.azimuthOffset = pow - this.lastZoomDrag;
                        this.zoomFactor = this.fovStart;
                        this.dimAlpha = this.panSpeed;
                        // Returns before the last-position update at the end, so a pinch move
                        // keeps the previous touch point unchanged.
                        this.skyModel.setZoomClamped(pow, true, false, this.minZoom, this.maxZoom);
                        return true;
                    }
                }
                this.fovStart = motionEvent.getX();
                this.panSpeed = motionEvent.getY();
                // A pinch closer than 10 px falls through to here and is treated as a drag.
                this.dragDeltaX = this.fovStart - this.zoomFactor;
                this.dragDeltaY = this.panSpeed - this.dimAlpha;
                this.tapDetector.addDistance(this.dragDeltaX, this.dragDeltaY);
                // Panning starts only in one-finger mode and only once the tap detector no longer
                // reports the touch as stationary.
                if (this.activePointer == 1 && !this.tapDetector.isStationary()) {
                    this.dragging = true;
                    this.autoRefresh = false;
                    this.skyModel.panCenter(this.dragDeltaX, this.dragDeltaY);
                    Log.d("Dist", Math.sqrt(Math.pow(this.frameCounter / 2.0d - this.skyModel.getProjectionCenterPixel().x, 2.0d) + Math.pow(this.canvasWidth / 2.0d - this.skyModel.getProjectionCenterPixel().y, 2.0d)) + " " + this.skyModel.getZoom());
                    this.centerPoint2.set(this.skyModel.getProjectionCenterPixel());
                }
            }
        } else {
            this.tapDetector.onPointerMoved(motionEvent.getX(), motionEvent.getY());
            this.fovStart = motionEvent.getX();
            this.panSpeed = motionEvent.getY();
            this.activePointer = 1;
            float[] fArr = new float[2];
            this.projection.unprojectPoint(0.0f, ((float) Math.PI / 2.0f), fArr);
            // The sign is -1 when the touch lies above the projected point at π/2, and +1
            // otherwise.
            int i2 = fArr[1] > this.panSpeed ? -1 : 1;
            float abs = Math.abs(this.projection.projectX(this.fovStart, this.panSpeed));
            // With a projected magnitude of 0.5, observerLatitude = ±1/(1.5708 − 0.5) ≈ ±0.934.
            this.observerLatitude = ((float) i2) / (1.5707964f - (1.5707964f - abs < 0.001d ? 0.001f : abs));
        }
        // Each handled event ends by storing the current point as the previous one for the next
        // move's deltas.
        this.zoomFactor = this.fovStart;
        this.dimAlpha = this.panSpeed;
        return true;
    }

    @Override
    public void resume() {
        // Touch is off before super.resume() runs, so the card shows no tip about tapping.
        this.isFirstLayout = false;
        super.resume();
        // Every resume resets the view to centre π, π/2 at zoom 0.3, without checking it against
        // the pinch range.
        this.skyModel.setProjectionCenter(Math.PI, 1.5707963267948966d, 0.0d, true);
        this.skyModel.setZoom(0.3f, true, false, false);
        this.skyModel.setCenterPixel(this.frameCounter / 2, this.canvasWidth / 2);
        this.centerPoint2.set(this.skyModel.getProjectionCenterPixel());
        this.showFps = false;
    }

    /**
     * A null key or a missing model changes nothing. An empty key makes every key-specific branch
     * below run, so it reloads the Milky Way, landscape, text sizes and observer data in one pass.
     */
    @Override
    void applyPreferences(SharedPreferences sharedPreferences, String str) {
        if (str != null && this.skyModel != null) {
            // Setting value 4, or any value outside the listed cases, leaves frameRate as it was.
            switch (sharedPreferences.getInt(TimeSliderView.preferenceKey, 0)) {
                case 0:
                    this.frameRate = 1.0f;
                    break;
                case 1:
                    this.frameRate = 10.0f;
                    break;
                case 2:
                    this.frameRate = 100.0f;
                    break;
                case 3:
                    this.frameRate = 1000.0f;
                    break;
                case 5:
                    this.frameRate = 0.01f;
                    break;
            }
            this.drawEnabled = FeatureFlags.isEnabled(this.context);
            this.hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(this.context);
            // These flags are fixed in this view whatever the stored preferences say.
            this.dirtyFlag = false;
            this.showConstellations = false;
            this.isFlipped = true;
            this.isPinching2 = true;
            this.drawAll = false;
            this.showMoon = true;
            this.atmosphereFlag = sharedPreferences.getBoolean("preferenceShowMilkyWay", true);
            this.showConstellations2 = sharedPreferences.getBoolean("preferenceShowGalacticPlane", false);
            this.showGrid3 = sharedPreferences.getBoolean("preferenceShowStarLabels", true);
            this.hasItems = sharedPreferences.getBoolean("preferenceShowMeteorShowers", false);
            this.showDeepSky = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabels", false);
            this.brightnessEnabled = sharedPreferences.getBoolean("preferenceShowDeepSky", true);
            this.currentSize = 1;
            updateToggles(false, true);
            this.showCompass = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabels", true);
            this.labelMode2 = 1;
            this.labelMode = 1;
            setConstellationLabels(0);
            this.showGrid = sharedPreferences.getBoolean("preferenceShowConstellationLines", true);
            this.constellationArtsVisible = sharedPreferences.getBoolean("preferenceShowConstellationArts", false);
            setShowLandscape(true);
            setShowAtmosphere(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
            // The realistic moon brightness setting is read only while atmosphereOn2 is true;
            // otherwise atmosphereEnabled is forced off.
            if (!this.atmosphereOn2) {
                this.atmosphereEnabled = false;
            } else {
                this.atmosphereEnabled = sharedPreferences.getBoolean("preferenceRealisticMoonBrightness", false);
            }
            this.hasExtraLayer = false;
            this.highlightEnabled = this.atmosphereActive;
            this.isDragging = false;
            this.drawNames = false;
            this.showDeepSky3 = false;
            this.brightness = 20.0f;
            this.invertBrightness = false;
            this.pendingFlag = true;
            this.showGrid3 = true;
            this.horizonOffset2 = 6.0f;
            this.fovDegrees2 = SliderSetting.MarkerLinesAlpha.getValue(sharedPreferences);
            this.flipX = true;
            this.showLabels = sharedPreferences.getBoolean("ShowLabels", true);
            // Turning on "show stars during day" clears atmosphereVisible, which makes the
            // galactic plane and constellation gates in refreshView and drawSky pass.
            this.atmosphereVisible = !sharedPreferences.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);
            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.AbsoluteStarSizeFactor, typedValue, true);
            // The star size passed to the projection is half the resource factor; a factor of 2.0
            // gives 1.0.
            float f = typedValue.getFloat() * 0.5f * 1.0f;
            float value = SliderSetting.LightPollutionZenith.getValue(sharedPreferences);
            float value2 = SliderSetting.HazeBrightnessZenith.getValue(sharedPreferences);
            float value3 = SliderSetting.StarFieldDepthZenith.getValue(sharedPreferences);
            this.isPinching = true;
            this.panX = this.observer.getGeoElevation();
            this.astroEngine.setElevation(this.panX);
            this.atmosphereModel.setElevation(this.panX);
            // The light-pollution slider is divided by 10, so 35 becomes 3.5. The same value goes
            // to the atmosphere model and the projection's tilt factor.
            this.astroEngine.setPollution((double) (value / 10.0f));
            this.astroEngine.setHaze((double) value2);
            this.atmosphereModel.setPollution((double) (value / 10.0f));
            this.atmosphereModel.setHaze((double) value2);
            this.scaleY = 1.0f;
            this.scaleX = 1.0f;
            SkyViewBase skyViewBase2 = this.projection;
            // Without a projection, the projection settings, Milky Way and landscape setup are
            // skipped for this call.
            if (skyViewBase2 != null) {
                skyViewBase2.setScale(1.0f, 1.0f);
                this.projection.setMagnitudeBoost(this.invertBrightness);
                this.projection.setStarSize(this.context, f);
                this.projection.setMagnitudeFactor(0.7f);
                this.projection.setTiltFactor(value / 10.0f);
                this.projection.setFovAdjusted(this.atmosphereVisible);
                this.projection.setSunAltitude(value3);
                this.projection.setZoomExponent(0.0f);
                this.projection.refresh();
                this.projection.setMagnitudes(this.horizonOffset2, this.skyModel.getMagnitudeLimitStars(), 1.0f, this.skyModel.getMagnitudeLimitDeepSky());
                // The Milky Way type is reset to optical only on a full reload or when its own
                // option key changes.
                if (str.length() == 0 || str.equals(SpinnerPreference.currentMilkyWayOption(this.context).getPreferenceKey())) {
                    setMilkyWayType(MilkyWayType.MilkyWayOptical);
                }
                SkyFilterDrawer skyFilterDrawer = this.drawHandler;
                if (skyFilterDrawer != null) {
                    skyFilterDrawer.setBrightness(SliderSetting.MilkyWayBrightnessZenith.getValue(sharedPreferences));
                }
                if (str.length() == 0 || str.equals(SpinnerPreference.currentLandscapeOption(this.context).getPreferenceKey())) {
                    setLandscapeType(LandscapeType.LandscapeBlack);
                }
            }
            if (!this.isLoading) {
                this.hasSavedState = false;
            }
            if (str.length() == 0 || str.equalsIgnoreCase(SliderSetting.LabelSizeDirectionsZenith.getKey()) || str.equalsIgnoreCase(SliderSetting.LabelSizeObjectsZenith.getKey()) || str.equalsIgnoreCase(SliderSetting.LabelSizeConstellationsZenith.getKey())) {
                updateTextSizes();
            }
            clearCacheEntries();
            if (str.length() == 0 || str.equals(SliderSetting.LightPollutionZenith.getKey()) || str.equals(SliderSetting.ObserverElevationZenith.getKey()) || str.equals(SpinnerPreference.currentMilkyWayOption(this.context).getPreferenceKey()) || str.equals(SpinnerPreference.currentLandscapeOption(this.context).getPreferenceKey()) || str.equals(SliderSetting.HazeBrightnessZenith.getKey())) {
                // This value differs from any zoom that drawFrame records there, and onItemChanged
                // then rebuilds the observer-dependent data.
                this.cachedAngle = -1000.0f;
                onItemChanged(this.observer, false);
            }
            Log.d("SkyView:onSharedPreferenceChanged", "end");
        }
    }

    /**
     * Fills the render script's per-frame constants from the current projection centre, observer
     * latitude and view size. Sines and cosines are computed here once per refresh.
     */
    @Override
    void setConstantFactorsRenderScript(ImageFilterScript imageFilterScript) {
        imageFilterScript.setCenterLongitude((float) this.skyModel.getProjectionCenter().getLongitude());
        imageFilterScript.setCenterPixelX(this.projection.getCenter().x);
        imageFilterScript.setCenterPixelY(this.projection.getCenter().y);
        imageFilterScript.setViewRotation(this.projection.getViewRotation());
        imageFilterScript.setSinCenterLatitude((float) Math.sin(this.skyModel.getProjectionCenter().getLatitude()));
        imageFilterScript.setCosCenterLatitude((float) Math.cos(this.skyModel.getProjectionCenter().getLatitude()));
        imageFilterScript.setCosLatitude((float) Math.cos(this.skyModel.getLocation().getLatitude()));
        imageFilterScript.setSinLatitude((float) Math.sin(this.skyModel.getLocation().getLatitude()));
        imageFilterScript.setMaxZenithDistance(1.5865043f);
        imageFilterScript.setHorizonAngle(this.brightnessLimit);
        // The tilt offset is sent only when atmosphereActive is true; otherwise it is 0.
        imageFilterScript.setTiltOffset(this.atmosphereActive ? this.projection.getTiltOffset() : 0.0f);
        imageFilterScript.setMagnitudeScale((float) this.projection.getMagnitudeScale());
        // Pixel scale is multiplied by drawScale, which drawFrame sets to 1.
        imageFilterScript.setPixelScale(this.projection.getPixelScale() * this.drawScale);
        // frameCounter is sent as the width and canvasWidth as the height, the same x/y roles used
        // in getFOV and setCenterPixel.
        imageFilterScript.setWidth(this.frameCounter);
        imageFilterScript.setHeight(this.canvasWidth);
    }

    /**
     * Recentres on the view middle, then recomputes the FOV so the model's position array and zoom
     * follow the projection.
     */
    @Override
    public void setProjectionMode(int i) {
        this.dragging = false;
        this.helpShown = false;
        this.centerPoint2.set(this.frameCounter / 2, this.canvasWidth / 2);
        this.skyModel.setCenterPixel(this.frameCounter / 2, this.canvasWidth / 2);
        getFOV();
        // When the first entry of the projection's coordinate buffer is 0, the freshly computed
        // fovDegrees is used instead.
        if (this.projection.getCoordsBuffer()[0] == 0.0f) {
            this.skyModel.setPositionArray(this.fovDegrees);
        } else {
            this.skyModel.setPositionArray(this.projection.getCoordsBuffer());
        }
        // The model zoom takes the projection's target scale with a different flag pattern from
        // the other setZoom calls, and the projected scale is stored for the tap search in
        // onTouchEvent.
        this.skyModel.setZoom(this.projection.getTargetScale(), false, true, false);
        this.currentPixelScale = this.projection.getProjectedScale();
    }
}
