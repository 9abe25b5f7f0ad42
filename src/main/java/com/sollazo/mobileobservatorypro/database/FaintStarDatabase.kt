/*
 * Gives the faint star catalogue a process-wide instance on top of StarCatalogHelper, naming its
 * database file and the preference under which its download is recorded. Its public methods only
 * forward to the inherited helper under other names.
 */
package com.sollazo.mobileobservatorypro.database

import android.content.Context
import com.sollazo.mobileobservatorypro.DatePosition

/**
 * The faint star catalogue unpacked from the downloaded faint star archive into the database
 * folder; read cell by cell like the catalogue of StarCatalogHelper.
 */
class FaintStarDatabase private constructor(context: Context) :
    StarCatalogHelper(context, DATABASE_NAME, PREFERENCE_NAME) {

    fun applyRenderSettings(
        p1: Float, p2: Float, p3: Float, p4: Float, p5: Float, p6: Float, p7: Float,
        p8: Float, p9: Float, p10: Float, p11: Float, p12: Float, p13: Float
    ) {
        // All thirteen values are passed through unchanged and in the same order.
        applyRenderParameters(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13)
    }

    /**
     * Unlike update, loads the cells in view at any zoom, as long as the catalogue is available.
     */
    fun refreshSelection(datePosition: DatePosition) {
        if (isAvailable()) loadVisible(datePosition)
    }

    fun getSphereCache(): Map<String, com.sollazo.mobileobservatorypro.astronomy.StarCatalog> {
        return getIcoCache()
    }

    fun isReady(): Boolean {
        return isAvailable()
    }

    /**
     * Names under which the download of the faint star archive is recorded.
     */
    object CatalogPaths {
        fun getPreferenceString(): String {
            // Same value as getPreferenceName, so both paths name one preference.
            return PREFERENCE_NAME
        }
    }

    companion object {
        private const val DATABASE_NAME = "faint_stars_new.db"
        private const val PREFERENCE_NAME = "ExtendedStars"
        private var instance: FaintStarDatabase? = null

        @Synchronized
        fun getOrCreate(context: Context): FaintStarDatabase {
            // Holds the application context so the cached instance does not keep an activity
            // alive; created once under the companion's lock.
            if (instance == null) instance = FaintStarDatabase(context.applicationContext)
            return instance!!
        }

        /**
         * The archive is unpacked into the database folder, where both faint star databases are
         * opened by name.
         */
        fun getStarsDirectory(context: Context): String {
            // getDatabasePath gives a file inside the database folder, so its parent is that
            // folder and the !! holds.
            return context.getDatabasePath(DATABASE_NAME).parent!!
        }

        fun getPreferenceName(): String {
            return PREFERENCE_NAME
        }
    }
}
