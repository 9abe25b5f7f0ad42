/*
 * Queries the DeepSky table of the SQLite database named by StarDatabaseHelper and turns its rows
 * into sky objects placed for a given date and observer position. Every query appends a WHERE
 * condition to the prefix from buildSelectQuery, and all row readers rely on that prefix's fixed
 * column order to read values by position. For each row, the view-centre vector from
 * CoordinateConverter.getCenterVector and the row's RA and DEC go to CelestialMath.projectPoint to
 * get projected x and y. Rows either become labelled DeepSkyObjects via createDeepSkyItem, or are
 * written into preallocated arrays at a running index by fillDeepSkyArrayEntry or
 * fillDeepSkyEntry. One shared instance is handed out by getInstance.
 */
package com.sollazo.mobileobservatorypro.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.SkyFormatter
import com.sollazo.mobileobservatorypro.astronomy.BodyList
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter
import com.sollazo.mobileobservatorypro.astronomy.Coordinates
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyImageList
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyObject
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyObjectList
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyRecord
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList
import com.sollazo.mobileobservatorypro.tools.GroupedObjectAdapter
import com.sollazo.mobileobservatorypro.tools.LanguageSetting
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * SQLiteOpenHelper over an existing database; the private constructor means callers obtain it only
 * through the companion's getInstance.
 */
class DeepSkyDatabase private constructor(
    context: Context
) : SQLiteOpenHelper(
    context,
    StarDatabaseHelper.getDatabaseName(),
    null,
    StarDatabaseHelper.getDatabaseVersion()
) {

    /**
     * Index is the catalog code callers pass in (0 Messier, 1 Caldwell, 2 NGC, 3 IC, 4 Treasures),
     * and it also equals the position of that catalog's column in the select list, so
     * cursor.getInt(code) reads that catalog's number.
     */
    private val catalogNames = arrayOf(
        "Messier",
        "Caldwell",
        "NGC",
        "IC",
        "Treasures"
    )

    /**
     * Fills the adapter with up to 50 matches for free text typed by the user, as one DeepSky
     * group.
     */
    fun searchObjects(
        searchString: String,
        celestialObjectAdapter: GroupedObjectAdapter,
        datePosition: DatePosition,
    ) {
        var sqlQuery: String
        val db = readableDatabase
        val deepSkyObjects = SkyObjectList()

        // An empty search adds nothing to the adapter and returns before any query runs.
        if (searchString.isEmpty()) return

        val normalizedQuery = searchString.lowercase(Locale.getDefault())
        // Doubling single quotes keeps the user text inside the SQL string literals it is
        // concatenated into.
        val escapedQuery = normalizedQuery.replace("'", "''")
        var catalogPrefix: String? = null

        // Branch order decides ties: "ngc" and "ic" are tested before the single letters, so "ic
        // 434" maps to IC and not to Caldwell via "c". Any text starting with "c" or "x", such as
        // "crab", also gets a prefix, but the prefix is only used when the query contains a digit.
        when {
            normalizedQuery.startsWith("ngc")       -> catalogPrefix = catalogNames[2]
            normalizedQuery.startsWith("ic")        -> catalogPrefix = catalogNames[3]
            normalizedQuery.startsWith("m")       ||
            normalizedQuery.startsWith("messier")   -> catalogPrefix = catalogNames[0]

            normalizedQuery.startsWith("c")       ||
                    normalizedQuery.startsWith("caldwell")  -> catalogPrefix = catalogNames[1]

            normalizedQuery.startsWith("x")       ||
                        normalizedQuery.startsWith("treasure")  -> catalogPrefix = catalogNames[4]
        }
        // Strips every non-digit, e.g. "m 31" gives "31" and "ngc 7000" gives "7000"; with no
        // digits this is empty and unused.
        val numbers = normalizedQuery.replace("\\D+".toRegex(), "")

        // Without digits the text can only be a name, so it is matched as a prefix of the name
        // column for the current language.
        if (!normalizedQuery.matches(".*\\d.*".toRegex())) {
            sqlQuery = buildSelectQuery(datePosition, false) +
                    " Name_" + LanguageSetting.getCurrentLanguage() +
                    " LIKE '" + escapedQuery + "%'" +
                    " ORDER BY " +
                    "NGC='" + escapedQuery +
                    "', NGC LIKE '" + escapedQuery +
                    "%' LIMIT " + 50 + ";"
        } else {
            // Example: "m 31" gives WHERE Messier LIKE '31', then rows whose Messier value equals
            // the raw text sort before those that merely start with it.
            if (catalogPrefix != null) {
                sqlQuery = buildSelectQuery(datePosition, false)  +
                        catalogPrefix + " LIKE '" + numbers + "'" +
                        " ORDER BY " + catalogPrefix + "='" +
                        escapedQuery + "', " +
                        catalogPrefix + " LIKE '" + escapedQuery + "%' LIMIT 50;"
            } else {
                // Digits with no recognised prefix, e.g. "31", are tried against all five catalog
                // columns and also as a name prefix.
                sqlQuery = buildSelectQuery(datePosition, false) +
                        "IC LIKE '" + numbers + "'" +
                        " OR NGC LIKE '" + numbers + "'" +
                        " OR Messier LIKE '" + numbers + "'" +
                        " OR Treasures LIKE '" + numbers + "'" +
                        " OR Caldwell LIKE '" + numbers + "'" +
                        " OR Name_" + LanguageSetting.getCurrentLanguage() +
                        " LIKE '" + escapedQuery + "%'" +
                        " ORDER BY NGC='" + escapedQuery +
                        "', NGC LIKE '" + escapedQuery + "%'" +
                        " LIMIT " + 50 + ";"
            }
        }

        // Any failure while querying or reading rows is swallowed, and the adapter then receives
        // no group for this search.
        try {
            val coords = CoordinateConverter.getCenterVector(datePosition)
            val cursor = db.rawQuery(sqlQuery, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                deepSkyObjects.add(createDeepSkyItem(cursor, coords))
                cursor.moveToNext()
            }
            cursor.close()
            celestialObjectAdapter.addGroup(ObjectFactory.ObjectType.DeepSky, deepSkyObjects.list)
        } catch (_: Exception) {
        }
        // This method closes the database after searching, unlike the other queries in this class.
        db.close()
    }

    /**
     * Returns objects whose number in the chosen catalog lies in [minValue, maxValue], ordered by
     * that number. catalogType must be 0..4 because it indexes catalogNames. Example: (0, 1, 110)
     * selects Messier 1 to 110.
     */
    fun getObjectsByCatalogRange(
        catalogType: Short,
        minValue: Int,
        maxValue: Int,
        datePosition: DatePosition
    ): SkyObjectList {
        val deepSkyObjects = SkyObjectList()
        val catalogName = catalogNames[catalogType.toInt()]
        val orderClause = " ORDER BY $catalogName;"
        // The != '' test excludes rows that have no entry in this catalog before the numeric
        // bounds are applied.
        val filter =
            "$catalogName!= '' AND $catalogName >= $minValue AND $catalogName <= $maxValue"
        val sqlQuery = buildSelectQuery(datePosition, false) + filter + orderClause
        val db = readableDatabase
        val coords = CoordinateConverter.getCenterVector(datePosition)
        val cursor = db.rawQuery(sqlQuery, null)

        cursor.moveToFirst()
        
        while (!cursor.isAfterLast) {
            deepSkyObjects.add(createDeepSkyItem(cursor, coords))
            cursor.moveToNext()
        }
        cursor.close()
        return deepSkyObjects
    }

    /**
     * No tables are created here; the class only reads tables that must already exist in the
     * opened database.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onDowngrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // SQLiteOpenHelper's default onDowngrade throws, so opening the database with a lower
        // version than the stored one fails.
        super.onDowngrade(db, oldVersion, newVersion)
        Log.d("DataBaseDeepSkyHelper:onDowngrade", oldVersion.toString() + " " + newVersion)
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // An upgrade only logs the versions and leaves the schema and data as they are.
        Log.d("DataBaseDeepSkyHelper:onUpgrade", oldVersion.toString() + " " + newVersion)
    }

    /**
     * Returns every object with the given Type code, ordered by Messier, then Caldwell, Treasures
     * and NGC.
     */
    fun getObjectsByType(
        type: Short,
        datePosition: DatePosition
    ): SkyObjectList {
        val deepSkyObjects = SkyObjectList()
        var filter = "Type = '" + type.toInt() + "'"

        // For type codes 0 and 2, rows of Type 11 are also included in the result.
        if (type.toInt() == 2 || type.toInt() == 0) {
            filter += "OR Type = '" + 11 + "'"
        }

        val orderClause = " ORDER BY Messier,Caldwell,Treasures,NGC;"
        val sqlQuery =
            buildSelectQuery(datePosition, false) + filter + orderClause
        val db = readableDatabase
        val coords = CoordinateConverter.getCenterVector(datePosition)
        val cursor = db.rawQuery(sqlQuery, null)

        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            deepSkyObjects.add(createDeepSkyItem(cursor, coords))
            cursor.moveToNext()
        }
        cursor.close()
        return deepSkyObjects
    }

    /**
     * Like getObjectsByType, but buildSelectQuery(…, true) adds a declination limit for the
     * observer's latitude. It keeps only rows listed in Messier, Caldwell or Treasures, with Vmag
     * below 10, and does not add Type 11.
     */
    fun getVisibleObjectsByType(
        type: Short,
        datePosition: DatePosition
    ): SkyObjectList {
        val db = readableDatabase
        val deepSkyObjects = SkyObjectList()
        val messierColumn = catalogNames[0]
        val caldwellColumn = catalogNames[1]
        val treasuresColumn = catalogNames[4]
        val filter = "Type = '" + type.toInt() + "'"

        val orderClause = " ORDER BY Messier,Caldwell,Treasures,NGC;"
        val coords = CoordinateConverter.getCenterVector(datePosition)
        val sqlQuery =
            buildSelectQuery(datePosition, true) +
                "(" + messierColumn + "!= '' OR " +
                caldwellColumn + "!= '' OR " +
                treasuresColumn + "!= '') AND " +
                "(" + filter + ") AND Vmag < 10 " +
                orderClause
        val cursor = db.rawQuery(sqlQuery, null)

        cursor.moveToFirst()
        
        while (!cursor.isAfterLast) {
            deepSkyObjects.add(createDeepSkyItem(cursor, coords))
            cursor.moveToNext()
        }
        cursor.close()
        return deepSkyObjects
    }

    /**
     * Looks up one object by catalog code and number, e.g. (2, 7000) reads NGC=7000. It returns
     * null when no row matches, and the last row read when several match. datePosition must not be
     * null, because the non-null assertion below throws.
     */
    fun getObjectByNumber(
        catalog: Short,
        number: Int,
        datePosition: DatePosition?,
        checkVisibility: Boolean
    ): DeepSkyObject? {
        val db = readableDatabase
        val catalogName = catalogNames[catalog.toInt()]
        val whereClause: String
        whereClause = "$catalogName=$number;"
        // checkVisibility turns on the latitude-based declination limit, so an object that never
        // rises can come back as null.
        val sqlQuery =
            buildSelectQuery(datePosition, checkVisibility) + whereClause
        val coords = CoordinateConverter.getCenterVector(datePosition!!)
        var obj: DeepSkyObject? = null
        val cursor = db.rawQuery(sqlQuery, null)
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            obj = createDeepSkyItem(cursor, coords)
            cursor.moveToNext()
        }
        cursor.close()
        return obj
    }

    /**
     * Fills deepSkyArray with the rows for each ID, e.g. "ID50DeepSky0,31" becomes Messier=31.
     * Slots are filled in the set's iteration order, and the index only advances per row found, so
     * an ID with no row leaves a trailing slot unfilled. A malformed ID throws a number-format or
     * index exception.
     */
    fun loadObjectsByIds(
        objectIDs: Set<String>,
        deepSkyArray: DeepSkyObjectList,
        checkVisibility: Boolean,
        datePosition: DatePosition
    ) {
        val db = readableDatabase
        // The array is sized to the number of IDs before any query runs; this assumes each ID
        // matches at most one row.
        deepSkyArray.resize(objectIDs.size)
        val coords = CoordinateConverter.getCenterVector(datePosition)
        var cursor: Cursor? = null
        var index = 0

        for (id in objectIDs) {
            // IDs have the form "ID50DeepSky<catalog>,<number>"
            val parts = id.replace("ID50DeepSky", "").split(",").toTypedArray()
            val catalog = parts[0].toShort()
            val number = parts[1].toInt()
            val catalogName = catalogNames[catalog.toInt()]
            // The query never applies the visibility limit; checkVisibility is only forwarded to
            // setDeepSky as showPosition.
            val sqlQuery = buildSelectQuery(datePosition, false) + catalogName + "=" + number + ";"

            cursor = db.rawQuery(sqlQuery, null)
            cursor.moveToFirst()
            
            while (!cursor.isAfterLast) {
                fillDeepSkyArrayEntry(cursor, coords, deepSkyArray, index, checkVisibility)
                cursor.moveToNext()
                index++
            }
        }
        cursor?.close()
    }

    /**
     * Clears deepSkyCollection and refills it and deepSkyArray with every catalogued object,
     * brightest first. It counts rows first so the array can be sized exactly before filling.
     * datePosition must not be null.
     */
    fun loadAllObjects(
        context: Context,
        datePosition: DatePosition?,
        maxMagnitude: Float,
        deepSkyCollection: BodyList,
        deepSkyArray: DeepSkyImageList,
        checkVisibility: Boolean
    ) {
        val db = readableDatabase
        var index = 0
        deepSkyCollection.clear()
        // SQL's AND binds tighter than OR, so the Vmag limit applies only to the NGC term. Rows in
        // Messier, Caldwell or Treasures are counted whatever their brightness.
        var sqlQuery =
            buildCountQuery(datePosition) +
                "Messier != '' OR Caldwell !='' OR Treasures != ''" +
                " OR NGC !='' AND Vmag < " + maxMagnitude + ";"
        
        var cursor = db.rawQuery(sqlQuery, null)

        cursor.moveToFirst()
        deepSkyArray.resize(cursor.getInt(0))
        // This WHERE condition must stay identical to the count query's, or the array size from
        // the count would not match the number of rows filled.
        sqlQuery = buildSelectQuery(datePosition, false) + "Messier != '' OR Caldwell !=''" +
            " OR Treasures != '' OR NGC !='' AND Vmag < " + maxMagnitude + " ORDER BY Vmag;"
        val coords = CoordinateConverter.getCenterVector(datePosition!!)

        cursor = db.rawQuery(sqlQuery, null)
        cursor.moveToFirst()

        // One record is allocated once, and setValues overwrites it for every row before it is
        // passed to add.
        val obj = DeepSkyRecord()
        
        while (!cursor.isAfterLast) {
            fillDeepSkyEntry(cursor, coords, deepSkyArray, index, checkVisibility, obj)
            deepSkyCollection.add(obj)
            index++
            cursor.moveToNext()
        }
        cursor.close()
    }

    /**
     * Returns catalogued objects in one constellation that are fainter-limited by maxMagnitude,
     * brightest first. The abbreviation is upper-cased and quote-escaped, e.g. "ori" becomes
     * Constellation = 'ORI'.
     */
    fun getObjectsByConstellation(
        constellationAbbrev: String,
        maxMagnitude: Float,
        datePosition: DatePosition
    ): SkyObjectList {
        val db = readableDatabase
        val deepSkyObjects = SkyObjectList()
        var filter =
            "Constellation = '" + constellationAbbrev.uppercase(Locale.getDefault()).replace("'", "''") + "'" +
                " AND (Messier != '' OR Caldwell !='' OR Treasures != '' OR NGC !='')"
        filter += " AND Vmag < " + maxMagnitude

        val orderClause = " ORDER BY Vmag;"
        val sqlQuery =
            buildSelectQuery(datePosition, false) + filter + orderClause
        val coords = CoordinateConverter.getCenterVector(datePosition)
        val cursor = db.rawQuery(sqlQuery, null)

        cursor.moveToFirst()
        
        while (!cursor.isAfterLast) {
            deepSkyObjects.add(createDeepSkyItem(cursor, coords))
            cursor.moveToNext()
        }
        cursor.close()
        return deepSkyObjects
    }

    /**
     * Returns a SELECT ending in "WHERE " or in a visibility condition plus " AND ", so every
     * caller must append a condition. Column order is fixed at Messier, Caldwell, NGC, IC,
     * Treasures, RA, DEC, Constellation, Type, Vmag, SizeMax, SizeMin, Name_lang, Name1, Name2,
     * PositionAngle, SubType, NumStars, BrightestStar, NGCDescription, Description, Distance_ly,
     * DisplayName, and row readers index into it.
     */
    private fun buildSelectQuery(datePosition: DatePosition?, noPointSearch: Boolean): String {
        var query: String
        if (datePosition != null && noPointSearch) {
            // Only objects whose declination lets them rise above the horizon at this latitude
            val visibilityLimit: Double
            val lat = Math.toRadians(datePosition.getGeoLatitude().toDouble())

            if (lat >= 0) {
                query =
                    "SELECT Messier, Caldwell,  NGC, IC,Treasures, RA, DEC, " +
                        "Constellation, Type, Vmag, SizeMax, SizeMin, Name_" + LanguageSetting.getCurrentLanguage() + "," +
                        "Name1, Name2, " +
                        "PositionAngle, SubType, NumStars, BrightestStar, NGCDescription, " +
                        "Description, Distance_ly, DisplayName " +
                        "FROM DeepSky" +
                        " WHERE DEC > "
                // 1.5707964 is π/2. Example: at latitude 45° (0.785 rad) the limit is DEC >
                // -0.785, so objects below -45° declination are excluded. The comparison assumes
                // DEC is stored in radians.
                visibilityLimit = lat - 1.5707964f
            } else {
                query =
                    "SELECT Messier, Caldwell,  NGC, IC, Treasures, RA, DEC, " +
                        "Constellation, Type, Vmag, SizeMax, SizeMin, Name_" + LanguageSetting.getCurrentLanguage() + "," +
                        "Name1, Name2, " +
                        "PositionAngle, SubType, NumStars, BrightestStar, NGCDescription, " +
                        "Description, Distance_ly, DisplayName " +
                        "FROM DeepSky" +
                        " WHERE DEC < "
                // In the south the limit mirrors: at -30° (-0.524 rad), DEC < 1.047 keeps objects
                // south of +60°.
                visibilityLimit = lat + 1.5707964f
            }
            query += "$visibilityLimit AND "
        } else {
            query =
                "SELECT Messier, Caldwell, NGC, IC, " +
                    "Treasures, RA, DEC, Constellation, Type, " +
                    "Vmag, SizeMax, SizeMin, Name_" + LanguageSetting.getCurrentLanguage() + "," +
                    "Name1, Name2, PositionAngle, SubType, " +
                    "NumStars, BrightestStar, NGCDescription, Description, " +
                    "Distance_ly, DisplayName FROM DeepSky WHERE "
        }
        return query
    }

    /**
     * Writes one row into both the image list at index and the reused record obj, including a
     * display label, e.g. M31 gets "M31" and NGC 7000 gets "NGC 7000".
     */
    private fun fillDeepSkyEntry(
        cursor: Cursor,
        coords: Coordinates,
        result: DeepSkyImageList,
        index: Int,
        showPosition: Boolean,
        obj: DeepSkyRecord
    ) {
        val messier = cursor.getInt(0)
        val caldwell = cursor.getInt(1)
        val ngc = cursor.getInt(2)
        val ic = cursor.getInt(3)
        val treasures = cursor.getInt(4)
        
        // The first non-zero catalog in the order Messier, Caldwell, NGC, IC, Treasures wins; 5
        // means the row has no catalog number.
        val type = when {
            messier > 0 -> 0
            caldwell > 0 -> 1
            ngc > 0 -> 2
            ic > 0 -> 3
            treasures > 0 -> 4
            else -> 5
        }

        val ra = cursor.getFloat(5)
        val de = cursor.getFloat(6)

        val kk = Coordinates()
        CelestialMath.projectPoint(coords.x, coords.y, coords.z, ra, de, kk)

        val x = kk.x.toFloat()
        val y = kk.y.toFloat()
        val z = 0.0f
        val name = cursor.getString(7)
        val objType = cursor.getInt(8)
        // Magnitude is clamped to [4, 14], e.g. 3.4 becomes 4 and 15.2 becomes 14; the other
        // readers keep the raw value.
        val magnitude = min(14f, max(4f, cursor.getFloat(9)))
        val sizeMax =
            cursor.getFloat(10) * 0.017453292f / 120.0f
        val sizeMin =
            cursor.getFloat(11) * 0.017453292f / 120.0f
        // 57.295776 is 180/π, turning the stored angle from radians into degrees.
        val PositionAngle = cursor.getFloat(15) * 57.295776f
        var oname = cursor.getString(12)
        // The DisplayName column fills in when the name for the current language is empty.
        if (oname.isEmpty()) {
            oname = cursor.getString(22)
        }

        val catalogIndex: Int
        if (type == 5) {
            if (oname.isEmpty()) {
                oname = cursor.getString(13)
            }
            if (oname.isEmpty()) {
                oname = cursor.getString(14)
            }
            // Uncatalogued rows get an index from the projected x, e.g. x = 0.1234 gives 123.
            catalogIndex = (1000.0f * x).toInt()
        } else {
            catalogIndex = cursor.getInt(type)
        }

        // Treasures objects (type 4) get an empty label. Uncatalogued ones get their name followed
        // by the x-derived index.
        var plabel = when (type) {
            0 -> "M"
            1 -> "C"
            2 -> "NGC "
            3 -> "IC "
            5 -> oname
            else -> ""
        }

        if (plabel.isNotEmpty()) {
            plabel += catalogIndex
        }

        result.setDeepSky(
            index,
            type.toShort(),
            catalogIndex,
            x,
            y,
            z,
            0.0f,
            magnitude,
            sizeMin,
            sizeMax,
            PositionAngle,
            objType,
            oname,
            plabel,
            name,
            showPosition
        )

        obj.setValues(
            type.toShort(),
            catalogIndex,
            x,
            y,
            z,
            0.0f,
            magnitude,
            sizeMin,
            sizeMax,
            PositionAngle,
            objType,
            oname,
            name
        )
    }

    /**
     * Reads one row like fillDeepSkyEntry but writes only into the DeepSkyObjectList slot at
     * index. Magnitude is unclamped and no label is built.
     */
    private fun fillDeepSkyArrayEntry(
        cursor: Cursor,
        coords: Coordinates,
        result: DeepSkyObjectList,
        index: Int,
        showPosition: Boolean
    ) {
        val messier = cursor.getInt(0)
        val caldwell = cursor.getInt(1)
        val ngc = cursor.getInt(2)
        val ic = cursor.getInt(3)
        val treasures = cursor.getInt(4)
        
        val type = when {
            messier > 0 -> 0
            caldwell > 0 -> 1
            ngc > 0 -> 2
            ic > 0 -> 3
            treasures > 0 -> 4
            else -> 5
        }

        val ra = cursor.getFloat(5)
        val de = cursor.getFloat(6)

        val kk = Coordinates()
        CelestialMath.projectPoint(coords.x, coords.y, coords.z, ra, de, kk)

        val x = kk.x.toFloat()
        val y = kk.y.toFloat()
        val z = 0.0f
        val name = cursor.getString(7)
        val objType = cursor.getInt(8)
        val magnitude = cursor.getFloat(9)
        val sizeMax =
            cursor.getFloat(10) * 0.017453292f / 120.0f
        val sizeMin =
            cursor.getFloat(11) * 0.017453292f / 120.0f
        val PositionAngle = cursor.getFloat(15) * 57.295776f
        var oname = cursor.getString(12)

        if (oname.isEmpty()) {
            oname = cursor.getString(22)
        }

        val catalogIndex: Int
        if (type == 5) {
            if (oname.isEmpty()) {
                oname = cursor.getString(13)
            }
            if (oname.isEmpty()) {
                oname = cursor.getString(14)
            }
            catalogIndex = (1000.0f * x).toInt()
        } else {
            catalogIndex = cursor.getInt(type)
        }

        result.setDeepSky(
            index,
            type.toShort(),
            catalogIndex,
            x,
            y,
            z,
            0.0f,
            magnitude,
            sizeMin,
            sizeMax,
            PositionAngle,
            objType,
            oname,
            name,
            showPosition
        )
    }

    /**
     * Builds a DeepSkyRecord from one row, with the same catalog choice, projection and unit
     * conversions as the fill methods. Here the Constellation column is passed as its last
     * argument, and DisplayName is not used as a fallback name.
     */
    private fun createDeepSkyObject(
        cursor: Cursor,
        coords: Coordinates
    ): DeepSkyRecord {
        val messier = cursor.getInt(0)
        val caldwell = cursor.getInt(1)
        val ngc = cursor.getInt(2)
        val ic = cursor.getInt(3)
        val treasures = cursor.getInt(4)
        
        val type = when {
            messier > 0 -> 0
            caldwell > 0 -> 1
            ngc > 0 -> 2
            ic > 0 -> 3
            treasures > 0 -> 4
            else -> 5
        }

        val ra = cursor.getFloat(5)
        val de = cursor.getFloat(6)

        val kk = Coordinates()
        CelestialMath.projectPoint(coords.x, coords.y, coords.z, ra, de, kk)

        val x = kk.x.toFloat()
        val y = kk.y.toFloat()
        val z = 0.0f
        val sector = cursor.getString(7)
        val objType = cursor.getInt(8)
        val magnitude = cursor.getFloat(9)
        val sizeMax =
            cursor.getFloat(10) * 0.017453292f / 120.0f
        val sizeMin =
            cursor.getFloat(11) * 0.017453292f / 120.0f
        val PositionAngle = cursor.getFloat(15) * 57.295776f
        var name = cursor.getString(12)
        val catalogIndex: Int
        if (type == 5) {
            if (name.isEmpty()) {
                name = cursor.getString(13)
            }
            if (name.isEmpty()) {
                name = cursor.getString(14)
            }
            catalogIndex = (1000.0f * x).toInt()
        } else {
            catalogIndex = cursor.getInt(type)
        }

        return DeepSkyRecord(
            type.toShort(),
            catalogIndex,
            x,
            y,
            z,
            0.0f,
            magnitude,
            sizeMin,
            sizeMax,
            PositionAngle,
            objType,
            name,
            sector
        )
    }

    /**
     * Wraps the row's record in a DeepSkyObject and adds list details. The setters receive, by
     * column position, the formatted size, a label, the NGC and IC numbers, SubType, NumStars,
     * BrightestStar and Distance_ly.
     */
    private fun createDeepSkyItem(
        cursor: Cursor,
        coords: Coordinates
    ): DeepSkyObject {
        val skyObject = DeepSkyObject(createDeepSkyObject(cursor, coords))

        val messier = cursor.getInt(0)
        val caldwell = cursor.getInt(1)
        val ngc = cursor.getInt(2)
        val ic = cursor.getInt(3)
        val treasures = cursor.getInt(4)
        val size =
            formatSizeText(cursor.getFloat(10), cursor.getFloat(11))
        val catalogName = cursor.getString(16)
        val messierNumber = cursor.getInt(17)
        val objectSize = cursor.getFloat(18)
        val objectDistance = cursor.getFloat(21)
        var label = ""

        // The label lists catalogs in this fixed order and then Name1 and Name2, skipping zeros
        // and blanks, e.g. "Messier 31, NGC 224" followed by any names.
        label += buildCatalogPart(label, messier, "Messier")
        label += buildCatalogPart(label, caldwell, "Caldwell")
        label += buildCatalogPart(
            label,
            treasures,
            "Hidden Treasures"
        )
        label += buildCatalogPart(label, ngc, "NGC")
        label += buildCatalogPart(label, ic, "IC")

        val name1 = cursor.getString(13)
        label += buildNamePart(label, name1)

        val name2 = cursor.getString(14)
        label += buildNamePart(label, name2)

        skyObject.setCommonName(size)
        skyObject.setLabel(label)
        skyObject.setNgcNumber(ngc)
        skyObject.setIcNumber(ic)
        skyObject.setCatalogName(catalogName)
        skyObject.setMessierNumber(messierNumber)
        skyObject.setSize(objectSize)
        skyObject.setDistance(objectDistance)

        return skyObject
    }

    /**
     * Returns "Prefix number" for a positive id not already in the label, with a leading ", " when
     * the label is non-empty; otherwise it returns "". The caller appends the result itself.
     */
    private fun buildCatalogPart(
        currentLabel: String,
        catalogId: Int,
        prefix: String
    ): String {
        val id = "$prefix $catalogId"
        var result = ""
        if (catalogId > 0 && !currentLabel.contains(id)) {
            if (currentLabel.isNotEmpty()) {
                result += ", "
            }
            result += id
        }
        return result
    }

    /**
     * Returns only the count prefix ending in "WHERE "; datePosition is not used, so counts never
     * include the visibility limit.
     */
    private fun buildCountQuery(datePosition: DatePosition?): String {
        var result: String
        result = "SELECT count(*)"
        result += " FROM DeepSky WHERE "
        return result
    }

    /**
     * Same joining rule as buildCatalogPart for a free name: blanks and names already contained in
     * the label are skipped.
     */
    private fun buildNamePart(
        currentLabel: String,
        displayName: String,
    ): String {
        var result = ""
        if (displayName.isNotEmpty() && !currentLabel.contains(displayName)) {
            if (currentLabel.isNotEmpty()) {
                result += ", "
            }
            result += displayName
        }
        return result
    }

    /**
     * Formats the size columns, read as arcminutes, in the most fitting unit. 0 gives "-". Below 1
     * the values become arcseconds, e.g. 0.5 and 0.3 give 30 and 18 with ". At 60 or more they
     * become degrees, e.g. 178 gives about 2.97°.
     */
    private fun formatSizeText(sizeMax: Float, sizeMin: Float): String {
        var sizeMax = sizeMax
        var sizeMin = sizeMin

        if (sizeMax == 0.0f) return "-"

        val unit: String
        if (sizeMax < 1) {
            sizeMax *= 60.0f
            sizeMin *= 60.0f
            unit = "\""
        } else if (sizeMax >= 60) {
            sizeMax /= 60.0f
            sizeMin /= 60.0f
            unit = "\u00b0"
        } else {
            unit = "'"
        }

        var result = SkyFormatter.formatWithText(
            sizeMax.toDouble(),
            1,
            unit
        )

        // A zero minimum size prints only the major size, without " x ".
        if (sizeMin > 0) {
            result += " x " + SkyFormatter.formatWithText(
                sizeMin.toDouble(),
                1,
                unit
            )
        }
        return result
    }

    companion object {
        private var _instance: DeepSkyDatabase? = null
        private var magnitudeLimit: String = "Vmag"

        /**
         * Synchronized lazy creation, so concurrent first calls share one helper. The application
         * context is stored so that no Activity is held by the singleton.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DeepSkyDatabase? {
            if (_instance == null) {
                _instance = DeepSkyDatabase(context.applicationContext)
            }
            return _instance
        }
    }
}
