package com.sollazo.mobileobservatorypro.catalog

/**
 * Variability data of one star from the star database: magnitude range, amplitude, period in
 * days, the variable star designation, the GCVS type text and the variability class code (1 to 6).
 */
class VariableStarRecord(
    val minMagnitude: Float,
    val maxMagnitude: Float,
    val amplitude: Float,
    val period: Float,
    val name: String,
    val typeCode: String,
    val classCode: Int
)
