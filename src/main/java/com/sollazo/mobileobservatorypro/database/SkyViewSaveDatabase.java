/*
 * Stores the user's own sky-view saves in a SQLite table, one row per EventItem with its location,
 * time, view center, zoom, selected object and an optional JPEG preview. addSave assigns each id
 * as one past the current maximum, and getSaves returns rows newest first, decoding each one by
 * column position through readSave. Unlike the predefined store, it reports itself editable and
 * offers updateSave, which rewrites a row in place by id. applyOptions and revertOptions copy the
 * whole database file from or to an external backup without checking the include flags.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.EventItem;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SkyViewSaveDatabase extends SQLiteOpenHelper implements SaveStore, OptionsListener {
    /**
     * One helper per process, created on the first getInstance call.
     */
    private static SkyViewSaveDatabase instance;

    private SkyViewSaveDatabase(Context context) {
        super(context, "skyview_save_new3.db", null, 2);
    }

    /**
     * Returns all stored ids in ascending order; only addSave calls this.
     */
    private ArrayList<Integer> getSaveIds() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Integer> saveIds = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT ID FROM SkyViewSaves ORDER BY ID;", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            saveIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return saveIds;
    }

    public static synchronized SkyViewSaveDatabase getInstance(Context context) {
        if (instance == null)
            instance = new SkyViewSaveDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * Depends on SELECT * returning columns in table order: 0 ID, 1 Title, 2 Description, 3
     * NameLocation, 4 TimezoneID, 5 Longitude, 6 Latitude, 7 TimezoneOffset, 8 TimeMS, 9
     * CenterAzimuth, 10 CenterAltitude, 11 ZoomLevel, 12 SelectedObjectID, 13 ObjectPath, 14
     * Bitmap, 15 Type, 16 Altitude. Adding a column anywhere but the end shifts these indices.
     */
    private EventItem readSave(Cursor cursor) {
        int id = cursor.getInt(0);
        String title = cursor.getString(1);
        String description = cursor.getString(2);
        String nameLocation = cursor.getString(3);

        String timezoneID = cursor.getString(4);
        float longitude = cursor.getFloat(5);
        float latitude = cursor.getFloat(6);
        int timezoneOffset = cursor.getInt(7);
        long timems = cursor.getLong(8);

        double centerAzimuth = cursor.getDouble(9);
        double centerAltitude = cursor.getDouble(10);
        float zoomLevel = cursor.getFloat(11);
        String iconName = cursor.getString(12);
        String detailText = cursor.getString(13);

        Bitmap bitmap = null;
        // A save stored without a preview has a null blob and comes back with a null bitmap
        // instead of reaching the decoder.
        byte[] bitmapByte = cursor.getBlob(14);
        if (bitmapByte != null)
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);

        int typeInt;
        try {
            typeInt = cursor.getInt(15);
        } catch (Exception e) {
            typeInt = 0;
        }
        // The stored integer is an ordinal into EventItem.EventType; all writes store 0.
        EventItem.EventType type = EventItem.EventType.values()[typeInt];
        float location_altitude = cursor.getFloat(16);

        // Timezone offset and altitude are not constructor arguments, so they are set on the
        // location after it is built.
        GeoLocation geoLocation = new GeoLocation(-1, nameLocation, timezoneID, longitude, latitude);
        geoLocation.setTimeZoneOffset(timezoneOffset);
        geoLocation.setAltitude(location_altitude);

        DatePosition datePosition = new DatePosition();
        datePosition.setGeoLocation(geoLocation);
        datePosition.setMillis(timems);

        return new EventItem(id, title, description, datePosition, centerAzimuth, centerAltitude, zoomLevel, iconName, detailText, bitmap, type);
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath("skyview_save_new3.db");
    }

    /**
     * Copies fskyview_save_backup.db from external storage over the live database file, which
     * replaces all saves. Any exception, such as a failed copy, returns false.
     */
    @Override
    public boolean applyOptions(Context context, boolean includeObservations, boolean includeSkyViews, boolean includeCelestialObjects, boolean includeSettings, boolean includeFiles, boolean includeLanguage) {
        try {
            File iFile = FileUtil.getExternalFile(context, "fskyview_save_backup.db");
            File oFile = getDatabaseFile(context);
            FileUtil.copyFile(iFile, oFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the live database out to fskyview_save_backup.db. As in applyOptions, the include
     * flags are not checked.
     */
    @Override
    public boolean revertOptions(Context context, boolean includeObservations, boolean includeSkyViews, boolean includeCelestialObjects, boolean includeSettings, boolean includeFiles, boolean includeLanguage) {
        try {
            File iFile = getDatabaseFile(context);
            File oFile = FileUtil.getExternalFile(context, "fskyview_save_backup.db");
            FileUtil.copyFile(iFile, oFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("onCreate", db.getPath());
        // Altitude is created last, the same place ALTER TABLE puts it during the version 1
        // upgrade, so readSave's index 16 holds for both fresh and upgraded databases.
        String query = "CREATE TABLE IF NOT EXISTS SkyViewSaves (ID NUMBER, Title TEXT, Description TEXT, NameLocation TEXT,TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, CenterAzimuth NUMBER, CenterAltitude NUMBER, ZoomLevel NUMBER, SelectedObjectID TEXT, ObjectPath TEXT, Bitmap BLOB, Type INTEGER, Altitude NUMBER);";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("onUpgrade", oldVersion + " " + newVersion);
        // Only version 1 needs a step: it gains Altitude with default 0, so older saves read an
        // altitude of 0.
        if (oldVersion == 1) {
            String query = "ALTER TABLE SkyViewSaves ADD COLUMN Altitude NUMBER DEFAULT 0";
            db.execSQL(query);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 when there is one and stores null otherwise,
     * then inserts every field as a new row; Type is always stored as 0.
     */
    private void insertSave(EventItem save) {
        SQLiteDatabase db = getWritableDatabase();
        byte[] bitmapByte = null;
        if (save.getBitmap() != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            save.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bitmapByte = bos.toByteArray();
        }

        ContentValues values = new ContentValues();

        values.put("ID", save.getId());
        values.put("Title", save.getTitle());
        values.put("Description", save.getDescription());
        values.put("NameLocation", save.getDatePosition().getGeoLocation().getName());
        values.put("TimezoneID", save.getDatePosition().getGeoLocation().getTimezoneId());
        values.put("Longitude", save.getDatePosition().getGeoLocation().getLongitudeForGeocoder());
        values.put("Latitude", save.getDatePosition().getGeoLocation().getLatitudeForGeocoder());
        values.put("TimezoneOffset", save.getDatePosition().getGeoLocation().getTimeZoneOffset());
        values.put("TimeMS", save.getDatePosition().getMillis());
        // The save's longitude, latitude and magnitude fill CenterAzimuth, CenterAltitude and
        // ZoomLevel, matching the slots readSave hands back to the EventItem constructor.
        values.put("CenterAzimuth", save.getLongitude());
        values.put("CenterAltitude", save.getLatitude());
        values.put("ZoomLevel", save.getMagnitude());
        values.put("SelectedObjectID", save.getIconName());
        values.put("ObjectPath", save.getDetailText());
        values.put("Bitmap", bitmapByte);
        values.put("Type", 0);
        values.put("Altitude", save.getDatePosition().getGeoLocation().getAltitude());

        db.insert("SkyViewSaves", null, values);

        db.close();
    }

    @Override
    public void addSave(EventItem save) {
        ArrayList<Integer> saveIds = getSaveIds();
        // For example, stored ids 0, 1 and 3 give 4, and an empty table gives 0. The caller's save
        // receives the new id.
        int newId = saveIds.size() > 0 ? Collections.max(saveIds) + 1 : 0;
        save.setId(newId);
        insertSave(save);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public ArrayList<EventItem> getSaves() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<EventItem> saves = new ArrayList<>();

        // SELECT * ties readSave to the physical column order; rows with the newest TimeMS come
        // first.
        Cursor cursor = db.rawQuery("SELECT * FROM SkyViewSaves ORDER BY TimeMS DESC;", null);
        // On an empty table the cursor is already after the last row, so an empty list is
        // returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            saves.add(readSave(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return saves;
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // The quoted id is compared under the column's numeric affinity, so '7' matches ID 7, and
        // every row with that ID is deleted.
        String query = "DELETE FROM SkyViewSaves WHERE ID='" + id + "';";
        db.execSQL(query);
        db.close();
    }

    /**
     * Builds the same values as insertSave, including a null Bitmap when the save has none, and
     * overwrites the row whose ID equals save.getId(); Type is reset to 0. If no row has that id
     * nothing changes, since update does not insert.
     */
    public void updateSave(EventItem save) {
        SQLiteDatabase db = getWritableDatabase();
        byte[] bitmapByte = null;
        if (save.getBitmap() != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            save.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bitmapByte = bos.toByteArray();
        }

        ContentValues values = new ContentValues();

        values.put("ID", save.getId());
        values.put("Title", save.getTitle());
        values.put("Description", save.getDescription());
        values.put("NameLocation", save.getDatePosition().getGeoLocation().getName());
        values.put("TimezoneID", save.getDatePosition().getGeoLocation().getTimezoneId());
        values.put("Longitude", save.getDatePosition().getGeoLocation().getLongitudeForGeocoder());
        values.put("Latitude", save.getDatePosition().getGeoLocation().getLatitudeForGeocoder());
        values.put("TimezoneOffset", save.getDatePosition().getGeoLocation().getTimeZoneOffset());
        values.put("TimeMS", save.getDatePosition().getMillis());
        values.put("CenterAzimuth", save.getLongitude());
        values.put("CenterAltitude", save.getLatitude());
        values.put("ZoomLevel", save.getMagnitude());
        values.put("SelectedObjectID", save.getIconName());
        values.put("ObjectPath", save.getDetailText());
        values.put("Bitmap", bitmapByte);
        values.put("Type", 0);
        values.put("Altitude", save.getDatePosition().getGeoLocation().getAltitude());

        // The where clause embeds the integer id directly, and the ID column is rewritten with the
        // same number.
        db.update("SkyViewSaves", values, "ID = " + save.getId(), null);

        db.close();
    }

}
