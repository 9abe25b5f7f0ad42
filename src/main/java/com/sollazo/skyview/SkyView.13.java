package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationList;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.atmosphere.CloudTexture;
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
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener, ItemChangeListener,
        DisplayInfo, ZoomListener, InfoVisibilityListener, SelectionListener,
        SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener, StateListener, Marker, DataListener, TimeSliderView.TimeSliderListener,
        ViewConfigListener, ImageOrientationTool.OrientationListener {

    // ==================== Static Constants ====================

    static final int highlightColor = Color.argb(200, 255, 100, 50);

    private static float baseScale3;

    // ==================== Instance Fields ====================

    FocusController focusController;

    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    float currentPixelScale;
    com.sollazo.mobileobservatorypro.DatePosition observer;

    int frameCounter;

    ObjectPicker overlayRenderer;
    float centerRightAscension;
    DatePositionModel skyModel;
    InfoOverlay celestialObjectOverlay;
    SkyViewBase projection;
    private int cachedWidth;
    protected float density;
    float baseFov;
    private final float angle45Rad;
    private final float angle90Rad;
    private final float angle135Rad;
    private final float angle180Rad;
    private final float angle225Rad;
    private final float angle270Rad;
    private final float angle315Rad;

    protected final float[] fovSteps;

    final int modeTwo;
    public float scaleFactor;
    final PointF centerPoint2;
    float brightnessLimit;

    /** Reusable output array for projected label positions. */
    private float[] directionLabelPos;
    boolean showGrid2;
    /** Rotation angle applied to projected text labels. */
    float glowSize;
    private boolean isPaused3;
    boolean showMoon;
    boolean atmosphereFlag;
    boolean drawNames;
    boolean showDeepSky3;
    boolean hasItems;
    boolean brightnessEnabled;
    boolean atmosphereVisible;
    int focusIndex;
    boolean constellationArtsVisible;
    boolean fastMode;
    boolean fullDetailMode;
    private boolean atmosphereLocked;
    /** Flag indicating atmosphere is currently active. */
    boolean atmosphereActive;
    boolean highlightEnabled;
    float horizonOffset;
    float horizonTilt;
    float scaleX;
    float scaleY;
    boolean flipX;
    boolean atmosphereOn;
    boolean atmosphereOn2;
    boolean isDragging;
    protected boolean antialiasEnabled;
    boolean atmosphereEnabled;

    protected FlareElement dataSet;

    private final StarCatalog labelBuffer;

    final HashMap<String, Throttle> autoThrottles;
    float[] cachedAlpha;

    private final StarCatalog labelBufferAlt;
    final Context context;
    final AtmosphereParams astroEngine;
    final CloudTexture cloudTexture;
    private final Paint gridPaint2;
    /** Paint used when drawing direction texts. */
    final Paint directionPaint;
    final Paint borderPaint;

    private final Paint axisPaint;

    final Paint milkyWayPaint;

    final Paint cometPaint4;

    private final Paint sunPaint;

    final Paint constellationPaint;
    final Paint constellationLinePaint;

    final Paint constellationNamePaint;
    final Paint cloudPaint;

    final Paint starPaint;

    final Paint cometPaint;
    final Paint starPaint2;

    final Paint haloPaint;

    final Paint iconPaint;
    private final Paint iconPaint2;

    final Paint eclipticPaint;

    final Paint eclipticLabelPaint;
    com.sollazo.mobileobservatorypro.ObjectCoordinatesManager skyData;

    public void setShowAtmosphere(boolean enabled) {
        // The atmosphere can only be on while the landscape is on. For example,
        // setShowAtmosphere(true) with atmosphereOn false still turns every atmosphere flag off.
        boolean finalEnabled = atmosphereOn && enabled;
        this.atmosphereOn2 = finalEnabled;
        atmosphereLocked = finalEnabled;
        atmosphereActive = finalEnabled;
        atmosphereVisible = finalEnabled;
        projection.setFovAdjusted(finalEnabled);
        highlightEnabled = finalEnabled;

        // atmosphereEnabled is only ever cleared here, never set, so turning the atmosphere back
        // on leaves it false.
        if (!atmosphereActive) {
            atmosphereEnabled = false;
        }

        projection.setShowStars(finalEnabled);

        // With the atmosphere on, the fallback renderer is used; otherwise the default renderer is
        // used.
        if (highlightEnabled) {
            skyData.setRenderer(com.sollazo.mobileobservatorypro.ObjectCoordinatesManager.fallbackRenderer);
        } else {
            skyData.setRenderer(com.sollazo.mobileobservatorypro.ObjectCoordinatesManager.defaultRenderer);
        }
        astroEngine.setShowAtmosphere(finalEnabled);
        cloudTexture.setShowAtmosphere(finalEnabled);
    }

    public void setShowConstellationArts(boolean enabled) {
        constellationArtsVisible = enabled;
    }

    /**
     * Turning the landscape off also turns the atmosphere off through setShowAtmosphere. Turning
     * it on only allows the atmosphere to follow its own setting.
     */
    public void setShowLandscape(boolean enabled) {
        atmosphereOn = enabled;
        atmosphereLocked = enabled;
        projection.setUseLabelSize(enabled);
        if (!enabled) {
            // Without a landscape, the horizon is pushed just below -90 degrees so that no part of
            // the sky is cut off.
            horizonOffset = -91;
            // -91 degrees in radians
            horizonTilt = -1.5882496F;
        } else {
            horizonOffset = -5;
            horizonTilt = 0f;
        }
        setShowAtmosphere(enabled);
    }

    public void setShowMeteorShowers(boolean enabled) {
        hasItems = enabled;
    }

    public void setSkyViewInformationText(InfoOverlay skyViewInfoText) {
        celestialObjectOverlay = skyViewInfoText;
    }

    void setStarArrayRenderParameters(com.sollazo.mobileobservatorypro.ImageFilterScript renderer) {
        renderer.setRightAscension(centerRightAscension);
        renderer.setSiderealTime((float) observer.getSiderealTime());
        renderer.setLatitude((float) observer.getLatitude());
        // set magnitude limit; live mode uses a fixed value
        renderer.setMagnitudeLimit(skyModel.isLiveMode() ? 8.0f : projection.getStarMagnitude());
        setConstantFactorsRenderScript(renderer);
    }

    void drawComets(Canvas canvas,
                    ConstellationList cometArray,
                    boolean isComet, Paint cometPaint4) {
        if (!isComet) {
            return;
        }
        int NLabels = cometArray.getCount();
        for (int i = 0; i < NLabels; i++) {
            // Positions are stored 4 floats per label. The fourth value (index i*4+3) must be
            // positive for the label to be drawn. For example, label 2 reads index 11.
            if (cometArray.getPositions()[i * 4 + 3] > 0) {
                canvas.save();
                // Scaling and rotation are applied around each label's own anchor point, and
                // save/restore keeps them from affecting the next label.
                canvas.scale(scaleX, scaleY, cometArray.getX(i), cometArray.getY(i));
                canvas.rotate(glowSize, cometArray.getX(i), cometArray.getY(i));
                canvas.drawText(cometArray.getLocalizedName(i, focusIndex),
                        cometArray.getX(i), cometArray.getY(i), cometPaint4);
                canvas.restore();
            }
        }
    }

    /**
     * This registers the same listeners as registerSkyListeners and then forces the projection
     * mode and path state to be reapplied. Calling both methods may register the listeners twice,
     * depending on how the model stores them.
     */
    public void refreshSkyListeners() {

        skyModel.addDateListener(this);
        skyModel.addSkyObserver(this);
        skyModel.addModeListener(this);
        skyModel.addZoomListener(this);
        skyModel.addFullScreenListener(this);
        skyModel.addProjectionListener(this);
        skyModel.addPositionListener(this);
        skyModel.addLockListener(this);
        skyModel.addSelectionListener(this);
        skyModel.addLiveListener(this);

        // focusController is registered after this view for path and mode events, so this view
        // sees those events first if the model notifies listeners in order.
        skyModel.addPathListener(focusController);
        skyModel.addModeListener(focusController);
        skyModel.addPathListener(this);
        skyModel.addDateListener(focusController);
        skyModel.addSelectionListener(focusController);


        skyModel.applyProjectionMode();
        skyModel.notifyPathListeners(false);
    }

    void drawCustomObjects(Canvas canvas) {
        if (!brightnessEnabled) {
            return;
        }
        int NObjects = skyData.deepSkyArray.getCount();
        for (int i = 0; i < NObjects; i++) {
            drawObject(canvas, i);
        }
    }

    public void registerSkyListeners() {
        skyModel.addDateListener(this);
        skyModel.addSkyObserver(this);
        skyModel.addModeListener(this);
        skyModel.addZoomListener(this);
        skyModel.addFullScreenListener(this);
        skyModel.addProjectionListener(this);
        skyModel.addPositionListener(this);
        skyModel.addLockListener(this);
        skyModel.addSelectionListener(this);
        skyModel.addLiveListener(this);

        skyModel.addPathListener(focusController);
        skyModel.addModeListener(focusController);
        skyModel.addPathListener(this);
        skyModel.addDateListener(focusController);
        skyModel.addSelectionListener(focusController);
    }

    @Override
    public void onObjectChanged(com.sollazo.mobileobservatorypro.DatePosition date) {
        onItemChanged(date, false);
    }

    void drawMarkers2(Canvas canvas) {
        int NObjects = skyData.deepSkyImageArray.getCount();
        for (int i = 0; i < NObjects; i++) {
            drawPlainObject(canvas, i);
        }
    }

    void clearCacheEntries() {
        // Resetting lastTime to 0 makes every throttle fire on its next check, so newly loaded
        // data is processed at once.
        for (Throttle t : autoThrottles.values()) t.reset();
    }

    public void applyPreferences() {
        loadPreferences();
    }

    void computeVisibleSet() {
        try {
            overlayRenderer.reset();

            // stars
            drawFilteredMarkers(skyData.starArray);

            drawPlanetMarkers();

            // When the projection is above its cutoff and the atmosphere is shown, only stars and
            // planets go into the picker. Every other marker group is skipped.
            if (!projection.isBelowCutoff() && atmosphereOn2) {
                // nothing
            } else {
                // The extra star labels are added only at a minimum size of 8 or more, only when
                // the buffer is not empty, and never in live mode.
                if (projection.getMinSize() >= 8 && labelBuffer.getCount() > 0 && !skyModel.isLiveMode()) {
                    drawFilteredMarkers(labelBuffer);
                }
                drawRingMarkers();
                drawLabelSet();
                drawStarLabels();
                drawSecondaryMarkers();
                drawMarkerSet();
                drawSelectedMarkers();
            }
        } catch (Exception e) {
        }
    }

    void drawCompass2(Canvas canvas) {
        // The compass is hidden only when antialiasing is on and live mode is active at the same
        // time.
        if (antialiasEnabled && skyModel.isLiveMode()) {
            return;
        }

        drawTitle(canvas, 0, com.sollazo.mobileobservatorypro.R.string.DirectionN);
        drawTitle(canvas, angle45Rad, com.sollazo.mobileobservatorypro.R.string.DirectionNE);
        drawTitle(canvas, angle90Rad, com.sollazo.mobileobservatorypro.R.string.DirectionE);
        drawTitle(canvas, angle135Rad, com.sollazo.mobileobservatorypro.R.string.DirectionSE);
        drawTitle(canvas, angle180Rad, com.sollazo.mobileobservatorypro.R.string.DirectionS);
        drawTitle(canvas, angle225Rad, com.sollazo.mobileobservatorypro.R.string.DirectionSW);
        drawTitle(canvas, angle270Rad, com.sollazo.mobileobservatorypro.R.string.DirectionW);
        drawTitle(canvas, angle315Rad, com.sollazo.mobileobservatorypro.R.string.DirectionNW);
        // draw the zenith text
        projection.unprojectPoint(0, 1.5707964F, directionLabelPos);
        String s = context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.DirectionZ);
        BitmapEffects.drawRotatedText(canvas, s, directionLabelPos[0],
                directionLabelPos[1] + directionPaint.getTextSize() / 2.0f,
                glowSize, directionPaint);
    }

    private class CatalogLoadTask
            extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (fastMode) {
                // Fast mode loads with an argument of 1000 instead of 5. The meaning of this
                // argument is defined by loadCatalogSubset.
                skyData.loadCatalogSubset(context, 1000);
            } else {
                skyData.loadCatalogSubset(context, 5);
            }
            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final Void result) {
            // After a load that was not cancelled, the throttles are reset and the current
            // selection is chosen again so that it points at the reloaded data.
            if (!isCancelled()) {
                try {
                    clearCacheEntries();
                    selectObject(skyModel.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
    }

    private class DatedCatalogLoadTask
            extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (fullDetailMode) {
                skyData.loadCatalogForDate(context, 20, observer);
            } else
                skyData.loadCatalogForDate(context, 5, observer);
            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final Void result) {
            if (!isCancelled()) {
                try {
                    clearCacheEntries();
                    selectObject(skyModel.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
    }

    private class VisibleSetTask
            extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled run clears the picker so that a partial set is not searched.
            overlayRenderer.reset();
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (!isCancelled()) {
                // The search runs only after a visible set has been fully built. It reads the
                // current pixel scale at that moment, not the scale that was in effect when the
                // task started.
                overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
    }

    private class StarUpdateTask
            extends AsyncTask<Void, Void, StarCatalog> {
        /** Selected star keys gathered in the background. */
        private ArrayList<String> pendingKeys;
        /** Star entries gathered in the background. */
        private Map<String, StarCatalog> pendingMaps;

        @Override
        protected StarCatalog doInBackground(Void... params) {
            skyData.starDatabase.applyRenderSettings(centerRightAscension, (float) observer.getSiderealTime(), (float) observer.getLatitude(), (float) Math.sin(skyModel.getProjectionCenter().getDeclination()), (float) Math.cos(skyModel.getProjectionCenter().getDeclination()), (float) skyModel.getProjectionCenter().getRightAscension(), projection.getSizeFactor() / 2.0F, brightnessLimit, projection.getCenter().x, projection.getCenter().y, projection.getViewRotation(), (float) Math.cos(projection.getPosition().getRotationAngle()), (float) Math.sin(projection.getPosition().getRotationAngle()));
            skyData.starDatabase14.applyRenderParameters(centerRightAscension, (float) observer.getSiderealTime(), (float) observer.getLatitude(), (float) Math.sin(skyModel.getProjectionCenter().getDeclination()), (float) Math.cos(skyModel.getProjectionCenter().getDeclination()), (float) skyModel.getProjectionCenter().getRightAscension(), projection.getSizeFactor() / 2.0F, brightnessLimit, projection.getCenter().x, projection.getCenter().y, projection.getViewRotation(), (float) Math.cos(projection.getPosition().getRotationAngle()), (float) Math.sin(projection.getPosition().getRotationAngle()));

            skyData.starDatabase.refreshSelection(observer);
            skyData.starDatabase14.update(projection.getMinSize(), observer);
            // The pending fields are set only when starDatabase has selected keys. onPostExecute
            // repeats the same check, so the merge there only uses fields filled during this run.
            if (skyData.starDatabase.getSelectedKeys().size() > 0) {
                // The map and list returned by starDatabase are extended in place with the
                // starDatabase14 entries, so they end up holding both catalogs. A later call on
                // starDatabase that reuses them sees the merged contents.
                pendingMaps = skyData.starDatabase.getSphereCache();
                pendingMaps.putAll(skyData.starDatabase14.getIcoCache());
                pendingKeys = skyData.starDatabase.getSelectedKeys();
                pendingKeys.addAll(skyData.starDatabase14.getSelectedKeys());
            }
            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final StarCatalog result) {
            if (!isCancelled()) {
                // This is checked again on the UI thread because the selection can change between
                // doInBackground and onPostExecute. If it went from empty to non-empty, the
                // pending fields could still be null.
                if (skyData.starDatabase.getSelectedKeys().size() > 0) {
                    labelBufferAlt.mergeStars(pendingMaps, pendingKeys);
                    labelBufferAlt.copyToDisplay(highlightEnabled);
                }
                if (labelBufferAlt != null && skyData.starDatabase.getSelectedKeys().size() > 0) {
                    // labelBuffer is the set read by computeVisibleSet, so it is only replaced
                    // after labelBufferAlt has been fully merged and copied. That way the visible
                    // set never sees a half-built list.
                    labelBuffer.copyFrom(labelBufferAlt);
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The render script parameters are set on the UI thread before the background work
            // begins.
            setStarArrayRenderParameters(skyData.starRenderScript);

        }
    }

    /**
     * This tracks the last time an action ran, together with a minimum interval before it may run
     * again.
     */
    class Throttle {
        long lastTime = 0;
        /** Minimum interval, clamped to at least 0.03. */
        final double minInterval;

        Throttle(double minInterval) {
            // Smaller or negative intervals are raised to 0.03, so a throttle can never be set to
            // fire without any gap.
            this.minInterval = Math.max(0.03, minInterval);
        }

        void reset() {
            lastTime = 0;
        }

    }

}
