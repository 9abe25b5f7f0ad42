/*
 * Declares an indexed, changeable list of stored pages. Callers read count, fetch read-only
 * snapshots by index and then move, swap or remove entries, and any of these can change which page
 * an index refers to.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.graphics.Bitmap
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry
import com.sollazo.mobileobservatorypro.draw.MainMenuItem

abstract class PageSource {

    /**
     * Immutable view of one stored page as listed by a PageSource.
     */
    abstract class PageSnapshot {
        abstract val index: Int

        abstract val bitmap: Bitmap?

        abstract val extras: HashMap<String, String>

        abstract val mode: MainMenuEntry?

        abstract val title: String

        abstract val timestamp: Long

        abstract val source: MainMenuItem?
    }

    /**
     * The index is expected to be in the range 0 to getCount() - 1.
     */
    abstract fun getPage(index: Int): PageSnapshot

    /**
     * Upper bound for valid getPage indices; when it is zero, no index is valid.
     */
    abstract val count: Int

    /**
     * Reorders pages, so indices returned earlier may point to different pages afterwards.
     */
    abstract fun movePage(from: Int, to: Int)

    /**
     * After a swap the two indices refer to each other's pages, so snapshots taken earlier no
     * longer match their index.
     */
    abstract fun swapPages(one: Int, two: Int)

    abstract fun removePage(index: Int)
}
