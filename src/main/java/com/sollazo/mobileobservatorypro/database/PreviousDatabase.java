/*
 * Keeps a list of celestial object identifiers with the time each was added, in a single-table
 * SQLite database behind one process-wide helper. addObject and removeObject each open the
 * writable database, run one statement and close it again, and getObjectIds returns identifiers
 * newest first. applyOptions and revertOptions move the whole database file between the app's
 * database directory and an external backup file.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class PreviousDatabase extends SQLiteOpenHelper implements OptionsListener {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PreviousDatabase instance;

    private PreviousDatabase(Context context) {
        super(context, "previous.db", null, 1);
    }

    /**
     * Synchronized so that two first calls at once still build only one helper. The application
     * context is kept, so the static field holds no activity.
     */
    public static synchronized PreviousDatabase getInstance(Context context) {
        if (instance == null)
            instance = new PreviousDatabase(context.getApplicationContext());
        return instance;
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath("previous.db");
    }

    /**
     * Copies the external previous_backup.db over the live database file, then calls
     * FavoriteList.getInstance with true. No include flag is checked. Any exception, such as a
     * failed copy, returns false and skips the FavoriteList call.
     */
    @Override
    public boolean applyOptions(Context context, boolean includeObservations, boolean includeSkyViews, boolean includeCelestialObjects, boolean includeSettings, boolean includeFiles, boolean includeLanguage) {
        try {
            File iFile = FileUtil.getExternalFile(context, "previous_backup.db");
            File oFile = getDatabaseFile(context);
            FileUtil.copyFile(iFile, oFile);

            FavoriteList.getInstance(context, true, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The reverse copy writes the live database file out to previous_backup.db on external
     * storage. No flags are checked, and any exception returns false.
     */
    @Override
    public boolean revertOptions(Context context, boolean includeObservations, boolean includeSkyViews, boolean includeCelestialObjects, boolean includeSettings, boolean includeFiles, boolean includeLanguage) {
        try {
            File iFile = getDatabaseFile(context);
            File oFile = FileUtil.getExternalFile(context, "previous_backup.db");
            FileUtil.copyFile(iFile, oFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        String query;
        // Time is declared NUMBER, so SQLite gives the column numeric affinity.
        query = "CREATE TABLE IF NOT EXISTS ObjectID (ObjectID TEXT, Time NUMBER);";
        db.execSQL(query);
    }

    public void addObject(CelestialObject object) {
        String objectId = object.getIdentifier();

        String query = "REPLACE INTO ObjectID VALUES(?,?);";
        SQLiteDatabase db = getWritableDatabase();
        // The millisecond time is bound as a string, but the column's numeric affinity stores it
        // as an integer. ORDER BY Time in getObjectIds therefore sorts numerically, so
        // 1700000000000 comes before 999999999999 when sorting descending.
        db.execSQL(query, new Object[]{objectId, String.valueOf(System.currentTimeMillis())});
        db.close();
    }

    public void removeObject(CelestialObject object) {
        String objectId = object.getIdentifier();

        // Deletes every row that holds this identifier.
        String query = "DELETE FROM ObjectID WHERE ObjectID=?;";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query, new Object[]{objectId});
        db.close();
    }

    public ArrayList<String> getObjectIds() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> objectIds = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT ObjectID FROM ObjectID ORDER BY Time DESC;", null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            objectIds.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return objectIds;
    }

    /**
     * Drops and recreates ObjectID with the same columns as createTable, which discards every
     * stored identifier.
     */
    @SuppressWarnings("unused")
    public void resetTable() {
        SQLiteDatabase db = getWritableDatabase();
        String query = "DROP TABLE IF EXISTS ObjectID;";
        db.execSQL(query);
        query = "CREATE TABLE ObjectID (ObjectID TEXT, Time NUMBER);";
        db.execSQL(query);
        db.close();
    }

}
