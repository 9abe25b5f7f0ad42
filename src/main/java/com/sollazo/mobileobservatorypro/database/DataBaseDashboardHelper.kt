/*
 * Stores dashboard items in a single SQLite table named Items and copies the database file to or
 * from an external backup file. The helper is a process-wide singleton built from the application
 * context. addItem asks the ids getter for the current IDs, gives the new item the highest ID plus
 * one, and then calls insertItem. The items getter reads rows back in ID order through readItem.
 * Each item's option strings are kept in one column, joined and split on the separator.
 */
package com.sollazo.mobileobservatorypro.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener
import com.sollazo.mobileobservatorypro.draw.DashboardData
import com.sollazo.mobileobservatorypro.draw.DetailSection
import com.sollazo.mobileobservatorypro.fragments.DrawListAdapter
import com.sollazo.mobileobservatorypro.tools.FileUtil
import java.io.File
import java.util.Collections
import java.util.LinkedList

class DataBaseDashboardHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DATABASE_VERSION), OptionsListener {
    // Restores the database from the external backup file.
    override fun applyOptions(
        context: Context,
        context1: Boolean,
        context2: Boolean,
        connected: Boolean,
        unmetered: Boolean,
        vpnInUse: Boolean,
        import: Boolean
    ): Boolean {
        // Only the import flag is checked; every other flag is ignored, and a false import flag
        // returns false without copying anything.
        if (!import) return false
        return try {
            // The backup file is copied over the live database file, and any exception turns into
            // a false result.
            val tempFile = FileUtil.getExternalFile(context, DataBaseDashboardHelper.DB_BACKUP_NAME)
            val file: File = DataBaseDashboardHelper.getDatabaseFile(context)
            FileUtil.copyFile(tempFile, file)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Writes the database to the external backup file.
    override fun revertOptions(
        context: Context,
        context1: Boolean,
        context2: Boolean,
        connected: Boolean,
        unmetered: Boolean,
        vpnInUse: Boolean,
        import: Boolean
    ): Boolean {
        // This is the reverse copy, from the live database file to the backup file, gated by the
        // same import flag.
        if (!import) return false
        return try {
            val file: File = DataBaseDashboardHelper.getDatabaseFile(context)
            val distFile =
                FileUtil.getExternalFile(context, DataBaseDashboardHelper.DB_BACKUP_NAME)
            FileUtil.copyFile(file, distFile)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * An option string that itself contains this separator comes back from splitOptions as several
     * elements, so the round trip is not exact for such values.
     */
    private var separator = "__,__"

    companion object {
        private const val DATABASE_VERSION = 1
        private val DB_NAME = "dashboard_items.db"
        private val DB_BACKUP_NAME = "dashboard_items_backup.db"
        private var instance: DataBaseDashboardHelper? = null
        private const val TABLE_NAME = "Items"

        private fun resolveDatabaseFile(context: Context): File {
            return context.getDatabasePath(getDbName())
        }

        fun getDbName(): String {
            return DB_NAME
        }

        fun getInstance(): DataBaseDashboardHelper? {
            return instance
        }

        fun setInstance(helper: DataBaseDashboardHelper?) {
            instance = helper
        }

        fun getDatabaseFile(context: Context): File {
            return resolveDatabaseFile(context)
        }

        /**
         * Synchronization keeps two threads from each building a helper. The application context
         * is used so the singleton does not hold an Activity.
         */
        @Synchronized
        fun getInstance(context: Context): DataBaseDashboardHelper {
            if (getInstance() == null) {
                setInstance(DataBaseDashboardHelper(context.applicationContext))
            }
            return getInstance()!!
        }
    }

    /**
     * The next ID is the maximum existing ID plus one, not the row count. For example, IDs 0, 1
     * and 4 give 5, and an empty table gives 0. The value is set through setTimestamp before
     * insertItem writes item.time into the ID column.
     */
    fun addItem(dashboardData: DashboardData) {
        val ids = this.ids
        dashboardData.setTimestamp(if (ids.size > 0) {
            val nextId: Int = Collections.max(ids) + 1
            nextId.toLong()
        } else 0L)
        insertItem(dashboardData)
    }

    override fun onCreate(db: SQLiteDatabase) {
        Log.d("onCreate", db.path)
        // insertItem fills only ID, DashboardItem and AdditionalOptions, so Title and Description
        // stay null for rows added here.
        db.execSQL(
            ("CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + " (ID LONG, Title STRING, Description TEXT, DashboardItem INTEGER, AdditionalOptions STRING);")
        )
    }

    /**
     * No migration happens on a version change; the change is only logged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d("onUpgrade", oldVersion.toString() + " " + newVersion)
    }

    /**
     * For example, ["a","b"] becomes "a__,__b". An empty array gives "", which splitOptions turns
     * back into a one-element array holding "".
     */
    fun joinOptions(strings: Array<String>?): String? {
        if (strings == null) return null
        var res = ""
        for (i in strings.indices) {
            res += strings[i]
            if (i < strings.size - 1) res += separator
        }
        return res
    }

    fun splitOptions(string: String?): Array<String>? {
        return if (string == null) null else string.split(separator)
            .toTypedArray()
    }

    val items: LinkedList<DashboardData>
        get() {
            // The database is closed after the read, so each access to items opens it again.
            val db = readableDatabase
            val selection = "SELECT * FROM $TABLE_NAME ORDER BY ID ASC;"
            val result = LinkedList<DashboardData>()
            val cursor = db.rawQuery(selection, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val item = readItem(cursor)
                result.add(item)
                cursor.moveToNext()
            }
            cursor.close()
            db.close()
            return result
        }

    fun resetDefaults(context: Context) {
        // The seven defaults are added after the delete empties the table, so they get IDs 0 to 6
        // in the order listed.
        val db = writableDatabase
        val delete = "delete from $TABLE_NAME"
        db.execSQL(delete)
        addItem(DashboardData(DetailSection.GeneralData))
        addItem(DashboardData(DetailSection.Planisphere))
        addItem(DashboardData(DetailSection.EarthMap))
        addItem(DashboardData(DetailSection.JupiterMoons))
        addItem(DashboardData(DetailSection.SaturnMoons))
        addItem(DashboardData(DetailSection.TwilightTimes))
        addItem(DashboardData(DetailSection.SunCurrentActivity))
        db.close()
    }

    /**
     * This replaces all rows with the adapter's items in adapter order. The IDs are renumbered
     * from 0, and each provider object's timestamp is overwritten by addItem.
     */
    fun importFromProvider(mProvider: DrawListAdapter) {
        val providerItemsCount = mProvider.count
        val db = writableDatabase
        val delete = "delete from $TABLE_NAME"
        db.execSQL(delete)
        for (i in 0..providerItemsCount - 1) {
            val data: DashboardData = mProvider.getItem(i) as DashboardData
            addItem(data)
        }
        db.close()
    }

    private val ids: java.util.ArrayList<Int>
        get() {
            val db = this.readableDatabase
            val table = TABLE_NAME
            val selection = "SELECT ID FROM " + table + " ORDER BY ID;"
            val result = java.util.ArrayList<Int>()
            val cursor = db.rawQuery(selection, null)
            var i = 0
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // Column 0 is always read, because i never changes. Stored long IDs are read here
                // as Int.
                result.add(cursor.getInt(i))
                cursor.moveToNext()
            }
            cursor.close()
            db.close()
            return result
        }

    /**
     * The column indexes follow the order of the CREATE TABLE columns: ID, Title, Description,
     * DashboardItem, AdditionalOptions.
     */
    private fun readItem(cursor: Cursor): DashboardData {
        val id = cursor.getLong(0)
        val title = cursor.getString(1)
        val description = cursor.getString(2)

        var itemCode = 0
        try {
            itemCode = cursor.getInt(3)
        } catch (_: Exception) {
        }

        // The stored ordinal is mapped back to a DetailSection entry. Reordering that enum would
        // change which section each existing row loads as, and an unreadable code falls back to
        // entry 0.
        val item = DetailSection.entries[itemCode]
        val optionsSelection = cursor.getString(4)
        val options = splitOptions(optionsSelection)

        return DashboardData(id, item, options)
    }

    private fun insertItem(item: DashboardData) {
        val options = joinOptions(item.values)
        val db = this.writableDatabase
        val cv = ContentValues()
        cv.put("ID", item.time)
        // The ordinal is stored rather than the name, and a null drawable throws here before
        // anything is inserted.
        cv.put("DashboardItem", item.drawable!!.ordinal)
        cv.put("AdditionalOptions", options)
        db.insert(TABLE_NAME, null, cv)
        db.close()
    }
}
