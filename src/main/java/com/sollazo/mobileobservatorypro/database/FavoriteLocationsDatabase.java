/*
 * Stores geographic locations in an SQLite file, in two tables with the same columns, chosen
 * through LocationTable: History uses Locations and Saved uses LocationsFavorites. Callers get the
 * shared helper from getInstance and then read or write rows. Each public method opens its own
 * database handle and closes it before returning, and several methods call others; saveLocation,
 * for example, reads all rows, deletes matches by ID, then inserts. Row IDs come from this class,
 * as the current largest ID plus one, not from SQLite. The OptionsListener methods copy the whole
 * database file to or from an external backup file when their doLocations flag is set.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.tools.FileUtil;
import com.sollazo.mobileobservatorypro.GeoLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FavoriteLocationsDatabase extends SQLiteOpenHelper implements OptionsListener {
    /**
     * Created on first use in getInstance; after that, one helper serves every caller.
     */
    private static FavoriteLocationsDatabase FavoriteLocationsDatabaseSingleton;

    private FavoriteLocationsDatabase(Context context) {
        // Schema version 4; opening a file with an older version runs onUpgrade.
        super(context, "favorite_locations.db", null, 4);
    }

    /**
     * Returns the ID of every row in the table, newest TimeMS first; insertLocation uses it only
     * to find the largest ID.
     */
    private ArrayList<Integer> queryLocationIds(LocationTable source) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<Integer> locationIds = new ArrayList<>();
        String query = "SELECT ID FROM " + source.tableName + " ORDER BY TimeMS DESC;";
        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                locationIds.add(cursor.getInt(0));
                cursor.moveToNext();
            }
        } catch (Exception e2) {
            // Query errors are ignored; the IDs read so far are returned.
        }

        if (cursor != null) cursor.close();
        readableDatabase.close();

        return locationIds;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The helper stores the
     * application context, so this long-lived object does not hold on to the caller's own context.
     */
    public static synchronized FavoriteLocationsDatabase getInstance(Context context) {
        if (FavoriteLocationsDatabaseSingleton == null) {
            FavoriteLocationsDatabaseSingleton = new FavoriteLocationsDatabase(context.getApplicationContext());
        }
        return FavoriteLocationsDatabaseSingleton;
    }

    /**
     * Maps a row by column position, in the order createTables declares: 0 ID, 1 Name, 2
     * TimezoneID, 3 Longitude, 4 Latitude, 5 TimezoneOffset, 7 Altitude. Column 6, TimeMS, is not
     * read. The cursor must come from a SELECT * query and sit on a row.
     */
    private GeoLocation readLocation(Cursor cursor) {
        GeoLocation newPosition = new GeoLocation(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getFloat(3), cursor.getFloat(4));
        newPosition.setTimeZoneOffset(cursor.getInt(5));
        newPosition.setAltitude(cursor.getFloat(7));
        return newPosition;
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath("favorite_locations.db");
    }

    /**
     * Values for an eight-placeholder INSERT, in table column order. TimeMS is stamped with the
     * current time, so the new row sorts first in History order.
     */
    private Object[] locationValues(GeoLocation location) {
        return new Object[]{location.getLocationId(), location.getName(), location.getTimezoneId(), location.getLongitudeForGeocoder(), location.getLatitudeForGeocoder(), location.getTimeZoneOffset(), System.currentTimeMillis(), location.getAltitude()};
    }

    /**
     * IF NOT EXISTS lets this run both when the database is created and after resetTable drops a
     * table; only missing tables are created. StartLocation has a single ID column.
     */
    private void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS Locations (ID NUMBER, Name TEXT,TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, Altitude NUMBER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS StartLocation (ID NUMBER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS LocationsFavorites (ID NUMBER, Name TEXT,TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, Altitude NUMBER);");
    }

    /**
     * Empties one table by dropping it and letting createTables recreate it; the other location
     * table keeps its rows.
     */
    public void resetTable(LocationTable source) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        String dropQuery = "DROP TABLE IF EXISTS " + source.tableName + ";";
        writableDatabase.execSQL(dropQuery + "DROP TABLE IF EXISTS StartLocation;");
        createTables(writableDatabase);
        writableDatabase.close();
    }

    /**
     * Sets TimeMS to the current time on every row with the location's ID, which moves those rows
     * to the front of History order; other columns are untouched.
     */
    public void updateTimestamp(GeoLocation location, LocationTable source) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("UPDATE " + source.tableName + " SET TimeMS=" + System.currentTimeMillis() + " WHERE ID = '" + location.getLocationId() + "';");
        writableDatabase.close();
    }

    /**
     * Writes the location under its existing ID, unlike insertLocation, which assigns a new one.
     */
    public void replaceLocation(GeoLocation location, LocationTable destination) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // The tables declare no unique key, so REPLACE INTO on its own would act as a plain
        // INSERT; deleting the rows with this ID first is what keeps the ID from appearing twice.
        writableDatabase.execSQL("DELETE FROM " + destination.tableName + " WHERE ID='" + location.getLocationId() + "';");
        String locationValues = "REPLACE INTO " + destination.tableName + " values(?,?,?,?,?,?,?,?);";
        Object[] values = new Object[]{location.getLocationId(), location.getName(), location.getTimezoneId(), location.getLongitudeForGeocoder(), location.getLatitudeForGeocoder(), location.getTimeZoneOffset(), System.currentTimeMillis(), location.getAltitude()};
        try {
            writableDatabase.execSQL(locationValues, values);
        } catch (SQLException error) {
            error.printStackTrace();
        }
        writableDatabase.close();
    }

    @Override
    public boolean applyOptions(Context applicationContext, boolean doPreferences, boolean doFavorites, boolean doLocations, boolean doSeenList, boolean doSkyViewSaves, boolean doMenuItems) {
        // Restores the location database from the external backup file, but only when doLocations
        // is set; it returns false on any copy error.
        if (!doLocations) {
            return false;
        }
        try {
            FileUtil.copyFile(FileUtil.getExternalFile(applicationContext, "favorite_location_backup.db"), getDatabaseFile(applicationContext));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Locations for which needsLookup returns true are not stored. Any ID already on the location
     * is overwritten: if the table holds IDs 0, 3 and 1, the new ID is 4, and an empty table gives
     * 0. The ID is set on the passed object, so the caller sees the stored value.
     */
    public void insertLocation(GeoLocation location, LocationTable destination) {
        if (location.needsLookup()) {
            return;
        }
        ArrayList<Integer> locationIds = queryLocationIds(destination);
        location.setLocationId(locationIds.size() > 0 ? Collections.max(locationIds) + 1 : 0);
        String query = "INSERT INTO " + destination.tableName + " VALUES(?,?,?,?,?,?,?,?);";
        Object[] values = locationValues(location);
        SQLiteDatabase databaseWritable = FavoriteLocationsDatabase.this.getWritableDatabase();
        databaseWritable.execSQL(query, values);
        databaseWritable.close();
    }

    /**
     * Deletes every stored row that isSameLocation reports as the same place, then inserts through
     * insertLocation, which picks the ID. The row list is read once, before any deletion.
     */
    public void saveLocation(GeoLocation location, LocationTable destination) {
        for (GeoLocation storedLocation: getLocations(destination)) {
            if (location.isSameLocation(storedLocation)) {
                deleteById(storedLocation.getLocationId(), destination);
                location.setLocationId(storedLocation.getLocationId());
            }
        }
        insertLocation(location, destination);
    }

    @Override
    public boolean revertOptions(Context applicationContext, boolean doPreferences, boolean doFavorites, boolean doLocations, boolean doSeenList, boolean doSkyViewSaves, boolean doMenuItems) {
        // Writes the live location database to the external backup file, again gated by doLocations.
        if (!doLocations) {
            return false;
        }
        try {
            FileUtil.copyFile(getDatabaseFile(applicationContext), FileUtil.getExternalFile(applicationContext, "favorite_location_backup.db"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saved rows come back sorted by Name and History rows newest TimeMS first. An empty table
     * gives an empty list, and a query error gives the rows read so far instead of an exception.
     */
    public ArrayList<GeoLocation> getLocations(LocationTable source) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<GeoLocation> locations = new ArrayList<>();
        String query;
        switch (source) {
            case Saved:
                query = "SELECT * FROM " + source.tableName + " ORDER BY Name;";
                break;
            case History:
            default:
                query = "SELECT * FROM " + source.tableName + " ORDER BY TimeMS DESC;";
                break;
        }
        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery(query, null);
            if (cursor.getCount() == 0) {
                return locations;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                locations.add(readLocation(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (cursor != null) cursor.close();
        readableDatabase.close();

        return locations;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d("onUpgrade", oldVersion + " " + newVersion);
        // The cases fall through on purpose. From version 1 all three steps run; from 2, only the
        // Altitude column and the LocationsFavorites table are added; from 3, only that table is
        // created. Existing rows get 0 in each added column.
        switch (oldVersion) {
            case 1:
                database.execSQL("ALTER TABLE Locations ADD COLUMN TimeMS NUMBER DEFAULT 0");
            case 2:
                database.execSQL("ALTER TABLE Locations ADD COLUMN Altitude NUMBER DEFAULT 0");
            case 3:
                database.execSQL("CREATE TABLE IF NOT EXISTS LocationsFavorites (ID NUMBER, Name TEXT,TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, Altitude NUMBER);");
            case 4:
                // no operation
                break;
            default:
                break;
        }
    }

    /**
     * Returns the last row read with this ID, or a GeoLocation from the no-argument constructor if
     * no row matches. Unlike the other readers, this method does not catch query errors.
     */
    public GeoLocation getLocation(int identifier, LocationTable source) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        GeoLocation location = new GeoLocation();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM " + source.tableName + " WHERE ID='" + identifier + "';", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            location = readLocation(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();
        return location;
    }

    /**
     * Reads the single MAX row and returns its value; returns -1 if the query throws.
     */
    public int getMaxId(LocationTable source) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String query = "SELECT MAX(ID) FROM " + source.tableName + ";";
        Cursor cursor = null;

        int maxId = -1;
        try {
            cursor = readableDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            int lastId = -1;
            while (!cursor.isAfterLast()) {
                lastId = cursor.getInt(0);
                cursor.moveToNext();
            }
            maxId = lastId;
        } catch (Exception e2) {
        }

        if (cursor != null) cursor.close();
        readableDatabase.close();

        return maxId;
    }

    /**
     * Reads only the row with the largest TimeMS. Returns null for an empty table, and also when
     * the query fails before a row is read.
     */
    public GeoLocation getLatestLocation(LocationTable source) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String query = "SELECT * FROM " + source.tableName + " ORDER BY TimeMS DESC LIMIT 1;";
        GeoLocation newestLocation = null;
        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery(query, null);
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                newestLocation = readLocation(cursor);
                cursor.moveToNext();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (cursor != null) cursor.close();
        readableDatabase.close();

        return newestLocation;
    }

    /**
     * Calls deleteById once for each row that isNearbySameTimezone matches; deleting an ID also
     * removes any other rows that share it.
     */
    public void deleteMatching(GeoLocation location, LocationTable source) {
        for (GeoLocation nearby : getLocations(source)) {
            if (location.isNearbySameTimezone(nearby)) {
                deleteById(nearby.getLocationId(), source);
            }
        }
    }

    /**
     * Works like deleteMatching but tests rows with isSameLocation; unlike saveLocation, it
     * inserts nothing afterwards.
     */
    public void deleteEquivalent(GeoLocation location, LocationTable source) {
        for (GeoLocation storedLocation : getLocations(source)) {
            if (location.isSameLocation(storedLocation)) {
                deleteById(storedLocation.getLocationId(), source);
            }
        }
    }

    /**
     * Removes every row with this ID from the chosen table; an unknown ID changes nothing.
     */
    public void deleteById(int id, LocationTable source) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM " + source.tableName + " WHERE ID='" + id + "';");
        writableDatabase.close();
    }

    /**
     * Chooses the table a call works on. tableName is joined into the SQL text, so only these two
     * fixed names reach the queries. titleResId is a string resource used as the table's display
     * title.
     */
    public enum LocationTable {
        History("Locations", R.string.LastPositions),
        Saved("LocationsFavorites", R.string.SavedLocations);

        private final String tableName;
        private final int titleResId;

        LocationTable(String tableName, int titleResId) {
            this.tableName = tableName;
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }
}
