package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanet;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanetData;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;
import com.sollazo.mobileobservatorypro.astronomy.OrbitalElements;
import com.sollazo.mobileobservatorypro.tools.GroupedObjectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Minor planet rows of minor_planets.db, the file that also holds the comets and meteor showers;
 * FeatureFlags copies it from the assets and a download may replace it. onCreate and onUpgrade are
 * empty, so the tables come with the file.
 */
public class MinorPlanetDatabase extends SQLiteOpenHelper {

	static final String databaseName = "minor_planets.db";
	private static MinorPlanetDatabase instance = null;
	private final Context context;

	private MinorPlanetDatabase(Context context) {
		super(context, databaseName, null, 1);
		this.context = context;
	}

	public static synchronized MinorPlanetDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MinorPlanetDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public static boolean isInstalled(Context context) {
		return new File(context.getDatabasePath(databaseName).toString()).exists();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Column order: 0 ID (the minor planet number), 1 Designation, 2 Name, 3 a (AU), 4 e, 5 Incl,
	 * 6 Node, 7 Perihelion (argument, degrees), 8 n (degrees per day), 9 Epoch (Julian day),
	 * 10 M (mean anomaly at epoch, degrees), 11 H, 12 G.
	 */
	private static final String query = "SELECT ID, Designation, Name, a, e, Incl, Node, Perihelion, n, Epoch, M, H, G FROM MinorPlanets";

	/**
	 * Returns null when the number is not in the table or the table cannot be read.
	 */
	public CelestialObject getMinorPlanet(String id) {
		CelestialObject minorPlanet = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery(query + " WHERE ID=?;", new String[]{id});
			if (cursor.moveToFirst()) {
				// Angles in radians, n in radians per day; as for the comets, the argument of perihelion goes
				// in the ascendingNode slot and the node in argOfPerihelion (OrbitState's matrix reads them so).
				OrbitalElements elements = new OrbitalElements(cursor.getFloat(3), cursor.getFloat(4), (float) Math.toRadians(cursor.getFloat(5)),
						(float) Math.toRadians(cursor.getFloat(7)), (float) Math.toRadians(cursor.getFloat(6)), Math.toRadians(cursor.getDouble(8)),
						cursor.getDouble(9), (float) Math.toRadians(cursor.getFloat(10)));
				MinorPlanetData data = new MinorPlanetData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						elements, cursor.getDouble(11), cursor.getDouble(12));
				minorPlanet = new MinorPlanet(context, data);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return minorPlanet;
	}

	/**
	 * Adds the minor planets whose number, name or designation starts with the pattern (at most 50,
	 * an exact name first); nothing is added when none matches or the table cannot be read.
	 */
	public void searchMinorPlanets(String pattern, GroupedObjectAdapter adapter) {
		List<CelestialObject> list = new ArrayList<>();
		try {
			Cursor cursor = getReadableDatabase().rawQuery("SELECT ID FROM MinorPlanets WHERE ID LIKE ? OR Name LIKE ? OR Designation LIKE ? ORDER BY Name <> ?, Name LIMIT 50;",
					new String[]{pattern + "%", pattern + "%", pattern + "%", pattern});
			while (cursor.moveToNext()) {
				CelestialObject minorPlanet = getMinorPlanet(cursor.getString(0));
				if (minorPlanet != null) list.add(minorPlanet);
			}
			cursor.close();
			adapter.addGroup(ObjectType.MinorPlanet, list);
		} catch (Exception e) {
		}
	}
}
