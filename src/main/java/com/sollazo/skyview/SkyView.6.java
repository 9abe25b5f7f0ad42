package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LabelSizes;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.satellites.SatelliteAccess;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;
import java.util.HashMap;

public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener, ItemChangeListener,
        DisplayInfo, ZoomListener, InfoVisibilityListener, SelectionListener,
        SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener,
        StateListener, Marker, DataListener, TimeSliderView.TimeSliderListener,
        ViewConfigListener, ImageOrientationTool.OrientationListener {
    private static float displayDensity;
    static final int highlightColor = Color.argb(200, 255, 100, 50);
    protected float touchStartX;
    protected float touchStartY;
    float previousX;
    CompassOverlay compassOverlay;
    float previousY;
    float pinchStartDistance;
    float pinchStartZoom;
    boolean labelsEnabled;
    ObjectPathRenderer focusController;
    private Runnable cancelRunnable;
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    protected int milkyWayAlpha;
    StarBuffer celestialObjectList;
    DatePosition observer;
    ObjectFactory.ObjectType selectedType;
    int selectedIndex;
    private Bitmap cachedBitmap;
    int screenWidth;
    float minorPlanetTextSize;
    int screenHeight;
    float starTextSize;
    ObjectLabelRenderer labelRenderer;
    float pinchZoom;
    DatePositionModel skyModel;
    SkyViewProjection skyProjection;
    private final float angle270Rad;
    float savedZoom;
    double savedAzimuth;
    double savedAltitude;
    float brightnessLimit;
    boolean sensorModeEnabled;
    boolean sensorPaused;
    float rotationAngle;
    boolean showGrid;
    boolean showHorizon;
    boolean showPlanets;
    int backgroundColor;
    int horizonColor;
    int gridColor;
    boolean showMinorPlanetLabels;
    boolean showMilkyWay;
    boolean showDeepSky;
    boolean showComets;
    boolean showObjectNames;
    float flipX;
    float flipY;
    boolean nightMode;
    int lineAlpha;
    int labelAlpha;
    final ConstellationArtDrawer constellationArt;
    boolean running;
    protected boolean showMinorPlanets;
    protected boolean showSatellites;
    private final Bitmap markerBitmap;
    protected final Coordinates coordinates;
    boolean sensorModeUsed;
    boolean compassOverlayEnabled;
    final OrientationTracker.Listener orientationListener;
    final HashMap<String, Throttle> autoThrottles;
    private final Handler uiHandler;
    protected boolean syncZoom;
    boolean overlayHidden;
    final Context context;
    final Resources resources;
    int sensorDelay;
    boolean showFps;
    boolean showTelrad;
    final Paint fpsPaint;
    final Paint directionPaint;
    final Paint directionLabelPaint;
    final Paint planetLabelPaint;
    private final Paint axisPaint;
    final Paint minorPlanetLabelPaint;
    final Paint starPaint;
    final Paint cometLabelPaint;
    final Paint labelPaint;
    final Paint constellationLinePaint;
    final Paint constellationHighlightPaint;
    final Paint constellationBoundaryPaint;
    final Paint starNamePaint;
    final Paint starLabelPaint;
    final Paint starDesignationPaint;
    final Paint deepSkyLabelPaint;
    final Paint milkyWayPaint;
    final Paint borderPaint;
    final Paint eclipticPaint;
    final Paint celestialEquatorPaint;
    final Paint galacticEquatorPaint;
    final Paint meridianPaint;
    final Paint horizonPaint;
    final Paint markerLabelPaint;
    final Paint gridLinePaint;
    final Paint telradPaint;
    ObjectCoordinatesManager skyData;
    final OrientationTracker orientationTracker;
    final SharedPreferences preferences;

    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // fastMode loads a subset with parameter 1000 instead of 5. The meaning of this
            // argument rests on loadCatalogSubset.
            if (fastMode)
                skyData.loadCatalogSubset(context, 1000);
            else
                skyData.loadCatalogSubset(context, 5);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled load must not touch the cache or the selection. The work still runs to
            // completion in the background, and only these results are dropped.
            if (!isCancelled()) {
                try {
                    // Cache entries are cleared first so that the reselection below draws against
                    // the newly loaded catalogues.
                    clearCacheEntries();

                    // Restore visuals on the selected object now catalogues are loaded
                    selectObject(skyModel.getSelectedObject());
                } catch (Exception e) {
                    // A failure while restoring the selection is only logged, so a bad selected
                    // object cannot break the load callback on the UI thread.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. The search is started only on the UI thread in
            // onPostExecute, after this computation finishes.
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
            }
        }

        @Override
        protected void onCancelled() {
            // On cancel the overlay renderer is reset instead of being searched, so no partial
            // result is shown.
            overlayRenderer.reset();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Per-key update throttle; the interval is clamped to at least 0.03.
    class Throttle {
        long lastTime = 0L;
        final double minInterval;

        Throttle(double interval) {
            // A requested interval of 0 becomes 0.03, so even the "every frame" keys are limited
            // to one update per 0.03 in interval units.
            minInterval = Math.max(0.03, interval);
        }

        void reset() {
            lastTime = 0L;
        }
    }

    /**
     * Recomputes every zoom-dependent paint alpha from the current projection and preferences. It
     * does nothing while skyProjection is null, so paints keep their earlier alphas until a
     * projection exists.
     */
    void updateAlphas() {
        SkyViewProjection skyProjection = this.skyProjection;
        if (skyProjection != null) {
            float fadeFactor = skyProjection.getFadeFactor(2.0);
            double angularResolution = this.skyProjection.getAngularResolution();
            double magnification = this.skyProjection.getMagnification();
            // Visibility falls as angular resolution grows, is clamped to 0..1, then doubled, so
            // it ends in 0..2. A preference alpha of 100 can become up to 200 before the paint
            // clamps it to 255.
            double visibility = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1e-07 / angularResolution) * magnification / 10.0)) * 2.0;
            // Constellation lines fade with the square of 10/zoom once zoom passes 10. At zoom 20
            // the factor is (10/20)^2 = 0.25, and at zoom 10 or less it stays 1.
            double lineZoomFactor = Math.pow(Math.min(1.0F, 10.0F / this.skyProjection.getZoom()), 2.0);
            // Constellation art fades earlier than the lines, from zoom 4 on. At zoom 8 the factor
            // is (4/8)^2 = 0.25.
            double artZoomFactor = Math.pow(Math.min(1.0F, 4.0F / this.skyProjection.getZoom()), 2.0);
            int artAlpha = (int) (SkyViewPreference.ConstellationArtsBrightness.getValue(preferences) * Math.pow(visibility, 1.0) * artZoomFactor);
            constellationArt.setAlpha(clampInt(artAlpha, 0, 255));
            lineAlpha = (int) (SkyViewPreference.ConstellationLinesAlpha.getValue(preferences) * Math.pow(visibility, 1.0) * lineZoomFactor);
            SkyViewPreference labelsAlpha = SkyViewPreference.LabelsAlpha;
            labelAlpha = (int) (labelsAlpha.getValue(preferences) * Math.pow(visibility, 1.0));
            // This assignment also overwrites labelAlpha, so labelAlpha holds the zoom-scaled
            // value afterwards. Zoom below 0.6 counts as 0.6, so labels dim to 60% at most.
            int scaledLabelAlpha = labelAlpha = (int) (labelAlpha * clampFloat(this.skyProjection.getZoom(), 0.6F, 1.0F));
            labelPaint.setAlpha(clampInt(scaledLabelAlpha, 0, 255));
            constellationLinePaint.setAlpha(clampInt(lineAlpha, 0, 255));
            constellationHighlightPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            constellationBoundaryPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            Paint starLabel = starLabelPaint;
            double doubledLabelAlpha = labelsAlpha.getValue(preferences) * 2.0F;
            double fade = fadeFactor;
            // Star and planet labels use fade^0.3, which keeps them more visible than the linear
            // fade used for comets and minor planets. At fade 0.5 the factor is about 0.81 rather
            // than 0.5.
            starLabel.setAlpha(clampInt((int) (doubledLabelAlpha * Math.pow(fade, 0.3)), 0, 255));
            starPaint.setAlpha(clampInt((int) (200.0F * fadeFactor), 0, 255));
            cometLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(preferences) * 2.0F * fadeFactor), 0, 255));
            minorPlanetLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(preferences) * 2.0F * fadeFactor), 0, 255));
            planetLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(preferences) * 2.0F * Math.pow(fade, 0.3)), 0, 255));
            Paint milkyWay = milkyWayPaint;
            // 400 * fade passes 255 once fade exceeds about 0.64, so the Milky Way stays fully
            // opaque until it is well faded. milkyWayAlpha keeps the same clamped value for
            // drawing outside this paint.
            int milkyWayValue = (int) (400.0F * fadeFactor);
            milkyWay.setAlpha(clampInt(milkyWayValue, 0, 255));
            milkyWayAlpha = clampInt(milkyWayValue, 0, 255);
            deepSkyLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(preferences) * 1.0F * fadeFactor), 0, 255));
            starDesignationPaint.setAlpha(clampInt((int) (fadeFactor * 120.0F), 0, 255));
            Paint ecliptic = eclipticPaint;
            SkyViewPreference markerLinesAlpha = SkyViewPreference.MarkerLinesAlpha;
            // Marker lines take the preference alpha directly and ignore zoom and fade.
            ecliptic.setAlpha(clampInt((int) markerLinesAlpha.getValue(preferences), 0, 255));
            celestialEquatorPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(preferences), 0, 255));
            galacticEquatorPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(preferences), 0, 255));
            meridianPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(preferences), 0, 255));
            horizonPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(preferences), 0, 255));
            gridLinePaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(preferences), 0, 255));
        }
    }

    void drawSelectedObject(Canvas canvas) {
        if (skyModel.getSelectedObject() != null && selectedType != null) {
            int index = selectedIndex;
            // selectedIndex is checked against celestialObjectList, so a stale index after a
            // catalogue reload draws nothing instead of indexing out of range. Planets and stars
            // are not handled here.
            if (index >= 0 && index < celestialObjectList.size()) {
                switch (selectedType) {
                    case Comet:
                        drawSelectedComet(canvas);
                        break;
                    case DeepSky:
                        drawSelectedDeepSky(canvas);
                        break;
                    case MinorPlanet:
                        drawSelectedMinorPlanet(canvas);
                        break;
                    case Constellation:
                        drawSelectedConstellation(canvas);
                        break;
                    case ArtificialSatellite:
                        drawSelectedSatellite(canvas);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * LabelSizes.load must run first, because scaleLabel depends on the sizes it loads. Text sizes
     * for starTextSize and minorPlanetTextSize are read after they are set, so they reflect the
     * scaled values.
     */
    void updateTextSizes() {
        LabelSizes.load(context, SkyViewPreference.LabelSizeObjects, SkyViewPreference.LabelSizeConstellations, SkyViewPreference.LabelSizeDirections);
        planetLabelPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelPlanet)));
        minorPlanetLabelPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelMinorPlanet)));
        cometLabelPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelComet)));
        starLabelPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelStar)));
        starNamePaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelStar)));
        starDesignationPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelStar)));
        deepSkyLabelPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelDeepSky)));
        starTextSize = starLabelPaint.getTextSize();
        minorPlanetTextSize = minorPlanetLabelPaint.getTextSize();
        // The FPS, line and Telrad labels use the raw dimension and are not affected by the user's
        // label size preferences.
        fpsPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelFPS));
        eclipticPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        celestialEquatorPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        galacticEquatorPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        meridianPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        horizonPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        markerLabelPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        gridLinePaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        telradPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelTelrad));
        directionPaint.setTextSize(LabelSizes.scaleDirectionLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelDirectionStereo)));
        directionLabelPaint.setTextSize(LabelSizes.scaleLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelDirectionStereo)));
    }

    void drawLabels(Canvas canvas) {
        labelRenderer.draw(canvas, rotationAngle);
    }

    /**
     * Keys must match the strings passed to shouldUpdate, such as "ArtificialSatellitesAzAlt". A
     * put with an existing key replaces that throttle and its last time. Slow-moving catalogues
     * (minor planets, comets, sky paths) use 60, and the per-frame AzAlt projections use 0, which
     * is raised to 0.03.
     */
    protected void registerThrottles() {
        autoThrottles.put("SkyColorOpenGL", new Throttle(10.0));
        autoThrottles.put("SkyColor", new Throttle(10.0));
        autoThrottles.put("SolarSystemObjects", new Throttle(10.0));
        autoThrottles.put("InnerSolarSystem", new Throttle(5.0));
        autoThrottles.put("MinorPlanets", new Throttle(60.0));
        autoThrottles.put("Comets", new Throttle(60.0));
        autoThrottles.put("StarsASUAzAlt", new Throttle(0.0));
        autoThrottles.put("StarsAzAlt", new Throttle(0.0));
        autoThrottles.put("DeepSkyAzAlt", new Throttle(0.0));
        autoThrottles.put("DeepSkyImagesAzAlt", new Throttle(0.0));
        autoThrottles.put("MinorPlanetsAzAlt", new Throttle(0.0));
        autoThrottles.put("ArtificialSatellitesAzAlt", new Throttle(0.0));
        autoThrottles.put("ConstellationLinesAzAlt", new Throttle(0.0));
        autoThrottles.put("ConstellationNamesAzAlt", new Throttle(0.0));
        autoThrottles.put("SolarSystemAzAlt", new Throttle(0.0));
        autoThrottles.put("CelestialPlaneAzAlt", new Throttle(0.0));
        autoThrottles.put("skyPathDrawer", new Throttle(60.0));
    }

    public void focusObject(CelestialObject object, DatePosition datePosition, FocusMode mode, boolean animate) {
        focusController.focusOn(object, datePosition, true, mode, true, animate);
    }

    void onZoomChanged() {
        // With syncZoom set, the model zoom is pulled into this view before the view is rebuilt
        // and redrawn.
        if (syncZoom) {
            applyZoom(skyModel.getZoom());
        }
        updateView();
        invalidate();
    }

    void drawPlanets(Canvas canvas) {
        if (!showPlanets) {
            return;
        }
        int index = 0;
        // The index is declared outside the try, and any exception stops drawing of the remaining
        // planets for this frame. The error is logged and not rethrown.
        try {
            for (; index < skyData.planets.size(); index++) {
                drawPlanet(canvas, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateSatellites() {
        // The availability check comes after the enable flags, so the lookup only runs when
        // satellites are shown. Positions are recomputed only when the throttle allows, but screen
        // positions are refreshed on every call, for example after the view moves.
        if (showSatellites && skyData.satellites.isEnabled()) {
            if (!SatelliteAccess.isAvailable(context, observer)) {
                return;
            }
            skyData.renderSettings.setMarkerSize(20.0F);
            if (shouldUpdate("ArtificialSatellitesAzAlt")) {
                skyData.satellites.updatePositions(observer);
            }
            skyData.satellites.updateScreenPositions();
        }
    }

    float getPinchDistance(MotionEvent event) {
        // With fewer than two pointers the distance is 0, so callers must treat 0 as "no pinch"
        // and not divide by it.
        if (event.getPointerCount() < 2) {
            return 0.0F;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void onSensorModeChanged(boolean enabled, boolean fromUser) {
        // Sensor mode always uses an unflipped view. Leaving sensor mode restores the flip stored
        // in preferences, where true means -1.
        float flipYValue = 1.0F;
        if (enabled) {
            sensorModeUsed = true;
            flipY = 1.0F;
            flipX = 1.0F;
            skyProjection.setFlip(1.0F, 1.0F);
            // On devices without orientation support, the flip is already reset but the zoom, the
            // tracker and sensorModeEnabled stay unchanged. The final popup refresh is also
            // skipped.
            if (!OrientationTracker.isSupported(this.context)) {
                return;
            }
            // Sensor mode starts at zoom 1.2, and savedZoom records the value the model actually
            // accepted.
            skyModel.setZoom(1.2F, true, false, true);
            savedZoom = skyModel.getZoom();
            orientationTracker.start(this.context, observer, orientationListener, sensorDelay);
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setSensorMode(running, false);
            }
            // The compass overlay is shown only when it is enabled and not hidden. It is attached
            // to the popup before it starts.
            if (compassOverlayEnabled && !overlayHidden) {
                CompassOverlay overlay = compassOverlay;
                Context context = this.context;
                overlay.show(context, CompassOverlayConfig.fromModel(context, skyModel));
                if (celestialObjectPopupWindow != null) {
                    celestialObjectPopupWindow.addOverlay(compassOverlay.getView());
                }
                compassOverlay.start();
                refreshOverlays();
            }
            this.sensorModeEnabled = true;
        } else {
            flipX = preferences.getBoolean(SkyViewSwitch.FlipX.getKey(), false) ? -1.0F : 1.0F;
            if (preferences.getBoolean(SkyViewSwitch.FlipY.getKey(), false)) {
                flipYValue = -1.0F;
            }
            flipY = flipYValue;
            skyProjection.setFlip(flipX, flipYValue);
            compassOverlay.hide();
            orientationTracker.stop();
            skyModel.resetRotation();
            skyModel.setRoll(0.0F);
            // The view direction is saved after the rotation and roll have been reset, so the
            // stored azimuth and altitude are those of the unrotated view.
            savedAzimuth = skyModel.getAzimuth();
            savedAltitude = skyModel.getAltitude();
            rotationAngle = 0.0F;
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setSensorMode(running, false);
                celestialObjectPopupWindow.removeOverlay(compassOverlay.getView());
            }
        }
        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.refresh();
        }
    }

    void drawMinorPlanets(Canvas canvas) {
        if (showMinorPlanets && skyData.minorPlanets.isEnabled()) {
            int count = skyData.minorPlanets.size();
            for (int index = 0; index < count; index++) {
                // The last argument is true for minor planets whose label flag is false. The flags
                // array must be at least count long.
                drawMinorPlanet(canvas, index, true, showMinorPlanetLabels && labelsEnabled, rotationAngle, this.minorPlanetLabelPaint, !skyData.minorPlanets.getLabelFlags()[index]);
            }
        }
    }

    /**
     * Does nothing unless running. Updates stop before pending tasks are cancelled, and the cancel
     * runnable is posted to the UI thread last, so it runs after this call returns.
     */
    void stopAndCancel() {
        if (!running) {
            return;
        }
        stopUpdates();
        cancelPendingTasks();
        uiHandler.post(cancelRunnable);
    }

    void prepareObjectList(StarBuffer objectList, boolean enabled) {
        if (!enabled) {
            return;
        }
        // Disabled lists are left untouched, including their name setting.
        skyData.renderSettings.setMagnitudeStep(0.1F);
        objectList.setShowNames(showObjectNames);
    }
}
