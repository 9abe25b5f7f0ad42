/*
 * Keeps a set of favorite celestial-object identifiers as text rows in a one-column SQLite table
 * named ObjectID. addObject and toggleObject first read every stored identifier through
 * getObjectIds. addObject writes only when the identifier is absent, and toggleObject deletes it
 * when present, so neither method creates duplicates. Each method opens and closes its own
 * database handle, and write errors are ignored. The OptionsListener methods copy the database
 * file to or from an external backup file when doFavorites is set.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class FavoriteObjectsDatabase extends SQLiteOpenHelper implements OptionsListener {
    private static FavoriteObjectsDatabase FavoriteObjectsDatabaseSingleton;

    private FavoriteObjectsDatabase(Context context) {
        // Schema version 1, so onUpgrade has no steps to run.
        super(context, "favorite_objects.db", null, 1);
    }

    /**
     * The same lazily created, synchronized singleton as the location database, and it also keeps
     * the application context.
     */
    public static synchronized FavoriteObjectsDatabase getInstance(Context context) {
        if (FavoriteObjectsDatabaseSingleton == null) {
            FavoriteObjectsDatabaseSingleton = new FavoriteObjectsDatabase(context.getApplicationContext());
        }
        return FavoriteObjectsDatabaseSingleton;
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath("favorite_objects.db");
    }

    private void createTable(SQLiteDatabase database) {
        String query = "CREATE TABLE IF NOT EXISTS ObjectID (ObjectID TEXT);";
        try {
            database.execSQL(query);
        } catch (SQLException error) {
            // Errors creating the table are ignored.
        }
    }

    @Override
    public boolean applyOptions(Context applicationContext, boolean doPreferences, boolean doFavorites, boolean doLocations, boolean doSeenList, boolean doSkyViewSaves, boolean doMenuItems) {
        if (!doFavorites) {
            return false;
        }
        try {
            FileUtil.copyFile(FileUtil.getExternalFile(applicationContext, "favorite_objects_backup.db"), getDatabaseFile(applicationContext));
            // Runs only after the copy succeeds; if copyFile throws, this call is skipped and the
            // method returns false.
            FavoriteList.getInstance(applicationContext, true, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares identifiers as exact strings against the full stored list; an identifier already
     * present is not inserted again.
     */
    public void addObject(CelestialObject object) {
        String identifier = object.getIdentifier();
        if (getObjectIds().contains(identifier)) {
            return;
        }
        String query = "INSERT INTO ObjectID VALUES(?);";
        SQLiteDatabase databaseWritable = FavoriteObjectsDatabase.this.getWritableDatabase();
        try {
            databaseWritable.execSQL(query, new Object[]{identifier});
        } catch (SQLException error) {
            // Insert errors are ignored.
        }
        databaseWritable.close();
    }

    public ArrayList<String> getObjectIds() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<String> identifiers = new ArrayList<>();
        // Sorted by identifier text, so the list is in lexicographic order, not insertion order.
        String query = "SELECT ObjectID FROM ObjectID ORDER BY ObjectID;";
        try {
            Cursor cursor = readableDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                identifiers.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e2) {
            // Query errors are ignored; the IDs read so far are returned.
        }
        readableDatabase.close();
        return identifiers;
    }

    @Override
    public boolean revertOptions(Context applicationContext, boolean doPreferences, boolean doFavorites, boolean doLocations, boolean doSeenList, boolean doSkyViewSaves, boolean doMenuItems) {
        if (!doFavorites) {
            return false;
        }
        try {
            FileUtil.copyFile(getDatabaseFile(applicationContext), FileUtil.getExternalFile(applicationContext, "favorite_objects_backup.db"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Drops and recreates the table, removing all favorites; a plain CREATE TABLE is enough
     * because the table was just dropped.
     */
    public void resetTable() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("DROP TABLE IF EXISTS ObjectID;");
        String query = "CREATE TABLE ObjectID (ObjectID TEXT);";
        try {
            writableDatabase.execSQL(query);
        } catch (SQLException error) {
            // Errors creating the table are ignored.
        }
        writableDatabase.close();
    }

    /**
     * Flips membership: for an identifier not yet stored, the first call inserts it and a second
     * call deletes it. The DELETE removes every row holding that identifier.
     */
    public void toggleObject(CelestialObject object) {
        String query;
        String identifier = object.getIdentifier();
        if (getObjectIds().contains(identifier)) {
            query = "DELETE FROM ObjectID WHERE ObjectID=?;";
        } else {
            query = "INSERT INTO ObjectID VALUES(?);";
        }

        SQLiteDatabase databaseWritable = FavoriteObjectsDatabase.this.getWritableDatabase();
        try {
            databaseWritable.execSQL(query, new Object[]{identifier});
        } catch (SQLException error) {
            // Write errors are ignored.
        }
        databaseWritable.close();
    }


}
