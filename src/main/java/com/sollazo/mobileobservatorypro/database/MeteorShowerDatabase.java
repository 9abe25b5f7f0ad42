/*
 * Reads meteor shower rows from the MeteorShowers table, picking the name column for the current
 * language through LanguageSetting, and turns them into MeteorShower objects. Every query selects
 * the same twelve columns in the same order, and the stored RA and DEC are converted from degrees
 * to radians before use. Results go four ways: a search group added to a GroupedObjectAdapter, a
 * BodyList of all showers, a single shower by ID, or slots filled in a MeteorShowerCatalog. One
 * helper is shared through getInstance.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LocationHolder;
import com.sollazo.mobileobservatorypro.astronomy.BodyList;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower2;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShowerCatalog;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.GroupedObjectAdapter;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

public class MeteorShowerDatabase extends SQLiteOpenHelper {
	
	/**
	 * Shared helper, built on the first getInstance call.
	 */
	private static MeteorShowerDatabase instance = null;
	/**
	 * Application context, used for ClockSettings, LocationHolder and the catalog fill.
	 */
	private final Context context;
	
	/**
	 * Synchronized so concurrent first calls build only one helper.
	 */
	public static synchronized MeteorShowerDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MeteorShowerDatabase(context.getApplicationContext());
		}
		return instance;
	}	
	
	/**
	 * Private, so callers must go through getInstance; the file name is fixed and the version is
	 * 1.
	 */
	private MeteorShowerDatabase(Context context) {
		super(context, "minor_planets.db", null, 1);
		this.context = context;
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Creates no tables, so queries depend on the file already holding MeteorShowers with a Name_
	 * column for each language LanguageSetting can return.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Adds one MeteorShower group of prefix matches, ordered by localized name, to the adapter. An
	 * empty name adds nothing; if any step throws, no group is added and the database is still
	 * closed.
	 */
	public void searchMeteorShowers(String name, GroupedObjectAdapter adapter) {
		SQLiteDatabase db = getReadableDatabase();
		SkyObjectList skyObjectList = new SkyObjectList();
		if (name.length() == 0)
			return;
		// The language code is concatenated into the column name, so Name_ followed by that code
		// must exist as a column.
		String query = "SELECT ID, Name_" + LanguageSetting.getCurrentLanguage() + ", m_start, d_start, m_end," +
				" d_end, m_max, d_max, RA, DEC, Velocity, ZHR FROM MeteorShowers WHERE Name_"
				+ LanguageSetting.getCurrentLanguage() + " LIKE '" + escapeSql(name) + "%' ORDER BY Name_" + LanguageSetting.getCurrentLanguage() + ";";
		try {
			Cursor cursor = db.rawQuery(query, null);
			
			ClockSettings clockSettings = ClockSettings.getInstance(this.context);
			// One DatePosition, built from the current clock settings and location, is shared by
			// every shower in this search.
			DatePosition datePosition = new DatePosition(clockSettings,
					LocationHolder.getInstance(this.context, true).getLocation());
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
	
				// Column order: 0 ID, 1 name, 2 and 3 start month and day, 4 and 5 end month and
				// day, 6 and 7 maximum month and day, 8 RA, 9 DEC, 10 velocity, 11 ZHR.
				int ID = cursor.getInt(0);
				String m_Name = cursor.getString(1);
				int m_month_start = cursor.getInt(2);
				int d_day_start = cursor.getInt(3);
				int m_month_end = cursor.getInt(4);
				int d_day_end = cursor.getInt(5);
				int m_month_max = cursor.getInt(6);
				int d_day_max = cursor.getInt(7);
				// Stored angles are in degrees; Math.toRadians turns 90 into about 1.5708.
				float RA = (float) Math.toRadians(cursor.getFloat(8));
				float DEC = (float) Math.toRadians(cursor.getFloat(9));
				float velocity = cursor.getFloat(10);
				int ZHR = cursor.getInt(11);
	
				MeteorShower meteorShower = new MeteorShower(datePosition, ID, m_Name, m_month_start, d_day_start, m_month_end, d_day_end, m_month_max, d_day_max, RA, DEC, velocity, ZHR);
				// Search results are wrapped in MeteorShower2 before they go into the list handed
				// to the adapter.
				MeteorShower2 meteorShower2 = new MeteorShower2(meteorShower);
				skyObjectList.add(meteorShower2);
				cursor.moveToNext();
			}
			cursor.close();
			adapter.addGroup(ObjectType.MeteorShower, skyObjectList.getList());
		} catch (Exception e) {
		}
		db.close();
	}
	
	/**
	 * Builds every shower for the caller's DatePosition rather than for the current clock and
	 * location.
	 */
	public BodyList loadAllMeteorShowers(DatePosition datePosition) {
		SQLiteDatabase db = getReadableDatabase();
		BodyList meteorShowers = new BodyList();
		String query = "SELECT ID, Name_" + LanguageSetting.getCurrentLanguage() + ", m_start, d_start, m_end," +
				" d_end, m_max, d_max, RA, DEC, Velocity, ZHR FROM MeteorShowers;";
		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			int ID = cursor.getInt(0);
			String m_Name = cursor.getString(1);
			int m_month_start = cursor.getInt(2);
			int d_day_start = cursor.getInt(3);
			int m_month_end = cursor.getInt(4);
			int d_day_end = cursor.getInt(5);
			int m_month_max = cursor.getInt(6);
			int d_day_max = cursor.getInt(7);
			float RA = (float) Math.toRadians(cursor.getFloat(8));
			float DEC = (float) Math.toRadians(cursor.getFloat(9));
			float velocity = cursor.getFloat(10);
			int ZHR = cursor.getInt(11);

			meteorShowers.add(new MeteorShower(datePosition, ID, m_Name, m_month_start, d_day_start, m_month_end, d_day_end, m_month_max, d_day_max, RA, DEC, velocity, ZHR));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return meteorShowers;
	}

	/**
	 * Returns null when no row has this ID; if several rows match, the last one read is returned.
	 */
	public MeteorShower getMeteorShower(DatePosition datePosition, int meteorShowerID) {
		SQLiteDatabase db = getReadableDatabase();
		MeteorShower meteorShower = null;
		String query = "SELECT ID, Name_" + LanguageSetting.getCurrentLanguage() + ", m_start, d_start, m_end," +
				" d_end, m_max, d_max, RA, DEC, Velocity, ZHR FROM MeteorShowers WHERE ID=" + meteorShowerID + ";";
		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			int ID = cursor.getInt(0);
			String m_Name = cursor.getString(1);
			int m_month_start = cursor.getInt(2);
			int d_day_start = cursor.getInt(3);
			int m_month_end = cursor.getInt(4);
			int d_day_end = cursor.getInt(5);
			int m_month_max = cursor.getInt(6);
			int d_day_max = cursor.getInt(7);
			float RA = (float) Math.toRadians(cursor.getFloat(8));
			float DEC = (float) Math.toRadians(cursor.getFloat(9));
			float velocity = cursor.getFloat(10);
			int ZHR = cursor.getInt(11);

			meteorShower = new MeteorShower(datePosition, ID, m_Name, m_month_start, d_day_start, m_month_end, d_day_end, m_month_max, d_day_max, RA, DEC, velocity, ZHR);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return meteorShower;
	}


	/**
	 * Fills the catalog with every shower, or, when allShowers is false, only with those the
	 * latitude filter below lets through.
	 */
	public void populateMeteorShowers(DatePosition datePosition, boolean allShowers, MeteorShowerCatalog catalog) {

		SQLiteDatabase db = getReadableDatabase();

		String query = "SELECT ID, Name_" + LanguageSetting.getCurrentLanguage() + ", m_start, d_start, m_end," +
				" d_end, m_max, d_max, RA, DEC, Velocity, ZHR FROM MeteorShowers;";

		if (!allShowers) {
			double latitude = datePosition.getGeoLatitude();
			// Keep only showers whose declination can rise above the observer's horizon
			if (latitude >= 0) {
				// The filter compares against the stored degrees before conversion: at latitude 40
				// it keeps DEC > -50, since a radiant at -50 or lower stays at or below that
				// horizon.
				query = "SELECT ID, Name_" + LanguageSetting.getCurrentLanguage() + ", m_start, d_start, m_end," +
						" d_end, m_max, d_max, RA, DEC, Velocity, ZHR FROM " +
						"MeteorShowers" + " WHERE DEC > " + (latitude - 90) + ";";
			} else {
				// Southern mirror: at latitude -30 the query keeps DEC < 60.
				query = "SELECT ID, Name_" + LanguageSetting.getCurrentLanguage() + ", m_start, d_start, m_end," +
						" d_end, m_max, d_max, RA, DEC, Velocity, ZHR FROM " +
						"MeteorShowers" + " WHERE DEC < " + (latitude + 90) + ";";
			}
		}

		Cursor cursor = db.rawQuery(query, null);

		// Sizes the catalog to the row count first, so showerIndex running from 0 to count-1 fills
		// exactly one slot per row.
		catalog.resize(cursor.getCount());

		cursor.moveToFirst();
		int showerIndex = 0;
		while (!cursor.isAfterLast()) {

			int ID = cursor.getInt(0);
			String m_Name = cursor.getString(1);
			int m_month_start = cursor.getInt(2);
			int d_day_start = cursor.getInt(3);
			int m_month_end = cursor.getInt(4);
			int d_day_end = cursor.getInt(5);
			int m_month_max = cursor.getInt(6);
			int d_day_max = cursor.getInt(7);
			float RA = (float) Math.toRadians(cursor.getFloat(8));
			float DEC = (float) Math.toRadians(cursor.getFloat(9));
			float velocity = cursor.getFloat(10);
			int ZHR = cursor.getInt(11);

			// Identifier is the fixed prefix followed by the row ID, so ID 7 gives
			// ID60MeteorShower7.
			String identifier = ("ID60MeteorShower" + ID);

			catalog.setShowerData(context, showerIndex, identifier, RA, DEC, m_Name, m_month_start, d_day_start,
					m_month_end, d_day_end, m_month_max, d_day_max, velocity, ZHR);

			cursor.moveToNext();
			showerIndex++;
		}
		cursor.close();
		db.close();

	}

}
