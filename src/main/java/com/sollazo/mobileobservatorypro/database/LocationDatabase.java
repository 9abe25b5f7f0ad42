/*
 * Looks up places in a prebuilt SQLite file of cities, countries, alternate city names and time
 * zone IDs, shared through one lazily built helper. createDatabase hands copying to DatabaseCopier
 * when the file is absent or overwrite is set, and the helper never creates tables itself.
 * findNearestLocation widens a longitude band until it holds cities, then picks the closest one by
 * surface distance. searchCities matches name prefixes and feeds an adapter, and loadTimeZones
 * lists the stored zone IDs sorted with OffsetComparator.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.events.OffsetComparator;
import com.sollazo.mobileobservatorypro.tools.DatabaseCopier;
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTimeZone;

public class LocationDatabase extends SQLiteOpenHelper {

	/**
	 * Table that loadTimeZones reads zone IDs from.
	 */
	private final String timezoneTable = "timezones";
	/**
	 * Shared helper, built on the first getInstance call.
	 */
	private static LocationDatabase instance = null;

	private final static String databaseName = "locations_15000.db";

	public static boolean databaseExists(Context context) {
		File databaseFile = new File(databaseFilePath(context));
		return databaseFile.exists();
	}

	/**
	 * Returns true when copyDatabase was called because the file was missing or overwrite was set,
	 * and false when the existing file is left as it is.
	 */
	public static boolean createDatabase(Context context, boolean overwrite) {
		boolean dbExist = databaseExists(context);
		Log.d("static createDataBase", dbExist + " " + overwrite);
		if (!dbExist || overwrite) {
			DatabaseCopier.getInstance().copyDatabase(context, databaseName);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the application context is
	 * passed so the shared helper holds no reference to the caller's component.
	 */
	public static synchronized LocationDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new LocationDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Package-private so ObservatoryDatabase can extend it; the fixed file name and version 1 mean
	 * any subclass opens this same file.
	 */
	LocationDatabase(Context context) {
		super(context, LocationDatabase.databaseName, null, 1);
	}

	private static String databaseFilePath(Context context) {
		return context.getDatabasePath(databaseName).toString();
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Creates no tables, so every query here depends on the file already holding cities,
	 * countries, city_names and timezones, which is why createDatabase has to run before the first
	 * query.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String countCitiesQuery() {
		return "SELECT count(*) FROM cities JOIN countries ON cities.country_code=countries.country_code";
	}

	/**
	 * This column order is read by index in findNearestLocation and cityFromCursor: 0 name, 1
	 * admin, 2 country, 3 longitude, 4 latitude, 5 timezone, 6 elevation.
	 */
	private String citiesQuery() {
		return "SELECT name, admin, country,longitude,latitude,timezone,elevation FROM cities JOIN countries ON cities.country_code=countries.country_code";
	}

	/**
	 * Builds 25 fixed-offset zones from UTC-12 to UTC+12 in whole hours; for i = -5 the offset is
	 * -5 × 3,600,000 = -18,000,000 ms.
	 */
	public static ArrayList<DateTimeZone> listHourlyTimeZones(Context context) {
		ArrayList<DateTimeZone> timezones = new ArrayList<DateTimeZone>();
		for (int i = -12; i < 13; i++) {
			DateTimeZone currentZone = DateTimeZone
					.forOffsetMillis(i * 60 * 60 * 1000);
			timezones.add(currentZone);
		}
		return timezones;
	}

	/**
	 * Must run only once per file: the statement has no IF NOT EXISTS, so SQLite rejects a second
	 * index_name.
	 */
	public void createNameIndex() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("create index index_name on city_names(name COLLATE NOCASE);");
		db.close();
	}

	public GeoLocation findNearestLocation(Context context, float longitude,
										   float latitude, boolean coordsFromSearch) {
		// Half-width of the longitude band in degrees, doubled after each count query.
		double halfSize = 1;
		int count = 0;
		double left, right;
		double longitudeDouble = longitude;
		double latitudeDouble = latitude;

		SQLiteDatabase db = getReadableDatabase();

		GeoLocation geoLocation = new GeoLocation();
		float candidateLongitude;
		float candidateLatitude;
		float nearestLongitude = 0;
		float nearestLatitude = 0;
		// Starts above any distance in metres between two points on Earth, so the first candidate
		// read always replaces it.
		double minDistance = 9.999999999E9;
		String candidateName = context.getResources().getString(R.string.unknown);
		float candidateAltitude = 0;
		String candidateTimezoneId = "NOTIMEZONE";
		Cursor cursor;

		// Widen the longitude band until it contains cities or grows too wide;
		// bands crossing the date line are split in two ranges
		do {
			// Bands tried are ±1, ±2, ±4, ±8 and ±16 degrees; after the ±16 query halfSize becomes
			// 32 and the loop stops even with no cities. left and right keep the last band
			// queried, which the search below reuses.
			left = longitudeDouble - halfSize;
			right = longitudeDouble + halfSize;

			String countQuery = countCitiesQuery() + " WHERE longitude > "
					+ left + " AND longitude < " + right + ";";
			// Example near the date line: longitude -179.5 with halfSize 1 gives left -180.5 and
			// right -178.5, so the query takes longitudes from -180 up to -178.5 or above 179.5.
			if (left <= -180.0d) {
				countQuery = countCitiesQuery() + " WHERE ("
						+ "longitude" + " >= " + (-180)
						+ " AND "
						+ "longitude" + " < " + right
						+ ") OR (" + "longitude" + " > " + (left + 360.0d)
						+ ");";
			} else if (right > 180.0d) {
				// Mirror case: longitude 179.5 gives left 178.5 and right 180.5, so the query
				// takes longitudes above 178.5 up to 180 or below -179.5.
				countQuery = countCitiesQuery() + " WHERE ("
						+ "longitude" + " > " + left
						+ " AND "
						+ "longitude" + " <= " + 180
						+ ") OR (" + "longitude" + " < " + (right - 360.0d)
						+ ");";
			}

			cursor = db.rawQuery(countQuery, null);
			halfSize *= 2.0;
			cursor.moveToFirst();
			count = cursor.getInt(0);

		} while ((count == 0) && (halfSize < 20.0));

		cursor.close();

		// No city within ±16 degrees: the caller gets the unknown label, NOTIMEZONE and its own
		// coordinates.
		if (count == 0) {
			return new GeoLocation(context.getString(R.string.unknown), "NOTIMEZONE", longitude, latitude);
		}

		// Same band filter as the count, now fetching full rows; latitude is not filtered, so the
		// nearest city is judged among every city in the band.
		String searchQuery = citiesQuery() + " WHERE longitude > " + left
				+ " AND longitude < " + right + ";";
		if (left <= -180.0d) {
			searchQuery = citiesQuery() + " WHERE ("
					+ "longitude" + " >= " + (-180)
					+ " AND " + "longitude" + " < " + right
					+ ") OR (" + "longitude" + " > " + (left + 360.0d)
					+ ");";
		} else if (right > 180.0d) {
			searchQuery = citiesQuery() + " WHERE ("
					+ "longitude" + " > " + left
					+ " AND " + "longitude" + " <= " + 180
					+ ") OR (" + "longitude" + " < " + (right - 360.0d)
					+ ");";
		}

		cursor = db.rawQuery(searchQuery, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			candidateLongitude = cursor.getFloat(3);
			candidateLatitude = cursor.getFloat(4);
			float[] results = new float[1];
			// distanceBetween takes latitude before longitude and writes the distance in metres to
			// results[0]; on a tie the earlier row stays, since only a strictly smaller distance
			// replaces it.
			Location.distanceBetween(latitudeDouble,
					longitudeDouble, candidateLatitude,
					candidateLongitude, results);
			double averageR = results[0];
			if (averageR < minDistance) {
				candidateName = cursor.getString(0);
				candidateTimezoneId = cursor.getString(5);
				candidateAltitude = cursor.getFloat(6);
				nearestLatitude = candidateLatitude;
				nearestLongitude = candidateLongitude;
				minDistance = averageR;
			}
			cursor.moveToNext();
		}
		cursor.close();

		geoLocation.setName(candidateName);
		// Search coordinates are kept as given; otherwise the location snaps to the nearest city's
		// own coordinates.
		if (coordsFromSearch) {
			geoLocation.setLongitude(longitude);
			geoLocation.setLatitude(latitude);
		} else {
			geoLocation.setLongitude(nearestLongitude);
			geoLocation.setLatitude(nearestLatitude);
		}
		geoLocation.setTimezoneId(candidateTimezoneId);
		geoLocation.setAltitude(candidateAltitude);

		db.close();

		return geoLocation;
	}

	/**
	 * Prefix match on any stored name; count(*) yields a single row, so LIMIT 20 does not cap the
	 * count.
	 */
	String buildCityCountQuery(String name) {
		return "SELECT count(*)"
				+ " FROM "
				+ "city_names" + "," + "cities"
				+ "  WHERE "
				+ "city_names.city_id=cities.city_id" + " AND " + "city_names.name" + " LIKE '" + escapeSql(name) + "%' ORDER BY " + "is_canonical" + " DESC,"
				+ "population" + " DESC," + "city_names.name" + " LIMIT 20";
	}

	/**
	 * Returns null for an empty name or no matches; otherwise returns an adapter over at most 20
	 * rows, canonical names first, then larger population, then alphabetical.
	 */
	public GeoLocationAdapter searchCities(Context context, String name) {
		if ((name == null) || (name.length() == 0))
			return null;

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<GeoLocation> geoLocations = new ArrayList<>();

		String query = buildCityCountQuery(name);
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);

		if (count == 0) {
			return null;
		} else {
			cursor.close();
			query = buildCitySearchQuery(name);
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				GeoLocation geoLocation = cityFromCursor(cursor);
				geoLocations.add(geoLocation);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return new GeoLocationAdapter(context, geoLocations,
					R.style.TextViewNormal);
		}
	}

	/**
	 * Reads the column order of buildCitySearchQuery; the country label joins admin and country,
	 * as in "Bavaria, Germany".
	 */
	GeoLocation cityFromCursor(Cursor cursor) {
		String name = cursor.getString(0);
		String admin = cursor.getString(1);
		String country = cursor.getString(2);
		float longitude = cursor.getFloat(3);
		float latitude = cursor.getFloat(4);
		String timezoneId = cursor.getString(5);
		float elevation = cursor.getFloat(6);

		GeoLocation geoLocation = new GeoLocation(name, timezoneId,
				longitude, latitude);
		geoLocation.setAltitude(elevation);
		geoLocation.setCountry(admin + ", " + country);
		return geoLocation;
	}

	/**
	 * Selects city_names.name rather than the city's main name, so a city found by an alternate
	 * name is listed under that name.
	 */
	String buildCitySearchQuery(String name) {
		return "SELECT city_names.name, admin, country,longitude,latitude,timezone,elevation"
				+ " FROM "
				+ "city_names" + "," + "cities" + " JOIN countries ON cities.country_code=countries.country_code" + " WHERE "
				+ "city_names.city_id=cities.city_id" + " AND " + "city_names.name" + " LIKE '" + escapeSql(name) + "%' ORDER BY " + "is_canonical" + " DESC,"
				+ "population" + " DESC," + "city_names.name" + " LIMIT 20";
	}

	/**
	 * DateTimeZone.forID throws on an ID Joda-Time does not know, so every stored row must hold a
	 * valid zone ID; the result is sorted with OffsetComparator given the current time in
	 * milliseconds.
	 */
	public ArrayList<DateTimeZone> loadTimeZones() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DateTimeZone> timeZones = new ArrayList<DateTimeZone>();
		String query = "SELECT timezone FROM " + timezoneTable + ";";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			timeZones.add(DateTimeZone.forID(cursor
					.getString(0)));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		Collections.sort(timeZones,
				new OffsetComparator(1,
						System.currentTimeMillis()));
		return timeZones;
	}
}
