/*
 * Builds and keeps, as one shared instance, the sky data the renderer draws: star, deep-sky,
 * meteor-shower, minor-planet, comet and satellite tables, fixed reference circles and grids,
 * constellation lines and names, and the glow and earth-map bitmaps. The constructor computes the
 * geometric buffers and decodes the bitmaps, then getInstance fills the catalogue tables from the
 * databases through loadDataset while the star table is still empty. initRenderScript creates the
 * RenderScript context and saturation script that loadArrays and the background satellite task
 * pass to each table before allocating and uploading coordinates; both fields stay null until it
 * runs. Comets live in dynamicObjects, are re-prepared for the date once it leaves a 30-day
 * window, and are copied into the comet table by loadCatalogForDate. Many loaders lock the
 * instance, and several log failures to Crashlytics and carry on.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.opengl.GLES30;
import android.os.AsyncTask;
import android.renderscript.RenderScript;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollazo.mobileobservatorypro.astronomy.AtmosphericRefraction;
import com.sollazo.mobileobservatorypro.astronomy.BodyList;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Comet;
import com.sollazo.mobileobservatorypro.astronomy.Comet2;
import com.sollazo.mobileobservatorypro.astronomy.CometTable;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationList;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyImageList;
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.DefaultRenderer;
import com.sollazo.mobileobservatorypro.astronomy.JupiterPlanet;
import com.sollazo.mobileobservatorypro.astronomy.MarsPlanet;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.NearestPlanets;
import com.sollazo.mobileobservatorypro.astronomy.Obliquity;
import com.sollazo.mobileobservatorypro.astronomy.PlutoPlanet;
import com.sollazo.mobileobservatorypro.astronomy.MercuryPlanet;
import com.sollazo.mobileobservatorypro.astronomy.RefractionModel;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteList;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.SunEclipse;
import com.sollazo.mobileobservatorypro.astronomy.Uranus;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShowerCatalog;
import com.sollazo.mobileobservatorypro.astronomy.EarthOrientation;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanetList;
import com.sollazo.mobileobservatorypro.astronomy.Venus2;
import com.sollazo.mobileobservatorypro.astronomy.StateSwitch;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemList;
import com.sollazo.mobileobservatorypro.astronomy.PlanetList;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.NeptunePlanet;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.database.CometDatabase;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;
import com.sollazo.mobileobservatorypro.database.FaintStarDatabase;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.database.StarCatalogHelper;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.skyview.EventRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class ObjectCoordinatesManager {
  /**
   * Integer ids held apart from the string catalogues; loadSatellites takes its own String[]
   * parameter with this name, which hides this field inside that method.
   */
  public static final int[] sampleIds = {25544, 20580};

  /**
   * Minor-planet catalogue ids passed to FeatureFlags.loadMinorPlanets by loadMinorPlanets and
   * loadDataset. loadCatalogSubset takes only the first m entries, so the order of this array
   * decides which objects a subset holds.
   */
  public static final String[] catalogIds = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
    "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
    "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
    "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "192", "349", "532", "704", "1036",
    "194", "444", "471", "679", "354", "230", "79", "747", "51", "68", "52", "386", "194", "250",
    "266"};

  public static final String[] deepSkyCatalogIds = {"433", "719", "887", "1036", "1221", "1566",
    "1580", "1620", "1627", "1685", "1862", "1863", "1864", "1865",  "1866",
    "1915","1916","1917","1943","1980","1981", "2059", "2061", "2062",
    "2063", "2100",  "2101", "2102", "99942"};

  public static final String[] starCatalogIds = {"136199", "136472",  "136108", "90377", "90482",
    "50000","28978","20000","944","2060","5145","5335","7066","8405",
    "10199","10370","19521","20461","31824","32532","37117","38083",
    "38628","42355","49036","52872","52975","53311", "54598","55576",
    "58534","60558","65489","66652","79360","83982","88611","120347",
    "148780"};

  public static final int[] mapIds = {
    183912,
    4614,
    12534,
    17506,
    37022,
    45725,
    60178,
    74739,
    89484,
    112413,
    116842,
    131156,
    173582,
    201091,
    197964,
    206267,
    213306,
    128620,
  };

  public static final String[] dayIds = {"1", "136199", "136472", "136108"};

  /**
   * Two shared refraction models. activeRenderer starts as its own AtmosphericRefraction instance,
   * not as either of these, and only setRenderer replaces it.
   */
  public static final RefractionModel defaultRenderer = new DefaultRenderer();
  public static final RefractionModel fallbackRenderer = new AtmosphericRefraction();

  /**
   * Assigned by loadStarDatabases and again by loadArrays; volatile so a thread reading the field
   * sees the latest reference assigned.
   */
  public volatile FaintStarDatabase starDatabase;
  public volatile StarCatalogHelper starDatabase14;

  public final StarCatalog starArray = new StarCatalog();
  public final DeepSkyImageList deepSkyArray = new DeepSkyImageList();
  public final DeepSkyObjectList deepSkyImageArray = new DeepSkyObjectList();
  private final BodyList labelSet = new BodyList();
  public final CometTable cometArray = new CometTable();
  public final MinorPlanetList minorPlanetArray = new MinorPlanetList();
  /**
   * Filled both by loadDataset and by the background StarLoadTask. The task clears its ready flag
   * while rebuilding and sets it again after the upload.
   */
  public SatelliteList artificialSatelliteArray = new SatelliteList();
  /**
   * Receives the minor planets loaded by loadMinorPlanets, loadCatalogSubset and loadSatellites;
   * loadSatellites hands back this same list, not a new one.
   */
  private final SkyObjectList fixedObjects = new SkyObjectList();
  /**
   * Comet objects built by loadArtificialSatellites. Each successful load replaces the whole list,
   * and notifyListeners re-sorts it after every date preparation.
   */
  private SkyObjectList dynamicObjects = new SkyObjectList();
  public final MeteorShowerCatalog meteorShowerArray = new MeteorShowerCatalog();
  public final StarBuffer horizonArray = new StarBuffer();
  public final StarBuffer eclipticArray = new StarBuffer();
  public final StarBuffer celestialEquatorArray = new StarBuffer();
  public final StarBuffer galacticPlaneArray = new StarBuffer();
  public final StarBuffer equatorialGridArray = new StarBuffer();
  public final StarBuffer horizontalGridArray = new StarBuffer();
  public final StarBuffer localMeridianArray = new StarBuffer();

  public final StateSwitch skyPathArray = new StateSwitch();

  public NamedPairTable constellationLinesArray = new NamedPairTable();
  public NamedPairTable constellationLinesFaint = new NamedPairTable();
  public StarBuffer constellationBoundsArray = new StarBuffer();

  public final ConstellationList constellationNamesArray = new ConstellationList();

  public final SolarSystemList solarSystemArray = new SolarSystemList();
  public final PlanetList sunMoonArray = new PlanetList();
  /**
   * Taken from solarSystemArray as the constructor's last step.
   */
  public final SunEclipse sourceCatalog;

  /**
   * Built by loadDataset from the constellation names it has just loaded, so it is null until
   * loadDataset has run with a non-null date.
   */
  public NearestPlanets mainArray;
  /**
   * Dates of the last comet refresh (refreshIfChanged) and of the last 30-day check in
   * refreshIfMoved. Both start null.
   */
  public DatePosition lastUpdateDate = null;
  public DatePosition lastSunDate = null;
  private boolean initialized = true;
  /**
   * Set true only when loadDataset reaches its end.
   */
  private boolean ready;
  private TextureHolder rangeSmall = new TextureHolder(), rangeMedium = new TextureHolder(),
    rangeLarge = new TextureHolder(), rangeHuge = new TextureHolder();
  /**
   * Seven star-glow sprites and, at the same index, the tint each was made with, running from
   * blue-white to orange. getGlowBitmap and getGlowColor accept indexes 0 to 6.
   */
  private final Bitmap[] glowBitmaps = new Bitmap[7];
  private final int[] glowColors = new int[7];
  private final WeakHashMap bitmapCache = new WeakHashMap();
  public HashMap<String, Bitmap> namedBitmaps = new HashMap();

  /**
   * Anchor point inside the comet bitmap, set by the constructor: 95% of its width across and half
   * its height down.
   */
  public final float[] cometOffset = new float[2];
  /**
   * Name-keyed bitmaps for labels and symbols, filled by putBitmapResource, loadBitmaps and
   * getOrLoadBitmap.
   */
  private final HashMap<String, Bitmap> labelBitmaps = new HashMap();

  private RefractionModel activeRenderer = new AtmosphericRefraction();
  /**
   * True only after loadArtificialSatellites has loaded comets. Until then both date-refresh
   * methods return false without doing anything.
   */
  private boolean hasStarList = false;
  /**
   * Times the constructor and the RenderScript setup steps by recording and removing named events.
   */
  private final EventRecorder stopwatch = new EventRecorder();
    public ImageFilterScript saturationScript;
    /**
     * Tracks at most one background satellite load. startBackgroundLoad cancels the previous task
     * before it starts another.
     */
    StarLoadTask starTask = null;
  /**
   * Created once by initRenderScript and null until then. It is passed, with saturationScript, to
   * each table's initRenderScript.
   */
  public RenderScript renderScript = null;
  /** Paces the background loads of the star catalogue cells around the view centre. */
  public final CatalogLoader catalogLoader = new CatalogLoader();
  /**
   * Points per row of the equatorial grid (lineCount) and of the horizontal grid (columnCount), as
   * left by the constructor's last row. With one-degree steps both come to 360.
   */
  public int lineCount;
  public int columnCount;

  private static ObjectCoordinatesManager instance;
  private final Bitmap cometBitmap;
  private final Bitmap gaspraBitmap;
  public final Bitmap coronaBitmap;
  public final Bitmap earthBitmap;
  public final Bitmap earthNightBitmap;
  public final Bitmap earthCloudBitmap;
  private final Bitmap sparkleBitmap;
  /**
   * Half the glow sprite's width, used as its radius. All seven sprites share the airy disc's size
   * because tintBitmap keeps the source dimensions.
   */
  public final float glowRadius;
  private final float sparkleRadius;

  /**
   * Runs once per process through getInstance. It computes the geometry buffers, which need no
   * database, and decodes the bitmaps from resources; the catalogue tables stay empty until
   * loadDataset runs.
   */
  private ObjectCoordinatesManager(Context context) {
    Log.d("ObjectCoordinatesManager:", "constructor");
    stopwatch.recordEvent("ObjectCoordinatesManager");

    // Obliquity for a fixed argument. The ecliptic is built once with this single tilt, not
    // recomputed for each observation date.
    double r = Obliquity.meanObliquity(2455954);
    Coordinates raDec = new Coordinates();
    Coordinates raDec1 = new Coordinates();
    Coordinates galactic = new Coordinates();
    // 181 points at 2-degree steps cover 0 to 360 degrees inclusive, so the last point repeats the
    // first and closes each circle. For example, i = 180 gives 360 degrees.
    horizonArray.resize(181);
    localMeridianArray.resize(181);
    eclipticArray.resize(181);
    celestialEquatorArray.resize(181);
    galacticPlaneArray.resize(181);
    int circleCount = 181;
    for (int i = 0; i < circleCount; i++) {
      //ecliptic
      double gradToRad = (Math.PI / 180.0);
      // i * 2 degrees, in radians.
      double longitudeRadians = i * gradToRad * 2;
      raDec.set(longitudeRadians, 0);
      // Moves the equator point by the obliquity r to give the matching ecliptic point in RA/Dec,
      // written into raDec1.
      CelestialMath.destinationPointFloat(raDec, r, raDec1);
      // The same rotation turns the equator's point into the galactic equator's point, given in
      // RA/Dec (ascending node at RA 282.85 degrees, tilted 62.87 degrees).
      CelestialMath.equatorialToGalactic(raDec, galactic);
      // Ecliptic, galactic and equator points are stored as RA/Dec and uploaded with uploadRaDec,
      // while the horizon and meridian below use azimuth/altitude.
      eclipticArray.setRaDec(i, (float) raDec1.getX(), (float) raDec1.getY());
      galacticPlaneArray.setRaDec(i, (float) galactic.getX(), (float) galactic.getY());

      //horizon
      horizonArray.setPosition(i, (float) longitudeRadians, 0);

      //local meridian
      localMeridianArray.setPosition(i, (float) Math.PI, (float) longitudeRadians);

      celestialEquatorArray.setRaDec(i, (float) longitudeRadians, 0);
    }

    // One-degree grid points: the full sphere for the equatorial grid, the upper half for the horizontal one
    float latitudeStepDegrees = 1f;
    float longitudeStepDegrees = 1f;
    // Starts 0.0001 degrees below 90, so the first row sits just under the pole, and the float
    // countdown is compared with a strict > against -90.
    float latitudeDegrees = (float) 90 - .00010f;

    int equatorialPointCount = 0;
    // The first pass only counts points so the buffer can be sized exactly. The second pass
    // repeats the same float arithmetic, so both passes reach the same total: rows from 89.9999
    // down to about -89.0001, about 180 rows of 360 points.
    while (latitudeDegrees > -90) {
      for (float longitudeDegrees = 0; longitudeDegrees < 360; longitudeDegrees += longitudeStepDegrees) equatorialPointCount++;
      latitudeDegrees = latitudeDegrees + - latitudeStepDegrees;
    }
    equatorialGridArray.resize(equatorialPointCount);

    latitudeDegrees = (float) 90 - .00010f;
    int m = 0;
    while (latitudeDegrees > -90) {
      lineCount = 0;
      for (float longitudeDegrees = 0; longitudeDegrees < 360;
           longitudeDegrees += longitudeStepDegrees) {
        // Degrees to radians, using pi/180 as a float constant.
        equatorialGridArray.setRaDec(m,
          longitudeDegrees * .017453292f,
          latitudeDegrees * .017453292f);
        m++;
        lineCount++;
      }
      latitudeDegrees += -latitudeStepDegrees;
    }
    latitudeDegrees = (float) 90 - .00010f;

    int horizontalPointCount = 0;
    // Stopping above -1 covers altitudes from just under 90 down to about -0.0001, roughly 91 rows
    // of 360 points: the upper hemisphere plus the horizon row.
    while (latitudeDegrees > -1) {
      for (float longitudeDegrees = 0; longitudeDegrees < 360; longitudeDegrees += longitudeStepDegrees) horizontalPointCount++;
      latitudeDegrees = latitudeDegrees + - latitudeStepDegrees;
    }
    horizontalGridArray.resize(horizontalPointCount);

    latitudeDegrees = (float) 90 - .00010f;
    int k = 0;
    while (latitudeDegrees > -1) {
      columnCount = 0;
      for (float longitudeDegrees = 0; longitudeDegrees < 360;
           longitudeDegrees += longitudeStepDegrees) {
        // Stored as azimuth/altitude because this grid is tied to the observer; loadArrays uploads
        // it with uploadAzAlt.
        horizontalGridArray.setPosition(k,
          longitudeDegrees * .017453292f,
          latitudeDegrees * .017453292f);
        k++;
        columnCount++;
      }
      latitudeDegrees += -latitudeStepDegrees;
    }

    // Cleared once the geometry is built. ready stays false until loadDataset completes.
    initialized = false;
    ready = false;

    cometBitmap = BitmapUtils.decodeResource(context.getResources(),
      R.drawable.small_image_comet_3);
    cometOffset[0] = cometBitmap.getWidth() * 0.95f;
    cometOffset[1] = cometBitmap.getHeight()/2.0f;

    gaspraBitmap = BitmapUtils.decodeResource(context.getResources(),
      R.drawable.image_gaspra_top);
    coronaBitmap=
      BitmapUtils.decodeResource(context.getResources(), R.drawable.corona_s);
    // Halve the earth maps when the GPU's maximum texture size is below 2048.
    BitmapFactory.Options earthOpts = new BitmapFactory.Options();
    earthOpts.inSampleSize = 1;
    try {
      int[] maxTex = new int[1];
      GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, maxTex, 0);
      // inSampleSize 2 makes BitmapFactory keep every other pixel in each direction, so a
      // 2048-wide map decodes 1024 wide.
      if (maxTex[0] < 2048) {
        earthOpts.inSampleSize = 2;
      }
    } catch (Exception e) {
      // If detection fails, use full resolution
    }
    // All three earth maps share these options, so they are either all halved or all kept at full
    // size.
    earthBitmap = BitmapUtils.decodeResourceWithOptions(context.getResources(),
      R.drawable.map_earth_2048, earthOpts);
    earthNightBitmap = BitmapUtils.decodeResourceWithOptions(context.getResources(),
      R.drawable.map_earth_night_2048, earthOpts);
    earthCloudBitmap = BitmapUtils.decodeResourceWithOptions(context.getResources(),
      R.drawable.earth_cloud_map_2048, earthOpts);

    // The single airy-disc sprite from which the seven coloured glows are made.
    Bitmap airyDisc = BitmapUtils.decodeResource(context.getResources(),
      R.drawable.airy_disc_2);

    // Each glow is the disc multiplied by a colour lightened toward white. For example,
    // tintColor(165, 185, 255, 0.75f) gives RGB (187, 202, 255).
    glowBitmaps[0] = tintBitmap(airyDisc, tintColor(165, 185, 255, 0.75f));
    glowBitmaps[1] = tintBitmap(airyDisc, tintColor(170, 191, 255, 0.75f));
    glowBitmaps[2] = tintBitmap(airyDisc, tintColor(202, 216, 255, 0.75f));
    glowBitmaps[3] = tintBitmap(airyDisc, tintColor(251, 248, 255, 0.75f));
    glowBitmaps[4] = tintBitmap(airyDisc, tintColor(255, 244, 232, 0.75f));
    glowBitmaps[5] = tintBitmap(airyDisc, tintColor(255, 215, 174, 0.75f));
    glowBitmaps[6] = tintBitmap(airyDisc, tintColor(255, 187, 123, 0.75f));

    // The same seven colours as the sprites above, held as ints at matching indexes for
    // getGlowColor.
    glowColors[0] = tintColor(165, 185, 255, 0.75f);
    glowColors[1] = tintColor(170, 191, 255, 0.75f);
    glowColors[2] = tintColor(202, 216, 255, 0.75f);
    glowColors[3] = tintColor(251, 248, 255, 0.75f);
    glowColors[4] = tintColor(255, 244, 232, 0.75f);
    glowColors[5] = tintColor(255, 215, 174, 0.75f);
    glowColors[6] = tintColor(255, 187, 123, 0.75f);

    sparkleBitmap =
      BitmapUtils.decodeResource(context.getResources(), R.drawable.star_sparkle_a);

    glowRadius = (float) glowBitmaps[0].getWidth() / 2f;
    sparkleRadius = (float) sparkleBitmap.getWidth() / 2f;
    stopwatch.removeEvent("ObjectCoordinatesManager");
    sourceCatalog = solarSystemArray.getOrbitModel();
  }

  /**
   * Runs correctStarRecord, then loads the star table for the date into starArray, passing the
   * bounds -20 and 20. If either step throws, the database is recreated with ensureDatabase and
   * the load is retried once. A second failure propagates after only the first Crashlytics log
   * line; a successful retry logs the table size and the date, then records the original
   * exception.
   */
  private synchronized void loadStarDatabase(Context context, DatePosition datePosition) {
      StarDatabaseHelper db = StarDatabaseHelper.Companion.getInstance(context);

      try {
          db.correctStarRecord();
          db.loadStarTable(datePosition, -20, 20, starArray);
      } catch (Exception e) {
          FirebaseCrashlytics.getInstance().log("readStarDatabase");
          StarDatabaseHelper.Companion.ensureDatabase(context, true);
          // After the reset, retry the load.
          db.loadStarTable(datePosition, -20, 20, starArray);

          FirebaseCrashlytics.getInstance().log("starArray size " + starArray.getSize());
          FirebaseCrashlytics.getInstance().log("datePosition " + datePosition.toString());
          FirebaseCrashlytics.getInstance().recordException(e);
      }
  }

  /**
   * Prepares each comet for the date, then calls sortBy(1). Because loadCatalogForDate takes a
   * prefix of this list, the sort decides which comets reach the comet table. Returns at once if
   * the list is null.
   */
  private synchronized void notifyListeners(DatePosition datePosition) {
      if (this.dynamicObjects == null) {
          return;
      }
      for (CelestialObject body : this.dynamicObjects) {
          body.onPrepare(datePosition);
      }
      dynamicObjects.sortBy(1);
  }

  public static void refreshSkyObjects(Context context, DatePosition localTime, SkyObjectList artificialSatellites) {
  }

  /**
   * Decodes the drawable and stores it under key, replacing any bitmap already held there.
   */
  private void putBitmapResource(Context context, String key, int resource) {
    labelBitmaps.put(key, BitmapUtils.decodeResource(context.getResources(), resource));
  }

  /**
   * Returns a new bitmap of the same size and config. LightingColorFilter with no added colour
   * multiplies each RGB channel by the tint's channel divided by 255, so a white tint leaves
   * colours unchanged. The source bitmap is only drawn from.
   */
  private static Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
    Bitmap tintedBitmap = Bitmap.createBitmap(
      bitmap.getWidth(),
      bitmap.getHeight(),
      bitmap.getConfig());
    Canvas canvas = new Canvas(tintedBitmap);

    Paint paint = new Paint();
    paint.setColorFilter(new LightingColorFilter(tintColor, 0));

    canvas.drawBitmap(bitmap, 0, 0, paint);
    return tintedBitmap;
  }

  /**
   * Creates the instance on the first call, keeping the application context rather than the
   * caller's. Each call that finds the star table still empty runs loadDataset again, so a load
   * skipped by a null date, or one that threw, is tried again on the next call. This method locks
   * the class, while the loaders lock the instance.
   */
  public static synchronized ObjectCoordinatesManager getInstance(Context context,
                                                                  DatePosition datePosition) {
    if (instance == null) instance = new ObjectCoordinatesManager(context.getApplicationContext());
    if (context != null && instance.starArray.getSize() == 0)
      instance.loadDataset(context, datePosition, false);
      return instance;
  }
  /**
   * Moves each channel toward 255 by (1 - strength): strength 1 keeps the colour and 0 gives
   * white. For example, (255, 187, 123) at 0.75 becomes (255, 204, 156), because 255 - 68 * 0.75 =
   * 204 and 255 - 132 * 0.75 = 156.
   */
  private int tintColor(int red, int green, int blue, float strength) {
    int newRed = (int) (255 - (255 - red) * strength);
      int newGreen = (int) (255 - (255 - green) * strength);
      int newBlue = (int) (255 - (255 - blue) * strength);
    return Color.rgb(newRed, newGreen, newBlue);
  }
  /**
   * Runs refreshIfChanged first, then makes its own 30-day test against lastSunDate. It returns
   * true, storing a copy of dp, only when dp is non-null, the feature flag is on, comets are
   * loaded and dp falls outside 30 days of the stored date. Otherwise it returns false and
   * lastSunDate is kept.
   */
  public boolean refreshIfMoved(Context context, DatePosition dp){
    refreshIfChanged(context, dp);
    if (dp != null && FeatureFlags.isEnabled( context) && hasStarList){
      boolean sunMoved = !dp.isWithinDays( lastSunDate,30);
      if ( sunMoved ) lastSunDate = dp.copy();
      return sunMoved;
    }
    else return false;
  }

  /**
   * Gets or creates both star helpers and initializes them. Unlike the same step at the end of
   * loadArrays, exceptions from initialize reach the caller here.
   */
  public synchronized void loadStarDatabases(Context context) {
      starDatabase = FaintStarDatabase.Companion.getOrCreate(context);
      starDatabase14 = StarCatalogHelper.Companion.getOrCreate(context);

      starDatabase.initialize( context);
      starDatabase14.initialize( context);
  }

    /**
     * Does nothing when there is no satellite data. cancel(true) asks the running task to stop and
     * interrupts its thread; the new task then rebuilds the satellite table on the AsyncTask
     * executor.
     */
    public synchronized void startBackgroundLoad( Context context) {
        if (!SatelliteFileLoader.hasSatelliteDate(context)) return;
        if (starTask != null) starTask.cancel(true);
        starTask = new StarLoadTask(context);
        starTask.execute();
    }

    /**
     * Rebuilds the satellite table in the background: it fills the table from the filtered
     * satellite list, then sets up RenderScript, allocates, uploads RA/Dec and marks the table
     * ready. It keeps the context given to startBackgroundLoad for its whole run.
     */
    private class StarLoadTask extends AsyncTask<Void, Void, Void> {
        Context appContext;
        private StarLoadTask(Context context) {appContext = context;  }

        @Override
        protected Void doInBackground(Void... params) {
            int size;
            try {
                List<CelestialObject> list;
                // Cleared first, so the table is not flagged ready while its size and contents
                // change.
                artificialSatelliteArray.setReady(false);
                list = SkyObjectLists.getFilteredSatellites(appContext);
                size = list.size();
                artificialSatelliteArray.resize(size);
                int i = 0;
                for (CelestialObject obj : list) artificialSatelliteArray.setSatellite(
                  i++, obj.getIdentifier(), obj.getDisplayName(appContext), obj);
                // With no satellites the task returns before allocating, and the table stays not
                // ready.
                if (size == 0) return null;
            } catch (Exception e) {
                artificialSatelliteArray.setReady(false);
            }
            if (artificialSatelliteArray != null) {
                // Uses the manager's renderScript and saturationScript as they stand when the task
                // reaches this point.
                artificialSatelliteArray.initRenderScript(ObjectCoordinatesManager.this.renderScript,
                        saturationScript);
                artificialSatelliteArray.createAllocations();
                artificialSatelliteArray.uploadRaDec();
                artificialSatelliteArray.setReady(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Loads all comets returned by CometDatabase.getAllComets, wraps each in a Comet2, swaps the
     * new list into dynamicObjects, then prepares and sorts it for dp. hasStarList is false during
     * the load and turns true only if rows came back; with a null result the previous list stays
     * and both date refreshes remain off.
     */
    public synchronized void loadArtificialSatellites(Context context, DatePosition dp) {
      if (!FeatureFlags.isEnabled(context)) return ;
      hasStarList = false;
      ArrayList<Comet> rawData = CometDatabase.getInstance(context).getAllComets();

        if (rawData != null) {
            // A new list replaces the old reference instead of the old list being cleared in
            // place.
            dynamicObjects = new SkyObjectList();
            for (Comet row : rawData) {
                Comet2 satellite = new Comet2(context, row);
                dynamicObjects.add(satellite);
            }
            notifyListeners(dp);
            hasStarList = true;
        }
      }

    /**
     * Reloads deep-sky objects for the date into labelSet and deepSkyArray, passing the 99f limit
     * and the true flag as given.
     */
    public synchronized void updateStars(Context context, DatePosition datePosition, boolean handleLabels) {
    DeepSkyDatabase.getInstance(context).loadAllObjects(context, datePosition, 99f, labelSet, deepSkyArray, true);
  }

    public void releaseResources(Context context) {
  }

    /**
     * Reloads the catalogIds objects into fixedObjects and minorPlanetArray and reallocates the
     * table, which stays not ready in between. When refresh is true, the FeatureFlags cache is
     * cleared before loading.
     */
    public synchronized void loadMinorPlanets(Context context, boolean refresh) {
        if (!FeatureFlags.isEnabled(context)) return;
        minorPlanetArray.setReady(false);
        FeatureFlags featureFlags = FeatureFlags.getInstance(context);
        if (refresh) featureFlags.clearCache();
        featureFlags.loadMinorPlanets(catalogIds, fixedObjects, minorPlanetArray, context);
        minorPlanetArray.createAllocations();
      minorPlanetArray.setReady(true);
  }

    public void setRenderer(RefractionModel newRenderer) {
        activeRenderer = newRenderer;
  }

    /**
     * Decodes three label bitmaps, then runs loadArrays, which uses whatever renderScript
     * initRenderScript has created by then.
     */
    public void loadBitmaps(Context context) {
        putBitmapResource(context, "bmMeteorShower", R.drawable.sign_meteor_shower_medium);
        putBitmapResource(context,
                "bmArtificialSatellite", R.drawable.artificial_satellite);
        putBitmapResource( context,
                "elongation_000", R.drawable.elongation_000);

        loadArrays(context);
  }

    /**
     * Fills the catalogue tables for localTime in a fixed order: constellation names (retried once
     * after a database reset), mainArray from those names, stars, lines with flag false into
     * constellationLinesFaint and then with true into constellationLinesArray, deep-sky objects,
     * deep-sky images for the symbol names, meteor showers, comets and minor planets when the flag
     * is on, and satellites when satellite data exists. Only data is filled here; RenderScript
     * allocations come later.
     */
    public synchronized void loadDataset(Context context, DatePosition localTime,
                                         boolean loadStarDatabase) {
        if (localTime == null) return;
        StarDatabaseHelper db = StarDatabaseHelper.Companion.getInstance(context);
        try {
            db.loadConstellationNames(this.constellationNamesArray);
        } catch (Exception e) {
            StarDatabaseHelper.Companion.ensureDatabase(context, true);
            db.loadConstellationNames(this.constellationNamesArray);
        }

      // Built after the names load because its constructor receives that list.
      mainArray = new NearestPlanets(constellationNamesArray);
        loadStarDatabase(context, localTime);
        ConstellationLineLoader.getShared().loadConstellationLines(
                context, localTime, false, constellationLinesFaint);

        ConstellationLineLoader.getShared().loadConstellationLines(
                context, localTime, true, constellationLinesArray);


        updateStars(context, localTime, false);

        DeepSkyDatabase.getInstance(context).loadObjectsByIds(
                SymbolPainter.symbolsByName.keySet(), deepSkyImageArray, false, localTime);

        MeteorShowerDatabase.getInstance(context).populateMeteorShowers(localTime, true, meteorShowerArray);

        // Failures in the comet or minor-planet load are only printed, so the satellite step and
        // the ready flag still follow.
        try {
            if (FeatureFlags.isEnabled(context)) {
                loadArtificialSatellites(context, localTime);

                // Unlike loadMinorPlanets, this call neither clears readiness nor creates
                // allocations for minorPlanetArray.
                FeatureFlags.getInstance(context).loadMinorPlanets(catalogIds, fixedObjects, minorPlanetArray, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Load artificial satellites when satellite data is available
        boolean satelliteLoaded = SatelliteFileLoader.hasSatelliteDate(context);
        // Fills the satellite entries on this thread, without allocation or setReady(true);
        // StarLoadTask performs those steps.
        if (satelliteLoaded) {
            try {
                    List<CelestialObject> filtered = SkyObjectLists.getFilteredSatellites(context);
                int count = filtered.size();
                artificialSatelliteArray.resize(count);
                int i = 0;
                for (CelestialObject obj : filtered) {
                    artificialSatelliteArray.setSatellite(i++, obj.getIdentifier(), obj.getDisplayName(context), obj);
                }
            } catch (Exception e) {
                artificialSatelliteArray.setReady(false);
            }
        }
        ready = true;
    }

    /**
     * Reloads only the constellation names, deep-sky objects and meteor showers for a new date.
     * Stars, lines, comets and satellites stay as they are, and there is no reset-and-retry on a
     * database error.
     */
    public synchronized void refreshAll(Context context, DatePosition localTime) {
      StarDatabaseHelper db = StarDatabaseHelper.Companion.getInstance(context);
      db.loadConstellationNames(constellationNamesArray);

      DeepSkyDatabase.getInstance(context).loadAllObjects(context, localTime, 99f, labelSet, deepSkyArray, true);

      // Populate meteor shower arrays
      MeteorShowerDatabase.getInstance(context).populateMeteorShowers(localTime, true, meteorShowerArray);
    }
    /**
     * Creates the RenderScript context and the saturation script once; later calls return false
     * and keep the existing pair. stopwatch times each creation step.
     */
    public boolean initRenderScript(Context context) {
        if (renderScript != null) return false;

        stopwatch.recordEvent("ObjectCoordinatesManager:RenderScript.create");
      renderScript = RenderScript.create(context);
        stopwatch.removeEvent("ObjectCoordinatesManager:RenderScript.create");
        stopwatch.recordEvent("ObjectCoordinatesManager:ScriptC_saturation");
        saturationScript = new ImageFilterScript(renderScript);
        stopwatch.removeEvent("ObjectCoordinatesManager:ScriptC_saturation");

        return true;
    }

    /**
     * Once dp is more than 30 days from the last refresh, with comets loaded and the flag on,
     * stores a copy of dp and re-prepares and re-sorts the comets. It returns true only in that
     * case.
     */
    public boolean refreshIfChanged(Context context, DatePosition dp) {
        if (dp != null && FeatureFlags.isEnabled(context) && hasStarList && !dp.isWithinDays(lastUpdateDate, 30)) {
            lastUpdateDate = dp.copy();
            notifyListeners(dp);
            return true;
        }
        return false;
    }

    public RefractionModel getRenderer() {return activeRenderer;}

    /**
     * The index must be 0 to 6, or the array access throws.
     */
    public Bitmap getGlowBitmap(int intResult) { return glowBitmaps[intResult];    }
    /**
     * The first count comets in their current sorted order, as returned by SkyObjectList.subList.
     */
    public SkyObjectList getDynamicObjects(int count) { return dynamicObjects.subList(0, count);  }

  /**
   * Fills the comet table with the first numStars dynamic objects (the comets, sorted for the
   * date). A count of 0 is treated as 10. Every dynamic object is expected to be a Comet2, because the
   * cast below throws otherwise. The table stays not ready until it has been allocated.
   */
  public synchronized void loadCatalogForDate(Context context, int numStars, DatePosition localTime) {
      if (numStars == 0) numStars = 10;
      CometTable cometDataArray = cometArray;
      int index = 0;

      cometDataArray.setReady(false);
      SkyObjectList dynamicObjects1 = instance.getDynamicObjects(numStars);
      Comet2 satellite;
      // The list may hold fewer comets than asked for (none before they are loaded).
      cometDataArray.resize(dynamicObjects1.size());
      for (CelestialObject body : dynamicObjects1) {
          satellite = (Comet2) body;
          // Each comet's detail text is stored with its id, at the position the comet holds in the
          // sorted list.
          cometDataArray.setObject(index++, satellite.getIdentifier(),
                  satellite.getDetailText(context), satellite);
      }
      cometDataArray.createAllocations();
      cometDataArray.setReady(true);
  }

    public TextureHolder getRangeHuge() {
        return rangeHuge;
  }

    public int getGlowColor(int intResult) { return glowColors[intResult]; }

    public CelestialObject getDynamicObject(int index) { return dynamicObjects.get(index); }

    public TextureHolder getRangeLarge() {
        return rangeLarge;
  }

    public StarBuffer getConstellationNamesArray() { return constellationNamesArray; }

    public TextureHolder getRangeSmall() {
        return rangeSmall;
  }

    public TextureHolder getRangeMedium() {
        return rangeMedium;
  }

    /**
     * Returns null when the feature flag is off. Otherwise it loads the first n of the given ids
     * into fixedObjects only, since null is passed for the table, and returns that shared list.
     */
    public synchronized SkyObjectList loadSatellites(Context context, int n, String[] sampleIds) {
        if (!FeatureFlags.isEnabled(context)) return null;
        // Capped at the array length. An n of 0 loads nothing, and a negative n makes copyOfRange
        // throw.
        String[] idsToLoad = Arrays.copyOfRange(sampleIds, 0, Math.min(n, sampleIds.length));
        FeatureFlags featureFlags = FeatureFlags.getInstance(context);
        featureFlags.loadMinorPlanets(idsToLoad, fixedObjects, null, context);
        return fixedObjects;
  }

    public synchronized void loadCatalogSubset(Context context, int m) {
        if (!FeatureFlags.isEnabled(context)) return;
        minorPlanetArray.setReady(false);
      // For example, m = 5 loads ids "1" to "5", and any m at or above the array length loads the
      // whole of catalogIds.
      String[] ids = Arrays.copyOfRange(catalogIds, 0, Math.min(m, catalogIds.length));
      FeatureFlags featureFlags = FeatureFlags.getInstance(context);
      featureFlags.loadMinorPlanets(ids, fixedObjects, minorPlanetArray, context);
      minorPlanetArray.createAllocations();
      minorPlanetArray.setReady(true);
  }

    public CelestialObject getFixedObject( int index) {
      return fixedObjects.get( index);
    }
    public SkyObjectList getFixedObjects() { return fixedObjects;}

    /**
     * Returns a new list of ten solar-system body objects on each call, in a fixed order starting
     * with the Sun and the Moon. Nothing is cached.
     */
    public SkyObjectList createObjectTypes( Context context) {
      SkyObjectList skyObjectList = new SkyObjectList();
      skyObjectList.add(new SunBody2());
        skyObjectList.add(new Moon2());
        skyObjectList.add(new MarsPlanet());
        skyObjectList.add(new Venus2());
        skyObjectList.add(new MercuryPlanet());
        skyObjectList.add(new JupiterPlanet());
        skyObjectList.add(new EarthOrientation());
        skyObjectList.add(new Uranus());
        skyObjectList.add(new NeptunePlanet());
        skyObjectList.add(new PlutoPlanet());
      return skyObjectList;
  }

    /**
     * Decodes on the first request and caches the result under key. Later calls with the same key
     * return the cached bitmap, even if they pass a different resId.
     */
    public Bitmap getOrLoadBitmap(Context context, String key, int resId) {
        if (labelBitmaps.containsKey(key)) return labelBitmaps.get(key);
        else {
            Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resId);
            labelBitmaps.put(key, bitmap);
            return bitmap;
        }
    }
  public Bitmap getBitmap(String key) { return labelBitmaps.get(key); }

  /**
   * Sets up each table on its own: a failure in one is logged to Crashlytics and the next still
   * runs. Minor planets, comets, satellites and the sky path only get initRenderScript here; the
   * comet and minor-planet tables allocate in loadCatalogForDate and loadMinorPlanets.
   */
  public void loadArrays(Context context) {
    try {
      starArray.initRenderScript(renderScript, saturationScript);
      starArray.createAllocations();
      starArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("starArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      deepSkyArray.initRenderScript(renderScript, saturationScript);
      deepSkyArray.createAllocations();
      deepSkyArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("deepSkyArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      deepSkyImageArray.initRenderScript(renderScript, saturationScript);
      deepSkyImageArray.createAllocations();
      deepSkyImageArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("deepSkyImageArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      meteorShowerArray.initRenderScript(renderScript, saturationScript);
      meteorShowerArray.createAllocations();
      meteorShowerArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("meteorShowersArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      minorPlanetArray.initRenderScript(renderScript, saturationScript);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("minorPlanetArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    try {
      cometArray.initRenderScript(renderScript, saturationScript);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("cometArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      if (artificialSatelliteArray != null) {
        artificialSatelliteArray.initRenderScript(renderScript, saturationScript);
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("artificialSatelliteArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      galacticPlaneArray.initRenderScript(renderScript, saturationScript);
      galacticPlaneArray.createAllocations();
      galacticPlaneArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("galacticPlaneArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      eclipticArray.initRenderScript(renderScript, saturationScript);
      eclipticArray.createAllocations();
      eclipticArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("eclipticArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      celestialEquatorArray.initRenderScript(renderScript, saturationScript);
      celestialEquatorArray.createAllocations();
      celestialEquatorArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("celestialEquatorArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      equatorialGridArray.initRenderScript(renderScript, saturationScript);
      equatorialGridArray.createAllocations();
      equatorialGridArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("equatorialGridArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      horizontalGridArray.initRenderScript(renderScript, saturationScript);
      horizontalGridArray.createAllocations();
      // The observer-fixed buffers upload azimuth/altitude, not RA/Dec, to match the setPosition
      // calls in the constructor.
      horizontalGridArray.uploadAzAlt();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("horizontalGridArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      horizonArray.initRenderScript(renderScript, saturationScript);
      horizonArray.createAllocations();
      horizonArray.uploadAzAlt();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("horizonArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      localMeridianArray.initRenderScript(renderScript, saturationScript);
      localMeridianArray.createAllocations();
      localMeridianArray.uploadAzAlt();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("localMeridianArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      skyPathArray.initRenderScript(renderScript, saturationScript);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("skyPathArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      constellationLinesArray.initRenderScript(renderScript, saturationScript);
      constellationLinesArray.createAllocations();
      constellationLinesArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("constellationLinesArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      constellationNamesArray.initRenderScript(renderScript, saturationScript);
      constellationNamesArray.createAllocations();
      constellationNamesArray.uploadRaDec();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("constellationNamesArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    try {
      solarSystemArray.initRenderScript(renderScript, saturationScript);
      solarSystemArray.createAllocations();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log("solarSystemArray");
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    // Repeats the work of loadStarDatabases, but here each initialize failure is logged and
    // skipped instead of thrown.
    starDatabase = FaintStarDatabase.Companion.getOrCreate(context);
    starDatabase14 = StarCatalogHelper.Companion.getOrCreate(context);

      try {
          starDatabase.initialize( context);
      } catch (Exception e) {
          FirebaseCrashlytics.getInstance().log("dataBaseASUStars");
          FirebaseCrashlytics.getInstance().recordException(e);
      }

      try {
          starDatabase14.initialize( context);
      } catch (Exception e) {
          FirebaseCrashlytics.getInstance().log("dataBaseASUStars14");
          FirebaseCrashlytics.getInstance().recordException(e);
      }
  }
}
