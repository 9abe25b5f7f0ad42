package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.Observer;
import com.sollazo.mobileobservatorypro.callbacks.DataChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.LocationListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyViewCallback;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigurationListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.draw.AngleScale;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.ScreenProjection;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.rendering.AtmosphereParams;
import com.sollazo.mobileobservatorypro.rendering.RenderOptions;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.newlayout.NewLayoutPanel;
import com.sollazo.mobileobservatorypro.newlayout.NewLayoutState;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;
import com.sollazo.mobileobservatorypro.tools.TapDetector;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectSearch;
import com.sollazo.mobileobservatorypro.astronomy.SkyLayer;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.StarObject;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Sky map view.
 */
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
        LocationListener,
        Marker, DataChangeListener, TimeSliderView.TimeSliderListener,
        ViewConfigurationListener,
        ImageOrientationTool.OrientationListener {

    /**
     * Loads the object data in the background; more objects when showMag7 is set.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Two catalog sizes are passed to loadObjects: 1000 when showMag7 is set, 5 otherwise.
            // This runs on a worker thread, so it must not touch views directly.
            if (showMag7) mapRenderer.loadObjects(context, 1000);
            else mapRenderer.loadObjects(context, 5);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Results are dropped once the task was cancelled, so a reload started later is not
            // overwritten by an older one finishing late.
            if (!isCancelled()) {
                try {
                    // Cached entries are cleared before the selection is restored, so the
                    // selection is resolved against the freshly loaded objects rather than stale
                    // ones.
                    clearCacheEntries();

                    // The previously selected object is selected again after loading; otherwise it
                    // would not be rebound to the new data.
                    selectObject(mapState.getSelectedObject());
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

    /**
     * Recomputes the visible set in the background and then starts the search.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * On cancellation the overlay renderer is reset, so a search that was half prepared by
         * computeVisibleSet does not stay around.
         */
        @Override
        protected void onCancelled() {
            overlayRenderer.reset();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The visible set is computed off the main thread; the fields it reads can change
            // while it runs.
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The search is only started for a task that finished uncancelled, so it always uses
            // the visible set this task computed.
            if (!isCancelled()) {
                // The pixel scale is read at post-execute time on the main thread, not when the
                // task began, so a zoom during the background step is picked up.
                overlayRenderer.startSearch(
                        currentPixelScale,
                        celestialObjectPopupWindow, observer);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Holds a minimum interval and the time of the last permitted event; a lastTime of 0 means
     * nothing has been recorded yet.
     */
    class Throttle {
        final double minInterval;
        long lastTime = 0L;

        /**
         * The interval is given in seconds.
         */
        Throttle(double intervalSeconds) {
            // The interval is never shorter than 0.03.
            this.minInterval = Math.max(0.03, intervalSeconds);
        }

        /**
         * Setting lastTime back to 0 lets the next event through regardless of the interval.
         */
        void reset() { lastTime = 0L; }
    }

    /**
     * Static, so the value is shared by every SkyView instance in the process.
     */
    public static float scaleFactor;
    private static float densityScale;
    /**
     * Alpha 200 of 255 makes the highlight slightly translucent.
     */
    static final int HIGHLIGHT_COLOR = Color.argb(200, 255, 100, 50);
    protected float viewCenterX;
    protected float viewCenterY;
    float rotationAngle;
    SkyGridLayer gridLayer;
    float tiltAngle;
    float fieldOfView;
    float targetFieldOfView;
    boolean gridVisible;
    SkyHorizonLayer horizonLayer;
    private Runnable redrawRunnable;
    /**
     * Volatile because background tasks read it, for example RefreshTask passes it to startSearch.
     */
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    protected int screenWidth;
    private RefreshTask refreshTask;
    /**
     * Red, green and blue levels are kept as shorts.
     */
    private short redLevel;
    private short greenLevel;
    private short blueLevel;
    protected SkyViewCallback skyViewCallback;
    /**
     * The search is started with this scale.
     */
    float currentPixelScale;
    float minPixelScale;
    float maxPixelScale;
    protected FragmentHost fragmentHost;
    NewLayoutState layoutState;
    protected NewLayoutPanel layoutPanel;
    StarBuffer starBuffer;
    Observer observer;
    SkyLayer.Type layerType;
    /**
     * Built once and reused to avoid allocating a gradient on every draw.
     */
    private RadialGradient glowGradient;
    int layerCount;
    private Runnable updateRunnable;
    private SkyLabelLayer labelLayer;
    private Bitmap backgroundBitmap;
    protected SkyObjectLayer objectLayer;
    private Bitmap overlayBitmap;
    int viewWidth;
    float zoomStart;
    int viewHeight;
    float zoomEnd;
    float labelScale;
    ObjectSearch overlayRenderer;
    float animationProgress;
    long animationStartMs;
    float touchStartX;
    private PositionUpdateTask positionUpdateTask;
    ObjectLabelRenderer labelRenderer;
    float touchStartY;
    double animationDuration;
    float lastTouchX;
    DatePositionModel mapState;
    float lastTouchY;
    float touchDeltaX;
    float touchDeltaY;
    SkyTrackLayer trackLayer;
    SkyHighlightLayer highlightLayer;
    private int frameCount;
    protected float pinchStartDistance;
    protected float viewAzimuth;
    float pinchScale;
    float viewAltitude;
    float pinchAngle;
    /**
     * Final, so the field-of-view bounds are fixed for the life of the view; zoom targets are
     * expected to stay between them.
     */
    protected final float minFieldOfView;
    protected final float maxFieldOfView;
    private final float labelTextSize;
    private final float smallTextSize;
    private final float largeTextSize;
    private final float lineWidth;
    private final float thinLineWidth;
    private final float thickLineWidth;
    private final float markerSize;
    private final float markerRadius;
    /**
     * Final array: its contents are updated in place, but the reference never changes, so code
     * holding it keeps seeing current values.
     */
    protected final float[] rotationMatrix;
    final int gridColor;
    final int horizonColor;
    final int labelColor;
    protected final int[] layerColors;
    public float density;
    float textScale;
    final PointF screenCenter;
    int touchMode;
    double centerRightAscension;
    double centerDeclination;
    float magnitudeLimit;
    /**
     * Filled in place like rotationMatrix; do not reassign.
     */
    final float[] orientationValues;
    protected float[] sensorValues;
    Observer previousObserver;
    private float[] smoothedValues;
    boolean isTouching;
    boolean isZooming;
    float zoomFactor;
    private boolean isPaused;
    private boolean isDetached;
    boolean showStars;
    boolean showPlanets;
    boolean showConstellationLines;
    boolean showConstellationNames;
    boolean showConstellationBoundaries;
    boolean showDeepSky;
    boolean showMilkyWay;
    boolean showGrid;
    boolean showHorizon;
    boolean showEcliptic;
    boolean showEquator;
    boolean showMeridian;
    boolean showSatellites;
    boolean showComets;
    boolean showAsteroids;
    boolean showMeteorShowers;
    boolean showLabels;
    int starSizeMode;
    int labelSizeMode;
    int colorMode;
    boolean nightMode;
    int projectionMode;
    boolean showAtmosphere;
    boolean showGround;
    boolean showCardinalPoints;
    /**
     * Chooses between the two loadObjects sizes in DataLoadTask; changing it only takes effect on
     * the next load.
     */
    boolean showMag7;
    boolean showFieldOfView;
    boolean showTelrad;
    boolean showEyepieceCircles;
    boolean showObjectTrails;
    boolean showSelectionMarker;
    private boolean autoRotate;
    boolean followObject;
    boolean sensorMode;
    boolean arMode;
    boolean showCamera;
    boolean showCompass;
    float cameraAlpha;
    float groundAlpha;
    float atmosphereAlpha;
    float gridAlpha;
    float labelAlpha;
    float lineAlpha;
    /**
     * Flags that a new frame is needed.
     */
    boolean needsRedraw;
    /**
     * Flags that the visible set has to be computed again, not just redrawn.
     */
    boolean needsRecalculation;
    boolean isAnimating;
    boolean isFlinging;
    protected float flingVelocityX;
    float flingVelocityY;
    float flingDecay;
    final PointF flingStart;
    int flingSteps;
    protected boolean highQuality;
    private final boolean isTablet;
    protected Bitmap[] starBitmaps;
    protected int starBitmapCount;
    final StarObject referenceStar;
    protected float textOffsetX;
    protected float textOffsetY;
    protected final float[] projectedPoint;
    int selectedIndex;
    final StarPainter starPainter;
    final PlanetPainter planetPainter;
    private int drawCount;
    int visibleCount;
    final ConstellationPainter constellationPainter;
    final DeepSkyPainter deepSkyPainter;
    final MilkyWayPainter milkyWayPainter;
    private final StringBuilder labelBuilder;
    boolean labelsDirty;
    /**
     * Cache keyed by integer id; entries are dropped by clearCacheEntries after new data is
     * loaded.
     */
    private final HashMap<Integer, Bitmap> bitmapCache;
    protected boolean bitmapsLoaded;
    protected boolean imagesLoaded;
    protected Bitmap groundBitmap;
    boolean groundDirty;
    private boolean cameraActive;
    boolean showSun;
    boolean showMoon;
    protected boolean eclipseMode;
    protected boolean eclipseVisible;
    protected SkyFovLayer fovLayer;
    protected SkyGestureHandler gestureHandler;
    /**
     * Two offscreen bitmaps and two pixel buffers are kept so one can be filled while the other is
     * shown.
     */
    private final Bitmap offscreenBitmap;
    private final Bitmap offscreenBitmap2;
    private final IntBuffer pixelBuffer;
    private final IntBuffer pixelBuffer2;
    private final StarCatalog starCatalog;
    protected final Coordinates screenCacheA;
    protected final Coordinates screenCacheB;
    final TrailPainter primaryTrail;
    final TrailPainter secondaryTrail;
    long lastFrameTime;
    float frameRate;
    private final Handler animationHandler;
    protected boolean autoUpdate;
    boolean realTime;
    Coordinates screenPoint;
    boolean isInitialized;
    final boolean lowMemory;
    private boolean isLoading;
    protected long relativeTimeMs;
    private double timeSpeed;
    long lastUpdateMs;
    final OrientationTracker.Callback orientationCallback;
    float orientationAzimuth;
    boolean orientationValid;
    float orientationPitch;
    /**
     * Named throttles, one per kind of event, each with its own minimum interval of at least 0.03
     * seconds.
     */
    final HashMap<String, Throttle> throttles;
    protected boolean showTimeSlider;
    float sliderPosition;
    float sliderMin;
    float sliderMax;
    Observer sliderObserver;
    boolean sliderActive;
    SkyAnimator skyAnimator;
    float[] startVector;
    float[] endVector;
    float[] currentVector;
    final float animationSpeed;
    float animationAngle;
    int animationStep;
    final Coordinates animationTarget;
    private final Coordinates animationOrigin;
    private Coordinates animationCurrent;
    private final StarCatalog visibleCatalog;
    private final ColorMatrix nightColorMatrix;
    ColorMatrix colorMatrix;
    protected final Rect drawRect;
    protected final RectF drawRectF;
    protected HashSet<Integer> hiddenIds;
    /**
     * Upper bound on labels drawn per frame; labelCount is expected to stay at or below it.
     */
    protected final int maxLabels;
    protected int labelCount;
    private final Rect textBounds;
    private final RectF textRectF;
    private final ArrayList<Integer> labelIds;
    /**
     * Final array reused for label positions every frame.
     */
    final float[] labelPositions;
    private final ScreenProjection screenProjection;
    private final PointF tempPoint;
    String statusText;
    /**
     * Volatile because the rendering flag is read across threads.
     */
    private volatile boolean isRendering;
    private final Handler mainHandler;
    protected Handler refreshHandler;
    protected final Runnable refreshRunnable;
    protected boolean isRotating;
    protected float rotationSpeed;
    protected boolean showRotation;
    private double lastLatitude;
    private double lastLongitude;
    /**
     * Time in milliseconds of the last draw, per integer id.
     */
    private final HashMap<Integer, Long> lastDrawTimes;
    /**
     * Only one load task of each kind is held, so a new one replaces the reference to the old one.
     */
    private DeepSkyLoadTask deepSkyLoadTask;
    private DataLoadTask dataLoadTask;
    boolean showTwilight;
    boolean showRefraction;
    /**
     * Kept for the background loaders, which pass it to loadObjects.
     */
    final Context context;
    final Resources resources;
    final RenderOptions renderOptions;
    final AtmosphereParams atmosphereParams;
    final float scaledDensity;
    final float pixelDensity;
    float fontScale;
    int backgroundColor;
    final TapDetector tapDetector;
    boolean isDragging;
    boolean isScaling;
    float scaleFocusX;
    float scaleFocusY;
    final Paint starPaint;
    private final Paint planetPaint;
    final Paint gridPaint;
    final Paint gridLabelPaint;
    final Paint linePaint;
    final Paint constellationLinePaint;
    private final Paint boundaryPaint;
    final Paint constellationLabelPaint;
    final Paint deepSkyPaint;
    final Paint deepSkyLabelPaint;
    private final Paint milkyWayPaint;
    final Paint horizonPaint;
    final Paint groundPaint;
    final Paint cardinalPaint;
    final Paint eclipticPaint;
    final Paint equatorPaint;
    final Paint meridianPaint;
    final Paint selectionPaint;
    final Paint markerPaint;
    final Paint trailPaint;
    final Paint textPaint;
    final Paint smallTextPaint;
    final Paint largeTextPaint;
    private final Paint shadowPaint;
    final Paint fovPaint;
    final Paint telradPaint;
    final Paint eyepiecePaint;
    final Paint satellitePaint;
    final Paint cometPaint;
    final Paint asteroidPaint;
    final Paint meteorPaint;
    private final Paint glowPaint;
    final Paint bitmapPaint;
    private final Paint atmospherePaint;
    private final Paint sunPaint;
    ObjectCoordinatesManager mapRenderer;
    protected final Rect clipRect;
    final AngleScale angleScale;
    final OrientationTracker orientationTracker;
    private float lastScale;
    /**
     * The view implements OnSharedPreferenceChangeListener, so changes to these preferences arrive
     * as callbacks.
     */
    final SharedPreferences preferences;
}
