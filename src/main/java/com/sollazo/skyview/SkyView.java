/*
 * Draws the interactive sky map on a Canvas and turns touches, time steps and preference changes
 * into new views. setupView must run first: it copies the observer, takes the shared
 * ObjectCoordinatesManager catalogs and builds the projection, object picker and image layers;
 * resume then applies prefs and starts the render loop. A loop pass does work only after onDraw
 * has set animating: updateClock advances time, clearCache recomputes Sun, Moon, planets and sky
 * colour, refreshView projects the catalogs, and drawFrame and drawSky paint the layers back to
 * front on a canvas mirrored by scaleX and scaleY. Touches pan, pinch-zoom or search, and
 * AsyncTasks reload catalogs off the main thread.
 */
package com.sollazo.skyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import com.sollazo.mobileobservatorypro.PlanetSignIcons;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.astronomy.CatalogObject;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Comet2;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationList;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Extinction;
import com.sollazo.mobileobservatorypro.astronomy.Interpolation;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.ParallelSorter;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.StarObject;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereModel;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyViewCallback;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.draw.AngleScale;
import com.sollazo.mobileobservatorypro.draw.ArrowSymbolDraw;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.GlowRenderer;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.geometry.Vector3D;
import com.sollazo.mobileobservatorypro.newlayout.CenteringAnimation;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.skyviewopengl.PanAnimator;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;
import com.sollazo.mobileobservatorypro.tools.TapDetector;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import org.joda.time.DurationFieldType;

/**
 * Sky map view.
 */
public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener,
        ItemChangeListener, DisplayInfo, ZoomListener, InfoVisibilityListener,
        SelectionListener, SkyObjectListener,
        SharedPreferences.OnSharedPreferenceChangeListener, StateListener,
        Marker, DataListener, TimeSliderView.TimeSliderListener, ViewConfigListener,
        ImageOrientationTool.OrientationListener {

    /**
     * Size factor for the screen: the shorter display side in pixels divided by 500, set in the
     * constructor, so a 1080-pixel side gives 2.16. Icon sizes, the deep-sky minimum symbol size,
     * the picker radius and one paint's text size multiply it. It is static, so every SkyView and
     * getDisplayHeightScale share the value the last constructor wrote.
     */
    public static float baseScale2;

    /**
     * Density scale from ScreenMetrics, written by every constructor; being static, all instances
     * share the latest value.
     */
    private static float baseScale3;

    static final int HIGHLIGHT_COLOR = Color.argb(200, 255, 100, 50);

    /**
     * Popup that shows the chosen object. It is set from outside through
     * setCelestialObjectPopupWindow and may stay null, so every use checks it first.
     */
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;

    DatePosition datePosition;

    /**
     * Meteor shower radiant icon taken in loadBitmaps; bitmapRect holds its bounds and drawStarAt
     * scales it into clipRectF.
     */
    private Bitmap cachedBitmap;

    private Bitmap cachedBitmap2;

    int frameCount;

    /**
     * Shared model holding date, zoom, projection centre, live mode and selection. setupView
     * assigns it and nearly every method dereferences it, so those calls must come after
     * setupView.
     */
    DatePositionModel skyModel;

    private int layerIndex;

    protected float viewRotation;

    /**
     * Touch x recorded at the previous touch step; onTouchEvent subtracts it from the current x to
     * get the drag delta, with dimAlpha playing the same part for y.
     */
    float zoomFactor;

    protected final float minZoom = 0.5f;

    protected final float maxZoom = 1.0f;

    private final float originAngle = 0.0f;

    private final float angle45Rad = (float) Math.toRadians(45);

    private final float angle90Rad = (float) Math.toRadians(90);

    private final float angle135Rad = (float) Math.toRadians(135);

    private final float angle180Rad = (float) Math.toRadians(180);

    private final float angle225Rad = (float) Math.toRadians(225);

    private final float angle270Rad = (float) Math.toRadians(270);

    private final float angle315Rad = (float) Math.toRadians(315);

    protected final float[] fovSteps = new float[3];

    final int colorSteps = 0;

    final int modeOne = 1;

    final int modeTwo = 2;

    protected final int[] gradientColors = new int[]{
            Color.argb(0, 255, 255, 255), // Transparent
            Color.argb(0, 150, 200, 255), // Transparent light blue
            Color.argb(30, 150, 200, 255) // Semi-transparent light blue
    };


    public float scaleFactor = 1.0f;

    /**
     * Set to -1 by onViewConfigured and to -1000 by applyPreferences whenever a key that changes
     * sky colour, elevation, Milky Way or landscape arrives.
     */
    float cachedAngle = -999.0f;

    /**
     * View centre in pixels, set in onSizeChanged to (baseX, baseY) and passed to
     * projection.updatePosition as the screen point where the projection centre lands.
     */
    final PointF centerPoint2 = new PointF();

    /**
     * Projection mode saved by drawFrame when trackViewState is set, beside lastAzimuth,
     * lastAltitude and lastZoom.
     */
    int lastIndex = -99;

    double lastJulianDay = -999;

    double lastLatitude = -999;

    /**
     * Sun altitude threshold: drawSun updates the Sun image's brightness filter only while the Sun
     * is above it. It is also handed to the render script and to both star databases as their
     * brightness limit.
     */
    float brightnessLimit = 0.0f;

    /**
     * Apparent angular size in radians per solar system index, filled from arcsecond values by
     * drawSun, drawMoon, drawPlanet and cacheBodyBitmap. Index 1 is the Moon, whose entry also
     * sizes the rendered Moon bitmap, so the order of those calls decides which value a render
     * sees.
     */
    final float[] planetAngles = new float[11];

    protected float[] cachedCoords = new float[2];

    DatePosition lastLabel = null;

    private float[] screenCoords = new float[2];

    boolean isAnimating = false;

    /**
     * Reset to true by every refreshView; drawSky draws constellation names only while it is true
     * and focusIndex is not 0.
     */
    boolean showGrid2 = true;

    /** Rotation angle applied to projected text labels. */
    float glowSize = 0.0f;

    /**
     * True when the constructor reads display rotation 1.
     */
    private boolean isLandscape = false;

    /**
     * True when the constructor reads display rotation 3.
     */
    private boolean isPaused3 = false;

    boolean dirtyFlag = false;

    boolean showConstellations = false;

    boolean isFlipped = true;

    boolean isPinching2 = false;

    boolean drawAll = false;

    boolean showMoon = false;

    /**
     * Milky Way layer switch read from preferenceShowMilkyWay and forced on in natural view;
     * drawSky passes it to drawHandler.drawIfVisible.
     */
    boolean atmosphereFlag = true;

    boolean drawNames = true;

    boolean showDeepSky3 = true;

    boolean showConstellations2 = false;

    /**
     * While false, drawStar and drawLabels draw no star names; both methods require it together
     * with their own label switches.
     */
    boolean showGrid3 = true;

    /**
     * Meteor showers on or off: read from preferenceShowMeteorShowers, cleared in natural view,
     * and cleared together with the pref by updateMeteorShowers when the shower update throws, so
     * later frames skip the showers.
     */
    boolean hasItems = true;

    boolean showDeepSky = false;

    /**
     * When false, applyBrightness projects no deep-sky objects or images and drawCustomObjects
     * draws none.
     */
    boolean brightnessEnabled = true;

    /**
     * Lets drawObject label deep-sky objects that are not selected.
     */
    boolean showDetailedNames = true;

    boolean showMilkyWay = false;

    /**
     * Copy of the combined landscape-and-atmosphere state from setShowAtmosphere. While it is
     * false the galactic plane and the constellation lines, names and artwork are projected and
     * drawn even when the projection is not below its cutoff.
     */
    boolean atmosphereVisible = true;

    /**
     * Planet label style in drawPlanet: 1 draws the sign icon from planetIcons, 2 draws the
     * display name, any other value draws no label.
     */
    int labelMode = 2;

    /**
     * Comet label style in drawLabel: 2 uses the name stored in the comet array, 1 the comet's
     * full name, any other value draws no label.
     */
    int labelMode2 = 2;

    int currentSize = 2;

    /**
     * drawForeground combines it with showLabels to decide whether the selected minor planet gets
     * a name label.
     */
    boolean showCompass = true;

    /**
     * Index handed to getLocalizedName to choose which constellation name form is shown; 0 turns
     * constellation names off, both in drawSky and in refreshView's projection of them.
     */
    int focusIndex = 2;

    boolean showGrid = true;

    /**
     * When set, onDraw writes the frame rate and the exposure time at the top centre of the
     * unmirrored canvas.
     */
    boolean showFps;

    /**
     * Constellation artwork switch set by setShowConstellationArts and passed to
     * constellationLayer.drawIfVisible.
     */
    boolean constellationArtsVisible = false;

    /**
     * Set by updateToggles; DataLoadTask loads the catalog subset with 1000 instead of 5 while it
     * is true.
     */
    boolean fastMode = false;

    boolean needsRefresh = false;

    boolean showDeepSky2 = false;

    /**
     * Set by updateToggles. It gates Moon and planet name labels and all comet drawing, and
     * DatedCatalogLoadTask loads with 20 instead of 5 while it is true.
     */
    boolean fullDetailMode = true;

    /**
     * Gates both the projection of the star array in drawPendingLayer and the drawing of stars in
     * drawLabels, so stars vanish entirely while it is false.
     */
    boolean pendingFlag = true;

    boolean showDateLine = true;

    private boolean atmosphereLocked = true;

    /** Flag indicating atmosphere is currently active. */
    boolean atmosphereActive = true;

    /**
     * Passed to every updateRenderData call and, in drawBodyImage, chooses the
     * extinction-corrected magnitude. setShowAtmosphere and applyPreferences set it to the
     * atmosphere state.
     */
    boolean highlightEnabled = true;

    /**
     * While false, the constellation chosen in the popup gets its lines and name drawn by drawSky
     * and drawObjectInfo; drawSun also uses it to decide whether the Sun flare hides its third
     * part.
     */
    boolean hideInfoText = false;

    /**
     * In onItemChanged it acts like elevationFromLocation: a changed location then saves its
     * elevation and reapplies prefs.
     */
    boolean isPinching = false;

    /**
     * Chooses the inverted mode in applyBrightness, where the exposure handed to the render script
     * is then not capped by the projection's maximum intensity.
     */
    boolean invertBrightness = false;

    float fovDegrees2 = 100f;

    float panX = 0.0f;

    /**
     * Horizon line in degrees: -5 with the landscape shown and -91 without, set by
     * setShowLandscape; refreshView converts it into drawAltitude in radians.
     */
    float horizonOffset = 0.0f;

    /**
     * Altitude in radians that a tapped point must reach before onTouchEvent searches for objects
     * there. It is 0 with the landscape and -91 degrees without, so without a landscape every tap
     * searches.
     */
    float horizonTilt = 0.0f;

    /**
     * Mirror factors, each 1 or -1, from the FlipX and FlipY prefs and forced to 1 in natural view
     * and sensor mode. onDraw scales the whole canvas by them about its centre, and each text
     * label scales by them again about its own anchor, which cancels the mirroring so text reads
     * the right way round.
     */
    float scaleX = 1.0f;

    float scaleY = 1.0f;

    /**
     * drawMoonPhase draws nothing while this is false.
     */
    boolean flipX = true;

    /**
     * Landscape switch set by setShowLandscape. It turns on the landscape lighting steps in
     * refreshView and drawSky and lets clearCache lower Sun and Moon light by the landscape's
     * opacity.
     */
    boolean atmosphereOn = true;

    /**
     * Landscape and atmosphere both on, from setShowAtmosphere. Most catalog layers are projected
     * and drawn only when the projection is below its cutoff or this flag is false.
     */
    boolean atmosphereOn2 = true;

    /**
     * While true, drawSun and cacheBodyBitmap size the Sun and Moon by angular size alone, with no
     * minimum disk size; isTouchActive returns it.
     */
    boolean isDragging = true;

    protected float dimFactor = 7.0f;

    /**
     * Exposure handed to the render script in applyBrightness before the deep-sky data are
     * projected.
     */
    float brightness = 20.0f;

    /**
     * First value passed to projection.setMagnitudes by setupView and prepareFrame.
     */
    float horizonOffset2 = 15.0f;

    /**
     * Midpoint of the two fingers, set by computeMidpoint when a pinch starts, in the same
     * unmirrored coordinates the rest of onTouchEvent uses.
     */
    final PointF centerPoint = new PointF();

    /**
     * Touch mode: 0 none, 1 one-finger drag, 2 pinch. The down, second-finger-down and finger-up
     * actions set it, and the move handling branches on it.
     */
    int activePointer = 0;

    protected boolean isFrozen = false;

    private final boolean useFastPath = true;

    /**
     * Ten planet sign bitmaps from loadBitmaps, indexed by solar system index; drawPlanet draws
     * one when labelMode is 1.
     */
    protected Bitmap[] planetIcons = new Bitmap[10];

    protected int renderMode = Build.VERSION.SDK_INT;

    /**
     * Reused star record that drawPlanet fills for each planet, so drawBodyImage can size the
     * planet's glow the same way as for a catalog star.
     */
    final StarObject planetStar = new StarObject();

    protected float tiltAngle = (float) Math.toRadians(5.0);

    protected float tiltOffset = 0;

    /**
     * Field of view in degrees as [width, height], written by getFOV; drawRingMarkers reads the
     * width.
     */
    protected final float[] fovDegrees = new float[2];

    /**
     * Constellation line alpha computed by updateAlphas before it is clamped to 0..255 for the
     * paints.
     */
    int lineAlpha = 80;

    /**
     * Sky brightness layer drawn over the objects in drawSky. setupView builds it on the sky dome
     * image with astroEngine supplying colours, and updateExposure reads its brightness sums.
     */
    final SkyBrightnessLayer starLayer = new SkyBrightnessLayer();

    /**
     * Cloud layer built in setupView on atmosphereModel; it is read back, updated and drawn only
     * while hasExtraLayer is true.
     */
    final AdditiveMeshLayer cloudLayer = new AdditiveMeshLayer();

    private int minStarSize = 50;

    int labelAlpha = 80;

    /**
     * Constellation artwork layer; setupView loads its image and updateAlphas sets its alpha from
     * the slider and zoom.
     */
    final SkyGlowDrawer constellationLayer = new SkyGlowDrawer();

    /**
     * Milky Way background layer; setMilkyWayType loads its image and sky mapping, and refreshView
     * updates its projection and colour filter.
     */
    final SkyFilterDrawer drawHandler = new SkyFilterDrawer();

    /**
     * Landscape layer; setLandscapeType loads its image. Its sampleOpacity value at an azimuth and
     * altitude dims the Sun and Moon light in clearCache and weights their flares.
     */
    final SkyLightingDrawer animationHandler = new SkyLightingDrawer();

    private final StringBuilder textBuilder = new StringBuilder();

    boolean isReady = true;

    /**
     * Rendered Moon and planet images keyed by solar system index, with 1 the Moon.
     * cacheTimestamps holds the observer time of each render so isDue can tell when one is more
     * than a minute old; releaseResources empties both.
     */
    private final HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    protected boolean isReady2 = true;

    protected boolean antialiasEnabled = false;

    protected Bitmap backgroundBitmap = null;

    boolean atmosphereEnabled = true;

    private boolean isInitialized = true;

    /**
     * Cloud layer switch; while false the cloud layer is neither updated in refreshView and
     * clearCache nor drawn in drawSky.
     */
    boolean hasExtraLayer = false;

    boolean isSearching = false;

    /**
     * Feature switch from FeatureFlags; minor planets and comets are loaded, projected, picked and
     * drawn only while it is true.
     */
    protected boolean drawEnabled = false;

    /**
     * Whether satellite data exist, from SatelliteFileLoader; satellite drawing and selection
     * check it before touching the satellite array.
     */
    protected boolean hasArtificialSatellites = false;

    /**
     * Decoration drawer for variable stars, rebuilt by applyPreferences from showVariableStars;
     * drawStar hands it every star together with that star's variable flag.
     */
    protected FlareElement dataSet = new FlareElement();

    /**
     * Decoration drawer for binary stars, rebuilt the same way from showBinaryStars and called by
     * drawStar with each star's binary flag.
     */
    protected MarkerRenderer deepSkyRenderer = new MarkerRenderer();

    private final Bitmap cursorBitmap = null;

    private final Bitmap blankBitmap = null;

    private final IntBuffer pixelBuffer = null;

    private final IntBuffer pixelBuffer2 = null;

    /**
     * Faint stars around the view taken from the star databases. StarUpdateTask fills
     * labelBufferAlt in the background and copies it here; drawOverlay2 draws it and
     * computeVisibleSet adds it to the picker.
     */
    private final StarCatalog labelBuffer = new StarCatalog();

    /**
     * Scratch coordinates handed to CoordinateMath by the comet and Sun angle code, together with
     * moonPosition, so no objects are allocated per frame.
     */
    protected final Coordinates colorLayer = new Coordinates();

    protected final Coordinates moonPosition = new Coordinates();

    /**
     * Sun lens flare, updated in drawSun and drawn in drawSky after the atmosphere.
     */
    final LensFlare ephemerisA = new LensFlare();

    /**
     * Moon lens flare, updated or hidden in drawMoon and drawn in drawSky after the atmosphere.
     */
    final LensFlare cometRenderer = new LensFlare();

    /**
     * Wall-clock milliseconds of the last time step; updateClock advances the observer by the wall
     * time passed since then.
     */
    long lastFrameTime2 = 0;

    /**
     * updateFrameTime resets lastFrameTime2 whenever this is above 1 or the model is away from the
     * current time.
     */
    float frameRate = 1.0f;

    /**
     * Main-thread handler on which the render loop keeps itself queued.
     */
    private final Handler mainHandler = new Handler();

    protected boolean isAttached = true;

    /**
     * Handshake between drawing and time steps: onDraw sets it after each frame and updateClock
     * clears it, so each time step waits for a finished draw instead of running on every loop
     * pass.
     */
    boolean animating = true;

    /**
     * Projection centre at the previous drawSky, used to measure centerDriftRate.
     */
    Coordinates lastTimeSnapshot = new Coordinates();

    boolean hasSavedState = false;

    final boolean allowTilt = true;

    private boolean isPaused2 = true;

    /**
     * Delay in milliseconds that scheduleRedraw waits before invalidating.
     */
    protected long frameDelay = 10;

    /**
     * Multiplier on elapsed milliseconds in updateClock; applyPreferences sets it back to 1.
     */
    private double dragSensitivity = 1;

    /**
     * Observer time in milliseconds when updateClock last gave the model a new date; the model
     * gets another only after observer time has moved more than 1000 ms from this.
     */
    long lastFrameTime = 0;

    /**
     * Sensor callback used in sensor mode: it points the projection at the device's direction,
     * with orientation and pitch negated, and turns glowSize into -pitch in degrees so text labels
     * turn with the device.
     */
    final OrientationTracker.OrientationListener geoLocation = new OrientationTracker.OrientationListener() {
        @Override
        public void onOrientationChanged(float altitude, float orientation, float pitch, Quaternion state) {
            skyModel.setProjectionCenter(altitude, -orientation, -pitch, false);
            glowSize = (float) Math.toDegrees(-pitch);
        }
    };

    float labelRadius = 0.0f;

    /** Sky size of one screen pixel for the shorter screen side, set in the constructor. */
    float scalePixelSize;

    /**
     * True once the centering animation for a locked object has finished; refreshView then
     * recentres on the selected object each frame. It blocks tap searches and is saved and
     * restored as objectLocked.
     */
    boolean awaitingSelection = false;

    /**
     * Parallax value of the selected entry, stored by selectByName and reset to 0 by selectObject.
     */
    float minorFovLimit = 0.0f;

    /**
     * Time throttles per update kind, keyed by name; registerThrottles fills it and shouldUpdate
     * reads it.
     */
    final HashMap<String, Throttle> autoThrottles = new HashMap<>();

    protected boolean isBusy = false;

    /**
     * Zoom read back from the saved instance state.
     */
    float touchDownX = -1.0f;

    /**
     * Azimuth of the view centre read back from the saved instance state.
     */
    float touchDownY = -1.0f;

    /**
     * Altitude of the view centre read back from the saved instance state.
     */
    float touchDownZ = -1.0f;

    /**
     * Date and position read back from the saved instance state.
     */
    DatePosition selectedSky = null;

    boolean isDirty = false;

    EventRecorder skyState = new EventRecorder();

    /**
     * Projected sky point of the left view edge written by getFOV; cachedAlpha holds the centre
     * and deltaVector the right edge.
     */
    float[] fovStartPoint = new float[2];

    float[] cachedAlpha = new float[2];

    float[] deltaVector = new float[2];


    final float zoomStep = .49f;

    /**
     * Per-frame scale reset to 1 in drawFrame; star alpha thresholds, glow and icon sizes and
     * flare sizes multiply it.
     */
    float drawScale = 1;

    /**
     * Frames per second measured by refreshView and shown by onDraw.
     */
    int degreeScale = 0;

    /**
     * Azimuth and altitude of the selected object, computed each refreshView while
     * awaitingSelection holds.
     */
    final Coordinates pendingPoint = new Coordinates();

    /**
     * Object location stored when the last StarUpdateTask was started.
     */
    private final Coordinates cachedPoint = new Coordinates();

    /**
     * Object position computed from the model, read by updatePosition and by the once-a-second
     * refresh step.
     */
    private Coordinates currentLocation = new Coordinates();

    /**
     * Background target for StarUpdateTask: merged stars land here before being copied into
     * labelBuffer, so labelBuffer changes only on the main thread.
     */
    private final StarCatalog labelBufferAlt = new StarCatalog();

    /**
     * Per-body visibility values: drawSun and drawMoon write 1 or 0 at indexes 0 and 1, and
     * drawBodyImage stores a planet's glow scale at the planet's index.
     */
    final float[] alphaArray = new float[10];

    /**
     * Reused matrix that scales RGB for the Sun, Moon and planet images before it becomes a colour
     * filter.
     */
    private final ColorMatrix colorMatrix = new ColorMatrix();

    ColorMatrix colorMatrix2 = new ColorMatrix();

    /**
     * Bounds of glow bitmap 0, set in loadBitmaps and used as the source rectangle for every glow
     * bitmap drawn.
     */
    protected final Rect srcRect = new Rect();

    protected final RectF dstRect = new RectF();

    /**
     * Indexes of 50-pixel screen cells that already hold a label this frame. drawSky clears it and
     * reserves the selected object's cell; drawStar adds each cell it labels.
     */
    protected HashSet<Integer> drawnCells = new HashSet<>();

    protected final int maxVisible = 50;

    /**
     * Number of 50-pixel cells across the view width, set in onSizeChanged; a cell index is col +
     * gridWidth * row.
     */
    protected int gridWidth = 0;

    /**
     * Source bounds of the meteor shower icon.
     */
    private final Rect bitmapRect = new Rect();

    private final RectF clipRectF = new RectF();

    /**
     * Solar system categories in drawing order, farthest first, written by sortMarkersByDistance
     * and walked by drawLayers.
     */
    private final ArrayList<Integer> layerOrder = new ArrayList<>();

    /**
     * Redraws the Moon image with the umbra and penumbra radii when drawMoon finds the Moon in the
     * penumbra.
     */
    private final GlowRenderer glowCache = new GlowRenderer();

    /**
     * Output of computeRefractionShift, scaled into the image offset for the Sun and Moon.
     */
    private final PointF tempPoint = new PointF();

    /**
     * Name that mainArray.getNearest reports in the once-a-second refresh step.
     */
    String currentTimeText = null;

    /**
     * Set to true by each run of the once-a-second refresh step.
     */
    private volatile boolean isPaused = false;

    /**
     * Handler that carries the once-a-second refresh step.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Handler that returns the model to full screen 5 seconds after the last touch.
     */
    protected Handler delayHandler = new Handler();

    /**
     * Puts the model back into full screen; scheduleDelayedUpdate posts it after a touch.
     */
    protected final Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            if (!skyModel.isFullScreen())
                skyModel.setFullScreen(true);
        }
    };

    /**
     * Set by zoom changes and selections; the next refreshView then runs prepareFrame, which
     * clears it.
     */
    protected boolean autoRefresh = true;

    /**
     * Latest target zoom from onZoomChanged and setupView; prepareFrame passes it to
     * projection.setTargetScale.
     */
    protected float autoRotateSpeed = 0;

    protected boolean trackingEnabled = true;

    /**
     * Uncovered fraction of the Sun: computeTwilightScale stores 1 minus the Moon's overlap,
     * clearCache may lower it to the landscape opacity, and the atmosphere models and
     * getSunRawColor use the result.
     */
    private double lastSunLatitude = 1.0;

    /**
     * Landscape opacity at the Moon from clearCache, 1 without a landscape, passed to both
     * atmosphere models.
     */
    private double lastSunLongitude = 1.0;

    private final HashMap<Integer, Long> cacheTimestamps = new HashMap<>();

    /**
     * Running DatedCatalogLoadTask, cancelled when getBrightestComets starts a new one.
     */
    private DatedCatalogLoadTask listenerA = null;

    /**
     * Running DataLoadTask, cancelled when getBrightestMinorPlanets starts a new one.
     */
    private DataLoadTask listenerB = null;

    /**
     * Set by enableRendering. It blocks tap search and the unselect hint, freezes the sound-scape
     * pref and keeps resume from taking the model's date.
     */
    boolean isLoading = false;

    /**
     * Touch switch: onTouchEvent ignores every event once disableTouch clears it, and onDataReady
     * shows its tip only while it is set.
     */
    boolean isFirstLayout = true;

    /**
     * Display rotation (0 to 3) read in the constructor.
     */
    int orientation;
    Paint greenPaint;
    Paint labelFillPaint;
    final Context context;

    final Resources resources;

    /**
     * Sky colour model for the main sky layer; clearCache feeds it Sun and Moon positions,
     * brightness and shading each step.
     */
    final AtmosphereParams astroEngine;

    /**
     * Second atmosphere model, fed the same way as astroEngine, for the cloud layer.
     */
    final AtmosphereModel atmosphereModel;


    // ==================== Static Constants ====================
    static final int highlightColor = Color.argb(200, 255, 100, 50);

    final Paint milkyWayPaint;

    final Paint borderPaint;

    final Paint eclipticPaint;

    final Paint eclipticLabelPaint;

    final Paint starPaint;

    final Paint cometPaint;

    final Paint cometPaint2;

    final Paint cometPaint3;

    final Paint starPaint2;

    final Paint accentPaint;

    final Paint bluePaint = new Paint();

    final Paint iconPaint;

    final Paint haloPaint;

    /** Paint used when drawing direction texts. */
    final Paint directionPaint;

    final Paint directionStereoPaint;

    final Paint gridPaint;

    final Paint cometLabelPaint;

    final Paint labelPaint;

    final Paint trailPaint = new Paint();

    final Paint constellationLinePaint;

    final Paint constellationPaint;

    final Paint cloudPaint;

    final Paint constellationNamePaint;

    final Paint cometLabelPaint2 = new Paint();

    final Paint alertPaint;

    final Paint deepSkyLabelPaint;

    final Paint fpsPaint;

    /**
     * Display density from DisplayMetrics; minimum disk sizes are multiplied by it.
     */
    final float baseScale4;

    private final Paint fillPaint;

    private final Paint iconPaint2;

    final Paint cometPaint4;

    private final Paint gridPaint2;

    private final Paint axisPaint;

    private final Paint darkRedPaint;

    /**
     * Visible rectangle of the view, filled in onSizeChanged.
     */
    protected final Rect clipRect;

    /**
     * Projection between sky and screen, created in setupView. updateAlphas does nothing while it
     * is null and onItemChanged returns early.
     */
    SkyViewBase projection;

    /**
     * Shared catalogs and their projected buffers. Most arrays keep 4 floats per object in getXyr:
     * x, y, a size or magnitude value, then alpha.
     */
    ObjectCoordinatesManager skyData;

    /**
     * Object picker: computeVisibleSet refills it with tappable objects and their screen sizes,
     * and a tap runs its search.
     */
    ObjectPicker overlayRenderer;

    /**
     * Index of the selection inside celestialObjectList, -1 when nothing is selected.
     */
    int selectedIndex;

    /**
     * Buffer that holds the current selection, null when nothing is selected.
     */
    StarBuffer celestialObjectList;

    /**
     * Type of the selected object; selectObject sets it only when a match is found, so it can
     * remain after the selection itself is cleared.
     */
    ObjectFactory.ObjectType selectedType;

    /**
     * Date and place being drawn, a copy of the model's; updateClock and onDrag advance it
     * directly.
     */
    DatePosition observer;

    boolean showLabels;

    /**
     * View width in pixels, halved when cardboard mode is on (onSizeChanged).
     */
    int frameCounter;

    /**
     * Text size of minor planet labels, taken in updateTextSizes; drawBodyMarker and drawLabel
     * pass it as the label size.
     */
    float labelScale;

    /**
     * Pixels per radian from the projection; an angular size in radians times this gives a pixel
     * size.
     */
    float currentPixelScale;

    /**
     * Local sidereal time of the observer, set in updateObserverPosition and used as the reference
     * angle in the projections.
     */
    float centerRightAscension;

    /**
     * Minimum Sun and Moon disk diameter in density-independent pixels, 15.
     */
    float labelOffsetX;

    /**
     * Pixel scale at the Moon's position from projection.getPixelDistance; Moon sizes multiply the
     * Moon's angle by it.
     */
    float baseScale;

    private int cachedWidth;

    private Runnable renderLoop;

    /**
     * Draws the selection marker, the numbers of pending objects and the off-screen arrow, and
     * receives the view size.
     */
    ObjectLabelRenderer canvasHeight;

    private Bitmap haloBitmap;

    /**
     * Set to 0 by every drawFrame; it multiplies the parallax offsets added to x positions of
     * stars, lines and bodies, so those offsets add nothing while it stays 0.
     */
    float angleStep;

    /**
     * True while a drag, pinch or centering animation runs.
     */
    boolean dragging;

    boolean showWeather;

    /**
     * Display density copied in onSizeChanged and returned by getDisplayDensity.
     */
    protected float density;

    final Paint border = new Paint();

    final Paint directionStereo = new Paint();

    /**
     * Altitude in radians for the compass names, -4 degrees divided by the zoom, set in
     * refreshView; zoom 2 gives -2 degrees.
     */
    float viewRadius;

    /**
     * Milky Way alpha from updateAlphas, clamped to 0..255 and handed to deep-sky symbols as their
     * alpha.
     */
    protected int satelliteCount;


    /** Reusable output array for projected label positions. */
    private float[] directionLabelPos = new float[2];

    static final int ORANGE_COLOR = Color.argb(200, 255, 100, 50);

    /**
     * Default shared preferences; resume registers the view as their change listener and pause
     * unregisters it.
     */
    final SharedPreferences prefs;


    // ==================== Instance Fields ====================
    ObjectPathRenderer focusController;

    boolean focusMode;

    /**
     * When set, the observer's own elevation replaces the ObserverElevation slider and is saved
     * into it on location changes.
     */
    boolean elevationFromLocation;

    /**
     * Horizontal view centre in pixels, set in onSizeChanged.
     */
    protected float baseX;

    protected float baseY;

    /**
     * Current touch x, used as the tap point for search and as the end of the last drag step.
     */
    float fovStart;

    protected FragmentHost fragmentManager;

    SoundScapeManager soundScape;

    /**
     * View height in pixels, set in onSizeChanged; getCanvasHeight returns it.
     */
    int canvasWidth;

    double lastAltitude;

    /**
     * Pixels per radian at zoom 1 before pixelScale: 0.45 times the longer view side, so a
     * 1920-pixel side gives 864.
     */
    float baseFov;

    /**
     * The once-a-second refresh step rebuilds the search list only while this is below 20.
     */
    double angularSpeed;

    float fieldOfView;

    /**
     * Background search-list rebuild started once a second; pause and the next start cancel it.
     */
    private RefreshTask refreshTask;

    private float startAngle;

    private float sweepAngle;

    /**
     * Once-a-second refresh step; after each run it reposts itself.
     */
    private Runnable cancelRunnable;

    // Factor on baseFov: at zoom 1 the projection maps one radian to baseFov pixels.
    float pixelScale = 1f;

    private static float displayDensity;

    protected float touchStartX;

    protected float touchStartY;

    float previousX;

    final CompassOverlay compassOverlay = new CompassOverlay();

    float previousY;

    float pinchStartDistance;

    float pinchStartZoom;

    boolean labelsEnabled;

    protected int milkyWayAlpha;

    int screenWidth;

    float minorPlanetTextSize;

    int screenHeight;

    float starTextSize;

    float pinchZoom;

    /**
     * Zoom set when sensor mode starts; resume restores it when a saved view should be restored.
     */
    float savedZoom;

    /**
     * savedAzimuth and savedAltitude keep the projection direction stored when sensor mode ends.
     */
    double savedAzimuth;

    double savedAltitude;

    boolean sensorModeEnabled;

    boolean sensorPaused;

    /**
     * Rotation passed to the selection marker and minor planet labels; reset to 0 when sensor mode
     * ends.
     */
    float rotationAngle;

    boolean showHorizon;

    /**
     * drawPlanets draws nothing while this is false.
     */
    boolean showPlanets;

    int backgroundColor;

    int horizonColor;

    int gridColor;

    boolean showMinorPlanetLabels;

    boolean showComets;

    boolean showObjectNames;

    boolean nightMode;

    /**
     * stopAndCancel does nothing unless it is set; it is also passed to the popup's sensor mode.
     */
    boolean running;

    protected boolean showMinorPlanets;

    protected boolean showSatellites;

    private Bitmap markerBitmap;

    protected final Coordinates coordinates = new Coordinates();

    boolean sensorModeUsed;

    boolean compassOverlayEnabled;

    protected boolean syncZoom;

    boolean overlayHidden;

    int sensorDelay;

    boolean showTelrad;

    final Paint directionLabelPaint = new Paint();

    final Paint planetLabelPaint = new Paint();

    final Paint minorPlanetLabelPaint = new Paint();

    final Paint constellationHighlightPaint = new Paint();

    final Paint constellationBoundaryPaint = new Paint();

    final Paint starNamePaint = new Paint();

    final Paint starLabelPaint = new Paint();

    final Paint starDesignationPaint = new Paint();

    final Paint celestialEquatorPaint = new Paint();

    final Paint galacticEquatorPaint = new Paint();

    final Paint meridianPaint = new Paint();

    final Paint horizonPaint = new Paint();

    final Paint markerLabelPaint = new Paint();

    final Paint gridLinePaint = new Paint();

    final Paint telradPaint = new Paint();

    /**
     * Device orientation source for sensor mode, started and stopped by onPairChanged and stopped
     * by pause.
     */
    final OrientationTracker orientationTracker;

    private static float staticScale;

    protected float lastTouchX;

    protected float lastTouchY;

    float dragStartX;

    float dragStartY;

    /**
     * Redraw request that scheduleRedraw posts and cancelRedraw removes.
     */
    private Runnable redrawRunnable = this::invalidate;

    private short backgroundRed;

    private short backgroundGreen;

    private short backgroundBlue;

    float midPixelScale;

    float previousScale;

    /**
     * Background faint-star update, cancelled before a new one starts and by cancelPendingTasks.
     */
    private StarUpdateTask positionUpdateTask;


    private float touchTolerance;

    /**
     * lastZoom, lastAzimuth, lastObserver and lastIndex are the snapshot drawFrame stores after a
     * frame when trackViewState is set.
     */
    float lastZoom;

    double lastAzimuth;

    float minAltitude;

    DatePosition lastObserver;

    boolean viewDirty;

    /**
     * When true, drawFrame records the drawn view after each frame and clears viewDirty.
     */
    boolean trackViewState;

    /**
     * Rotation of the Moon and planet name labels.
     */
    float labelRotation;

    private boolean layoutDone;

    boolean moonGlowEnabled;

    boolean showEquator;

    boolean showEcliptic;

    boolean showMeridian;

    boolean showCardinals;

    boolean starCatalogEnabled;

    /**
     * Switches updateExposure from a fixed exposure of 5000 to one derived from the sky and
     * landscape brightness; it also lets the landscape opacity weight the Moon halo.
     */
    boolean skyGlowEnabled;

    /**
     * Together with realMoonSize, chooses a Moon halo coloured by the sky over a grey one.
     */
    boolean coloredMoonGlow;

    /**
     * Draws the Moon at its true angular size with no minimum and allows the Moon halo.
     */
    boolean realMoonSize;

    int pointerCount;

    private Bitmap placeholderBitmap;

    protected final Coordinates workCoordinates1 = new Coordinates();

    protected final Coordinates workCoordinates2 = new Coordinates();

    private boolean rendering;

    float[] tempVector;

    private final Handler redrawHandler = new Handler();

    private double haloIntensity;

    /**
     * Minimum Moon diameter in density-independent pixels, reset to 15 by every drawFrame.
     */
    float minDiskSize;

    /**
     * Pixel diameter of the body drawn most recently; drawSun, drawMoon and drawPlanet each
     * overwrite it before using it.
     */
    float currentSize2;

    final Paint linePaint = new Paint();

    final Paint glowPaint;

    private final Paint imagePaint = new Paint();

    final Paint textPaint = new Paint();

    final Paint selectionPaint = new Paint();

    final Paint markerPaint = new Paint();

    final Paint outlinePaint = new Paint();

    private static float sharedScale;

    private short redChannel;

    private short greenChannel;

    private short blueChannel;

    /**
     * Pixel scale at the Sun's position from projection.getPixelDistance; the Sun's diameter
     * multiplies its angle by it.
     */
    float baseRadius;

    float auxScale;

    private RadialGradient glowGradient;

    float labelSize;

    /**
     * Finger distance when the pinch began; the pinch zoom divides the current distance by it.
     */
    float brightnessScale;

    float pointScale;

    DatePosition previousDate;

    boolean snowMode;

    private final Paint sunPaint;

    private final Paint secondaryIconPaint = new Paint();

    private final Paint satellitePaint;

    /**
     * Width in pixels of the Sun image in backgroundBitmap, updated whenever that bitmap is
     * replaced because drawSun scales by currentSize2 / sunDiameter.
     */
    private float sunDiameter;

    /**
     * Centering animation started by onSelected and onStateChanged and cancelled by a touch down.
     */
    CenteringAnimation newLayoutState;

    int viewWidth;

    int viewHeight;

    /**
     * Degrees the view centre moved since the previous drawSky, times driftRateFactor.
     */
    double centerDriftRate;

    /**
     * Info overlay that onDraw draws outside the mirrored canvas and that date changes update.
     */
    InfoOverlay celestialObjectOverlay;

    protected float initialFov;

    /**
     * Zoom used by the last prepareFrame; the pinch stores its difference to the new zoom in
     * azimuthOffset.
     */
    float lastZoomDrag;

    private float minFov;

    private float maxFov;

    protected final float[] rotationMatrix = new float[16];

    int touchSlop;

    public float displayScale;

    int drawCount;

    float pinchDistance;

    protected float[] orientationValues;

    DatePosition referencePosition;

    boolean isTouching;

    boolean showStars;

    int driftRateFactor;

    /**
     * Constellation abbreviation whose lines and name drawSky highlights while the popup is
     * enabled.
     */
    String celestialObjectName;

    /**
     * Radians per pixel at zoom 1 after onSizeChanged (1 / baseFov); before the first layout it
     * holds the display density.
     */
    float densityFactor;

    float touchX;

    float touchY;

    final Paint hourLabelPaint = new Paint();

    /**
     * Circles drawn at the view centre with angles from three sliders; applyPreferences sets the
     * angles and visibility, and natural view hides them.
     */
    final AngleScale angleScale;

    /**
     * Milky Way image now loaded; setMilkyWayType reloads only when the type changes.
     */
    private MilkyWayType milkyWayType;

    /**
     * Landscape now loaded; setLandscapeType reloads only when the type changes.
     */
    protected LandscapeType landscapeType;

    /**
     * Wall time of the previous refreshView, for the frame-rate figure.
     */
    long lastFrameTimeMillis;

    /**
     * Ratio of the view diagonal to its width, sqrt((h / w)^2 + 1); a 1000 by 500 view gives about
     * 1.118.
     */
    protected float aspectRatio;

    /**
     * Horizon offset in radians, handed to the path renderer each refreshView.
     */
    float drawAltitude;

    float rotationAngleDeg;

    /**
     * Tracks taps, stationary presses and long presses for onTouchEvent.
     */
    final TapDetector tapDetector;

    float diameterPixelsMoonSunStandard;

    private final Paint moonPaint = new Paint();

    final Paint tintPaint = new Paint();

    private final Paint filterPaint = new Paint();

    /**
     * Touch y of the previous touch step, the y partner of zoomFactor.
     */
    float dimAlpha;

    /**
     * Current touch y, partner of fovStart.
     */
    float panSpeed;

    /**
     * Pan animation stopped on every touch down when one is set.
     */
    protected PanAnimator layoutPanel;

    float dragDeltaX;

    float dragDeltaY;

    /**
     * Azimuth drag factor set at touch down; its sign depends on whether the touch is above or
     * below the zenith on screen, and its size grows toward the zenith.
     */
    float observerLatitude;

    /**
     * Zoom from the pinch minus lastZoomDrag.
     */
    float azimuthOffset;

    /**
     * Set by resume; the next clearCache passes it as computedSize to force a Moon render, then
     * clears it.
     */
    protected boolean isGestureEnabled;

    /**
     * Set once the selection tip or the time bar tip was offered; pause and onTouchUp clear it so
     * a tip can be offered again.
     */
    boolean helpShown;

    /**
     * Action run once at the end of resume with the model; pause clears it, and while one is set
     * resume does not restore the saved view.
     */
    protected ResultListener onResumeAction;

    float lastScale;

    float lastRotation;

    private float fixedAngle;

    DatePosition lastDate;

    boolean initialized;

    private boolean pendingRedraw;

    /**
     * Display switches filled by applyPreferences; natural view overrides several of them after
     * they are read.
     */
    boolean showHorizontalGrid;

    boolean showEquatorialGrid;

    boolean showLocalMeridian;

    boolean showCelestialEquator;

    boolean showMoonFlare;

    boolean showSunFlare;

    boolean showGalacticPlane;

    boolean showStarLabels;

    boolean showMeteorShowerLabels;

    boolean showDeepSkyLabels;

    boolean overrideActive;

    boolean hideStarsDuringDay;

    int planetLabelMode;

    int cometLabelMode;

    int deepSkyLabelMode;

    int constellationLabelMode;

    boolean showConstellationLines;

    boolean showDisplayInformation;

    boolean showConstellationArts;

    boolean showVariableStars;

    boolean showBinaryStars;

    boolean naturalView;

    boolean alwaysShowFaintDeepSky;

    float markerLinesAlpha;

    float observerElevation;

    boolean showArtificialSatellites;

    boolean showLandscape;

    boolean showAtmosphere;

    boolean showSunMoonTrueSize;

    float deepSkyMagnitudeLimit;

    float starsMagnitudeLimit;

    protected boolean isRunning;

    boolean showQuickPopup;

    protected boolean restoreViewOnResume;

    protected boolean cardboardMode;

    boolean realisticMoonBrightness;

    boolean showClouds;

    protected final Coordinates referenceCoordinates = new Coordinates();

    /**
     * Time multiplier from the time slider step: 1, 10, 100, 1000 or 0.01.
     */
    float timeSpeed = 1f;

    boolean soundScapeEnabled;

    /**
     * Together with restoreViewOnResume it lets resume restore savedZoom and the saved centre.
     */
    protected boolean hasSavedView;

    float savedCenterX;

    float savedCenterY;

    /**
     * Live mode state recorded by pause.
     */
    boolean wasLiveMode;

    private static float densityScale;

    protected float viewCenterX;

    protected float viewCenterY;

    float targetFieldOfView;

    boolean gridVisible;

    private short redLevel;

    private short greenLevel;

    private short blueLevel;

    protected SkyViewCallback skyViewCallback;

    float minPixelScale;

    float maxPixelScale;

    protected FragmentHost fragmentHost;

    CenteringAnimation layoutState;

    StarBuffer starBuffer;

    int layerCount;

    private Runnable updateRunnable;

    private Bitmap overlayBitmap;

    float zoomStart;

    float zoomEnd;

    float animationProgress;

    long animationStartMs;

    double animationDuration;

    DatePositionModel mapState;

    float touchDeltaX;

    float touchDeltaY;

    protected float viewAzimuth;

    float pinchScale;

    float viewAltitude;

    float pinchAngle;

    protected float minFieldOfView;

    protected float maxFieldOfView;

    private float labelTextSize;

    private float smallTextSize;

    private float largeTextSize;

    private float lineWidth;

    private float thinLineWidth;

    private float thickLineWidth;

    private float markerSize;

    private float markerRadius;

    int labelColor;

    protected int[] layerColors;

    float textScale;

    PointF screenCenter;

    int touchMode;

    double centerDeclination;

    float magnitudeLimit;

    protected float[] sensorValues;

    private float[] smoothedValues;

    boolean isZooming;

    private boolean isDetached;

    boolean showConstellationNames;

    boolean showConstellationBoundaries;

    boolean showAsteroids;

    int starSizeMode;

    int labelSizeMode;

    int colorMode;

    int projectionMode;

    boolean showGround;

    boolean showCardinalPoints;

    boolean showMag7;

    boolean showFieldOfView;

    boolean showEyepieceCircles;

    boolean showObjectTrails;

    boolean showSelectionMarker;

    private boolean autoRotate;

    boolean followObject;

    boolean sensorMode;

    boolean arMode;

    boolean showCamera;

    float cameraAlpha;

    float groundAlpha;

    float atmosphereAlpha;

    float gridAlpha;

    boolean needsRedraw;

    boolean needsRecalculation;

    boolean isFlinging;

    protected float flingVelocityX;

    float flingVelocityY;

    float flingDecay;

    PointF flingStart;

    int flingSteps;

    protected boolean highQuality;

    private boolean isTablet;

    protected Bitmap[] starBitmaps;

    protected int starBitmapCount;

    StarObject referenceStar;

    protected float textOffsetX;

    protected float textOffsetY;

    protected float[] projectedPoint;

    int visibleCount;

    private StringBuilder labelBuilder;

    boolean labelsDirty;

    protected boolean bitmapsLoaded;

    protected boolean imagesLoaded;

    protected Bitmap groundBitmap;

    boolean groundDirty;

    private boolean cameraActive;

    boolean showSun;

    protected boolean eclipseMode;

    protected boolean eclipseVisible;

    private Bitmap offscreenBitmap;

    private Bitmap offscreenBitmap2;

    private StarCatalog starCatalog;

    protected Coordinates screenCacheA;

    protected Coordinates screenCacheB;

    protected boolean autoUpdate;

    boolean realTime;

    Coordinates screenPoint;

    boolean lowMemory;

    protected long relativeTimeMs;

    long lastUpdateMs;

    float orientationAzimuth;

    boolean orientationValid;

    float orientationPitch;

    HashMap<String, Throttle> throttles;

    protected boolean showTimeSlider;

    float sliderPosition;

    float sliderMin;

    float sliderMax;

    boolean sliderActive;

    float[] startVector;

    float[] endVector;

    float[] currentVector;

    float animationSpeed;

    float animationAngle;

    int animationStep;

    Coordinates animationTarget;

    private Coordinates animationOrigin;

    private Coordinates animationCurrent;

    private StarCatalog visibleCatalog;

    private ColorMatrix nightColorMatrix;

    protected Rect drawRect;

    protected RectF drawRectF;

    protected HashSet<Integer> hiddenIds;

    protected int maxLabels;

    protected int labelCount;

    private Rect textBounds;

    private RectF textRectF;

    private ArrayList<Integer> labelIds;

    float[] labelPositions;

    String statusText;

    private volatile boolean isRendering;

    protected Runnable refreshRunnable;

    protected boolean isRotating;

    protected float rotationSpeed;

    protected boolean showRotation;

    private double lastLongitude;

    private HashMap<Integer, Long> lastDrawTimes;

    private DataLoadTask dataLoadTask;

    boolean showTwilight;

    boolean showRefraction;

    float scaledDensity;

    float pixelDensity;

    float fontScale;

    boolean isScaling;

    float scaleFocusX;

    float scaleFocusY;

    private Paint planetPaint;

    Paint gridLabelPaint;

    private Paint boundaryPaint;

    Paint constellationLabelPaint;

    Paint deepSkyPaint;

    Paint groundPaint;

    Paint cardinalPaint;

    Paint equatorPaint;

    Paint smallTextPaint;

    Paint largeTextPaint;

    private Paint shadowPaint;

    Paint fovPaint;

    Paint eyepiecePaint;

    Paint asteroidPaint;

    Paint meteorPaint;

    Paint bitmapPaint;

    private Paint atmospherePaint;

    ObjectCoordinatesManager mapRenderer;


    @SuppressLint("NewApi")
    public SkyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        resources = context.getResources();

        astroEngine = new AtmosphereParams(context);
        atmosphereModel = new AtmosphereModel(context);

        // Static, so each new view overwrites the value for all instances.
        baseScale3 = ScreenMetrics.getDensityScale(context);
        baseScale4 = context.getResources().getDisplayMetrics().density;
        densityFactor = baseScale4;
        // Shorter display side in pixels, which drives the size factors below.
        float minDim = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        scalePixelSize = 2.5f / minDim;
        // baseScale ends as 1.0 here whatever the screen; prepareFrame, refreshView and
        // onSizeChanged later set it from the projection's pixel distance at the Moon.
        baseScale = baseScale4;
        if (minDim > 1000.0f) {
            baseScale = baseScale4 / 2.0f;
        }
        baseScale = 1.0f;
        // A 1080-pixel shorter side gives 2.16.
        baseScale2 = minDim / 500;
        // Throttles must exist before any shouldUpdate call, so they are registered this early.
        registerThrottles();
        Display mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        orientation = 0;
        // Display rotation 0 to 3; values 1 and 3 set the two flags below.
        orientation = mDisplay.getRotation();

        if (orientation == 1) {
            isLandscape = true;
        }
        if (orientation == 3) {
            isPaused3 = true;
        }
        this.tapDetector = new TapDetector(800, 100, 40);
        helpShown = false;
        dragging = false;
        // A ViewGroup skips onDraw by default; this turns drawing on so onDraw runs.
        setWillNotDraw(false);
        labelOffsetX = 15;
        // Starting Sun and Moon diameter: 15 dp in pixels, 45 at density 3.
        currentSize2 = labelOffsetX * baseScale4 + 0;

        fpsPaint = new Paint();
        fpsPaint.setStyle(Style.FILL);
        fpsPaint.setStrokeWidth(1);
        fpsPaint.setAntiAlias(true);
        fpsPaint.setTextAlign(Align.CENTER);

        gridPaint2 = new Paint();
        gridPaint2.setStyle(Style.FILL);
        gridPaint2.setStrokeWidth(1);
        gridPaint2.setAntiAlias(true);
        gridPaint2.setTextAlign(Align.CENTER);

        directionPaint = new Paint();
        directionPaint.setStyle(Style.FILL);
        directionPaint.setStrokeWidth(1);
        directionPaint.setTypeface(Typeface.DEFAULT_BOLD);
        directionPaint.setAntiAlias(true);
        directionPaint.setTextAlign(Align.CENTER);

        directionStereoPaint = new Paint();
        directionStereoPaint.setStyle(Style.FILL);
        directionStereoPaint.setStrokeWidth(1);
        directionStereoPaint.setAntiAlias(true);
        directionStereoPaint.setTextAlign(Align.RIGHT);

        borderPaint = new Paint();
        borderPaint.setStyle(Style.FILL);
        borderPaint.setStrokeWidth(1);
        borderPaint.setAntiAlias(true);
        borderPaint.setTextAlign(Align.LEFT);
        borderPaint.setFilterBitmap(true);

        glowPaint = new Paint();
        glowPaint.setStyle(Style.FILL);
        glowPaint.setStrokeWidth(1);
        glowPaint.setAntiAlias(true);
        glowPaint.setFilterBitmap(true);

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setFilterBitmap(true);
        axisPaint.setDither(true);

        milkyWayPaint = new Paint();
        milkyWayPaint.setStyle(Style.FILL);
        milkyWayPaint.setStrokeWidth(1);
        milkyWayPaint.setAntiAlias(true);
        milkyWayPaint.setTextAlign(Align.LEFT);

        cometPaint4 = new Paint();
        cometPaint4.setStyle(Style.STROKE);
        cometPaint4.setStrokeWidth(1);
        cometPaint4.setAntiAlias(true);

        cometLabelPaint = new Paint();
        cometLabelPaint.setStyle(Style.FILL);
        cometLabelPaint.setStrokeWidth(1);
        cometLabelPaint.setAntiAlias(true);
        cometLabelPaint.setTextAlign(Align.LEFT);


        sunPaint = new Paint();
        sunPaint.setStyle(Style.FILL);
        sunPaint.setAntiAlias(true);
        sunPaint.setFilterBitmap(true);

        constellationPaint = new Paint();
        constellationPaint.setTextAlign(Align.CENTER);
        constellationPaint.setStyle(Style.FILL);
        constellationPaint.setStrokeWidth(5);
        constellationPaint.setAntiAlias(true);

        constellationLinePaint = new Paint();
        constellationLinePaint.setStyle(Style.FILL);
        constellationLinePaint.setStrokeWidth(2);
        constellationLinePaint.setAntiAlias(true);

        constellationNamePaint = new Paint();
        constellationNamePaint.setTextAlign(Align.CENTER);
        constellationNamePaint.setStyle(Style.FILL);
        constellationNamePaint.setStrokeWidth(2);
        constellationNamePaint.setAntiAlias(true);

        cloudPaint = new Paint();
        cloudPaint.setTextAlign(Align.CENTER);
        cloudPaint.setStyle(Style.FILL);
        cloudPaint.setStrokeWidth(2);
        cloudPaint.setAntiAlias(true);

        alertPaint = new Paint();
        alertPaint.setStyle(Style.FILL);
        alertPaint.setStrokeWidth(1);
        alertPaint.setAntiAlias(true);
        alertPaint.setTextAlign(Align.LEFT);

        starPaint = new Paint();
        starPaint.setStyle(Style.FILL);
        starPaint.setStrokeWidth(1);
        starPaint.setAntiAlias(true);
        starPaint.setTextAlign(Align.LEFT);

        deepSkyLabelPaint = new Paint();
        deepSkyLabelPaint.setStyle(Style.FILL);
        deepSkyLabelPaint.setStrokeWidth(1);
        deepSkyLabelPaint.setAntiAlias(true);
        deepSkyLabelPaint.setTextAlign(Align.LEFT);
        deepSkyLabelPaint.setFilterBitmap(true);

        cometPaint = new Paint();
        cometPaint.setStyle(Style.FILL);
        cometPaint.setStrokeWidth(1);
        cometPaint.setAntiAlias(true);
        cometPaint.setTextAlign(Align.LEFT);

        gridPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        gridPaint.setStyle(Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(true);

        starPaint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
        starPaint2.setStyle(Style.FILL);
        starPaint2.setStrokeWidth(1);
        starPaint2.setAntiAlias(true);
        starPaint2.setTextAlign(Align.LEFT);
        // ADD blending makes star glows brighten what lies under them instead of covering it;
        // haloPaint and iconPaint below blend the same way.
        starPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        haloPaint = new Paint();
        haloPaint.setStyle(Style.STROKE);
        haloPaint.setStrokeWidth(1);
        haloPaint.setAntiAlias(true);
        haloPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        iconPaint = new Paint();
        iconPaint.setStyle(Style.STROKE);
        iconPaint.setStrokeWidth(1);
        iconPaint.setAntiAlias(true);
        iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        iconPaint2 = new Paint();
        iconPaint2.setStyle(Style.STROKE);
        iconPaint2.setStrokeWidth(1);
        iconPaint2.setAntiAlias(true);
        iconPaint2.setAlpha(150);

        eclipticPaint = new Paint();
        eclipticPaint.setStyle(Style.FILL);
        eclipticPaint.setStrokeWidth(1);
        eclipticPaint.setAntiAlias(true);

        eclipticLabelPaint = new Paint();
        eclipticLabelPaint.setStyle(Style.FILL);
        eclipticLabelPaint.setStrokeWidth(1);
        eclipticLabelPaint.setAntiAlias(true);

        accentPaint = new Paint();
        accentPaint.setStyle(Style.FILL);
        accentPaint.setStrokeWidth(5);
        accentPaint.setAntiAlias(true);

        greenPaint = new Paint();
        greenPaint.setStyle(Style.FILL);
        greenPaint.setStrokeWidth(1);
        greenPaint.setAntiAlias(true);

        cometPaint2 = new Paint();
        cometPaint2.setStyle(Style.FILL);
        cometPaint2.setStrokeWidth(1);
        cometPaint2.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setStyle(Style.FILL);
        labelPaint.setStrokeWidth(1);
        labelPaint.setAntiAlias(true);

        labelFillPaint = new Paint();
        labelFillPaint.setStyle(Style.FILL);
        labelFillPaint.setStrokeWidth(1);
        labelFillPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Style.STROKE);

        cometPaint3 = new Paint();
        cometPaint3.setStrokeWidth(1);
        cometPaint3.setAntiAlias(true);
        cometPaint3.setStyle(Style.FILL);
        cometPaint3.setTextAlign(Align.LEFT);

        darkRedPaint = new Paint();
        darkRedPaint.setStrokeWidth(2);
        darkRedPaint.setAntiAlias(true);
        darkRedPaint.setStyle(Style.FILL);
        // Text size grows with the screen: 20 times baseScale2.
        darkRedPaint.setTextSize(baseScale2 * 20);
        darkRedPaint.setTextAlign(Align.CENTER);

        satellitePaint = new Paint();
        satellitePaint.setStrokeWidth(1);
        satellitePaint.setAntiAlias(true);
        satellitePaint.setStyle(Style.STROKE);
        satellitePaint.setColor(Color.argb(255, 255, 255, 255));



        // Runs after every paint exists, since it sets text sizes on many of them.
        updateTextSizes();

        setPaintColors();

        // Takes the shared catalogs without an observer; setupView takes them again with one.
        skyData = ObjectCoordinatesManager.getInstance(context, null);

        clipRect = new Rect();

        angleScale = new AngleScale(fillPaint, cometPaint3);

        orientationTracker = new OrientationTracker(true);

        // A bundled Sun image, cropped to a circle of radius 120 and colour-adjusted, serves until
        // a newer solar image arrives.
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapUtils.decodeResource(context.getResources(), com.sollazo.mobileobservatorypro.R.drawable.raw_sun);
            backgroundBitmap = BitmapEffects.cropToCircle(backgroundBitmap, 120);
            backgroundBitmap = BitmapEffects.applyColorMatrix(backgroundBitmap, .6f, 20.0f);
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setObjectBitmap(backgroundBitmap);
            }

            sunDiameter = (float) (backgroundBitmap.getWidth() * 1.0);
            // Requests a solar image at most one hour old at 256 pixels; the callback swaps it in
            // when a file path arrives.
            CachedImageLoader imageLoader = new CachedImageLoader(context);
            imageLoader.setMaxAgeHours(1.0f);
            imageLoader.setImageSource(SolarImageType.SDOVisible);
            imageLoader.setTargetSize(256);
            imageLoader.load(true, new CachedImageLoader.OnImageReadyListener() {
                @Override
                public void onImageReady(String path) {
                    // A null path means no image arrived, and the bundled one stays.
                    if (path != null) {
                        SunBody2 sun = new SunBody2();
                        DatePosition date = new DatePosition();
                        // The date is copied before applySettings, so the settings are applied to
                        // a private copy and the view's observer stays unchanged.
                        observer.copyTo(date);
                        date.loadFromContext(context);
                        // The Sun's apparent diameter at that date decides how large the crop
                        // below is.
                        sun.update(date);
                        // Apparent diameter from arcseconds to radians, then to the image size
                        float scale = (float) (sun.getAngularDiameter() / 3600.0 * 0.017453292519943295) * 117.0f / 0.009163f;
                        backgroundBitmap = BitmapEffects.cropToCircle(BitmapFactory.decodeFile(path), scale);
                        backgroundBitmap = BitmapEffects.applyColorMatrix(backgroundBitmap, .6f, 20.0f);
                        if (celestialObjectPopupWindow != null) {
                            celestialObjectPopupWindow.setObjectBitmap(backgroundBitmap);
                        }
                        // sunDiameter must follow every bitmap change, because drawSun scales the
                        // image by currentSize2 / sunDiameter.
                        sunDiameter = (float) (backgroundBitmap.getWidth() * 1.0);
                    }
                }
            });
        } else {
            sunDiameter = (float) (backgroundBitmap.getWidth() * 1.0);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Starting point for the first updateClock time step.
        lastFrameTime2 = System.currentTimeMillis();
    }

    /**
     * Adds every comet with a positive value at xyr offset 2 to the picker, each with a fixed pick
     * size of 10 and magnitude 0.
     */
    private void drawMarkerSet() {
        int cometSize = skyData.cometArray.getSize();
        for (int i = 0; i < cometSize; i++) {
            if (skyData.cometArray.getXyr()[i * 4 + 2] > 0.0F) {
                overlayRenderer.addObject(
                        skyData.cometArray.getObjectId(i),
                        skyData.cometArray.getX(i),
                        skyData.cometArray.getY(i),
                        10.0F,
                        0.0F);
            }
        }
    }

    /**
     * Fixed ARGB colours for the built-in paints; updateAlphas later overwrites the alpha of
     * several of them every frame.
     */
    private void setPaintColors() {
        milkyWayPaint.setColor(Color.argb(100, 255, 255, 255));
        borderPaint.setColor(Color.argb(150, 200, 200, 200));
        gridPaint.setColor(Color.argb(150, 200, 200, 200));
        starPaint2.setColor(Color.argb(255, 255, 255, 255));
        accentPaint.setColor(Color.argb(255, 255, 255, 255));
        iconPaint.setColor(Color.argb(255, 255, 255, 255));
        fpsPaint.setColor(Color.argb(230, 200, 200, 200));
        trailPaint.setColor(Color.argb(200, 255, 255, 255));
        labelPaint.setColor(Color.argb(200, 220, 220, 220));
        haloPaint.setColor(Color.argb(200, 200, 200, 200));
        constellationLinePaint.setColor(Color.argb(150, 50, 100, 150));
        constellationPaint.setColor(Color.argb(100, 50, 100, 150));
        constellationNamePaint.setColor(Color.argb(100, 50, 100, 150));
        cloudPaint.setColor(Color.argb(100, 100, 200, 150));
        alertPaint.setColor(Color.argb(150, 255, 50, 50));
        starPaint.setColor(Color.argb(200, 200, 200, 255));
        // The comet symbols (cometPaint4) take this colour; updateAlphas fades them with the sky.
        cometPaint4.setColor(starPaint.getColor());
        deepSkyLabelPaint.setColor(Color.argb(120, 150, 150, 150));
        eclipticPaint.setColor(Color.argb(200, 50, 200, 100));
        eclipticLabelPaint.setColor(Color.argb(200, 50, 200, 100));
        starPaint2.setColor(Color.argb(255, 255, 255, 255));
        iconPaint2.setColor(Color.argb(255, 255, 255, 255));
        cometPaint.setColor(Color.argb(100, 100, 255, 200));
        cometPaint2.setColor(Color.argb(100, 200, 200, 200));
        cometPaint3.setColor(Color.argb(100, 255, 255, 255));
        bluePaint.setColor(Color.argb(100, 150, 190, 220));
        directionPaint.setColor(Color.argb(150, 100, 230, 170));
        directionStereoPaint.setColor(Color.argb(100, 100, 230, 170));
        cometLabelPaint.setColor(Color.argb(100, 100, 230, 170));
        axisPaint.setColor(Color.argb(150, 255, 100, 100));
        cometLabelPaint2.setColor(Color.argb(150, 255, 100, 100));
        fillPaint.setColor(Color.argb(255, 0, 0, 0));
        darkRedPaint.setColor(Color.argb(230, 200, 0, 0));
    }

    /**
     * Adds constellation name points with positive alpha to the picker, with a pick size of 1% of
     * the pixel scale. It adds none while the first value of the projection's coordinate buffer is
     * below 5.
     */
    private void drawSecondaryMarkers() {
        float[] xyr = projection.getCoordsBuffer();
        if (xyr[0] < 5.0F) return;
        int count = skyData.constellationNamesArray.getSize();
        for (int i = 0; i < count; i++) {
            if (skyData.constellationNamesArray.getXyr()[i * 4 + 3] > 0.0F)
                overlayRenderer.addObject(
                        skyData.constellationNamesArray.getObjectId(i),
                        skyData.constellationNamesArray.getX(i),
                        skyData.constellationNamesArray.getY(i),
                        0.01F * currentPixelScale,
                        0.0F);
        }
    }

    /**
     * Builds the loop body: it removes any queued copy of itself, runs updateClock and posts
     * itself again, so one copy stays queued on mainHandler until pauseRendering removes it.
     */
    private void createRenderLoop() {
        renderLoop = new Runnable() {
            @Override
            public void run() {
                System.nanoTime();
                mainHandler.removeCallbacks(renderLoop);
                updateClock();
                mainHandler.post(renderLoop);
            }
        };
    }

    /**
     * Adds visible deep-sky objects to the picker.
     */
    private void drawRingMarkers() {
        int count = skyData.deepSkyArray.getSize();
        for (int i = 0; i < count; i++) {
            // A value of 99 or more at offset 2 marks a hidden object.
            if (skyData.deepSkyArray.getXyr()[i * 4 + 2] < 99.0F) {
                // Minimum pick size, 4.8 times baseScale2.
                float minSize = (baseScale2 * 2.0F) * 2.0F * 1.2F;
                float sizeCalc = skyData.deepSkyArray.getAngularRadiusDrawingRad()[i] * currentPixelScale;
                float fovRad = currentPixelScale * fovDegrees[0] * 0.017453292F;
                // Only objects drawn smaller than half the view width count: with a 60-degree view
                // the width is about 1.047 radians times the pixel scale, so objects with a radius
                // above about 0.52 radians are left out.
                if (fovRad > sizeCalc * 2.0F) {
                    float visualSize = Math.max(sizeCalc, minSize);
                    overlayRenderer.addObject(
                            skyData.deepSkyArray.getObjectId(i),
                            skyData.deepSkyArray.getX(i),
                            skyData.deepSkyArray.getY(i),
                            visualSize, skyData.deepSkyArray.getMagnitude(i) - 2.0F);
                }
            }
        }
    }

    /**
     * Adds the radiants of showers active on the observer's date, with alpha at least 1, at a
     * fixed pick size of 35 times baseScale2.
     */
    private void drawSelectedMarkers() {
        int arraySize = skyData.meteorShowerArray.getSize();
        float visReferenceObject = baseScale2 * 17.5F * 2.0F;
        for (int b = 0; b < arraySize; b++) {
            float[] xyr = skyData.meteorShowerArray.getXyr();
            if (xyr[b * 4 + 3] >= 1.0F &&
                    skyData.meteorShowerArray.getShowers()[b].isActiveOn(observer))
                overlayRenderer.addObject(
                        skyData.meteorShowerArray.getObjectId(b),
                        skyData.meteorShowerArray.getX(b),
                        skyData.meteorShowerArray.getY(b),
                        visReferenceObject, 0.0F);
        }
    }

    /**
     * Adds projected minor planets with their drawn size and their magnitude lowered by 2, once
     * the array is loaded.
     */
    private void drawLabelSet() {
        if (!skyData.minorPlanetArray.isReady()) return;
        int arraySize = skyData.minorPlanetArray.getSize();
        for (int i = 0; i < arraySize; i++) {
            if (skyData.minorPlanetArray.getXyr()[i * 4 + 2] > 0.0F)
                overlayRenderer.addObject(
                        skyData.minorPlanetArray.getObjectId(i), skyData.minorPlanetArray.getX(i),
                        skyData.minorPlanetArray.getY(i),
                        skyData.minorPlanetArray.getXyr()[i * 4 + 2],
                        skyData.minorPlanetArray.getMagnitude(i) - 2.0F);
        }
    }

    /**
     * Adds each visible Sun, Moon and planet, looked up by its category index, with its drawn size
     * and magnitude.
     */
    private void drawPlanetMarkers() {
        CelestialObject[] list = skyData.solarSystemArray.getObjects();
        for (CelestialObject ephemerisObject : list) {
            int i = ephemerisObject.getCategory();
            if (skyData.solarSystemArray.isVisible(i)) {
                CelestialObject e = (SolarSystemBody) skyData.solarSystemArray.getObject(i);
                overlayRenderer.addObject(
                        e.getIdentifier(), skyData.solarSystemArray.getX(i),
                        skyData.solarSystemArray.getY(i),
                        skyData.solarSystemArray.getSize(i),
                        skyData.solarSystemArray.getMagnitude(i));
            }
        }
    }

    /**
     * Adds stars that are prominent on screen: alpha above 240 times drawScale and radius above 2
     * pixels times drawScale.
     */
    private void drawFilteredMarkers(StarCatalog catalog) {
        int size = catalog.getSize();
        for (int idx = 0; idx < size; idx++) {
            float[] xyr = catalog.getXyr();
            int base = idx * 4;
            if (xyr[base + 3] > drawScale * 240.0F &&
                    catalog.getXyr()[base + 2] > drawScale * 2.0F)
                overlayRenderer.addObject(
                        catalog.getObjectId(idx),
                        catalog.getX(idx),
                        catalog.getY(idx),
                        catalog.getXyr()[base + 2],
                        catalog.getMagnitude(idx));
        }
    }

    /**
     * Restarts the wall-clock base when time runs faster than 1 or the model is away from the
     * current time, so the next updateClock step counts only wall time after this call.
     */
    private void updateFrameTime() {
        if (frameRate > 1.0F || !skyModel.isNow()) {
            lastFrameTime2 = System.currentTimeMillis();
        }
    }

    private void emptyHook() {
    }

    /**
     * Draws one meteor shower radiant icon and, when enabled, its short name.
     */
    private void drawStarAt(Canvas canvas, int index) {
        float[] xyr = skyData.meteorShowerArray.getXyr();
        int base = index * 4;

        // Alpha below 1 means the radiant is not drawn.
        if (xyr[base + 3] < 1.0F) return;

        MeteorShower ms = skyData.meteorShowerArray.getShowers()[index];
        if (ms == null || !ms.isActiveOn(observer)) return;

        // Half the icon size: 35 times baseScale2 times drawScale, so 70 pixels at baseScale2 2,
        // giving a label offset of 7.
        int size = (int) ((baseScale2 * 17.5F * 2.0F) * drawScale);

        float cx = skyData.meteorShowerArray.getXyr()[base];
        float cy = skyData.meteorShowerArray.getXyr()[base + 1];

        clipRectF.set(cx - size, cy - size, cx + size, cy + size);

        canvas.drawBitmap(cachedBitmap, bitmapRect, clipRectF, deepSkyLabelPaint);

        if (hasItems && showMeteorShowerLabels && showLabels) {
            canvas.save();
            // whole-pixel offset of the label from the icon centre
            float labelOffset = size / 10;
            // Scaling about the label anchor undoes the canvas mirroring for the text.
            canvas.scale(scaleX, scaleY, skyData.meteorShowerArray.getXyr()[base] + labelOffset,
                    skyData.meteorShowerArray.getXyr()[base + 1] - labelOffset);

            BitmapEffects.drawRotatedText(
                    canvas, ms.getShortName(), skyData.meteorShowerArray.getXyr()[base] + labelOffset,
                    skyData.meteorShowerArray.getXyr()[base + 1] - labelOffset,
                    glowSize, deepSkyLabelPaint);

            canvas.restore();
        }
    }

    /**
     * Orders the solar system bodies for drawing.
     */
    private void sortMarkersByDistance() {
        ArrayList<Double> keys = new ArrayList<>();
        layerOrder.clear();
        CelestialObject[] list = skyData.solarSystemArray.getObjects();
        for (CelestialObject e : list) {
            layerOrder.add(e.getCategory());
            // Keys are negated Earth distances, so an ascending sort puts the farthest body first
            // and drawLayers paints nearer bodies over it.
            keys.add(-e.getEarthDistance());
        }
        // Sorts the keys and moves the categories in layerOrder along with them.
        ParallelSorter.sortPairs(keys, layerOrder);
    }

    /**
     * Draws one minor planet: drawBitmap decides whether its name is drawn and scaleBitmap whether
     * its glow is drawn.
     */
    private void drawBodyMarker(Canvas canvas, int idx, boolean drawTextLabel, boolean drawBitmap, float textSize, Paint textPaint, boolean scaleBitmap) {
        if (!drawEnabled) return;
        if (!skyData.minorPlanetArray.isReady()) return;

        // Unselected entries with alpha below 1 are skipped; the selected one is drawn anyway.
        if (!skyData.minorPlanetArray.getSelected()[idx]) {
            if (skyData.minorPlanetArray.getXyr()[idx * 4 + 3] < 1.0F) return;
        }

        float[] buffer = skyData.minorPlanetArray.getXyr();
        int base = idx * 4;

        // Radius at least 1 pixel, so the label offset and glow keep a size.
        float radius = Math.max(1.0F, buffer[base + 2]);
        if (drawBitmap && !skyData.minorPlanetArray.getSelected()[idx] &&
                skyData.minorPlanetArray.getName()[idx] != null) {
            canvas.save();
            canvas.scale(scaleX, scaleY,
                    skyData.minorPlanetArray.getXyr()[base], skyData.minorPlanetArray.getXyr()[base + 1]);
            TextLabelDrawer.drawScaledText(
                    canvas,
                    skyData.minorPlanetArray.getXyr()[base],
                    skyData.minorPlanetArray.getXyr()[base + 1],
                    radius + 1.0F,
                    skyData.minorPlanetArray.getName()[idx],
                    0.0F, textPaint, labelScale);
            canvas.restore();
        }

        if (!scaleBitmap) return;


        // Glow alpha is the projected alpha, and glow bitmap 2 is stretched over a square twice
        // the radius wide.
        starPaint2.setAlpha((int) skyData.minorPlanetArray.getXyr()[base + 3]);
        dstRect.set(
                buffer[base] - radius,
                buffer[base + 1] - radius,
                skyData.minorPlanetArray.getXyr()[base] + radius,
                skyData.minorPlanetArray.getXyr()[base + 1] + radius);
        canvas.drawBitmap(skyData.getGlowBitmap(2), srcRect, dstRect, starPaint2);
    }

    /**
     * Renders the Moon image into bitmapCache under key 1.
     */
    private void cacheBodyBitmap(DatePosition model, float moonSize, boolean bodyVisible, boolean computedSize) {
        int orb;
        Integer cacheKey = 1;

        // computedSize forces a 200-pixel render; otherwise the size is the Moon's angle times
        // baseScale, with a minimum of 15 dp unless isDragging.
        if (computedSize) {
            orb = 200;
        } else {
            // Uses the angle stored by an earlier call or drawMoon; the next statement refreshes
            // planetAngles[1] for later frames.
            float visRadMoon = isDragging ? baseScale * planetAngles[1] :
                    Math.max(labelOffsetX * baseScale4, baseScale * planetAngles[1]);
            orb = (int) (visRadMoon);
        }
        // Angular diameter in arcseconds at the Moon's altitude, converted to radians.
        planetAngles[1] = (float) Math.toRadians(skyData.solarSystemArray.getMoon().
                getAngularDiameterAt(skyData.solarSystemArray.getAltitude(1)) / 3600.0D);

        // Renders when forced, or when the Moon is visible, larger than 2 pixels and either
        // bodyVisible is set or the last render is over a minute old in observer time.
        if (computedSize || skyData.solarSystemArray.isVisible(1) && orb > 2 && (bodyVisible || isDue(1)))
            try {
                bitmapCache.put(cacheKey,
                        this.skyData.solarSystemArray.getMoon().
                                renderBitmap(this.context, model,
                                        cursorBitmap, pixelBuffer,
                                        orb, orb, 0.0F, moonSize, false, true));
                // Observer time of the render, for isDue.
                cacheTimestamps.put(cacheKey, model.getMillis());


            } catch (OutOfMemoryError oom) {
                // retry at a quarter of the size
                int reducedSize = orb / 4;

                // A 200-pixel request retries at 50.
                bitmapCache.put(cacheKey,
                        this.skyData.solarSystemArray.getMoon().
                                renderBitmap(context, model, cursorBitmap, pixelBuffer, reducedSize, reducedSize, 0.0F, moonSize, false, true));
                cacheTimestamps.put(cacheKey, model.getMillis());
            }

    }

    /**
     * Updates the eclipse shading for the Moon and returns its brightness after umbra dimming.
     */
    private double computeTimeScale() {
        // Arcsecond diameter times pi/180 divided by 7200 gives the angular radius in radians.
        double moonRate = skyData.solarSystemArray.getMoon().getAngularDiameterAt(
                skyData.solarSystemArray.getAltitude(1)) * 0.017453292519943295D / 7200.0D;
        skyData.sourceCatalog.computeShade(moonRate);
        // The projection's label-rendering flag follows whether any penumbral shade exists.
        projection.setRenderLabels(skyData.sourceCatalog.getPenumbraShade() > 0.0D);
        // Brightness times (1 - umbra shade), at least 1%: half umbra halves it, full umbra leaves
        // 0.01 of it.
        return skyData.solarSystemArray.getMoon().getBrightness() * Math.max(1.0D -
                skyData.sourceCatalog.getUmbraShade(), 0.01D);
    }

    /**
     * Renders the planet images other than Sun and Moon (categories 0 and 1) into bitmapCache.
     */
    private void cacheMarkerBitmaps(DatePosition model, boolean planetScale,
                                    boolean bodyVisible) {
        try {

            for (CelestialObject e : skyData.solarSystemArray.getObjects()) {
                int planetIndex = e.getCategory();
                int planetSize;
                if (bodyVisible) {
                    // bodyVisible forces a 100-pixel render.
                    planetSize = 100;
                } else {
                    // Otherwise the pixel size is the angular size, arcseconds to radians, times
                    // the pixel scale.
                    planetSize = (int) (e.getRadius() / 3600.0d * 0.017453292519943295d * currentPixelScale);
                }
                if (planetIndex != 1 && planetIndex != 0)

                    if (bodyVisible || (planetScale || isDue(planetIndex)) &&
                            skyData.solarSystemArray.isVisible(planetIndex) && planetSize > 2) {
                        bitmapCache.put(planetIndex, e.renderBitmap(context, model,
                                blankBitmap, this.pixelBuffer2, planetSize, planetSize, 0.0F, 1.0F, false, false));

                        cacheTimestamps.put(planetIndex, model.getMillis());
                    }
            }

        } catch (OutOfMemoryError oom) {
            // redo all bodies at a quarter of the size
            for (CelestialObject e : skyData.solarSystemArray.getObjects()) {
                int planetIndex = e.getCategory();
                // The retry always uses the projected size, even where bodyVisible asked for 100,
                // and renders a quarter of it.
                int planetSize = (int) (e.getRadius() / 3600.0D * 0.017453292519943295D * currentPixelScale);

                if ((bodyVisible || (planetScale || isDue(planetIndex)) &&
                        skyData.solarSystemArray.isVisible(planetIndex) && planetSize > 2) &&
                        planetIndex != 1 && planetIndex != 0) {
                    bitmapCache.put(planetIndex, e.renderBitmap(context, model, blankBitmap,
                            this.pixelBuffer2, planetSize / 4, planetSize / 4, 0.0F, 1.0F, false, false));
                    cacheTimestamps.put(planetIndex, model.getMillis());
                }
            }
        }
    }

    /**
     * Finds the first entry whose id equals name, marks it selected and records buffer, index,
     * type and parallax; returns false when none matches.
     */
    private boolean selectByName(String name, StarBuffer buf,
                                 ObjectFactory.ObjectType type) {
        int count = buf.getSize();
        for (int i = 0; i < count; i++) {
            if (Objects.equals(buf.getObjectId(i), name)) {
                buf.setSelected(i, true);
                celestialObjectList = buf;
                selectedIndex = i;
                selectedType = type;
                minorFovLimit = buf.getParallax()[i];
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Sun's brightness factor for the sky model, allowing for the Moon covering part
     * of the Sun.
     */
    private double computeTwilightScale() {
        SolarSystemBody sun = skyData.solarSystemArray.getSun();
        Moon2 m = skyData.solarSystemArray.getMoon();
        // Sun and Moon angular radii in radians, by the same conversion as computeTimeScale.
        double sunRate = sun.getRadius() * 0.017453292519943295D / 7200.0D;
        double moonRate = m.getAngularDiameterAt(skyData.solarSystemArray.getRa(1)) *
                0.017453292519943295D / 7200.0D;
        // Angular distance between the Sun (index 0) and Moon (index 1) centres.
        double dist = CoordinateMath.centralAngleFloat(
                skyData.solarSystemArray.getDec(0),
                skyData.solarSystemArray.getRa(0),
                skyData.solarSystemArray.getDec(1),
                skyData.solarSystemArray.getRa(1));
        double fraction = 0.0D;
        // The overlap is computed only when the distance and both radii pass the triangle test;
        // otherwise fraction stays 0.
        if (CoordinateMath.satisfiesTriangleInequality(dist, sunRate, moonRate))
            fraction = CoordinateMath.overlapFraction(dist, sunRate, moonRate);
        projection.setLightLevel(fraction);
        // Fraction of the Sun left uncovered.
        this.lastSunLatitude = 1.0D - fraction;
        // Scaled by 25 with a floor: 40% covered gives 0.6 times 25 = 15, fully covered gives
        // 0.025.
        return Math.max(this.lastSunLatitude, 0.001D) * 25.0D;
    }

    public static float getDisplayHeightScale() {
        return baseScale2;
    }

    /**
     * Moon colour from the sky model, darkened by the umbra.
     */
    private Vector3D getMoonRawColor() {
        Moon2 moon = skyData.solarSystemArray.getMoon();
        moon.getBrightness();
        float phaseAngle = (float) moon.getPhaseAngle();
        double lightness;
        double atmFactor = 0;

        // Lightness is 1 for umbra shade up to 0.7, 0.0002 from full shade on, and interpolated by
        // Interpolation.interpolateLinear in between.
        if (skyData.sourceCatalog.getUmbraShade() > 0.7D &&
                skyData.sourceCatalog.getUmbraShade() < 1.0D)
            lightness = Interpolation.interpolateLinear(skyData.sourceCatalog.getUmbraShade(),
                    0.7D, 1.0D, 0.9D, 0.2E-3D);
        else if (skyData.sourceCatalog.getUmbraShade() >= 1.0D)
            lightness = 0.2E-3D;
        else lightness = 1;

        float moonAlt;
        // Only with atmosphere does the phase angle feed an extra factor; the altitude is the same
        // either way.
        if (atmosphereEnabled) {
            moonAlt = skyData.solarSystemArray.getAltitude(1);
            atmFactor = astroEngine.computeFactor(30.0D, phaseAngle);
        } else {
            moonAlt = skyData.solarSystemArray.getAltitude(1);
        }
        return astroEngine.computeColor(moonAlt, atmFactor, lightness);
    }

    /**
     * Right ascension of the view centre.
     */
    private double getRACenterFOV() {
        return CelestialMath.computeTargetPoint(
                observer, centerRightAscension, skyModel.getProjectionCenter()).getRa();
    }

    /**
     * Sun colour from the sky model: second value 25 with atmosphere and 0 without, with
     * lastSunLatitude as the uncovered fraction.
     */
    private Vector3D getSunRawColor() {
        Vector3D c;
        if (atmosphereEnabled) {
            c = astroEngine.computeColor(
                    skyData.solarSystemArray.getAltitude(0),
                    25.0D, lastSunLatitude);
        } else {
            c = astroEngine.computeColor(
                    skyData.solarSystemArray.getAltitude(0),
                    0.0D, lastSunLatitude);
        }
        return c;
    }

    /**
     * Writes the default sky view prefs.
     */
    public static void putDefaultPreferences(final SharedPreferences.Editor editor) {
		// Each default equals the fallback writePreferences uses for the same key.
		editor.putBoolean("preferenceShowHorizontalGrid", false);
		editor.putBoolean("preferenceShowEquatorialGrid", false);
		editor.putBoolean("preferenceShowEcliptic", true);
		editor.putBoolean("preferenceShowStarLabels", true);
		editor.putString("bla", "16");
		editor.putBoolean("preferenceShowMeteorShowers", true);
		editor.putBoolean("preferenceShowMeteorShowerLabels", false);
		editor.putBoolean("preferenceShowDeepSky", true);
		editor.putString("preferenceSetPlanetLabels", "2");
		editor.putString("preferenceSetCometLabels", "2");
		editor.putString("preferenceSetDeepSkyLabels", "2");
		editor.putBoolean("preferenceShowMinorPlanetLabels", true);
		editor.putBoolean("preferenceShowMinorPlanets", false);
		editor.putBoolean("preferenceShowCometsNew", true);
		editor.putString("preferenceShowConstellationLabels", "2");
		editor.putBoolean("preferenceShowConstellationLines", true);
		editor.putBoolean("preferenceShowConstellationArts", false);
		editor.putBoolean("preferenceRealisticMoonBrightness", false);
		editor.putBoolean("preferenceShowMilkyWay", true);
		editor.putBoolean("preferenceShowGalacticPlane", false);
		editor.putBoolean("ShowLabels", true);
		editor.putFloat(SliderSetting.StarFieldDepth.getKey(), SliderSetting.StarFieldDepth.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_LANDSCAPE", true);
		editor.putBoolean("PREFERENCE_SHOW_CLOUDS", false);
		editor.putBoolean("preferenceShowSunMoonTrueSize", true);
		editor.putBoolean("preferenceShowMoonFlare", true);
		editor.putBoolean("preferenceShowSunFlare", true);
		editor.putFloat(SliderSetting.AbsoluteStarSize.getKey(), SliderSetting.AbsoluteStarSize.getDefaultValue());
		editor.putFloat(SliderSetting.RelativeStarSize.getKey(), SliderSetting.RelativeStarSize.getDefaultValue());
		editor.putFloat(SliderSetting.LightPollution.getKey(), SliderSetting.LightPollution.getDefaultValue());
		editor.putFloat(SliderSetting.HazeBrightness.getKey(), SliderSetting.HazeBrightness.getDefaultValue());
		editor.putFloat(SliderSetting.ExposureCompensation.getKey(), SliderSetting.ExposureCompensation.getDefaultValue());
		editor.putFloat(SliderSetting.ObserverElevation.getKey(),SliderSetting.ObserverElevation.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_TELRAD", false);
		editor.putString("preferenceTelradSize", "0");
		editor.putBoolean("preferenceShowQuickPopupSkyMap", true);
		editor.putFloat(SliderSetting.MilkyWayBrightness.getKey(),
				SliderSetting.MilkyWayBrightness.getDefaultValue());
		editor.putBoolean("preferenceSoundScape", false);
		editor.putBoolean("PREFERENCE_ZOOMBUTTONS", false);
		editor.putFloat(SliderSetting.LabelSizeConstellations.getKey(),
				SliderSetting.LabelSizeConstellations.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeObjects.getKey(),
				SliderSetting.LabelSizeObjects.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeDirections.getKey(),
				SliderSetting.LabelSizeDirections.getDefaultValue());
		editor.putFloat(SliderSetting.ConstellationLinesAlpha.getKey(),
				SliderSetting.ConstellationLinesAlpha.getDefaultValue());
		editor.putFloat(SliderSetting.ConstellationArtsBrightness.getKey(),
				SliderSetting.ConstellationArtsBrightness.getDefaultValue());
		editor.putFloat(SliderSetting.LabelsAlpha.getKey(),
				SliderSetting.LabelsAlpha.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);
		editor.putBoolean(BooleanSetting.ShowEcliptic.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowHorizon.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowLocalMeridian.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowCelestialEquator.getKey(), false);
		editor.putFloat(SliderSetting.TelradCircle1.getKey(), SliderSetting.TelradCircle1.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle2.getKey(), SliderSetting.TelradCircle2.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle3.getKey(), SliderSetting.TelradCircle3.getDefaultValue());
		editor.putBoolean("preferenceShowVariableStars", false);
		editor.putBoolean("preferenceShowBinaryStars", false);
		editor.putBoolean("PREFERENCE_NATURALVIEW", false);
		editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION",
				false);
		editor.putBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false);
		editor.putFloat(SliderSetting.DeepSkyMagnitudeLimit.getKey(), SliderSetting.DeepSkyMagnitudeLimit.getDefaultValue());
		editor.putBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowStars.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowStarsLabels.getKey(), true);
		editor.putFloat(SliderSetting.StarsMagnitudeLimit.getKey(), SliderSetting.StarsMagnitudeLimit.getDefaultValue());
		editor.putBoolean(BooleanSetting.FlipX.getKey(), false);
		editor.putBoolean(BooleanSetting.FlipY.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesISS.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesHST.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesStarlink.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesOthers.getKey(), false);
		editor.putFloat(SliderSetting.MarkerLinesAlpha.getKey(), SliderSetting.MarkerLinesAlpha.getDefaultValue());
	}

	/**
	 * Check if it's time to recompute based on the elapsed observer time.
	 * @param key unique identifier for this update type
	 * @return true if update should proceed
	 */
	private boolean shouldUpdate(String key) {
		// Returns true and stores the observer time when the observer has moved more than the
		// throttle's interval, in seconds, in either direction since the last pass. key must be
		// one registered in registerThrottles.
		Throttle t = autoThrottles.get(key);
		// minInterval is never below 0.03 s because of Throttle's constructor, so throttles
		// registered with 0 pass whenever observer time moved over 30 ms; Comets at 60 waits for
		// 60000 ms.
		if (t.minInterval == 0 // zero = always update
				|| Math.abs(observer.getMillis() - t.lastTime)
				> t.minInterval * 1000) {
			t.lastTime = observer.getMillis();
			return true;
		}
		return false;
	}

	/**
	 * Check whether the cached entry is missing or older than one minute.
	 */
	private boolean isDue(int cachedAt) {
		// No entry means due; otherwise due when the render is more than 60000 ms of observer time
		// away in either direction.
		Long at = cacheTimestamps.get(cachedAt);
		if (at == null) return true;
		return Math.abs(observer.getMillis() - at) > 60000;
	}
	
	/**
	 * Popup listener: selects the object and prints any exception instead of letting it reach the
	 * popup.
	 */
	private void updateSafely(CelestialObject updateCelestialObjectManager) {
		try {
			selectObject(updateCelestialObjectManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one comet: its symbol, and its label only when showAll is set and it is not selected.
	 */
	private void drawLabel(Canvas canvas, int i, boolean showAll, float scale,
			Paint paint) {

		if (drawEnabled&& skyData.cometArray.isReady()) {
            float[] baseData = skyData.cometArray.getXyr();

            // Alpha below 1 skips the comet entirely.
            if (baseData[i * 4 + 3] < 1f) {
                return;
            }

            Comet2 comet = skyData.cometArray.getCometObject()[i];
            float brightness = skyData.cometArray.getXyr()[i * 4
                    + 2];
            // Symbol angle in degrees: the angle azimuthFrom gives between the Sun's position and
            // the comet, turned by properMotionAngle into a screen angle.
            float dX = CoordinateMath.properMotionAngle(
                    comet.getCoordinates().getRightAscension(), comet.getCoordinates().getDeclination(),
                    CelestialObject.azimuthFrom(skyData.solarSystemArray.getRa(0), skyData.solarSystemArray.getDec(0),
                            comet.getCoordinates()),
                    centerRightAscension, observer, projection, colorLayer, moonPosition, skyData)
                    * 57.295776F;

            ArrowSymbolDraw.drawSymbol(canvas,
                    skyData.cometArray.getXyr()[i * 4],
                    skyData.cometArray.getXyr()[i * 4 + 1],
                    brightness, dX, cometPaint4,
                    skyData);

            if (showAll && !skyData.cometArray.getSelected()[i]) {
                if (skyData.cometArray.getName()[i] != null) {

                    canvas.save();
                    // The label sits 30 pixels right of the comet; scaling about that point undoes
                    // the mirroring for the text.
                    canvas.scale(scaleX, scaleY,
                            skyData.cometArray.getXyr()[i * 4] + 30,
                            skyData.cometArray.getXyr()[i * 4 + 1]);
                    switch (labelMode2) {
                        case 2:
                            TextLabelDrawer.drawScaledText(canvas,
                                    skyData.cometArray.getXyr()[i * 4] + 30,
                                    skyData.cometArray.getXyr()[i * 4 + 1], 10f,
                                    skyData.cometArray.getName()[i], 0f, paint,
                                    labelScale);
                            break;
                        case 1:
                            TextLabelDrawer.drawScaledText(canvas,
                                    skyData.cometArray.getXyr()[i * 4] + 30,
                                    skyData.cometArray.getXyr()[i * 4 + 1], 10f,
                                    comet.getFullName(), 0f, paint,
                                    labelScale);
                            break;
                    }
                    canvas.restore();
                }
            }
        }
	}

	private void setUpdateCelestialObjectManager(boolean isAnimating2) {
		this.isAnimating = isAnimating2;
	}

	/**
	 * Draws one deep-sky object with its symbol and label.
	 */
	private void drawObject(Canvas canvas, int i) {
		float x = skyData.deepSkyArray.getXyr()[i * 4];
		float y = skyData.deepSkyArray.getXyr()[i * 4 + 1];
		float magnitude = skyData.deepSkyArray.getXyr()[i * 4 + 2];
		// Hidden objects are still drawn while they are selected
		if (magnitude >= 99 && (selectedType != ObjectType.DeepSky ||selectedIndex != i)) {
			return;
		}

		float alpha = skyData.deepSkyArray.getXyr()[i * 4 + 3];
		float width, height;
		// Minimum symbol size: 4.8 times baseScale2 wide, with the height keeping the object's
		// minor-to-major axis ratio.
		height = baseScale2 * 4.8f * skyData.deepSkyArray.getAngularRadiusMinRad()[i] / skyData.deepSkyArray.getAngularRadiusMaxRad()[i];
		width = baseScale2 * 4.8f;

		float w = skyData.deepSkyArray.getAngularRadiusMaxRad()[i]
				* currentPixelScale;
		float h = skyData.deepSkyArray.getAngularRadiusMinRad()[i]
				* currentPixelScale;
		// Projected axes replace the minimum once the major axis is wider: at baseScale2 2 the
		// minimum is 9.6, so axes of 0.01 and 0.005 rad at 500 px/rad (5 by 2.5 px) still draw at
		// 9.6 by 4.8.
		if (w > width) {
			width = w;
			height = h;
		}

		// Refreshes the symbol before it is fetched.
		skyData.deepSkyArray.updateSymbol(i);
		SymbolPainter p = skyData.deepSkyArray.getDeepSkyDrawObjects()[i];
		if (p != null) {
			p.draw(this.context, canvas, x, y,
					width, height, alpha, this.gridPaint, true, satelliteCount);
		}

		if (showLabels) {
			if (showDetailedNames&& !skyData.deepSkyArray.getSelected()[i]) {
				String p2;
				// Full name when the object is more than 3 magnitudes brighter than the label
				// threshold, short name otherwise.
				if (projection.getLabelThreshold() - magnitude > 3) {
					p2 = skyData.deepSkyArray.getName()[i];
				} else {
					p2 = skyData.deepSkyArray.getNameShort()[i];
				}
				try {
					// An empty name draws nothing.
					if (!Objects.equals(p2, "")) {
						canvas.save();
						canvas.scale(scaleX, scaleY,
								skyData.deepSkyArray.getXyr()[i * 4],
								skyData.deepSkyArray.getXyr()[i * 4 + 1]);
						TextLabelDrawer.drawLabel(canvas,
										skyData.deepSkyArray.getXyr()[i * 4],
										skyData.deepSkyArray.getXyr()[i * 4 + 1],
										skyData.deepSkyArray.getRaDecMag()[i * 4 + 2],
										width, p2, projection.getLabelThreshold(), glowSize,cometPaint);
						canvas.restore();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Draws one deep-sky image as a square sized from its drawing radius; entries with 99 or more
	 * at offset 2 are hidden.
	 */
	private void drawPlainObject(Canvas canvas, int i) {

		float x = skyData.deepSkyImageArray.getXyr()[i * 4];
		float y = skyData.deepSkyImageArray.getXyr()[i * 4 + 1];
		float magnitude = skyData.deepSkyImageArray.getXyr()[i * 4 + 2];
		if (magnitude >= 99) {
			return;
		}
		float alpha = skyData.deepSkyImageArray.getXyr()[i * 4 + 3];

		float w = skyData.deepSkyImageArray.getAngularRadiusDrawingRad()[i]
				* currentPixelScale;
		float h = w;

		SymbolPainter p = skyData.deepSkyImageArray.getDeepSkyDrawObjects()[i];
		if (p != null) {
			p.draw(this.context, canvas, x, y,
					w, h, alpha, this.gridPaint, false, 0);
		}

	}

	/**
	 * Reads the sky view prefs stored in the given format version.
	 */
	public static void restorePreferences(ObjectInputStream in,
										  SharedPreferences.Editor edit, int version, int versionDiff) throws IOException {
		// Reads fields strictly in writePreferences' order; this first block is read for every
		// version.
		edit.putBoolean("preferenceShowHorizontalGrid",
				in.readBoolean());
		edit.putBoolean("preferenceShowEquatorialGrid",
				in.readBoolean());

		edit.putBoolean("preferenceShowEcliptic", in.readBoolean());

		edit.putBoolean("preferenceShowStarLabels", in.readBoolean());

		edit.putString("bla", in.readUTF());
		edit.putBoolean("preferenceShowMeteorShowers",
				in.readBoolean());
		edit.putBoolean("preferenceShowMeteorShowerLabels",
				in.readBoolean());
		edit.putBoolean("preferenceShowDeepSky", in.readBoolean());
		edit.putString("preferenceSetPlanetLabels", in.readUTF());

		edit.putString("preferenceSetCometLabels", in.readUTF());
		edit.putString("preferenceSetDeepSkyLabels", in.readUTF());

		edit.putBoolean("preferenceShowMinorPlanetLabels",
				in.readBoolean());
		edit.putBoolean("preferenceShowMinorPlanets", in.readBoolean());

		edit.putBoolean("preferenceShowCometsNew", in.readBoolean());

		edit.putString("preferenceShowConstellationLabels", in.readUTF());
		edit.putBoolean("preferenceShowConstellationLines",
				in.readBoolean());
		edit.putBoolean("preferenceShowConstellationArts", in.readBoolean());

		edit.putBoolean("preferenceRealisticMoonBrightness",
				in.readBoolean());

		edit.putBoolean("preferenceShowMilkyWay", in.readBoolean());
		edit.putBoolean("preferenceShowGalacticPlane", in.readBoolean());

		edit.putBoolean("ShowLabels", in.readBoolean());
		edit.putFloat(SliderSetting.StarFieldDepth.getKey(), in.readFloat());

		edit.putBoolean("PREFERENCE_SHOW_LANDSCAPE", in.readBoolean());
		edit.putBoolean("PREFERENCE_SHOW_CLOUDS", in.readBoolean());

		edit.putBoolean("preferenceShowSunMoonTrueSize",
				in.readBoolean());

		edit.putBoolean("preferenceShowMoonFlare", in.readBoolean());
		edit.putBoolean("preferenceShowSunFlare", in.readBoolean());

		edit.putFloat(SliderSetting.AbsoluteStarSize.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.RelativeStarSize.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.LightPollution.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.HazeBrightness.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.ExposureCompensation.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.ObserverElevation.getKey(), in.readFloat());

		edit.putBoolean("PREFERENCE_SHOW_TELRAD", in.readBoolean());
		edit.putString("preferenceTelradSize", in.readUTF());

		edit.putBoolean("preferenceShowQuickPopupSkyMap",
				in.readBoolean());
		edit.putFloat(SliderSetting.MilkyWayBrightness.getKey(), in.readFloat());

		edit.putBoolean("preferenceSoundScape", in.readBoolean());

		edit.putBoolean("PREFERENCE_ZOOMBUTTONS", in.readBoolean());
		edit.putFloat(SliderSetting.LabelSizeConstellations.getKey(), in.readFloat());

		edit.putFloat(SliderSetting.LabelSizeObjects.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.LabelSizeDirections.getKey(), in.readFloat());

		edit.putFloat(SliderSetting.ConstellationLinesAlpha.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.ConstellationArtsBrightness.getKey(), in.readFloat());

		edit.putFloat(SliderSetting.LabelsAlpha.getKey(), in.readFloat());

		// Each block below is read only when the stream's version is newer than the one that
		// introduced those fields, so the order of reads must match the writer exactly; a version
		// 3 stream stops after the angleScale circles.
		if (version > 2) {
			edit.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY",
					in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowEcliptic.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowHorizon.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowLocalMeridian.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowCelestialEquator.getKey(), in.readBoolean());
			edit.putFloat(SliderSetting.TelradCircle1.getKey(), in.readFloat());
			edit.putFloat(SliderSetting.TelradCircle2.getKey(), in.readFloat());
			edit.putFloat(SliderSetting.TelradCircle3.getKey(), in.readFloat());
		}

		// Version 4 adds the two star decoration flags.
		if (version > 3) {
			edit.putBoolean("preferenceShowVariableStars",
					in.readBoolean());
			edit.putBoolean("preferenceShowBinaryStars",
					in.readBoolean());
		}

		// Versions 4 and 5 end there; natural view starts at version 6.
		if (version > 5) {
			edit.putBoolean("PREFERENCE_NATURALVIEW", in.readBoolean());
		}

		// Version 8 adds the elevation-from-location flag.
		if (version > 7) {
			edit.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION",
					in.readBoolean());
		}
		if (version > 8) {
			edit.putBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(),
					in.readBoolean());
		}
		// Version 10 adds the deep-sky and star limits, their labels and the flips.
		if (version > 9) {
			edit.putFloat(SliderSetting.DeepSkyMagnitudeLimit.getKey(), in.readFloat());
			edit.putBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowStars.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowStarsLabels.getKey(), in.readBoolean());
			edit.putFloat(SliderSetting.StarsMagnitudeLimit.getKey(), in.readFloat());
			edit.putBoolean(BooleanSetting.FlipX.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.FlipY.getKey(), in.readBoolean());
		}
		// Version 11 adds the satellite switches; the marker line alpha starts at version 13.
		if (version > 10) {
			edit.putBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesISS.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesHST.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesStarlink.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesOthers.getKey(), in.readBoolean());
		}
		if (version > 12) {
			edit.putFloat(SliderSetting.MarkerLinesAlpha.getKey(), in.readFloat());
		}
	}

	private void drawTitle(Canvas canvas, float angle, int title) {

		// directionLabelPos receives the projected point for this angle at the view's edge radius.
		// It is reused across calls.
		projection.unprojectPoint(angle, viewRadius, directionLabelPos);
		// viewRadius is an altitude of -4 degrees divided by zoom, so the name sits just below the
		// horizon at its azimuth; scaling about that point undoes the mirroring.
		canvas.save();
		canvas.scale(scaleX, scaleY, directionLabelPos[0],
				directionLabelPos[1]);
		String directionTitle = this.context.getResources().
				getString(title);
		BitmapEffects.drawRotatedText(canvas,
						directionTitle, directionLabelPos[0],
						directionLabelPos[1], glowSize, this.directionPaint);
		canvas.restore();
	}

	/**
	 * Writes every field in the order restorePreferences reads them and always in the newest
	 * layout, so a stream written here must be read with the newest version number.
	 */
	public static void writePreferences(ObjectOutputStream outputStream, SharedPreferences prefs) throws IOException {

		outputStream.writeBoolean(prefs.getBoolean("preferenceShowHorizontalGrid", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowEquatorialGrid", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowEcliptic", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowStarLabels", true));
		outputStream.writeUTF(prefs.getString("bla", "16"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMeteorShowers", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMeteorShowerLabels", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowDeepSky", true));
		outputStream.writeUTF(prefs.getString("preferenceSetPlanetLabels", "2"));
		outputStream.writeUTF(prefs.getString("preferenceSetCometLabels", "2"));
		outputStream.writeUTF(prefs.getString("preferenceSetDeepSkyLabels", "2"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMinorPlanetLabels", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMinorPlanets", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowCometsNew", true));
		outputStream.writeUTF(prefs.getString("preferenceShowConstellationLabels", "2"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowConstellationLines", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowConstellationArts", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceRealisticMoonBrightness", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMilkyWay", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowGalacticPlane", false));
		outputStream.writeBoolean(prefs.getBoolean("ShowLabels", true));

		outputStream.writeFloat(SliderSetting.StarFieldDepth.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_CLOUDS", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowSunMoonTrueSize", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMoonFlare", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowSunFlare", true));

		outputStream.writeFloat(SliderSetting.AbsoluteStarSize.getValue(prefs));
		outputStream.writeFloat(SliderSetting.RelativeStarSize.getValue(prefs));
		outputStream.writeFloat(SliderSetting.LightPollution.getValue(prefs));
		outputStream.writeFloat(SliderSetting.HazeBrightness.getValue(prefs));
		outputStream.writeFloat(SliderSetting.ExposureCompensation.getValue(prefs));

		outputStream.writeFloat(SliderSetting.ObserverElevation.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_TELRAD", false));
		outputStream.writeUTF(prefs.getString("preferenceTelradSize", "0"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowQuickPopupSkyMap", true));
		outputStream.writeFloat(SliderSetting.MilkyWayBrightness.getValue(prefs));
		outputStream.writeBoolean(prefs.getBoolean("preferenceSoundScape", false));
		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_ZOOMBUTTONS", false));

		outputStream.writeFloat(SliderSetting.LabelSizeConstellations.getValue(prefs));
		outputStream.writeFloat(SliderSetting.LabelSizeObjects.getValue(prefs));
		outputStream.writeFloat(SliderSetting.LabelSizeDirections.getValue(prefs));
		outputStream.writeFloat(SliderSetting.ConstellationLinesAlpha.getValue(prefs));
		outputStream.writeFloat(SliderSetting.ConstellationArtsBrightness.getValue(prefs));
		outputStream.writeFloat(SliderSetting.LabelsAlpha.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowEcliptic.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowHorizon.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowLocalMeridian.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowCelestialEquator.getKey(), false));

		outputStream.writeFloat(SliderSetting.TelradCircle1.getValue(prefs));
		outputStream.writeFloat(SliderSetting.TelradCircle2.getValue(prefs));
		outputStream.writeFloat(SliderSetting.TelradCircle3.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("preferenceShowVariableStars", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowBinaryStars", false));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_NATURALVIEW", false));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false));

		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false));

		outputStream.writeFloat(SliderSetting.DeepSkyMagnitudeLimit.getValue(prefs));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowStars.getKey(), true));

		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowStarsLabels.getKey(), true));

		outputStream.writeFloat(SliderSetting.StarsMagnitudeLimit.getValue(prefs));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.FlipX.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.FlipY.getKey(), false));

		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowArtificialSatellitesISS.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowArtificialSatellitesHST.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowArtificialSatellitesStarlink.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanSetting.ShowArtificialSatellitesOthers.getKey(), false));

		outputStream.writeFloat(SliderSetting.MarkerLinesAlpha.getValue(prefs));

	}


	/**
	 * Adds each satellite with a positive projected size to the picker, once satellite data are
	 * ready.
	 */
	private void drawStarLabels() {

		if (!skyData.artificialSatelliteArray.isReady())
			return;
		int amount = skyData.artificialSatelliteArray.getSize();
		for (int i = 0; i < amount; i++) {

			float cullRadius = skyData.artificialSatelliteArray.getXyr()[i * 4 + 2];
			if (cullRadius > 0f) {

				overlayRenderer.addObject(skyData.artificialSatelliteArray.getObjectId(i), skyData.artificialSatelliteArray
						.getX(i), skyData.artificialSatelliteArray.getY(i), skyData.artificialSatelliteArray.getXyr()[i * 4 + 2],
						skyData.artificialSatelliteArray.getMagnitude(i));
			}

		}
	}


	// Runs once a second: refreshes the visible objects while the view is not moving fast
	private void createRefreshTask() {
		cancelRunnable = new Runnable() {

			@Override
			public void run() {

				// Removing before reposting keeps a single copy queued, even when stopAndCancel
				// has posted one too.
				uiHandler.removeCallbacks(cancelRunnable);
				isPaused = true;
				if (celestialObjectPopupWindow != null) {
					// Work runs only with a popup and while angularSpeed is under 20.
					if (angularSpeed < 20) {

						// cancel(false) does not interrupt a running task, but AsyncTask then
						// calls its onCancelled instead of onPostExecute, which resets the picker.
						if (refreshTask != null)
							refreshTask.cancel(false);
						refreshTask = new RefreshTask();
						refreshTask.execute();
						// Also refreshes the nearest-object name from the object position.
						skyModel.computeObjectPosition(currentLocation, observer);

						skyData.mainArray.update(currentLocation);
						currentTimeText = skyData.mainArray.getNearest();

					}

				}

				// Runs again in 1000 ms.
				uiHandler.postDelayed(cancelRunnable, 1000);

			}

		};

	}


	// Draws the grid lines and labels them with their angle in degrees
	void drawLabeledLines(Canvas canvas, StarBuffer indexSet, int stepSize, String label, boolean drawText, Paint linePaint) {

		if (!drawText)
			return;
		// indexSet holds rings of stepSize points (one altitude per ring); the last point of a
		// ring joins its first at i + 1 - stepSize, and point i joins point i + stepSize on the
		// next ring.
		int totalPoints = indexSet.getSize();
		float rawTextHeight = linePaint.getTextSize();
		label.length();

		// Draw every gridDensity-th ring: the projection's first coordinate value halved and
		// clamped to 1..10.
		int gridDensity = Math.min(10, Math.max(1, (int) (projection.getCoordsBuffer()[0] / 2.0F)));

		float labelSpacing;
		ArrayList<Float> mArray = new ArrayList<Float>();
		ArrayList<Float> aArray = new ArrayList<Float>();
		for (int i = 0; i < totalPoints - 1; i++) {

			if (((i / stepSize) % (gridDensity)) == 0) {

				if ((i % (stepSize)) == stepSize - 1) {

					if (indexSet.isVisible(i) && indexSet.isVisible(i + 1 - stepSize)) {
						canvas.drawLine(indexSet.getX(i), indexSet.getY(i), indexSet.getX(i + 1 - stepSize), indexSet
								.getY(i + 1 - stepSize), linePaint);

					}
				} else {
					if (indexSet.isVisible(i) && indexSet.isVisible(i + 1)) {
						canvas.drawLine(indexSet.getX(i), indexSet.getY(i), indexSet.getX(i + 1), indexSet.getY(i + 1),
								linePaint);

						// One altitude label per altitude value, only at points more than 100
						// pixels from the left and right edges.
						if (!aArray.contains(indexSet.getAltitude(i)) && indexSet.hasRadius(i) && indexSet.getX(i) > 100
								&& indexSet.getX(i) < frameCounter - 100) {

							canvas.save();
							// Segment angle from horizontal in degrees, via acos(|dx| / length);
							// the two sign flips turn the text along the segment's slope.
							float bearingAngle = (float) (Math.acos(Math.abs(indexSet.getX(i + 1) - indexSet.getX(i))
									/ Math.sqrt(Math.pow(indexSet.getX(i + 1) - indexSet.getX(i), 2) + Math.pow(
											indexSet.getY(i + 1) - indexSet.getY(i), 2))) * 57.2957795130823208768);
							if (indexSet.getX(i) < indexSet.getX(i + 1)) {
								bearingAngle = -bearingAngle;
							}
							if (indexSet.getY(i) < indexSet.getY(i + 1)) {
								bearingAngle = -bearingAngle;
							}
							// Scaling before rotating undoes the mirroring about the text anchor.
							canvas.scale(scaleX, scaleY, indexSet.getX(i), indexSet.getY(i) - rawTextHeight * 0.2f);
							canvas.rotate(bearingAngle, indexSet.getX(i), indexSet.getY(i));
							// Altitude in radians shown as whole degrees.
							canvas.drawText(SkyFormatter.formatDegrees(Math.round(indexSet.getAltitude(i) * 57.29577951308232f)),
									indexSet.getX(i), indexSet.getY(i) - (rawTextHeight * 0.2f), linePaint);

							canvas.restore();

							aArray.add(indexSet.getAltitude(i));

						}
					}
				}
			}

			// Above 80 degrees altitude the meridian spacing grows by up to 10: at 85 degrees it
			// adds 5, so fewer lines crowd the zenith.
			float normalizedIndex = Math.max(0, Math
					.min(10, (float) (indexSet.getAltitude(i) * 57.29577951308232) - 80));
			labelSpacing = normalizedIndex;
			if (((i % stepSize) % (gridDensity + labelSpacing)) == 0) {

				// The last ring has no next ring to join.
				if (!(i >= totalPoints - (stepSize))) {

					if (indexSet.isVisible(i) && indexSet.isVisible(i + stepSize)) {
						canvas.drawLine(indexSet.getX(i), indexSet.getY(i), indexSet.getX(i + stepSize), indexSet
								.getY(i + stepSize), linePaint);
						// Azimuth labels once per value and only below the vertical middle of the
						// view, since canvasWidth holds the height.
						if (!mArray.contains(indexSet.getAzimuth(i)) && indexSet.hasRadius(i) && indexSet.getY(i) > canvasWidth / 2) {
							canvas.save();
							// Same angle as above minus 90, since meridians cross the rings.
							float angleDeg = (float) (Math.acos(Math.abs(indexSet.getX(i + 1) - indexSet.getX(i))
									/ Math.sqrt(Math.pow(indexSet.getX(i + 1) - indexSet.getX(i), 2) + Math.pow(
											indexSet.getY(i + 1) - indexSet.getY(i), 2))) * 57.2957795130823208768 - 90);

							if (indexSet.getX(i) < indexSet.getX(i + 1)) {
								angleDeg = -angleDeg;
							}
							if (indexSet.getY(i) < indexSet.getY(i + 1)) {
								angleDeg = -angleDeg;
							}
							canvas.scale(scaleX, scaleY, indexSet.getX(i), indexSet.getY(i) - rawTextHeight * 0.2f);
							canvas.rotate(angleDeg, indexSet.getX(i), indexSet.getY(i));
							canvas.drawText(SkyFormatter.formatDegrees(Math.round(indexSet.getAzimuth(i) * 57.29577951308232f)),
									indexSet.getX(i), indexSet.getY(i) - (rawTextHeight * 0.2f), linePaint);
							mArray.add(indexSet.getAzimuth(i));
							canvas.restore();
						}
					}
				}
			}
		}
	}


	/**
	 * Draws the selected satellite.
	 */
	void drawStarLayer(Canvas canvas) {
		drawObjectIcon(canvas, selectedIndex, true, showLabels, glowSize, milkyWayPaint, true);

	}


	/**
	 * Draws the selected comet.
	 */
	void drawOverlay(Canvas canvas) {
		drawLabel(canvas, selectedIndex, showLabels, glowSize, starPaint);

	}

	/**
	 * Stores the given object itself, not a copy, and returns this for chaining.
	 */
	public SkyView setObserver(DatePosition observer2) {
		this.observer = observer2;
		return this;
	}


	/**
	 * Highlights the constellation shown in the popup: its lines and name, found by its upper-case
	 * abbreviation.
	 */
	void drawObjectInfo(Canvas canvas) {
		if (celestialObjectPopupWindow == null)
			return;

		try {

			if (!(celestialObjectPopupWindow.getObject() instanceof ConstellationObject constellation)) return;
			String abbr = constellation.getAbbreviation().toUpperCase();
			drawConstellationLines(canvas, abbr, skyData.constellationLinesArray, !hideInfoText, cloudPaint);
			drawNameLabelAlt(canvas, abbr, skyData.constellationNamesArray, !hideInfoText, cloudPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enableRendering() {
		this.isLoading = true;
	}


	/**
	 * Draws the selected deep-sky object.
	 */
	void drawHorizonLayer(Canvas canvas) {
		drawObject(canvas, selectedIndex);

	}

	/** Draws every artificial satellite; the selected one is drawn again by drawStarLayer. */
	void drawGrid(Canvas canvas) {
		int count = skyData.artificialSatelliteArray.getSize();
		for (int i = 0; i < count; i++) {
			drawObjectIcon(canvas, i, true, showLabels, glowSize, milkyWayPaint, true);
		}
	}

	/** Draws the radiants of the meteor showers active for the observer. */
	void drawItems(Canvas canvas) {
		if (!hasItems) return;
		int count = skyData.meteorShowerArray.getSize();
		for (int i = 0; i < count; i++) {
			drawStarAt(canvas, i);
		}
	}

	/**
	 * Wires the view to a model; it must run before resume, touch or drawing.
	 */
	public void setupView(DatePositionModel model, DatePosition date) {
		this.skyModel = model;
		if (date == null) {
			// A null date falls back to the model's date.
			date = model.getDateTime();
		}

		// The view draws its own copy, so later model dates reach it only through onItemChanged.
		this.observer = date.copy();
		// With elevation from location, the observer's elevation is saved into the slider pref.
		if (elevationFromLocation && observer != null)
			SliderSetting.ObserverElevation.saveValue(prefs, observer.getGeoElevation());
		// Catalogs again, this time for the observer.
		skyData = ObjectCoordinatesManager.getInstance(context, observer);
		drawEnabled = FeatureFlags.isEnabled(context);
		hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(context);

		// Needs skyData, so it must follow the line above.
		loadBitmaps();

		projection = new ScaledSkyViewState(this.context, model);
		soundScape = SoundScapeManager.getInstance();
		// Label distance from zoom: zoom 1 gives min(10, 8 - 1) = 7.
		labelRadius = (float) Math.min(10, -Math.pow(model.getZoom(), 0.35) + 8f);

		(overlayRenderer = new ObjectPicker(context, 5 * baseScale2, model)).setAsync(true);
		// Selection marker renderer, told which view it serves.
		canvasHeight = new ObjectLabelRenderer(context, 0.3f, 1f, 45f, alertPaint, model).setView(this);
		if (celestialObjectPopupWindow != null) {
			celestialObjectPopupWindow.createPopup(SkyView.this, SkyView.this).setLayoutHost(fragmentManager);
			celestialObjectPopupWindow.setSuppressed(antialiasEnabled);
			if (backgroundBitmap != null) {
				celestialObjectPopupWindow.setObjectBitmap(this.backgroundBitmap);
			}
		}

		focusController = new ObjectPathRenderer(context, model);

		// The projection starts at the model's zoom, limits and centre.
		projection.setTargetScale(model.getZoom());
		projection.setMagnitudes(horizonOffset2, model.getMagnitudeLimitStars(), model
				.getLabelLimitStars(), model.getMagnitudeLimitDeepSky());
		// baseFov is set in onSizeChanged; before the first layout it is 0.
		projection.updatePosition(model.getProjectionCenter(), centerPoint2, baseFov * pixelScale
				* model.getZoom());

		// Loads the constellation artwork into the large range and builds its layer at full alpha.
		skyData.getRangeLarge().loadResource(context, R.drawable.constellation_arts);

		constellationLayer.setupWithBitmap(skyData.getRangeLarge().getBitmap(), 64, 32, 1, 0.999f, 1.525f, skyData.renderScript,
				skyData.saturationScript);
		constellationLayer.setAlpha(255);

		// Both atmosphere models use a 16 by 8 grid.
		astroEngine.setResolution(16, 8);
		atmosphereModel.setResolution(16, 8);
		// Sky dome layer driven by astroEngine.
		starLayer.init(context, R.drawable.skydome16, 64, 68, 0, 0.5f, 0f, astroEngine, skyData.renderScript,
				skyData.saturationScript);

		// Cloud image into the huge range for the cloud layer driven by atmosphereModel.
		skyData.getRangeHuge().loadResource(this.context, R.drawable.cloud_layer3);
		cloudLayer.setupLayer(skyData.getRangeHuge().getBitmap(), 64, 32, 0, 1, 0f, atmosphereModel, skyData.renderScript,
				skyData.saturationScript);

		// Target zoom for prepareFrame.
		autoRotateSpeed = model.getZoom();

	}


	/**
	 * Draws the selected minor planet, labelled only when showCompass and showLabels are both set.
	 */
	void drawForeground(Canvas canvas) {
		drawBodyMarker(canvas, selectedIndex, true, showCompass && showLabels, glowSize, milkyWayPaint, true);
	}

    /**
     * Recomputes every zoom-dependent paint alpha from the current projection and prefs. It
     * does nothing while projection is null, so paints keep their earlier alphas until a
     * projection exists.
     */
    void updateAlphas() {
        // Local copy; the null check covers calls before setupView.
        SkyViewBase projection = this.projection;
        if (projection != null) {
            float fadeFactor = projection.getBrightnessFactor(2.0);
            double angularResolution = this.projection.getCutoff();
            double magnification = this.projection.getZoomScale();
            // Visibility in 0..2: clamp(min(1, 1e-7 / cutoff) times zoomScale / 10, 0, 1) times 2.
            double visibility = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1e-07 / angularResolution) * magnification / 10.0)) * 2.0;
            // Line factor (min(1, 10 / zoom))^2: 1 up to zoom 10, 0.25 at zoom 20.
            double lineZoomFactor = Math.pow(Math.min(1.0F, 10.0F / this.projection.getZoom()), 2.0);
            // Artwork fades sooner, already 0.25 at zoom 8.
            double artZoomFactor = Math.pow(Math.min(1.0F, 4.0F / this.projection.getZoom()), 2.0);
            int artAlpha = (int) (SliderSetting.ConstellationArtsBrightness.getValue(prefs) * Math.pow(visibility, 1.0) * artZoomFactor);
            constellationLayer.setAlpha(clampInt(artAlpha, 0, 255));
            lineAlpha = (int) (SliderSetting.ConstellationLinesAlpha.getValue(prefs) * Math.pow(visibility, 1.0) * lineZoomFactor);
            SliderSetting labelsAlpha = SliderSetting.LabelsAlpha;
            labelAlpha = (int) (labelsAlpha.getValue(prefs) * Math.pow(visibility, 1.0));
            // Labels also scale by zoom clamped to 0.6..1: slider 100, visibility 2 and zoom 0.5
            // give 200 times 0.6 = 120.
            int scaledLabelAlpha = labelAlpha = (int) (labelAlpha * clampFloat(this.projection.getZoom(), 0.6F, 1.0F));
            labelPaint.setAlpha(clampInt(scaledLabelAlpha, 0, 255));
            constellationLinePaint.setAlpha(clampInt(lineAlpha, 0, 255));
            constellationHighlightPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            constellationBoundaryPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            Paint starLabel = starLabelPaint;
            double doubledLabelAlpha = labelsAlpha.getValue(prefs) * 2.0F;
            double fade = fadeFactor;
            // Star labels use twice the slider and fade^0.3, so they fade more slowly than the
            // linear cases below.
            starLabel.setAlpha(clampInt((int) (doubledLabelAlpha * Math.pow(fade, 0.3)), 0, 255));
            cometPaint4.setAlpha(clampInt((int) (200.0F * fadeFactor), 0, 255));
            cometLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(prefs) * 2.0F * fadeFactor), 0, 255));
            minorPlanetLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(prefs) * 2.0F * fadeFactor), 0, 255));
            planetLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(prefs) * 2.0F * Math.pow(fade, 0.3)), 0, 255));
            Paint milkyWay = milkyWayPaint;
            // 400 * fade passes 255 once fade exceeds about 0.64, so the Milky Way stays fully
            // opaque until it is well faded. satelliteCount keeps the same clamped value for
            // drawing outside this paint (the deep-sky symbols' alpha).
            int milkyWayValue = (int) (400.0F * fadeFactor);
            milkyWay.setAlpha(clampInt(milkyWayValue, 0, 255));
            satelliteCount = clampInt(milkyWayValue, 0, 255);
            deepSkyLabelPaint.setAlpha(clampInt((int) (labelsAlpha.getValue(prefs) * 1.0F * fadeFactor), 0, 255));
            starDesignationPaint.setAlpha(clampInt((int) (fadeFactor * 120.0F), 0, 255));
            Paint ecliptic = eclipticPaint;
            SliderSetting markerLinesAlpha = SliderSetting.MarkerLinesAlpha;
            // Marker lines take the slider value directly, whatever the zoom.
            ecliptic.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
            celestialEquatorPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
            galacticEquatorPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
            meridianPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
            horizonPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
            gridLinePaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
        }
    }

    /**
     * Draws the selected object by type; other types draw nothing here.
     */
    void drawSelectedObject(Canvas canvas) {
        if (selectedType == null) return;
        // selectObject sets selectedIndex to -1 and clears the list but keeps selectedType; the
        // index test runs first, so a cleared list is never touched.
        if (selectedIndex < 0 || selectedIndex >= celestialObjectList.size()) return;
        switch (selectedType) {
            case Comet:
                drawOverlay(canvas);
                break;
            case DeepSky:
                drawHorizonLayer(canvas);
                break;
            case MinorPlanet:
                drawMinorPlanets(canvas);
                break;
            case Constellation:
                drawObjectInfo(canvas);
                break;
            case ArtificialSatellite:
                drawStarLayer(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * LabelSizes.load must run first, because scaleLabel depends on the sizes it loads. Text sizes
     * for labelSize (the star and satellite labels' size) and labelScale (the comet and minor
     * planet labels' size) are read after they are set, so they reflect the scaled values.
     */
    void updateTextSizes() {
        LabelSizePrefs.loadLabelSizes(context, SliderSetting.LabelSizeObjects, SliderSetting.LabelSizeConstellations, SliderSetting.LabelSizeDirections);
        planetLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelPlanet)));
        minorPlanetLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelMinorPlanet)));
        cometLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelComet)));
        starLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelStar)));
        starNamePaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelStar)));
        starDesignationPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelStar)));
        deepSkyLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelDeepSky)));
        labelSize = starLabelPaint.getTextSize();
        labelScale = minorPlanetLabelPaint.getTextSize();
        // The FPS, line and Telrad labels use the raw dimension and are not affected by the user's
        // label size prefs.
        fpsPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelFPS));
        eclipticPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        celestialEquatorPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        galacticEquatorPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        meridianPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        horizonPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        markerLabelPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        gridLinePaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelEcliptic));
        telradPaint.setTextSize(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelTelrad));
        // Direction names use the direction slider; directionLabelPaint below uses the object
        // slider.
        directionPaint.setTextSize(LabelSizePrefs.scaleDirectionLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelDirectionStereo)));
        directionLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelDirectionStereo)));
    }

    /**
     * Draws the selection marker at the position refreshView last gave it.
     */
    void drawLabels(Canvas canvas) {
        canvasHeight.drawSelection(canvas, rotationAngle);
    }

    /**
     * Intervals in seconds of observer time; the 0.0 entries become 0.03 in Throttle. Each touch
     * up calls this again, replacing every throttle with a fresh one so the next frame recomputes
     * everything.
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

    /**
     * Hands the object to the path renderer as a configuration change, with the given projection
     * and animation flag.
     */
    public void focusObject(CelestialObject object, DatePosition datePosition, SkyViewProjection mode, boolean animate) {
        focusController.onViewConfigured(object, datePosition, true, mode, true, animate);
    }

    /**
     * With syncZoom, first forwards the model's zoom to the listener method so the next refresh
     * applies it.
     */
    void onZoomChanged() {
        if (syncZoom) {
            onZoomChanged(skyModel.getZoom(), false);
        }
        refreshView();
        invalidate();
    }

    /**
     * Draws every solar system entry with drawPlanet; an exception stops the remaining ones and is
     * printed.
     */
    void drawPlanets(Canvas canvas) {
        if (!showPlanets) {
            return;
        }
        int index = 0;
        try {
            for (; index < skyData.solarSystemArray.size(); index++) {
                drawPlanet(canvas, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates satellite screen data only when shown, loaded and the observer's date is near the
     * satellite data's date.
     */
    void updateSatellites() {
        if (showSatellites && skyData.artificialSatelliteArray.isReady()) {
            if (!SatelliteFileLoader.isSatelliteDateNear(context, observer)) {
                return;
            }
            skyData.saturationScript.setMarkerSize(20.0F);
            // Positions at most every 0.03 s of observer time; render data on every call.
            if (shouldUpdate("ArtificialSatellitesAzAlt")) {
                skyData.artificialSatelliteArray.updatePositions(observer);
            }
            skyData.artificialSatelliteArray.updateRenderData(highlightEnabled);
        }
    }

    /**
     * Distance in pixels between the first two pointers, 0 with fewer than two; (0,0) and
     * (300,400) give 500.
     */
    float getPinchDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0.0F;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Switches sensor mode on or off.
     */
    @Override
    public void onPairChanged(boolean enabled, boolean fromUser) {
        // Sensor mode always uses an unflipped view. Leaving sensor mode restores the flip stored
        // in prefs, where true means -1.
        float flipYValue = 1.0F;
        if (enabled) {
            sensorModeUsed = true;
            scaleY = 1.0F;
            scaleX = 1.0F;
            projection.setScale(1.0F, 1.0F);
            // Without sensors it returns after unflipping, so sensor mode stays off and the zoom
            // is untouched.
            if (!OrientationTracker.checkSensorsAvailable(this.context)) {
                return;
            }
            // Sensor mode starts at zoom 1.2, kept in savedZoom.
            skyModel.setZoom(1.2F, true, false, true);
            savedZoom = skyModel.getZoom();
            orientationTracker.start(this.context, observer, geoLocation, sensorDelay);
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setSensorMode(running, false);
            }
            // The compass overlay is shown only when enabled and not hidden.
            if (compassOverlayEnabled && !overlayHidden) {
                CompassOverlay overlay = compassOverlay;
                Context context = this.context;
                overlay.show(context, CompassOverlayConfig.fromModel(context, skyModel));
                if (celestialObjectPopupWindow != null) {
                    celestialObjectPopupWindow.addOverlay(compassOverlay.getView());
                }
                compassOverlay.start();
                computeVisibleSet();
            }
            this.sensorModeEnabled = true;
        } else {
            // A pref of true means -1, a mirrored axis.
            scaleX = prefs.getBoolean(BooleanSetting.FlipX.getKey(), false) ? -1.0F : 1.0F;
            if (prefs.getBoolean(BooleanSetting.FlipY.getKey(), false)) {
                flipYValue = -1.0F;
            }
            scaleY = flipYValue;
            projection.setScale(scaleX, flipYValue);
            compassOverlay.hide();
            orientationTracker.stop();
            // Leaving sensor mode clears rotation and roll and keeps the last direction.
            skyModel.resetRotation();
            skyModel.setRoll(0.0F);
            savedAzimuth = skyModel.getProjectionAz();
            savedAltitude = skyModel.getProjectionAlt();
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

    /**
     * Draws every minor planet; the glow is drawn only for entries whose draw-label flag is false.
     */
    void drawMinorPlanets(Canvas canvas) {
        if (showMinorPlanets && skyData.minorPlanetArray.isReady()) {
            int count = skyData.minorPlanetArray.size();
            for (int index = 0; index < count; index++) {
                drawBodyMarker(canvas, index, true, showMinorPlanetLabels && labelsEnabled, rotationAngle, this.minorPlanetLabelPaint, !skyData.minorPlanetArray.getDrawLabels()[index]);
            }
        }
    }

    /**
     * Only while running: stops the loop and tasks, then posts the once-a-second step, which runs
     * now and then reposts itself.
     */
    void stopAndCancel() {
        if (!running) {
            return;
        }
        pauseRendering();
        cancelPendingTasks();
        uiHandler.post(cancelRunnable);
    }

    void prepareObjectList(StarBuffer objectList, boolean enabled) {
        if (!enabled) {
            return;
        }
        skyData.saturationScript.setMagnitudeStep(0.1F);
        objectList.setShowNames(showObjectNames);
    }

    /**
     * Draws the Moon image, its halo, flare and label, and records its size.
     */
    void drawMoon(Canvas canvas) {
        // While another object's path is shown, the Moon and its flare are hidden.
        if ((focusController.getPathType() != null) && !focusController.getSelectedObject().equals(skyData.solarSystemArray.getMoon())) {
            cometRenderer.hide();
            return;
        }
        Bitmap bitmap = bitmapCache.get(1);
        // Nothing to draw until cacheBodyBitmap has rendered a Moon image.
        if (bitmap == null) return;
        Moon2 moon = skyData.solarSystemArray.getMoon();
        moon.setComputing(false);
        // Parallax shift only when the tilt offset is not positive; angleStep is 0 from drawFrame.
        float x = projection.getTiltOffset() > 0.0 ? skyData.solarSystemArray.getX(1) : skyData.solarSystemArray.getX(1) + angleStep * skyData.solarSystemArray.getParallax()[1];
        float y = skyData.solarSystemArray.getY(1);
        moon.getDescriptor().setOffset(x, y);
        if (skyData.solarSystemArray.isVisible(1)) {
            alphaArray[1] = 1.0F;
            planetAngles[1] = (float) Math.toRadians((moon.getApparentDiameter(skyData.solarSystemArray.getAltitude(1)) / 3600.0));
            // True size, or at least minDiskSize dp: 15 dp is 45 pixels at density 3.
            if (realMoonSize) currentSize2 = planetAngles[1] * baseScale;
            else currentSize2 = Math.max(minDiskSize * density, planetAngles[1] * baseScale);
            float radius = currentSize2 / 2.0F;
            // Stores the radius for the picker.
            skyData.solarSystemArray.setSize(1, radius);
            // Image rotation so the Moon's orientation matches the screen.
            float rotAngle = CoordinateMath.properMotionAngle(skyData.solarSystemArray.getRa(1), skyData.solarSystemArray.getDec(1), -1.5707964F, centerRightAscension, observer, projection, workCoordinates1, workCoordinates2, skyData);
            skyData.getRenderer().computeRefractionShift(centerRightAscension, Math.atan2(observer.getSinLatitude(), observer.getCosLatitude()),
                    skyData.solarSystemArray.getRa(1), Math.sin(skyData.solarSystemArray.getDec(1)), Math.cos(skyData.solarSystemArray.getDec(1)), tempPoint);
            float bitmapRadius = moon.getRenderedRadius();
            // Below minAltitude the plain image is dropped.
            if (skyData.solarSystemArray.getAltitude(1) > minAltitude) {
                astroEngine.colorAt(skyData.solarSystemArray.getAltitude(1), astroEngine.getBrightness(1.0, bitmapRadius)).getLength();
                bitmap = bitmapCache.get(1);
                float sum;
                if (atmosphereEnabled) {
                    // x = -cos(phase angle). For 0.6 < x < 0.98 the gain is 0.01 times exposure /
                    // ((x - 0.6) / 2), so x = 0.8 gives 0.1 times exposure; from 0.98 to 0.99 it
                    // blends toward clamp(exposure / 100, 1, 2), the value used elsewhere.
                    double cosSunAlt = -Math.cos(moon.getPhaseAngle());
                    float pR = (cosSunAlt > 0.6D && cosSunAlt < 0.98D) ?
                            (float) Math.max(0.0D, 1.0F / (float) (Math.max(0.0D, (Math.pow(cosSunAlt, 1.0D) - 0.6D) / 2.0D)) * 0.01D * projection.getExposure()) :
                            ((float) (cosSunAlt >= 0.98D && cosSunAlt < 0.99D ?
                                    Interpolation.interpolateLinear(cosSunAlt, 0.98D,
                                            (float) Math.max(0.0D, 1.0F / (float) (Math.max(0.0D, (Math.pow(cosSunAlt, 1.0D) - 0.6D) / 2.0D)) * 0.01D * projection.getExposure()),
                                            0.99D, Math.max(1.0D, Math.min(2.0D, projection.getExposure() * 0.01D))) :
                                    Math.max(1.0D, Math.min(2.0D, projection.getExposure() * 0.01D))));
                    // When the eclipse value exceeds 0.8 the gain is divided by a factor falling
                    // to 0.003, which raises it; the result is capped at 10.
                    sum = Math.min(10.0F, (skyData.sourceCatalog.getMagnitude() > 0.8D) ?
                            (float) (pR / ((skyData.sourceCatalog.getMagnitude() > 0.8D && skyData.sourceCatalog.getMagnitude() < 1.0D) ? Interpolation.interpolateLinear(skyData.sourceCatalog.getMagnitude(), 0.8D, 1.0D, 1.0D, 0.003D) :
                                    ((skyData.sourceCatalog.getMagnitude() >= 1.0D) ? 0.003D : 1.0D))) : pR);
                } else {
                    // Without atmosphere the gain is at least 1 in the 0.6..0.98 band and exactly
                    // 1 elsewhere.
                    double cosSunAlt = -Math.cos(moon.getPhaseAngle());
                    float pVal = (cosSunAlt > 0.6D && cosSunAlt < 0.98D) ?
                            (float) Math.max(1.0D, 1.0F / (float) (Math.max(0.0D, (Math.pow(cosSunAlt, 1.0D) - 0.6D) / 2.0D)) * 0.01D * projection.getExposure()) : 1.0F;
                    sum = Math.min(10.0F, (skyData.sourceCatalog.getMagnitude() > 0.8D) ?
                            (float) (pVal / ((skyData.sourceCatalog.getMagnitude() > 0.8D && skyData.sourceCatalog.getMagnitude() < 1.0D) ? Interpolation.interpolateLinear(skyData.sourceCatalog.getMagnitude(), 0.8D, 1.0D, 1.0D, 0.003D) :
                                    ((skyData.sourceCatalog.getMagnitude() >= 1.0D) ? 0.003D : 1.0D))) : pVal);
                }
                // RGB scaled by the gain, alpha kept.
                colorMatrix.setScale(sum, sum, sum, 1.0F);
                imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else bitmap = null;
            Bitmap finalBitmap = bitmap;
            try {
                bitmap = bitmapCache.get(1);
                int iDiameter = bitmap.getWidth();
                // In the penumbra the image is redrawn with the umbra and penumbra radii and the
                // screen position stored at index 10.
                if (skyData.sourceCatalog.isInPenumbra()) {
                    float sunX = skyData.solarSystemArray.getX(10);
                    float sunY = skyData.solarSystemArray.getY(10);
                    float scaleFactor = 1.0F;
                    // Undoes the minimum-size enlargement so the shadow matches the true Moon
                    // size.
                    if (!realMoonSize) scaleFactor = Math.max(1.0F, minDiskSize * density / (planetAngles[1] * baseScale));
                    bitmap = glowCache.renderGlow(finalBitmap, x, y, iDiameter / 2.0F, iDiameter / 2.0F, rotAngle,
                            currentSize2 / (iDiameter * scaleFactor), sunX, sunY, planetAngles[1],
                            skyData.sourceCatalog.getUmbraRadius(), skyData.sourceCatalog.getPenumbraRadius(), projection.getExposure());
                } else bitmap = finalBitmap;
                if (bitmap != null) {
                    // Screen angle at the Moon's sky position.
                    float screenAngle = CoordinateMath.angleOnScreen(skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1), projection, workCoordinates1, workCoordinates2);
                    BitmapEffects.drawMirroredBitmap(canvas, bitmap, x, y,
                            iDiameter / 2.0F, iDiameter / 2.0F,
                            rotAngle, screenAngle, currentSize2 / iDiameter,
                            tempPoint.x * currentSize2 / iDiameter, tempPoint.y * currentSize2 / iDiameter,
                            imagePaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The secondary flare part needs both glow switches.
            cometRenderer.setHideSecondary(!(moonGlowEnabled && coloredMoonGlow));
            // Halo only with true size and positive haloIntensity.
            if (haloIntensity > 0.0D && realMoonSize) {
                double azimuth = skyData.solarSystemArray.getAzimuth(1);
                double altitude = skyData.solarSystemArray.getAltitude(1);
                if (coloredMoonGlow) {
                    Vector3D skyColor = astroEngine.colorAt(skyData.solarSystemArray.getAltitude(1), (Math.pow(astroEngine.getHeight(), 0.35D) * 0.1D));
                    cometRenderer.update(azimuth, altitude, x, y, radius * drawScale, AtmosphereParams.colorOf(skyColor, projection.getExposure() * drawScale),
                            skyColor.getLength(), projection.getExposure() * drawScale, animationHandler.sampleOpacity(azimuth, altitude));
                } else {
                    double altAmount = Math.pow(astroEngine.getHeight(), 0.35D) * 4.0D;
                    Vector3D starColor = new Vector3D(altAmount, altAmount, altAmount);
                    float flare = 1.0F;
                    if (skyGlowEnabled) flare = animationHandler.sampleOpacity(azimuth, altitude);
                    cometRenderer.update(1.0D, 1.0D, x, y, radius * drawScale, AtmosphereParams.colorOf(starColor, projection.getExposure() * drawScale),
                            starColor.getLength(), clampFloat(drawScale * 3000.0F, 50.0F, 100.0F), flare);
                }
            } else {
                cometRenderer.hide();
            }
            // Name only in full detail mode and when the Moon is not selected.
            if (fullDetailMode && !(skyData.solarSystemArray.getSelected()[1])) {
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                TextLabelDrawer.drawRotatedText(canvas, x, y, currentSize2 / 2.0F,
                        moon.getDisplayName(context), labelRotation, labelPaint);
                canvas.restore();
            }
        } else {
            alphaArray[1] = 0.0F;
            cometRenderer.hide();
        }
        // Parallax factor for the Moon: 0 when sky brightness is above 0, sqrt(5) otherwise.
        if (projection.getSkyBrightness() > 0.0) skyData.solarSystemArray.getParallax()[1] = 0.0F;
        else skyData.solarSystemArray.getParallax()[1] = (float) Math.sqrt(5.0D);
    }

    /**
     * Comet positions at most once per 60 s of observer time; render data on every call.
     */
    protected void refreshComets() {
        if (showComets && drawEnabled && skyData.cometArray.isReady()) {
            skyData.saturationScript.setFieldOfView(projection.getFieldOfView());
            if (shouldUpdate("Comets")) skyData.cometArray.computePositions(observer);
            skyData.cometArray.updateRenderData(highlightEnabled);
        }
    }

    /**
     * Restarts the loop cleanly: pauseRendering first so only one loop is queued, then schedules
     * or cancels a redraw according to isReady.
     */
    public void resumeRendering() {
        if (skyData.catalogLoader != null) skyData.catalogLoader.setRefreshInterval(1000.0F);
        pauseRendering();
        rendering = true;
        createRenderLoop();
        mainHandler.post(renderLoop);
        if (!isReady) cancelRedraw();
        else scheduleRedraw();
    }

    /**
     * Draws one frame: black background, per-frame defaults, then drawSky.
     */
    public void drawFrame(Canvas canvas) {
        if (canvas == null) return;
        canvas.drawColor(Color.BLACK);
        canvasHeight.setZoomed(false);
        if (celestialObjectPopupWindow != null) celestialObjectPopupWindow.setSuppressed(false);
        // Per-frame defaults read by drawMoon, drawStar and the line drawers.
        minDiskSize = 15.0F;
        drawScale = 1.0F;
        angleStep = 0.0F;

        drawSky(canvas);

        // Snapshot of the drawn view for later comparison.
        if (trackViewState) {
            viewDirty = false;
            lastObserver = observer.copy();
            lastIndex = skyModel.getProjectionMode();
            lastAzimuth = skyModel.getProjectionAz();
            lastAltitude = skyModel.getProjectionAlt();
            lastZoom = skyModel.getZoom();
        }
    }

    /**
     * Starts a faint-star update when the view is at least 8 degrees wide and not in live mode.
     */
    protected void updatePosition() {
        if (!starCatalogEnabled) return;
        if (projection.getFieldOfView() < 8.0) return;
        if (skyModel.isLiveMode()) return;
        skyModel.computeObjectPosition(currentLocation, observer);
        // A task starts only if catalogLoader exists, isMoved reports false for the current
        // location, the loader is enabled and the star database is ready; a running task is
        // cancelled first. labelBuffer is shown either way.
        if (skyData.catalogLoader != null && !skyData.catalogLoader.isMoved(currentLocation, skyModel.getPositionArray()[0]) && skyData.catalogLoader.isEnabled() && skyData.starDatabase.isReady()) {
            if (labelBuffer.size() > 0) labelBuffer.copyToDisplay(highlightEnabled);
            cachedPoint.first = currentLocation.first;
            cachedPoint.second = currentLocation.second;
            if (positionUpdateTask != null) positionUpdateTask.cancel(true);
            positionUpdateTask = new StarUpdateTask();
            positionUpdateTask.execute();
            return;
        } else {
            if (labelBuffer.size() > 0) labelBuffer.copyToDisplay(highlightEnabled);
        }
    }

    /**
     * Projects constellation lines with the altitude limit lowered by 0.3, then restores it for
     * later updates.
     */
    void drawAnnotation(NamedPairTable table, boolean force) {
        skyData.saturationScript.setGamma(0.5F);
        skyData.saturationScript.setAltitudeLimit(minAltitude - 0.3F);
        table.updateRenderData(highlightEnabled);
        skyData.saturationScript.setAltitudeLimit(minAltitude);
    }

    /**
     * Draws faint stars only when the view is at least 8 degrees wide, the buffer is not empty and
     * live mode is off.
     */
    protected void drawOverlay2(Canvas canvas) {
        if (projection.getFieldOfView() < 8.0) return;
        if (!(labelBuffer.size() == 0) && !skyModel.isLiveMode()) drawLabels(canvas, labelBuffer);
    }

    /** Recomputes the frame's positions and redraws. */
    void refresh() {
        refreshView();
        invalidate();
    }

    void cancelRedraw() {
        redrawHandler.removeCallbacks(redrawRunnable);
    }

    /**
     * Queues one redraw after the frame delay; a redraw already queued is replaced.
     */
    void scheduleRedraw() {
        redrawHandler.removeCallbacks(redrawRunnable);
        redrawHandler.postDelayed(redrawRunnable, frameDelay);
    }

    void drawMarker(ConstellationList table, boolean force) {
        skyData.saturationScript.setGamma(0.5F);
        skyData.saturationScript.setAltitudeLimit(minAltitude - 0.3F);
        table.updateRenderData(highlightEnabled);
        skyData.saturationScript.setAltitudeLimit(minAltitude);
    }

    /**
     * Draws a planet's glow sized by its brightness.
     */
    void drawBodyImage(Canvas canvas, CatalogObject catalogObject, int index, float x, float y, float radius, ColorFilter filter, double gain, double exp) {
        // Returns when getSize is below minAltitude or no filter is given; drawPlanet passes no
        // filter at or below minAltitude.
        if (catalogObject.getSize() < minAltitude || filter == null) return;
        // Extinction-corrected magnitude when highlightEnabled.
        float baseBrightness = highlightEnabled ? Extinction.correctMagnitude(catalogObject.getAltitude(), catalogObject.getMagnitude(), projection.getExtinction()) : catalogObject.getMagnitude();
        float base = projection.computeBrightness(baseBrightness);
        // Scale = base / 20 times drawScale, capped at 1.
        float calculatedScale = base / 20.0F * drawScale;
        calculatedScale = (calculatedScale > 1.0F) ? 1.0F : calculatedScale;
        // Alpha = (11 times scale / radius)^exp times gain: base 10, radius 5, exp 1 and gain 50
        // give scale 0.5 and alpha 55; below 10 nothing is drawn.
        int alpha = (int) (Math.pow(11.0F * calculatedScale / radius, exp) * gain);
        if (alpha < 10) return;
        alphaArray[index] = calculatedScale;
        glowPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
        glowPaint.setColorFilter(filter);
        dstRect.set((x - base), (y - base), (x + base), (y + base));
        canvas.save();
        // Scaling by the same factor shrinks the 2 times base square: base 10 draws 10 pixels
        // wide.
        canvas.scale(calculatedScale, calculatedScale, x, y);
        canvas.drawBitmap(catalogObject.getBitmap(skyData), srcRect, dstRect, glowPaint);
        canvas.restore();
    }

    /**
     * Stops the render loop and any queued redraw.
     */
    public void pauseRendering() {
        rendering = false;
        mainHandler.removeCallbacks(renderLoop);
        cancelRedraw();
    }

    /** Cancels the view's background tasks: the once-a-second object refresh and the star position update. */
    void cancelPendingTasks() {
        if (refreshTask != null) refreshTask.cancel(true);
        if (positionUpdateTask != null) positionUpdateTask.cancel(true);
    }

    /** Stops the quick popup that opens when the referenced object changes. */
    void hideQuickPopup() {
        if (celestialObjectPopupWindow != null) celestialObjectPopupWindow.setQuickPopupEnabled(false);
    }

    /** Lets the quick popup open again when the referenced object changes. */
    void displayQuickPopup() {
        if (celestialObjectPopupWindow != null) celestialObjectPopupWindow.setQuickPopupEnabled(true);
    }

    /** Drops the rendered Moon and planet images; isDue then has them rendered again when next needed. */
    void releaseResources() {
        bitmapCache.clear();
        cacheTimestamps.clear();
    }

    /**
     * Projects deep-sky objects and images with the current exposure.
     */
    void applyBrightness() {
        if (!brightnessEnabled) return;
        if (invertBrightness) {
            skyData.saturationScript.setInvert(1);
            skyData.saturationScript.setExposure(brightness);
        } else {
            skyData.saturationScript.setInvert(0);
            skyData.saturationScript.setExposure(Math.min(brightness, projection.getMaxIntensity()));
        }
        skyData.deepSkyArray.updateRenderData(highlightEnabled);
        // The deep-sky images (drawMarkers2) are projected with the objects in every view.
        drawOutlineLayer();
    }

    /**
     * Draws one planet: image, glow and label.
     */
    void drawPlanet(Canvas canvas, int index) {
        // No planets while any path is shown.
        if ((focusController.getPathType() != null)) return;
        SolarSystemBody solarSystemBody = (SolarSystemBody) skyData.solarSystemArray.getObject(index);
        int ssIndex = solarSystemBody.getIndex();
        solarSystemBody.setComputing(false);
        // Position arrays are indexed by index; angles and selection flags by the body's own
        // index.
        planetAngles[ssIndex] = (float) Math.toRadians((solarSystemBody.getRadius() / 3600.0));
        float x = skyData.solarSystemArray.getX(index) + angleStep * skyData.solarSystemArray.getParallax()[ssIndex];
        float y = skyData.solarSystemArray.getY(index);
        solarSystemBody.getDescriptor().setOffset(x, y);
        if (skyData.solarSystemArray.isVisible(index)) {
            currentSize2 = planetAngles[ssIndex] * currentPixelScale;
            float mag = solarSystemBody.getMagnitude();
            planetStar.setFromValues("", solarSystemBody.getIndex(), skyData.solarSystemArray.getRa(index),
                    skyData.solarSystemArray.getDec(index), skyData.solarSystemArray.getAzimuth(index),
                    skyData.solarSystemArray.getAltitude(index), mag, solarSystemBody.getType(), null);
            solarSystemBody.getDescriptor().setMagnitude(mag);
            skyData.solarSystemArray.setSize(index, currentSize2);
            // The image is drawn only above 2 pixels and when already rendered.
            if (currentSize2 > 2.0F && bitmapCache.get(index) != null) {
                int iDiameter = bitmapCache.get(index).getWidth();
                float angle = CoordinateMath.properMotionAngle(skyData.solarSystemArray.getRa(index), skyData.solarSystemArray.getDec(index),
                        (float) solarSystemBody.getPositionAngle() + -1.5707964F, centerRightAscension, observer, projection, workCoordinates1, workCoordinates2, skyData);
                // Brightness min(1, sqrt(exposure / 30)) above the horizon: exposure 7.5 gives
                // 0.5.
                float scale = Math.min(1.0F, (float) Math.sqrt(projection.getExposure() / 30.0D));
                colorMatrix.setScale(scale, scale, scale, 1.0F);
                if (skyData.solarSystemArray.getAltitude(index) > 0.0F) imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                else imagePaint.setColorFilter(null);

                Bitmap bitmap = bitmapCache.get(index);
                float pivot = iDiameter / 2.0f;
                BitmapEffects.drawScaledBitmap(canvas, bitmap,
                        x, y,
                        pivot, pivot,
                        angle,
                        currentSize2 / iDiameter, // scaleX
                        currentSize2 / iDiameter, // scaleY
                        imagePaint);
            }
            ColorFilter colorFilter = null;
            // Multiplying by white and adding 0 leaves colours unchanged; the filter only marks
            // the planet as high enough for drawBodyImage.
            if (skyData.solarSystemArray.getAltitude(index) > minAltitude) colorFilter = new LightingColorFilter(-1, 0);
            drawBodyImage(canvas, planetStar, ssIndex, x, y, currentSize2 / 2.0F, colorFilter, 50.0D, 1);
            if (fullDetailMode && !(skyData.solarSystemArray.getSelected()[ssIndex])) {
                // Name offset: diameter plus 25, divided by 1.5 when drawn.
                float labelOffset = currentSize2 + 25.0F;
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                switch (labelMode) {
                    case 1:
                        canvas.save();
                        canvas.rotate(labelRotation, (x + 6.0F), (y - 24.0F));
                        canvas.drawBitmap(planetIcons[ssIndex], x + 6.0F, y - 24.0F, labelPaint);
                        canvas.restore();
                        break;
                    case 2:
                        TextLabelDrawer.drawRotatedText(canvas, x, y, labelOffset / 1.5F,
                                solarSystemBody.getDisplayName(context), labelRotation, labelPaint);
                        break;
                }
                canvas.restore();
            }
        }
    }

    /**
     * A touch leaves full screen; 5 s without another touch restores it, since each call re-arms
     * the timer.
     */
    protected void scheduleDelayedUpdate() {
        if (skyModel.isFullScreen()) {
            skyModel.setFullScreen(false);
            delayHandler.removeCallbacks(delayedRunnable);
            delayHandler.postDelayed(delayedRunnable, 5000L);
        }
    }

    /**
     * Projects deep-sky images after setting a field of view of 30 in the render script.
     */
    void drawOutlineLayer() {
        skyData.saturationScript.setFieldOfView(30.0F);
        skyData.deepSkyImageArray.updateRenderData(highlightEnabled);
    }

    /**
     * Registers only the date and sky observers; linkSkyListeners registers the full set.
     */
    public void registerListeners() {
        skyModel.addDateListener(this);
        skyModel.addSkyObserver(this);
    }

    /**
     * Sets the exposure from sky and landscape brightness, 5000 without sky glow.
     */
    void updateExposure() {
        double exposure = 5000.0D;
        if (skyGlowEnabled) {
            Vector3D sunColor = getSunRawColor();
            Vector3D moonColor = getMoonRawColor();
            starLayer.setPositions(sunColor, moonColor, skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0),
                    skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1));
            starLayer.updateBrightness(projection);
            animationHandler.updateBrightness(projection, (float) astroEngine.getSkyState().getLevel());
            double sumBrightness = starLayer.getAzimuth() + animationHandler.getAzimuth();
            double count = starLayer.getElevation() + animationHandler.getElevation();
            // No samples: 1 over 1 keeps computeExposure away from a zero count.
            if (!(count > 0.0D)) {
                sumBrightness = 1.0D;
                count = 1.0D;
            }
            exposure = SkyMeshBase.computeExposure(sumBrightness, count);
            // A bright day sky with the Sun up divides exposure by 1 + 4 times (5 times (b -
            // 0.8))^2: b 0.9 halves it, b 1 divides by 5.
            if (projection.getSkyBrightness() > 0.8D && skyData.solarSystemArray.getAltitude(0) > 0.0F) {
                double scale = 1.0D + 4.0D * Math.pow(5.0D * (projection.getSkyBrightness() - 0.8D), 2.0D);
                exposure /= scale;
            }
        }
        // Both atmosphere models take the projection's value.
        projection.setExposure(exposure);
        astroEngine.setExposure(projection.getExposure());
        atmosphereModel.setExposure(projection.getExposure());
    }


    /**
     * Draws the equatorial grid with declination and hour labels, in the ring layout of
     * drawLabeledLines with rownum points per ring.
     */
    void drawHourLabels(Canvas canvas, StarBuffer buffer, int rownum, String label, boolean draw, Paint paint) {
        if (!draw) return;
        int starCount = buffer.getSize();
        float textSize = paint.getTextSize();
        int labelLength = label.length();
        int spacing = Math.min(10, Math.max(1, (int) (projection.getCoordsBuffer()[0] / 2)));
        ArrayList<Float> raList = new ArrayList<>();
        ArrayList<Float> decList = new ArrayList<>();
        int idx = 0;

        while (idx < starCount - 1) {
            if ((idx / rownum) % spacing == 0) {
                // Draw the ending line
                if (idx % rownum == rownum - 1) {
                    if (buffer.isVisible(idx) && buffer.isVisible(idx + 1 - rownum))
                        canvas.drawLine(buffer.getX(idx), buffer.getY(idx), buffer.getX(idx + 1 - rownum), buffer.getY(idx + 1 - rownum), paint);
                }

                // Draw a middle line
                else {
                    if (buffer.isVisible(idx) && buffer.isVisible(idx + 1)) {
                        canvas.drawLine(buffer.getX(idx), buffer.getY(idx), buffer.getX(idx + 1), buffer.getY(idx + 1), paint);
                        // One declination label per value, away from the left and right edges.
                        if (!decList.contains(buffer.getDec(idx)) && buffer.hasRadius(idx) &&
                                buffer.getX(idx) > 100 && buffer.getX(idx) < frameCounter - 100) {
                            canvas.save();
                            float angle = (float) (Math.acos(Math.abs(buffer.getX(idx + 1) - buffer.getX(idx)) /
                                    Math.sqrt(
                                            Math.pow(buffer.getX(idx + 1) - buffer.getX(idx), 2) +
                                                    Math.pow(buffer.getY(idx + 1) - buffer.getY(idx), 2)))
                                    * (180.0 / Math.PI));
                            if (buffer.getX(idx) < buffer.getX(idx + 1)) angle = -angle;
                            if (buffer.getY(idx) < buffer.getY(idx + 1)) angle = -angle;
                            canvas.scale(scaleX, scaleY, buffer.getX(idx),
                                    buffer.getY(idx) - (textSize * 0.2f));
                            canvas.rotate(angle, buffer.getX(idx), buffer.getY(idx));
                            String dec = SkyFormatter.formatDegrees(Math.round(buffer.getDec(idx) * (180.0f / (float) Math.PI)));
                            canvas.drawText(dec, buffer.getX(idx), buffer.getY(idx) - (textSize * 0.2f), paint);
                            canvas.restore();
                            decList.add(buffer.getDec(idx));
                        }
                    }
                }
            }

            // Draw sparser lines when very near a pole
            float rad = (float) (Math.abs(buffer.getDec(idx)) * (180.0 / Math.PI));
            float denom = Math.max(0, Math.min(10, rad - 80.0f));


            // idx < starCount - rownum keeps idx + rownum inside the buffer.
            if ((idx % rownum) % (spacing + denom) == 0.0f && idx < starCount - rownum) {
                // Draw a line across the rows
                if (buffer.isVisible(idx) && buffer.isVisible(idx + rownum)) {
                    canvas.drawLine(buffer.getX(idx), buffer.getY(idx), buffer.getX(idx + rownum), buffer.getY(idx + rownum), paint);
                    if (!raList.contains(buffer.getRa(idx)) && buffer.hasRadius(idx) &&
                            buffer.getY(idx) > canvasWidth / 2) {
                        canvas.save();
                        float angle = (float) (Math.acos(Math.abs(buffer.getX(idx + 1) - buffer.getX(idx)) /
                                Math.sqrt(
                                        Math.pow(buffer.getX(idx + 1) - buffer.getX(idx), 2) +
                                                Math.pow(buffer.getY(idx + 1) - buffer.getY(idx), 2)))
                                * (180.0 / Math.PI) - 90.0);
                        if (buffer.getX(idx) < buffer.getX(idx + 1)) angle = -angle;
                        if (buffer.getY(idx) < buffer.getY(idx + 1)) angle = -angle;
                        canvas.scale(scaleX, scaleY, buffer.getX(idx),
                                buffer.getY(idx) - (textSize * 0.2f));
                        canvas.rotate(angle, buffer.getX(idx), buffer.getY(idx));
                        // RA rounded to whole degrees, then divided by 15 for hours: 90.4 degrees
                        // gives 6.0.
                        float hrs = Math.round(buffer.getRa(idx) * (180.0f / (float) Math.PI)) / 15f;
                        canvas.drawText(SkyFormatter.formatHoursMinutesPlain(hrs), buffer.getX(idx),
                                buffer.getY(idx) - (textSize * 0.2f), paint);
                        canvas.restore();
                        raList.add(buffer.getRa(idx));
                    }
                }
            }
            idx++;
        }
    }

    /**
     * Removes every listener that linkSkyListeners and refreshSkyListeners add.
     */
    public void unregisterListeners() {
        skyModel.removeDateListener(this);
        skyModel.removeSkyObserver(this);
        skyModel.removeModeListener(this);
        skyModel.removeZoomListener(this);
        skyModel.removeFullScreenListener(this);
        skyModel.removeProjectionListener(this);
        skyModel.removePositionListener(this);
        skyModel.removeLockListener(this);
        skyModel.removeSelectionListener(this);
        skyModel.removeLiveListener(this);
        skyModel.removePathListener(focusController);
        skyModel.removeModeListener(focusController);
        skyModel.removePathListener(this);
        skyModel.removeDateListener(focusController);
        skyModel.removeSelectionListener(focusController);
    }

    /**
     * Projects an azimuth/altitude line into xyr.
     */
    void clearTrailA(StarBuffer buffer, boolean draw) {
        if (!draw) return;
        skyData.saturationScript.setSaturation(0.1f);
        buffer.updateXyr();
    }

    /** Projects a line held in right ascension / declination (clearTrailA projects azimuth / altitude). */
    void setSelectedObject(StarBuffer buffer, boolean draw) {
        if (!draw) return;
        skyData.saturationScript.setSaturation(0.1f);
        buffer.updateRenderData(highlightEnabled);
    }

    /**
     * Numbers the model's pending objects on screen from 1.
     */
    protected void drawPlanetOrbits(Canvas canvas) {

        ArrayList<CelestialObject> pending = skyModel.getPendingObjects();
        Coordinates coords = new Coordinates();
        int count = 1;
        for (CelestialObject obj : pending) {
            CelestialMath.computePositionOfBody(observer, obj.getRawPosition().getLongitude(),
                    obj.getRawPosition().getLatitude(), coords, skyData.getRenderer());
            projection.projectCoords(coords, directionLabelPos);

            canvasHeight.drawNumber(canvas, obj, directionLabelPos, count, directionStereoPaint, scaleX, scaleY);
            count++;
        }
    }

    protected void updateToggles(boolean isPhotoMode, boolean isColored) {
        boolean photoChanged = fastMode != isPhotoMode;
        fastMode = isPhotoMode;
        if (photoChanged)
            getBrightestMinorPlanets();
        boolean colorChanged = fullDetailMode != isColored;
        fullDetailMode = isColored;
        if (colorChanged)
            getBrightestComets();
    }

    void clearTrailB(StarBuffer buffer, boolean draw) {
        if (!draw) return;
        skyData.saturationScript.setSaturation(0.1f);
        buffer.updateXyr();
    }

    void drawConstellationLines(Canvas canvas, String constellation, NamedPairTable buffer, boolean draw, Paint paint) {
        if (!draw) return;
        int firstIdx = buffer.getFirstValue(constellation);
        if (firstIdx < 0) return;
        int lastIdx = buffer.getSecondValue(constellation);
        int i = firstIdx;

        while (i < lastIdx - 1) {
            float w1 = buffer.getValues()[i * 4 + 3];
            float w2 = buffer.getValues()[(i + 1) * 4 + 3];
            if (w1 > 0 && w2 > 0) {
                float offsetA = buffer.getX(i) + (angleStep * buffer.getOffsets()[i]);
                float offsetB = buffer.getX((i + 1)) + (angleStep * buffer.getOffsets()[i + 1]);
                canvas.drawLine(offsetA, buffer.getY(i), offsetB, buffer.getY(i + 1), paint);
            }
            i += 2;
        }
    }

    void updateClock() {
        if (!animating) return;
        animating = false;
        long diff = System.currentTimeMillis() - lastFrameTime2;
        lastFrameTime2 = System.currentTimeMillis();

        if (skyModel.isTimeRunning())
            observer.addField(DurationFieldType.millis(), (int) (diff * dragSensitivity * timeSpeed));
        clearCache();
        if (Math.abs(observer.getMillis() - lastFrameTime) > 1000) {
            lastFrameTime = observer.getMillis();
            skyModel.setDateAndRefresh(observer);
        }

        refresh();
    }



    void updateMeteorShowers() {
        if (!hasItems) return;
        // If the meteor shower data fails to update, the feature is switched off in the
        // prefs and in hasItems, so later frames do not retry it.
        try {
            skyData.meteorShowerArray.updateRenderData(highlightEnabled);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preferenceShowMeteorShowers", false);
            hasItems = false;
            editor.apply();
        }
    }

    void drawNameLabelAlt(Canvas canvas, String constellation, ConstellationList namedList, boolean draw, Paint paint) {
        if (namedList == null || !draw) return;
        int ind = namedList.getIndexByAbbreviation(constellation);
        String name = namedList.getLocalizedName(ind, focusIndex);
        if (name == null || !(namedList.getValues()[ind * 4 + 3] > 0))
            return;
        canvas.save();
        canvas.scale(scaleX, scaleY, namedList.getX(ind), namedList.getY(ind));
        canvas.rotate(glowSize, namedList.getX(ind), namedList.getY(ind));
        canvas.drawText(namedList.getLocalizedName(ind, focusIndex), namedList.getX(ind), namedList.getY(ind), paint);
        canvas.restore();
    }


    void updateMinorPlanets() {
        if (!drawEnabled || !skyData.minorPlanetArray.isReady()) return;
        skyData.saturationScript.setSizeLimit(projection.getMinSize());
        if (shouldUpdate("MinorPlanets")) {
            skyData.minorPlanetArray.updatePositions(observer);
        }
        skyData.minorPlanetArray.updateRenderData(highlightEnabled);
    }

    void drawLayers(Canvas canvas) {

        for (Integer layer : layerOrder) {
            switch (layer) {
                case 0:
                    drawSun(canvas);
                    break;
                case 1:
                    drawMoon(canvas);
                    break;
                default:
                    drawPlanet(canvas, layer);
            }
        }
    }

    void drawStar(Canvas canvas, StarCatalog buffer, int i, boolean drawText, float textSize, Paint paint) {
        float rad, x, y, alpha, denom;
        float[] coords = buffer.getXyr();
        int index = i * 4;
        alpha = coords[index + 3];
        if (alpha < 100f * drawScale * drawScale) return;
        starPaint2.setAlpha((int) alpha);
        haloPaint.setAlpha((int) alpha);
        iconPaint.setAlpha((int) alpha);
        rad = coords[index + 2];
        x = coords[index] + (angleStep * buffer.getParallax()[i]);
        y = buffer.getXyr()[index + 1];
        boolean var = buffer.isVariable[i];
        boolean bin = buffer.isBinary[i];
        dstRect.set(x - rad, y - rad, x + rad, y + rad);
        final Bitmap bitmap = skyData.getGlowBitmap(buffer.getSpecTypeCodes()[i]);
        canvas.drawBitmap(bitmap, srcRect, dstRect, starPaint2);
        dataSet.drawElement(var, canvas, x, y, rad, haloPaint);
        deepSkyRenderer.drawMarker(bin, canvas, x, y, rad, iconPaint);
        // Label cell on a 50 px grid, one label per cell
        int col = (int) (x / 50f);
        int row = (int) (y / 50f);
        denom = col + gridWidth * row;


            if (drawText && showGrid3 && !buffer.getSelected()[i] && buffer.drawLabels[i]) {
            if (!drawnCells.contains((int) denom)) {
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                TextLabelDrawer.drawScaledText(canvas, x + rad / 2.0f, y, rad, buffer.getNames()[i], labelRadius, paint, labelSize
                );
                canvas.restore();
                drawnCells.add((int) denom);
            } else
                buffer.clearDrawLabel(i);
        }
    }

    void drawLabels(Canvas canvas, StarCatalog buffer) {
        if (!pendingFlag) return;
        starPaint.setAlpha((int) SliderSetting.LabelsAlpha.getValue(prefs));
        for (int i = 0; i < buffer.getCapacity(); i++) {
            drawStar(canvas, buffer, i, showGrid3 && showLabels, glowSize, starPaint);
        }
    }

    void drawSun(Canvas canvas) {
        SunBody2 body = skyData.solarSystemArray.getSun();
        body.setComputing(false);
        float px, py;
        int i = body.getCategory();
        planetAngles[i] = (float) Math.toRadians(body.getRadius() / 3600.0);

        currentSize2 = isDragging ?
                planetAngles[i] * baseRadius :
                Math.max(labelOffsetX * baseScale4, planetAngles[i] * baseRadius);

        px = skyData.solarSystemArray.getX(0);
        py = skyData.solarSystemArray.getY(0);

        body.getDescriptor().setOffset(px, py);

        if (skyData.solarSystemArray.isVisible(0)) {

            alphaArray[0] = 1.0f;
            float size = currentSize2 / 2.0f;

            skyData.solarSystemArray.setSize(0, size);
            if (backgroundBitmap == null) {
                redChannel = (short) Color.red(Color.WHITE);
                greenChannel = (short) Color.green(Color.WHITE);
                blueChannel = (short) Color.blue(Color.WHITE);
                int[] colors = {
                        Color.argb(255, redChannel, greenChannel, blueChannel),
                        Color.argb(255, redChannel, greenChannel, blueChannel),
                        Color.argb(255, (int) (redChannel * 0.98), (int) (greenChannel * 0.98), (int) (blueChannel * 0.98)),
                        Color.argb(255, (int) (redChannel * 0.95), (int) (greenChannel * 0.95), (int) (blueChannel * 0.95)),
                };
                float[] positions = {0.0f, 0.7f, 0.9f, 1.0f};
                glowGradient = new RadialGradient(px, py, size, colors, positions, Shader.TileMode.CLAMP);
                sunPaint.setShader(glowGradient);
                canvas.drawCircle(px, py, size, sunPaint);
            } else {
                double brightness;
                if (skyData.solarSystemArray.getAltitude(0) > brightnessLimit) {
                    brightness = 1.0f;
                    if (atmosphereEnabled) brightness = Math.sqrt(projection.getZoomScale() * 10.0);

                    float bright = (float) brightness;
                    colorMatrix.setScale(bright, bright, bright, 1.0f);
                    sunPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }

                float rotation = CoordinateMath.properMotionAngle(skyData.solarSystemArray.getRa(0), skyData.solarSystemArray.getDec(0),
                        (float) body.getPositionAngle() - 1.5707964f, centerRightAscension, observer, projection, colorLayer, moonPosition, skyData);
                float angle = CoordinateMath.angleOnScreen(skyData.solarSystemArray.getAzimuth(0),
                                skyData.solarSystemArray.getAltitude(0), projection, colorLayer, moonPosition);
                skyData.getRenderer().computeRefractionShift(centerRightAscension, Math.atan2(observer.getSinLatitude(), observer.getCosLatitude()), skyData.solarSystemArray.getRa(0), Math.sin(skyData.solarSystemArray.getDec(0)), Math.cos(skyData.solarSystemArray.getDec(0)), tempPoint);
                BitmapEffects.drawMirroredBitmap(canvas, backgroundBitmap, px, py, sunDiameter / 2.0f, sunDiameter / 2.0f,
                        rotation, angle, currentSize2 / sunDiameter, tempPoint.x * currentSize2 / sunDiameter,
                        tempPoint.y * currentSize2 / sunDiameter, sunPaint);
                final double t = 0.99;
                if (projection.getLightLevel() > t) {
                    float coronaSize = skyData.coronaBitmap.getWidth();
                    float alpha = (float) Math.min(1.0, (projection.getLightLevel() - t) / 0.0099);
                    brightness = 1.0;
                    if (atmosphereEnabled) brightness = alpha * Math.sqrt(projection.getZoomScale() / 100.0);
                    colorMatrix.setScale((float) brightness, (float) brightness, (float) brightness, 1.0f);
                    sunPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    BitmapEffects.drawMirroredBitmap(canvas, skyData.coronaBitmap, px, py, coronaSize / 2.0f, coronaSize / 2.0f,
                            rotation, angle, currentSize2 / sunDiameter, tempPoint.x * currentSize2 / sunDiameter,
                            tempPoint.y * currentSize2 / sunDiameter, sunPaint);
                }
            }
            ephemerisA.setHideTertiary(!hideInfoText || !atmosphereOn2);
            if (projection.isDaylight()) {
                ephemerisA.hide();
            } else {
                double norm = 1.0 - Math.pow(Math.max(0.0, Math.min(0.05, projection.getLightLevel() - 0.945)) * 20.0, 2.0);
                if (atmosphereOn2) {
                    Vector3D color = astroEngine.colorAt(skyData.solarSystemArray.getAltitude(0),
                            astroEngine.getBaseValue());
                    ephemerisA.update(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0), px, py, size * drawScale,
                            AtmosphereParams.colorOf(color, projection.getZoomScale()), (color.getLength() * norm),
                            projection.getZoomScale(), animationHandler.sampleOpacity(skyData.solarSystemArray.getAzimuth(0),
                                    skyData.solarSystemArray.getAltitude(0)));
                } else {
                    double v1 = astroEngine.getBaseValue();
                    Vector3D color = new Vector3D(v1, v1, v1);
                    float transition = 1.0f;
                    if (atmosphereOn) transition = animationHandler.sampleOpacity(skyData.solarSystemArray.getAzimuth(0),
                            skyData.solarSystemArray.getAltitude(0));
                    double azimuth = 1.0, altitude = 1.0;
                    ephemerisA.update(azimuth, altitude, px, py, size * drawScale,
                            AtmosphereParams.colorOf(color, 5000.0),
                            color.getLength() * norm, clampFloat(4.0f / skyModel.getZoom(), 1.0f, 200.0f),
                            transition);
                }

            }

            // Name label
            if (showLabels && !atmosphereActive && !skyData.solarSystemArray.getSelected()[i]) {
                canvas.save();
                canvas.scale(scaleX, scaleY, px, py);
                TextLabelDrawer.drawRotatedText(canvas, px, py, size, body.getDisplayName(context), glowSize, borderPaint
                );
                canvas.restore();
            }
        } else {
            alphaArray[0] = 0.0f;
            ephemerisA.hide();

        }
    }

	@Override
	public void onDataReady(CelestialObject obj) {
		awaitingSelection = false;

		if (skyModel.getSelectedObject() != null) {
			overlayRenderer.dismissDialog();
			// Once until the view pauses (helpShown), and only where taps are taken (isFirstLayout).
			if (!helpShown && isFirstLayout) {
				helpShown = true;
				TipOfTheDayDialog helpDialog = TipOfTheDayDialog.newInstance(R.string.NewMethodSelectingObject, R.string.NewMethodSelectingObjectHelp, "NEW_METHOD_OBJECT_SELECTED");
				helpDialog.showIfNeeded(((AppCompatActivity) context).getSupportFragmentManager(), "NEW_METHOD_OBJECT_SELECTED", context, "NEW_METHOD_OBJECT_SELECTED");
			}
		}

		try {
			selectObject(skyModel.getSelectedObject());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (skyModel.getSelectedObject() != null) {
			cancelRedraw();
		} else {
			scheduleRedraw();
		}
	}


	protected void onReset() {
	}

	void drawSky(Canvas canvas) {
		drawnCells.clear();

		// While the focus controller is active only the ecliptic is drawn, and only when the horizontal grid
		// is off; the grid, labels and stars are skipped.
		if (!(focusController.getPathType() != null)) {
			if (projection.isBelowCutoff() || !atmosphereOn2)
				drawHandler.drawIfVisible(canvas, atmosphereFlag, projection);
			if (projection.isBelowCutoff() || !atmosphereOn2)
				constellationLayer.drawIfVisible(canvas, constellationArtsVisible, projection);
			drawCelestialLabel(canvas, skyData.eclipticArray, context.getResources().getString(R.string.Ecliptic), showEcliptic, eclipticPaint, true);
			drawCelestialLabel(canvas, skyData.localMeridianArray, context.getResources().getString(R.string.LocalMeridian), showLocalMeridian, eclipticPaint, true);
			drawCelestialLabel(canvas, skyData.celestialEquatorArray, context.getResources().getString(R.string.CelestialEquator), showCelestialEquator, gridPaint, true);
			drawHourLabels(canvas, skyData.equatorialGridArray, skyData.lineCount, context.getResources().getString(R.string.EmptyString), showEquatorialGrid,
					hourLabelPaint);
			if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2)
				drawCelestialLabel(canvas, skyData.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), showGalacticPlane, accentPaint, true);
			if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2) {
				drawComets(canvas, skyData.constellationNamesArray, showGrid2 && focusIndex != 0, constellationPaint);
				drawLines(canvas, skyData.constellationLinesArray, showConstellationLines, constellationLinePaint);
				if (celestialObjectName != null && celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
					drawConstellationLines(canvas, celestialObjectName, skyData.constellationLinesArray, !hideInfoText, constellationNamePaint);
					drawNameLabelAlt(canvas, celestialObjectName, skyData.constellationNamesArray, !hideInfoText, constellationNamePaint);
				}
			}
			if (celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled() && celestialObjectList != null && (selectedIndex < celestialObjectList.getCapacity())) {
				// Reserve the 50 px screen cell that holds the selected object's label
				int cx = (int) (celestialObjectList.getX(selectedIndex) / 50);
				int cy = (int) (celestialObjectList.getY(selectedIndex) / 50);
				int cellIdx = cx + gridWidth * cy;
				drawnCells.add(cellIdx);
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
		} else if (!showHorizontalGrid) {
			drawEcliptic(canvas);
		}
		drawLabeledLines(canvas, skyData.horizontalGridArray, skyData.columnCount, context.getResources().getString(R.string.EmptyString), showHorizontalGrid, cometPaint2);
		focusController.drawPath(canvas, projection);
		drawLayers(canvas);
		if (!(focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2)) {
			drawMoonPhase(canvas);
		}

		boolean hasSelectedLabel = celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()
				&& celestialObjectList != null && (selectedIndex < celestialObjectList.getCapacity());

		if (hasSelectedLabel) {
			drawSelectedObject(canvas);
		} else {
			drawSelectedObject(canvas);
		}
		if (skyModel.getPendingObjects().size() > 0) {
			drawPlanetOrbits(canvas);
		}
		if (hasExtraLayer) {
			cloudLayer.draw(canvas, atmosphereActive);
		}
		starLayer.draw(canvas, atmosphereActive);
		if (atmosphereOn) {
			animationHandler.applyLighting(projection, true);
		}
		animationHandler.draw(canvas, atmosphereOn);
		drawCelestialLabel(canvas, skyData.horizonArray, context.getResources().getString(R.string.Horizon), showHorizon, horizonPaint, true);
		drawCompass2(canvas);
		angleScale.draw(canvas, currentPixelScale);
		ephemerisA.drawFullFlares(canvas);
		cometRenderer.drawSimpleFlares(canvas);
		if (hasSelectedLabel) {
			celestialObjectPopupWindow.drawObject(canvas, celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex),
					celestialObjectList.getVisibility(selectedIndex), 0.0f, brightnessLimit, scaleX, scaleY);
		}
		drawObjectInfo(canvas);
		drawCompass(canvas);
		// Movement of the view centre since the last frame, converted from radians to degrees
		centerDriftRate = CoordinateMath.greatCircleDistance(skyModel.getProjectionCenter(), lastTimeSnapshot) * 57.29577951308232 * driftRateFactor;
		lastTimeSnapshot = skyModel.getProjectionCenter().copy();
	}


	@Override
	public void onZoomChanged(float newZoom, boolean animate) {
		autoRotateSpeed = newZoom;
		autoRefresh = true;
		projection.setTargetScale(newZoom);
	}

	protected void updateObserverPosition() {
		centerRightAscension = (float) CelestialMath.getLocalSiderealTime(observer);
		skyModel.setDistanceScale(centerRightAscension);
		skyData.saturationScript.setSiderealTime(centerRightAscension);
		skyData.saturationScript.setSinLatitude((float) observer.getSinLatitude());
		skyData.saturationScript.setCosLatitude((float) observer.getCosLatitude());
	}

	@Override
	public void onSelected(Coordinates target, boolean data) {
		autoRefresh = true;
		if (skyModel.isLiveMode()) return;
		skyModel.setObjectLocked(false, true);
		if (!data) {
			skyModel.setProjectionCenterVector(target);
		} else {
			newLayoutState = new CenteringAnimation(skyModel) {
				@Override
				public void onFinished() {
					dragging = false;
					skyModel.setProjectionCenterVector(target);
					skyModel.normalizeProjectionCenter();
				}

				@Override
				public void onProgress() {
				}

				@Override
				public void onStarted() {
					dragging = true;
				}

				@Override
				public void onCancelled() {
					dragging = false;
					skyModel.setProjectionCenterVector(target);
					skyModel.normalizeProjectionCenter();
				}
			};
			newLayoutState.animateTo(target);
		}
	}

	void resetZoom() {
		skyData.saturationScript.setThreshold(0.03f);

		skyData.solarSystemArray.updateXyr();
		sortMarkersByDistance();
	}

	protected synchronized void selectObject(CelestialObject obj) {
		Arrays.fill(skyData.starArray.getSelected(), false);
		Arrays.fill(skyData.solarSystemArray.getSelected(), false);
		if (drawEnabled) {
			Arrays.fill(skyData.minorPlanetArray.getSelected(), false);
			Arrays.fill(skyData.cometArray.getSelected(), false);
		}
		if (hasArtificialSatellites && skyData.artificialSatelliteArray != null) {
			Arrays.fill(skyData.artificialSatelliteArray.getSelected(), false);
		}
		Arrays.fill(skyData.meteorShowerArray.getSelected(), false);
		Arrays.fill(skyData.deepSkyArray.getSelected(), false);
		Arrays.fill(skyData.constellationNamesArray.getSelected(), false);
		minorFovLimit = 0;
		celestialObjectList = null;
		selectedIndex = -1;
		if (obj == null) return;
		String id = obj.getIdentifier();
		ObjectFactory.ObjectType type = ObjectFactory.typeOf(id);
		switch (type) {
			case Star:
				if (!selectByName(id, skyData.starArray, type)) {
					selectedIndex = -1;
				}
				break;
			case MinorPlanet:
				selectByName(id, skyData.minorPlanetArray, type);
				break;
			case MeteorShower:
				selectByName(id, skyData.meteorShowerArray, type);
				break;
			case SolarSystem:
				selectByName(id, skyData.solarSystemArray, type);
				break;
			case Comet:
				selectByName(id, skyData.cometArray, type);
				break;
			case DeepSky:
				selectByName(id, skyData.deepSkyArray, type);
				break;
			case Constellation:
				selectByName(id, skyData.constellationNamesArray, type);
				break;
			case ArtificialSatellite:
				if (skyData.artificialSatelliteArray != null) {
					selectByName(id, skyData.artificialSatelliteArray, type);
				}
				break;
			default:
				break;
		}
		if (selectedIndex < 0) {
			int size;
			switch (type) {
				case Star:
					size = skyData.starArray.getSize();
					skyData.starArray.grow(size + 1);
					skyData.starArray.setCelestialObject(size, obj, context);
					selectByName(id, skyData.starArray, type);
					break;
				case MinorPlanet:
					size = skyData.minorPlanetArray.getSize();
					skyData.minorPlanetArray.grow(size + 1);
					skyData.minorPlanetArray.setEntry(size, obj.getIdentifier(), obj.getDisplayName(context), obj);
					selectByName(id, skyData.minorPlanetArray, type);
					break;
				case Comet:
					size = skyData.cometArray.getSize();
					skyData.cometArray.grow(size + 1);
					skyData.cometArray.setObject(size, obj.getIdentifier(), obj.getDisplayName(context), (Comet2) obj);
					selectByName(id, skyData.cometArray, type);
					break;
				case ArtificialSatellite:
					size = skyData.artificialSatelliteArray.getSize();
					skyData.artificialSatelliteArray.grow(size + 1);
					skyData.artificialSatelliteArray.setSatellite(size, obj.getIdentifier(), obj.getDisplayName(context), obj);
					selectByName(id, skyData.artificialSatelliteArray, type);
					break;
				default:
					return;
			}
		}
	}

	@Override
	public DatePosition onDrag(float delta, int timeMode, float speedCm) {
		updateFrameTime();
		float lastTime = delta * densityFactor;
		switch (timeMode) {
			case 0:
				lastTime = (float) (lastTime * (Math.sqrt(speedCm) * 0.01f * 0.3f));
				break;
			case 1:
				lastTime = (int) (lastTime * 10);
				if (lastTime == 0) return null;
				break;
			case 2:
				lastTime = (int) (lastTime * 70);
				if (lastTime == 0) return null;
				break;
			case 3:
				lastTime = (int) (lastTime * 300);
				if (lastTime == 0) return null;
				break;
			case 4:
				lastTime = ((int) (lastTime * 10)) * 0.9972696f;
				if (lastTime == 0) return null;
				break;
			case 5:
				lastTime = (float) (lastTime * (Math.sqrt(speedCm) * 0.0001f * 0.3f));
				break;
			default:
				break;
		}
		observer.addHours(lastTime);
		updateObserverPosition();
		clearCache();
		skyModel.setCenterFromPoint(skyData.solarSystemArray);
		skyModel.updateOverlays(context, observer);
		projection.refresh();
		if (celestialObjectOverlay != null) {
			celestialObjectOverlay.updateSelection(context, observer, skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
		}
		refresh();
		return observer;
	}

	void drawPendingLayer(StarCatalog layer) {
		if (pendingFlag) layer.updateRenderData(highlightEnabled);
	}

	protected void prepareFrame(float zoom) {
		autoRefresh = false;
		isAnimating = true;
		projection.setTargetScale(autoRotateSpeed);
		projection.setMagnitudes(horizonOffset2, skyModel.getMagnitudeLimitStars(),
				skyModel.zoomToLabelLimit(zoom), skyModel.zoomToDeepSkyLimit(zoom));
		projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2,
				baseFov * pixelScale * skyModel.getZoom());
		skyModel.setPositionArray(getFOV());
		currentPixelScale = projection.getProjectedScale();
		baseScale = projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1));
		baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
		lastZoomDrag = zoom;

		cacheBodyBitmap(observer, 0.3f, true, false);
		cacheMarkerBitmaps(observer, true, false);

		labelRadius = atmosphereActive && atmosphereEnabled
				? (float) Math.min(8, Math.max(4, Math.pow(skyModel.getZoom(), 0.5) + 4))
				: (float) Math.min(8, Math.max(4, Math.pow(skyModel.getZoom(), 0.5) + 4)) * 2.0f;

		Arrays.fill(skyData.starArray.getDrawLabels(), true);

		if (labelBuffer.getSize() > 0) {
			Arrays.fill(labelBuffer.getDrawLabels(), true);
		}
	}

	@Override
	public void onToggle(boolean enabled) {
	}

	protected void loadBitmaps() {
		labelBuffer.initRenderScript(skyData.renderScript, skyData.saturationScript);
		labelBufferAlt.initRenderScript(skyData.renderScript, skyData.saturationScript);
		cachedBitmap = skyData.getBitmap("bmMeteorShower");
		haloBitmap = skyData.getBitmap("bmArtificialSatellite");
		for (int i = 0; i < 10; i++) {
			planetIcons[i] = PlanetSignIcons.getSignBitmap(context, i);
		}
		srcRect.set(0, 0, skyData.getGlowBitmap(0).getWidth(), skyData.getGlowBitmap(0).getHeight());
		bitmapRect.set(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
		cachedWidth = skyData.getBitmap("elongation_000").getWidth();
		getBrightestComets();
		getBrightestMinorPlanets();
	}

	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll, float zoom, float tan) {
	}

	public void refreshView() {
		// A zoom or selection since the last frame (autoRefresh) is applied first.
		if (autoRefresh) prepareFrame(skyModel.getZoom());
		// frames per second since the previous refresh
		degreeScale = (int) (1000.0F / (System.currentTimeMillis() - lastFrameTimeMillis));
		lastFrameTimeMillis = System.currentTimeMillis();

		if (!skyModel.isLiveMode()) {
			// keep the selected object in the projection center
			if (skyModel.getSelectedObject() != null && awaitingSelection) {
				skyModel.getSelectedObject().getPosition(observer);

				CelestialMath.computeAzimuthAltitude(centerRightAscension, observer, skyModel.getSelectedObject().getRawPosition().getRightAscension(), skyModel.getSelectedObject().getRawPosition().getDeclination(), pendingPoint, skyData.getRenderer());
				skyModel.setProjectionCenterVector(pendingPoint);
			}
			skyModel.normalizeProjectionCenter();

			if (newLayoutState == null || !newLayoutState.isActive()) {
				skyModel.setDistance(0);
				rotationAngleDeg = 0.0f;
			}
		}

		showGrid2 = true;
		drawAltitude = (float) Math.toRadians(horizonOffset);
		viewRadius = -(float) Math.toRadians(4f) / skyModel.getZoom();

		focusController.setAltitude(drawAltitude);

		projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, baseFov * pixelScale * skyModel.getZoom());
		setConstantFactorsRenderScript(skyData.saturationScript);

		baseScale = projection.getPixelDistance(skyData.solarSystemArray.getRa(1), skyData.solarSystemArray.getDec(1));
		baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getRa(0), skyData.solarSystemArray.getDec(0));

		float scaleFactor2 = projection.getTargetScale();

		float newSize = clampFloat(LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), 0.2f * LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * scaleFactor2);
		constellationPaint.setTextSize(newSize);
		constellationNamePaint.setTextSize(newSize);
		cloudPaint.setTextSize(newSize);

		setStarArrayRenderParameters(skyData.saturationScript);

		starLayer.refreshTextures();
		if (atmosphereOn) {
			animationHandler.drawLighting();
		}
		starLayer.copyProjectedData();
		if (atmosphereOn) {
			animationHandler.copyBuffers();
		}

		updateExposure();
		updateAlphas();

		drawHandler.refreshProjection();

		drawPendingLayer(skyData.starArray);

		if (projection.isBelowCutoff() || !atmosphereOn2) {
			SymbolPainter.computeScale(projection);

			applyBrightness();

			updateMinorPlanets();
			refreshComets();

			updateSatellites();

			updateMeteorShowers();
		}

		setSelectedObject(skyData.equatorialGridArray, showEquatorialGrid);
		clearTrailB(skyData.horizontalGridArray, showHorizontalGrid);

		setSelectedObject(skyData.eclipticArray, showEcliptic);
		clearTrailA(skyData.localMeridianArray, showLocalMeridian);
		setSelectedObject(skyData.celestialEquatorArray, showCelestialEquator);
		clearTrailA(skyData.horizonArray, showHorizon);

		if (projection.isBelowCutoff() || !atmosphereOn2) {
			updatePosition();
			computeVisibleSet();
		}
		if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2) {
			constellationLayer.updateColorFilter(projection);
			setSelectedObject(skyData.galacticPlaneArray, showGalacticPlane);
			drawAnnotation(skyData.constellationLinesArray, showGrid);
			drawMarker(skyData.constellationNamesArray, focusIndex != 0);
		}
		drawHandler.updateColorFilter(projection);
		skyData.starArray.copyToTarget();
		focusController.setHighlightEnabled(highlightEnabled);

		starLayer.updateAttenuationColors();

		if (hasExtraLayer) {
			cloudLayer.readBack();
			cloudLayer.updateBuffers();
		}

		resetZoom();

		if (skyModel.getSelectedObject() != null && celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity()) {
			canvasHeight.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getVisibility(selectedIndex));
		}
		if (skyModel.getPendingObjects().size() > 0)
			onReset();
	}

	void setLandscapeType(LandscapeType newLandscape) {
		if ((animationHandler == null || landscapeType == null || !landscapeType.equals(newLandscape))) {
			this.landscapeType = newLandscape;
			animationHandler.attachRenderScript(skyData.renderScript, skyData.saturationScript);
			try {
				switch (newLandscape) {

					case LandscapeFreiburg:
						skyData.getRangeSmall().loadFile(context, "freiburg_schlossbergturm.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 468, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeLueneburg:
						skyData.getRangeSmall().loadFile(context, "lueneburg_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 324, 1, -(float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeTuetsberg:
						skyData.getRangeSmall().loadFile(context, "tuetsberg_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 454, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeAltenwalderHeide:
						skyData.getRangeSmall().loadFile(context, "altenwalderheide_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 424, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeSeppensen:
						skyData.getRangeSmall().loadFile(context, "seppensen_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 397, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeCaussols:
						skyData.getRangeSmall().loadFile(context, "caussols_observatory_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 385, 1, (float) Math.PI, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeConcordia:
						skyData.getRangeSmall().loadFile(context, "concordia_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 469, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeDreiSchwestern:
						skyData.getRangeSmall().loadResource(context, R.drawable.dreischwestern_s);
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 476, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeBlack:
						skyData.getRangeSmall().loadResource(context, R.drawable.landscape_black);
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 32, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeAugumented:
						skyData.getRangeSmall().loadResource(context, R.drawable.landscape_horizon);
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 32, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;

				}
			} catch (Exception e) {
				// fall back to the bundled landscape and tell the user
				TipOfTheDayDialog.newInstance(R.string.LandscapesUpdated,
						R.string.LandscapesUpdatedHelp, "LANDSCAPES_UPDATED").
						showIfNeeded(((AppCompatActivity) context).getSupportFragmentManager(), "LANDSCAPES_UPDATED",
								context,
								"LANDSCAPES_UPDATED");
				this.landscapeType = LandscapeType.LandscapeDreiSchwestern;
				skyData.getRangeSmall().loadResource(context, R.drawable.dreischwestern_s);
				animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 476, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
			}
			starLayer.updateLandscapeMask(animationHandler);
		}

	}

	@Override
	public void onItemChanged(DatePosition observer, boolean triggerRefresh) {
		Log.d("SkyView", "onDatePositionChanged");
		if (projection == null) {
			return;
		}
		// The elevation is saved and prefs are reapplied only while the flag is set and the
		// location really changed.
		if ((elevationFromLocation || isPinching) && !observer.isSameLocation(this.observer)) {
			SliderSetting.ObserverElevation.saveValue(prefs, observer.getGeoElevation());
			applyPreferences(prefs, "");
		}
		this.observer = observer.copy();
		setUpdateCelestialObjectManager(true);
		if (celestialObjectOverlay != null) {
			celestialObjectOverlay.updateSelection(context, observer, skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
		}

		getBrightestComets();

	}

	float clampFloat(float num, float min, float max) {

		return Math.min(Math.max(num, min), max);
	}

	void setMilkyWayType(MilkyWayType milkyWayType) {
		if (drawHandler == null || this.milkyWayType == null || !this.milkyWayType.equals(milkyWayType)) {
			this.milkyWayType = milkyWayType;
			switch (milkyWayType) {
				case CosmicBackground:
					skyData.getRangeMedium().loadFile(context, "microwave_background_planck_s.jpg");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0, 0, 0, 0);
					break;
				case MilkyWayHAlpha:
					skyData.getRangeMedium().loadFile(context, "milky_way_halpha_s.png");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0.03490658503988659, 6.736970912698112, 0.3141592653589793, -0.03316125578789226);
					break;
				case MilkyWayIRWise:
					skyData.getRangeMedium().loadFile(context, "milky_way_wise.png");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0, 0, 0, 0);
					break;
				case MilkyWayNearIR:
					skyData.getRangeMedium().loadFile(context, "allsky_2mass_s.png");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0, 0, 0, 0);
					break;
				case MilkyWayOptical:
					skyData.getRangeMedium().loadResource(context, R.drawable.map_eso_milkyway_6s);
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
					break;
				case MilkyWayOpticalExtremeHiRes:
					skyData.getRangeMedium().loadResource(context, R.drawable.milkyway_visible_huge3);
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
					break;

			}

		}
	}

	void getBrightestComets() {
		if (skyData != null && skyData.refreshIfMoved(context, observer)) {
			if(listenerA != null)
				listenerA.cancel(true);
			listenerA = new DatedCatalogLoadTask();
			listenerA.execute();

		}
	}

	void getBrightestMinorPlanets() {
		if (skyData != null) {
			if (drawEnabled) {
				if(listenerB != null)
					listenerB.cancel(true);
				listenerB = new DataLoadTask();
				listenerB.execute();
			}
		}
	}

	public float getCanvasHeight() {
		return canvasWidth;
	}

	public CelestialObjectPopupWindow getCelestialObjectPopupWindow() {
		return celestialObjectPopupWindow;
	}

	@Override
	public float getCurrentPixelScale() {
		return currentPixelScale;
	}

	public DatePosition getDatePosition() {
		return observer;
	}

	@Override
	public float getDiameterPixelsMoonSunStandard() {
		return diameterPixelsMoonSunStandard;
	}

	@Override
	public float getDisplayDensity() {
		return density;
	}

	public float getDrawAltitude() {
		return drawAltitude;
	}

	/**
	 * Measures the field of view along the horizontal center line of the canvas
	 * and returns its width and height in degrees.
	 */
	public float[] getFOV() {
		projection.projectPoint(0.0F, canvasWidth / 2, fovStartPoint);
		projection.projectPoint(frameCounter / 2, canvasWidth / 2, cachedAlpha);
		projection.projectPoint(frameCounter, canvasWidth / 2, deltaVector);
		float fov = CoordinateMath.centralAngleFloat(fovStartPoint[0], fovStartPoint[1], cachedAlpha[0], cachedAlpha[1])
				+ CoordinateMath.centralAngleFloat(deltaVector[0], deltaVector[1], cachedAlpha[0], cachedAlpha[1]);
		aspectRatio = (float) Math.sqrt(Math.pow((float) canvasWidth / frameCounter, 2.0) + 1.0);
		projection.setDiagonalFieldOfView(aspectRatio * fov);
		fovDegrees[0] = fov * 57.295776F;
		fovDegrees[1] = canvasWidth * 57.295776F * fov / frameCounter;
		projection.setFieldOfView(fovDegrees);
		return fovDegrees;
	}

	public Paint getMoonPaint() {
		return moonPaint;
	}

	public Coordinates getRADecCenterFOV() {
		return CelestialMath.computeTargetPoint(observer, centerRightAscension, skyModel.getProjectionCenter());
	}

	public float getRotationAngleDeg() {
		return rotationAngleDeg;
	}

	public ObjectPathRenderer getSkyPathDrawer() {
		return focusController;
	}

	public Paint getStarPaint() {
		return starPaint;
	}

	public Paint getSunPaint() {
		return sunPaint;
	}

	@Override
	public void onViewConfigured(CelestialObject selectedObject, DatePosition observer, boolean drawLandscape, SkyViewProjection newProjection, boolean drawEnabled, boolean showOwnMagneticField) {
		cachedAngle = -1;
	}

	int clampInt(int num, int min, int max) {
		return Math.min(Math.max(num, min), max);
	}

	void scheduleUpdate() {
		scheduleRedraw();
	}

    @Override
    public void onStateChanged(boolean locked) {
        if (this.skyModel.isLiveMode()) {
            return;
        }
        if (!locked || this.skyModel.getSelectedObject() == null) {
            this.awaitingSelection = false;
            return;
        }
        this.newLayoutState = new CenteringAnimation(this.skyModel) {
            @Override
            public void onFinished() {
                SkyView skyView = SkyView.this;
                skyView.dragging = false;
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
                .showIfNeeded(((androidx.appcompat.app.AppCompatActivity) this.context).getSupportFragmentManager(), "TimeChangeBarHelp2", this.context, "TimeChangeBarHelp2");
        pauseRendering();
        this.helpShown = true;
        this.skyModel.setTimeRunning(false);
    }

    public void disableTouch() {
        this.isFirstLayout = false;
    }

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
            float step = Math.max(1, Math.min(10, (int) (float) (40.0 / (Math.pow(this.skyModel.getZoom(), 1.5) + 2.0))));
            if (step > 5.0f && step < 10.0f) {
                step = 5.0f;
            } else if (step > 2.0f && step < 5.0f) {
                step = 2.0f;
            }
            float y = row;
            float projectX = this.projection.projectX(this.frameCounter / 2, y) * 57.29578f;
            int stepIndex = step > 1.0f ? (int) (Math.floor(projectX / step) % step) : (int) (projectX / step);
            if (previousStep > -999 && previousStep != stepIndex && Math.round(projectX) != 0) {
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                int width = this.frameCounter;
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
            if (!this.skyData.artificialSatelliteArray.isReady()) {
                return;
            }
            if (this.skyData.artificialSatelliteArray.getSelected()[i] || this.skyData.artificialSatelliteArray.getXyr()[(i * 4) + 3] >= 1.0f) {
                float[] xyr = this.skyData.artificialSatelliteArray.getXyr();
                int offset = i * 4;
                float max = Math.max(2.0f, xyr[offset + 2]);
                if (showLabel && !this.skyData.artificialSatelliteArray.getSelected()[i] && this.skyData.artificialSatelliteArray.getName()[i] != null) {
                    canvas.save();
                    float sx = this.scaleX;
                    float sy = this.scaleY;
                    float px = this.skyData.artificialSatelliteArray.getXyr()[offset];
                    int yIndex = offset + 1;
                    canvas.scale(sx, sy, px, this.skyData.artificialSatelliteArray.getXyr()[yIndex]);
                    TextLabelDrawer.drawScaledText(canvas, (max / 2.0f) + this.skyData.artificialSatelliteArray.getXyr()[offset], this.skyData.artificialSatelliteArray.getXyr()[yIndex], max, this.skyData.artificialSatelliteArray.getName()[i], 0.0f, paint, this.labelSize);
                    canvas.restore();
                }
                if (!drawGlow) {
                    return;
                }
                Paint glowPaint = this.starPaint2;
                alpha = (int) this.skyData.artificialSatelliteArray.getXyr()[offset + 3];
                glowPaint.setAlpha(Math.max(100, alpha));
                this.dstRect.set(this.skyData.artificialSatelliteArray.getXyr()[offset] - max, this.skyData.artificialSatelliteArray.getXyr()[offset + 1] - max, this.skyData.artificialSatelliteArray.getXyr()[offset] + max, this.skyData.artificialSatelliteArray.getXyr()[offset + 1] + max);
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
        if (this.hasArtificialSatellites && this.skyData.artificialSatelliteArray.isReady()) {
            if (!SatelliteFileLoader.isSatelliteDateNear(this.context, this.observer)) {
                return;
            }
            for (int i = 0; i < this.skyData.artificialSatelliteArray.getCapacity(); i++) {
                drawObjectIcon(canvas, i, true, this.showLabels, this.glowSize, this.milkyWayPaint, !this.skyData.artificialSatelliteArray.getSelected()[i]);
            }
        }
    }

    void clearCache() {
        updateObserverPosition();
        this.skyModel.setCenterFromPoint(this.skyData.solarSystemArray);
        this.projection.refresh();
        setUpdateCelestialObjectManager(true);
        this.skyData.solarSystemArray.updatePositions(this.observer);
        cacheBodyBitmap(this.observer, 0.3f, false, this.isGestureEnabled);
        cacheMarkerBitmaps(this.observer, false, this.isGestureEnabled);
        this.isGestureEnabled = false;
        this.skyData.solarSystemArray.updateView(this.highlightEnabled, this.centerRightAscension, (float) this.observer.getSinLatitude(), (float) this.observer.getCosLatitude());
        double altitude0 = this.skyData.solarSystemArray.getAltitude(0);
        double brightness0 = this.skyData.solarSystemArray.getMagnitude(0);
        double altitude1 = this.skyData.solarSystemArray.getAltitude(1);
        double brightness1 = this.skyData.solarSystemArray.getMagnitude(1);
        double rightAscension0 = this.skyData.solarSystemArray.getRa(0);
        double declination0 = this.skyData.solarSystemArray.getDec(0);
        double rightAscension1 = this.skyData.solarSystemArray.getRa(1);
        double declination1 = this.skyData.solarSystemArray.getDec(1);
        double computeTwilightScale = computeTwilightScale();
        double computeTimeScale = computeTimeScale();
        double secondFactor;
        if (this.atmosphereOn) {
            this.lastSunLatitude = Math.min(this.lastSunLatitude, this.animationHandler.sampleOpacity(this.skyData.solarSystemArray.getAzimuth(0), altitude0));
            secondFactor = this.animationHandler.sampleOpacity(this.skyData.solarSystemArray.getAzimuth(1), altitude1);
        } else {
            secondFactor = 1.0d;
        }
        this.lastSunLongitude = secondFactor;
        this.astroEngine.setAzimuths(this.skyData.solarSystemArray.getAzimuth(0), this.skyData.solarSystemArray.getAzimuth(1));
        this.astroEngine.updatePrimary(altitude0, brightness0, computeTwilightScale, this.lastSunLatitude);
        this.astroEngine.updateSecondary(altitude1, brightness1, computeTimeScale, this.lastSunLongitude);
        if (this.hasExtraLayer) {
            this.atmosphereModel.setAzimuths(this.skyData.solarSystemArray.getAzimuth(0), this.skyData.solarSystemArray.getAzimuth(1));
            this.atmosphereModel.updatePrimary(altitude0, brightness0, computeTwilightScale, this.lastSunLatitude);
            this.atmosphereModel.updateSecondary(altitude1, brightness1, computeTimeScale, this.lastSunLongitude);
            this.cloudLayer.readAlphas();
        }
        if (shouldUpdate("SkyColor")) {
            this.starLayer.updateColorGradient();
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
            infoOverlay.drawOverlay(canvas);
        }
        if (this.showFps) {
            canvas.drawText(Integer.toString(this.degreeScale) + "fps", this.frameCounter / 2, 20.0f, this.fpsPaint);
            double exposure = this.projection.getExposureTime() / 400.0d;
            canvas.drawText(exposure > 0.5d ? SkyFormatter.formatWithText(exposure, 1, "s") : "1/" + Integer.toString((int) (1.0d / exposure)) + "s", this.frameCounter / 2, this.fpsPaint.getTextSize() + 20.0f, this.fpsPaint);
        }
        this.animating = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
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
        super.onRestoreInstanceState(bundle.getParcelable("default"));
        if (this.celestialObjectPopupWindow != null) {
            this.celestialObjectPopupWindow.restoreState(bundle);
        }
        this.isInitialized = bundle.getBoolean("isLiveTime");
        this.awaitingSelection = bundle.getBoolean("objectLocked");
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
            this.frameCounter = (int) (w * 0.49f);
        }
        this.canvasWidth = h;
        this.gridWidth = (int) (this.frameCounter / 50.0f);
        float min = Math.min(h, this.frameCounter);
        float max = Math.max(this.canvasWidth, this.frameCounter);
        // density is the display density (getDisplayDensity); baseFov is the longer side times 0.45.
        this.density = this.baseScale4;
        this.aspectRatio = (float) Math.sqrt(Math.pow((float) h / this.frameCounter, 2.0d) + 1.0d);
        int height = this.canvasWidth;
        this.baseY = height / 2.0f;
        int width = this.frameCounter;
        this.baseX = width / 2.0f;
        this.canvasHeight.setSize(width, height);
        this.projection.setViewSize(this.frameCounter, this.canvasWidth);
        this.angleScale.setCenter(this.baseX, this.baseY);
        this.baseFov = max * 0.45f;
        // Angle in radians per pixel at zoom 1, so that a drag pans by the dragged angle.
        this.densityFactor = 1 / this.baseFov;
        this.overlayRenderer.setScreenSize(this.frameCounter, this.canvasWidth);
        this.centerPoint2.set(this.baseX, this.baseY);
        this.ephemerisA.init(this.context, this.frameCounter, this.canvasWidth, this.baseX, this.baseY);
        this.cometRenderer.init(this.context, this.frameCounter, this.canvasWidth, this.baseX, this.baseY);
        getLocalVisibleRect(this.clipRect);
        this.projection.updatePosition(this.skyModel.getProjectionCenter(), this.centerPoint2, this.baseFov * this.pixelScale * this.skyModel.getZoom());
        this.skyModel.setPositionArray(getFOV());
        this.currentPixelScale = this.projection.getProjectedScale();
        this.baseScale = this.projection.getPixelDistance(this.skyData.solarSystemArray.getRa(1), this.skyData.solarSystemArray.getDec(1));
        this.baseRadius = this.projection.getPixelDistance(this.skyData.solarSystemArray.getRa(0), this.skyData.solarSystemArray.getDec(0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isFirstLayout) {
            return false;
        }
        scheduleDelayedUpdate();
        float x = event.getX();
        if (this.scaleX < 0.0f) {
            x = this.frameCounter - x;
        }
        float y = event.getY();
        if (this.scaleY < 0.0f) {
            y = this.canvasWidth - y;
        }
        switch (event.getAction() & 255) {
            case 0:
                CenteringAnimation animation = this.newLayoutState;
                if (animation != null) {
                    animation.cancel();
                }
                if (this.layoutPanel != null) {
                    this.layoutPanel.stop();
                }
                this.tapDetector.onPointerMoved(x, y);
                this.fovStart = x;
                this.panSpeed = y;
                this.activePointer = 1;
                float[] screenPoint = new float[2];
                this.projection.unprojectPoint(0.0f, 1.5707964f, screenPoint);
                int direction = screenPoint[1] > this.panSpeed ? -1 : 1;
                float abs = Math.abs(this.projection.projectX(this.fovStart, this.panSpeed));
                this.observerLatitude = direction / (1.5707964f - (1.5707964f - abs < 0.001 ? 0.001f : abs));
                break;
            case 1:
                float projectX = this.projection.projectX(this.fovStart, this.panSpeed);
                if (!this.tapDetector.isTapped() && this.tapDetector.isStationary() && !this.isLoading && this.skyModel.getSelectedObject() != null) {
                    Snackbar snackbar = Snackbar.make(this,
                            this.context.getString(com.sollazo.mobileobservatorypro.R.string.UnselectObjectFirst), 0)
                            .setTextColor(getResources().getColor(com.sollazo.mobileobservatorypro.R.color.colorPrimary));
                    ((TextView) snackbar.getView().findViewById(com.sollazo.mobileobservatorypro.R.id.snackbar_text))
                            .setMaxLines(10);
                    snackbar.show();
                }
                if (!this.tapDetector.isTapped() && this.tapDetector.isStationary() && !this.awaitingSelection && !this.isLoading && this.skyModel.getSelectedObject() == null) {
                    if (projectX >= this.horizonTilt) {
                        cancelRedraw();
                        computeVisibleSet();
                        this.overlayRenderer.search(this.fovStart, this.panSpeed, this.currentPixelScale, false, false);
                        scheduleRedraw();
                    } else if (this.skyModel.getSelectedObject() != null) {
                        this.skyModel.selectObject(null, null);
                    }
                    this.activePointer = 0;
                }
                this.tapDetector.onTap();
                if (!this.skyModel.isLiveMode() && this.dragging) {
                    this.dragging = false;
                    this.zoomFactor = this.fovStart;
                    this.dimAlpha = this.panSpeed;
                    this.activePointer = 0;
                }
                registerThrottles();
                return true;
            case 2:
                if (!this.tapDetector.isLongPress()) {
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
                    float pinchDistance = getPinchDistance(event);
                    if (pinchDistance > 10.0f) {
                        float pow = (float) (this.pinchStartZoom * Math.pow(pinchDistance / this.brightnessScale, 1.0d));
                        this.tapDetector.addDistance(x - this.zoomFactor, y - this.dimAlpha);
                        this.azimuthOffset = pow - this.lastZoomDrag;
                        this.zoomFactor = this.fovStart;
                        this.dimAlpha = this.panSpeed;
                        this.skyModel.setZoom(pow, true, false, true);
                        return true;
                    }
                }
                if (this.skyModel.isLiveMode()) {
                    return true;
                }
                this.fovStart = x;
                this.panSpeed = y;
                float deltaX = x - this.zoomFactor;
                this.dragDeltaX = deltaX;
                float deltaY = y - this.dimAlpha;
                this.dragDeltaY = deltaY;
                this.tapDetector.addDistance(deltaX, deltaY);
                if (this.activePointer == 1 && !this.tapDetector.isStationary()) {
                    this.dragging = true;
                    this.autoRefresh = false;
                    this.skyModel.setProjection(-this.observerLatitude * this.dragDeltaX * this.densityFactor / this.skyModel.getZoom(), this.dragDeltaY * this.densityFactor / this.skyModel.getZoom(), 0.0d);
                }
                break;
            case 5:
                this.brightnessScale = getPinchDistance(event);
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
        this.zoomFactor = this.fovStart;
        this.dimAlpha = this.panSpeed;
        return true;
    }

    /**
     * @param canvas Canvas to be drawn at
     * @param buffer Data to draw
     */
    void drawCelestialLabel(Canvas canvas, StarBuffer buffer, String label, boolean visible, Paint paint, boolean showText) {
        if (!visible) return;
        int size = buffer.getSize();
        float text_size = paint.getTextSize() * label.length();
        boolean flag = false;
        for (int i = 0; i < size - 1; i++) {
            // Skip segments with an invisible end
            if (!buffer.isVisible(i) || !buffer.isVisible(i + 1)) continue;
            canvas.drawLine(buffer.getX(i), buffer.getY(i), buffer.getX(i + 1), buffer.getY(i + 1), paint);
            if (!(showLabels && showText && !flag))
                continue;
            if (!buffer.hasRadius(i) || buffer.getX(i) >= frameCounter - 0.5f * text_size) {
                continue;
            }
            // Draw the label once, rotated along the line
            canvas.save();
            float dx = buffer.getX(i + 1) - buffer.getX(i);
            float dy = buffer.getY(i + 1) - buffer.getY(i);
            float f = (float) (Math.acos(Math.abs(dx) / Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0))) * 57.29577951308232);
            if (buffer.getX(i) < buffer.getX(i + 1)) f = -f;
            if (buffer.getY(i) < buffer.getY(i + 1)) f = -f;
            canvas.rotate(f, buffer.getX(i), buffer.getY(i));
            canvas.scale(scaleX, scaleY, buffer.getX(i), buffer.getY(i));
            canvas.drawText(label, buffer.getX(i), buffer.getY(i) - 0.2f * paint.getTextSize(), paint);
            canvas.restore();
            flag = true;
        }
    }

    public void pause() {
        this.onResumeAction = null;
        this.wasLiveMode = skyModel.isLiveMode();
        this.pauseRendering();
        hideQuickPopup();
        this.releaseResources();
        this.overlayRenderer.cancelSearch();
        if (this.refreshTask != null) this.refreshTask.cancel(true);


        SoundScapeManager s = this.soundScape;
        if (s != null) s.unregisterPlayer();

        this.orientationTracker.stop();

        this.isRunning = false;
        this.helpShown = false;
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);

        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.dismissPopup();
            celestialObjectPopupWindow.clearListeners();
            celestialObjectPopupWindow.onPause();
        }
    }

    public void resume() {
        prefs.registerOnSharedPreferenceChangeListener(this);
        clearCacheEntries();
        isAnimating = true;
        isGestureEnabled = true;
        isRunning = true;
        lastDate = null;
        updateObserverPosition();
        skyData.solarSystemArray.updateView(highlightEnabled, centerRightAscension, (float) observer.getSinLatitude(), (float) observer.getCosLatitude());

        // Load artificial satellites and minor planets if they are not ready yet
        if (hasArtificialSatellites && !skyData.artificialSatelliteArray.isReady()) {
            skyData.startBackgroundLoad(context);
        }
        if (drawEnabled && !skyData.minorPlanetArray.isReady()) {
            skyData.loadMinorPlanets(context, false);
        }

        applyPreferences(prefs, "");
        onPairChanged(skyModel.isLiveMode(), false);

        if (celestialObjectPopupWindow != null) {
            celestialObjectPopupWindow.addListener(this::updateSafely);
            celestialObjectPopupWindow.onResume();
        }
        if (!isLoading) observer = skyModel.getDateTime().copy();
        if (skyModel != null && savedZoom != -1 && hasSavedView && restoreViewOnResume && onResumeAction == null) {
            skyModel.setZoom(savedZoom, true, true, true);
            skyModel.setProjectionCenter(savedCenterX, savedCenterY, 0.0, true);
        }
        onItemChanged(observer, false);
        // The cache is cleared in a task posted to the UI thread so resuming does not block on it.
        mainHandler.post(this::clearCache);
        onDataReady(skyModel.getSelectedObject());
        skyModel.notifyObjectSelected();
        resumeRendering();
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
     * Reloads every display setting from prefs. prefKey names the changed key, and an empty
     * string means a full reload. A null key or a missing model does nothing. Integer.parseInt
     * throws on a non-numeric stored label mode.
     */
    void applyPreferences(SharedPreferences prefs, String prefKey) {
        if (prefKey == null || skyModel == null) return;

        int timeStep = prefs.getInt(TimeSliderView.preferenceKey, 0);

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
        atmosphereFlag = prefs.getBoolean("preferenceShowMilkyWay", true);
        showGalacticPlane = prefs.getBoolean("preferenceShowGalacticPlane", false);
        showStarLabels = prefs.getBoolean("preferenceShowStarLabels", true);
        showDeepSkyLabels = prefs.getBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), true);
        hasItems = prefs.getBoolean("preferenceShowMeteorShowers", true);
        showMeteorShowerLabels = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);
        showDeepSky = prefs.getBoolean("preferenceShowDeepSky", true);
        alwaysShowFaintDeepSky = prefs.getBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false);
        showStars = prefs.getBoolean(BooleanSetting.ShowStars.getKey(), true);
        showStarLabels = prefs.getBoolean(BooleanSetting.ShowStarsLabels.getKey(), true);
        starsMagnitudeLimit = SliderSetting.StarsMagnitudeLimit.getValue(prefs);
        deepSkyLabelMode = Integer.parseInt(prefs.getString("preferenceSetDeepSkyLabels", "2"));
        showVariableStars = prefs.getBoolean("preferenceShowVariableStars", false);
        showBinaryStars = prefs.getBoolean("preferenceShowBinaryStars", false);
        dataSet = FlareElementFactory.create(showVariableStars);
        deepSkyRenderer = MarkerRendererFactory.create(showBinaryStars);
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
        atmosphereEnabled = atmosphereActive;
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
        if (!showAtmosphere) {
            hideStarsDuringDay = false;
        } else {
            hideStarsDuringDay = !prefs.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);
        }
        float starSize = SliderSetting.AbsoluteStarSize.getValue(prefs);
        TypedValue magnitudeFactorValue = new TypedValue();
        getResources().getValue(com.sollazo.mobileobservatorypro.R.dimen.AbsoluteStarSizeFactor, magnitudeFactorValue, true);
        starSize *= magnitudeFactorValue.getFloat();
        float relativeStarSize = SliderSetting.RelativeStarSize.getValue(prefs);
        float lightPollution = SliderSetting.LightPollution.getValue(prefs);
        float hazeBrightness = SliderSetting.HazeBrightness.getValue(prefs);
        float starFieldDepth = SliderSetting.StarFieldDepth.getValue(prefs);
        float exposureCompensation = SliderSetting.ExposureCompensation.getValue(prefs);
        elevationFromLocation = prefs.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
        observerElevation = elevationFromLocation ? observer.getGeoElevation() : SliderSetting.ObserverElevation.getValue(prefs);
        astroEngine.setElevation(observerElevation);
        atmosphereModel.setElevation(observerElevation);
        angleScale.setAngles(
                SliderSetting.TelradCircle1.getValue(prefs),
                SliderSetting.TelradCircle2.getValue(prefs),
                SliderSetting.TelradCircle3.getValue(prefs));
        angleScale.setVisible(prefs.getBoolean("PREFERENCE_SHOW_TELRAD", false));
        showQuickPopup = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (!showQuickPopup) {
            hideQuickPopup();
        } else {
            displayQuickPopup();
        }
        astroEngine.setPollution(lightPollution / 10f);
        astroEngine.setHaze(hazeBrightness);
        atmosphereModel.setPollution(lightPollution / 10f);
        atmosphereModel.setHaze(hazeBrightness);
        scaleX = prefs.getBoolean(BooleanSetting.FlipX.getKey(), false) ? -1 : 1;
        scaleY = prefs.getBoolean(BooleanSetting.FlipY.getKey(), false) ? -1 : 1;
        showArtificialSatellites = prefs.getBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
        showDisplayInformation = prefs.getBoolean("preferenceShowDisplayInformation", true);
        naturalView = prefs.getBoolean("PREFERENCE_NATURALVIEW", false);
        overrideActive = false;
        dragSensitivity = 1;
        if (!showLandscape || !showAtmosphere) {
            naturalView = false;
        }
        // Forces a plain-sky look. This runs after all prefs are read, so these values win
        // over the stored ones until natural view is turned off.
        if (naturalView) {
            showConstellationLines = false;
            showBinaryStars = false;
            showVariableStars = false;
            dataSet = FlareElementFactory.create(false);
            deepSkyRenderer = MarkerRendererFactory.create(showBinaryStars);
            showCelestialEquator = false;
            showEcliptic = false;
            showDeepSky = false;
            showStars = true;
            starsMagnitudeLimit = 15.0F;
            showConstellationArts = false;
            showHorizontalGrid = false;
            showEquatorialGrid = false;
            showCelestialEquator = false;
            hasItems = false;
            showArtificialSatellites = true;
            atmosphereFlag = true;
            showHorizon = false;
            showLocalMeridian = false;
            showLabels = false;
            hideStarsDuringDay = true;
            showSunMoonTrueSize = true;
            realisticMoonBrightness = true;
            angleScale.setVisible(false);
            scaleX = 1.0F;
            scaleY = 1.0F;
        }
        if (projection != null) {
            projection.setAlwaysShowFaintDeepSky(alwaysShowFaintDeepSky);
            projection.setStarSize(context, starSize);
            projection.setSizeFactor(relativeStarSize);
            projection.setLightPollution(lightPollution / 10f);
            projection.setHideStarsDuringDay(hideStarsDuringDay);
            projection.setZoomExponent(starFieldDepth);
            projection.setExposureCompensation(exposureCompensation);
            projection.refresh();
            projection.setScale(scaleX, scaleY);
            projection.setMagnitudes(starsMagnitudeLimit,
                    skyModel.getMagnitudeLimitStars(),
                    skyModel.getLabelLimitStars(),
                    skyModel.getMagnitudeLimitDeepSky());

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
        if (!isLoading) soundScapeEnabled = prefs.getBoolean("preferenceSoundScape", false);
        if (prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey()) || prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey()) || prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey()) || prefKey.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey())) {
            skyData.startBackgroundLoad(context);
        }
        if (prefKey.length() == 0 || prefKey.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey()) || prefKey.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey()) || prefKey.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
            updateTextSizes();
        }
        clearCacheEntries();
        if (prefKey.length() == 0 || prefKey.equals(SliderSetting.LightPollution.getKey()) || prefKey.equals(SliderSetting.ObserverElevation.getKey()) || prefKey.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey()) || prefKey.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()) || prefKey.equals(SliderSetting.HazeBrightness.getKey())) {
            cachedAngle = -1000;
            onItemChanged(observer, false);
        }
    }

    void drawLines(Canvas canvas, NamedPairTable buffer, boolean visible, Paint paint) {
        if (!visible) return;
        int size = buffer.getSize();

        for (int i = 0; i < size - 1; i += 2) {
            if (buffer.getPositions()[4 * i + 3] > 0 && buffer.getPositions()[4 * i + 7] > 0) {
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
        antialiasEnabled = cardboardMode = cardboard;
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
        shader.setCosElevation((float) Math.cos(projection.getPosition().getLatitude()));
        shader.setSinElevation((float) Math.sin(projection.getPosition().getLatitude()));
        shader.setCenterAzimuth((float) projection.getPosition().getLongitude());
        shader.setCosRotation((float) Math.cos(projection.getPosition().getNode()));
        shader.setSinRotation((float) Math.sin(projection.getPosition().getNode()));
        shader.setHalfWidth(projection.getViewWidth() / 2.0f);
        shader.setBrightnessLimit(brightnessLimit);
        shader.setTiltOffset(atmosphereActive ? projection.getTiltOffset() : 0);
        shader.setMagnitudeScale((float) projection.getMagnitudeScale());
        shader.setStarScale(projection.getPixelScale() * drawScale);
        shader.setWidth(viewWidth);
        shader.setHeight(viewHeight);
    }

    void setConstellationLabels(int labelMode) {
        this.constellationLabelMode = labelMode;
    }

    public void setDeepSkyImageOrientationTool(ImageOrientationTool t) {
        SymbolPainter.orientationTool = t;
        t.setParameters(0, 1000, 0, 0, 255);
        t.setParameters(0, 1000, 0, 0, 255);
        this.onOrientationChanged(0, 1000, 0, 0, 255);
    }

    public void setFOV(float f) {
        this.skyModel.setZoom(3282.806f * this.frameCounter / (f * 832.f), true, true, true);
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
        centerPoint.set(this.viewWidth / 2, this.viewHeight / 2);
        getFOV();
        if (projection.getFovDegrees()[0] == 0) skyModel.setPositionArray(fovDegrees);
        else skyModel.setPositionArray(projection.getFovDegrees());
        skyModel.setZoom(projection.getZoom(), false, true, true);
        currentPixelScale = projection.getPixelScale();
        baseScale = projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1));
        baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
    }

    public void setShowAtmosphere(boolean enabled) {
        boolean finalEnabled = atmosphereOn && enabled;
        this.atmosphereOn2 = finalEnabled;
        showAtmosphere = finalEnabled;
        atmosphereActive = finalEnabled;
        atmosphereVisible = finalEnabled;
        projection.setFovAdjusted(finalEnabled);
        highlightEnabled = finalEnabled;

        // atmosphereEnabled is only cleared here; applyPreferences sets it again from the
        // atmosphere state, and the other views from their own settings.
        if (!atmosphereActive) {
            atmosphereEnabled = false;
        }

        projection.setShowStars(finalEnabled);

        if (highlightEnabled) {
            skyData.setRenderer(com.sollazo.mobileobservatorypro.ObjectCoordinatesManager.fallbackRenderer);
        } else {
            skyData.setRenderer(com.sollazo.mobileobservatorypro.ObjectCoordinatesManager.defaultRenderer);
        }
        astroEngine.setShowAtmosphere(finalEnabled);
        atmosphereModel.setShowAtmosphere(finalEnabled);
    }

    public void setShowConstellationArts(boolean enabled) {
        constellationArtsVisible = enabled;
    }

    public void setShowLandscape(boolean enabled) {
        atmosphereOn = enabled;
        showAtmosphere = enabled;
        projection.setUseLabelSize(enabled);
        if (!enabled) {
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

    void setShowMinorPlanetsAndComets(boolean minorPlanets, boolean comets) {
        showMinorPlanets = minorPlanets;
        showComets = comets;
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
        int NLabels = cometArray.getSize();
        for (int i = 0; i < NLabels; i++) {
            if (cometArray.getPositions()[i * 4 + 3] > 0) {
                canvas.save();
                canvas.scale(scaleX, scaleY, cometArray.getX(i), cometArray.getY(i));
                canvas.rotate(glowSize, cometArray.getX(i), cometArray.getY(i));
                canvas.drawText(cometArray.getLocalizedName(i, focusIndex),
                        cometArray.getX(i), cometArray.getY(i), cometPaint4);
                canvas.restore();
            }
        }
    }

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

    public void linkSkyListeners() {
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
        for (Throttle t : autoThrottles.values()) t.reset();
    }

    public void applyPreferences() {
        applyPreferences(prefs, "");
    }

    void computeVisibleSet() {
        try {
            overlayRenderer.reset();

            // stars
            drawFilteredMarkers(skyData.starArray);

            drawPlanetMarkers();

            if (!projection.isBelowCutoff() && atmosphereOn2) {
                // nothing
            } else {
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

    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            skyData.loadCatalogSubset(context, fastMode ? 1000 : 5);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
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
        protected void onCancelled() {
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
            }
        }

        @Override
        protected void onCancelled() {
            overlayRenderer.reset();
        }
    }

    class Throttle {
        final double minInterval;
        long lastTime = 0;

        Throttle(double interval) {
            minInterval = Math.max(0.03, interval);
        }

        void reset() {
            lastTime = 0;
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

    private class StarUpdateTask
            extends AsyncTask<Void, Void, StarCatalog> {
        /** Selected star keys gathered in the background. */
        private ArrayList<String> pendingKeys;
        /** Star entries gathered in the background. */
        private Map<String, StarCatalog> pendingMaps;

        @Override
        protected StarCatalog doInBackground(Void... params) {
            skyData.starDatabase.applyRenderSettings(centerRightAscension, (float) observer.getSiderealTime(), (float) observer.getLatitude(), (float) Math.sin(skyModel.getProjectionCenter().getDeclination()), (float) Math.cos(skyModel.getProjectionCenter().getDeclination()), (float) skyModel.getProjectionCenter().getRightAscension(), projection.getSizeFactor() / 2.0F, brightnessLimit, projection.getCenter().x, projection.getCenter().y, projection.getViewRotation(), (float) Math.cos(projection.getPosition().getLatitude()), (float) Math.sin(projection.getPosition().getLatitude()));
            skyData.starDatabase14.applyRenderParameters(centerRightAscension, (float) observer.getSiderealTime(), (float) observer.getLatitude(), (float) Math.sin(skyModel.getProjectionCenter().getDeclination()), (float) Math.cos(skyModel.getProjectionCenter().getDeclination()), (float) skyModel.getProjectionCenter().getRightAscension(), projection.getSizeFactor() / 2.0F, brightnessLimit, projection.getCenter().x, projection.getCenter().y, projection.getViewRotation(), (float) Math.cos(projection.getPosition().getLatitude()), (float) Math.sin(projection.getPosition().getLatitude()));

            skyData.starDatabase.refreshSelection(observer);
            skyData.starDatabase14.update(projection.getMinSize(), observer);
            if (skyData.starDatabase.getSelectedKeys().size() > 0) {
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
                if (skyData.starDatabase.getSelectedKeys().size() > 0) {
                    labelBufferAlt.mergeStars(pendingMaps, pendingKeys);
                    labelBufferAlt.copyToDisplay(highlightEnabled);
                }
                if (labelBufferAlt != null && skyData.starDatabase.getSelectedKeys().size() > 0) {
                    labelBuffer.copyFrom(labelBufferAlt);
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            setStarArrayRenderParameters(skyData.saturationScript);

        }
    }

    /**
     * A screen whose smaller side is at least 600 dp counts as a tablet.
     */
    @Override
    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
