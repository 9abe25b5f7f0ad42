package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollazo.mobileobservatorypro.AngularSizeCache;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.ObjectTypes;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.MinorPlanetDatabase;
import com.sollazo.mobileobservatorypro.database.SatelliteDatabase;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

public class SkyViewRenderer extends SkyView {

    /**
     * Volatile because SettingsLoadTask's callbacks write it while onDraw reads it. While it is
     * false, onDraw paints black and never touches scene state that applyPreferences may still be
     * building.
     */
    private volatile boolean dataReady = false;

    private SettingsLoadTask settingsLoadTask;

    public SkyViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        isReady2 = false;
    }

    @Override
    public void setupView(final DatePositionModel callbacks, DatePosition date) {
        super.setupView(callbacks, date);
        objectLabelRenderer = new ObjectLabelRenderer(context, 0.5f, 0.5f, 45, measureHandler, callbacks).setView(this);
    }

    private void redrawScene() {
        clearCache();
    }

    /**
     * Runs selection from the popup callback, logging any exception instead of letting it escape
     * the listener.
     */
    private void updateSafely(CelestialObject object) {
        try {
            selectObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Paints the background black first so layers drawn afterwards cover it.
        canvas.drawColor(Color.BLACK);
        objectLabelRenderer.setHighlighted(false);
        drawScale = 10.0F;
        alphaFactor = 1.0F;
        alphaOffset = 0.0F;
        drawSky(canvas);
        OverlayRenderer overlayRenderer = this.overlayRenderer;
        if (overlayRenderer != null) {
            overlayRenderer.draw(canvas);
        }
        // Remember the state the positions were last computed for
        if (positionsUpdated) {
            forceRecalculation = false;
            ongoingPath = observer.copy();
            lastViewRotation = skyModel.getViewRotation();
            lastCenterLatitude = skyModel.getCenterLatitude();
            lastCenterLongitude = skyModel.getCenterLongitude();
            lastZoom = skyModel.getZoom();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataReady) {
            updateClock();
            drawFrame(canvas);
        } else {
            canvas.drawColor(Color.BLACK);
        }
        // Setting animating before updateClock's next check lets each onDraw start another
        // refresh. updateClock clears the flag first, so it refreshes at most once per draw.
        animating = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void pause() {
        super.pause();
        dataReady = false;
    }

    @Override
    public void resume() {
        prefs.registerOnSharedPreferenceChangeListener(this);
        clearCacheEntries();

        forceRecalculation = true;
        isPressed = true;
        isFrozen = true;
        ongoingPath = null;

        updateObserverPosition();
        skyData.solarSystemArray.initialize(renderMode, centerRightAscension, (float) observer.getLatitude(), (float) observer.getLongitude());

        if (artificialSatelliteArrayExistsDate && !skyData.artificialSatelliteArray.isLoaded()) {
            skyData.loadSatellites(context);
        }

        if (minorPlanetsBoolean && !skyData.minorPlanetArray.isLoaded()) {
            skyData.loadMinorPlanets(context, false);
        }

        // Cancels any earlier load still running, so two tasks never apply preferences at the same
        // time. The cancelled task's onCancelled keeps dataReady false until the new task
        // finishes.
        if (settingsLoadTask != null) settingsLoadTask.cancel(true);
        settingsLoadTask = new SettingsLoadTask();
        settingsLoadTask.execute();

        onPairChanged(skyModel.isLiveMode(), false);

        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.setOnObjectSelectedListener(object -> updateSafely(object));

            celestialObjectPopupWindow.refresh();
        }

        // Skipped while loading, so the observer being loaded is not replaced by the model's time.
        if (!isLoading) observer = skyModel.getDateTime().copy();

        // touchDownX/Y/Z are reused to hold the saved zoom and centre here. They are restored only
        // when no onResumeAction is pending, since that action would set the view itself.
        if (skyModel != null && touchDownX != -1 && restoreState && isReady2 && onResumeAction == null) {
            skyModel.setZoom(touchDownX, true, true, true);

            skyModel.setCenter(touchDownY, touchDownZ, 0.0, true);
        }
        onItemChanged(observer, false);

        // Cache clearing runs on a new background thread, so resume does not wait for it.
        new Thread(this::redrawScene).start();

        onDataReady(skyModel.getSelectedObject());
        skyModel.notifyObjectSelected();

        // Runs once, then cleared, so a later resume does not repeat it.
        if (onResumeAction != null) {
            onResumeAction.onResult(skyModel);
            onResumeAction = null;
        }
    }

    @Override
    public void applyPreferences(SharedPreferences preferences, String key) {
        // A null key, or a missing model, applies nothing.
        if (key != null && skyModel != null) {
            profiler.begin("SkyView:onSharedPreferenceChangedNormal1");
            // Maps speed index 0–3 to a factor of 10^index. Any other index leaves timeSpeedFactor
            // unchanged.
            int speedIndex = preferences.getInt(TimeSliderView.SPEED_PREFERENCE, 0);
            if (speedIndex == 0) {
                timeSpeedFactor = 1.0F;
            } else if (speedIndex == 1) {
                timeSpeedFactor = 10.0F;
            } else if (speedIndex == 2) {
                timeSpeedFactor = 100.0F;
            } else if (speedIndex == 3) {
                timeSpeedFactor = 1000.0F;
            }
            minorPlanetsBoolean = MinorPlanetDatabase.isInstalled(context);
            artificialSatelliteArrayExistsDate = SatelliteDatabase.isInstalled(context);
            showAltAzGrid = false;
            this.showEquatorialGrid = true;
            showEcliptic = true;
            this.showGalacticGrid = false;
            this.showMeridian = false;
            atmosphereFlag = true;
            showStars = true;
            showPlanets = true;
            showDeepSkyObjects = true;
            showComets = true;
            showAsteroids = true;
            labelDensity = 2;
            setLineOptions(true, true);
            showLabels = true;
            starLabelMode = 1;
            objectLabelMode = 2;
            showConstellationBoundaries = true;
            colorPlanets = true;
            starColors = StarColors.create(true);
            planetColors = PlanetColors.create(colorPlanets);
            showConstellationNames = true;
            setConstellationLabels(2);
            showMessierLabels = true;
            constellationArtsVisible = skyModel.getSelectedObject() != null
                    && ObjectTypes.isConstellation(skyModel.getSelectedObject().getType());
            showCardinalPoints = false;
            setShowLandscape(false);
            setShowAtmosphere(false);
            showHorizonLine = false;
            renderMode = defaultRenderMode;
            showMoon = true;
            showTrails = false;
            showOrbits = false;
            mirrored = false;
            minLabelSpacing = 20.0F;
            showSelection = true;
            showPlanets = true;
            horizonMargin = 15.0F;
            maxMagnitudeScale = 100.0F;
            this.showDaylight = false;
            showTelrad = true;

            float absoluteStarSize = SliderSetting.AbsoluteStarSize.getValue(preferences);
            TypedValue value = new TypedValue();
            getResources().getValue(R.dimen.AbsoluteStarSizeFactor, value, true);
            float starSize = absoluteStarSize * value.getFloat();
            float relativeStarSize = SliderSetting.RelativeStarSize.getValue(preferences);
            SliderSetting lightPollutionPreference = SliderSetting.LightPollution;
            float lightPollution = lightPollutionPreference.getValue(preferences);
            SliderSetting hazePreference = SliderSetting.HazeBrightness;
            float hazeBrightness = hazePreference.getValue(preferences);
            float starFieldDepth = SliderSetting.StarFieldDepth.getValue(preferences);
            SliderSetting elevationPreference = SliderSetting.ObserverElevation;
            float elevation = observerElevation = elevationPreference.getValue(preferences);
            this.astroEngine.setElevation(elevation);
            skyBrightness.setElevation(observerElevation);
            telrad.setSize(Integer.parseInt(preferences.getString("preferenceTelradSize", "0")));
            telrad.setVisible(false);
            // Stores the quick-popup preference and branches on it in one step.
            if (!(showQuickPopup = preferences.getBoolean("preferenceShowQuickPopupSkyMap", true))) {
                cancelRedraw();
            } else {
                clearSelection();
            }
            // The light-pollution preference is divided by ten, e.g. 5 → 0.5. The atmosphere, sky
            // brightness and projection all get this scaled value.
            float lightPollutionFactor = lightPollution / 10.0F;
            double lightPollutionValue = lightPollutionFactor;
            this.astroEngine.setPollution(lightPollutionValue);
            double hazeValue = hazeBrightness;
            this.astroEngine.setHaze(hazeValue);
            skyBrightness.setLightPollution(lightPollutionValue);
            skyBrightness.setHazeBrightness(hazeValue);
            profiler.end("SkyView:onSharedPreferenceChangedNormal1");

            profiler.begin("SkyView:onSharedPreferenceChangedNormal2");
            scaleY = 1.0F;
            this.scaleX = 1.0F;
            SkyProjection projection = this.projection;
            // Everything projection-dependent is skipped until a projection exists, including the
            // Milky Way mode and background.
            if (projection != null) {
                projection.setMirrored(mirrored);
                this.projection.setStarSize(context, starSize * 0.5F);
                this.projection.setRelativeStarSize(relativeStarSize);
                this.projection.setLightPollution(lightPollutionFactor);
                this.projection.setStarFieldDepth(starFieldDepth);
                this.projection.setRotation(0.0F);
                this.projection.applySettings();
                this.projection.setViewParameters(horizonMargin, skyModel.getCenterX(), skyModel.getCenterY(), skyModel.getScreenScale());
                this.projection.setScale(this.scaleX, scaleY);
                if (key.length() == 0 || key.equals(ListPreferences.milkyWayPreference(context).getKey())) {
                    setMilkyWayMode(MilkyWayMode.MilkyWayOptical);
                }
                MilkyWayRenderer milkyWayRenderer = drawHandler;
                if (milkyWayRenderer != null) {
                    milkyWayRenderer.setBrightness(SliderSetting.MilkyWayBrightness.getValue(preferences));
                }
                if (key.length() == 0 || key.equals(ListPreferences.backgroundPreference(context).getKey())) {
                    setBackgroundMode((BackgroundMode) ListPreferences.backgroundPreference(context).getValue(preferences));
                }
            }
            profiler.end("SkyView:onSharedPreferenceChangedNormal2");

            profiler.begin("SkyView:onSharedPreferenceChangedNormal3");
            if (key.length() == 0 || key.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey())
                    || key.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey())
                    || key.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
                updateLabelSizes();
            }
            profiler.end("SkyView:onSharedPreferenceChangedNormal3");

            profiler.begin("SkyView:onSharedPreferenceChangedNormal4");
            clearCacheEntries();
            // A full recalculation runs only for settings that change the sky's look: light
            // pollution, elevation, Milky Way, background or haze.
            if (key.length() == 0 || key.equals(lightPollutionPreference.getKey()) || key.equals(elevationPreference.getKey())
                    || key.equals(ListPreferences.milkyWayPreference(context).getKey())
                    || key.equals(ListPreferences.backgroundPreference(context).getKey()) || key.equals(hazePreference.getKey())) {
                // An impossible zoom means no frame's recorded zoom matches, so the next pass
                // recalculates the scene.
                lastZoom = -1000.0F;
                onItemChanged(observer, false);
            }
            profiler.end("SkyView:onSharedPreferenceChangedNormal4");
        }
    }

    /**
     * Reloads every preference off the UI thread. onPreExecute clears dataReady and pauses
     * rendering, so onDraw paints only black until onPostExecute sets dataReady and resumes
     * rendering. A cancelled task leaves dataReady false.
     */
    private class SettingsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // An empty key is the "everything changed" signal. Every key.length() == 0 branch in
            // applyPreferences fires, so the Milky Way mode, background, label sizes and full
            // recalculation are all applied.
            applyPreferences(prefs, "");
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            SkyViewRenderer.this.dataReady = true;
            SkyViewRenderer.this.resumeRendering();
        }

        @Override
        protected void onCancelled() {
            SkyViewRenderer.this.dataReady = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SkyViewRenderer.this.dataReady = false;
            SkyViewRenderer.this.pauseRendering();
        }
    }

    @Override
    protected void updateClock() {
        // Does nothing unless onDraw has set animating since the last call.
        if (!animating) return;

        animating = false;

        System.currentTimeMillis();

        lastFrameTimestamp = System.currentTimeMillis();

        clearCache();

        refresh();
    }

    @Override
    public void onDataReady(CelestialObject newObject) {
        waitingForData = false;

        // The highlight animation restarts only when an object is actually selected.
        if(skyModel.getSelectedObject() != null) {
            selectionHighlightRenderer.resetAnimation();
        }
        // A failing selection is logged, and the redraw or clear below still runs.
        try {
            selectObject(skyModel.getSelectedObject());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (skyModel.getSelectedObject() != null) cancelRedraw();
        else clearSelection();
    }

    @Override
    public void onItemChanged(DatePosition pair, boolean timeFlowing) {
        super.onItemChanged(pair, timeFlowing);
    }

    @Override
    void drawSky(Canvas canvas) {
        gridIndexBuffer.clear();

        // While the focus controller is active, the normal sky layers are skipped. Only the layers
        // drawn after this block remain.
        if (!focusController.isActive()) {
            // With atmosphere mode on, heavy layers are drawn only when the projection is
            // detailed.
            if (projection.isDetailed() || !atmosphereOn2) {
                drawHandler.draw(canvas, atmosphereFlag, projection);
            }

            if (projection.isDetailed() || !atmosphereOn2) {
                constellationLayer.draw(canvas, constellationArtsVisible, projection);
            }

            drawCelestialLabel(canvas, skyData.eclipticArray, context.getResources().getString(R.string.Ecliptic), true, eclipticPaint, true);
            drawCelestialLabel(canvas, skyData.celestialEquatorArray, context.getResources().getString(R.string.CelestialEquator), true, eclipticLabelPaint, true);
            drawHourLabels(canvas, skyData.equatorialGridArray, skyData.lineCount, context.getResources().getString(R.string.EmptyString), true, equatorialLabelPaint);

            if (!atmosphereVisible || projection.isDetailed() || !atmosphereOn2)
                drawCelestialLabel(canvas, skyData.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), true, bluePaint, true); // Galakticka rovina

            if (!atmosphereVisible || projection.isDetailed() || !atmosphereOn2) {
                drawComets(canvas, skyData.constellationNamesArray, true, constellationPaint);
                drawLines(canvas, skyData.constellationLinesArray, true, constellationLinePaint);

                if (currentTimeText != null && celestialObjectPopupWindow != null && celestialObjectPopupWindow.isShowing()) {
                    drawConstellationLines(canvas, currentTimeText, skyData.constellationLinesArray, true, constellationNamePaint);
                    drawNameLabelAlt(canvas, currentTimeText, skyData.constellationNamesArray, true, constellationNamePaint);
                }
            }

            // The index check stops getX/getY reading past the list's capacity.
            if ((celestialObjectPopupWindow != null && celestialObjectPopupWindow.isShowing()) && (celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity())) {
                // Grid cell of the selected object on a 50-pixel grid in row-major order. For
                // example, x=120, y=260 with gridWidth 20 gives 2 + 20·5 = 102.
                int index = (int) (celestialObjectList.getX(selectedIndex) / 50f) + gridWidth * (int) (celestialObjectList.getY(selectedIndex) / 50f);
                gridIndexBuffer.add(index);
            }

            drawLabels(canvas, skyData.starArray);

            if (projection.isDetailed() || !atmosphereOn2) {
                drawCustomObjects(canvas);
                drawMarkers2(canvas);
                drawOverlay2(canvas);
                drawGrid(canvas);
                drawMarkers(canvas);
                drawItems(canvas);
            }
        }

        focusController.draw(canvas, projection);
        drawLayers(canvas);
        if (!focusController.isActive() && (projection.isDetailed() || !atmosphereOn2)) drawMoonPhase(canvas);
        drawSelected(canvas);
        if (skyModel.getPendingObjects().size() > 0) {
            drawPlanetOrbits(canvas);
        }
        ephemerisA.draw(canvas);
        cometRenderer.draw(canvas);

        if ((celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity())) {
            objectLabelRenderer.drawMarker(canvas, celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getRadius(selectedIndex), 0, glowSize, scaleX, scaleY);
        }

        drawConstellations(canvas);

        // Angular travel of the projection centre since the previous frame, in degrees (radians ×
        // 57.2958), times frames per second. This gives degrees per second, e.g. 0.2° × 25 = 5°/s.
        angularSpeed = CoordinateMath.greatCircleDistance(skyModel.getProjectionCenter(), lastTimeSnapshot) * 57.29577951308232 * degreeScale;
        // Takes a snapshot for the next frame's comparison, rather than keeping a reference to the
        // live centre.
        lastTimeSnapshot = skyModel.getProjectionCenter().snapshot();
    }

    @Override
    public void refreshView() {
        // Frames per second from the gap since the last refresh, e.g. 1000 / 40 ms = 25. A gap of
        // 0 ms makes the float division infinite, which the int cast clamps to Integer.MAX_VALUE.
        degreeScale = (int) (1000.0F / (System.currentTimeMillis() - lastFrameTimeMillis));
        lastFrameTimeMillis = System.currentTimeMillis();

        if (!skyModel.isLiveMode()) {
            // Outside live mode, while data is still pending, the view recentres on the selected
            // object's current position.
            if (skyModel.getSelectedObject() != null && waitingForData) {
                skyModel.getSelectedObject().getPosition(observer);
                CelestialMath.computeAzimuthAltitude(centerRightAscension,
                        observer,
                        skyModel.getSelectedObject().getRawPosition().getRightAscension(),
                        skyModel.getSelectedObject().getRawPosition().getDeclination(),
                        pendingPoint,
                        skyData.getRenderer());
                skyModel.setProjectionCenterVector(pendingPoint);
            }
            skyModel.normalizeProjectionCenter();
        }

        skyModel.setDistance(0f);
        // Projection position is set before the moon angle is computed, since that computation
        // reads the projection.
        projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, (baseFov * pixelScale * skyModel.getZoom()));

        Coordinates point = new Coordinates();
        skyModel.computeObjectPosition(point, observer);
        final float moonAngle = CoordinateMath.properMotionAngle(point.getRightAscension(), point.getDeclination(), 0.0, centerRightAscension, observer, projection, colorLayer, moonPosition, skyData) * 57.295776F;
        // Converts the angle back to radians, offset so that an angle of 0° gives -90° (-π/2).
        skyModel.setDistance((-90.0f - moonAngle) * 0.017453292F);

        glowSize = 0;

        positionsUpdated = true;
        // The horizon offset goes in both brightnessLimit and the focus controller, in radians.
        final float horizonAngle = brightnessLimit = (float) Math.toRadians(horizonOffset);
        focusController.setHorizonAngle(horizonAngle);
        // Negative radius that shrinks as zoom grows. For example, -4° at zoom 2 gives about
        // -0.0349 rad.
        viewRadius = (float) Math.toRadians(-4.0) / skyModel.getZoom();

        // Updated a second time after the distance change above, so the projection matches the
        // final distance for this frame.
        projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, (baseFov * pixelScale * skyModel.getZoom()));

        setConstantFactorsRenderScript(skyData.modeTwo);
        // Base sizes come from solar-system entries 1 and 0 at their current positions.
        baseScale = projection.getSizeAt(skyData.solarSystemArray.getObjectRa(1), skyData.solarSystemArray.getObjectDec(1));
        baseRadius = projection.getSizeAt(skyData.solarSystemArray.getObjectRa(0), skyData.solarSystemArray.getObjectDec(0));

        // Constellation label size is limited to between 20 % and 100 % of the preferred size,
        // scaled by the projection scale. This assumes clampFloat takes (value, min, max).
        final float scale = clampFloat(LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, projection.getScale() * LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)));
        constellationPaint.setTextSize(scale);
        constellationNamePaint.setTextSize(scale);
        cloudPaint.setTextSize(scale);

        setStarArrayRenderParameters(skyData.modeTwo);

        // The following updates run after the projection has its final position and scale for the
        // frame.
        projection.resetZoom();
        updateAlphas();
        AngularSizeCache.refresh(projection);
        drawHandler.prepare();

        drawPendingLayer(skyData.starArray);

        if (projection.isDetailed() || !atmosphereOn2) {
            applyBrightness();
            updateMinorPlanets();
            refreshComets();
            updateSatellites();
            updateMeteorShowers();
        }

        projectLine(skyData.equatorialGridArray, true);
        projectLine(skyData.eclipticArray, true);
        projectLine(skyData.celestialEquatorArray, true);

        if (projection.isDetailed() || !atmosphereOn2) {
            updateMarkers();
            refreshLabels();
        }

        if (!atmosphereVisible || projection.isDetailed() || !atmosphereOn2) {
            constellationLayer.update(projection);
            projectLine(skyData.galacticPlaneArray, true);
            projectConstellationLines(skyData.constellationLinesArray, true);
            projectConstellationNames(skyData.constellationNamesArray, true);
        }

        drawHandler.update(projection);

        skyData.starArray.finishFrame();

        focusController.update(renderMode);

        updateHighlights();

        if (skyModel.getSelectedObject() != null) {
            if (celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity()) {
                objectLabelRenderer.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getRadius(selectedIndex));
            }
        }

        // Any pending objects trigger a reset after this refresh.
        if (skyModel.getPendingObjects().size() > 0) onReset();
    }
}
