package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFinder;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.AngleScale;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.lighting.CloudBrightness;
import com.sollazo.mobileobservatorypro.lighting.SkyBrightness;
import com.sollazo.mobileobservatorypro.lighting.Vector3D;
import com.sollazo.mobileobservatorypro.newlayout.CenteringAnimation;
import com.sollazo.mobileobservatorypro.newlayout.LayoutPanel;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.TapDetector;

public class SkyView extends RelativeLayout implements com.sollazo.mobileobservatorypro.callbacks.ToggleListener,
        com.sollazo.mobileobservatorypro.callbacks.PairToggleListener, ItemChangeListener, com.sollazo.mobileobservatorypro.callbacks.DisplayInfo, com.sollazo.mobileobservatorypro.callbacks.ZoomListener,
        com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener, SelectionListener, SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener,
        com.sollazo.mobileobservatorypro.callbacks.StateListener, Marker, com.sollazo.mobileobservatorypro.callbacks.DataListener, TimeSliderView.TimeSliderListener,
        com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener, ImageOrientationTool.OrientationListener {
    private static float baseScale3;
    static final int highlightColor = Color.argb(200, 255, 100, 50);
    protected float baseX;
    protected float baseY;
    float zoomFactor;
    float dimAlpha;
    float fovStart;
    float panSpeed;
    boolean showLabels;
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    private short greenChannel;
    float currentPixelScale;
    float baseRadius;
    float baseScale;
    CenteringAnimation newLayoutState;
    protected LayoutPanel layoutPanel;
    DatePosition observer;
    int frameCounter;
    int canvasWidth;
    float labelSize;
    ObjectFinder overlayRenderer;
    float centerRightAscension;
    ObjectLabelRenderer canvasHeight;
    float brightnessScale;
    float dragDeltaX;
    DatePositionModel skyModel;
    float dragDeltaY;
    float observerLatitude;
    float pinchStartZoom;
    InfoOverlay celestialObjectOverlay;
    SkyViewBase projection;
    protected float aspectRatio;
    protected float density;
    float azimuthOffset;
    float baseFov;
    float lastZoomDrag;
    private final float angle90Rad;
    private final float angle135Rad;
    private final float angle270Rad;
    protected final float[] fovSteps;
    final int colorSteps;
    final PointF centerPoint2;
    boolean showGrid2;
    float glowSize;
    boolean dirtyFlag;
    boolean isPinching2;
    boolean drawNames;
    int currentSize;
    boolean showGrid;
    boolean showFps;
    boolean constellationArtsVisible;
    boolean needsRefresh;
    boolean showDeepSky2;
    boolean fullDetailMode;
    boolean highlightEnabled;
    float horizonOffset;
    float horizonTilt;
    float scaleX;
    float scaleY;
    boolean flipX;
    boolean atmosphereOn;
    boolean isDragging;
    final PointF centerPoint;
    int activePointer;
    final SkyColorLayer starLayer;
    final CloudLayer cloudLayer;
    final ViewConfig animationHandler;
    protected boolean isReady2;
    protected boolean antialiasEnabled;
    boolean atmosphereEnabled;
    private boolean isInitialized;
    boolean hasExtraLayer;
    protected boolean drawEnabled;
    protected boolean hasArtificialSatellites;
    protected FlareElement dataSet;
    private final Bitmap blankBitmap;
    final LensFlare ephemerisA;
    final LensFlare cometRenderer;
    boolean animating;
    boolean awaitingSelection;
    protected boolean isBusy;
    float touchDownX;
    float touchDownY;
    float touchDownZ;
    DatePosition selectedSky;
    float[] cachedAlpha;
    int degreeScale;
    protected final Rect srcRect;
    protected final RectF dstRect;
    protected int gridWidth;
    protected boolean autoRefresh;
    protected boolean isGestureEnabled;
    private double lastSunLatitude;
    private double lastSunLongitude;
    boolean isLoading;
    boolean isFirstLayout;
    final Context context;
    final Resources resources;
    final SkyBrightness astroEngine;
    final CloudBrightness cloudTexture;
    final float densityFactor;
    float pixelScale;
    final TapDetector touchTracker;
    boolean helpShown;
    boolean dragging;
    final Paint fpsPaint;
    final Paint directionPaint;
    final Paint borderPaint;
    private final Paint axisPaint;
    final Paint milkyWayPaint;
    final Paint cometPaint4;
    final Paint constellationLinePaint;
    final Paint constellationNamePaint;
    final Paint starPaint2;
    final Paint labelPaint;
    ObjectCoordinatesManager skyData;
    protected final Rect clipRect;
    final AngleScale touchHandler;

    private class ObjectLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SkyView view = SkyView.this;
            // fastMode loads 1000 objects; otherwise 5.
            int count = view.fastMode ? 1000 : 5;
            view.skyData.loadObjects(view.context, count);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task must not touch the view or change the selection.
            if (!isCancelled()) {
                try {
                    SkyView.this.clearCacheEntries();
                    SkyView view = SkyView.this;
                    view.selectObject(view.skyModel.getSelectedObject());
                } catch (Exception e) {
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

    private class VisibleSetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SkyView.this.computeVisibleSet();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                SkyView view = SkyView.this;
                view.overlayRenderer.showResults(view.currentPixelScale, view.celestialObjectPopupWindow, SkyView.this.observer);
            }
        }

        /**
         * Cancelling stops the renderer's pending search as well.
         */
        @Override
        protected void onCancelled() {
            SkyView.this.overlayRenderer.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class Throttle {
        long lastTime = 0L;
        // Never shorter than 0.03.
        final double interval;

        Throttle(double interval) {
            // Values below 0.03 are raised to 0.03.
            this.interval = Math.max(0.03, interval);
        }

        void reset() {
            lastTime = 0L;
        }
    }

    @Override
    public void onStateChanged(boolean locked) {
        // Centring on a locked object is skipped in live mode.
        if (this.skyModel.isLiveMode()) {
            return;
        }
        // Without a lock or a selected object there is nothing to centre on, so awaitingSelection
        // is cleared.
        if (!locked || this.skyModel.getSelectedObject() == null) {
            this.awaitingSelection = false;
            return;
        }
        this.newLayoutState = new CenteringAnimation(this.skyModel) {
            @Override
            public void onFinished() {
                SkyView skyView = SkyView.this;
                skyView.dragging = false;
                // The centre is normalized after the animation ends so drag math starts from a
                // canonical position.
                skyView.skyModel.normalizeProjectionCenter();
                if (SkyView.this.skyModel.getSelectedObject() != null) {
                    SkyView.this.awaitingSelection = true;
                }
            }

            @Override
            public void onProgress() {
            }

            @Override
            public void onStarted() {
                SkyView.this.dragging = true;
                SkyView.this.awaitingSelection = false;
            }

            @Override
            public void onCancelled() {
                SkyView.this.dragging = false;
                SkyView.this.awaitingSelection = false;
            }
        };
        Coordinates coordinates = new Coordinates();
        CelestialObject selectedObject = this.skyModel.getSelectedObject();
        CelestialMath.computePositionFromPoint(this.observer, selectedObject.getPosition(this.observer), coordinates, this.skyData.getRenderer());
        this.newLayoutState.animateTo(coordinates);
    }

    @Override
    public void onTouchDown() {
        TipOfTheDayDialog.newInstance(com.sollazo.mobileobservatorypro.R.string.TimeChangeBar,
                com.sollazo.mobileobservatorypro.R.string.TimeChangeBarHelp, "TimeChangeBarHelp2")
                .showIfNeeded(((androidx.appcompat.app.e_2) this.context).X(), "TimeChangeBarHelp2", this.context, "TimeChangeBarHelp2");
        // Rendering pauses while the time slider is touched, and onTouchUp resumes it.
        pauseRendering();
        this.helpShown = true;
        this.skyModel.setTimeRunning(false);
    }

    public void disableTouch() {
        // Once this flag is false, onTouchEvent ignores all touches.
        this.isFirstLayout = false;
    }

    @Override
    public boolean isTouchActive() {
        return this.isDragging;
    }

    public void clearObjectCache() {
        this.overlayRenderer.dismissDialog();
    }

    void drawEcliptic(Canvas canvas) {
        int previousStep = -999;
        int row = 0;
        while (row < this.canvasWidth) {
            // The label spacing in degrees shrinks as the zoom grows and is clamped to the range
            // 1..10, then snapped to 1, 2, 5 or 10. For example, zoom 1 gives 40/3, which is
            // clamped to 10, and zoom 4 gives 40/10 = 4, which snaps to 2.
            float step = Math.max(1, Math.min(10, (int) (float) (40.0 / (Math.pow(this.skyModel.getZoom(), 1.5) + 2.0))));
            if (step > 5.0f && step < 10.0f) {
                step = 5.0f;
            } else if (step > 2.0f && step < 5.0f) {
                step = 2.0f;
            }
            float y = row;
            float projectX = this.projection.projectX(this.frameCounter / 2, y) * 57.29578f;
            int stepIndex = step > 1.0f ? (int) (Math.floor(projectX / step) % step) : (int) (projectX / step);
            // A label is drawn only where the bucket index changes between adjacent rows, so each
            // boundary gets one label. The first row and the 0° value are skipped.
            if (previousStep > -999 && previousStep != stepIndex && Math.round(projectX) != 0) {
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                int width = this.frameCounter;
                // Scaling around the text anchor by the view's scale factors cancels the mirroring
                // of the whole canvas, so the text stays readable.
                canvas.scale(this.scaleX, this.scaleY, (width / 2) + 10.0f, y + (this.labelPaint.getTextSize() / 2.0f));
                canvas.drawText(SkyFormatter.formatArcDegrees(Math.round(projectX), 0), (this.frameCounter / 2) + 10.0f, y + (this.labelPaint.getTextSize() / 2.0f), this.labelPaint);
                canvas.restore();
            }
            row++;
            previousStep = stepIndex;
        }
    }

    void drawCompass(Canvas canvas) {
        this.canvasHeight.drawOffscreenArrow(canvas, this.projection, this.skyData.getRenderer(), this.observer);
    }

    void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2) {
            return;
        }
        float x = motionEvent.getX(0);
        float x2 = motionEvent.getX(1);
        // The midpoint is mirrored the same way onDraw mirrors the canvas. Events with fewer than
        // two pointers leave pointF unchanged.
        if (this.scaleX < 0.0f) {
            int width = this.frameCounter;
            x = width - x;
            x2 = width - x2;
        }
        float y = motionEvent.getY(0);
        float y2 = motionEvent.getY(1);
        if (this.scaleY < 0.0f) {
            int height = this.canvasWidth;
            y = height - y;
            y2 = height - y2;
        }
        pointF.set((x + x2) / 2.0f, (y + y2) / 2.0f);
    }

    @Override
    public void onTouchUp(Context context) {
        this.helpShown = false;
        clearCacheEntries();
        this.skyModel.updateDate(getContext(), this.observer, false, false);
        resumeRendering();
    }

    void drawObjectIcon(Canvas canvas, int i, boolean enabled, boolean showLabel, float glowSize, Paint paint, boolean drawGlow) {
        int alpha;
        if (this.hasArtificialSatellites) {
            if (!this.skyData.satelliteData.isReady()) {
                return;
            }
            // A satellite is drawn if it is selected or if its alpha slot (the fourth of four
            // floats per entry) is at least 1.
            if (this.skyData.satelliteData.getSelected()[i] || this.skyData.satelliteData.getXyr()[(i * 4) + 3] >= 1.0f) {
                float[] xyr = this.skyData.satelliteData.getXyr();
                int offset = i * 4;
                // The icon radius never goes below 2 px.
                float max = Math.max(2.0f, xyr[offset + 2]);
                if (showLabel && !this.skyData.satelliteData.getSelected()[i] && this.skyData.satelliteData.getLabels()[i] != null) {
                    canvas.save();
                    float sx = this.scaleX;
                    float sy = this.scaleY;
                    float px = this.skyData.satelliteData.getXyr()[offset];
                    int yIndex = offset + 1;
                    canvas.scale(sx, sy, px, this.skyData.satelliteData.getXyr()[yIndex]);
                    TextLabelDrawer.drawScaledText(canvas, (max / 2.0f) + this.skyData.satelliteData.getXyr()[offset], this.skyData.satelliteData.getXyr()[yIndex], max, this.skyData.satelliteData.getLabels()[i], 0.0f, paint, this.labelSize);
                    canvas.restore();
                }
                if (!drawGlow) {
                    return;
                }
                Paint glowPaint = this.starPaint2;
                alpha = (int) this.skyData.satelliteData.getXyr()[offset + 3];
                // The glow alpha is kept at 100 or more so faint satellites stay visible.
                glowPaint.setAlpha(Math.max(100, alpha));
                this.dstRect.set(this.skyData.satelliteData.getXyr()[offset] - max, this.skyData.satelliteData.getXyr()[offset + 1] - max, this.skyData.satelliteData.getXyr()[offset] + max, this.skyData.satelliteData.getXyr()[offset + 1] + max);
                canvas.drawBitmap(this.skyData.getGlowBitmap(2), this.srcRect, this.dstRect, this.starPaint2);
            }
        }
    }

    public void resetView() {
        this.skyModel.applyProjectionMode();
        this.skyModel.notifyPathListeners(true);
        onStateChanged(this.skyModel.isObjectLocked());
    }

    void drawMoonPhase(Canvas canvas) {
        if (!this.flipX) {
            return;
        }
        if (this.hasArtificialSatellites && this.skyData.satelliteData.isReady()) {
            // Satellites are skipped when the observer date is too far from the loaded satellite
            // data.
            if (!SatelliteFileLoader.isSatelliteDateNear(this.context, this.observer)) {
                return;
            }
            for (int i = 0; i < this.skyData.satelliteData.getCapacity(); i++) {
                // The glow is drawn only for unselected satellites.
                drawObjectIcon(canvas, i, true, this.showLabels, this.glowSize, this.milkyWayPaint, !this.skyData.satelliteData.getSelected()[i]);
            }
        }
    }

    void clearCache() {
        updateObserverPosition();
        this.skyModel.setCenterFromPoint(this.skyData.solarSystemArray);
        this.projection.refresh();
        setUpdateCelestialObjectManager(true);
        this.skyData.solarSystemArray.update(this.observer);
        cacheBodyBitmap(this.observer, 0.3f, false, this.isGestureEnabled);
        cacheMarkerBitmaps(this.observer, false, this.isGestureEnabled);
        // The gesture flag is used for one refresh only, then cleared.
        this.isGestureEnabled = false;
        this.skyData.solarSystemArray.computeBrightness(this.highlightEnabled, this.centerRightAscension, (float) this.observer.getLatitude(), (float) this.observer.getLongitude());
        double altitude0 = this.skyData.solarSystemArray.getAltitude(0);
        double brightness0 = this.skyData.solarSystemArray.getBrightness(0);
        double altitude1 = this.skyData.solarSystemArray.getAltitude(1);
        double brightness1 = this.skyData.solarSystemArray.getBrightness(1);
        double rightAscension0 = this.skyData.solarSystemArray.getRightAscension(0);
        double declination0 = this.skyData.solarSystemArray.getDeclination(0);
        double rightAscension1 = this.skyData.solarSystemArray.getRightAscension(1);
        double declination1 = this.skyData.solarSystemArray.getDeclination(1);
        double computeTwilightScale = computeTwilightScale();
        double computeTimeScale = computeTimeScale();
        double secondFactor;
        if (this.atmosphereOn) {
            // lastSunLatitude only ever decreases here; it keeps the minimum atmosphere factor
            // seen so far for the first body.
            this.lastSunLatitude = Math.min(this.lastSunLatitude, this.animationHandler.getAtmosphereFactor(rightAscension0, declination0));
            secondFactor = this.animationHandler.getAtmosphereFactor(rightAscension1, declination1);
        } else {
            // With the atmosphere off, the second body is not dimmed.
            secondFactor = 1.0d;
        }
        this.lastSunLongitude = secondFactor;
        this.astroEngine.updatePrimary(altitude0, brightness0, computeTwilightScale, this.lastSunLatitude);
        this.astroEngine.updateSecondary(altitude1, brightness1, computeTimeScale, this.lastSunLongitude);
        if (this.hasExtraLayer) {
            this.cloudTexture.updatePrimary(altitude0, brightness0, computeTwilightScale, this.lastSunLatitude);
            this.cloudTexture.updateSecondary(altitude1, brightness1, computeTimeScale, this.lastSunLongitude);
            this.cloudLayer.readAlphas();
        }
        // The gradient is uploaded only when the "SkyColor" throttle allows it.
        if (shouldUpdate("SkyColor")) {
            this.starLayer.uploadGradient();
        }
        Vector3D a = this.astroEngine.getSkyState().getSunDirection();
        this.projection.updateSunPosition(a.getZ(), this.atmosphereEnabled);
        this.animationHandler.setSunVector(a);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(this.scaleX, this.scaleY, this.frameCounter / 2, this.canvasWidth / 2);
        drawFrame(canvas);
        canvas.restore();
        InfoOverlay infoOverlay = this.celestialObjectOverlay;
        if (infoOverlay != null && !this.antialiasEnabled) {
            infoOverlay.draw(canvas);
        }
        if (this.showFps) {
            canvas.drawText(Integer.toString(this.degreeScale) + "fps", this.frameCounter / 2, 20.0f, this.fpsPaint);
            double exposure = this.projection.getExposureTime() / 400.0d;
            // Exposures over 0.5 s are shown in seconds; shorter ones are shown as a 1/n fraction.
            canvas.drawText(exposure > 0.5d ? SkyFormatter.formatWithText(exposure, 1, "s") : "1/" + Integer.toString((int) (1.0d / exposure)) + "s", this.frameCounter / 2, this.fpsPaint.getTextSize() + 20.0f, this.fpsPaint);
        }
        this.animating = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. In live mode it leaves live mode and consumes the event.
        if (keyCode == 4 && this.skyModel.isLiveMode()) {
            this.skyModel.stopLive();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        this.isBusy = true;
        Bundle bundle = (Bundle) state;
        // The superclass state is nested under "default", matching onSaveInstanceState.
        super.onRestoreInstanceState(bundle.getParcelable("default"));
        if (this.celestialObjectPopupWindow != null) {
            this.celestialObjectPopupWindow.restoreState(bundle);
        }
        this.isInitialized = bundle.getBoolean("isLiveTime");
        this.awaitingSelection = bundle.getBoolean("objectLocked");
        // The view values are restored only when isReady2 is set, the same condition used when
        // saving.
        if (this.isReady2) {
            this.touchDownX = bundle.getFloat("zoomLevel");
            this.touchDownY = bundle.getFloat("azCenter");
            this.touchDownZ = bundle.getFloat("altCenter");
            this.selectedSky = (DatePosition) bundle.getParcelable("datePosition");
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("default", super.onSaveInstanceState());
        if (this.celestialObjectPopupWindow != null) {
            this.celestialObjectPopupWindow.saveState(bundle);
        }
        bundle.putBoolean("isLiveTime", this.isInitialized);
        bundle.putBoolean("objectLocked", this.awaitingSelection);
        // The zoom and centre are saved only when the view is ready, because they come from the
        // live model.
        if (this.isReady2) {
            this.isBusy = false;
            bundle.putFloat("zoomLevel", this.skyModel.getZoom());
            bundle.putFloat("azCenter", (float) this.skyModel.getProjectionCenter().getAzimuth());
            bundle.putFloat("altCenter", (float) this.skyModel.getProjectionCenter().getAltitude());
            bundle.putParcelable("datePosition", this.observer);
        }
        return bundle;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreferences(sharedPreferences, key);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.frameCounter = w;
        if (this.antialiasEnabled) {
            // With antialiasEnabled, drawing uses only 49% of the width.
            this.frameCounter = (int) (w * 0.49f);
        }
        this.canvasWidth = h;
        this.gridWidth = (int) (this.frameCounter / 50.0f);
        float min = Math.min(h, this.frameCounter);
        float max = Math.max(this.canvasWidth, this.frameCounter);
        // The base radius uses the shorter side and baseFov the longer side, each times 0.45.
        this.density = min * 0.45f;
        // aspectRatio is sqrt((h/w)² + 1), the diagonal divided by the width. For example, w =
        // 1000 and h = 2000 give sqrt(5) ≈ 2.236.
        this.aspectRatio = (float) Math.sqrt(Math.pow((float) h / this.frameCounter, 2.0d) + 1.0d);
        int height = this.canvasWidth;
        this.baseY = height / 2.0f;
        int width = this.frameCounter;
        this.baseX = width / 2.0f;
        this.canvasHeight.setSize(width, height);
        this.projection.setViewSize(this.frameCounter, this.canvasWidth);
        this.touchHandler.setCenter(this.baseX, this.baseY);
        this.baseFov = max * 0.45f;
        this.overlayRenderer.setScreenSize(this.frameCounter, this.canvasWidth);
        this.centerPoint2.set(this.baseX, this.baseY);
        this.ephemerisA.init(this.context, this.frameCounter, this.canvasWidth, this.baseX, this.baseY);
        this.cometRenderer.init(this.context, this.frameCounter, this.canvasWidth, this.baseX, this.baseY);
        getLocalVisibleRect(this.clipRect);
        this.projection.updatePosition(this.skyModel.getProjectionCenter(), this.centerPoint2, this.baseFov * this.pixelScale * this.skyModel.getZoom());
        this.skyModel.setPositionArray(getFOV());
        this.currentPixelScale = this.projection.getProjectedScale();
        this.baseScale = this.projection.getPixelDistance(this.skyData.solarSystemArray.getRightAscension(1), this.skyData.solarSystemArray.getDeclination(1));
        this.baseRadius = this.projection.getPixelDistance(this.skyData.solarSystemArray.getRightAscension(0), this.skyData.solarSystemArray.getDeclination(0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isFirstLayout) {
            return false;
        }
        scheduleDelayedUpdate();
        float x = event.getX();
        // When a scale is negative the canvas is mirrored, so touch coordinates are flipped to
        // match the drawn content.
        if (this.scaleX < 0.0f) {
            x = this.frameCounter - x;
        }
        float y = event.getY();
        if (this.scaleY < 0.0f) {
            y = this.canvasWidth - y;
        }
        // Masking with 255 keeps only the action code and drops the pointer index bits, so
        // secondary pointers still reach the case 5 and case 6 branches.
        switch (event.getAction() & 255) {
            // Down: records the touch point and sets the one-finger pan state. The pan direction
            // sign depends on whether the point projected at altitude pi/2 is above or below the
            // touch point.
            case 0:
                CenteringAnimation animation = this.newLayoutState;
                if (animation != null) {
                    animation.cancel();
                }
                if (this.layoutPanel != null) {
                    throw null;
                }
                this.touchTracker.onPointerMoved(x, y);
                this.fovStart = x;
                this.panSpeed = y;
                this.activePointer = 1;
                float[] screenPoint = new float[2];
                this.projection.toScreen(0.0f, 1.5707964f, screenPoint);
                int direction = screenPoint[1] > this.panSpeed ? -1 : 1;
                float abs = Math.abs(this.projection.projectX(this.fovStart, this.panSpeed));
                // The divisor is clamped so it never falls below 0.001, which keeps a touch right
                // at pi/2 from dividing by zero. For example, abs = 1.5707 gives a divisor of
                // 0.001 and a factor of ±1000.
                this.observerLatitude = direction / (1.5707964f - (1.5707964f - abs < 0.001 ? 0.001f : abs));
                break;
            // Up: a stationary tap with no selected object either runs a search at the touch point
            // or clears the selection. Which one happens depends on projectX compared with
            // horizonTilt.
            case 1:
                float projectX = this.projection.projectX(this.fovStart, this.panSpeed);
                if (!this.touchTracker.isTapped() && this.touchTracker.isStationary() && !this.isLoading && this.skyModel.getSelectedObject() != null) {
                    Snackbar snackbar = Snackbar.a0(this,
                            this.context.getString(com.sollazo.mobileobservatorypro.R.string.UnselectObjectFirst), 0)
                            .c0(getResources().getColor(com.sollazo.mobileobservatorypro.R.color.colorPrimary));
                    ((TextView) snackbar.E().findViewById(com.sollazo.mobileobservatorypro.R.id.snackbar_text))
                            .setMaxLines(10);
                    snackbar.Q();
                }
                // This block runs only when the guard above did not show the snackbar, because the
                // two conditions need opposite selection states.
                if (!this.touchTracker.isTapped() && this.touchTracker.isStationary() && !this.awaitingSelection && !this.isLoading && this.skyModel.getSelectedObject() == null) {
                    if (projectX >= this.horizonTilt) {
                        cancelRedraw();
                        computeVisibleSet();
                        this.overlayRenderer.search(this.fovStart, this.panSpeed, this.currentPixelScale, false, false);
                        clearSelection();
                    } else if (this.skyModel.getSelectedObject() != null) {
                        this.skyModel.selectObject(null, null);
                    }
                    this.activePointer = 0;
                }
                this.touchTracker.onTap();
                if (!this.skyModel.isLiveMode() && this.dragging) {
                    this.dragging = false;
                    this.zoomFactor = this.fovStart;
                    this.dimAlpha = this.panSpeed;
                    this.activePointer = 0;
                }
                registerThrottles();
                return true;
            // Move: the motion is ignored until the tracker reports a long press. Pinching scales
            // the zoom by the ratio of the current finger distance to the starting distance. For
            // example, with a start distance of 200, start zoom 2 and current distance 300, the
            // new zoom is 3.
            case 2:
                if (!this.touchTracker.isLongPress()) {
                    return true;
                }
                int pointerMode = this.activePointer;
                if (pointerMode == 0) {
                    return true;
                }
                if (pointerMode == 1 && this.awaitingSelection) {
                    return true;
                }
                if (pointerMode == 2) {
                    float pinchDistance = pinchDistance(event);
                    // Below 10 px the two fingers are treated as too close for a stable ratio, and
                    // the event falls through to the pan logic.
                    if (pinchDistance > 10.0f) {
                        float pow = (float) (this.pinchStartZoom * Math.pow(pinchDistance / this.brightnessScale, 1.0d));
                        this.touchTracker.addDistance(x - this.zoomFactor, y - this.dimAlpha);
                        this.azimuthOffset = pow - this.lastZoomDrag;
                        this.zoomFactor = this.fovStart;
                        this.dimAlpha = this.panSpeed;
                        this.skyModel.setZoom(pow, true, false, true);
                        return true;
                    }
                }
                // In live mode the view is never panned by dragging.
                if (this.skyModel.isLiveMode()) {
                    return true;
                }
                this.fovStart = x;
                this.panSpeed = y;
                float deltaX = x - this.zoomFactor;
                this.dragDeltaX = deltaX;
                float deltaY = y - this.dimAlpha;
                this.dragDeltaY = deltaY;
                this.touchTracker.addDistance(deltaX, deltaY);
                // Panning starts only once the tracker no longer counts the touch as stationary,
                // so small jitter during a tap does not rotate the view. Both deltas are divided
                // by the zoom, so panning slows down as the view zooms in.
                if (this.activePointer == 1 && !this.touchTracker.isStationary()) {
                    this.dragging = true;
                    this.autoRefresh = false;
                    this.skyModel.setProjection(-this.observerLatitude * this.dragDeltaX * this.densityFactor / this.skyModel.getZoom(), this.dragDeltaY * this.densityFactor / this.skyModel.getZoom(), 0.0d);
                }
                break;
            // Second finger down: the start distance and start zoom are stored as the reference
            // for the pinch ratio. The midpoint is computed only when the fingers are more than 10
            // px apart.
            case 5:
                this.brightnessScale = pinchDistance(event);
                this.activePointer = 2;
                this.pinchStartZoom = this.skyModel.getZoom();
                this.dragging = true;
                if (this.brightnessScale > 10.0f) {
                    computeMidpoint(this.centerPoint, event);
                }
                return true;
            case 6:
                this.activePointer = 0;
                return true;
            default:
                return true;
        }
        // The current point becomes the previous point for the next move delta.
        this.zoomFactor = this.fovStart;
        this.dimAlpha = this.panSpeed;
        return true;
    }
}
