package com.sollazo.skyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.preference.PreferenceManager;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.StarObject;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereModel;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.draw.AngleScale;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.GlowRenderer;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;
import com.sollazo.mobileobservatorypro.tools.TapDetector;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SkyView extends RelativeLayout
        implements com.sollazo.mobileobservatorypro.callbacks.ToggleListener,
        com.sollazo.mobileobservatorypro.callbacks.PairToggleListener,
        ItemChangeListener, com.sollazo.mobileobservatorypro.callbacks.DisplayInfo,
        com.sollazo.mobileobservatorypro.callbacks.ZoomListener,
        com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener,
        SelectionListener,
        SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener,
        com.sollazo.mobileobservatorypro.callbacks.StateListener, Marker,
        com.sollazo.mobileobservatorypro.callbacks.DataListener, TimeSliderView.TimeSliderListener, com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener,
        ImageOrientationTool.OrientationListener {
    public static float baseScale2;
    private static float baseScale3;
    static final int HIGHLIGHT_COLOR = Color.argb(200, 255, 100, 50);
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    DatePosition datePosition;
    private Bitmap cachedBitmap;
    private Bitmap cachedBitmap2;
    int frameCount;
    DatePositionModel skyModel;
    private int layerIndex;
    protected float viewRotation;
    float zoomFactor;
    protected final float minZoom = 0.5f;
    protected final float maxZoom = 1.0f;
    private final float originAngle = 0.0f;
    /**
     * The compass angles are converted to radians once, so the drawing code does not convert them
     * on every frame.
     */
    private final float angle45Rad = (float) Math.toRadians(45);
    private final float angle90Rad = (float) Math.toRadians(90);
    private final float angle135Rad = (float) Math.toRadians(135);
    private final float angle180Rad = (float) Math.toRadians(180);
    private final float angle225Rad = (float) Math.toRadians(225);
    private final float angle270Rad = (float) Math.toRadians(270);
    private final float angle315Rad = (float) Math.toRadians(315);
    /**
     * There are three field-of-view steps, filled in elsewhere.
     */
    protected final float[] fovSteps = new float[3];
    final int colorSteps = 0;
    final int modeOne = 1;
    final int modeTwo = 2;
    /**
     * The three colours form a fade from fully transparent white to a faint light blue at alpha
     * 30.
     */
    protected final int[] gradientColors = new int[]{
            Color.argb(0, 255, 255, 255), // Transparent
            Color.argb(0, 150, 200, 255), // Transparent light blue
            Color.argb(30, 150, 200, 255) // Semi-transparent light blue
    };
    public float scaleFactor = 1.0f;
    /**
     * -999 cannot arise as a real angle here. It makes the first comparison against a computed
     * angle fail, which forces an initial recompute.
     */
    float cachedAngle = -999.0f;
    final PointF centerPoint2 = new PointF();
    /**
     * -99 serves the same purpose: no real index equals it on the first pass.
     */
    int lastIndex = -99;
    /**
     * The -999 sentinels for the Julian day and the latitude make sure the first frame is always
     * treated as changed.
     */
    double lastJulianDay = -999;
    double lastLatitude = -999;
    float brightnessLimit = 0.0f;
    /**
     * There is one slot per body angle, eleven in total, indexed by position.
     */
    final float[] planetAngles = new float[11];
    protected float[] cachedCoords = new float[2];
    DatePosition lastLabel = null;
    private float[] screenCoords = new float[2];
    boolean isAnimating = false;
    boolean showGrid2 = true;
    float glowSize = 0.0f;
    private boolean isLandscape = false;
    private boolean isPaused3 = false;
    boolean dirtyFlag = false;
    boolean showConstellations = false;
    boolean isFlipped = true;
    boolean isPinching2 = false;
    boolean drawAll = false;
    boolean showMoon = false;
    boolean atmosphereFlag = true;
    boolean drawNames = true;
    boolean showDeepSky3 = true;
    boolean showConstellations2 = false;
    boolean showGrid3 = true;
    boolean hasItems = true;
    boolean showDeepSky = false;
    boolean brightnessEnabled = true;
    boolean showDetailedNames = true;
    boolean showMilkyWay = false;
    boolean atmosphereVisible = true;
    int labelMode = 2;
    int labelMode2 = 2;
    int currentSize = 2;
    boolean showCompass = true;
    int focusIndex = 2;
    boolean showGrid = true;
    boolean showFps = true;
    boolean constellationArtsVisible = false;
    boolean fastMode = false;
    boolean needsRefresh = false;
    boolean showDeepSky2 = false;
    boolean fullDetailMode = true;
    boolean pendingFlag = true;
    boolean showDateLine = true;
    private boolean atmosphereLocked = true;
    boolean atmosphereActive = true;
    boolean highlightEnabled = true;
    boolean hideInfoText = false;
    boolean isPinching = false;
    boolean invertBrightness = false;
    float fovDegrees2 = 100f;
    float panX = 0.0f;
    float horizonOffset = 0.0f;
    float horizonTilt = 0.0f;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    boolean flipX = true;
    boolean atmosphereOn = true;
    boolean atmosphereOn2 = true;
    boolean isDragging = true;
    protected float dimFactor = 7.0f;
    float brightness = 20.0f;
    float horizonOffset2 = 15.0f;
    final PointF centerPoint = new PointF();
    int activePointer = 0;
    protected boolean isFrozen = false;
    private final boolean useFastPath = true;
    /**
     * Ten icon slots. This is one fewer than planetAngles, so a shared index must stay below 10
     * when it is used for icons.
     */
    protected Bitmap[] planetIcons = new Bitmap[10];
    /**
     * The field holds the running SDK level, so drawing can branch on platform capabilities
     * without querying Build again.
     */
    protected int renderMode = Build.VERSION.SDK_INT;
    final StarObject labelRenderer = new StarObject();
    protected float tiltAngle = (float) Math.toRadians(5.0);
    protected float tiltOffset = 0;
    protected final float[] fovDegrees = new float[2];

    int lineAlpha = 80;
    final SkyBrightnessLayer starLayer = new SkyBrightnessLayer();
    final AdditiveMeshLayer cloudLayer = new AdditiveMeshLayer();
    private int minStarSize = 50;
    int labelAlpha = 80;

    final SkyGlowDrawer constellationLayer = new SkyGlowDrawer();
    final SkyFilterDrawer drawHandler = new SkyFilterDrawer();
    final SkyLightingDrawer animationHandler = new SkyLightingDrawer();

    private final StringBuilder textBuilder = new StringBuilder();
    boolean isReady = true;

    private final HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    protected boolean isReady2 = true;
    protected boolean antialiasEnabled = false;

    protected Bitmap backgroundBitmap = null;
    boolean atmosphereEnabled = true;
    private boolean isInitialized = true;
    boolean hasExtraLayer = false;
    boolean isSearching = false;
    protected boolean drawEnabled = false;
    protected boolean hasArtificialSatellites = false;
    protected FlareElement dataSet = new FlareElement();
    protected MarkerRenderer deepSkyRenderer = new MarkerRenderer();

    private final Bitmap cursorBitmap = null;
    private final Bitmap blankBitmap = null;
    private final IntBuffer pixelBuffer = null;
    private final IntBuffer pixelBuffer2 = null;

    private final StarCatalog labelBuffer = new StarCatalog();

    protected final Coordinates colorLayer = new Coordinates();

    protected final Coordinates moonPosition = new Coordinates();

    final LensFlare ephemerisA = new LensFlare();
    final LensFlare cometRenderer = new LensFlare();

    long lastFrameTime2 = 0;
    float frameRate = 1.0f;
    private final Handler mainHandler = new Handler();
    protected boolean isAttached = true;
    boolean animating = true;
    Coordinates lastTimeSnapshot = new Coordinates();
    boolean hasSavedState = false;
    final boolean allowTilt = true;
    private boolean isPaused2 = true;
    protected long frameDelay = 10;
    private double dragSensitivity = 1;
    long lastFrameTime = 0;
    final OrientationTracker.OrientationListener geoLocation = new OrientationTracker.OrientationListener() {
        @Override
        public void onOrientationChanged(float altitude, float orientation, float pitch, c.c.a.b.c_2 state) {
            // Orientation and pitch are negated before they reach the projection, so the sensor's
            // sign convention lines up with the direction of the sky view.
            skyModel.setProjectionCenter(altitude, -orientation, -pitch, false);
            // glowSize holds the negated pitch in degrees. For example, a pitch of -0.5 rad
            // becomes about 28.6.
            glowSize = (float) Math.toDegrees(-pitch);
        }
    };
    float labelRadius = 0.0f;
    boolean awaitingSelection = false;
    float minorFovLimit = 0.0f;
    /**
     * Throttles are looked up by name, and registerThrottles fills this map during construction
     * before any drawing.
     */
    final HashMap<String, Throttle> autoThrottles = new HashMap<>();
    protected boolean isBusy = false;
    float touchDownX = -1.0f;
    float touchDownY = -1.0f;
    float touchDownZ = -1.0f;
    DatePosition selectedSky = null;
    boolean isDirty = false;
    EventRecorder skyState = new EventRecorder();

    float[] fovStartPoint = new float[2];

    float[] cachedAlpha = new float[2];

    float[] deltaVector = new float[2];

    /**
     * Just under 0.5, so two zoom steps stay slightly below a full unit.
     */
    final float zoomStep = .49f;
    float drawScale = 1;
    int degreeScale = 0;

    final Coordinates pendingPoint = new Coordinates();
    private final Coordinates cachedPoint = new Coordinates();

    private Coordinates currentLocation = new Coordinates();

    private final StarCatalog labelBufferAlt = new StarCatalog();
    final float[] alphaArray = new float[10];

    private final ColorMatrix colorMatrix = new ColorMatrix();
    ColorMatrix colorMatrix2 = new ColorMatrix();
    protected final Rect srcRect = new Rect();
    protected final RectF dstRect = new RectF();
    protected HashSet<Integer> drawnCells = new HashSet<>();
    protected final int maxVisible = 50;
    protected int gridWidth = 0;
    private final Rect bitmapRect = new Rect();
    private final RectF clipRectF = new RectF();
    private final ArrayList<Integer> layerOrder = new ArrayList<>();

    private final GlowRenderer glowCache = new GlowRenderer();
    private final PointF tempPoint = new PointF();
    String currentTimeText = null;
    private volatile boolean isPaused = false;
    private final Handler uiHandler = new Handler();
    protected Handler delayHandler = new Handler();
    protected final Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // The check avoids a second setFullScreen(true) when full screen is already on, so
            // repeated firing of this runnable has no extra effect.
            if (!skyModel.isFullScreen())
                skyModel.setFullScreen(true);
        }
    };
    protected boolean autoRefresh = true;
    protected float autoRotateSpeed = 0;
    protected boolean trackingEnabled = true;
    /**
     * Starting at 1.0 means any first Sun position that differs from (1, 1) is treated as new.
     */
    private double lastSunLatitude = 1.0;
    private double lastSunLongitude = 1.0;
    private final HashMap<Integer, Long> cacheTimestamps = new HashMap<>();
    private DeepSkyLoadTask listenerA = null;
    private DataLoadTask listenerB = null;
    boolean isLoading = false;
    boolean isFirstLayout = true;
    final Context context;
    final Resources resources;
    final AtmosphereParams astroEngine;
    final AtmosphereModel atmosphereModel;

    @SuppressLint("NewApi")
    public SkyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        resources = context.getResources();

        astroEngine = new AtmosphereParams(context);
        atmosphereModel = new AtmosphereModel(context);

        baseScale3 = ScreenMetrics.getDensityScale(context);
        baseScale4 = context.getResources().getDisplayMetrics().density;
        // Using the smaller screen side keeps the derived scales the same in portrait and
        // landscape. For example, a 1080 x 2340 screen gives minDim = 1080.
        float minDim = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        // For minDim = 1080 this gives 2.5 / 1080 ≈ 0.00231 per pixel.
        scalePixelSize = 2.5f / minDim;
        baseScale = baseScale4;
        if (minDim > 1000.0f) {
            baseScale = baseScale4 / 2.0f;
        }
        baseScale = 1.0f;
        // For minDim = 1080 this gives baseScale2 = 2.16, which makes the text size of
        // darkRedPaint 2.16 * 20 ≈ 43.2 px.
        baseScale2 = minDim / 500;
        // This must run in the constructor so that the throttle map is populated before the first
        // frame asks for an entry.
        registerThrottles();
        Display mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        orientation = 0;
        // getRotation returns 0 to 3. A value of 1 marks the view as landscape, and 3 sets
        // isPaused3. Rotations 0 and 2 leave both flags false.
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
        // RelativeLayout is a ViewGroup, and ViewGroups skip onDraw by default. Without this call
        // none of the sky would be painted.
        setWillNotDraw(false);
        labelOffsetX = 15;
        // The offset scales with screen density. For example, 15 * 2.75 = 41.25 px.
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
        // The ADD transfer mode sums colour channels, so overlapping star glows brighten each
        // other instead of the later one covering the earlier.
        starPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        haloPaint = new Paint();
        haloPaint.setStyle(Style.STROKE);
        haloPaint.setStrokeWidth(1);
        haloPaint.setAntiAlias(true);
        // The halo uses additive blending as well, so rings add light to what is already drawn
        // underneath.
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
        darkRedPaint.setTextSize(baseScale2 * 20);
        darkRedPaint.setTextAlign(Align.CENTER);

        satellitePaint = new Paint();
        satellitePaint.setStrokeWidth(1);
        satellitePaint.setAntiAlias(true);
        satellitePaint.setStyle(Style.STROKE);
        satellitePaint.setColor(Color.argb(255, 255, 255, 255));



        // The text sizes are set only after every Paint has been created, because the call
        // configures those objects.
        updateTextSizes();

        // Colours are applied after the sizes, to the same Paint instances, so this call must stay
        // after all of the Paint constructions.
        setPaintColors();

        skyData = ObjectCoordinatesManager.getInstance(context, null);

        clipRect = new Rect();

        // AngleScale receives fillPaint and cometPaint3 after their colours have been set above.
        angleScale = new AngleScale(fillPaint, cometPaint3);

        locationHelper = new OrientationTracker(true);

        if (backgroundBitmap == null) {
            // A bundled image is shown straight away, so the Sun has a picture before the
            // downloaded image replaces it.
            backgroundBitmap = BitmapUtils.decodeResource(context.getResources(), com.sollazo.mobileobservatorypro.R.drawable.raw_sun);
            // The placeholder is cropped with the same circle and colour-matrix steps as the
            // downloaded image, so the switch between the two is not visible as a change in style.
            backgroundBitmap = BitmapEffects.cropToCircle(backgroundBitmap, 120);
            backgroundBitmap = BitmapEffects.applyColorMatrix(backgroundBitmap, .6f, 20.0f);
            // During construction the popup is normally still null. This pushes the bitmap only if
            // a popup has already been attached.
            if (celestialObjectPopupWindow != null) {
                celestialObjectPopupWindow.setObjectBitmap(backgroundBitmap);
            }

            // The diameter is taken from the cropped bitmap, not the raw resource, so it matches
            // the circle that is actually drawn.
            sunDiameter = (float) (backgroundBitmap.getWidth() * 1.0);
            CachedImageLoader imageLoader = new CachedImageLoader(context);
            imageLoader.setScale(1.0f);
            imageLoader.setImageType(SolarImageType.SDOVisible);
            imageLoader.setResolution(256);
            // The listener can fire after the constructor has returned. It replaces
            // backgroundBitmap and sunDiameter together, so anything that reads one should expect
            // the other to change with it.
            imageLoader.load(true, new CachedImageLoader.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(String path) {
                    // A null path means no image was obtained. In that case the placeholder bitmap
                    // and its sunDiameter stay in place.
                    if (path != null) {
                        SunBody2 sun = new SunBody2();
                        DatePosition date = new DatePosition();
                        // The date is copied before applySettings, so the settings are applied to
                        // a private copy and the shared datePosition stays unchanged. datePosition
                        // must already be set by the time the image arrives, because it is
                        // dereferenced here.
                        datePosition.copyTo(date);
                        date.applySettings(context);
                        sun.compute(date);
                        // Apparent diameter from arcseconds to radians, then to the image size
                        float scale = (float) (sun.getApparentDiameter() / 3600.0 * 0.017453292519943295) * 117.0f / 0.009163f;
                        backgroundBitmap = BitmapEffects.cropToCircle(BitmapFactory.decodeFile(path), scale);
                        backgroundBitmap = BitmapEffects.applyColorMatrix(backgroundBitmap, .6f, 20.0f);
                        // The popup may not exist yet, since it is a volatile field that is set
                        // elsewhere. The bitmap is only pushed to it when it is present.
                        if (celestialObjectPopupWindow != null) {
                            celestialObjectPopupWindow.setObjectBitmap(backgroundBitmap);
                        }
                        // sunDiameter always follows the width of the current backgroundBitmap, so
                        // it is refreshed after every replacement.
                        sunDiameter = (float) (backgroundBitmap.getWidth() * 1.0);
                    }
                }
            });
        } else {
            sunDiameter = (float) (backgroundBitmap.getWidth() * 1.0);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This is the starting reference for the first frame-time difference. Without it the first
        // delta would be measured from zero.
        lastFrameTime2 = System.currentTimeMillis();
    }
}
