/*
 * Turns the variability row that StarDatabaseHelper returns for a star into a VariableStarRecord,
 * behind one shared instance.
 */
package com.sollazo.mobileobservatorypro.catalog

import android.content.Context
import com.sollazo.mobileobservatorypro.astronomy.StarObject2
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper

/**
 * Reads the variability columns of the star database for one star.
 */
class VariableStarDatabase private constructor(private val stars: StarDatabaseHelper) {

    /**
     * The star is looked up by its HIP, HD or HR number as in StarDatabaseHelper; a star without a
     * row gives a record of zeros and empty texts.
     */
    fun getVariableStar(star: StarObject2): VariableStarRecord {
        // getVariableStarInfo stores VarMin, VarMax, VarAmp, VarPeriod, VarName, VarType and
        // VarClass under ra, dec, magnitude, distance, description, name and type.
        val row = stars.getVariableStarInfo(star)
        // Arguments go by position in VariableStarRecord's order, so min, max, amplitude, period,
        // designation, type text and class; null texts become empty strings.
        return VariableStarRecord(
            row.ra, row.dec, row.magnitude, row.distance,
            row.description ?: "", row.name ?: "", row.type
        )
    }

    companion object {
        private var instance: VariableStarDatabase? = null

        @Synchronized
        fun getInstance(context: Context): VariableStarDatabase {
            // Built on the first call under the companion's lock, so every caller shares one
            // reader over the same helper.
            if (instance == null) instance = VariableStarDatabase(StarDatabaseHelper.getInstance(context))
            return instance!!
        }
    }
}
