package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.OrientationToolHolder;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.AngleScale;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.atmosphere.ViewParams;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.TapDetector;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;

public class SkyView extends RelativeLayout implements
        ToggleListener,
        PairToggleListener,
        ItemChangeListener,
        DisplayInfo,
        ZoomListener,
        InfoVisibilityListener,
        SelectionListener,
        SkyObjectListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        StateListener,
        Marker,
        DataListener,
        TimeSliderView.TimeSliderListener,
        ViewConfigListener,
        ImageOrientationTool.OrientationListener {

    private static float sharedScale;
    final static int highlightColor = Color.argb(200, 255, 100, 50);
    SoundScapeManager soundScape;
    boolean showLabels;
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    private RefreshTask refreshTask;
    protected ResultListener onResumeAction;
    float currentPixelScale;
    float baseRadius;
    float baseScale;
    protected FragmentHost fragmentManager;
    DatePosition observer;
    int viewWidth;
    int viewHeight;
    ObjectPicker overlayRenderer;
    float angleStep;
    float centerRightAscension;
    float lastScale;
    float lastRotation;
    DatePositionModel skyModel;
    SkyProjection projection;
    private final float fixedAngle;
    public float scaleFactor;
    float cachedAngle;
    final PointF centerPoint;
    float brightnessLimit;
    DatePosition lastDate;
    boolean isAnimating;
    boolean initialized;
    float glowSize;
    private boolean pendingRedraw;
    boolean showHorizontalGrid;
    boolean showEquatorialGrid;
    boolean showEcliptic;
    boolean showHorizon;
    boolean showLocalMeridian;
    boolean showCelestialEquator;
    boolean showMilkyWay;
    boolean showMoonFlare;
    boolean showSunFlare;
    boolean showGalacticPlane;
    boolean showStarLabels;
    boolean showMeteorShowers;
    boolean showMeteorShowerLabels;
    boolean showDeepSky;
    boolean showDeepSkyLabels;
    boolean overrideActive;
    boolean hideStarsDuringDay;
    int planetLabelMode;
    int cometLabelMode;
    int deepSkyLabelMode;
    boolean showMinorPlanetLabels;
    int constellationLabelMode;
    boolean showConstellationLines;
    boolean showDisplayInformation;
    boolean showConstellationArts;
    boolean showVariableStars;
    boolean showBinaryStars;
    boolean fullDetailMode;
    boolean showStars;
    private boolean layoutDone;
    boolean atmosphereActive;
    boolean highlightEnabled;
    boolean naturalView;
    boolean elevationFromLocation;
    boolean alwaysShowFaintDeepSky;
    float markerLinesAlpha;
    float observerElevation;
    float scaleX;
    float scaleY;
    boolean showArtificialSatellites;
    boolean showLandscape;
    boolean showAtmosphere;
    boolean showSunMoonTrueSize;
    float deepSkyMagnitudeLimit;
    float starsMagnitudeLimit;
    protected boolean isRunning;
    protected final float[] fovDegrees;
    final SkyFilterDrawer drawHandler;
    boolean showQuickPopup;
    protected boolean restoreViewOnResume;
    protected boolean cardboardMode;
    boolean realisticMoonBrightness;
    boolean showClouds;
    protected boolean drawEnabled;
    protected boolean hasArtificialSatellites;
    protected FlareElement variableStarRenderer;
    protected MarkerRenderer binaryStarRenderer;
    private final Bitmap blankBitmap;
    protected final Coordinates referenceCoordinates;
    float timeSpeed;
    boolean soundScapeEnabled;
    private double dragSensitivity;
    protected boolean hasSavedView;
    float savedZoom;
    float savedCenterX;
    float savedCenterY;
    boolean wasLiveMode;
    float drawScale;
    private Coordinates currentLocation;
    protected boolean isGestureEnabled;
    boolean isLoading;
    final Context context;
    final AtmosphereParams atmosphereParams;
    final ViewParams viewParams;
    final float densityFactor;
    final TapDetector tapDetector;
    boolean helpShown;
    boolean dragging;
    final Paint borderPaint;
    private final Paint axisPaint;
    final Paint milkyWayPaint;
    final Paint cometPaint;
    final Paint starPaint;
    final Paint deepSkyLabelPaint;
    ObjectCoordinatesManager skyData;
    protected final Rect clipRect;
    final AngleScale telrad;
    final OrientationTracker orientationTracker;
    final SharedPreferences prefs;

    /**
     * @param canvas Canvas to be drawn at
     * @param buffer Data to draw
     */
    void drawCelestialLabel(Canvas canvas, StarBuffer buffer, String label, boolean visible, Paint paint, boolean showText) {
        if (!visible) return;
        int size = buffer.getSize();
        float text_size = paint.getTextSize() * label.length();
        boolean flag = false;
        // Walks consecutive point pairs, so a buffer with fewer than two points draws nothing. The
        // flag makes sure at most one label is drawn per call, even though every visible segment
        // is drawn.
        for (int i = 0; i < size - 1; i++) {
            // Skip segments with an invisible end
            if (!buffer.isVisible(i) || !buffer.isVisible(i + 1)) continue;
            canvas.drawLine(buffer.getX(i), buffer.getY(i), buffer.getX(i + 1), buffer.getY(i + 1), paint);
            // Labels need the global label switch, the per-call showText argument, and no label
            // drawn yet in this call.
            if (!(showLabels && showText && !flag))
                continue;
            // Skips points without a radius and points so close to the right edge that half the
            // estimated label width would run past it. The estimate is text size times character
            // count.
            if (!buffer.hasRadius(i) || buffer.getX(i) >= viewWidth - 0.5f * text_size) {
                continue;
            }
            // Draw the label once, rotated along the line
            canvas.save();
            float dx = buffer.getX(i + 1) - buffer.getX(i);
            float dy = buffer.getY(i + 1) - buffer.getY(i);
            // Angle of the segment against the horizontal in degrees, from acos(|dx| / length)
            // times 180/pi. For dx = 3 and dy = 4 the length is 5 and the angle is about 53.13
            // degrees. The result is always in 0..90, so the quadrant is restored by the sign
            // flips below.
            float f = (float) (Math.acos(Math.abs(dx) / Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0))) * 57.29577951308232);
            // Each flip negates the angle once, so a segment running right and down, or left and
            // up, keeps a positive angle, while right-and-up or left-and-down turns negative. The
            // label then follows the slope of the line.
            if (buffer.getX(i) < buffer.getX(i + 1)) f = -f;
            if (buffer.getY(i) < buffer.getY(i + 1)) f = -f;
            canvas.rotate(f, buffer.getX(i), buffer.getY(i));
            // Mirrors the label around its anchor point using the flip settings (scaleX and scaleY
            // are each +1 or -1). This keeps the text consistent with a flipped chart.
            canvas.scale(scaleX, scaleY, buffer.getX(i), buffer.getY(i));
            // Raises the text by a fifth of its size so it sits just above the line rather than on
            // it.
            canvas.drawText(label, buffer.getX(i), buffer.getY(i) - 0.2f * paint.getTextSize(), paint);
            // Undoes the rotate and scale. Without it, every later draw on this canvas would
            // inherit the transform.
            canvas.restore();
            flag = true;
        }
    }

    /**
     * Stops rendering and background work before unregistering listeners, so no callback runs
     * against released resources. The live-mode state is captured first so it can be inspected
     * after pausing.
     */
    public void pause() {
        this.onResumeAction = null;
        // Must be read before pauseRendering and releaseResources change the model state.
        this.wasLiveMode = skyModel.isLiveMode();
        this.pauseRendering();
        hideQuickPopup();
        this.releaseResources();
        this.overlayRenderer.cancelSearch();
        // Cancels with interruption. RefreshTask.onCancelled then resets the overlay renderer, and
        // onPostExecute skips the search.
        if (this.refreshTask != null) this.refreshTask.cancel(true);


        SoundScapeManager s = this.soundScape;
        if (s != null) s.unregisterPlayer();

        this.orientationTracker.stop();

        this.isRunning = false;
        this.helpShown = false;
        // Must be paired with the registration in resume(). Otherwise preference changes would
        // keep calling into a paused view.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);

        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.dismissPopup();
            celestialObjectPopupWindow.clearListeners();
            celestialObjectPopupWindow.onPause();
        }
    }

    /**
     * Registers the preference listener first, so a change made while resuming is not lost.
     * lastDate is set to null so the next update treats the date as new.
     */
    public void resume() {
        prefs.registerOnSharedPreferenceChangeListener(this);
        clearCacheEntries();
        isAnimating = true;
        isGestureEnabled = true;
        isRunning = true;
        lastDate = null;
        updateObserverPosition();
        // Observer sine and cosine of latitude are narrowed to float for the solar system array,
        // together with the current highlight flag and center right ascension.
        skyData.solarSystemArray.setPosition(highlightEnabled, centerRightAscension, (float) observer.getSinLatitude(), (float) observer.getCosLatitude());

        // Load artificial satellites and minor planets if they are not ready yet
        if (hasArtificialSatellites && !skyData.artificialSatelliteArray.isReady()) {
            skyData.startBackgroundLoad(context);
        }
        if (drawEnabled && !skyData.minorPlanetArray.isReady()) {
            skyData.loadMinorPlanets(context, false);
        }

        // An empty key means "apply everything". In applyPreferences, an empty key passes every
        // per-key check.
        applyPreferences(prefs, "");
        onPairChanged(skyModel.isLiveMode(), false);

        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.addListener(this::updateSafely);
            celestialObjectPopupWindow.onResume();
        }
        // While loading, the observer is left as it is. Otherwise it becomes a copy of the model's
        // date and time, so later changes to the model don't change it.
        if (!isLoading) observer = skyModel.getDateTime().copy();
        // The saved view is restored only when a zoom was stored (not -1), saving is on, and no
        // resume action is pending. A pending action takes precedence over the saved view.
        if (skyModel != null && savedZoom != -1 && hasSavedView && restoreViewOnResume && onResumeAction == null) {
            skyModel.setZoom(savedZoom, true, true, true);
            skyModel.setProjectionCenter(savedCenterX, savedCenterY, 0.0, true);
        }
        onItemChanged(observer, false);
        // The cache is cleared on a separate thread so resuming does not block on it.
        new Thread(this::clearCache).start();
        onDataReady(skyModel.getSelectedObject());
        skyModel.notifyObjectSelected();
        resumeRendering();
        // The action runs once, after rendering has resumed, and is then cleared so a later resume
        // won't repeat it.
        if (onResumeAction != null) {
            onResumeAction.onResult(skyModel);
            onResumeAction = null;
        }
    }

    void drawMarkers(Canvas canvas) {
        if (!fullDetailMode || !drawEnabled) return;
        if (skyData.cometArray.isReady()) {
            int count = skyData.cometArray.getCount();
            for (int i = 0; i < count; i++)
                drawLabel(canvas, i, showLabels, glowSize, cometPaint);
        }
    }

    /**
     * Reloads every display setting from preferences. prefKey names the changed key, and an empty
     * string means a full reload. A null key or a missing model does nothing. Integer.parseInt
     * throws on a non-numeric stored label mode.
     */
    void applyPreferences(SharedPreferences prefs, String prefKey) {
        if (prefKey == null || skyModel == null) return;

        int timeStep = prefs.getInt(TimeSliderView.PREFERENCE_TIME_STEP, 0);

        // Maps the stored step index to a speed multiplier. Index 4 and unknown values leave
        // timeSpeed unchanged.
        switch (timeStep) {
            case 0:
                timeSpeed = 1f;
                break;
            case 1:
                timeSpeed = 10f;
                break;
            case 2:
                timeSpeed = 100f;
                break;
            case 3:
                timeSpeed = 1000f;
                break;
            case 5:
                timeSpeed = 0.01f;
                break;

        }
        drawEnabled = FeatureFlags.isEnabled(context);
        hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(context);
        showHorizontalGrid = prefs.getBoolean("preferenceShowHorizontalGrid", false);
        showEquatorialGrid = prefs.getBoolean("preferenceShowEquatorialGrid", false);
        showEcliptic = prefs.getBoolean("preferenceShowEcliptic", true);
        showHorizon = prefs.getBoolean("PREFERENCE_SHOW_HORIZON", false);
        showLocalMeridian = prefs.getBoolean("PREFERENCE_SHOW_LOCAL_MERIDIAN", false);
        showCelestialEquator = prefs.getBoolean("preferenceShowCelestialEquator", false);
        showMilkyWay = prefs.getBoolean("preferenceShowMilkyWay", true);
        showGalacticPlane = prefs.getBoolean("preferenceShowGalacticPlane", false);
        showStarLabels = prefs.getBoolean("preferenceShowStarLabels", true);
        showDeepSkyLabels = prefs.getBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), true);
        showMeteorShowers = prefs.getBoolean("preferenceShowMeteorShowers", true);
        showMeteorShowerLabels = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);
        showDeepSky = prefs.getBoolean("preferenceShowDeepSky", true);
        alwaysShowFaintDeepSky = prefs.getBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false);
        showStars = prefs.getBoolean(BooleanSetting.ShowStars.getKey(), true);
        showStarLabels = prefs.getBoolean(BooleanSetting.ShowStarsLabels.getKey(), true);
        starsMagnitudeLimit = SliderSetting.StarsMagnitudeLimit.getValue(prefs);
        deepSkyLabelMode = Integer.parseInt(prefs.getString("preferenceSetDeepSkyLabels", "2"));
        showVariableStars = prefs.getBoolean("preferenceShowVariableStars", false);
        showBinaryStars = prefs.getBoolean("preferenceShowBinaryStars", false);
        variableStarRenderer = FlareElementFactory.create(showVariableStars);
        binaryStarRenderer = MarkerRendererFactory.create(showBinaryStars);
        showMinorPlanetLabels = prefs.getBoolean("preferenceShowMinorPlanetLabels", true);
        setShowMinorPlanetsAndComets(prefs.getBoolean("preferenceShowMinorPlanets", false),
                prefs.getBoolean("preferenceShowCometsNew", true));
        cometLabelMode = Integer.parseInt(prefs.getString("preferenceSetCometLabels", "2"));
        planetLabelMode = Integer.parseInt(prefs.getString("preferenceSetPlanetLabels", "2"));
        setConstellationLabels(Integer.parseInt(prefs.getString("preferenceShowConstellationLabels", "2")));
        showConstellationLines = prefs.getBoolean("preferenceShowConstellationLines", true);
        showConstellationArts = prefs.getBoolean("preferenceShowConstellationArts", false);
        setShowLandscape(prefs.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
        setShowAtmosphere(prefs.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
        // Realistic moon brightness needs the atmosphere, so it is forced off when the atmosphere
        // is hidden.
        if (!showAtmosphere) {
            realisticMoonBrightness = false;
        } else {
            realisticMoonBrightness = prefs.getBoolean("preferenceRealisticMoonBrightness", false);
        }
        showClouds = prefs.getBoolean("PREFERENCE_SHOW_CLOUDS", false);
        highlightEnabled = atmosphereActive;
        showSunMoonTrueSize = prefs.getBoolean("preferenceShowSunMoonTrueSize", true);
        showMoonFlare = prefs.getBoolean("preferenceShowMoonFlare", true);
        showSunFlare = prefs.getBoolean("preferenceShowSunFlare", true);
        deepSkyMagnitudeLimit = SliderSetting.DeepSkyMagnitudeLimit.getValue(prefs);
        markerLinesAlpha = SliderSetting.MarkerLinesAlpha.getValue(prefs);
        showLabels = prefs.getBoolean("ShowLabels", true);
        // Hiding stars by day is only possible with the atmosphere shown. The stored preference is
        // "show", hence the negation.
        if (!showAtmosphere) {
            hideStarsDuringDay = false;
        } else {
            hideStarsDuringDay = !prefs.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);
        }
        float starSize = SliderSetting.AbsoluteStarSize.getValue(prefs);
        TypedValue magnitudeFactorValue = new TypedValue();
        getResources().getValue(com.sollazo.mobileobservatorypro.R.dimen.AbsoluteStarSizeFactor, magnitudeFactorValue, true);
        // The slider value is scaled by a factor from the app resources.
        starSize *= magnitudeFactorValue.getFloat();
        float relativeStarSize = SliderSetting.RelativeStarSize.getValue(prefs);
        float lightPollution = SliderSetting.LightPollution.getValue(prefs);
        float hazeBrightness = SliderSetting.HazeBrightness.getValue(prefs);
        float starFieldDepth = SliderSetting.StarFieldDepth.getValue(prefs);
        float exposureCompensation = SliderSetting.ExposureCompensation.getValue(prefs);
        elevationFromLocation = prefs.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
        // The elevation comes either from the observer's location or from the slider. Both
        // parameter sets get the same value below.
        observerElevation = elevationFromLocation ? observer.getGeoElevation() : SliderSetting.ObserverElevation.getValue(prefs);
        atmosphereParams.setElevation(observerElevation);
        viewParams.setElevation(observerElevation);
        telrad.setAngles(
                SliderSetting.TelradCircle1.getValue(prefs),
                SliderSetting.TelradCircle2.getValue(prefs),
                SliderSetting.TelradCircle3.getValue(prefs));
        telrad.setVisible(prefs.getBoolean("PREFERENCE_SHOW_TELRAD", false));
        showQuickPopup = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (!showQuickPopup) {
            hideQuickPopup();
        } else {
            displayQuickPopup();
        }
        // The light pollution slider is divided by ten before use. A slider value of 30 becomes
        // 3.0. The same division is applied again for the projection below.
        atmosphereParams.setPollution(lightPollution / 10f);
        atmosphereParams.setHaze(hazeBrightness);
        viewParams.setPollution(lightPollution / 10f);
        viewParams.setHaze(hazeBrightness);
        scaleX = prefs.getBoolean(BooleanSetting.FlipX.getKey(), false) ? -1 : 1;
        scaleY = prefs.getBoolean(BooleanSetting.FlipY.getKey(), false) ? -1 : 1;
        showArtificialSatellites = prefs.getBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
        showDisplayInformation = prefs.getBoolean("preferenceShowDisplayInformation", true);
        naturalView = prefs.getBoolean("PREFERENCE_NATURALVIEW", false);
        overrideActive = false;
        dragSensitivity = 1;
        // Natural view needs both landscape and atmosphere. When it is active, it overrides the
        // user's individual choices below.
        if (!showLandscape || !showAtmosphere) {
            naturalView = false;
        }
        // Forces a plain-sky look. This runs after all preferences are read, so these values win
        // over the stored ones until natural view is turned off.
        if (naturalView) {
            showConstellationLines = false;
            showBinaryStars = false;
            showVariableStars = false;
            variableStarRenderer = FlareElementFactory.create(false);
            binaryStarRenderer = MarkerRendererFactory.create(showBinaryStars);
            showCelestialEquator = false;
            showEcliptic = false;
            showDeepSky = false;
            showStars = true;
            starsMagnitudeLimit = 15.0F;
            showConstellationArts = false;
            showHorizontalGrid = false;
            showEquatorialGrid = false;
            showCelestialEquator = false;
            showMeteorShowers = false;
            showArtificialSatellites = true;
            showMilkyWay = true;
            showHorizon = false;
            showLocalMeridian = false;
            showLabels = false;
            hideStarsDuringDay = true;
            showSunMoonTrueSize = true;
            realisticMoonBrightness = true;
            telrad.setVisible(false);
            scaleX = 1.0F;
            scaleY = 1.0F;
        }
        if (projection != null) {
            projection.setAlwaysShowFaintDeepSky(alwaysShowFaintDeepSky);
            projection.setStarSize(context, starSize);
            projection.setRelativeStarSize(relativeStarSize);
            projection.setLightPollution(lightPollution / 10f);
            projection.setHideStarsDuringDay(hideStarsDuringDay);
            projection.setStarFieldDepth(starFieldDepth);
            projection.setExposureCompensation(exposureCompensation);
            projection.refresh();
            // The flip scale is set after refresh(), so the refresh does not see the new scale
            // first.
            projection.setScale(scaleX, scaleY);
            projection.setLimits(starsMagnitudeLimit,
                    skyModel.getMagnitudeLimitStars(),
                    skyModel.getLabelLimitStars(),
                    skyModel.getMagnitudeLimitDeepSky());

            // The Milky Way and landscape types are reloaded only on a full reload or when their
            // own key changes, because these updates are the costly ones.
            if (prefKey.length() == 0 || prefKey.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())) {
                setMilkyWayType((MilkyWayType) SpinnerPreference.currentMilkyWayOption(context).getCurrentOption(prefs));
            }
            if (drawHandler != null) {
                drawHandler.setBrightness(SliderSetting.MilkyWayBrightness.getValue(prefs));
            }
            if (prefKey.length() == 0 || prefKey.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())) {
                setLandscapeType((LandscapeType) SpinnerPreference.currentLandscapeOption(context).getCurrentOption(prefs));
            }
        }
        // The sound setting is frozen while loading.
        if (!isLoading) soundScapeEnabled = prefs.getBoolean("preferenceSoundScape", false);
        // Changing any satellite category filter triggers a reload of satellite data in the
        // background.
        if (prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey()) || prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey()) || prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey()) || prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey())) {
            skyData.startBackgroundLoad(context);
        }
        if (prefKey.length() == 0 || prefKey.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey()) || prefKey.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey()) || prefKey.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
            updateTextSizes();
        }
        clearCacheEntries();
        // Setting cachedAngle to -1000 forces a recompute on a full reload or when a setting that
        // affects the sky rendering changes.
        if (prefKey.length() == 0 || prefKey.equals(SliderSetting.LightPollution.getKey()) || prefKey.equals(SliderSetting.ObserverElevation.getKey()) || prefKey.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey()) || prefKey.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()) || prefKey.equals(SliderSetting.HazeBrightness.getKey())) {
            cachedAngle = -1000;
            onItemChanged(observer, false);
        }
    }

    void drawLines(Canvas canvas, NamedPairTable buffer, boolean visible, Paint paint) {
        if (!visible) return;
        int size = buffer.getSize();

        // Entries are stored as start/end pairs, so the index steps by two. Each pair is an
        // independent segment, not a polyline.
        for (int i = 0; i < size - 1; i += 2) {
            // Each entry takes four floats in the positions array. Index 4*i+3 is the visibility
            // value of point i, and 4*i+7 is that of point i+1. A segment is drawn only when both
            // values are positive.
            if (buffer.getPositions()[4 * i + 3] > 0 && buffer.getPositions()[4 * i + 7] > 0) {
                // Shifts x by angleStep times the per-point offset. Both ends use their own
                // offset, so a pair can shift by different amounts.
                float f0 = buffer.getX(i) + this.angleStep * buffer.getOffsets()[i];
                float f1 = buffer.getX(i + 1) + this.angleStep * buffer.getOffsets()[i + 1];
                canvas.drawLine(f0, buffer.getY(i), f1, buffer.getY(i + 1), paint);
            }
        }
    }

    public void stopView() {
        pauseRendering();
    }

    void setCardboard(boolean cardboard) {
        cardboardMode = cardboard;
    }

    public void setCelestialObjectPopupWindow(CelestialObjectPopupWindow popupWindow) {
        celestialObjectPopupWindow = popupWindow;
    }

    void setConstantFactorsRenderScript(ImageFilterScript shader) {
        shader.setLongitude((float) skyModel.getLocation().getLongitude());
        shader.setCenterX(projection.getCenter().x);
        shader.setCenterY(projection.getCenter().y);
        shader.setViewRotation(projection.getViewRotation());
        shader.setSinLatitude((float) Math.sin(skyModel.getLocation().getLatitude()));
        shader.setCosLatitude((float) Math.cos(skyModel.getLocation().getLatitude()));
        shader.setCosElevation((float) Math.cos(projection.getViewDirection().getElevation()));
        shader.setSinElevation((float) Math.sin(projection.getViewDirection().getElevation()));
        shader.setHalfWidth(projection.getWidth() / 2.0f);
        shader.setBrightnessLimit(brightnessLimit);
        shader.setTiltOffset(atmosphereActive ? projection.getTiltOffset() : 0);
        shader.setMagnitudeScale((float) projection.getMagnitudeScale());
        shader.setStarScale(projection.getStarScale() * drawScale);
        shader.setWidth(viewWidth);
        shader.setHeight(viewHeight);
    }

    void setConstellationLabels(int labelMode) {
        this.constellationLabelMode = labelMode;
    }

    public void setDeepSkyImageOrientationTool(ImageOrientationTool t) {
        OrientationToolHolder.orientationTool = t;
        t.setParameters(0, 1000, 0, 0, 255);
        t.setParameters(0, 1000, 0, 0, 255);
        this.onSensorUpdate(0, 1000, 0, 0, 255);
    }

    public void setFOV(float f) {
        // Converts a field of view in degrees to a zoom that scales with view width. The constants
        // are used as given.
        this.skyModel.setZoom(3282.806f * this.viewWidth / (f * 832.f), true, true, true);
    }

    public void setMyFragmentManager(FragmentHost fragmentHost) {
        this.fragmentManager = fragmentHost;

    }

    public void setOnResumeAction(ResultListener action) {
        onResumeAction = action;
    }

    @Override
    public void setProjectionMode(int projectionMode) {
        dragging = false;
        helpShown = false;
        // Integer division, so for odd sizes the center is rounded down.
        centerPoint.set(this.viewWidth / 2, this.viewHeight / 2);
        getFOV();
        // Falls back to the local fovDegrees when the projection reports a zero first value.
        if (projection.getFovDegrees()[0] == 0) skyModel.setPositionArray(fovDegrees);
        else skyModel.setPositionArray(projection.getFovDegrees());
        skyModel.setZoom(projection.getZoom(), false, true, true);
        currentPixelScale = projection.getPixelScale();
        // Scales are taken from solar system entries 1 and 0 at their current azimuth and
        // altitude.
        baseScale = projection.getScaleAt(skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1));
        baseRadius = projection.getScaleAt(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        protected void onPostExecute(Void result) {
            // The search starts only if the refresh was not cancelled, so a paused view does not
            // start one.
            if (!isCancelled())
                overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);

        }

        protected Void doInBackground(Void... params) {
            // Runs off the UI thread.
            computeVisibleSet();
            return null;
        }

        protected void onCancelled() {
            overlayRenderer.reset();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The argument is 1000 in fast mode and 5 otherwise.
            if (fastMode)
                skyData.loadCatalogSubset(context, 1000);
            else
                skyData.loadCatalogSubset(context, 5);
            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                // Exceptions are caught so a failed reselect after loading does not crash the UI
                // thread.
                try {
                    clearCacheEntries();
                    selectObject(skyModel.getSelectedObject());
                } catch (final Exception e) {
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

    class Throttle {
        final double minInterval;
        long lastTime = 0;

        Throttle(double x) {
            // The interval is never below 0.03, whatever value is passed in.
            this.minInterval = Math.max(0.03, x);
        }

        void reset() {
            // Zero means no previous event, so the next event passes.
            this.lastTime = 0;
        }

    }
}
