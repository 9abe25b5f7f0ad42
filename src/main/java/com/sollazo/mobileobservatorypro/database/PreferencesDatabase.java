/*
 * Keeps string key-value settings in a Preferences table inside its own SQLite file, created on
 * first open, behind one shared helper. Values are stored as text, with booleans written as "true"
 * or "false" and parsed back. applyOptions and revertOptions copy the whole file from or to a
 * backup in external storage, and the import and export methods move boolean settings between
 * SharedPreferences and this table.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.File;

public class PreferencesDatabase extends SQLiteOpenHelper implements OptionsListener{

	private static PreferencesDatabase instance;
		
	/**
	 * Resolves the same file name the constructor opens, so the backup copies act on the live
	 * database.
	 */
	private static File databaseFile(Context context) {
		return context.getDatabasePath("notifications_preferences.db");
	}
	
	private void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Preferences (PreferenceKey TEXT, PreferenceValue TEXT);");
	}
	
	public static synchronized PreferencesDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesDatabase(context.getApplicationContext());
		}		
		return instance;
	}
		
	private PreferencesDatabase(Context context) {
		super(context, "notifications_preferences.db", null, 1);
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void setPreference(String key, String value) {
		try {
			// The table has no unique key, so REPLACE INTO inserts like a plain INSERT; deleting
			// first leaves one row per key.
			removePreference(key);
			String query = "REPLACE INTO Preferences VALUES('" + escapeSql(key) + "','" + escapeSql(value) + "');";
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(query);
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public String getPreference(String key, String defaultValue) {
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			// EXISTS yields a single row holding 1 or 0, so the value query runs only when a row
			// for the key is present.
			String query = "SELECT EXISTS(SELECT 1 FROM Preferences WHERE PreferenceKey='" + escapeSql(key) + "');"; 
			Cursor cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if (count != 0)
			{
				query = "SELECT PreferenceValue FROM Preferences WHERE PreferenceKey='" + escapeSql(key) + "';";
				cursor = db.rawQuery(query, null);
				cursor.moveToFirst();
				String value = cursor.getString(0);
				cursor.close();
				db.close();
				return value;
			}
			else
			{
				db.close();
				return defaultValue;
			}
		} catch (Exception e)
		{
			// Any failure, such as an unreadable file, falls back to the default.
			return defaultValue;
		}
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		try
		{
			// parseBoolean gives true only for "true" in any letter case; any other stored text
			// yields false, not the default.
			return Boolean.parseBoolean(getPreference(key, Boolean.toString(defaultValue)));
		} catch (Exception e)
		{
			return defaultValue;
		}
	}

	public void removePreference(String key) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String query = "DELETE FROM Preferences WHERE PreferenceKey='" + escapeSql(key) + "';";
			db.execSQL(query);
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the live database file with the external backup, returning false if the copy
	 * throws.
	 */
	@Override
	public boolean applyOptions(Context context, boolean settings, boolean catalogs, boolean chat,
								boolean pictures, boolean log, boolean usageRestrictions) {
		try  {
			FileUtil.copyFile(FileUtil.getExternalFile(context, "notifications_preferences_backup.db"), 
					databaseFile(context));
		} catch (Exception e1) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the live database file to the external backup, returning false if the copy throws.
	 */
	@Override
	public boolean revertOptions(Context context, boolean settings, boolean catalogs, boolean chat,
								 boolean pictures, boolean log, boolean usageRestrictions) {
		try  {
			FileUtil.copyFile(databaseFile(context), 
					FileUtil.getExternalFile(context, "notifications_preferences_backup.db"));
		} catch (Exception e) {			
			return false;
		}
		return true;
	}

	/**
	 * Stores the SharedPreferences boolean, or the default when that key is absent there, as text
	 * under the same key.
	 */
	public void importBooleanPreference(SharedPreferences sharedPreferences, String key,
										boolean defaultValue) {
		setPreference(key, Boolean.toString(sharedPreferences.getBoolean(key,
				defaultValue)));
	}

	/**
	 * Writes back the stored boolean, or the default when the key is missing or cannot be read.
	 */
	public void exportBooleanPreference(SharedPreferences.Editor editor, String key, boolean defaultValue) {
		editor.putBoolean(key, getBoolean(key, defaultValue));
	}
}
