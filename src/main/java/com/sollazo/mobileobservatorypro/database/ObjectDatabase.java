/*
 * Reads moon data, planet physical parameters and localized object descriptions from a prebuilt
 * SQLite file that ensureDatabase copies into place through DatabaseCopier. Queries pick columns
 * by the language code from LanguageSetting. Moon names come from Name_<lang> with Name_en
 * alongside, and descriptions come from <lang>_short or <lang>_long with the English column as
 * fallback. Moon rows pass through readSatellite into MoonObject entries, wrapped as Moon3 for the
 * SkyObjectList results, while solar system rows become PlanetInfo through readPhysicalParameters.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.astronomy.BodyList;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.MoonObject;
import com.sollazo.mobileobservatorypro.astronomy.Moon3;
import com.sollazo.mobileobservatorypro.astronomy.PlanetInfo;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.DatabaseCopier;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import java.io.File;

public class ObjectDatabase extends SQLiteOpenHelper {

    /**
     * Lazily created shared helper; see getInstance.
     */
    private static ObjectDatabase instance = null;

    /**
     * Table read by queryDescription, keyed by ObjectID.
     */
    private final String descriptionsTable = "Descriptions";

    private ObjectDatabase(Context context) {
        super(context, "object_descriptions_2.db", null, 1);
    }

    /**
     * Resolves the file path Android uses for this database name in the app's database directory;
     * databaseExists checks that path.
     */
    public static String getDatabasePath(Context context) {
        return context.getDatabasePath("object_descriptions_2.db").toString();
    }

    /**
     * Any exception while resolving or checking the path counts as a missing file, which makes
     * ensureDatabase copy it.
     */
    private static boolean databaseExists(Context context) {
        try {
            return new File(getDatabasePath(context)).exists();
        } catch (Exception e) {
            return false;
        }
    }

    // Copies the bundled database when it is missing or when overwrite is requested
    public static void ensureDatabase(Context context, boolean overwrite) {
        // This needs to run before the first query. onCreate builds no schema, so an absent file
        // would be opened as a new empty database with none of the queried tables.
        if (!ObjectDatabase.databaseExists(context) || overwrite) {
            DatabaseCopier.getInstance().copyDatabase(context, "object_descriptions_2.db");
        }
    }

    /**
     * Synchronized so that concurrent first calls create one helper. It keeps the application
     * context rather than the caller's.
     */
    public static synchronized ObjectDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ObjectDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads every row of PhysicalParametersMoons as MoonObject entries, in the order SQLite
     * returns them. It opens and closes the database itself, which getMoons relies on for a null
     * planetId.
     */
    private BodyList getAllMoons(Context context) {
        SQLiteDatabase db = getReadableDatabase();
        BodyList moonList = new BodyList();
        Cursor cursor = db.rawQuery(buildMoonsQuery(), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MoonObject entry = readSatellite(context, cursor);
            moonList.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return moonList;
    }

    /**
     * Column indices follow the SELECT in buildMoonsQuery: 0 is the localized name, 8 is the
     * English one, and the value at 5 is handed to setNameAndLocalize. Reordering that SELECT
     * changes which value each setter receives, so the two must change together.
     */
    private MoonObject readSatellite(Context context, Cursor cursor) {
        MoonObject entry;
        PlanetInfo tempInfo = new PlanetInfo();
        tempInfo.setShortName(cursor.getString(0));
        tempInfo.setApparentSize(cursor.getFloat(1));
        tempInfo.setSemiMajorAxis(cursor.getFloat(2));
        tempInfo.setOrbitalPeriod(cursor.getFloat(3));
        tempInfo.setCategory(cursor.getInt(4));
        tempInfo.setName(cursor.getString(8));
        entry = new MoonObject(tempInfo);
        entry.setNameAndLocalize(context, cursor.getString(5));
        entry.setIconName(cursor.getString(6));
        entry.setMagnitude(cursor.getFloat(7));
        return entry;
    }

    /**
     * Indices 0 to 22 follow the 23 columns of buildPhysicalParametersQuery in order. Columns 7, 8
     * and 9 are scaled by 1,000,000, so a stored 149.6 becomes 149,600,000. Columns 18 and 19 are
     * flags where any nonzero integer means true.
     */
    private PlanetInfo readPhysicalParameters(Cursor cursor) {
        PlanetInfo tPlanetInfo;
        tPlanetInfo = new PlanetInfo();
        tPlanetInfo.setDistance(cursor.getFloat(0));
        tPlanetInfo.setApparentSize(cursor.getFloat(1));
        tPlanetInfo.setAxisRatio(cursor.getFloat(2));
        tPlanetInfo.setEccentricity(cursor.getFloat(3));
        tPlanetInfo.setPeriod(cursor.getFloat(4));
        tPlanetInfo.setMeanMotion(cursor.getFloat(5));
        tPlanetInfo.setAngle(cursor.getFloat(6));
        tPlanetInfo.setSemiMajorAxis(cursor.getFloat(7) * 1000000);
        tPlanetInfo.setPerihelion(cursor.getFloat(8) * 1000000);
        tPlanetInfo.setAphelion(cursor.getFloat(9) * 1000000);
        tPlanetInfo.setOrbitalPeriod(cursor.getFloat(10));
        tPlanetInfo.setMass(cursor.getFloat(11));
        tPlanetInfo.setDensity(cursor.getFloat(12));
        tPlanetInfo.setOrbitalEccentricity(cursor.getFloat(13));
        tPlanetInfo.setTemperature(cursor.getFloat(14));
        tPlanetInfo.setBrightness(cursor.getFloat(15));
        tPlanetInfo.setSpeed(cursor.getFloat(16));
        tPlanetInfo.setOrderIndex(cursor.getInt(17));
        if (cursor.getInt(18) == 0) {
            tPlanetInfo.setRingSystem(false);
        } else {
            tPlanetInfo.setRingSystem(true);
        }
        if (cursor.getInt(19) == 0) {
            tPlanetInfo.setEnabled(false);
        } else {
            tPlanetInfo.setEnabled(true);
        }
        tPlanetInfo.setHeight(cursor.getFloat(20));
        tPlanetInfo.setWidth(cursor.getFloat(21));
        tPlanetInfo.setCategory(cursor.getInt(22));
        return tPlanetInfo;
    }

    /**
     * Same row conversion as readSatellite, wrapped in Moon3 for the SkyObjectList results.
     */
    private Moon3 readSatelliteEntry(Context context, Cursor cursor) {
        Moon3 moon = new Moon3(readSatellite(context, cursor));
        return moon;
    }

    /**
     * Builds the two column names from the current language code and the suffix; for example,
     * language de with _long selects de_long and en_long. If several rows share the ObjectID, the
     * last one wins. No matching row, or any exception such as a missing language column, yields
     * null.
     */
    private String queryDescription(String objectId, String txtType) {
        String description = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT " + LanguageSetting.getCurrentLanguage() + txtType + ",en" + txtType + " FROM " + descriptionsTable + " WHERE ObjectID= ?;", new String[]{objectId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Fall back to the English text when the localized one is empty
                description = cursor.getString(0) == null || cursor.getString(0).trim().length() == 0 ? cursor.getString(1) : cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception exc) {
        }
        db.close();
        return description;
    }

    public String getShortDescription(Context context, String objectId) {
        return queryDescription(objectId, "_short");
    }

    /**
     * Tries the long text first. It falls back to the short one only when shortIfMissing is set
     * and the long text is null or blank. Each lookup opens and closes the database separately.
     */
    public String getDescription(Context context, String objectId, boolean shortIfMissing) {
        String description = queryDescription(objectId, "_long");
        if ((description == null || description.trim().length() == 0) && shortIfMissing) {
            description = queryDescription(objectId, "_short");
        }
        return description;
    }

    /**
     * The column order here is the contract readSatellite depends on. The first name column
     * switches with the current language, while Name_en is always fetched; it is used for matching
     * and stored as the English name.
     */
    private String buildMoonsQuery() {
        return "SELECT Name_" + LanguageSetting.getCurrentLanguage() + ", Diameter, MajorAxis, OrbitalPeriod, DiscoveryDate, PlanetID, ImageResource, Magnitude, Name_en FROM PhysicalParametersMoons";
    }

    private String buildMoonsByPlanetQuery() {
        return buildMoonsQuery() + " WHERE PlanetID=?";
    }

    /**
     * Matches on the English name, so callers pass English names regardless of the current
     * language.
     */
    private String buildMoonByNameQuery() {
        return buildMoonsQuery() + " WHERE Name_en=?";
    }

    private String buildPhysicalParametersQuery() {
        return "SELECT Mass, Diameter, Density, Gravity, EscapeVelocity, RotationPeriod, LengthOfDay, MajorAxis, Perihelion, Aphelion, OrbitalPeriod, OrbitalVelocity, OrbitalInclination, "
                + "OrbitalEccentricity, AxialTilt, MeanTemperature, SurfacePressure, NumberOfMoons, RingSystem, MagneticField, MaxMagnitude, MaxDiameter, DiscoveryDate "
                + "FROM PhysicalParametersSolarSystem "
                + "WHERE ID=?";
    }

    /**
     * Creates no tables and performs no upgrade at version 1; the schema comes entirely from the
     * copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no moon has that English name, and the last match when several do.
     */
    public Moon3 getSatelliteEntry(Context context, String satelliteName) {
        Moon3 satellite = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(buildMoonByNameQuery(), new String[]{satelliteName});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            satellite = new Moon3(readSatellite(context, cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return satellite;
    }

    /**
     * A null planetId loads every moon through getAllMoons. Otherwise only moons whose PlanetID
     * equals the given value are read, and an unknown ID gives an empty list.
     */
    public BodyList getMoons(Context context, String planetId) {
        BodyList moonList;
        SQLiteDatabase db = getReadableDatabase();
        if (planetId == null) {
            moonList = getAllMoons(context);
        } else {
            moonList = new BodyList();
            Cursor cursor = db.rawQuery(buildMoonsByPlanetQuery(), new String[]{planetId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MoonObject entry = readSatellite(context, cursor);
                moonList.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return moonList;
    }

    /**
     * Selects the four named moons by English name with no ORDER BY, so the list order follows
     * what SQLite returns rather than the order written here. A name missing from the table simply
     * leaves the list shorter.
     */
    public SkyObjectList getJupiterMoons(Context context) {
        SQLiteDatabase db = getReadableDatabase();
        SkyObjectList moonList = new SkyObjectList();
        Cursor cursor = db.rawQuery(buildMoonsQuery() + " WHERE Name_en='Io' OR Name_en='Europa' OR Name_en='Ganymede' OR Name_en='Callisto'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Moon3 entry = readSatelliteEntry(context, cursor);
            moonList.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return moonList;
    }

    /**
     * Same pattern as getJupiterMoons, for the five Saturn moons named in the WHERE clause.
     */
    public SkyObjectList getSaturnMoons(Context context) {
        SQLiteDatabase db = getReadableDatabase();
        SkyObjectList moonList = new SkyObjectList();
        Cursor cursor = db.rawQuery(buildMoonsQuery() + " WHERE Name_en='Enceladus' OR Name_en='Tethys' OR Name_en='Dione' OR Name_en='Rhea' OR Name_en='Titan'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Moon3 entry = readSatelliteEntry(context, cursor);
            moonList.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return moonList;
    }

    /**
     * Returns 0 for a null planetId before any query, and also when the count query throws.
     * Otherwise it returns the count(*) result, which is 0 for an unknown ID.
     */
    public int countMoons(String planetId) {
        SQLiteDatabase db = getReadableDatabase();
        int result = 0;
        if (planetId == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM PhysicalParametersMoons WHERE PlanetID=?", new String[]{planetId});
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
            result = count;
        } catch (Exception exception) {
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * Looks up the row whose ID equals the body's identifier. With no matching row, the freshly
     * constructed empty PlanetInfo is returned rather than null.
     */
    public PlanetInfo getPhysicalParameters(CelestialObject celestialBody) {
        SQLiteDatabase db = getReadableDatabase();
        PlanetInfo planetInfo = new PlanetInfo();
        Cursor cursor = db.rawQuery(buildPhysicalParametersQuery(), new String[]{celestialBody.getIdentifier()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            planetInfo = readPhysicalParameters(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return planetInfo;
    }
}
