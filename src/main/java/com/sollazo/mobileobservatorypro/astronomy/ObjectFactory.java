/*
 * Turns string object ids back into sky objects and classifies them. Each id carries a type marker
 * such as ID30Comet or ID40Star. createFromId and typeOf test for the markers with contains in a
 * fixed order, strip the marker with replace and pass the rest to a type-specific builder that
 * queries the matching database. Builders catch lookup failures and return null, so callers must
 * treat null as unknown or unavailable. The is...Id helpers answer type questions from the markers
 * alone and touch no database.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LocationHolder;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.CometDatabase;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

public class ObjectFactory {

	/**
	 * Categories of sky objects, each tied to string resources for its name and description and to
	 * a drawable icon.
	 */
	public enum ObjectType {
		Star(R.string.Stars, R.string.StarsDescription, R.drawable.icon_brightest_stars_on),
		Comet(R.string.BrightComets, R.string.CometsDescription, R.drawable.icon_comet),
		SolarSystem(R.string.SolarSystem, R.string.SolarSystemDescription, R.drawable.icon_solarsystem),
		DeepSky(R.string.DeepSkyObjects, R.string.DeepSkyTypesDescription, R.drawable.icon_deep_sky_types),
		MeteorShower(R.string.MeteorShowers, R.string.MeteorShowersDescription, R.drawable.icon_meteorshowers),
		MinorPlanet(R.string.MinorPlanets, R.string.MinorPlanetsDescription, R.drawable.icon_minorplanets),
		Moon(R.string.NaturalSatellites, R.string.NaturalSatellitesDescription, R.drawable.icon_natural_satellites),
		Constellation(R.string.Constellations, R.string.ConstellationsDescription, R.drawable.icon_constellation),
		ArtificialSatellite(R.string.ArtificialSatellites, R.string.ArtificialSatellitesDescription, R.drawable.icon_artificial_satellite);

		private final int nameRes;
		private final int descriptionRes;
		private final int iconRes;

		ObjectType(int nameRes, int descriptionRes, int iconRes) {
			this.nameRes = nameRes;
			this.descriptionRes = descriptionRes;
			this.iconRes = iconRes;
		}

		public int getDescriptionRes() {
			return descriptionRes;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getNameRes() {
			return nameRes;
		}
	}

	/**
	 * Returns null without parsing when the satellite data file cannot be read. The text after the
	 * marker must parse as an int; otherwise the exception is caught and null is returned.
	 */
	public static CelestialObject createArtificialSatellite(Context context, String id) {
		if (!SatelliteFileLoader.isVisualFileReadable(context))
			return null;

		// replace removes every occurrence of the marker, not only a leading one.
		String tmp = id.replace("ID90ArtificialSatellite", "");
		try {
			return new ArtificialSatellite2(new ArtificialSatellite(context, Integer.parseInt(tmp)));
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * The first marker found wins, so the order of these tests decides the type of an id that
	 * contains more than one marker. Exceptions from any builder, including number parsing done
	 * outside the builders' own try blocks, are caught here and become null.
	 */
	public static CelestialObject createFromId(Context context, String id, DatePosition position) {
		if (id == null)
			return null;

		try {
			if (id.contains("ID10SolarSystem")) {
				return createSolarSystemBody(context, id);
			} else if (id.contains("ID30Comet")) {
				return createComet(context, id);
			} else if (id.contains("ID40Star")) {
				return createStar(context, id, position);
			} else if (id.contains("ID50DeepSky")) {
				return createDeepSky(context, id, position);
			} else if (id.contains("ID60MeteorShower")) {
				return createMeteorShower(context, id);
			} else if (id.contains("ID20MinorPlanet")) {
				return createMinorPlanet(context, id);
			} else if (id.contains("ID70Constellation")) {
				return createConstellation(context, id);
			} else if (id.contains("ID90ArtificialSatellite")) {
				return createArtificialSatellite(context, id);
			} else if (id.contains("ID80Moon")) {
				return createMoon(context, id);
			}
		} catch (Exception e) {
		}

		return null;
	}

	private static CelestialObject createComet(Context context, String id) {
		ObjectCoordinatesManager.getInstance(context, null);
		// A comet is built only when the feature flag check passes; otherwise the result is null.
		if (!FeatureFlags.isEnabled(context))
			return null;

		String tmp = id.replace("ID30Comet", "");
		try {
			// The comet found by the lookup is wrapped in Comet2; a failed lookup or wrap gives
			// null.
			return new Comet2(CometDatabase.getInstance(context).getComet(tmp));
		} catch (Exception e) {
		}

		return null;
	}

	private static CelestialObject createConstellation(Context context, String id) {
		String tmp = id.replace("ID70Constellation", "");
		StarDatabaseHelper db = StarDatabaseHelper.Companion.getInstance(context);
		try {
			return new ConstellationObject(db.getConstellation(tmp));
		} catch (Exception e)
		{
		}

		return null;
	}

	private static CelestialObject createDeepSky(Context context, String id, DatePosition position) {
		// Expects the form ID50DeepSky<catalog>,<number>; for example, ID50DeepSky1,31 gives
		// catalog 1 and number 31. Parsing happens outside the try, so a missing comma or a
		// non-numeric part throws to createFromId, which returns null.
		String[] args = id.replace("ID50DeepSky", "").split(",");
		short catalog = Short.parseShort(args[0]);
		int number = Integer.parseInt(args[1]);
		try {
			return new DeepSkyObject(DeepSkyDatabase.getInstance(context).getObjectByNumber(catalog, number, position, false));
		} catch (Exception e) {
		}

		return null;
	}

	private static CelestialObject createMeteorShower(Context context, String id) {
		int number = Integer.parseInt(id.replace("ID60MeteorShower", ""));
		// The shower is looked up for a position built from the current clock settings and the
		// stored location, not from any position the caller holds.
		DatePosition position = new DatePosition(ClockSettings.getInstance(context), LocationHolder.getInstance(context, true));
		try {
			return new MeteorShower2(MeteorShowerDatabase.getInstance(context).getMeteorShower(position, number));
		} catch (Exception e) {
		}

		return null;
	}

	private static CelestialObject createMinorPlanet(Context context, String id) {
		if (!FeatureFlags.isEnabled(context))
			return null;

		String tmp = id.replace("ID20MinorPlanet", "");
		try {
			// The minor-planet database itself comes from FeatureFlags, and the lookup is skipped
			// when the flag check fails.
			return FeatureFlags.getMinorPlanetDatabase(context).getMinorPlanet(tmp);
		} catch (Exception e) {
		}

		return null;
	}

	private static CelestialObject createMoon(Context context, String id) {
		String tmp = id.replace("ID80Moon", "");
		try {
			return ObjectDatabase.getInstance(context).getSatelliteEntry(context, tmp);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Uses the same markers as createFromId but tests ID90ArtificialSatellite before
	 * ID70Constellation; the two orders differ only for an id that contains both. Returns null for
	 * null or unrecognised ids.
	 */
	public static ObjectType typeOf(String id) {
		if (id == null)
			return null;

		if (id.contains("ID10SolarSystem")) {
			return ObjectType.SolarSystem;
		} else if (id.contains("ID30Comet")) {
			return ObjectType.Comet;
		} else if (id.contains("ID40Star")) {
			return ObjectType.Star;
		} else if (id.contains("ID50DeepSky")) {
			return ObjectType.DeepSky;
		} else if (id.contains("ID60MeteorShower")) {
			return ObjectType.MeteorShower;
		} else if (id.contains("ID20MinorPlanet")) {
			return ObjectType.MinorPlanet;
		} else if (id.contains("ID90ArtificialSatellite")) {
			return ObjectType.ArtificialSatellite;
		} else if (id.contains("ID70Constellation")) {
			return ObjectType.Constellation;
		} else if (id.contains("ID80Moon")) {
			return ObjectType.Moon;
		}

		return null;
	}

	private static CelestialObject createSolarSystemBody(Context context, String id) {
		// The suffix selects a fixed body: 0 gives SunBody2, 10 gives Earth, and any value outside
		// 0 to 10 gives null.
		int pid = Integer.parseInt(id.replace("ID10SolarSystem", ""));

		switch (pid) {
			case 0:
				return new SunBody2();
			case 1:
				return new Moon2();
			case 2:
				return new MercuryPlanet();
			case 3:
				return new Venus2();
			case 4:
				return new MarsPlanet();
			case 5:
				return new JupiterPlanet();
			case 6:
				return new EarthOrientation();
			case 7:
				return new Uranus();
			case 8:
				return new NeptunePlanet();
			case 9:
				return new PlutoPlanet();
			case 10:
				return new Earth();
		}

		return null;
	}

	/**
	 * Public entry point whose integer parse sits outside the try, so a direct caller with a
	 * non-numeric suffix gets a NumberFormatException, while a database failure returns null.
	 */
	public static CelestialObject createStar(Context context, String id, DatePosition position) {
		String tmp = id.replace("ID40Star", "");
		int lid = Integer.parseInt(tmp);
		try {
			return StarDatabaseHelper.Companion.getInstance(context).getStarById(lid, position);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isArtificialSatelliteId(String id) {
		if (id == null)
			return false;

		try {
			if (id.contains("ID90ArtificialSatellite"))
				return true;
		} catch (Exception e) {
		}

		return false;
	}

	public static boolean isConstellationId(String id) {
		if (id == null)
			return false;

		try {
			return id.contains("ID70Constellation");
		}
		catch (Exception e) {
		}

		return false;
	}

	public static boolean isMeteorShowerId(String id) {
		if (id == null)
			return false;

		try {
			return id.contains("ID60MeteorShower");
		}
		catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns true for solar-system, comet, minor-planet and natural-satellite markers; every
	 * other marker and any unrecognised id give false.
	 */
	public static boolean isSolarSystemBodyId(String id) {
		if (id == null)
			return false;

		try {
			if (id.contains("ID10SolarSystem"))
				return true;
			else if (id.contains("ID30Comet"))
				return true;
			else if (id.contains("ID40Star"))
				return false;
			else if (id.contains("ID50DeepSky"))
				return false;
			else if (id.contains("ID60MeteorShower"))
				return false;
			else if (id.contains("ID20MinorPlanet"))
				return true;
			else if (id.contains("ID90ArtificialSatellite"))
				return false;
			else if (id.contains("ID70Constellation"))
				return false;
			else if (id.contains("ID80Moon"))
				return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Narrower than isSolarSystemBodyId: only the ID10SolarSystem marker counts.
	 */
	public static boolean isSolarSystemId(String id) {
		if (id == null)
			return false;

		try {
			if (id.contains("ID10SolarSystem"))
				return true;
		} catch (Exception e) {
		}

		return false;
	}
}
