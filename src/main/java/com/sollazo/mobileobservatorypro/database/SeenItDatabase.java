/*
 * Records which celestial objects are marked as seen, as a set of identifiers in one SQLite table
 * behind a single process-wide helper. toggleObject and addObject first read the current
 * identifiers through getObjectIds, which opens and closes its own connection, and only then open
 * the writable database for the change. SQLExceptions around table creation, inserts, deletes and
 * reads are caught and dropped, so callers get no signal when one of these fails. applyOptions and
 * revertOptions copy the database file to or from an external backup, and only when includeFiles
 * is set.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class SeenItDatabase extends SQLiteOpenHelper implements OptionsListener {

    private static SeenItDatabase instance;

    private SeenItDatabase(Context context) {
        super(context, "seenit.db", null, 1);
    }

    public static synchronized SeenItDatabase getInstance(Context context) {
        if (instance == null)
            instance = new SeenItDatabase(context.getApplicationContext());
        return instance;
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath("seenit.db");
    }

    /**
     * Returns false without touching any file when includeFiles is false. Otherwise it copies
     * seenit_backup.db from external storage over the live database file, and returns false if the
     * copy throws.
     */
    @Override
    public boolean applyOptions(Context context, boolean includeObservations, boolean includeSkyViews, boolean includeCelestialObjects, boolean includeSettings, boolean includeFiles, boolean includeLanguage) {
        if (!includeFiles) return false;
        try {
            File iFile = FileUtil.getExternalFile(context, "seenit_backup.db");
            File oFile = getDatabaseFile(context);
            FileUtil.copyFile(iFile, oFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same includeFiles guard as applyOptions, then copies the live database file out to
     * seenit_backup.db.
     */
    @Override
    public boolean revertOptions(Context context, boolean includeObservations, boolean includeSkyViews, boolean includeCelestialObjects, boolean includeSettings, boolean includeFiles, boolean includeLanguage) {
        if (!includeFiles) return false;
        try {
            File iFile = getDatabaseFile(context);
            File oFile = FileUtil.getExternalFile(context, "seenit_backup.db");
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
        query = "CREATE TABLE IF NOT EXISTS ObjectID (ObjectID TEXT);";
        Log.d("setParameters", query);
        // CREATE uses IF NOT EXISTS, and any SQLException is swallowed, so this step never throws
        // out of onCreate.
        try {
            db.execSQL(query);
        } catch (SQLException e) {
        }
    }

    public void toggleObject(CelestialObject object) {
        String objectId = object.getIdentifier();
        String query;
        // Membership decides which statement runs. If "M31" is already stored, the DELETE removes
        // every row with that identifier; otherwise one row is inserted. Two calls in a row
        // therefore restore the original state.
        if (getObjectIds().contains(objectId))
            query = "DELETE FROM ObjectID WHERE ObjectID=?;";
        else
            query = "INSERT INTO ObjectID VALUES(?);";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(query, new Object[]{objectId});
        } catch (SQLException e) {
        }
        db.close();
    }

    public void addObject(CelestialObject object) {
        String objectId = object.getIdentifier();
        // Returns early when the identifier is already present, so calling this twice for one
        // object stores only one row.
        if (getObjectIds().contains(objectId))
            return;
        String query = "INSERT INTO ObjectID VALUES(?);";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(query, new Object[]{objectId});
        } catch (SQLException e) {
        }
        db.close();
    }

    public ArrayList<String> getObjectIds() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> objectIds = new ArrayList<>();

        try {
            // Results are sorted alphabetically by identifier, not by the order they were added.
            // Any exception, such as a missing table, is swallowed and whatever was collected so
            // far is returned.
            Cursor cursor = db.rawQuery("SELECT ObjectID FROM ObjectID ORDER BY ObjectID;", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                objectIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
        }

        db.close();
        return objectIds;
    }

    /**
     * Drops and recreates the table, which deletes all seen marks. Only the CREATE is guarded, so
     * a failed DROP throws to the caller.
     */
    @SuppressWarnings("unused")
    public void resetTable() {
        SQLiteDatabase db = getWritableDatabase();
        String query = "DROP TABLE IF EXISTS ObjectID;";
        db.execSQL(query);
        query = "CREATE TABLE ObjectID (ObjectID TEXT);";
        try {
            db.execSQL(query);
        } catch (SQLException e) {
        }
        db.close();
    }

}
