/*
 * Builds a scrolling menu page of object categories, where tapping an entry asks ObjectListBuilder
 * for a list fragment of the matching ObjectListType and hands it to the fragment host.
 * onCreateView inflates the layout once and caches it in rootView. It wires seven SubMenuStructure
 * groups, each with a top item and options, plus several plain MenuItem rows that get click
 * listeners directly. The tab's icon, title, help resource and position 8 are set twice: in
 * newInstance from a passed context before attachment, and again in onViewStateRestored.
 * setLayoutManager and setModel pass a new host or model on to all seven groups, but only once the
 * view has been built, and then to the superclass. Moon counts shown beside the natural-satellite
 * rows are read from ObjectDatabase while the view is being built.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectListBuilder;
import com.sollazo.mobileobservatorypro.ObjectListBuilder.ObjectListType;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.draw.MenuItem;
import com.sollazo.mobileobservatorypro.draw.SubMenuStructure;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

public class ObjectTypesFragment extends AbstractSubPageFragment {
    /**
     * Cached inflated layout. Once it is set, onCreateView returns it unchanged instead of
     * inflating again, so the rows, listeners and database counts are set up only once per
     * fragment instance.
     */
    View rootView;
    /**
     * Submenu groups looked up inside rootView. All seven are assigned in the same onCreateView
     * pass, and until then they are null. setLayoutManager and setModel test only
     * naturalSatellites to decide whether all seven can be updated.
     */
    SubMenuStructure naturalSatellites, minorPlanets, stars, variableStars, binaryStars, deepSkyTypes, deepSkyCatalogs;
    public final int firstIndex = 0;
    public final int secondIndex = 1;
    public final int thirdIndex = 2;

    @Override
    public void updateView(DatePosition datePosition, boolean updateList) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("ObjectTypesFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Repeats the setup done in newInstance, now with the attached context. A fragment the
        // system recreates through its no-argument constructor skips newInstance, and this still
        // gives it its icon, title, help resource and position.
        super.onViewStateRestored(savedInstanceState);
        initFromResources(getContext(), "ObjectTypesFragment", R.drawable.ic_tab_menu, R.string.ObjectTypes, R.raw.help_object_types);
        // Same position value that addObjectTypesTab assigns. The two places must be changed
        // together, or the tab's position will differ depending on how the fragment was created.
        position = 8;
        // Preferences are assigned only on this path, not in newInstance, so they are unset until
        // the view state has been restored.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the database key from the planet number (for example 5 gives "ID10SolarSystem5") and
     * counts that planet's moons. It then formats the count with the NumberOfMoons plural
     * resource. The plural form is chosen from a second countMoons call with the same key, and
     * numMoons fills the format argument. It needs an attached context and is called only while
     * onCreateView builds the natural-satellite rows.
     */
    private String getNumberOfMoons(int planetNumber) {
        String result;
        ObjectDatabase db = ObjectDatabase.getInstance(getContext());
        int planet = planetNumber;
        int numMoons = db.countMoons("ID10SolarSystem" + planet);
        result = getContext().getResources().getQuantityString(R.plurals.NumberOfMoons, db.countMoons("ID10SolarSystem" + planetNumber), numMoons, numMoons);
        return result;
    }

    /**
     * Creates the fragment with an empty argument bundle, then sets its tab icon, title, help
     * resource and position through addObjectTypesTab. This means the tab data exists before any
     * view is built or the fragment is attached.
     */
    public static ObjectTypesFragment newInstance(Context context) {
        Bundle args = new Bundle();

        ObjectTypesFragment fragment = new ObjectTypesFragment();
        fragment.setArguments(args);

        // Uses the given context because the fragment is not yet attached, and getContext() cannot supply
        // one here.
        fragment.addObjectTypesTab(context);

        return fragment;
    }

    private void addObjectTypesTab(Context context) {
        // Calls the superclass setup explicitly with the caller's context. The values must stay
        // identical to those in onViewStateRestored.
        super.initFromResources(context, "ObjectTypesFragment", R.drawable.ic_tab_menu, R.string.ObjectTypes, R.raw.help_object_types);
        position = 8;
    }

    @Override
    public AbstractSubPageFragment setLayoutManager(FragmentHost layoutManager) {
        if (naturalSatellites != null) {
            naturalSatellites.setMyFragmentManager(layoutManager);
            minorPlanets.setMyFragmentManager(layoutManager);
            stars.setMyFragmentManager(layoutManager);
            variableStars.setMyFragmentManager(layoutManager);
            binaryStars.setMyFragmentManager(layoutManager);
            deepSkyTypes.setMyFragmentManager(layoutManager);
            deepSkyCatalogs.setMyFragmentManager(layoutManager);
        }
        // Returns whatever the superclass setter returns.
        return super.setLayoutManager(layoutManager);
    }

    @Override
    public AbstractSubPageFragment setModel(DatePositionModel model) {
        if (naturalSatellites != null) {
            naturalSatellites.setModel(model);
            minorPlanets.setModel(model);
            stars.setModel(model);
            variableStars.setModel(model);
            binaryStars.setModel(model);
            deepSkyTypes.setModel(model);
            deepSkyCatalogs.setModel(model);
        }
        return super.setModel(model);
    }

    private void onObjectTypeClicked(ObjectListType objectListType, View view) {
        // Creates a new list fragment for the chosen type from the current context, model and
        // host, and asks the host to show it. The second argument, 0, is passed through unchanged.
        // The view argument is not read.
        fragmentHost.showFragment(ObjectListBuilder.createListFragment(getContext(), objectListType, model, fragmentHost), 0);
    }

    private void setItemClickListener(View menuItem, final ObjectListType objectListType) {
        // The lambda captures objectListType, so each row always opens its own list, and every tap
        // builds a new list fragment.
        menuItem.setOnClickListener(v -> onObjectTypeClicked(objectListType, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflating with a null parent drops the layout root's own layout parameters, which is
            // why MATCH_PARENT parameters are set explicitly on the next line.
            rootView = inflater.inflate(R.layout.object_types_fragment_subscribed, null);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // This one scroll view is handed to every submenu group through setScrollView.
            ScrollView scrollView = rootView.findViewById(R.id.scrollView);

            // The solar-system row is only looked up here. Its icon, text and click listener are
            // set after all the groups are built.
            MenuItem solarSystem = rootView.findViewById(R.id.menuItemSolarSystem);

            naturalSatellites = rootView.findViewById(R.id.subMenuStructureNaturalSatellites);
            // Each group gets the host and model that exist at build time. Later replacements
            // arrive through setLayoutManager and setModel.
            naturalSatellites.setMyFragmentManager(fragmentHost);
            naturalSatellites.setModel(model);
            naturalSatellites.setScrollView(scrollView);
            // The top item of every group in this method passes View.NO_ID as its last argument,
            // as does every option and string item.
            naturalSatellites.setTopItem(R.drawable.icon_natural_satellites, R.string.NaturalSatellites, R.string.NaturalSatellitesDescription, View.NO_ID);
            // The first option lists all natural satellites, ahead of the per-planet rows.
            naturalSatellites.addOption(
                    R.drawable.icon_natural_satellites,
                    R.string.AllNaturalSatellites,
                    R.string.AllNaturalSatellitesDescription,
                    ObjectListType.NATURAL_SATELLITES,
                    View.NO_ID);

            String highLevelNumber;
            // Earth uses planet number 10, while Mars through Pluto use 4 to 9. These numbers
            // serve only to build the database key in getNumberOfMoons.
            highLevelNumber = getNumberOfMoons(10);
            // Unlike addOption, this call takes the label and the moon-count text as ready-made
            // strings, because the count is formatted at runtime from the database.
            naturalSatellites.addStringItem(
                    R.drawable.small_image_earth,
                    getContext().getString(R.string.Earth),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_EARTH,
                    View.NO_ID);

            highLevelNumber = getNumberOfMoons(4);
            naturalSatellites.addStringItem(
                    R.drawable.small_image_mars,
                    getContext().getString(R.string.Mars),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_MARS,
                    View.NO_ID);

            highLevelNumber = getNumberOfMoons(5);
            naturalSatellites.addStringItem(
                    R.drawable.small_image_jupiter,
                    getContext().getString(R.string.Jupiter),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_JUPITER,
                    View.NO_ID);

            highLevelNumber = getNumberOfMoons(6);
            naturalSatellites.addStringItem(
                    R.drawable.small_image_saturn,
                    getContext().getString(R.string.Saturn),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_SATURN,
                    View.NO_ID);

            highLevelNumber = getNumberOfMoons(7);
            naturalSatellites.addStringItem(
                    R.drawable.small_image_uranus,
                    getContext().getString(R.string.Uranus),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_URANUS,
                    View.NO_ID);

            highLevelNumber = getNumberOfMoons(8);
            naturalSatellites.addStringItem(
                    R.drawable.small_image_neptune,
                    getContext().getString(R.string.Neptune),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_NEPTUNE,
                    View.NO_ID);

            highLevelNumber = getNumberOfMoons(9);
            naturalSatellites.addStringItem(
                    R.drawable.small_image_pluto,
                    getContext().getString(R.string.Pluto),
                    highLevelNumber,
                    ObjectListType.NATURAL_SATELLITES_PLUTO,
                    View.NO_ID);

            // These plain rows are only looked up here. They are configured and given listeners
            // near the end, after the submenu groups.
            MenuItem comet = rootView.findViewById(R.id.menuItemComets);
            MenuItem meteoric = rootView.findViewById(R.id.menuItemMeteorShowers);
            MenuItem constellation = rootView.findViewById(R.id.menuItemConstellation);
            MenuItem artificialSatellite = rootView.findViewById(R.id.menuItemArtificialSatellites);

            // Minor planets offer three lists: bright, near-Earth and trans-Neptunian, each tied
            // to its own ObjectListType.
            minorPlanets = rootView.findViewById(R.id.subMenuStructureMinorPlanets);
            minorPlanets.setMyFragmentManager(fragmentHost);
            minorPlanets.setModel(model);
            minorPlanets.setScrollView(scrollView);
            minorPlanets.setTopItem(R.drawable.icon_minorplanets, R.string.MinorPlanets, R.string.MinorPlanetsDescription, View.NO_ID);
            minorPlanets.addOption(
                    R.drawable.icon_minor_planet_bright_on,
                    R.string.BrightMinorPlanets,
                    R.string.BrightMinorPlanetsDescription,
                    ObjectListType.MINOR_PLANETS_BRIGHT,
                    View.NO_ID);
            minorPlanets.addOption(
                    R.drawable.icon_minor_planet_near_on,
                    R.string.NearEarthAsteroids,
                    R.string.NearEarthAsteroidsDescription,
                    ObjectListType.MINOR_PLANETS_NEAR,
                    View.NO_ID);
            minorPlanets.addOption(
                    R.drawable.icon_minor_planet_far_on,
                    R.string.Transneptunians,
                    R.string.TransneptuniansDescription,
                    ObjectListType.MINOR_PLANETS_FAR,
                    View.NO_ID);

            // Stars offer bright and nearby lists. Both options reuse the same icon, and the
            // nearby entry uses the long description resource.
            stars = rootView.findViewById(R.id.subMenuStructureStars);
            stars.setMyFragmentManager(fragmentHost);
            stars.setScrollView(scrollView);
            stars.setModel(model);
            stars.setTopItem(R.drawable.icon_star, R.string.Stars, R.string.StarsDescription, View.NO_ID);
            stars.addOption(
                    R.drawable.icon_brightest_stars_on,
                    R.string.BrightStars,
                    R.string.BrightStarsDescription,
                    ObjectListType.STARS_BRIGHT,
                    View.NO_ID);
            stars.addOption(
                    R.drawable.icon_brightest_stars_on,
                    R.string.NearbyStars,
                    R.string.NearbyStarsLongDescription,
                    ObjectListType.STARS_NEARBY,
                    View.NO_ID);

            // Binary stars offer three lists: selected, popular and binocular. All three options
            // share the binary icon.
            binaryStars = rootView.findViewById(R.id.subMenuStructureBinaryStars);
            binaryStars.setMyFragmentManager(fragmentHost);
            binaryStars.setScrollView(scrollView);
            binaryStars.setModel(model);
            binaryStars.setTopItem(R.drawable.icon_binary_on, R.string.Binaries, R.string.BinariesDescription, View.NO_ID);
            binaryStars.addOption(
                    R.drawable.icon_binary_on,
                    R.string.SelectedBinaries,
                    R.string.SelectedBinariesDescription,
                    ObjectListType.STARS_BINARY,
                    View.NO_ID);
            binaryStars.addOption(
                    R.drawable.icon_binary_on,
                    R.string.PopularBinaries,
                    R.string.PopularBinariesDescription,
                    ObjectListType.STARS_POPULAR_BINARIES,
                    View.NO_ID);
            binaryStars.addOption(
                    R.drawable.icon_binary_on,
                    R.string.BinocularBinaries,
                    R.string.BinocularBinariesDescription,
                    ObjectListType.STARS_BINOCULAR_BINARIES,
                    View.NO_ID);


            // The variable-star group has six options, one per variability class, and all of them
            // share the same icon.
            variableStars = rootView.findViewById(R.id.subMenuStructureVariableStars);
            variableStars.setMyFragmentManager(fragmentHost);
            variableStars.setScrollView(scrollView);
            variableStars.setModel(model);
            variableStars.setTopItem(R.drawable.icon_star_variable, R.string.VariableStars, R.string.VariableStarsDescription, View.NO_ID);
            // Every variable-star option passes R.string.EmptyString as its description resource
            // rather than a text specific to its type.
            variableStars.addOption(
                    R.drawable.icon_star_variable,
                    R.string.EruptiveVariableStars,
                    R.string.EmptyString,
                    ObjectListType.STARS_VARIABLE_ERUPTIVE,
                    View.NO_ID);
            variableStars.addOption(
                    R.drawable.icon_star_variable,
                    R.string.PulsatingVariableStars,
                    R.string.EmptyString,
                    ObjectListType.STARS_VARIABLE_PULSATING,
                    View.NO_ID);
            variableStars.addOption(
                    R.drawable.icon_star_variable,
                    R.string.RotatingVariableStars,
                    R.string.EmptyString,
                    ObjectListType.STARS_VARIABLE_ROTATING,
                    View.NO_ID);
            variableStars.addOption(
                    R.drawable.icon_star_variable,
                    R.string.CataclysmicVariableStars,
                    R.string.EmptyString,
                    ObjectListType.STARS_VARIABLE_CATACLYSMIC,
                    View.NO_ID);
            variableStars.addOption(
                    R.drawable.icon_star_variable,
                    R.string.EclipsingVariableStars,
                    R.string.EmptyString,
                    ObjectListType.STARS_VARIABLE_ECLIPSING,
                    View.NO_ID);
            variableStars.addOption(
                    R.drawable.icon_star_variable,
                    R.string.XRayVariableStars,
                    R.string.EmptyString,
                    ObjectListType.STARS_VARIABLE_XRAY,
                    View.NO_ID);

            // Dwarf planets are a single plain row rather than a submenu group, so its resources
            // and listener are set right here.
            MenuItem dwarfPlanet = rootView.findViewById(R.id.menuItemDwarfPlanets);

            dwarfPlanet.setResourceItem(R.drawable.icon_dwarf_planets, R.string.DwarfPlanets, R.string.DwarfPlanetsDescription);
            setItemClickListener(dwarfPlanet, ObjectListType.DWARF_PLANETS);

            // Deep-sky types offer nine options, each mapped to one ObjectListType, from globular
            // clusters through supernova remnants.
            deepSkyTypes = rootView.findViewById(R.id.subMenuStructureDeepSkyTypes);
            deepSkyTypes.setMyFragmentManager(fragmentHost);
            deepSkyTypes.setModel(model);
            deepSkyTypes.setScrollView(scrollView);
            deepSkyTypes.setTopItem(R.drawable.icon_deep_sky_types, R.string.DeepSkyTypes, R.string.DeepSkyTypesDescription, View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_globular_clusters,
                    R.string.GlobularClusters,
                    R.string.GlobularClustersDescription,
                    ObjectListType.GLOBULAR_CLUSTER,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_open_clusters,
                    R.string.OpenClusters,
                    R.string.OpenClustersDescription,
                    ObjectListType.OPEN_CLUSTER,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_nebula,
                    R.string.GasNebulae,
                    R.string.GasNebulaeDescription,
                    ObjectListType.GAS_NEBULA,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_nebulae_cluster,
                    R.string.NebulaeClusters,
                    R.string.NebulaeClustersDescription,
                    ObjectListType.NEBULA_OPEN_CLUSTER,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_planetary_nebula,
                    R.string.PlanetaryNebulae,
                    R.string.PlanetaryNebulaeDescription,
                    ObjectListType.PLANETARY_NEBULA,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_spiral_galaxy,
                    R.string.SpiralGalaxies,
                    R.string.SpiralGalaxiesDescription,
                    ObjectListType.SPIRAL_GALAXY,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_elliptical_galaxy,
                    R.string.EllipticalGalaxies,
                    R.string.EllipticalGalaxiesDescription,
                    ObjectListType.ELLIPTICAL_GALAXY,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_irregular_galaxy,
                    R.string.IrregularGalaxies,
                    R.string.IrregularGalaxiesDescription,
                    ObjectListType.IRR_GALAXY,
                    View.NO_ID);
            deepSkyTypes.addOption(
                    R.drawable.icon_category_sn_remnant,
                    R.string.SuperNovaRemnants,
                    R.string.SuperNovaRemnantsDescription,
                    ObjectListType.SUPERNOVA_REMNANT,
                    View.NO_ID);

            // Deep-sky catalogs offer four lists. The NGC option's description uses the
            // NGCDescription0001 resource.
            deepSkyCatalogs = rootView.findViewById(R.id.subMenuStructureDeepSkyCatalogs);
            deepSkyCatalogs.setMyFragmentManager(fragmentHost);
            deepSkyCatalogs.setModel(model);
            deepSkyCatalogs.setScrollView(scrollView);
            deepSkyCatalogs.setTopItem(R.drawable.icon_messier, R.string.DeepSkyCatalogs, R.string.DeepSkyCatalogsDescription, View.NO_ID);
            deepSkyCatalogs.addOption(
                    R.drawable.icon_messier_on,
                    R.string.Messier,
                    R.string.MessierDescription,
                    ObjectListType.MESSIER,
                    View.NO_ID);
            deepSkyCatalogs.addOption(
                    R.drawable.icon_caldwell_on,
                    R.string.Caldwell,
                    R.string.CaldwellDescription,
                    ObjectListType.CALDWELL,
                    View.NO_ID);
            deepSkyCatalogs.addOption(
                    R.drawable.icon_treasures,
                    R.string.HiddenTreasures,
                    R.string.HiddenTreasuresDescription,
                    ObjectListType.TREASURES,
                    View.NO_ID);
            deepSkyCatalogs.addOption(
                    R.drawable.icon_ngc,
                    R.string.NGC,
                    R.string.NGCDescription0001,
                    ObjectListType.NGC,
                    View.NO_ID);

            // The plain rows get only an icon, a title and a description, with no submenu.
            solarSystem.setResourceItem(R.drawable.icon_solarsystem, R.string.TheSolarSystem, R.string.SolarSystemDescription);
            comet.setResourceItem(R.drawable.icon_comet, R.string.BrightComets, R.string.CometsDescription);
            meteoric.setResourceItem(R.drawable.icon_meteorshowers, R.string.MeteorShowers, R.string.MeteorShowersDescription);
            constellation.setResourceItem(R.drawable.icon_constellation, R.string.Constellations, R.string.ConstellationsDescription);
            artificialSatellite.setResourceItem(R.drawable.icon_artificial_satellite, R.string.ArtificialSatellites, R.string.ArtificialSatellitesDescription);

            // Each plain row opens its own list type directly. The listener order does not matter,
            // because each one is bound to its own view.
            setItemClickListener(solarSystem, ObjectListType.SOLAR_SYSTEM);
            setItemClickListener(comet, ObjectListType.COMETS);
            setItemClickListener(artificialSatellite, ObjectListType.ARTIFICIAL_SATELLITES);
            setItemClickListener(meteoric, ObjectListType.METEOR_SHOWERS);
            setItemClickListener(constellation, ObjectListType.CONSTELLATIONS);
        }
        // Returns the cached tree, which may be the one built in an earlier call.
        return rootView;
    }
}
