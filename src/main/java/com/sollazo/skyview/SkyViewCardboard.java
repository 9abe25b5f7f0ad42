/*
 * Renders the sky for a side-by-side stereo headset view. It draws the scene twice per frame, once
 * per eye, with opposite per-eye offsets, and pans the view from touch drags. Ten Cardboard
 * boolean preferences get defaults and are written to and read from an object stream in one fixed
 * order, so writePreferences and restorePreferences must change together. applyPreferences copies
 * settings into inherited fields. refreshView recomputes the projection and layer data that
 * drawFrame and drawSky then draw. updateClock advances the observer time by timeScale, which
 * onItemChanged derives from the timelapse setting and whether live mode is on.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.astronomy.CatalogObject;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Extinction;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.newlayout.CenteringAnimation;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DurationFieldType;

public class SkyViewCardboard
        extends SkyView {
    /**
     * Timelapse multiplier chosen by applyPreferences and onItemChanged; it reaches updateClock
     * only when onItemChanged copies it into timeScale in live mode.
     */
    private double timelapseFactor = 1.0;
    /**
     * Factor that updateClock multiplies elapsed wall-clock milliseconds by before adding them to
     * the observer time; it is 1.0 outside live mode.
     */
    private double timeScale = 1.0;
    /**
     * Thin stroke shared by constellation lines, constellation names and the grid, set once in the
     * constructor.
     */
    private final float baseStrokeWidth = 0.3F;
    private boolean timelapseEnabled = false;
    private TimeLapseMode viewMode = TimeLapseMode.Off;
    /**
     * Per-eye shift: the left eye uses +stereoOffset and the right eye uses -stereoOffset.
     * applyPreferences sets it to 25 or 0 from SimulateStellarDistancesCardboard, so at 0 both
     * eyes get no offset.
     */
    private float stereoOffset = 25.0F;
    // Whether simulated stellar distances give the two eyes different images.
    private boolean stereoEnabled = false;

    /**
     * Switches the base view into cardboard mode, hides tertiary comet elements and applies the
     * thin stroke before any preference or frame is processed.
     */
    public SkyViewCardboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCardboard(true);
        cometRenderer.setHideTertiary(true);
        constellationLinePaint.setStrokeWidth(baseStrokeWidth);
        constellationNamePaint.setStrokeWidth(baseStrokeWidth);
        gridPaint.setStrokeWidth(baseStrokeWidth);
        isReady2 = false;
    }

    /**
     * Writes the ten Cardboard defaults; each default matches the getBoolean fallback used in
     * writePreferences and applyPreferences.
     */
    public static void putDefaultPreferences(SharedPreferences.Editor editor) {
        editor.putBoolean("SimulateStellarDistancesCardboard", false);
        editor.putBoolean("SoundscapeCardboard", false);
        editor.putBoolean("ShowConstellationArtCardboard", false);
        editor.putBoolean("ShowDeepskyCardboard", true);
        editor.putBoolean("ShowLandscapeCardboard", true);
        editor.putBoolean("ShowConstellationLinesCardboard", false);
        editor.putBoolean("ShowLabelsCardboard", true);
        editor.putBoolean("ShowCloudsCardboard", false);
        editor.putBoolean("TimelapseCardboard", false);
        editor.putBoolean("preferenceRealisticMoonBrightnessCardboard", false);
    }

    /**
     * Reads exactly ten booleans in the order writePreferences writes them; a stream shorter than
     * that throws IOException after the earlier values are already in the editor, and this method
     * never commits the editor.
     */
    public static void restorePreferences(ObjectInputStream inputStream, SharedPreferences.Editor editor, int appVersion, int formatVersion)
            throws IOException {
        editor.putBoolean("SimulateStellarDistancesCardboard", inputStream.readBoolean());
        editor.putBoolean("SoundscapeCardboard", inputStream.readBoolean());
        editor.putBoolean("ShowConstellationArtCardboard", inputStream.readBoolean());
        editor.putBoolean("ShowDeepskyCardboard", inputStream.readBoolean());
        editor.putBoolean("ShowLandscapeCardboard", inputStream.readBoolean());
        editor.putBoolean("ShowConstellationLinesCardboard", inputStream.readBoolean());
        editor.putBoolean("ShowLabelsCardboard", inputStream.readBoolean());
        editor.putBoolean("ShowCloudsCardboard", inputStream.readBoolean());
        editor.putBoolean("TimelapseCardboard", inputStream.readBoolean());
        editor.putBoolean("preferenceRealisticMoonBrightnessCardboard", inputStream.readBoolean());
    }

    /**
     * Serializes the ten Cardboard flags in the order restorePreferences expects, using the same
     * fallbacks as putDefaultPreferences for missing keys.
     */
    public static void writePreferences(ObjectOutputStream outputStream, SharedPreferences prefs)
            throws IOException {
        outputStream.writeBoolean(prefs.getBoolean("SimulateStellarDistancesCardboard", false));
        outputStream.writeBoolean(prefs.getBoolean("SoundscapeCardboard", false));
        outputStream.writeBoolean(prefs.getBoolean("ShowConstellationArtCardboard", false));
        outputStream.writeBoolean(prefs.getBoolean("ShowDeepskyCardboard", true));
        outputStream.writeBoolean(prefs.getBoolean("ShowLandscapeCardboard", true));
        outputStream.writeBoolean(prefs.getBoolean("ShowConstellationLinesCardboard", false));
        outputStream.writeBoolean(prefs.getBoolean("ShowLabelsCardboard", true));
        outputStream.writeBoolean(prefs.getBoolean("ShowCloudsCardboard", false));
        outputStream.writeBoolean(prefs.getBoolean("TimelapseCardboard", false));
        outputStream.writeBoolean(prefs.getBoolean("preferenceRealisticMoonBrightnessCardboard", false));
    }

    @Override
    protected void updateAlphas() {
        // Without a projection no brightness or cutoff can be read, so every alpha keeps its
        // previous value.
        if (projection == null) {
            return;
        }
        float atmoAlpha = projection.getBrightnessFactor(2.0);
        double angle = projection.getCutoff();
        double fov = projection.getFieldOfView();
        // Label fade factor in 0..2: with cutoff 1e-7 the first term is 1, so a field of view of 5
        // gives 0.5 times 2, which is 1.0, and a field of view of 10 or more reaches the maximum
        // 2.0.
        double label = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1.0E-7D / angle) * fov / 10.0)) * 2.0;
        // Art fades with zoom: zoom 8 gives (4/8)^2 = 0.25, and any zoom up to 4 gives 1.
        double artScale = Math.pow(Math.min(1.0F, 4.0F / projection.getZoom()), 2.0);
        int artAlphaVal = (int) (SliderSetting.ConstellationArtsBrightness.getValue(prefs) * Math.pow(label, 1.0) * artScale);
        this.constellationLayer.setAlpha(clampInt(artAlphaVal, 0, 255));
        // Line and label alphas reach at most 100 (2.0 times 50).
        lineAlpha = (int) (Math.pow(label, 1.0) * 50.0);
        labelAlpha = (int) (Math.pow(label, 1.0) * 50.0);
        // Zoom is clamped to 0.6..1 before scaling, so at zoom 0.5 a label alpha of 100 becomes
        // 60.
        labelAlpha = (int) (labelAlpha * clampFloat(projection.getZoom(), 0.6F, 1.0F));
        this.constellationPaint.setAlpha(clampInt(labelAlpha, 0, 255));
        this.constellationLinePaint.setAlpha(clampInt(lineAlpha, 0, 255));
        this.constellationNamePaint.setAlpha(clampInt(lineAlpha, 0, 255));
        // The 0.3 power softens the atmosphere fade: atmoAlpha 0.5 keeps about 81% of twice the
        // LabelsAlpha slider.
        this.starPaint.setAlpha(clampInt((int) (SliderSetting.LabelsAlpha.getValue(prefs) * 2.0F * Math.pow(atmoAlpha, 0.3D)), 0, 255));
        this.cometPaint4.setAlpha(clampInt((int) (200.0F * atmoAlpha), 0, 255));
        this.cometLabelPaint.setAlpha(clampInt((int) (2.0F * SliderSetting.LabelsAlpha.getValue(prefs) * atmoAlpha), 0, 255));
        this.minorPlanetLabelPaint.setAlpha(clampInt((int) (230.0F * atmoAlpha), 0, 255));
        this.planetLabelPaint.setAlpha(clampInt((int) (Math.pow(atmoAlpha, 1.0D) * 230.0D), 0, 255));
        this.gridPaint.setAlpha(clampInt((int) (50.0F * atmoAlpha), 0, 255));
        this.cometPaint.setAlpha(clampInt((int) (1.5D * SliderSetting.LabelsAlpha.getValue(prefs) * Math.pow(atmoAlpha, 1.0D)), 0, 255));
        this.deepSkyLabelPaint.setAlpha(clampInt((int) (90.0F * atmoAlpha), 0, 255));
        // satelliteCount uses the same 50 times atmoAlpha formula as the grid alpha and the same
        // 0..255 clamp.
        this.satelliteCount = clampInt((int) (50.0F * atmoAlpha), 0, 255);
        // The six paints below all take the MarkerLinesAlpha slider value directly, truncated to
        // int and clamped to 0..255.
        this.eclipticPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(prefs), 0, 255));
        this.eclipticLabelPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(prefs), 0, 255));
        this.accentPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(prefs), 0, 255));
        this.bluePaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(prefs), 0, 255));
        this.cometPaint2.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(prefs), 0, 255));
        this.hourLabelPaint.setAlpha(clampInt((int) SliderSetting.MarkerLinesAlpha.getValue(prefs), 0, 255));
    }

    @Override
    protected void updateTextSizes() {
        // Label size sliders are loaded first because the scale calls below read them.
        LabelSizePrefs.loadLabelSizes(context,
                SliderSetting.LabelSizeObjects,
                SliderSetting.LabelSizeConstellations,
                SliderSetting.LabelSizeDirections);
        // Object labels are 0.3 times the dimension after the object-size scaling, shrinking them
        // for each half-screen eye view.
        planetLabelPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelPlanet)));
        minorPlanetLabelPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
        cometLabelPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelComet)));
        starPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.alertPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.deepSkyLabelPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelMeteorShower)));
        this.cometPaint.setTextSize(0.3F * LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
        // labelSize and labelScale are read back from the paints, so they must follow the
        // setTextSize calls above.
        labelSize = starPaint.getTextSize();
        labelScale = minorPlanetLabelPaint.getTextSize();
        // The FPS label is the only size set here without the 0.3 factor.
        fpsPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelFPS));
        eclipticPaint.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        accentPaint.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        bluePaint.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        cometPaint2.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        labelPaint.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        hourLabelPaint.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        telradPaint.setTextSize(0.3F * resources.getDimension(R.dimen.SkyViewLabelTelrad));
        directionPaint.setTextSize(0.3F * LabelSizePrefs.scaleDirectionLabel(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
    }

    @Override
    public void onPairChanged(boolean bound, boolean animate) {
        // Binding to the headset starts sensor tracking; unbinding stops it and restores the
        // manual view state.
        if (bound) {
            animating = true;
            // Without sensors the method returns after setting animating, so no zoom change,
            // tracker start or soundscape happens.
            if (!OrientationTracker.checkSensorsAvailable(context)) {
                return;
            }
            if (animate) {
                // The animated entry fixes zoom at 1.3 and raises the star and deep-sky magnitude
                // limits by 3, deeper than the limits applyPreferences sets.
                skyModel.setZoom(1.3F, false, false, true);
                projection.setTargetScale(1.3F);
                projection.setMagnitudes(horizonOffset2,
                        skyModel.getMagnitudeLimitStars() + 3.0F,
                        skyModel.getLabelLimitStars(),
                        skyModel.getMagnitudeLimitDeepSky() + 3.0F);
            }
            cachedAngle = skyModel.getZoom();
            orientationTracker.start(context, observer, geoLocation, sensorDelay);
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setPopupEnabled(isReady, false);
            }
            if (soundScapeEnabled && !isLoading) {
                SoundScapeManager rs = soundScape;
                rs.setPlayer(context,
                        AmbientSoundFactory.createEveningSoundscape(context, skyModel));
                if (celestialObjectPopupWindow != null) {
                    celestialObjectPopupWindow.addListener(rs.getPlayer());
                }
                rs.registerAndRefresh();
                // The soundscape starts only when the soundscape is enabled and nothing is loading.
                // The popup gets the player before registerAndRefresh.
                computeVisibleSet();
            }
            isAnimating = true;
            prepareFrame(skyModel.getZoom());
        } else {
            // The unbound branch releases the sound player and the tracker first, then recenters
            // and zeroes distance and glow.
            soundScape.unregisterPlayer();
            orientationTracker.stop();
            skyModel.normalizeProjectionCenter();
            skyModel.setDistance(0.0F);
            // The current projection azimuth and altitude are stored in lastJulianDay and
            // lastLatitude, the same fields drawFrame updates after a refreshed frame.
            lastJulianDay = skyModel.getProjectionAz();
            lastLatitude = skyModel.getProjectionAlt();
            glowSize = 0.0F;
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setPopupEnabled(isReady, false);
                celestialObjectPopupWindow.removeListener(soundScape.getPlayer());
            }
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Clears the whole canvas to opaque black (ARGB 0xFF000000) before either eye is drawn.
        canvas.drawColor(-16777216);
        canvasHeight.setZoomed(false);
        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.setSuppressed(false);
        }
        // Fixed label offset and draw scale for the stereo view; drawBodyImage reads drawScale.
        labelOffsetX = 5.0F;
        drawScale = 0.3F;
        // Left eye
        canvas.save();
        // angleStep carries the eye offset into drawSky, where it scales the popup placement
        // through angleStep * minorFovLimit.
        angleStep = stereoOffset;
        // Each eye is drawn clipped to the rectangle from the origin to frameCounter by
        // canvasWidth; save and restore keep the clip and translation of one eye from leaking into
        // the other.
        canvas.clipRect(0, 0, frameCounter, canvasWidth);
        skyData.saturationScript.setScale(angleStep);
        drawSky(canvas);

        InfoOverlay overlay = celestialObjectOverlay;
        if (overlay != null) {
            overlay.drawOverlay(canvas);
        }
        canvas.restore();
        // Right eye, shifted to the other half of the screen
        canvas.save();
        angleStep = -stereoOffset;
        // Shifts the right eye by frameCounter / 0.49 * 0.51; for frameCounter 490 the shift is
        // 510 pixels.
        canvas.translate(frameCounter / 0.49F * 0.51F, 0.0F);
        canvas.clipRect(0, 0, frameCounter, canvasWidth);
        skyData.saturationScript.setScale(angleStep);
        skyData.saturationScript.setScale(0.0F);
        drawSky(canvas);

        InfoOverlay overlay2 = celestialObjectOverlay;
        if (overlay2 != null) {
            overlay2.drawOverlay(canvas);
        }
        canvas.restore();
        // showGrid2 is set by refreshView; when it is set, the observer copy, mode, azimuth,
        // altitude and zoom are recorded only after both eyes are drawn.
        if (showGrid2) {
            isAnimating = false;
            lastLabel = observer.copy();
            lastIndex = skyModel.getMode();
            lastJulianDay = skyModel.getProjectionAz();
            lastLatitude = skyModel.getProjectionAlt();
            cachedAngle = skyModel.getZoom();
        }
    }

    @Override
    protected void drawBodyImage(Canvas canvas, CatalogObject obj, int slot,
                                 float x, float y, float scale, ColorFilter filter,
                                 double intensity, double gamma) {
        float mag;
        // Objects smaller than brightnessLimit, which refreshView sets from horizonOffset in
        // radians, or with no color filter draw no image.
        if (obj.getSize() < brightnessLimit || filter == null) {
            return;
        }
        if (highlightEnabled) {
            // With highlightEnabled the magnitude is first corrected for extinction at the
            // object's altitude before it becomes a brightness.
            mag = Extinction.correctMagnitude(obj.getAltitude(), obj.getMagnitude(), projection.getExtinction());
            mag = projection.computeBrightness(mag);
        } else {
            mag = projection.computeBrightness(obj.getMagnitude());
        }
        // Brightness 20 at drawScale 0.3 gives 0.3; brightness 40 would give 0.6 and is capped at
        // 0.5.
        float scaled = mag / 20.0F * drawScale;
        if (scaled > 0.5F) {
            scaled = 0.5F;
        }
        // With scaled 0.3, scale 1, gamma 1 and intensity 100, alpha is 330, later clamped to 255;
        // anything below 10 is skipped and leaves alphaArray untouched.
        int alpha = (int) (Math.pow((11.0F * scaled) / scale, gamma) * intensity);
        if (alpha < 10) {
            return;
        }
        alphaArray[slot] = scaled;
        glowPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
        glowPaint.setColorFilter(filter);
        canvas.save();
        // Scaling about (x, y) and offsetting the bitmap by glowRadius keeps the image centered on
        // the object's point.
        canvas.scale(scaled, scaled, x, y);
        Bitmap bitmap = obj.getBitmap(skyData);
        canvas.drawBitmap(bitmap, x - skyData.glowRadius, y - skyData.glowRadius, glowPaint);

        canvas.restore();
    }

    @Override
    protected void updateClock() {
        // Elapsed wall-clock time is multiplied by timeScale: 40 ms at timeScale 100 adds 4000 ms
        // of sky time; the product is cast to int.
        long now = System.currentTimeMillis();
        long timeDrift = now - lastFrameTime2;
        lastFrameTime2 = System.currentTimeMillis();
        observer.addField(DurationFieldType.millis(), (int) (timeDrift * timeScale));
        skyModel.setDateAndRefresh(observer);
        clearCache();
        // lastFrameTime follows observer time and is moved only after a jump of more than one
        // second.
        if (Math.abs(observer.getMillis() - lastFrameTime) > 1000L) {
            lastFrameTime = observer.getMillis();
            skyModel.setDateAndRefresh(observer);
        }
        refresh();
    }

    @Override
    protected void drawSky(Canvas canvas) {
        // drawnCells is cleared per call, so each eye's drawSky starts with no occupied cells.
        drawnCells.clear();
        // With a focus path active, most layers are skipped and only the ecliptic is drawn, and
        // only when dirtyFlag is false.
        boolean focused = focusController.getPathType() != null;
        boolean hasExtra = false;
        if (!focused) {
            // Many layers draw only when the projection is below its cutoff or the atmosphere is
            // off.
            if (projection.isBelowCutoff() || !atmosphereOn2) {
                drawHandler.drawIfVisible(canvas, atmosphereFlag, projection);
            }
            if (!(focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2)) {
                constellationLayer.drawIfVisible(canvas, constellationArtsVisible, projection);
            }
            drawCelestialLabel(canvas, skyData.horizonArray, context.getResources().getString(R.string.Horizon), isPinching2, accentPaint, true);
            drawCelestialLabel(canvas, skyData.eclipticArray, context.getResources().getString(R.string.Ecliptic), isFlipped, eclipticPaint, true);
            if (projection.isBelowCutoff() || !atmosphereOn) {
                drawCelestialLabel(canvas, skyData.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), showConstellations2, bluePaint, true);
            }
            if (projection.isBelowCutoff() || !atmosphereOn2) {
                drawComets(canvas, skyData.constellationNamesArray, showLabels && focusIndex != 0, constellationPaint);
                drawLines(canvas, skyData.constellationLinesArray, showGrid, constellationLinePaint);
                if (currentTimeText != null && celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
                    drawConstellationLines(canvas, currentTimeText, skyData.constellationLinesArray, true, constellationNamePaint);
                    drawNameLabelAlt(canvas, currentTimeText, skyData.constellationNamesArray, true, constellationNamePaint);
                }
            }
            // The selected object's 50-pixel cell is marked before drawLabels runs: a point at
            // (130, 260) gives cell (2, 5), index 2 + 5 * gridWidth.
            if (celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
                StarBuffer buf = celestialObjectList;
                if (buf != null && selectedIndex < buf.getCapacity()) {
                    int cellX = (int) (celestialObjectList.getX(selectedIndex) / 50.0F);
                    int cellY = (int) (celestialObjectList.getY(selectedIndex) / 50.0F);
                    drawnCells.add(cellX + cellY * gridWidth);
                }
            }
            drawLabels(canvas, skyData.starArray);
            if (projection.isBelowCutoff() || !atmosphereOn2) {
                drawCustomObjects(canvas);
                drawMarkers2(canvas);
                drawGrid(canvas);
            }
        } else if (!dirtyFlag) {
            drawEcliptic(canvas);
        }
        // The focus path, layers and moon phase are drawn after the branch so they appear above
        // the catalog layers.
        focusController.drawPath(canvas, projection);
        drawLayers(canvas);
        if (!(focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2)) {
            drawMoonPhase(canvas);
        }
        if (celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
            StarBuffer buf = celestialObjectList;
            if (buf != null && selectedIndex < buf.getCapacity()) {
                hasExtra = true;
            }
        }
        if (hasExtra) {
            drawSelectedObject(canvas);
        } else {
            drawSelectedObject(canvas);
        }
        // The popup is drawn only when its window is enabled and selectedIndex is within the
        // buffer capacity; it receives the eye's signed offset.
        if (hasExtra) {
            celestialObjectPopupWindow.drawObject(canvas,
                    celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getVisibility(selectedIndex),
                    angleStep * minorFovLimit, glowSize, scaleY, scaleX);
        }
        drawObjectInfo(canvas);
        if (hasExtraLayer) {
            cloudLayer.draw(canvas, atmosphereActive);
        }
        // The star layer is drawn after the cloud layer and before the lighting pass of
        // animationHandler.
        starLayer.draw(canvas, atmosphereActive);
        if (atmosphereOn) {
            animationHandler.applyLighting(projection, true);
        }
        animationHandler.draw(canvas, atmosphereOn);
        drawCompass2(canvas);
        angleScale.draw(canvas, currentPixelScale);
        ephemerisA.drawFullFlares(canvas);
        cometRenderer.drawSimpleFlares(canvas);
        // Great-circle distance in radians is turned into degrees (57.2957... per radian). Because
        // drawFrame calls drawSky once per eye, the second call measures from the snapshot the
        // first call just saved.
        double dist = 57.29577951308232D * CoordinateMath.greatCircleDistance(skyModel.getProjectionCenter(), lastTimeSnapshot);
        // degreeScale holds frames per second from refreshView, so angularSpeed is degrees moved
        // times frames per second.
        angularSpeed = dist * degreeScale;
        lastTimeSnapshot = skyModel.getProjectionCenter().copy();
    }

    @Override
    public void refreshView() {
        // Frames per second from the gap since the last refresh: 25 ms gives 40. A 0 ms gap makes
        // the float division infinite, and the int cast then gives Integer.MAX_VALUE.
        degreeScale = (int) (1000.0F / (System.currentTimeMillis() - lastFrameTimeMillis));
        lastFrameTimeMillis = System.currentTimeMillis();
        // Outside live mode the view follows the selected object while awaitingSelection is set.
        // Distance and glow reset unless a centering animation is running.
        if (!skyModel.isLiveMode()) {
            if (skyModel.getSelectedObject() != null && awaitingSelection) {
                skyModel.getSelectedObject().getPosition(observer);
                CelestialMath.computeAzimuthAltitude(centerRightAscension, observer, skyModel.getSelectedObject().getRawPosition().getRightAscension(), skyModel.getSelectedObject().getRawPosition().getDeclination(), pendingPoint, skyData.getRenderer());
                skyModel.setProjectionCenterVector(pendingPoint);
            }
            skyModel.normalizeProjectionCenter();
            CenteringAnimation layoutState = newLayoutState;
            if (layoutState == null || !layoutState.isActive()) {
                skyModel.setDistance(0.0F);
                glowSize = 0.0F;
            }
        }
        // Setting showGrid2 makes the next drawFrame record the view snapshot.
        showGrid2 = true;
        // horizonOffset in degrees becomes radians for both brightnessLimit and the focus
        // altitude.
        float angle = (float) Math.toRadians(horizonOffset);
        brightnessLimit = angle;
        focusController.setAltitude(angle);
        // viewRadius is minus 4 degrees in radians divided by zoom; at zoom 2 it is about -0.0349.
        viewRadius = (float) Math.toRadians(-4.0D) / skyModel.getZoom();
        // The projection is rebuilt from the current center with scale baseFov * pixelScale *
        // zoom, before anything below reads projected positions.
        projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, baseFov * pixelScale * skyModel.getZoom());
        setConstantFactorsRenderScript(skyData.saturationScript);
        // baseScale and baseRadius are pixel distances of solarSystemArray entries 1 and 0 in the
        // fresh projection.
        baseScale = projection.getPixelDistance(skyData.solarSystemArray.getX(1), skyData.solarSystemArray.getY(1));
        baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getX(0), skyData.solarSystemArray.getY(0));
        // Size is clamped between 0.2 and targetScale times the scaled dimension, then times 0.3:
        // 40 with targetScale 1.3 gives clamp(40, 8, 52) = 40, so 12; with targetScale 0.5 it
        // gives 20, so 6.
        float constellationLabelSize = clampFloat(LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2F, projection.getTargetScale() * LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo))) * 0.3F;
        constellationPaint.setTextSize(constellationLabelSize);
        constellationNamePaint.setTextSize(constellationLabelSize);
        cloudPaint.setTextSize(constellationLabelSize);
        setStarArrayRenderParameters(skyData.saturationScript);
        focusController.setHighlightEnabled(highlightEnabled);
        starLayer.refreshTextures();
        // Lighting is computed before the star layer's projected data and the lighting buffers are
        // copied.
        if (atmosphereOn) {
            animationHandler.drawLighting();
        }
        starLayer.copyProjectedData();
        if (atmosphereOn) {
            animationHandler.copyBuffers();
        }
        updateExposure();
        // updateAlphas runs each refresh after updateExposure, so alphas follow the current
        // projection brightness and cutoff.
        updateAlphas();
        drawHandler.refreshProjection();
        drawPendingLayer(skyData.starArray);
        // Minor planets, satellites and meteor showers are updated only when the projection is
        // below cutoff or the atmosphere is off.
        if (projection.isBelowCutoff() || !atmosphereOn) {
            SymbolPainter.computeScale(projection);
            updateMinorPlanets();
            updateSatellites();
            updateMeteorShowers();
        }
        setSelectedObject(skyData.eclipticArray, isFlipped);
        if (projection.isBelowCutoff() || !atmosphereOn) {
            constellationLayer.updateColorFilter(projection);
            updatePosition();
            clearTrailA(skyData.horizonArray, !atmosphereOn);
            setSelectedObject(skyData.galacticPlaneArray, showConstellations2);
            drawAnnotation(skyData.constellationLinesArray, showGrid);
            drawMarker(skyData.constellationNamesArray, focusIndex != 0);
        }
        drawHandler.updateColorFilter(projection);
        skyData.starArray.copyToTarget();
        starLayer.updateAttenuationColors();
        if (hasExtraLayer) {
            cloudLayer.readBack();
            cloudLayer.updateBuffers();
        }
        resetZoom();
        // The selected object's screen position and visibility go to canvasHeight only when
        // selectedIndex is within the buffer capacity.
        if (skyModel.getSelectedObject() != null) {
            StarBuffer buf = celestialObjectList;
            if (buf != null && selectedIndex < buf.getCapacity()) {
                canvasHeight.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getVisibility(selectedIndex));
            }
        }
    }

    @Override
    public void onItemChanged(DatePosition dp, boolean sync) {
        super.onItemChanged(dp, sync);
        // When timelapse is on, the factor depends on solarSystemArray entry 0: a positive y gives
        // 5 when lightLevel exceeds 0.99 and 500 otherwise, and any other y gives 100.
        if (timelapseEnabled) {
            if (skyData.solarSystemArray.getY(0) > 0.0F) {
                timelapseFactor = projection.lightLevel > 0.99D ? 5.0D : 500.0D;
            } else {
                timelapseFactor = 100.0D;
            }
        } else {
            timelapseFactor = 1.0D;
        }
        // Outside live mode time runs at normal speed whatever the factor.
        if (skyModel.isLiveMode()) {
            timeScale = timelapseFactor;
        } else {
            timeScale = 1.0D;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // animating is set after every drawn frame.
        drawFrame(canvas);
        animating = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("onTouchEvent", "" + awaitingSelection);
        // Until isFirstLayout is set, every touch is consumed without effect.
        if (!isFirstLayout) {
            return true;
        }
        // Masking with 0xFF (MotionEvent.ACTION_MASK) removes the pointer index: 0 is down, 1 up,
        // 2 move, 5 and 6 a second pointer down and up.
        switch (event.getAction() & 0xFF) {
            default:
                return true;
            // Any second-pointer change sets activePointer to 0, which makes later moves return
            // early until the next first-pointer down.
            case 6:
                activePointer = 0;
                return true;
            // The up event always reaches the tap detector; a drag is ended and the last position
            // stored only outside live mode while dragging.
            case 1:
                tapDetector.onTap();
                if (skyModel.isLiveMode() || !dragging) {
                    return true;
                }
                dragging = false;
                zoomFactor = fovStart;
                dimAlpha = panSpeed;
                activePointer = 0;
                return true;
            case 0:
                tapDetector.onPointerMoved(event.getX(), event.getY());
                fovStart = event.getX();
                panSpeed = event.getY();
                activePointer = 1;
                // Horizontal drag speed depends on the touch point's angular distance from the zenith
                float[] point = {0.0F, 0.0F};
                // Unprojects the point at angle pi/2 to get the y used to decide the pan direction
                // sign.
                projection.unprojectPoint(0.0F, 1.5707964F, point);
                float y = point[1];
                float z = panSpeed;
                boolean invert = y > z;
                float x1 = Math.abs(projection.projectX(fovStart, z));
                float halfPi = 1.5707964F;
                // An angle within 0.001 of pi/2 is replaced by 0.001, giving a factor of about
                // 0.637. An angle of 0.5708 gives 1 / 1.0, so observerLatitude is plus or minus 1.
                if (1.5707964F - x1 < 0.001D) {
                    x1 = 0.001F;
                }
                observerLatitude = invert ? -1.0F : 1.0F;
                observerLatitude *= 1.0F / (halfPi - x1);
                break;
            case 5:
                activePointer = 0;
                return true;
            case 2:
                // A move pans only after the tap detector reports a long press, with one tracked
                // pointer, no pending selection and live mode off.
                if (!tapDetector.isLongPress()) {
                    return true;
                }
                if (activePointer == 0) {
                    return true;
                }
                if (activePointer == 1 && awaitingSelection) {
                    return true;
                }
                if (skyModel.isLiveMode()) {
                    return true;
                }
                fovStart = event.getX();
                panSpeed = event.getY();
                // Deltas are measured from the position saved at the end of the previous accepted
                // event.
                dragDeltaX = fovStart - zoomFactor;
                dragDeltaY = panSpeed - dimAlpha;
                tapDetector.addDistance(dragDeltaX, dragDeltaY);
                if (activePointer == 1 && !tapDetector.isStationary()) {
                    dragging = true;
                    DatePositionModel dps = skyModel;
                    // A horizontal drag is scaled by observerLatitude and both axes by density/zoom, so the pan
                    // covers the same angle at any zoom.
                    dps.setProjection(-dragDeltaX * observerLatitude * densityFactor / dps.getZoom(), dragDeltaY * densityFactor / skyModel.getZoom(), 0.0D);
                }
                break;
        }
        // Down events and accepted moves store the current point as the base for the next delta;
        // the other cases return before reaching this line.
        zoomFactor = fovStart;
        dimAlpha = panSpeed;
        return true;
    }

    @Override
    public void applyPreferences(SharedPreferences prefs, String key) {
        // A null key or a missing sky model leaves every field unchanged; an empty key is treated
        // below as a full refresh of all key-specific steps.
        if (key == null) {
            return;
        }
        if (skyModel == null) {
            return;
        }
        int mode = prefs.getInt(TimeSliderView.preferenceKey, 0);
        // Time slider modes 0 to 3 give frame rates 1, 10, 100 and 1000; any other mode keeps the
        // previous frameRate.
        switch (mode) {
            default:
                break;
            case 0:
                frameRate = 1.0F;
                break;
            case 1:
                frameRate = 10.0F;
                break;
            case 2:
                frameRate = 100.0F;
                break;
            case 3:
                frameRate = 1000.0F;
                break;
        }
        drawEnabled = FeatureFlags.isEnabled(context);
        hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(context);
        dirtyFlag = false;
        showConstellations = false;
        isFlipped = false;
        showMoon = false;
        isPinching2 = false;
        drawAll = false;
        atmosphereFlag = prefs.getBoolean("preferenceShowMilkyWay", true);
        showConstellations2 = prefs.getBoolean("preferenceShowGalacticPlane", false);
        showGrid3 = prefs.getBoolean("preferenceShowStarLabels", true);
        stereoEnabled = prefs.getBoolean("SimulateStellarDistancesCardboard", false);
        // Turning simulated distances off gives both eyes offset 0, so they see the same image.
        if (stereoEnabled) {
            stereoOffset = 25.0F;
        } else {
            stereoOffset = 0.0F;
        }
        hasItems = prefs.getBoolean("preferenceShowMeteorShowers", true);
        showDeepSky = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);
        brightnessEnabled = prefs.getBoolean("ShowDeepskyCardboard", true);
        // Integer.parseInt throws NumberFormatException if the stored string is not a number.
        currentSize = Integer.parseInt(prefs.getString("preferenceSetDeepSkyLabels", "2"));
        updateToggles(false, true);
        showCompass = prefs.getBoolean("preferenceShowMinorPlanetLabels", true);
        labelMode2 = Integer.parseInt(prefs.getString("preferenceSetCometLabels", "2"));
        labelMode = Integer.parseInt(prefs.getString("preferenceSetPlanetLabels", "2"));
        setConstellationLabels(Integer.parseInt(prefs.getString("preferenceShowConstellationLabels", "2")));
        showGrid = prefs.getBoolean("ShowConstellationLinesCardboard", false);
        constellationArtsVisible = prefs.getBoolean("ShowConstellationArtCardboard", false);
        atmosphereEnabled = prefs.getBoolean("preferenceRealisticMoonBrightnessCardboard", false);
        setShowLandscape(prefs.getBoolean("ShowLandscapeCardboard", true));
        setShowAtmosphere(prefs.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
        hasExtraLayer = prefs.getBoolean("ShowCloudsCardboard", false);
        // This sets a provisional factor; timeScale changes only when onItemChanged runs, which
        // happens at the end of this method only for certain keys.
        timelapseEnabled = prefs.getBoolean("TimelapseCardboard", false);
        timelapseFactor = timelapseEnabled ? 100.0D : 1.0D;
        // highlightEnabled copies atmosphereActive as it stands at this call.
        highlightEnabled = atmosphereActive;
        isDragging = prefs.getBoolean("preferenceShowSunMoonTrueSize", true);
        drawNames = prefs.getBoolean("preferenceShowMoonFlare", true);
        showDeepSky3 = prefs.getBoolean("preferenceShowSunFlare", true);
        // The values set here are fixed for the stereo view regardless of preferences.
        invertBrightness = false;
        brightness = 20.0F;
        pendingFlag = true;
        showGrid3 = true;
        horizonOffset2 = 8.0F;
        flipX = prefs.getBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
        fovDegrees2 = SliderSetting.MarkerLinesAlpha.getValue(prefs);
        showLabels = prefs.getBoolean("ShowLabelsCardboard", true);
        float absoluteStarSize = SliderSetting.AbsoluteStarSize.getValue(prefs);
        float magnitudeFactor = SliderSetting.RelativeStarSize.getValue(prefs);
        float tiltFactor = SliderSetting.LightPollution.getValue(prefs);
        float sunAltitude = SliderSetting.HazeBrightness.getValue(prefs);
        float zoomExponent = SliderSetting.StarFieldDepth.getValue(prefs);
        float brightnessFactor = SliderSetting.ExposureCompensation.getValue(prefs);
        // The ObserverElevation slider goes to both panX and displayTiltFactor, so engine and
        // atmosphere model get the same elevation.
        float displayTiltFactor = panX = SliderSetting.ObserverElevation.getValue(prefs);
        astroEngine.setElevation(displayTiltFactor);
        atmosphereModel.setElevation(panX);
        angleScale.setPreset(Integer.parseInt(prefs.getString("preferenceTelradSize", "0")));
        angleScale.setVisible(false);
        // isReady controls whether redraws are scheduled or cancelled, and onPairChanged reuses it
        // to enable the popup.
        isReady = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (!isReady) {
            cancelRedraw();
        } else {
            scheduleRedraw();
        }
        // The LightPollution slider is divided by 10 for the engine, the atmosphere model and the
        // projection tilt factor: 35 becomes 3.5.
        astroEngine.setPollution(tiltFactor / 10.0F);
        astroEngine.setHaze(sunAltitude);
        atmosphereModel.setPollution(tiltFactor / 10.0F);
        atmosphereModel.setHaze(sunAltitude);
        scaleX = 1.0F;
        scaleY = 1.0F;
        // Projection settings are applied only once a projection exists; the magnitude limits use
        // horizonOffset2 8 and the model limits without the +3 that onPairChanged adds.
        if (projection != null) {
            projection.setScale(1.0F, 1.0F);
            projection.setMagnitudeBoost(invertBrightness);
            projection.setStarSize(context, absoluteStarSize);
            projection.setMagnitudeFactor(magnitudeFactor);
            projection.setTiltFactor(tiltFactor / 10.0F);
            projection.setZoomExponent(zoomExponent);
            projection.setSunAltitude(brightnessFactor);
            projection.refresh();
            projection.setMagnitudes(horizonOffset2, skyModel.getMagnitudeLimitStars(), skyModel.getLabelLimitStars(), skyModel.getMagnitudeLimitDeepSky());
            // With an empty key or the current Milky Way option key, the Milky Way type is forced
            // to optical; the landscape check below works the same way.
            if (key.length() == 0 || key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())) {
                setMilkyWayType(MilkyWayType.MilkyWayOptical);
            }

            if (this.drawHandler != null) {
                this.drawHandler.setBrightness(25.0F);
            }

            if (key.length() == 0 || key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())) {
                this.setLandscapeType(LandscapeType.LandscapeDreiSchwestern);
            }
        }

        // The soundscape flag is not changed while loading, so onPairChanged sees the value from
        // before loading began.
        if (!isLoading) {
            soundScapeEnabled = prefs.getBoolean("SoundscapeCardboard", false);
        }

        flipX = prefs.getBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
        // Changing any of the four satellite group keys, in any letter case, restarts the
        // background data load.
        if (key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey()) ||
                key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey()) ||
                key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey()) ||
                key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey())) {
            skyData.startBackgroundLoad(context);

        }

        if (key.length() == 0 ||
                key.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey()) ||
                key.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey()) ||
                key.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
            updateTextSizes();
        }

        clearCacheEntries();
        // For an empty key or keys that change the scene's light or landscape, cachedAngle is set
        // to -1000 and onItemChanged recomputes the timelapse factor and timeScale.
        if (key.length() == 0 ||
                key.equals(SliderSetting.LightPollution.getKey()) ||
                key.equals(SliderSetting.ObserverElevation.getKey()) ||
                key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey()) ||
                key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()) ||
                key.equals(SliderSetting.HazeBrightness.getKey())) {
            cachedAngle = -1000.0F;
            onItemChanged(this.observer, false);
        }
    }
}
