/*
 * Renders a sky map on top of SkyView. On resume it reloads preferences through SettingsLoadTask,
 * and until that task's onPostExecute sets dataReady, onDraw paints only black. Once ready, each
 * onDraw calls updateClock, which clears caches and calls refresh, then drawFrame, which paints
 * the sky through drawSky and the info overlay. refreshView recomputes the projection, label sizes
 * and layer positions that drawSky paints, and drawFrame then records the observer, projection
 * mode, centre and zoom it drew with. applyPreferences serves both the settings task, which passes
 * an empty key meaning reload everything, and changes to a single key.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.MinorPlanetDatabase;
import com.sollazo.mobileobservatorypro.database.SatelliteDatabase;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

public class SkyViewRenderer extends SkyView {

    /**
     * Gates drawing: false after pause and while a settings load is pending or cancelled, true
     * only after that load's onPostExecute. While it is false, onDraw paints black and skips
     * updateClock.
     */
    private volatile boolean dataReady = false;

    /**
     * Holds the most recent settings load, so the next resume can cancel it before starting
     * another.
     */
    private SettingsLoadTask settingsLoadTask;

    public SkyViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        isReady2 = false;
    }

    @Override
    public void setupView(final DatePositionModel callbacks, DatePosition date) {
        super.setupView(callbacks, date);
        // Built after super.setupView, with this view attached through setView; the result is kept
        // in canvasHeight, which drawFrame, drawSky and refreshView use to unsuppress, place and
        // draw the selection marker.
        canvasHeight = new ObjectLabelRenderer(context, 0.5f, 0.5f, 45, alertPaint, callbacks).setView(this);
    }

    private void redrawScene() {
        // Runs from the post in resume, so the cache is cleared on a later UI-thread turn and not
        // inside resume.
        clearCache();
    }

    private void updateSafely(CelestialObject object) {
        try {
            // An exception thrown while selecting from the popup listener is printed and dropped,
            // so it does not escape the listener callback.
            selectObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // A null canvas ends the frame with nothing drawn and the recorded view state unchanged.
        if (canvas == null) {
            return;
        }
        // The per-frame drawing values are reset before drawSky, so every frame starts from the
        // same minDiskSize, drawScale and angleStep whatever the previous frame left behind.
        canvas.drawColor(Color.BLACK);
        canvasHeight.setSuppressed(false);
        minDiskSize = 10.0F;
        drawScale = 1.0F;
        angleStep = 0.0F;
        drawSky(canvas);
        InfoOverlay overlayRenderer = this.celestialObjectOverlay;
        if (overlayRenderer != null) {
            overlayRenderer.drawOverlay(canvas);
        }
        // Remember the state the positions were last computed for
        if (trackViewState) {
            // trackViewState is set by refreshView, so this snapshot is taken only for frames
            // drawn after a refresh.
            viewDirty = false;
            lastObserver = observer.copy();
            lastIndex = skyModel.getProjectionMode();
            lastAzimuth = skyModel.getProjectionAz();
            lastAltitude = skyModel.getProjectionAlt();
            lastZoom = skyModel.getZoom();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sky is drawn only after the settings task has finished, so no frame uses preferences
        // that are not yet applied.
        if (dataReady) {
            updateClock();
            drawFrame(canvas);
        } else {
            canvas.drawColor(Color.BLACK);
        }
        // Set on every draw, black frames included, so the next updateClock does its work once;
        // updateClock clears the flag again.
        animating = true;
    }

    /**
     * Left empty, so the listener registered in resume causes no per-key update here; preferences
     * reach applyPreferences through SettingsLoadTask.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void pause() {
        super.pause();
        // From here on, onDraw paints black until the settings task started by the next resume
        // completes.
        dataReady = false;
    }

    @Override
    public void resume() {
        prefs.registerOnSharedPreferenceChangeListener(this);
        clearCacheEntries();

        // lastDate is cleared, so no date from before the pause carries into the resumed view.
        isAnimating = true;
        isGestureEnabled = true;
        isRunning = true;
        lastDate = null;

        // The observer position is updated first because solarSystemArray.updateView reads its
        // sine and cosine of latitude.
        updateObserverPosition();
        skyData.solarSystemArray.updateView(highlightEnabled, centerRightAscension, (float) observer.getSinLatitude(), (float) observer.getCosLatitude());

        // These flags still hold the values from the previous applyPreferences call, because the
        // reload below runs later in resume.
        if (hasArtificialSatellites && !skyData.artificialSatelliteArray.isReady()) {
            skyData.startBackgroundLoad(context);
        }

        if (drawEnabled && !skyData.minorPlanetArray.isReady()) {
            skyData.loadMinorPlanets(context, false);
        }

        // Cancels any earlier load whose result is still pending; its onCancelled keeps dataReady
        // false until the new task finishes. The preferences are applied here, on the UI thread,
        // so the rest of resume works on the applied state and not alongside it.
        if (settingsLoadTask != null) settingsLoadTask.cancel(true);
        settingsLoadTask = new SettingsLoadTask();
        settingsLoadTask.executeOnExecutor(Runnable::run);

        onPairChanged(skyModel.isLiveMode(), false);

        if (celestialObjectPopupWindow != null) {
            // Selections made in the popup go through updateSafely, so a failing selection cannot
            // break the popup.
            celestialObjectPopupWindow.addListener(object -> updateSafely(object));

            celestialObjectPopupWindow.onResume();
        }

        // While a load is in progress, the observer is kept; otherwise it is replaced by a copy of
        // the model's date and position.
        if (!isLoading) observer = skyModel.getDateTime().copy();

        // The saved zoom and centre are restored only when a view was saved, savedZoom is not -1,
        // restoring is enabled and no resume action is pending, because a pending action sets the
        // view itself.
        if (skyModel != null && savedZoom != -1 && hasSavedView && restoreViewOnResume && onResumeAction == null) {
            skyModel.setZoom(savedZoom, true, true, true);

            skyModel.setProjectionCenter(savedCenterX, savedCenterY, 0.0, true);
        }
        onItemChanged(observer, false);

        // Cache clearing is posted to the UI thread, so resume does not wait for it.
        post(this::redrawScene);

        // Re-applies the model's selection, which also decides whether a redraw is scheduled or
        // cancelled.
        onDataReady(skyModel.getSelectedObject());
        skyModel.notifyObjectSelected();

        // The pending action runs last, after view and selection are restored, and is cleared so
        // it runs once.
        if (onResumeAction != null) {
            onResumeAction.onResult(skyModel);
            onResumeAction = null;
        }
    }

    @Override
    public void applyPreferences(SharedPreferences preferences, String key) {
        // With a null key, or before skyModel is set, nothing is applied. The empty key passed by
        // SettingsLoadTask satisfies every key test below, so a full reload runs every branch.
        if (key != null && skyModel != null) {
            // Each section below sits between a recordEvent and a removeEvent with the same name;
            // if a section throws, its removeEvent is skipped.
            skyState.recordEvent("SkyView:onSharedPreferenceChangedNormal1");
            // Maps speed index 0–3 to a factor of 10^index. Any other index leaves timeSpeed
            // unchanged.
            int speedIndex = preferences.getInt(TimeSliderView.preferenceKey, 0);
            if (speedIndex == 0) {
                timeSpeed = 1.0F;
            } else if (speedIndex == 1) {
                timeSpeed = 10.0F;
            } else if (speedIndex == 2) {
                timeSpeed = 100.0F;
            } else if (speedIndex == 3) {
                timeSpeed = 1000.0F;
            }
            // Whether the minor planet and satellite databases are installed decides what the next
            // resume loads in the background.
            drawEnabled = MinorPlanetDatabase.isInstalled(context);
            hasArtificialSatellites = SatelliteDatabase.isInstalled(context);
            // From here the display flags take fixed values whatever the preferences hold; only
            // the slider, spinner, popup and telrad values read further down come from
            // preferences.
            showHorizontalGrid = false;
            this.showEquatorialGrid = true;
            showEcliptic = true;
            this.showGalacticPlane = false;
            this.showLocalMeridian = false;
            atmosphereFlag = true;
            showStars = true;
            showPlanets = true;
            showDeepSky = true;
            showComets = true;
            showAsteroids = true;
            deepSkyLabelMode = 2;
            setShowMinorPlanetsAndComets(true, true);
            showLabels = true;
            cometLabelMode = 1;
            planetLabelMode = 2;
            showConstellationBoundaries = true;
            showBinaryStars = true;
            dataSet = FlareElementFactory.create(true);
            deepSkyRenderer = MarkerRendererFactory.create(showBinaryStars);
            showConstellationNames = true;
            setConstellationLabels(2);
            showDeepSkyLabels = true;
            // Constellation art shows only while a ConstellationObject is selected; a null
            // selection gives false.
            constellationArtsVisible = skyModel.getSelectedObject() != null
                    && skyModel.getSelectedObject() instanceof ConstellationObject;
            showCardinalPoints = false;
            setShowLandscape(false);
            setShowAtmosphere(false);
            showHorizon = false;
            renderMode = Build.VERSION.SDK_INT;
            showMoon = true;
            showMoonFlare = false;
            showSunFlare = false;
            alwaysShowFaintDeepSky = false;
            deepSkyMagnitudeLimit = 20.0F;
            showSunMoonTrueSize = true;
            showPlanets = true;
            starsMagnitudeLimit = 15.0F;
            markerLinesAlpha = 100.0F;
            this.hideStarsDuringDay = false;
            showTelrad = true;

            // The slider value is scaled by a float read from resources, for example slider 2 with
            // factor 1.5 gives starSize 3, and the projection later receives half of that, 1.5.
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
            // The slider value is stored in observerElevation and passed to both astroEngine and
            // atmosphereModel, so both use the same elevation.
            float elevation = observerElevation = elevationPreference.getValue(preferences);
            this.astroEngine.setElevation(elevation);
            atmosphereModel.setElevation(observerElevation);
            // The telrad size is stored as a string and defaults to "0"; Integer.parseInt throws
            // NumberFormatException if the stored text is not an integer.
            angleScale.setPreset(Integer.parseInt(preferences.getString("preferenceTelradSize", "0")));
            angleScale.setVisible(false);
            // showQuickPopup is assigned and tested in one step: false cancels any scheduled
            // redraw, true schedules one.
            if (!(showQuickPopup = preferences.getBoolean("preferenceShowQuickPopupSkyMap", true))) {
                cancelRedraw();
            } else {
                scheduleRedraw();
            }
            // The slider value is divided by ten, so 35 becomes 3.5, and that one factor goes to
            // astroEngine, atmosphereModel and the projection.
            float lightPollutionFactor = lightPollution / 10.0F;
            double lightPollutionValue = lightPollutionFactor;
            this.astroEngine.setPollution(lightPollutionValue);
            double hazeValue = hazeBrightness;
            this.astroEngine.setHaze(hazeValue);
            atmosphereModel.setPollution(lightPollutionValue);
            atmosphereModel.setHaze(hazeValue);
            skyState.removeEvent("SkyView:onSharedPreferenceChangedNormal1");

            skyState.recordEvent("SkyView:onSharedPreferenceChangedNormal2");
            // Both scales are reset to 1 before projection.setScale receives them.
            scaleY = 1.0F;
            this.scaleX = 1.0F;
            SkyViewBase projection = this.projection;
            // Without a projection, star size, magnitudes, scale, Milky Way and landscape settings
            // are all skipped for this call.
            if (projection != null) {
                projection.setAlwaysShowFaintDeepSky(alwaysShowFaintDeepSky);
                this.projection.setStarSize(context, starSize * 0.5F);
                this.projection.setSizeFactor(relativeStarSize);
                this.projection.setLightPollution(lightPollutionFactor);
                this.projection.setZoomExponent(starFieldDepth);
                this.projection.setExposureCompensation(0.0F);
                this.projection.refresh();
                this.projection.setMagnitudes(starsMagnitudeLimit, skyModel.getMagnitudeLimitStars(), skyModel.getLabelLimitStars(), skyModel.getMagnitudeLimitDeepSky());
                this.projection.setScale(this.scaleX, scaleY);
                // For a full reload or the Milky Way key, the optical type is set whatever option
                // is stored.
                if (key.length() == 0 || key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())) {
                    setMilkyWayType(MilkyWayType.MilkyWayOptical);
                }
                SkyFilterDrawer milkyWayRenderer = drawHandler;
                if (milkyWayRenderer != null) {
                    // Milky Way brightness is applied on every call that reaches this point,
                    // whenever drawHandler exists.
                    milkyWayRenderer.setBrightness(SliderSetting.MilkyWayBrightness.getValue(preferences));
                }
                if (key.length() == 0 || key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())) {
                    setLandscapeType((LandscapeType) SpinnerPreference.currentLandscapeOption(context).getCurrentOption(preferences));
                }
            }
            skyState.removeEvent("SkyView:onSharedPreferenceChangedNormal2");

            skyState.recordEvent("SkyView:onSharedPreferenceChangedNormal3");
            // Text sizes are recomputed only for a full reload or one of the three label-size
            // keys, compared ignoring case.
            if (key.length() == 0 || key.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey())
                    || key.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey())
                    || key.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
                updateTextSizes();
            }
            skyState.removeEvent("SkyView:onSharedPreferenceChangedNormal3");

            skyState.recordEvent("SkyView:onSharedPreferenceChangedNormal4");
            // The cache is cleared for every key, but positions are recomputed only for the keys
            // below.
            clearCacheEntries();
            if (key.length() == 0 || key.equals(lightPollutionPreference.getKey()) || key.equals(elevationPreference.getKey())
                    || key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())
                    || key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()) || key.equals(hazePreference.getKey())) {
                // For a full reload or a change to light pollution, elevation, Milky Way,
                // landscape or haze, cachedAngle is reset and onItemChanged recomputes positions
                // for the current observer.
                cachedAngle = -1000.0F;
                onItemChanged(observer, false);
            }
            skyState.removeEvent("SkyView:onSharedPreferenceChangedNormal4");
        }
    }

    /**
     * Reloads every preference. onPreExecute clears dataReady and pauses rendering, so onDraw
     * paints only black until onPostExecute sets dataReady and resumes rendering. A cancelled task
     * leaves dataReady false.
     */
    private class SettingsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // With the Runnable::run executor used in resume, this runs on the calling thread
            // during executeOnExecutor; the empty key makes applyPreferences run all its branches.
            applyPreferences(prefs, "");
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // AsyncTask delivers this callback through its main-thread handler, so dataReady turns
            // true only after resume has returned.
            SkyViewRenderer.this.dataReady = true;
            SkyViewRenderer.this.resumeRendering();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so rendering stays paused and drawing stays
            // black until a later task finishes.
            SkyViewRenderer.this.dataReady = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before doInBackground, so no sky frame is drawn while the preferences are being
            // applied.
            SkyViewRenderer.this.dataReady = false;
            SkyViewRenderer.this.pauseRendering();
        }
    }

    @Override
    protected void updateClock() {
        // Does its work at most once per onDraw, since onDraw sets animating and this method
        // clears it.
        if (!animating) return;

        animating = false;

        System.currentTimeMillis();

        lastFrameTime2 = System.currentTimeMillis();

        // The cache is cleared before refresh, so the refresh does not reuse entries from the
        // previous frame.
        clearCache();

        refresh();
    }

    @Override
    public void onDataReady(CelestialObject newObject) {
        // Clearing awaitingSelection stops refreshView from recentring on the selected object.
        awaitingSelection = false;

        if(skyModel.getSelectedObject() != null) {
            overlayRenderer.dismissDialog();
        }
        try {
            selectObject(skyModel.getSelectedObject());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a selection, any scheduled redraw is cancelled; with none, a redraw is scheduled.
        if (skyModel.getSelectedObject() != null) cancelRedraw();
        else scheduleRedraw();
    }

    @Override
    public void onItemChanged(DatePosition pair, boolean timeFlowing) {
        super.onItemChanged(pair, timeFlowing);
    }

    @Override
    void drawSky(Canvas canvas) {
        // drawnCells is rebuilt each frame; only the selected object's cell is added below.
        drawnCells.clear();

        // While focusController has a path type, backgrounds, grids, constellations, stars and
        // objects are skipped, and only the path and the layers after this block are drawn.
        if (!(focusController.getPathType() != null)) {
            // Layers gated this way appear only when the projection is below its cutoff or
            // atmosphereOn2 is false.
            if (projection.isBelowCutoff() || !atmosphereOn2) {
                drawHandler.drawIfVisible(canvas, atmosphereFlag, projection);
            }

            if (projection.isBelowCutoff() || !atmosphereOn2) {
                constellationLayer.drawIfVisible(canvas, constellationArtsVisible, projection);
            }

            drawCelestialLabel(canvas, skyData.eclipticArray, context.getResources().getString(R.string.Ecliptic), true, eclipticPaint, true);
            drawCelestialLabel(canvas, skyData.celestialEquatorArray, context.getResources().getString(R.string.CelestialEquator), true, eclipticLabelPaint, true);
            drawHourLabels(canvas, skyData.equatorialGridArray, skyData.lineCount, context.getResources().getString(R.string.EmptyString), true, hourLabelPaint);

            // The galactic plane and constellations are drawn in more cases than other layers:
            // also whenever atmosphereVisible is false.
            if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2)
                drawCelestialLabel(canvas, skyData.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), true, bluePaint, true); // Galakticka rovina

            if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2) {
                drawComets(canvas, skyData.constellationNamesArray, true, constellationPaint);
                drawLines(canvas, skyData.constellationLinesArray, true, constellationLinePaint);

                // Constellation highlighting for currentTimeText also needs an enabled popup
                // window.
                if (currentTimeText != null && celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
                    drawConstellationLines(canvas, currentTimeText, skyData.constellationLinesArray, true, constellationNamePaint);
                    drawNameLabelAlt(canvas, currentTimeText, skyData.constellationNamesArray, true, constellationNamePaint);
                }
            }

            if ((celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) && (celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity())) {
                // Maps the selected object's pixel position to a cell in a grid of 50-pixel
                // squares, for example x 120, y 260 and gridWidth 20 give 2 + 20 × 5 = 102.
                int index = (int) (celestialObjectList.getX(selectedIndex) / 50f) + gridWidth * (int) (celestialObjectList.getY(selectedIndex) / 50f);
                drawnCells.add(index);
            }

            drawLabels(canvas, skyData.starArray);

            if (projection.isBelowCutoff() || !atmosphereOn2) {
                drawCustomObjects(canvas);
                drawMarkers2(canvas);
                drawOverlay2(canvas);
                drawGrid(canvas);
                drawMarkers(canvas);
                drawItems(canvas);
            }
        }

        // The focus path is drawn on every frame, path type or not.
        focusController.drawPath(canvas, projection);
        drawLayers(canvas);
        if (!(focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2)) drawMoonPhase(canvas);
        drawSelectedObject(canvas);
        // Orbits are drawn only while the model has pending objects.
        if (skyModel.getPendingObjects().size() > 0) {
            drawPlanetOrbits(canvas);
        }
        ephemerisA.drawFullFlares(canvas);
        cometRenderer.drawSimpleFlares(canvas);

        if ((celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity())) {
            // Uses the glowSize, scaleX and scaleY set in refreshView and applyPreferences, and
            // draws only when selectedIndex is within the list capacity.
            canvasHeight.drawMarker(canvas, celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getVisibility(selectedIndex), 0, glowSize, scaleX, scaleY);
        }

        drawObjectInfo(canvas);

        // The angular change of the projection centre since the last frame is converted from
        // radians to degrees and scaled, for example 0.01 rad gives about 0.573° times
        // driftRateFactor; the snapshot is then replaced so the next frame measures from here.
        centerDriftRate = CoordinateMath.greatCircleDistance(skyModel.getProjectionCenter(), lastTimeSnapshot) * 57.29577951308232 * driftRateFactor;
        lastTimeSnapshot = skyModel.getProjectionCenter().copy();
    }

    @Override
    public void refreshView() {
        // The inverse of the frame interval: 20 ms gives 50. The division is in float, so a 0 ms
        // interval gives Infinity, which the int cast turns into Integer.MAX_VALUE.
        degreeScale = (int) (1000.0F / (System.currentTimeMillis() - lastFrameTimeMillis));
        lastFrameTimeMillis = System.currentTimeMillis();

        // Recentring on the selection happens only outside live mode and while awaitingSelection
        // is still set.
        if (!skyModel.isLiveMode()) {
            if (skyModel.getSelectedObject() != null && awaitingSelection) {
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

        // The distance is zeroed before the first updatePosition and set again below from
        // moonAngle.
        skyModel.setDistance(0f);
        projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, (baseFov * pixelScale * skyModel.getZoom()));

        Coordinates point = new Coordinates();
        skyModel.computeObjectPosition(point, observer);
        // The returned angle is converted from radians to degrees.
        final float moonAngle = CoordinateMath.properMotionAngle(point.getRightAscension(), point.getDeclination(), 0.0, centerRightAscension, observer, projection, colorLayer, moonPosition, skyData) * 57.295776F;
        // Stored in radians, for example moonAngle 30° gives (-90 - 30)° = -120°, about -2.094
        // rad.
        skyModel.setDistance((-90.0f - moonAngle) * 0.017453292F);

        glowSize = 0;

        // Lets drawFrame take its view snapshot after this refresh.
        trackViewState = true;
        final float horizonAngle = brightnessLimit = (float) Math.toRadians(horizonOffset);
        focusController.setAltitude(horizonAngle);
        // A fixed -4° divided by zoom, for example zoom 2 gives about -0.0349 rad.
        viewRadius = (float) Math.toRadians(-4.0) / skyModel.getZoom();

        // The projection is updated again, so later steps use the distance and horizon values set
        // above.
        projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, (baseFov * pixelScale * skyModel.getZoom()));

        setConstantFactorsRenderScript(skyData.saturationScript);
        // Pixel distances to solar-system entries 1 and 0, taken after the second projection
        // update.
        baseScale = projection.getPixelDistance(skyData.solarSystemArray.getRa(1), skyData.solarSystemArray.getDec(1));
        baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getRa(0), skyData.solarSystemArray.getDec(0));

        // Passes clampFloat the resource label size, one fifth of it, and that size times the
        // projection's target scale; the result is shared by the three paints below.
        final float scale = clampFloat(LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, projection.getTargetScale() * LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)));
        constellationPaint.setTextSize(scale);
        constellationNamePaint.setTextSize(scale);
        cloudPaint.setTextSize(scale);

        setStarArrayRenderParameters(skyData.saturationScript);

        updateExposure();
        updateAlphas();
        SymbolPainter.computeScale(projection);
        drawHandler.refreshProjection();

        drawPendingLayer(skyData.starArray);

        // Minor planets, comets, satellites and meteor showers are updated only under the same
        // condition that drawSky uses to draw them.
        if (projection.isBelowCutoff() || !atmosphereOn2) {
            applyBrightness();
            updateMinorPlanets();
            refreshComets();
            updateSatellites();
            updateMeteorShowers();
        }

        setSelectedObject(skyData.equatorialGridArray, true);
        setSelectedObject(skyData.eclipticArray, true);
        setSelectedObject(skyData.celestialEquatorArray, true);

        if (projection.isBelowCutoff() || !atmosphereOn2) {
            updatePosition();
            computeVisibleSet();
        }

        if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2) {
            constellationLayer.updateColorFilter(projection);
            setSelectedObject(skyData.galacticPlaneArray, true);
            drawAnnotation(skyData.constellationLinesArray, true);
            drawMarker(skyData.constellationNamesArray, true);
        }

        drawHandler.updateColorFilter(projection);

        // Runs after the star array has passed through drawPendingLayer and computeVisibleSet.
        skyData.starArray.copyToTarget();

        focusController.setHighlightEnabled(highlightEnabled);

        resetZoom();

        if (skyModel.getSelectedObject() != null) {
            if (celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity()) {
                // The marker is moved only when an object is selected and selectedIndex is within
                // the list capacity.
                canvasHeight.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getVisibility(selectedIndex));
            }
        }

        // onReset runs whenever pending objects remain after the refresh.
        if (skyModel.getPendingObjects().size() > 0) onReset();
    }
}
