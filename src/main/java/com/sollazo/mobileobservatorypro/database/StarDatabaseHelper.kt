/*
 * Reads star, constellation, double-star and variable-star records from an SQLite database file
 * that ensureDatabase installs, and turns the rows into the app's sky objects. Callers reach the
 * single shared helper through getInstance. Star queries go through STAR_QUERY, whose column order
 * readStar depends on. Each row gets its stored position moved by proper motion for the given
 * DatePosition and passed through CelestialMath.projectPoint. Search methods push their results
 * into a GroupedObjectAdapter. findConstellationAt maps a position to a constellation by comparing
 * it with the stored boundary polygons.
 */
package com.sollazo.mobileobservatorypro.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.ConstellationList
import com.sollazo.mobileobservatorypro.astronomy.ConstellationObject
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter
import com.sollazo.mobileobservatorypro.astronomy.Coordinates
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath
import com.sollazo.mobileobservatorypro.astronomy.Constellation
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath
import com.sollazo.mobileobservatorypro.astronomy.JulianDateUtil
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType
import com.sollazo.mobileobservatorypro.astronomy.ParallelSorter
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog
import com.sollazo.mobileobservatorypro.astronomy.StarObject
import com.sollazo.mobileobservatorypro.astronomy.StarObject2
import com.sollazo.mobileobservatorypro.draw.GreekLetters
import com.sollazo.mobileobservatorypro.tools.DatabaseCopier
import com.sollazo.mobileobservatorypro.tools.GroupedObjectAdapter
import com.sollazo.mobileobservatorypro.tools.LanguageSetting
import com.sollazo.skyview.EventRecorder
import java.io.File
import java.util.Locale
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The constructor is private so that instances come only from getInstance, which passes the
 * application context and keeps one helper per process.
 */
class StarDatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private fun createTables(db: SQLiteDatabase) {
    }

    /**
     * The database is installed as a file by ensureDatabase, so onCreate builds no schema here.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    /**
     * The SQLiteOpenHelper base implementation refuses a downgrade by throwing an SQLiteException.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
        Log.d("DataBaseStarsHelper:onDowngrade", "$oldVersion $newVersion")
    }

    /**
     * No migration runs when the version rises; the schema and data come only from the copied
     * file, so a new schema needs ensureDatabase with forceCopy set.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun addStarsFromQuery(query: String, starObjectList: SkyObjectList?, date: DatePosition?) {
        addStarsFromQuery(query, null, starObjectList, date)
    }

    /**
     * Runs a star query and appends one StarObject2 per row to starObjectList. A null date passes
     * zero years and a default Coordinates to readStar. Any exception is swallowed, so the list
     * keeps whatever rows were added before the failure.
     */
    private fun addStarsFromQuery(query: String, args: Array<String>?, starObjectList: SkyObjectList?, date: DatePosition?) {
        try {
            val db = readableDatabase
            val list = starObjectList ?: SkyObjectList()
            var julianDays = 0.0
            var coordinates = Coordinates()

            if (date != null) {
                julianDays = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(date))
                coordinates = CoordinateConverter.toCoordinates(date)
            }

            val cursor = db.rawQuery(query, args).apply {
                moveToFirst()
            }

            while (!cursor.isAfterLast) {
                list.add(readStar(cursor, coordinates, julianDays))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Expects "number constellation", for example "61 Cygni". That gives the patterns "61%",
     * "Cyg%" and the abbreviation looked up for "Cygni" followed by %. A single-word name makes
     * parts[1] throw ArrayIndexOutOfBoundsException, which searchStars catches.
     */
    private fun addByFlamsteedNumber(name: String, objects: SkyObjectList, limit: Int, date: DatePosition?) {
        val parts = name.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val number = parts[0]
        val constellation = parts[1].let { if (it.length > 3) it.substring(0, 3) else it }
        val abbr = findConstellationAbbrev(parts[1])

        val query = "$STAR_QUERY WHERE FlamNo LIKE ? AND (Constellation LIKE ? OR Constellation LIKE ?)  ORDER BY HD, Vmag LIMIT $limit;"
        addStarsFromQuery(query, arrayOf("$number%", "$constellation%", "$abbr%"), objects, date)
    }

    /**
     * Same shape as the Flamsteed search, but the first word is cut to three characters. "alpha
     * lyrae" gives "alp%" on GreekLetter and "lyr%" on Constellation.
     */
    private fun addByBayerLetter(name: String, objects: SkyObjectList, limit: Int, date: DatePosition?) {
        val parts = name.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val letter = parts[0].let { if (it.length > 3) it.substring(0, 3) else it }
        val constellation = parts[1].let { if (it.length > 3) it.substring(0, 3) else it }
        val abbr = findConstellationAbbrev(parts[1])

        val query = "${STAR_QUERY} WHERE GreekLetter LIKE ? AND (Constellation LIKE ? OR Constellation LIKE ?)  ORDER BY HD, Vmag LIMIT $limit;"
        addStarsFromQuery(query, arrayOf("$letter%", "$constellation%", "$abbr%"), objects, date)
    }

    /**
     * The first word goes through GreekLetters.toAbbreviation with "en" and is not cut to three
     * characters, so a spelled-out letter name is matched by its abbreviation.
     */
    private fun addByLocalizedBayerName(name: String, objects: SkyObjectList, limit: Int, date: DatePosition?) {
        val parts = name.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val letter = GreekLetters.toAbbreviation("en", parts[0])
        val constellation = parts[1].let { if (it.length > 3) it.substring(0, 3) else it }
        val abbr = findConstellationAbbrev(parts[1])

        val query = "${STAR_QUERY} WHERE GreekLetter LIKE ? AND (Constellation LIKE ? OR Constellation LIKE ?)  ORDER BY HD, Vmag LIMIT $limit;"
        addStarsFromQuery(query, arrayOf("$letter%", "$constellation%", "$abbr%"), objects, date)
    }

    /**
     * Expects columns in the order Abbrev, RA, DEC, Latin and local name, and converts RA and DEC
     * from degrees with Math.toRadians. The caller still owns the cursor and must close it.
     */
    private fun addConstellationsFromCursor(objects: SkyObjectList?, cursor: Cursor) {
        val list = objects ?: SkyObjectList()
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            val abbreviation = cursor.getString(0)
            val ra = Math.toRadians(cursor.getFloat(1).toDouble()).toFloat()
            val dec = Math.toRadians(cursor.getFloat(2).toDouble()).toFloat()
            val latin = cursor.getString(3)
            val local = cursor.getString(4)

            list.add(ConstellationObject(Constellation(latin, local, abbreviation, ra, dec)))
            cursor.moveToNext()
        }
    }

    /**
     * count(*) makes this query return exactly one row. A count of zero gives null. Otherwise
     * Abbrev comes from one of the rows whose LatinG starts with latinName, and SQLite does not
     * say which one.
     */
    private fun findConstellationAbbrev(latinName: String): String? {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT count(*), Abbrev FROM $CONSTELLATIONS_TABLE WHERE LatinG LIKE ?", arrayOf("$latinName%"))

        var abbrev: String? = null
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            abbrev = if (cursor.getInt(0) == 0) null else cursor.getString(1)
            cursor.moveToNext()
        }
        cursor.close()
        return abbrev
    }

    /**
     * Column indices follow the order of STAR_QUERY, so adding or reordering columns there shifts
     * every getX call below.
     */
    private fun readStar(cur: Cursor, coordinates: Coordinates, julianDays: Double): StarObject2 {
        val id = cur.getInt(0)
        val hipNumber = cur.getInt(1)
        val hdNumber = cur.getInt(2)
        val hrNumber = cur.getInt(3)
        cur.getInt(4)
        var name = cur.getString(5)
        val radialVelocity = cur.getFloat(6)
        val mag = cur.getFloat(7)
        val spectralType = cur.getString(8)
        val bv = cur.getFloat(9)

        // Each coordinate is moved linearly by its proper motion times the value from
        // CelestialMath.toJulianYears. projectPoint then converts it for the observer's latitude
        // and longitude, and the result replaces ra and dec.
        val properMotionRa = cur.getFloat(12)
        var ra = cur.getFloat(10)
        val properMotionDec = cur.getFloat(13)
        var dec = cur.getFloat(11)

        val tmp = Coordinates()
        CelestialMath.projectPoint(
            coordinates.sinLatitude, coordinates.cosLatitude, coordinates.longitude,
            (ra + properMotionRa * julianDays).toFloat(),
            (dec + properMotionDec * julianDays).toFloat(),
            tmp
        )
        ra = tmp.ra.toFloat()
        dec = tmp.dec.toFloat()

        val flamsteedName = cur.getString(14)
        var constellation = cur.getString(15)

        // A constellation code shorter than three characters is replaced by a polygon lookup at
        // the projected position. That lookup runs several queries for each such star.
        if (constellation.length < 3) {
            constellation = findConstellationAt(ra.toDouble(), dec.toDouble()).name
        }

        // A star counts as double when Comps is not blank, and as variable when VarType is not
        // blank. VarMin and VarMax are read only for variables, and other stars keep 0.
        val isDoubleStar = cur.getString(16).trim().isNotEmpty()
        val parallax = cur.getFloat(19)
        val parallaxError = cur.getFloat(20)

        val bayerGreek = GreekLetters.toGreek(cur.getString(21))
        val bayerNumber = cur.getString(22)

        val customName = cur.getString(23)
        // A non-empty localized map name from MapName_<language> replaces the catalog Name.
        if (customName.isNotEmpty()) name = customName

        val spectralIndex = cur.getInt(24).toByte()
        val isVariable = cur.getString(25).trim().isNotEmpty()

        var variableMin = 0.0f
        var variableMax = 0.0f
        if (isVariable) {
            variableMin = cur.getFloat(17)
            variableMax = cur.getFloat(18)
        }

        var commonName = ""
        // Greek letter "α", GreekLetterNo "2" and constellation "Cap" give
        // "α<sup><small>2</sup></small> Cap". With no number the result is "α Cap".
        if (bayerGreek.isNotEmpty() && constellation.isNotEmpty()) {
            commonName = if (bayerNumber.isEmpty()) "$bayerGreek $constellation"
            else "$bayerGreek<sup><small>$bayerNumber</sup></small> $constellation"
        }

        var flamsteedAltName = ""
        if (flamsteedName.isNotEmpty() && constellation.isNotEmpty()) {
            flamsteedAltName = "$flamsteedName $constellation"
        }

        val sao = StarObject(
            "", id, ra, dec, 0.0f, 0.0f, mag, spectralIndex, name,
            isDoubleStar, isVariable, constellation
        )

        return StarObject2(sao).apply {
            setParallax(parallax)
            setProperMotionRa(parallaxError)
            setVariableMax(cur.getFloat(12))
            setMagnitudeMin(cur.getFloat(13))
            setCustomName(name)
            setSpectralOffset(radialVelocity)
            setAltName(flamsteedAltName)
            setHipNumber(hipNumber)
            setHrNumber(hrNumber)
            setHdNumber(hdNumber)
            setCatalogName(commonName)
            setBayerName(spectralType)
            setFlag(1)
            setColorIndex(bv)
            setVariableFrom(variableMin)
            setVariableTo(variableMax)
        }
    }

    /**
     * Joins the HD numbers into a comma list and drops the trailing comma, so [48915, 39801] gives
     * "48915,39801". An empty array makes substring(0, -1) throw StringIndexOutOfBoundsException,
     * so callers must pass at least one number.
     */
    fun getStarsByHdNumbers(hds: IntArray, datePosition: DatePosition): SkyObjectList {
        val stars = SkyObjectList()
        val builder = StringBuilder()
        for (hd in hds) builder.append("$hd,")

        val whereClause = builder.substring(0, builder.length - 1)
        addStarsFromQuery("$STAR_QUERY WHERE HD IN ($whereClause);", stars, datePosition)
        return stars
    }

    /**
     * Returns the last matching row, or null when no star has this ID.
     */
    fun getStarById(id: Int, now: DatePosition?): StarObject2? {
        val db = readableDatabase
        val cursor = db.rawQuery("$STAR_QUERY WHERE ID= $id;", null)
        var star: StarObject2? = null

        var coords = Coordinates()
        var julianDays = 0.0

        if (now != null) {
            julianDays = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(now))
            coords = CoordinateConverter.toCoordinates(now)
        }

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            star = readStar(cursor, coords, julianDays)
            cursor.moveToNext()
        }
        cursor.close()
        return star
    }

    /**
     * Returns at most 500 stars of one VarClass. Failures inside addStarsFromQuery are already
     * swallowed there.
     */
    fun getVariableStarsByClass(starClass: Int, datePosition: DatePosition): SkyObjectList {
        val starList = SkyObjectList()
        try {
            addStarsFromQuery("$STAR_QUERY WHERE VarClass=$starClass LIMIT 500;", starList, datePosition)
        } catch (e: Exception) {
        }
        return starList
    }

    /**
     * Loads every star whose magnitude lies in [minMagnitude, maxMagnitude), brightest first. The
     * EventRecorder entry brackets only the row-reading loop.
     */
    fun loadStarsByMagnitude(now: DatePosition?, minMagnitude: Float, maxMagnitude: Float, celestialObjectCollection: SkyObjectList) {
        val writable = writableDatabase
        val cursor = writable.rawQuery("$STAR_QUERY WHERE Vmag < $maxMagnitude AND Vmag >= $minMagnitude ORDER BY Vmag;", null)
        cursor.moveToFirst()

        val event = EventRecorder()
        event.recordEvent("getStars")

        var coords = Coordinates()
        var julianDays = 0.0

        if (now != null) {
            julianDays = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(now))
            coords = CoordinateConverter.toCoordinates(now)
        }

        while (!cursor.isAfterLast) {
            celestialObjectCollection.add(readStar(cursor, coords, julianDays))
            cursor.moveToNext()
        }

        event.removeEvent("getStars")
        cursor.close()
    }

    /**
     * Counts the matching rows first so the catalog can be resized exactly, then fills entries by
     * index in magnitude order. This query has its own column list, so its indices differ from
     * readStar's.
     */
    fun loadStarTable(now: DatePosition?, minMagnitude: Float, maxMagnitude: Float, table: StarCatalog?) {
        val writable = writableDatabase
        val tableName = STARS_TABLE

        val countCursor = writable.rawQuery("SELECT count(*) FROM $tableName WHERE Vmag < $maxMagnitude AND Vmag >= $minMagnitude;", null)
        countCursor.moveToFirst()

        table?.resize(countCursor.getInt(0))

        val query = "SELECT ID, RA, Dec, Vmag, SpecIndex, MapName_${LanguageSetting.getCurrentLanguage()}, Comps," +
                "Constellation, Name,HD,Parallax,VarName, RA_PM, Dec_PM, MapName_en, ColorIndex  FROM $tableName " +
                "WHERE Vmag < $maxMagnitude AND Vmag >= $minMagnitude ORDER BY Vmag;"

        val cursor = writable.rawQuery(query, null)
        cursor.moveToFirst()

        val tempCoords = Coordinates()
        var julianDays = 0.0
        var coords = Coordinates()

        if (now != null) {
            julianDays = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(now))
            coords = CoordinateConverter.toCoordinates(now)
        }

        var i = 0
        while (!cursor.isAfterLast) {
            val id = cursor.getInt(0)
            val hdNumber = cursor.getInt(9)

            val raProj = (cursor.getFloat(1) + 0f * julianDays).toFloat()
            val decProj = (cursor.getFloat(2) + 0f * julianDays).toFloat()

            CelestialMath.projectPoint(
                coords.sinLatitude, coords.cosLatitude, coords.longitude, raProj, decProj, tempCoords
            )

            val ra = tempCoords.ra.toFloat()
            val dec = tempCoords.dec.toFloat()
            val mag = cursor.getFloat(3)
            val spectral = cursor.getInt(4).toByte()

            // When the localized map name is NULL the English map name is used.
            var name = cursor.getString(5)
            if (name == null) name = cursor.getString(14)

            val isDouble = cursor.getString(6).trim().isNotEmpty()
            val constellation = cursor.getString(7).trim()
            // The size comes from parallax: min(1.3, sqrt(max(0, parallax)) * 0.1). Parallax 100
            // gives 1.0, 400 gives 2.0 capped to 1.3, and a negative value gives 0.
            val size = min(1.3, sqrt(max(0f, cursor.getFloat(10)).toDouble()) * 0.1f).toFloat()
            val isVariable = cursor.getString(11).trim().isNotEmpty()
            val ci = cursor.getFloat(15)

            table!!.setStarEntry(
                i, "", id, ra, dec, -99f, -99f, mag, spectral, name,
                isDouble, isVariable, constellation, size, ci
            )
            cursor.moveToNext()
            i++
        }
        cursor.close()
    }

    /**
     * Matches the abbreviation exactly, not by prefix, and adds stars fainter than nothing above
     * maxMagnitude, brightest first.
     */
    fun loadStarsInConstellation(constellationAbbrev: String, maxMagnitude: Float, celestialObjectCollection: SkyObjectList, now: DatePosition?) {
        val db = writableDatabase
        val cursor = db.rawQuery("$STAR_QUERY WHERE Constellation = ? AND Vmag < $maxMagnitude ORDER BY Vmag;", arrayOf(constellationAbbrev))
        cursor.moveToFirst()

        JulianDateUtil.getJulianDate(now)
        var coords = Coordinates()
        var julianDays = 0.0

        if (now != null) {
            julianDays = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(now))
            coords = CoordinateConverter.toCoordinates(now)
        }

        while (!cursor.isAfterLast) {
            celestialObjectCollection.add(readStar(cursor, coords, julianDays))
            cursor.moveToNext()
        }
        cursor.close()
    }

    /**
     * Looks up the star by HIP, then HD, then HR, taking the first positive one, and copies the
     * VARIABLE_QUERY columns of the last matching row. Any failure returns an empty object.
     */
    fun getVariableStarInfo(starObject: StarObject2): com.sollazo.mobileobservatorypro.database.CelestialObject {
        val db = readableDatabase
        val obj = com.sollazo.mobileobservatorypro.database.CelestialObject()

        try {
            var column = ""
            var id = 0

            when {
                starObject.hipNumber > 0 -> {
                    id = starObject.hipNumber
                    column = "HIP"
                }
                starObject.hdNumber > 0 -> {
                    id = starObject.hdNumber
                    column = "HD"
                }
                starObject.hrNumber > 0 -> {
                    id = starObject.hrNumber
                    column = "HR"
                }
            }

            val cursor = db.rawQuery("$VARIABLE_QUERY WHERE $column='$id';", null)
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                obj.setRa(cursor.getFloat(0))
                obj.setDec(cursor.getFloat(1))
                obj.setMagnitude(cursor.getFloat(2))
                obj.setDistance(cursor.getFloat(3))
                obj.setDescription(cursor.getString(4))
                obj.setName(cursor.getString(5))
                obj.setType(cursor.getInt(6))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (_: Exception) {}

        // Closes the database handle shared by this helper, so the next readableDatabase call has
        // to open it again.
        db.close()
        return obj
    }

    /**
     * Tries three passes, each run only if the one before it found nothing: primary physical
     * components, then primary components, then any component of the same WDS system. The last row
     * read wins.
     */
    fun getDoubleStarInfo(starObject: StarObject2): SatelliteDisplayData {
        val db = readableDatabase
        var aux = SatelliteDisplayData()

        try {
            var column = ""
            var id = starObject.hipNumber

            if (id > 0) {
                column = "HIP"
                id = starObject.hipNumber
            } else if (starObject.hdNumber > 0) {
                column = "HD"
                id = starObject.hdNumber
            } else {
                id = 0
            }

            // A positive HR number replaces any HIP or HD choice made above.
            if (starObject.hrNumber > 0) {
                column = "HR"
                id = starObject.hrNumber
            }

            var cursor: Cursor = db.rawQuery("$WDS_QUERY WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $column='$id') AND IsPrimary='Y' AND IsPhysical='Y';", null)
            cursor.moveToFirst()
            var count = 0

            while (!cursor.isAfterLast) {
                aux = readDoubleStar(cursor)
                cursor.moveToNext()
                count++
            }

            if (count == 0) {
                cursor = db.rawQuery("$WDS_QUERY WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $column='$id') AND IsPrimary='Y';", null)
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    aux = readDoubleStar(cursor)
                    cursor.moveToNext()
                    count++
                }
            }

            if (count == 0) {
                cursor = db.rawQuery("$WDS_QUERY WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $column='$id');", null)
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    aux = readDoubleStar(cursor)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        } catch (_: Exception) {}

        db.close()
        return aux
    }

    /**
     * Picks the first positive number among HIP, HD and HR. Any failure in the query lands in the
     * catch and leaves the result false.
     */
    fun hasDoubleStar(hip: Int, hd: Int, hr: Int): Boolean {
        val db = readableDatabase
        var hasStar = false

        try {
            var column = ""
            var id = hip

            if (hip > 0) {
                column = "HIP"
            } else if (hd > 0) {
                column = "HD"
                id = hd
            } else if (hr > 0) {
                column = "HR"
                id = hr
            } else {
                id = 0
            }

            val cursor = db.rawQuery("SELECT count(*) FROM WDS WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $column='$id');", null)
            cursor.moveToFirst()

            if (cursor.getInt(0) > 0) {
                hasStar = true
            }
            cursor.close()
        } catch (_: Exception) {}

        db.close()
        return hasStar
    }

    /**
     * Overwrites Vmag, Parallax and errorParallax for the row with HD 39801 with fixed values.
     */
    fun correctStarRecord() {
        val write = writableDatabase
        val values = ContentValues()
        values.put("Vmag", 0.9)
        values.put("Parallax", 4.51)
        values.put("errorParallax", 0.8)
        write.update(STARS_TABLE, values, "HD=39801", null)
    }

    /**
     * Maps WDS_QUERY columns by position onto SatelliteDisplayData setters; for example column 3
     * (PA) goes to setMagnitude and column 4 (Sep) to setAltitude. Empty numeric strings and a
     * negative PA become -99.999f. A non-numeric string makes toFloat throw NumberFormatException.
     */
    fun readDoubleStar(cur: Cursor): SatelliteDisplayData {
        val result = SatelliteDisplayData()

        result.setSatelliteName(cur.getString(0))
        result.setTleLine1(cur.getString(1))
        result.setTleLine2(cur.getString(2))

        result.setMagnitude(cur.getFloat(3))
        if (result.getMagnitude() < 0) {
            result.setMagnitude(-99.999f)
        }

        result.setAltitude(cur.getFloat(4))

        val az = cur.getString(5)
        if (az.isNotEmpty()) {
            result.setAzimuth(az.toFloat())
        } else {
            result.setAzimuth(-99.999f)
        }

        val el = cur.getString(6)
        if (el.isNotEmpty()) {
            result.setElevation(el.toFloat())
        } else {
            result.setElevation(-99.999f)
        }

        val brightness = cur.getString(7)
        if (brightness.isNotEmpty()) {
            result.setBrightness(brightness.toFloat())
        } else {
            result.setBrightness(-99.999f)
        }

        result.setPurpose(cur.getString(8))
        result.setEpoch(cur.getString(9))
        result.setEphemerisType(cur.getString(10))

        val isIllum = cur.getString(11)
        val isVisible = cur.getString(12)
        // The flags compare the upper-cased IsPrimary and IsPhysical text with "Y".
        result.setIlluminated(isIllum.uppercase(Locale.getDefault()) == "Y")
        result.setVisible(isVisible.uppercase(Locale.getDefault()) == "Y")

        val dist = cur.getString(13)
        if (dist.isNotEmpty()) {
            result.setRange(dist.toFloat())
        } else {
            result.setRange(-99.999f)
        }

        result.setHourOfPass(cur.getInt(14))
        result.setMinuteOfPass(cur.getInt(15))
        result.setSecondOfPass(cur.getInt(16))

        return result
    }

    /**
     * A query containing "hd", "hip", "hr" or "sao" searches one catalog number column. The order
     * of preference is HD, HIP, HR, then SAO. Anything else runs the Bayer, localized Bayer and
     * Flamsteed searches, then a prefix search over several columns.
     */
    fun searchStars(value: String?, celestialObjectAdapter: GroupedObjectAdapter, datePosition: DatePosition) {
        if (value == null || value.isEmpty()) return

        val query = value.lowercase(Locale.getDefault())
        val skyObjectList = SkyObjectList()
        val sqlArgs: Array<String>

        val hasHd = query.contains("hd")
        val hasHr = query.contains("hr")
        val hasHip = query.contains("hip")
        val hasSao = query.contains("sao")

        val sqlQuery = if (hasHd || hasHr || hasSao || hasHip) {
            var column = "HD"
            if (!hasHd) {
                if (hasHip) {
                    column = "HIP"
                } else if (hasHr) {
                    column = "HR"
                } else if (hasSao) {
                    column = "SAO"
                }
            }

            // Only the column tag is removed, so "hd48915" gives "48915". Other characters, such
            // as a space in "hd 48915", stay in the bound value.
            val numberOnly = query.replace(column.lowercase(Locale.getDefault()), "")
            sqlArgs = arrayOf(numberOnly)
            "$STAR_QUERY WHERE $column = ?  ORDER BY HD, Vmag LIMIT 50;"

        } else {
            try {
                val parts = query.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parts.isNotEmpty()) {
                    // All three searches append into the same list, so each addGroup call receives
                    // everything found so far. A failure in any of them skips the rest, because
                    // they share one try block.
                    addByBayerLetter(query, skyObjectList, 50, datePosition)
                    celestialObjectAdapter.addGroup(ObjectType.Star, skyObjectList.list)

                    addByLocalizedBayerName(query, skyObjectList, 50, datePosition)
                    celestialObjectAdapter.addGroup(ObjectType.Star, skyObjectList.list)

                    addByFlamsteedNumber(query, skyObjectList, 50, datePosition)
                    celestialObjectAdapter.addGroup(ObjectType.Star, skyObjectList.list)
                }
            } catch (_: Exception) {}

            val prefix = "$query%"
            // There are seven arguments for the seven placeholders. The first five are prefix
            // patterns for HD, HR, HIP, map name and constellation. The last two order an exact HD
            // match first, then HD prefix matches, then brightness.
            sqlArgs = arrayOf(prefix, prefix, prefix, prefix, prefix, query, prefix)
            "$STAR_QUERY WHERE HD LIKE ? OR HR LIKE ? OR HIP LIKE ? OR MapName_${LanguageSetting.getCurrentLanguage()} LIKE ? OR Constellation LIKE ?  ORDER BY HD=? DESC, HD LIKE ? DESC, Vmag LIMIT 50;"
        }

        addStarsFromQuery(sqlQuery, sqlArgs, skyObjectList, datePosition)
        celestialObjectAdapter.addGroup(ObjectType.Star, skyObjectList.list)
    }

    /**
     * Matches the upper-cased abbreviation against the ID column, with case conversion in the
     * app's locale. It returns a default Constellation when nothing matches, and the last row when
     * several do.
     */
    @Synchronized fun getConstellation(abbrev: String): Constellation {
        val c = LanguageSetting.getLocale()
        val upperAbbrev = abbrev.uppercase(c)

        var result = Constellation()
        val cur = readableDatabase.rawQuery(
            "SELECT Latin, ${LanguageSetting.getCurrentLanguage()}, Abbrev, RA, DEC FROM $CONSTELLATIONS_TABLE WHERE ID=?;", arrayOf(upperAbbrev)
        ).apply {
            moveToFirst()
        }

        while (!cur.isAfterLast) {
            val ra = Math.toRadians(cur.getFloat(3).toDouble()).toFloat()
            val dec = Math.toRadians(cur.getFloat(4).toDouble()).toFloat()
            result = Constellation(cur.getString(0), cur.getString(1), cur.getString(2), ra, dec)
            cur.moveToNext()
        }
        cur.close()
        return result
    }

    /**
     * Prefix-matches abbreviation, localized name or Latin name, sorts by the localized name and
     * returns at most 50 rows. Failures are swallowed.
     */
    fun searchConstellations(value: String?, celestialObjectAdapter: GroupedObjectAdapter) {
        val db = writableDatabase
        if (value == null || value.isEmpty()) return

        val query = value.lowercase(Locale.getDefault())
        val res = SkyObjectList()
        val currentLanguage = LanguageSetting.getCurrentLanguage()

        val sqlQuery = "SELECT Abbrev, RA, DEC, Latin, $currentLanguage FROM $CONSTELLATIONS_TABLE WHERE Abbrev LIKE ? OR $currentLanguage LIKE ? OR Latin LIKE ?  ORDER BY $currentLanguage LIMIT 50;"
        val prefix = "$query%"

        try {
            val cursor = db.rawQuery(sqlQuery, arrayOf(prefix, prefix, prefix))
            addConstellationsFromCursor(res, cursor)
            cursor.close()
            celestialObjectAdapter.addGroup(ObjectType.Constellation, res.list)
        } catch (_: Exception) {}
    }

    /**
     * Measures the spherical distance from the point to each constellation's stored centre, scaled
     * inside the SQL. Both lists are then sorted together by ParallelSorter, and the first ten
     * abbreviations are tested in order against their boundary polygons.
     */
    fun findConstellationAt(ra: Double, dec: Double): Constellation {
        val constellationsFound = ArrayList<String>()
        val partialDistances = ArrayList<Double>()

        val db = readableDatabase
        val cursor = db.rawQuery(
            "SELECT Abbrev, RA*0.0174532925199, DEC*0.0174532925199 FROM $CONSTELLATIONS_TABLE;", null
        )
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            val constAbbr = cursor.getString(0).uppercase(Locale.getDefault())
            constellationsFound.add(constAbbr)

            val delta = CoordinateMath.sphericalAngularDistance(cursor.getDouble(1), cursor.getDouble(2), ra, dec)
            partialDistances.add(delta)
            cursor.moveToNext()
        }
        cursor.close()

        ParallelSorter.sortPairsDirectional(partialDistances, constellationsFound, 1)

        val closest = constellationsFound.subList(0, 10)
        var closestFound = false
        var i = 0
        var existsUmi = false
        var existsOct = false

        // Ray-casting test of the point against the boundary polygons of the nearest constellations
        while (true) {
            if (closest[i] == "UMI") existsUmi = true
            if (closest[i] == "OCT") existsOct = true
            i++

            val boundaryCursor = db.rawQuery(
                "SELECT RA*15*0.0174532925199, DEC*0.0174532925199 FROM $BOUNDARIES_TABLE WHERE ID=?;", arrayOf(closest[i - 1])
            )
            boundaryCursor.moveToFirst()

            val boundarySize = boundaryCursor.count - 1
            var visited = 0

            // Each edge runs from one boundary row to the next, and the last edge ends at the
            // first row; five rows give edges 0→1, 1→2, 2→3 and 3→0. The RA difference is wrapped
            // into [-π, π].
            for (j in 0 until boundarySize) {
                val raStart = boundaryCursor.getDouble(0) - ra

                var raActual = raStart
                if (raActual > PI) raActual -= PI * 2
                else if (raActual < -PI) raActual += PI * 2

                val decStart = boundaryCursor.getDouble(1)

                boundaryCursor.moveToNext()
                if (j >= boundarySize - 1) boundaryCursor.moveToFirst()

                val decEnd = boundaryCursor.getDouble(1)

                // An edge counts when its declination span crosses dec and its starting vertex
                // lies at a smaller wrapped RA than the point. An odd number of crossings means
                // the point is inside.
                if (((decStart < dec && decEnd >= dec) || (decEnd < dec && decStart >= dec)) && raActual < 0) {
                    visited++
                }
            }

            val isConstellation = visited % 2 != 0
            boundaryCursor.close()

            if (isConstellation || i >= closest.size) {
                closestFound = isConstellation
                break
            }
        }

        // When none of the tested polygons contains the point, UMI or OCT is returned if it was
        // among the candidates checked. Otherwise a default Constellation is returned.
        return when {
            closestFound -> getConstellation(closest[i - 1])
            existsUmi -> getConstellation("UMI")
            existsOct -> getConstellation("OCT")
            else -> Constellation()
        }
    }

    /**
     * Resizes the list to the row count and fills it by index, sorted by abbreviation without
     * regard to case.
     */
    fun loadConstellationNames(constellationNamesArray: ConstellationList) {
        val db = readableDatabase
        val cursor = db.rawQuery(
            "SELECT Abbrev, RA, DEC, Latin, ${LanguageSetting.getCurrentLanguage()} FROM $CONSTELLATIONS_TABLE ORDER BY Abbrev COLLATE NOCASE ASC;", null
        ).apply {
            moveToFirst()
        }

        constellationNamesArray.resize(cursor.count)
        var idx = 0

        while (!cursor.isAfterLast) {
            val abbreviation = cursor.getString(0)
            val ra = cursor.getFloat(1) * 0.017453292f
            val dec = cursor.getFloat(2) * 0.017453292f
            val latin = cursor.getString(3)
            val local = cursor.getString(4)

            constellationNamesArray.addConstellation(idx, latin, local, abbreviation, ra, dec)
            cursor.moveToNext()
            idx++
        }
        cursor.close()
    }

    /**
     * Chooses the identifier the same way as getVariableStarInfo. It returns every component of
     * the star's WDS systems, or an empty list on failure.
     */
    fun getDoubleStarsForStar(starObject: StarObject2): ArrayList<SatelliteDisplayData> {
        val db = readableDatabase
        val aux = ArrayList<SatelliteDisplayData>()

        try {
            var column = ""
            var id = 0

            when {
                starObject.hipNumber > 0 -> {
                    column = "HIP"
                    id = starObject.hipNumber
                }
                starObject.hdNumber > 0 -> {
                    column = "HD"
                    id = starObject.hdNumber
                }
                starObject.hrNumber > 0 -> {
                    column = "HR"
                    id = starObject.hrNumber
                }
            }

            val query = "$WDS_QUERY WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $column='$id');"
            val cursor = db.rawQuery(query, null)
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                aux.add(readDoubleStar(cursor))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (_: Exception) {}

        db.close()
        return aux
    }

    /**
     * currentTime must not be null. Returns the 100 stars with the largest positive parallax,
     * skipping empty-string values.
     */
    fun loadStarsWithParallax(celestialObjectCollection: SkyObjectList, currentTime: DatePosition?) {
        val db = writableDatabase
        val cursor = db.rawQuery("$STAR_QUERY WHERE Parallax > 0 AND Parallax != '' ORDER BY Parallax DESC LIMIT 100", null)
        cursor.moveToFirst()

        val coords = CoordinateConverter.toCoordinates(currentTime!!)
        val julianDate = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(currentTime))

        while (!cursor.isAfterLast) {
            celestialObjectCollection.add(readStar(cursor, coords, julianDate))
            cursor.moveToNext()
        }
        cursor.close()
    }

    /**
     * Returns up to 200 HD numbers from WDS rows with a non-empty HD.
     */
    fun getDoubleStarHds(): IntArray {
        val db = readableDatabase
        val result = ArrayList<Int>()

        try {
            val cursor = db.rawQuery("SELECT HD FROM WDS WHERE HD != '' LIMIT 200;", null)
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                result.add(cursor.getInt(0))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (_: Exception) {}

        db.close()
        return result.toIntArray()
    }

    /**
     * Keeps only binocular-double HD numbers whose primary WDS row has a Sep of at least 2.
     */
    fun getBinocularDoubleHds(): IntArray {
        val db = readableDatabase
        val result = ArrayList<Int>()

        try {
            val cursor = db.rawQuery("SELECT BinocularDoubles.HD FROM BinocularDoubles JOIN WDS ON WDS.Sep >= 2 AND WDS.HD = BinocularDoubles.HD AND WDS.IsPrimary='Y';", null)
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                result.add(cursor.getInt(0))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (_: Exception) {}

        db.close()
        return result.toIntArray()
    }

    /**
     * Returns the last row with this HD number, or null when none matches.
     */
    fun getStarByHd(hd: Int, now: DatePosition?): StarObject2? {
        val db = readableDatabase
        val cursor = db.rawQuery("$STAR_QUERY WHERE HD= $hd;", null)
        var star: StarObject2? = null

        var coords = Coordinates()
        var julianDays = 0.0

        if (now != null) {
            julianDays = CelestialMath.toJulianYears(JulianDateUtil.getJulianDate(now))
            coords = CoordinateConverter.toCoordinates(now)
        }

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            star = readStar(cursor, coords, julianDays)
            cursor.moveToNext()
        }
        cursor.close()
        return star
    }

    companion object {
        /**
         * The singleton is held here and created lazily under the lock on getInstance.
         */
        private var instance: StarDatabaseHelper? = null

        private const val DATABASE_VERSION: Int = 2
        private const val DATABASE_NAME = "stars_v301.db"

        private const val BOUNDARIES_TABLE = "ConstellationBoundaries"
        private const val CONSTELLATIONS_TABLE = "Constellations"
        private const val STARS_TABLE = "Stars"

        /**
         * Built once when the companion is initialized, so the MapName column reflects the
         * language at that moment. getConstellation, searchConstellations and loadStarTable
         * instead read the current language on every call.
         */
        private val STAR_QUERY = "SELECT ID, HIP, HD, HR, TYCHO, Name, RadVel, Vmag, SpecType, ColorIndex, RA, Dec, RA_PM, Dec_PM, FlamNo, Constellation, Comps, VarMin, VarMax, Parallax, errorParallax, GreekLetter, GreekLetterNo, MapName_${LanguageSetting.getCurrentLanguage()}, SpecIndex,VarType FROM Stars"
        private const val WDS_QUERY = "SELECT WDS_ID, WDS_NAME, Constellation, PA, Sep, mag1, mag2, dMag, SpecType, Component, CommonName, IsPrimary, IsPhysical, DistanceParSec,HIP,HD,HR FROM WDS "
        private const val VARIABLE_QUERY = "SELECT VarMin, VarMax, VarAmp, VarPeriod, VarName, VarType, VarClass FROM Stars "

        private fun databaseFileExists(context: Context): Boolean {
            return try {
                getDatabaseFile(context).exists()
            } catch (e: Exception) {
                false
            }
        }

        fun getDatabaseFile(context: Context): File {
            return context.getDatabasePath(getDatabaseName())
        }

        /**
         * Returns true when the file was copied through DatabaseCopier. It returns false when the
         * file already existed and forceCopy was false. An error while checking for the file
         * counts as a missing file.
         */
        fun ensureDatabase(context: Context, forceCopy: Boolean): Boolean {
            val exists = databaseFileExists(context)
            Log.d("createDataBase", "$exists $forceCopy")

            if (exists && !forceCopy) {
                return false
            }
            DatabaseCopier.getInstance().copyDatabase(context, getDatabaseName())
            return true
        }

        /**
         * A known constellation abbreviation is looked up directly. Otherwise the raw position
         * goes through the polygon test in findConstellationAt.
         */
        fun getConstellationOf(context: Context, celestialObject: CelestialObject): Constellation {
            val starDatabase = getInstance(context)

            if (celestialObject.basisObject.constellationAbbrev != null) {
                return starDatabase.getConstellation(celestialObject.basisObject.constellationAbbrev)
            }
            val coord = celestialObject.getRawPosition()
            return starDatabase.findConstellationAt(coord.ra, coord.dec)
        }

        fun getDatabaseName(): String {
            return DATABASE_NAME
        }

        @Synchronized
        fun getInstance(context: Context): StarDatabaseHelper {
            if (instance == null) {
                instance = StarDatabaseHelper(context = context.applicationContext)
            }
            return instance!!
        }

        fun getDatabaseVersion(): Int {
            return DATABASE_VERSION
        }
    }
}
