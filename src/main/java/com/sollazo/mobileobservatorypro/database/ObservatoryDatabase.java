/*
 * Searches and lists observatories held in an observatories table of the same file
 * LocationDatabase opens, since the constructor passes straight to the parent's fixed name. It
 * overrides the query builders and the row reader so the parent's search flow runs on observatory
 * rows: a count query, then up to 20 matching rows turned into GeoLocation objects for an adapter.
 * Its own static field keeps this helper separate from the parent's.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter;

import java.util.ArrayList;

public class ObservatoryDatabase extends LocationDatabase {

	private static ObservatoryDatabase instance2 = null;
	
	private ObservatoryDatabase(Context context) {
		super(context);
	}

	/**
	 * Separate accessor, because the parent's getInstance returns a LocationDatabase, not this
	 * subclass.
	 */
	public static synchronized ObservatoryDatabase getInstance2(Context context) {
		if (instance2 == null) {
			instance2 = new ObservatoryDatabase(context.getApplicationContext());
		}
		return instance2;
	}
	
	@Override
	protected String buildCityCountQuery(String name) {
		// Substring match, unlike the parent's prefix match: searching "obs" counts rows with
		// "obs" anywhere in name, city or country.
		return "SELECT count(*) FROM observatories WHERE " + "name" 
				+ " LIKE '%" + escapeSql(name) + "%' OR " + "city" + " LIKE '%" + escapeSql(name) + "%'" + " OR " + "country" + " LIKE '%" + escapeSql(name) + "%'" + " ORDER BY " + "name" + " ASC LIMIT 20;";
	}      

	@Override
	public GeoLocationAdapter searchCities(Context context, String name) {
		// Same flow as the parent: null for an empty name or no matches, otherwise an adapter over
		// the rows buildCitySearchQuery returns.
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
	
	@Override
	protected GeoLocation cityFromCursor(Cursor cursor) {
		// SELECT * is read by position, so the table's columns must stay in the order name, city,
		// longitude, latitude, elevation, country.
		String name = cursor.getString(0);
		String city = cursor.getString(1);
		float longitude = cursor.getFloat(2);
		float latitude = cursor.getFloat(3);
		float elevation = cursor.getFloat(4);
		String country = cursor.getString(5);

		// The location takes the city as its name and carries no time zone; its label puts the
		// country first, then the observatory name.
		GeoLocation geoLocation = new GeoLocation(city, "NOTIMEZONE",
				longitude, latitude);
		geoLocation.setAltitude(elevation);
		geoLocation.setCountry(country + ", " + name);
		return geoLocation;
	}
	
	@Override
	protected String buildCitySearchQuery(String name) {
		return "SELECT * FROM observatories WHERE " + "name" + " LIKE '%"
				+ escapeSql(name) + "%' OR " + "city" + " LIKE '%" + escapeSql(name) + "%'" + " OR "
				+ "country" + " LIKE '%" + escapeSql(name) + "%' ORDER BY " + "name"
				+ " ASC LIMIT 20;";
	}

	/**
	 * Reads every observatory with the same row reader the search uses.
	 */
	public ArrayList<GeoLocation> loadAllObservatories() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<GeoLocation> geoLocations = new ArrayList<>();
		String query = "SELECT * FROM observatories;";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			geoLocations.add(cityFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return geoLocations;
	}
}
