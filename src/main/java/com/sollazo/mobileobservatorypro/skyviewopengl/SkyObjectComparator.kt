/*
 * Orders CelestialObjectClickInfo entries by objectId, with null ids first.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl

import java.util.Comparator

internal class SkyObjectComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Any argument that is not a CelestialObjectClickInfo throws ClassCastException here.
        val id1 = (o1 as CelestialObjectClickInfo).objectId
        val id2 = (o2 as CelestialObjectClickInfo).objectId
        return compareValues(id1, id2)
    }
}
