/*
 * Maps each ObjectListType value to three things: the celestial objects that fill its list, the
 * fragment that shows it, and the category it is grouped under. addObjectsToList picks a loader
 * for the type, most often a DeepSkyDatabase query by catalog range or by object type, passes the
 * DatePosition through, and appends the result to a CelestialObjectAdapter. createListFragment
 * builds the page for a type. That page is either a generic ObjectListFragment that receives the
 * type itself or a page built by CelestialPageFactory. getListCategory groups types into
 * ListCategory values, and getSatelliteType goes the other way, from an object's celestial
 * category to its natural-satellite list type. The nested enum holds each type's title and
 * optional description string resources.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatorypro.fragments.ObjectListFragment;
import com.sollazo.mobileobservatorypro.mylistview.CelestialObjectAdapter;
import com.sollazo.mobileobservatorypro.mylistview.ListCategory;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

import java.util.List;

/**
 * Holds only static methods and no fields, so every input arrives as an argument and the methods
 * can be called in any order.
 */
public class ObjectListBuilder {

	/**
	 * Fills list with the objects for listType, computed for dp. Only CONSTELLATION_STARS and
	 * CONSTELLATION_DEEPSKY read constellationId. Each case assigns objects and breaks to the
	 * single addAll at the end, so a new case must either assign objects or return. The method
	 * never clears the adapter; it only appends. A null listType makes the switch throw a
	 * NullPointerException.
	 */
	public static void addObjectsToList(Context context, CelestialObjectAdapter list, ObjectListType listType, DatePosition dp, String constellationId) {
		List<CelestialObject> objects;
		// Fetched once before the switch because many branches query it; branches that use other
		// loaders leave it unused.
		DeepSkyDatabase database = DeepSkyDatabase.getInstance(context);
        // Holds the query result for the database branches, which unwrap it with getList before
        // the shared addAll.
        SkyObjectList skyObjectList;
		switch (listType) {
			case DEFAULT_OBJECTS:
				// DEFAULT_OBJECTS comes from MainObjectList rather than the database, still
				// computed for dp.
				objects = MainObjectList.getAllObjects(context, dp);
				break;
			// catalog, first and last catalog number
			case MESSIER:
				// Messier, Caldwell and the treasure list all query numbers 0 to 200 and differ
				// only in the catalog code: 0, 1 and 4.
				skyObjectList = database.getObjectsByCatalogRange((short) 0, 0, 200, dp);
                objects = skyObjectList.getList();
				break;
			case CALDWELL:
				skyObjectList = database.getObjectsByCatalogRange((short) 1, 0, 200, dp);
                objects = skyObjectList.getList();
				break;
			case TREASURES:
                skyObjectList = database.getObjectsByCatalogRange((short) 4, 0, 200, dp);
                objects = skyObjectList.getList();
				break;
			case NGC0001:
                // NGC numbers on catalog 2 are split into four bands, 0-2000, 2001-4000, 4001-6000
                // and 6001-8000. Each band starts one above the previous upper bound, so
                // neighbouring bands share no number.
                skyObjectList = database.getObjectsByCatalogRange((short) 2, 0, 2000, dp);
                objects = skyObjectList.getList();
				break;
			case NGC2001:
                skyObjectList = database.getObjectsByCatalogRange((short) 2, 2001, 4000, dp);
                objects = skyObjectList.getList();
				break;
			case NGC4001:
                skyObjectList = database.getObjectsByCatalogRange((short) 2, 4001, 6000, dp);
                objects = skyObjectList.getList();
				break;
			case NGC6001:
                skyObjectList = database.getObjectsByCatalogRange((short) 2, 6001, 8000, dp);
                objects = skyObjectList.getList();
				break;
			case ARTIFICIAL_SATELLITES:
				objects = SkyObjectLists.getAllSatellites(context);
				break;
			case BRIGHT_ARTIFICIAL_SATELLITES:
				objects = SkyObjectLists.getPlanets(context);
				break;
			case MINOR_PLANETS_BRIGHT:
				// The four minor-planet lists share one loader and pass their own enum value as
				// the selector, so the loader, not this switch, decides what each list holds.
				objects = MinorPlanetLists.getMinorPlanets(context, dp, ObjectListType.MINOR_PLANETS_BRIGHT);
				break;
			case MINOR_PLANETS_NEAR:
				objects = MinorPlanetLists.getMinorPlanets(context, dp, ObjectListType.MINOR_PLANETS_NEAR);
				break;
			case MINOR_PLANETS_FAR:
				objects = MinorPlanetLists.getMinorPlanets(context, dp, ObjectListType.MINOR_PLANETS_FAR);
				break;
			case DWARF_PLANETS:
				objects = MinorPlanetLists.getMinorPlanets(context, dp, ObjectListType.DWARF_PLANETS);
				break;
			case STARS_BRIGHT:
				// STARS_BRIGHT uses the magnitude query and STARS_NEARBY the unfiltered query;
				// neither passes an extra parameter from here.
				objects = ObservationLists.queryByMagnitudeRange(context, dp);
				break;
			case STARS_NEARBY:
				objects = ObservationLists.queryAll(context, dp);
				break;
			case STARS_VARIABLE_PULSATING:
				// Variable-star lists differ only in the integer passed to queryByType: eruptive
				// 1, pulsating 2, rotating 3, cataclysmic 4, eclipsing 5, X-ray 6. The case order
				// here does not follow those numbers, so check the number, not the position, when
				// editing.
				objects = ObservationLists.queryByType(context, 2, dp);
				break;
			case STARS_VARIABLE_CATACLYSMIC:
				objects = ObservationLists.queryByType(context, 4, dp);
				break;
			case STARS_VARIABLE_ECLIPSING:
				objects = ObservationLists.queryByType(context, 5, dp);
				break;
			case STARS_VARIABLE_ERUPTIVE:
				objects = ObservationLists.queryByType(context, 1, dp);
				break;
			case STARS_VARIABLE_ROTATING:
				objects = ObservationLists.queryByType(context, 3, dp);
				break;
			case STARS_VARIABLE_XRAY:
				objects = ObservationLists.queryByType(context, 6, dp);
				break;
			case STARS_BINARY:
				// Each of the three binary lists calls its own filter query rather than one shared
				// query with a parameter.
				objects = ObservationLists.queryByFilter(context, dp);
				break;
			case STARS_POPULAR_BINARIES:
				objects = ObservationLists.queryBySecondaryFilter(context, dp);
				break;
			case STARS_BINOCULAR_BINARIES:
				objects = ObservationLists.queryByPrimaryFilter(context, dp);
				break;
			case GLOBULAR_CLUSTER:
				// Deep-sky types pass a short type code to getObjectsByType. Per these cases:
				// globular 1, open 0, gas nebula 2, nebula with cluster 11, planetary 5, spiral 3,
				// elliptical 4, irregular 6, supernova remnant 10. The tonight's-best cases below
				// reuse these codes, which differ from the indexes createListFragment passes to
				// CelestialPageFactory.
				skyObjectList = database.getObjectsByType((short) 1, dp);
                objects = skyObjectList.getList();
				break;
			case OPEN_CLUSTER:
				skyObjectList = database.getObjectsByType((short) 0, dp);
                objects = skyObjectList.getList();
				break;
			case GAS_NEBULA:
				skyObjectList = database.getObjectsByType((short) 2, dp);
                objects = skyObjectList.getList();
				break;
			case NEBULA_OPEN_CLUSTER:
				skyObjectList = database.getObjectsByType((short) 11,
                        dp);
                objects = skyObjectList.getList();
				break;
			case PLANETARY_NEBULA:
				skyObjectList = database.getObjectsByType((short) 5,
                        dp);
                objects = skyObjectList.getList();
				break;
			case SPIRAL_GALAXY:
				skyObjectList = database.getObjectsByType((short) 3,
                        dp);
                objects = skyObjectList.getList();
				break;
			case ELLIPTICAL_GALAXY:
				skyObjectList = database.getObjectsByType((short) 4,
                        dp);
                objects = skyObjectList.getList();
				break;
			case IRR_GALAXY:
				skyObjectList = database.getObjectsByType((short) 6, dp);
                objects = skyObjectList.getList();
				break;
			case SUPERNOVA_REMNANT:
				skyObjectList = database.getObjectsByType((short) 10,
                        dp);
                objects = skyObjectList.getList();
				break;
			case TONIGHTS_BEST_DEEPSKY_CLUSTERS:
				// Each tonight's-best deep-sky group merges three visible-object queries. The
				// first two are appended straight to the adapter, and the third goes through
				// objects and the shared addAll, so the adapter holds them in the order written,
				// here codes 0 and 11, then 1.
				list.addAll(database.getVisibleObjectsByType((short) 0, dp).getList());
				list.addAll(database.getVisibleObjectsByType((short) 11, dp).getList());
				skyObjectList = database.getVisibleObjectsByType((short) 1, dp);
                objects = skyObjectList.getList();
				break;
			case TONIGHTS_BEST_DEEPSKY_GALAXIES:
				// Galaxies merge codes 3 and 4, then 6, in the same way.
				list.addAll(database.getVisibleObjectsByType((short) 3, dp).getList());
				list.addAll(database.getVisibleObjectsByType((short) 4, dp).getList());
				skyObjectList = database.getVisibleObjectsByType((short) 6, dp);
                objects = skyObjectList.getList();
				break;
			case TONIGHTS_BEST_DEEPSKY_NEBULAE:
				// Nebulae merge codes 2 and 5, then 11. Code 11 is also in the cluster group, so
				// its objects appear in both lists.
				list.addAll(database.getVisibleObjectsByType((short) 2, dp).getList());
				list.addAll(database.getVisibleObjectsByType((short) 5, dp).getList());
				skyObjectList = database.getVisibleObjectsByType((short) 11, dp);
                objects = skyObjectList.getList();
				break;
			case COMETS:
				objects = CometLoader.loadComets(context, dp);
				break;
			case SOLAR_SYSTEM:
				objects = NearbyObjectSearch.findObjects(context, dp);
				break;
			// satellites are looked up by the id of their parent body
			case NATURAL_SATELLITES_EARTH:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem10");
				break;
			case NATURAL_SATELLITES_MARS:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem4");
				break;
			case NATURAL_SATELLITES_JUPITER:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem5");
				break;
			case NATURAL_SATELLITES_SATURN:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem6");
				break;
			case NATURAL_SATELLITES_URANUS:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem7");
				break;
			case NATURAL_SATELLITES_NEPTUNE:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem8");
				break;
			case NATURAL_SATELLITES_PLUTO:
				objects = SearchResults.searchObjects(context,
						"ID10SolarSystem9");
				break;
			case NATURAL_SATELLITES:
				// Passes null instead of a parent id, unlike the per-planet cases above;
				// SearchResults decides what that returns.
				objects = SearchResults.searchObjects(context, null);
				break;
            case NGC:
                // Covers the NGC catalog in one query with upper bound 20000, wider than the 8000
                // reached by the four bands above.
                skyObjectList = database.getObjectsByCatalogRange((short) 2, 0, 20000, dp);
                objects = skyObjectList.getList();
                break;
            case CONSTELLATIONS:
                objects = SolarSystemLoader.loadPlanets(context, dp);
                break;
            case CONSTELLATION_STARS:
                // Both constellation-scoped cases pass constellationId on; every other case
                // ignores it, so it may be null for them.
                objects = NamedObjectSearch.findByName(context, constellationId, dp);
                break;
            case TONIGHTS_BEST:
                // The overall tonight's-best list and its solar-system, star and constellation
                // sub-lists each come from their own ConstellationLists method, while the three
                // deep-sky group lists above are assembled here from visible-object queries.
                objects = ConstellationLists.buildFullList(context, dp);
                break;
            case TONIGHTS_BEST_DEEPSKY:
                objects = ConstellationLists.buildDeepSkyList(context, dp);
                break;
            case TONIGHTS_BEST_SOLARSYSTEM:
                objects = ConstellationLists.buildSkyObjectList(context, dp);
                break;
            case TONIGHTS_BEST_STARS:
                objects = ConstellationLists.buildStarList(context, dp);
                break;
            case TONIGHTS_BEST_CONSTELLATIONS:
                objects = ConstellationLists.buildConstellationList(context, dp);
                break;
            case PREVIOUS_OBJECTS:
                objects = SolarSystemLoader2.loadBodies(context, dp);
                break;
			case FAVORITES:
				objects = EventsObjectsProvider.loadEventObjects(context, dp);
				break;
            case CONSTELLATION_DEEPSKY:
				objects = VisibleObjectList.findVisible(context, constellationId, dp);
				break;
            case METEOR_SHOWERS:
                objects = ObjectListProvider.getObjects(context, dp);
                break;
            case SEENIT:
                objects = TodayObjectsProvider.loadTodayObjects(context, dp);
                break;
			// Reached only by OBJECT_LIST, the one enum value with no case above. Returning skips
			// the final addAll, since objects was never assigned.
			default:
				return;
		}
		// Single append point for every case that assigned objects; the tonight's-best deep-sky
		// groups have already added their first two queries before this.
		list.addAll(objects);
	}


	/**
	 * Returns the page fragment for listType, hosted through pageHost. Most types get an
	 * ObjectListFragment created with listType and then given pageHost through setLayoutManager.
	 * The nine deep-sky object types, ARTIFICIAL_SATELLITES and NGC get a page built by
	 * CelestialPageFactory instead.
	 */
	public static AbstractSubPageFragment createListFragment(Context context,
			ObjectListType listType, DatePositionModel datePositionModel, FragmentHost pageHost) {
        switch (listType) {
            case OBJECT_LIST:
            case DEFAULT_OBJECTS:
                // OBJECT_LIST and DEFAULT_OBJECTS build the same kind of fragment, but each passes
                // its own listType into it.
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_BRIGHT:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_NEARBY:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case GLOBULAR_CLUSTER:
                // Deep-sky pages are delegated with an index from 0 to 8 in case order: globular
                // 0, open 1, gas nebula 2, nebula with cluster 3, planetary 4, spiral 5,
                // elliptical 6, irregular 7, supernova remnant 8. These are not the database type
                // codes used in addObjectsToList, where globular is 1 and open is 0, so the two
                // sets must not be copied into each other. Every factory call here passes 0 as the
                // last argument.
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        0, pageHost, 0);
            case OPEN_CLUSTER:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        1, pageHost, 0);
            case GAS_NEBULA:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        2, pageHost, 0);
            case NEBULA_OPEN_CLUSTER:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        3, pageHost, 0);
            case PLANETARY_NEBULA:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        4, pageHost, 0);
            case SPIRAL_GALAXY:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        5, pageHost, 0);
            case ELLIPTICAL_GALAXY:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        6, pageHost, 0);
            case IRR_GALAXY:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        7, pageHost, 0);
            case SUPERNOVA_REMNANT:
                return CelestialPageFactory.INSTANCE.buildDeepSkyList(context,
                        8, pageHost, 0);
            case ARTIFICIAL_SATELLITES:
                // Artificial satellites also get a factory page, with no type index and the same
                // trailing 0.
                return CelestialPageFactory.INSTANCE.buildArtificialSatelliteList(
                        context, pageHost, 0);
            case NATURAL_SATELLITES_EARTH:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES_MARS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES_JUPITER:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES_SATURN:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES_URANUS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES_NEPTUNE:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES_PLUTO:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case COMETS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case METEOR_SHOWERS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case SOLAR_SYSTEM:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_DEEPSKY:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_DEEPSKY_CLUSTERS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_DEEPSKY_GALAXIES:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_DEEPSKY_NEBULAE:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_SOLARSYSTEM:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_STARS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TONIGHTS_BEST_CONSTELLATIONS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case CONSTELLATIONS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case MINOR_PLANETS_BRIGHT:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case MINOR_PLANETS_NEAR:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case MINOR_PLANETS_FAR:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case DWARF_PLANETS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case MESSIER:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case CALDWELL:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case TREASURES:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NGC:
                // Only the full NGC list uses a factory page; the four numbered bands below use
                // the generic fragment.
                return CelestialPageFactory.INSTANCE.buildNgcList(context, pageHost, 0);
            case NGC0001:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NGC2001:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NGC4001:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NGC6001:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case NATURAL_SATELLITES:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case PREVIOUS_OBJECTS:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case FAVORITES:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case SEENIT:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_VARIABLE_ERUPTIVE:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_VARIABLE_ECLIPSING:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_VARIABLE_PULSATING:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_VARIABLE_CATACLYSMIC:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_VARIABLE_ROTATING:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_VARIABLE_XRAY:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_BINARY:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_BINOCULAR_BINARIES:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
            case STARS_POPULAR_BINARIES:
                return ObjectListFragment.companion.newInstance(context, listType).setLayoutManager(pageHost);
			// Reached by BRIGHT_ARTIFICIAL_SATELLITES, CONSTELLATION_STARS and
			// CONSTELLATION_DEEPSKY, which no case lists, so for them the caller receives null and
			// must check for it.
			default:
				return null;
		}
	}

	/**
	 * Groups listType under a ListCategory. Stacked case labels share one return, and every value
	 * not named falls to the default, General. That default covers OBJECT_LIST, NGC,
	 * BRIGHT_ARTIFICIAL_SATELLITES, CONSTELLATION_STARS and CONSTELLATION_DEEPSKY, so NGC lands in
	 * General while its four numbered bands are DeepSky.
	 */
	public static ListCategory getListCategory(ObjectListType listType) {
		switch (listType) {
			case DEFAULT_OBJECTS:
				return ListCategory.General;
			case GLOBULAR_CLUSTER:
			case OPEN_CLUSTER:
			case GAS_NEBULA:
			case PLANETARY_NEBULA:
			case SPIRAL_GALAXY:
			case ELLIPTICAL_GALAXY:
			case IRR_GALAXY:
			case NEBULA_OPEN_CLUSTER:
			case SUPERNOVA_REMNANT:
				return ListCategory.DeepSky;
			case MESSIER:
				return ListCategory.DeepSky;
			case CALDWELL:
				return ListCategory.DeepSky;
			case TREASURES:
				return ListCategory.DeepSky;
			// All four minor-planet types, dwarf planets included, share MinorPlanets.
			case MINOR_PLANETS_BRIGHT:
				return ListCategory.MinorPlanets;
			case MINOR_PLANETS_NEAR:
				return ListCategory.MinorPlanets;
			case MINOR_PLANETS_FAR:
				return ListCategory.MinorPlanets;
			case DWARF_PLANETS:
				return ListCategory.MinorPlanets;
			// Bright and nearby stars both return Stars, though their cases sit apart; variables
			// and binaries each get their own category.
			case STARS_BRIGHT:
				return ListCategory.Stars;
			case STARS_VARIABLE_PULSATING:
			case STARS_VARIABLE_CATACLYSMIC:
			case STARS_VARIABLE_ECLIPSING:
			case STARS_VARIABLE_ERUPTIVE:
			case STARS_VARIABLE_ROTATING:
			case STARS_VARIABLE_XRAY:
                return ListCategory.Variables;
            case STARS_BINOCULAR_BINARIES:
            case STARS_POPULAR_BINARIES:
			case STARS_BINARY:
                return ListCategory.Binaries;
            case STARS_NEARBY:
				return ListCategory.Stars;
			case COMETS:
				return ListCategory.Comets;
			case SOLAR_SYSTEM:
				return ListCategory.SolarSystem;
			case NATURAL_SATELLITES_EARTH:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES_MARS:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES_JUPITER:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES_SATURN:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES_NEPTUNE:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES_URANUS:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES_PLUTO:
				return ListCategory.NaturalSatellite;
			case NATURAL_SATELLITES:
				return ListCategory.NaturalSatellite;
            // Only the overview type returns TonightsBestOverview; every tonight's-best sub-list,
            // including the deep-sky parent, returns TonightsBest.
            case TONIGHTS_BEST:
                return ListCategory.TonightsBestOverview;
            case TONIGHTS_BEST_DEEPSKY_CLUSTERS:
            case TONIGHTS_BEST_DEEPSKY_GALAXIES:
            case TONIGHTS_BEST_DEEPSKY_NEBULAE:
            case TONIGHTS_BEST_SOLARSYSTEM:
            case TONIGHTS_BEST_STARS:
            case TONIGHTS_BEST_CONSTELLATIONS:
            case TONIGHTS_BEST_DEEPSKY:
                return ListCategory.TonightsBest;
            case NGC0001:
                return ListCategory.DeepSky;
            case NGC2001:
                return ListCategory.DeepSky;
            case NGC4001:
                return ListCategory.DeepSky;
            case NGC6001:
                return ListCategory.DeepSky;
            case CONSTELLATIONS:
                return ListCategory.Constellation;
            case METEOR_SHOWERS:
                return ListCategory.MeteorShowers;
            case ARTIFICIAL_SATELLITES:
                return ListCategory.ArtificialSatellites;
            // These three return the same General as the default; the explicit cases only name the
            // values.
            case PREVIOUS_OBJECTS:
                return ListCategory.General;
            case FAVORITES:
                return ListCategory.General;
            case SEENIT:
                return ListCategory.General;
            default:
				return ListCategory.General;
		}
	}

	/**
	 * Picks the natural-satellite list type from the object's celestial category, with 4 through
	 * 10 each mapped to one NATURAL_SATELLITES_ value; for example, category 6 returns
	 * NATURAL_SATELLITES_SATURN. Category 10 and every unlisted value, such as 3 or a negative
	 * number, return NATURAL_SATELLITES_EARTH, so for a non-null object the result is never null.
	 */
	public static ObjectListType getSatelliteType(CelestialObject celestialObject) {
		switch (celestialObject.getCelestialCategory()) {
		case 4:
			return ObjectListType.NATURAL_SATELLITES_MARS;
		case 5:
			return ObjectListType.NATURAL_SATELLITES_JUPITER;
		case 6:
			return ObjectListType.NATURAL_SATELLITES_SATURN;
		case 7:
			return ObjectListType.NATURAL_SATELLITES_URANUS;
		case 8:
			return ObjectListType.NATURAL_SATELLITES_NEPTUNE;
		case 9:
			return ObjectListType.NATURAL_SATELLITES_PLUTO;
		case 10:
			return ObjectListType.NATURAL_SATELLITES_EARTH;
		default:
			return ObjectListType.NATURAL_SATELLITES_EARTH;
		}
	}

	/**
	 * Identifies each list the app can show and carries its string resources: a title for every
	 * value and a longer description for values built with the two-argument constructor. A new
	 * value needs a case in each switch above. Without one, addObjectsToList adds nothing,
	 * createListFragment returns null and getListCategory returns General.
	 */
	public enum ObjectListType {
        OBJECT_LIST(R.string.SelectedObjects) ,
        DEFAULT_OBJECTS(R.string.SelectedObjects) ,
		STARS_BRIGHT(R.string.BrightStars, R.string.StarsBrightLongDescription),
		STARS_NEARBY(R.string.NearbyStars, R.string.NearbyStarsLongDescription),
		COMETS(R.string.Comets, R.string.CometsLongDescription),
		SOLAR_SYSTEM(R.string.SunMoonPlanets),
		NATURAL_SATELLITES(R.string.AllNaturalSatellites),
		MESSIER(R.string.Messier, R.string.MessierLongDescription),
		CALDWELL(R.string.Caldwell, R.string.CaldwellLongDescription),
		TREASURES(R.string.HiddenTreasures, R.string.TreasuresLongDescription),
		NGC(R.string.NGC, R.string.NGCLongDescription),
        NGC0001(R.string.NGC0001, R.string.NGCLongDescription),
        NGC2001(R.string.NGC2001, R.string.NGCLongDescription),
        NGC4001(R.string.NGC4001, R.string.NGCLongDescription),
        NGC6001(R.string.NGC6001, R.string.NGCLongDescription),
		METEOR_SHOWERS(R.string.MeteorShowers, R.string.MeteorShowersLongDescription),
		MINOR_PLANETS_BRIGHT(R.string.BrightMinorPlanets, R.string.MinorPlanetBrightLongDescription),
		MINOR_PLANETS_NEAR(R.string.NearEarthAsteroids, R.string.MinorPlanetNearLongDescription),
		MINOR_PLANETS_FAR(R.string.MinorPlanets, R.string.MinorPlanetFarLongDescription),
		DWARF_PLANETS(R.string.DwarfPlanets, R.string.DwarfPlanetLongDescription),
		CONSTELLATIONS(R.string.Constellations, R.string.ConstellationsLongDescription),
        FAVORITES(R.string.FavoriteObjectList),
        SEENIT(R.string.SeenItList),
        PREVIOUS_OBJECTS(R.string.PreviousObjects),
        TONIGHTS_BEST(R.string.Overview),
        TONIGHTS_BEST_SOLARSYSTEM(R.string.SolarSystem),
        TONIGHTS_BEST_STARS(R.string.Stars),
        TONIGHTS_BEST_DEEPSKY(R.string.DeepSky),
        TONIGHTS_BEST_DEEPSKY_CLUSTERS(R.string.StellarClusters),
        TONIGHTS_BEST_DEEPSKY_GALAXIES(R.string.Galaxies),
        TONIGHTS_BEST_DEEPSKY_NEBULAE(R.string.Nebulae),
        TONIGHTS_BEST_CONSTELLATIONS(R.string.Constellations),
        STARS_BINARY(R.string.SelectedBinaries, R.string.StarsBinaryLongDescription),
        STARS_POPULAR_BINARIES(R.string.PopularBinaries, R.string.StarsPopularBinaryLongDescription),
        STARS_BINOCULAR_BINARIES(R.string.BinocularBinaries, R.string.StarsBinocularBinaryLongDescription),
		STARS_VARIABLE_ERUPTIVE(R.string.EruptiveVariableStars,
                R.string.EruptiveVariableStarsDescription),
		STARS_VARIABLE_PULSATING(R.string.PulsatingVariableStars,
                R.string.PulsatingVariableStarsDescription),
		STARS_VARIABLE_ROTATING(R.string.RotatingVariableStars,
                R.string.RotatingVariableStarsDescription),
		STARS_VARIABLE_CATACLYSMIC(R.string.CataclysmicVariableStars,
                R.string.CataclysmicVariableStarsDescription),
		STARS_VARIABLE_XRAY(R.string.XRayVariableStars,
				R.string.XRayVariableStarsDescription),
		STARS_VARIABLE_ECLIPSING(R.string.EclipsingVariableStars,
                R.string.EclipsingVariableStarsDescription),
		OPEN_CLUSTER(R.string.OpenClusters),
		GLOBULAR_CLUSTER(R.string.GlobularClusters),
		GAS_NEBULA(R.string.GasNebulae),
		PLANETARY_NEBULA(R.string.PlanetaryNebulae),
		SPIRAL_GALAXY(R.string.SpiralGalaxies),
		ELLIPTICAL_GALAXY(R.string.EllipticalGalaxies),
		IRR_GALAXY(R.string.IrregularGalaxies),
		NEBULA_OPEN_CLUSTER(R.string.NebulaeClusters),
		SUPERNOVA_REMNANT(R.string.SuperNovaRemnants),
		NATURAL_SATELLITES_EARTH(R.string.NaturalSatellites),
		NATURAL_SATELLITES_MARS(R.string.NaturalSatellites),
		NATURAL_SATELLITES_JUPITER(R.string.NaturalSatellites),
		NATURAL_SATELLITES_SATURN(R.string.NaturalSatellites),
		NATURAL_SATELLITES_URANUS(R.string.NaturalSatellites),
		NATURAL_SATELLITES_NEPTUNE(R.string.NaturalSatellites),
		NATURAL_SATELLITES_PLUTO(R.string.NaturalSatellites),
		ARTIFICIAL_SATELLITES(R.string.ArtificialSatellites),
		BRIGHT_ARTIFICIAL_SATELLITES(R.string.BrightArtificialSatellites),
		CONSTELLATION_STARS(R.string.BrightStars),
		CONSTELLATION_DEEPSKY(R.string.DeepSky);

		private final int titleResId;
		/**
		 * Holds -1 when no description was given; see the one-argument constructor.
		 */
		private final int descriptionResId;

		private ObjectListType(int titleResId) {
		    this.titleResId = titleResId;
		    // Sets -1 as the marker callers of getDescriptionResId must test for before resolving
		    // the resource.
		    this.descriptionResId = -1;
		}

		private ObjectListType(int titleResId, int descriptionResId) {
		    this.titleResId = titleResId;
		    this.descriptionResId = descriptionResId;
		}

		/**
		 * Returns -1 for values built with only a title, for example SOLAR_SYSTEM or OPEN_CLUSTER;
		 * all four NGC bands share the NGC description.
		 */
		public int getDescriptionResId() {
			return this.descriptionResId;
		}

		/**
		 * Set for every value, but not unique. The seven per-planet satellite lists share one
		 * title, as do CONSTELLATIONS and TONIGHTS_BEST_CONSTELLATIONS, STARS_BRIGHT and
		 * CONSTELLATION_STARS, and OBJECT_LIST and DEFAULT_OBJECTS, so a title cannot identify a
		 * type.
		 */
		public int getTitleResId() {
			return this.titleResId;
		}
	}

}
