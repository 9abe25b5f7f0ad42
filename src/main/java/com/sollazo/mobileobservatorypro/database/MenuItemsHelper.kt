/*
 * Keeps the user's main menu in one SQLite table, one row per MenuItemData, with the enum fields
 * stored as ordinals, the icon as a JPEG blob and the extra options joined into one string. Each
 * new row gets the next integer ID, and menuItems reads rows back by ascending ID, so insertion
 * order is menu order. Every read and write opens the helper's database and closes it when done.
 * One helper is shared through getHelper, and as an OptionsListener it copies the database file to
 * or from an external backup file.
 */
package com.sollazo.mobileobservatorypro.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.sollazo.mobileobservatorypro.MenuItemData
import com.sollazo.mobileobservatorypro.NavigationAction
import com.sollazo.mobileobservatorypro.SkyViewSection
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener
import com.sollazo.mobileobservatorypro.draw.MainMenuItem
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry
import com.sollazo.mobileobservatorypro.draw.ViewMode
import com.sollazo.mobileobservatorypro.fragments.ObjectListAdapter
import com.sollazo.mobileobservatorypro.tools.FileUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.LinkedList

/**
 * Opened by name in the app's database folder at DB_VERSION; SQLiteOpenHelper runs onCreate or
 * onUpgrade on first access to the database, not at construction.
 */
class MenuItemsHelper private constructor(context: Context) : SQLiteOpenHelper(
    context, DB_NAME, null, DB_VERSION
), OptionsListener {
    // Copies the backup file over the menu items database.
    override fun applyOptions(
        context: Context,
        sharedPreferences_checkbox: Boolean,
        instance_checkbox: Boolean,
        motion_checkbox: Boolean,
        gps_checkbox: Boolean,
        skyView_checkbox: Boolean,
        skyViewPhoto_checkbox: Boolean
    ): Boolean {
        // Only acts when the sky view photo option is chosen; otherwise reports false without
        // touching files.
        if (!skyViewPhoto_checkbox) return false
        return try {
            // The backup is found through FileUtil.getExternalFile under BACKUP_DB_NAME, while the
            // target is the live file from getDatabaseFile.
            val src = FileUtil.getExternalFile(context, BACKUP_DB_NAME)
            val dst: File = getDatabaseFile(context)
            // The helper may still have the old file open, so its open connections may not see the
            // copied data.
            FileUtil.copyFile(src, dst)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Copies the menu items database to the backup file.
    override fun revertOptions(
        context: Context,
        sharedPreferences_checkbox: Boolean,
        instance_checkbox: Boolean,
        motion_checkbox: Boolean,
        gps_checkbox: Boolean,
        skyView_checkbox: Boolean,
        skyViewPhoto_checkbox: Boolean
    ): Boolean {
        // As in applyOptions, the other six flags are ignored and an unchecked photo flag returns
        // false with no copy.
        if (!skyViewPhoto_checkbox) return false
        return try {
            // Copies the live database file, so changes still in an open connection may be missing
            // from the backup.
            val src: File = getDatabaseFile(context)
            val dst = FileUtil.getExternalFile(context, BACKUP_DB_NAME)
            // Same copy as applyOptions with source and target swapped, so applyOptions restores
            // what this saved.
            FileUtil.copyFile(src, dst)
            true
        } catch (e: Exception) {
            false
        }
    }

    // The new item gets the next ID after the highest stored one.
    fun addMenuItem(menuItemData: MenuItemData) {
        val ids = menuItemIds
        // IDs are read as Int and the next one is max + 1, so an empty table starts at 0 and a
        // table holding 0, 3, 7 gives 8. IDs freed by deletion are never reused.
        val newTimestamp = if (ids.isNotEmpty()) Collections.max(ids) + 1 else 0
        // The passed item itself is changed: its timestamp is overwritten with the new ID before
        // the insert.
        menuItemData.timestamp = newTimestamp.toLong()
        insertMenuItem(menuItemData)
    }

    private fun insertMenuItem(menuItem: MenuItemData) {
        val db = this.writableDatabase
        val icon = menuItem.bitmap
        val byteArray: ByteArray?
        if (icon != null) {
            val stream = ByteArrayOutputStream()
            // Icons are stored as JPEG at quality 90, so transparency and exact pixels are not
            // kept across a save and load.
            icon.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            byteArray = stream.toByteArray()
        } else {
            byteArray = null
        }
        // source, icon, action and category must all be set, since a null one throws through !!
        // while these values are built and no row is written.
        val values = ContentValues()
        values.put("ID", menuItem.timestamp)
        values.put("Title", menuItem.title)
        values.put("Description", menuItem.description)
        // Enums are stored by ordinal, so reordering or inserting constants in these enums changes
        // what existing rows mean.
        values.put("MenuItemIcon", menuItem.source!!.ordinal)
        values.put("ColorTint", menuItem.colorHex)
        // Column names differ from the fields: MenuClickAction gets icon's ordinal and
        // MenuClickActionType gets action's; readMenuItem reads them back as SkyViewSection and
        // NavigationAction.
        values.put("MenuClickAction", menuItem.icon!!.ordinal)
        values.put("MenuClickActionType", menuItem.action!!.ordinal)
        values.put("MenuItemGroup", menuItem.category!!.ordinal)
        values.put("AdditionalOptions", joinAdditionalOptions(menuItem.extrasArray))
        // A null icon stores SQL NULL, which readMenuItem turns back into a null bitmap.
        values.put("Bitmap", byteArray)
        // -1 is the same marker onUpgrade gives old rows for a missing type.
        values.put(
            "MenuItemType",
            if (menuItem.mode != null) menuItem.mode!!.ordinal else -1
        )
        // The ID column carries no unique constraint, so the insert never fails on a repeated ID.
        db.insert(TABLE_NAME, null, values)
        db.close()
    }

    override fun onCreate(db: SQLiteDatabase) {
        Log.d("onCreate", db.path)
        // The version 2 schema already has MenuItemType, so a fresh install skips onUpgrade.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME (ID LONG, Title STRING, Description TEXT, MenuItemIcon INTEGER, Bitmap BLOB, ColorTint STRING, MenuClickAction INTEGER, MenuClickActionType INTEGER, MenuItemGroup INTEGER, AdditionalOptions STRING, MenuItemType INTEGER);"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d("onUpgrade", "$oldVersion $newVersion")
        // Only version 1 needs a step; a version 1 table lacks MenuItemType, and its rows get -1
        // to mean no type.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN MenuItemType INTEGER DEFAULT -1")
        }
    }

    fun joinAdditionalOptions(options: Array<out String?>?): String? {
        // A null array is kept as null, so the column holds SQL NULL and splitAdditionalOptions
        // returns null for it.
        if (options == null) return null
        var joinedOptions = ""
        for (i in options.indices) {
            // A null element is appended as the text "null", so it reads back as the string
            // "null", not as null.
            joinedOptions += options[i]
            // The separator goes only between elements: ["a","b"] becomes "a__,__b". An empty
            // array becomes "", which splits back into one empty string, not an empty array.
            if (i < options.size - 1) joinedOptions += SEPARATOR
        }
        return joinedOptions
    }

    /**
     * Kotlin's split treats the separator as plain text and keeps empty pieces, so "a__,__" reads
     * back as ["a", ""].
     */
    fun splitAdditionalOptions(joinedOptions: String?): Array<String>? {
        // Any option that itself contains the separator splits into extra elements on reading.
        return if (joinedOptions == null) null else joinedOptions.split(SEPARATOR)
            .toTypedArray()
    }

    /**
     * Relies on MenuItemData's equals and reloads the whole table on every call.
     */
    fun containsMenuItem(menuItem: MenuItemData): Boolean {
        for (item in this.menuItems) {
            if (item == menuItem) return true
        }
        return false
    }

    val menuItems: LinkedList<MenuItemData>
        get() {
            // Each read opens the database and closes it again at the end, so no cursor or
            // connection outlives the call.
            val myDataBase = this.readableDatabase
            val resultList = LinkedList<MenuItemData>()
            // Ordering by ID keeps items in insertion order, since each new ID is larger than all
            // earlier ones.
            val queryText = "SELECT * FROM $TABLE_NAME ORDER BY ID ASC;"
            val cursor = myDataBase.rawQuery(queryText, null)
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list comes back.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                resultList.add(readMenuItem(cursor))
                cursor.moveToNext()
            }
            cursor.close()
            myDataBase.close()
            return resultList
        }

    private fun readMenuItem(cursor: Cursor): MenuItemData {
        // Columns are read by index, which matches the CREATE TABLE order; an upgraded version 1
        // table gets MenuItemType appended as column 10, so both layouts line up.
        val timestamp = cursor.getLong(0)
        val title = cursor.getString(1)
        val description = cursor.getString(2)
        var icon = 0
        try {
            icon = cursor.getInt(3)
        } catch (e: Exception) {
        }

        // A stored value outside MainMenuItem's range throws here; only a failed getInt falls back
        // to ordinal 0.
        val source = MainMenuItem.values()[icon]
        val bitmap = cursor.getBlob(4)
        // No stored bytes give a null bitmap; BitmapFactory also returns null for bytes it cannot
        // decode.
        val bmp = if ((bitmap != null)) BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size) else null
        val colorTint = cursor.getString(5)

        var menuClickAction = 0
        try {
            menuClickAction = cursor.getInt(6)
        } catch (e: Exception) {
        }

        // Column 6 was written from the item's icon ordinal and is read as a SkyViewSection.
        val action = SkyViewSection.values()[menuClickAction]

        var menuClickActionType = 0
        try {
            menuClickActionType = cursor.getInt(7)
        } catch (e: Exception) {
        }

        // Column 7 was written from action and is read as a NavigationAction; an out-of-range
        // value throws here too.
        val actionType = NavigationAction.values()[menuClickActionType]

        var menuItemGroup = 0
        try {
            menuItemGroup = cursor.getInt(8)
        } catch (e: Exception) {
        }

        // The MenuItemGroup column is read back as a ViewMode ordinal, while insertMenuItem writes
        // it from category; the two enums must keep matching ordinals or items change group on
        // reload.
        val viewMode = ViewMode.values()[menuItemGroup]
        // A null column gives null options; otherwise the stored string is split on SEPARATOR.
        val additionalOptions: Array<String>? = splitAdditionalOptions(cursor.getString(9))

        var entry: MainMenuEntry? = null
        try {
            // Rows added before version 2 hold -1 here, which throws and is caught, leaving the
            // type null; the same happens for any out-of-range ordinal.
            entry = MainMenuEntry.values()[cursor.getInt(10)]
        } catch (e: Exception) {
        }

        val menuItemData = MenuItemData(
            timestamp, title, description, source, colorTint, action, actionType,
            viewMode, additionalOptions, entry
        )
        menuItemData.bitmap = bmp
        return menuItemData
    }

    /**
     * Takes the ID as Int, so callers holding a Long ID narrow it first, as removeMenuItem does.
     */
    fun deleteMenuItem(timestamp: Int) {
        val db = this.writableDatabase
        // The ID is an Int, so building the statement from it cannot inject other SQL text.
        db.execSQL("DELETE FROM $TABLE_NAME WHERE ID='$timestamp';")
        db.close()
    }

    fun removeMenuItem(menuItem: MenuItemData): Boolean {
        // -1 means not found, since stored IDs start at 0 and only grow.
        var timestamp: Long = -1
        // The whole table is reloaded and the first row equal to menuItem decides the ID.
        for (item in this.menuItems) {
            if (item == menuItem) {
                timestamp = item.timestamp
                break
            }
        }
        // Deletion goes by ID only, so every row sharing that ID is removed. The method returns
        // false whether or not a row was found.
        if (timestamp >= 0) deleteMenuItem(timestamp.toInt())
        // Callers cannot use this result to tell success from failure.
        return false
    }

    fun resetDefaultMenuItems(context: Context) {
        val db = this.writableDatabase
        // Emptying the table first makes the IDs restart at 0, so the 34 default items get IDs 0
        // to 33, SkyViewPhoto first and Rate last.
        db.execSQL("delete from $TABLE_NAME")
        // Each call inserts with the next ID, so this list order becomes the menu order shown by
        // menuItems.
        addMenuItem(MenuItemData(context, MainMenuEntry.SkyViewPhoto))
        addMenuItem(MenuItemData(context, MainMenuEntry.LiveMode))
        addMenuItem(MenuItemData(context, MainMenuEntry.PlanispherePhoto))
        addMenuItem(MenuItemData(context, MainMenuEntry.AugmentedSkyView))
        addMenuItem(MenuItemData(context, MainMenuEntry.SolarSystem3DPhoto))
        addMenuItem(MenuItemData(context, MainMenuEntry.SkyViewCardboard))
        addMenuItem(MenuItemData(context, MainMenuEntry.SolarSystem3DCardboard))
        addMenuItem(MenuItemData(context, MainMenuEntry.Events))
        addMenuItem(MenuItemData(context, MainMenuEntry.TonightsBest))
        addMenuItem(MenuItemData(context, MainMenuEntry.SolarEclipses))
        addMenuItem(MenuItemData(context, MainMenuEntry.LunarEclipses))
        addMenuItem(MenuItemData(context, MainMenuEntry.ExcitingMoments))
        addMenuItem(MenuItemData(context, MainMenuEntry.SkyViewMoments))
        addMenuItem(MenuItemData(context, MainMenuEntry.Database))
        addMenuItem(MenuItemData(context, MainMenuEntry.PopularObjects))
        addMenuItem(MenuItemData(context, MainMenuEntry.FavoriteObjects))
        addMenuItem(MenuItemData(context, MainMenuEntry.SeenItList))
        addMenuItem(MenuItemData(context, MainMenuEntry.HistoryList))
        addMenuItem(MenuItemData(context, MainMenuEntry.Sun))
        addMenuItem(MenuItemData(context, MainMenuEntry.Moon))
        addMenuItem(MenuItemData(context, MainMenuEntry.JupiterMoons))
        addMenuItem(MenuItemData(context, MainMenuEntry.SaturnMoons))
        addMenuItem(MenuItemData(context, MainMenuEntry.ISS))
        addMenuItem(MenuItemData(context, MainMenuEntry.ApparentDiameters))
        addMenuItem(MenuItemData(context, MainMenuEntry.EarthDayNight))
        addMenuItem(MenuItemData(context, MainMenuEntry.Twilight))
        addMenuItem(MenuItemData(context, MainMenuEntry.Search))
        addMenuItem(MenuItemData(context, MainMenuEntry.Websites))
        addMenuItem(MenuItemData(context, MainMenuEntry.Downloads))
        addMenuItem(MenuItemData(context, MainMenuEntry.Notifications))
        addMenuItem(MenuItemData(context, MainMenuEntry.Preferences))
        addMenuItem(MenuItemData(context, MainMenuEntry.CurrentLocation))
        addMenuItem(MenuItemData(context, MainMenuEntry.NightMode))
        addMenuItem(MenuItemData(context, MainMenuEntry.Rate))
        db.close()
    }

    fun importFromProvider(mProvider: ObjectListAdapter) {
        // The count is read once before the loop, so the adapter must not change while the import
        // runs.
        val size = mProvider.count
        val db = this.writableDatabase
        // The table is emptied first, so the imported items get IDs 0, 1, 2, ... in adapter order.
        db.execSQL("delete from $TABLE_NAME")
        for (i in 0 until size) {
            // Throws if the adapter holds a page that is not a MenuItemData, which leaves the
            // table part-filled.
            val menuItem = mProvider.getPage(i) as MenuItemData
            // addMenuItem overwrites each adapter item's timestamp with its new ID, so the
            // adapter's objects end up holding the stored IDs.
            addMenuItem(menuItem)
        }
        db.close()
    }

    /**
     * Used only by addMenuItem to find the highest ID; it also opens and closes the database on
     * each call.
     */
    private val menuItemIds: ArrayList<Int>
        get() {
            val myDataBase = this.readableDatabase
            val ids = ArrayList<Int>()
            val queryText = "SELECT ID FROM $TABLE_NAME ORDER BY ID;"
            val cursor = myDataBase.rawQuery(queryText, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                ids.add(cursor.getInt(0))
                cursor.moveToNext()
            }
            cursor.close()
            myDataBase.close()
            return ids
        }

    companion object {
        /**
         * The database file name inside the app's database folder, as getDatabaseFile resolves it.
         */
        private val DB_NAME = "menu_items.db"
        /**
         * Name handed to FileUtil.getExternalFile for the backup copy used by applyOptions and
         * revertOptions.
         */
        private val BACKUP_DB_NAME = "menu_items_backup.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; onUpgrade only
         * handles a step from version 1.
         */
        private val DB_VERSION = 2
        /**
         * Shared helper; null until getHelper or setInstance sets it.
         */
        private var instance: MenuItemsHelper? = null
        private val TABLE_NAME = "MenuItems"
        /**
         * Joins the extra options of one item into the AdditionalOptions column.
         */
        private val SEPARATOR = "__,__"
        fun getDbName(): String {
            return DB_NAME
        }

        /**
         * May return null; getHelper is the call that builds a helper when none is set.
         */
        fun getInstance(): MenuItemsHelper? {
            return instance
        }

        /**
         * Replacing or clearing the instance lets getHelper build a new one on its next call.
         */
        fun setInstance(helper: MenuItemsHelper?) {
            instance = helper
        }

        private fun getDatabaseFile(context: Context): File {
            // The same path SQLiteOpenHelper uses for DB_NAME, so the backup copies act on the
            // file the helper opens.
            return context.getDatabasePath(getDbName())
        }

        @Synchronized
        fun getHelper(context: Context): MenuItemsHelper {
            // Holds the application context so the cached helper does not keep an activity alive.
            // Synchronized so two threads cannot create two helpers.
            if (getInstance() == null) setInstance(MenuItemsHelper(context.applicationContext))
            return getInstance() as MenuItemsHelper
        }
    }
}
