/*
 * Serves predefined sky-view saves from a SQLite table that holds title and description columns
 * for several languages. getSaves builds a column list for the current language, runs one query
 * and turns each row into an EventItem through readSave, which depends on that list's exact column
 * order. isEditable reports false to SaveStore callers, although addSave and remove still write to
 * the table. Each method opens and closes its own connection on the single shared helper.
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
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SkyViewPredefinedDatabase extends SQLiteOpenHelper implements SaveStore {
    /**
     * Created on the first getInstance call and shared for the whole process.
     */
    private static SkyViewPredefinedDatabase instance;

    private SkyViewPredefinedDatabase(final Context context) {
        super(context, "skyview_save_predefined.db", null, 2);
    }

    /**
     * Collects every existing ID in ascending order; addSave uses this list to pick the next id.
     * It opens the writable database even though it only reads.
     */
    private ArrayList<Integer> getSaveIds() {
        final SQLiteDatabase db = getWritableDatabase();
        final ArrayList<Integer> saveIds = new ArrayList<>();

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

    public static synchronized SkyViewPredefinedDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new SkyViewPredefinedDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads one row in the layout built by buildColumnList: 0 ID, 1 and 2 the English title and
     * description, 3 and 4 the current language's title and description, 5 to 13 the location,
     * time and view values, 14 SelectedObjectID, 15 ObjectPath, 16 Bitmap, 17 Type and 18
     * Altitude. Changing the order of that list without changing these indices shifts every field.
     */
    private EventItem readSave(final Cursor cursor) {
        final int id = cursor.getInt(0);
        final String enTitle = cursor.getString(1);
        final String enDescription = cursor.getString(2);
        final String nonEnTitle = cursor.getString(3);
        final String nonEnDescription = cursor.getString(4);
        final String nameLocation = cursor.getString(5);
        final String timezoneID = cursor.getString(6);
        final float longitude = cursor.getFloat(7);
        final float latitude = cursor.getFloat(8);
        final int timezoneOffset = cursor.getInt(9);
        final long timems = cursor.getLong(10);
        final double centerAzimuth = cursor.getDouble(11);
        final double centerAltitude = cursor.getDouble(12);
        final float zoomLevel = cursor.getFloat(13);
        final String iconName = cursor.getString(14);
        final String detailText = cursor.getString(15);
        // The blob is decoded as the preview image; insertSave always writes JPEG bytes into this
        // column.
        final byte[] bitmapBlob = cursor.getBlob(16);
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBlob, 0, bitmapBlob.length);
        int typeInt;
        // If the Type column cannot be read as an int, the type falls back to 0.
        try {
            typeInt = cursor.getInt(17);
        } catch (final Exception e) {
            typeInt = 0;
        }
        // The stored integer is used as an ordinal of EventItem.EventType, so 0 maps to the first
        // constant.
        final EventItem.EventType type = EventItem.EventType.values()[typeInt];
        final float location_altitude = cursor.getFloat(18);

        // Timezone offset and altitude are not constructor arguments, so they are set on the
        // location after it is built.
        final GeoLocation geoLocation = new GeoLocation(-1, nameLocation, timezoneID, longitude, latitude);
        geoLocation.setTimeZoneOffset(timezoneOffset);
        geoLocation.setAltitude(location_altitude);

        final DatePosition datePosition = new DatePosition();
        datePosition.setGeoLocation(geoLocation);
        datePosition.setMillis(timems);

        // A null or empty translated title falls back to English: with language de and Title_de
        // empty, Title_en is used. When the language is en, columns 1 and 3 are the same column,
        // so both branches give the same text.
        String title = null;
        if (nonEnTitle == null || nonEnTitle.isEmpty()) {
            // fallback to english
            title = enTitle;
        } else {
            title = nonEnTitle;
        }
        String description = null;
        if (nonEnDescription == null || nonEnDescription.isEmpty()) {
            // fallback to english
            description = enDescription;
        } else {
            description = nonEnDescription;
        }
        final EventItem save = new EventItem(id, title, description, datePosition, centerAzimuth, centerAltitude, zoomLevel, iconName, detailText, bitmap, type);

        return save;
    }

    /**
     * Public and static, so the file path can be resolved without an instance.
     */
    public static File getDatabaseFile(final Context context) {
        return context.getDatabasePath("skyview_save_predefined.db");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d("onCreate", db.getPath());
        // Title and Description columns exist for en, de, es, it and fr; buildColumnList picks two
        // of them by name.
        String query = "CREATE TABLE IF NOT EXISTS SkyViewSaves (ID NUMBER, NameLocation TEXT,TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, CenterAzimuth NUMBER, CenterAltitude NUMBER, ZoomLevel NUMBER, SelectedObjectID TEXT, ObjectPath TEXT, Bitmap BLOB, Type INTEGER, Title_en TEXT, Title_de TEXT, Title_es TEXT, Title_it TEXT, Title_fr TEXT, Description_en TEXT, Description_de TEXT, Description_es TEXT, Description_it TEXT, Description_fr TEXT, Altitude NUMBER);";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d("onUpgrade", oldVersion + " " + newVersion);
        // Version 1 tables lack Altitude. ALTER TABLE appends it with default 0, so existing rows
        // read an altitude of 0. This is the only upgrade step, matching the version 2 passed to
        // the constructor.
        if (oldVersion == 1) {
            String query = "ALTER TABLE SkyViewSaves ADD COLUMN Altitude NUMBER DEFAULT 0";
            db.execSQL(query);
        }
    }

    /**
     * The language code is appended to the column names, so "de" selects Title_de and
     * Description_de. A language with no such column makes the query in getSaves throw; getSaves
     * catches that and returns an empty list.
     */
    private String buildColumnList() {
        final String language = LanguageSetting.getCurrentLanguage();
        final String languageTitleColumn = "Title_" + language;
        final String languageDescriptionColumn = "Description_" + language;
        final String columns = "ID , Title_en, Description_en, " + languageTitleColumn + "," + languageDescriptionColumn + ", NameLocation, TimezoneID, Longitude, Latitude, TimezoneOffset, TimeMS, CenterAzimuth, CenterAltitude, ZoomLevel, SelectedObjectID, ObjectPath, Bitmap, Type, Altitude";
        return columns;
    }

    /**
     * Writes the save as a new row with its title and description in the English columns only. The
     * other language columns stay null, so readSave falls back to English for them. The save must
     * carry a bitmap, which is compressed to JPEG at quality 90, and Type is always stored as 0.
     */
    private void insertSave(final EventItem save) {
        final SQLiteDatabase db = getWritableDatabase();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        save.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bos);
        final byte[] bitmapByte = bos.toByteArray();

        final ContentValues values = new ContentValues();

        values.put("ID", save.getId());
        values.put("Title_en", save.getTitle());
        values.put("Description_en", save.getDescription());
        values.put("NameLocation", save.getDatePosition().getGeoLocation().getName());
        values.put("TimezoneID", save.getDatePosition().getGeoLocation().getTimezoneId());
        values.put("Longitude", save.getDatePosition().getGeoLocation().getLongitudeForGeocoder());
        values.put("Latitude", save.getDatePosition().getGeoLocation().getLatitudeForGeocoder());
        values.put("TimezoneOffset", save.getDatePosition().getGeoLocation().getTimeZoneOffset());
        values.put("TimeMS", save.getDatePosition().getMillis());
        // The save's longitude, latitude and magnitude go into CenterAzimuth, CenterAltitude and
        // ZoomLevel; readSave passes them back into the same constructor slots.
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
    public void addSave(final EventItem save) {
        final ArrayList<Integer> saveIds = getSaveIds();
        // The next id is one past the largest: existing ids 0, 2 and 5 give 6, and an empty table
        // gives 0. The chosen id is written back into the caller's object before the row is
        // inserted.
        final int newId = saveIds.size() > 0 ? Collections.max(saveIds) + 1 : 0;
        save.setId(newId);
        insertSave(save);
    }

    /**
     * Reports these saves as not editable to SaveStore callers.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public ArrayList<EventItem> getSaves() {
        final SQLiteDatabase db = getWritableDatabase();
        final ArrayList<EventItem> saves = new ArrayList<>();
        final String columns = buildColumnList();

        Cursor cursor = null;
        try {
            // Newest saves come first, ordered by their stored time in milliseconds.
            cursor = db.rawQuery("SELECT " + columns + " FROM SkyViewSaves ORDER BY TimeMS DESC;", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                saves.add(readSave(cursor));
                cursor.moveToNext();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }

        db.close();
        return saves;
    }

    @Override
    public void remove(final int id) {
        final SQLiteDatabase db = getWritableDatabase();
        // The id is written as a quoted literal. ID has numeric affinity, so SQLite compares '3'
        // as the number 3 and deletes every row with that ID.
        final String query = "DELETE FROM SkyViewSaves WHERE ID='" + id + "';";
        db.execSQL(query);
        db.close();
    }

}
