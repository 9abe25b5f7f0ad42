/*
 * Decides whether the minor planet features are on by checking for the database file, copies the
 * bundled file in when asked, and builds minor planet bodies through MinorPlanetDatabase, caching
 * them by number. loadMinorPlanets fetches each requested number through getBody and hands the
 * found bodies to the sky object list and, optionally, the minor planet list. After a newer file
 * is copied in, upgrade must run so the closed databases and emptied cache pick it up.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanetList;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.DatabaseCopier;

import java.io.File;
import java.util.HashMap;

/**
 * Minor planets, comets and meteor showers come from minor_planets.db: these features are on when
 * that file is in the database folder. The file ships in the assets and is copied by
 * createDatabase; the minor planet download writes a newer one to the same path.
 */
public class FeatureFlags {

	private static FeatureFlags instance = null;
	private final Context context;
	// Bodies already built, by minor planet number, so repeated loads share one object.
	private final HashMap<String, CelestialObject> cache = new HashMap<>();

	private FeatureFlags(Context context) {
		this.context = context;
	}

	public static synchronized FeatureFlags getInstance(Context context) {
		if (instance == null) {
			instance = new FeatureFlags(context.getApplicationContext());
		}
		return instance;
	}

	public static String getMinorPlanetsPath(Context context) {
		return context.getDatabasePath(MinorPlanetDatabase.databaseName).toString();
	}

	public static boolean isEnabled(Context context) {
		// Only the file's presence is checked, not its contents or version.
		return new File(getMinorPlanetsPath(context)).exists();
	}

	/**
	 * Copies the bundled database only when the file is absent or overwrite is true; returns
	 * whether a copy was made.
	 */
	public static boolean createDatabase(Context context, boolean overwrite) {
		// With the file present and overwrite false nothing is copied and false comes back; a
		// missing file or overwrite true always tries the copy.
		if (!isEnabled(context) || overwrite) {
			return DatabaseCopier.getInstance().copyDatabase(context, MinorPlanetDatabase.databaseName);
		}
		return false;
	}

	public static MinorPlanetDatabase getMinorPlanetDatabase(Context context) {
		return MinorPlanetDatabase.getInstance(context);
	}

	/**
	 * After a new file was copied in: the open connections and the built bodies belong to the old
	 * file, so both are dropped and the next query reopens the new one.
	 */
	public void upgrade() {
		MinorPlanetDatabase.getInstance(context).close();
		CometDatabase.getInstance(context).close();
		MeteorShowerDatabase.getInstance(context).close();
		clearCache();
	}

	public synchronized void clearCache() {
		cache.clear();
	}

	/**
	 * The minor planet with this number, or null when the database has none.
	 */
	public synchronized CelestialObject getBody(String id) {
		// A number the database lacks is never cached, so asking for it again queries the database
		// again.
		if (!cache.containsKey(id)) {
			CelestialObject body = getMinorPlanetDatabase(context).getMinorPlanet(id);
			if (body == null) return null;
			cache.put(id, body);
		}
		return cache.get(id);
	}

	/**
	 * Appends the minor planets with the given numbers to objects, skipping numbers the database
	 * lacks, and when minorPlanetArray is given sizes it to the bodies found and fills it in the
	 * same order.
	 */
	public void loadMinorPlanets(String[] ids, SkyObjectList objects, MinorPlanetList minorPlanetArray, Context context) {
		SkyObjectList found = new SkyObjectList();
		for (String id : ids) {
			CelestialObject body = getBody(id);
			if (body != null) found.add(body);
		}
		// Sized after the lookups so it matches the bodies actually found.
		if (minorPlanetArray != null) minorPlanetArray.resize(found.size());
		int index = 0;
		for (CelestialObject body : found) {
			objects.add(body);
			if (minorPlanetArray != null) {
				// index counts found bodies only, so entries stay contiguous: for numbers 1, 9, 3
				// with 9 missing, the list gets size 2 and entries 0 and 1.
				minorPlanetArray.setEntry(index, body.getIdentifier(), body.getDisplayName(context), body);
			}
			index++;
		}
	}
}
