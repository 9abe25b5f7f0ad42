/*
 * Turns a celestial object, or a list category, into a tabbed SlidingTabsBasicFragment whose tabs
 * are added in a fixed order, so a start-tab number selects a position in that order. createPage
 * picks a builder from an ObjectCategory the caller supplies and returns the page.
 * showCelestialPage instead picks from the object's own details screen and hands the page straight
 * to the FragmentHost. Each object builder starts with an information tab built from an ephemeris
 * or overview view, adds object-specific tabs such as moon lists, calendar and events, then sets
 * the host and context on the page. List builders attach no celestial object and fill the page
 * with object-list, event, location or moon-view tabs. The factory holds no state of its own, and
 * all dispatch goes through the single INSTANCE.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollazo.mobileobservatorypro.ObjectListBuilder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationObject;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.events.EventFactory;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisAlternateOverview;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisCompactOverview;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisOverview;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisOverview2;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisSliderView;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisViewBasic;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisViewExtended;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisViewPro;
import com.sollazo.mobileobservatorypro.ephemerisview.JupiterMoonPositionsView;
import com.sollazo.mobileobservatorypro.ephemerisview.MeteorShowerOverview;
import com.sollazo.mobileobservatorypro.ephemerisview.MoonPositionsView;
import com.sollazo.mobileobservatorypro.ephemerisview.MoonSpiralView;
import com.sollazo.mobileobservatorypro.ephemerisview.MoonSpiralView2;
import com.sollazo.mobileobservatorypro.ephemerisview.NaturalSatelliteOverview;
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatorypro.fragments.CalendarFragment;
import com.sollazo.mobileobservatorypro.fragments.CelestialEventsFragment;
import com.sollazo.mobileobservatorypro.fragments.EventsFragment;
import com.sollazo.mobileobservatorypro.fragments.InformationFragment;
import com.sollazo.mobileobservatorypro.fragments.InformationFragment2;
import com.sollazo.mobileobservatorypro.fragments.LocationListFragment;
import com.sollazo.mobileobservatorypro.fragments.MenuHandlerFactory;
import com.sollazo.mobileobservatorypro.fragments.NewObjectListFragment;
import com.sollazo.mobileobservatorypro.fragments.ObjectListFragment;
import com.sollazo.mobileobservatorypro.fragments.SkySavePredefinedListFragment;
import com.sollazo.mobileobservatorypro.fragments.SkyViewFragment;
import com.sollazo.mobileobservatorypro.fragments.SolarActivityFragment;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.newlayout.SlidingTabsBasicFragment;

import java.util.Objects;

/**
 * Builds the tabbed pages for celestial objects and object lists.
 */
public final class CelestialPageFactory {
    /**
     * Screen kinds used both to choose a builder and to tag each built page. Every constant is
     * given the value 0, so getValue returns 0 for all of them and the number cannot tell
     * categories apart; compare the constants themselves, as the switches below do.
     */
    public enum ObjectCategory {
        Comet(0), Constellation(0), DeepSky(0), MeteorShower(0), MinorPlanet(0), SolarSystem(0), Star(0), Sun(0), ArtificialSatellite(0),
        NaturalSatellite(0),
        GalileanSatellites(0), SaturnSatellites(0), Earth(0), Tonight(0), ArtificialSatelliteList(0), NGCList(0), DeepSkyList(0), Events(0),
        Locations(0);

        /**
         * Number handed to FragmentHost.showFragment by showCelestialPage; it is fixed per
         * constant at construction.
         */
        private final int value;

        ObjectCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Single shared factory; the dispatch methods call the builders through this same instance.
     */
    public static final CelestialPageFactory INSTANCE = new CelestialPageFactory();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private CelestialPageFactory() {
    }

    /**
     * Generates a sliding fragment page.
     *
     * @param context         the context
     * @param celestialObject the celestialObject
     * @param activityType    the screen type
     * @param fragmentType    the host that shows the page
     * @param startTab        the start tab
     * @return the page, or null for an unknown type.
     */
    @Nullable
    public SlidingTabsBasicFragment createPage(Context context, final CelestialObject celestialObject, final ObjectCategory activityType,
                                               FragmentHost fragmentType, int startTab) {
        // Assigned exactly once by the switch. Every current ObjectCategory constant has a case,
        // so the default branch is reached only if constants are added. A null activityType makes
        // the switch throw NullPointerException before any branch runs.
        final SlidingTabsBasicFragment view;
        // list pages other than the deep sky list always open on their first tab
        switch (activityType) {
            // Comets share the minor-planet builder, so their page is tagged MinorPlanet, not
            // Comet, and is titled with the detail text rather than the display name.
            case Comet:
            case MinorPlanet:
                view = CelestialPageFactory.INSTANCE.buildMinorPlanetPage(context, celestialObject, fragmentType, startTab);
                break;
            case Constellation:
                view = CelestialPageFactory.INSTANCE.buildConstellationPage(context, celestialObject, fragmentType, startTab);
                break;
            case DeepSky:
                view = CelestialPageFactory.INSTANCE.buildDeepSkyPage(context, celestialObject, fragmentType, startTab);
                break;
            case MeteorShower:
                view = CelestialPageFactory.INSTANCE.buildMeteorShowerPage(context, celestialObject, fragmentType, startTab);
                break;
            case SolarSystem:
                view = CelestialPageFactory.INSTANCE.buildSolarSystemPage(context, celestialObject, fragmentType, startTab);
                break;
            case Earth:
                view = CelestialPageFactory.INSTANCE.buildEarthPage(context, celestialObject, fragmentType, startTab);
                break;
            case Star:
                view = CelestialPageFactory.INSTANCE.buildStarPage(context, celestialObject, fragmentType, startTab);
                break;
            case Sun:
                view = CelestialPageFactory.INSTANCE.buildSunPage(context, celestialObject, fragmentType, startTab);
                break;
            case ArtificialSatellite:
                view = CelestialPageFactory.INSTANCE.buildArtificialSatellitePage(context, celestialObject, fragmentType, startTab);
                break;
            case NaturalSatellite:
                view = CelestialPageFactory.INSTANCE.buildNaturalSatellitePage(context, celestialObject, fragmentType, startTab);
                break;
            case Tonight:
                // Object-less list builders never read celestialObject, so it may be null for
                // these categories.
                view = CelestialPageFactory.INSTANCE.buildTonight(context, fragmentType, 0);
                break;
            case ArtificialSatelliteList:
                view = CelestialPageFactory.INSTANCE.buildArtificialSatelliteList(context, fragmentType, 0);
                break;
            case GalileanSatellites:
                view = CelestialPageFactory.INSTANCE.buildGalileanSatellitesList(context, fragmentType, 0);
                break;
            case SaturnSatellites:
                view = CelestialPageFactory.INSTANCE.buildSaturnSatellitesList(context, fragmentType, 0);
                break;
            case NGCList:
                view = CelestialPageFactory.INSTANCE.buildNgcList(context, fragmentType, 0);
                break;
            case DeepSkyList:
                // startTab is passed twice, and the index argument is what selects the opening
                // tab. For example, startTab 2 opens the third list, GAS_NEBULA.
                view = CelestialPageFactory.INSTANCE.buildDeepSkyList(context, startTab, fragmentType, startTab);
                break;
            case Events:
                // No sky view fragment is available on this path, so the predefined sky-save tab
                // is created with null.
                view = CelestialPageFactory.INSTANCE.buildEventsList(context, fragmentType, null, 0);
                break;
            case Locations:
                // Locations needs neither the object, the host nor the start tab; its builder
                // always opens on the history tab.
                view = CelestialPageFactory.INSTANCE.buildLocationsList(context);
                break;
            default:
                view = null;
        }
        return view;
    }

    /**
     * Tab order is information, constellation stars, constellation deep-sky objects, calendar,
     * events, so startTab 0 to 4 picks one of them; for example, 3 opens the calendar.
     * celestialObject must be a ConstellationObject, or the casts below throw ClassCastException.
     */
    private SlidingTabsBasicFragment buildConstellationPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                celestialObject, ObjectCategory.Constellation);
        // Information tab built from an alternate ephemeris overview, with the centering options
        // menu.
        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new EphemerisAlternateOverview(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        // Both list tabs are filtered by the constellation's abbreviation, read from the same
        // object each time.
        result.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.CONSTELLATION_STARS)
                .setConstellationAbbrev(((ConstellationObject) celestialObject).getAbbreviation()));
        result.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.CONSTELLATION_DEEPSKY)
                .setConstellationAbbrev(((ConstellationObject) celestialObject).getAbbreviation()));
        result.addFragment(CalendarFragment.newInstance(context, celestialObject, null));
        // Single-object events are keyed on the object's identifier, with the events help text;
        // the same call ends most object pages here.
        result.addFragment(EventsFragment.newInstance(context, true,
                EventFactory.EventType.SINGLE_OBJECT_EVENTS, celestialObject.getIdentifier(), R.raw.help_events));
        // Configured after all tabs are added, so the index refers to the final tab list.
        result.setInitialFragmentIndex(startTab);
        result.setLayoutManager(fragmentType);
        result.setContext(context);
        return result;
    }

    /**
     * Three tabs: compact information overview, calendar, events, so startTab runs 0 to 2.
     */
    private SlidingTabsBasicFragment buildDeepSkyPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                celestialObject, ObjectCategory.DeepSky);
        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new EphemerisCompactOverview(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        result.addFragment(CalendarFragment.newInstance(context, celestialObject, null));
        result.addFragment(EventsFragment.newInstance(context, true,
                EventFactory.EventType.SINGLE_OBJECT_EVENTS, celestialObject.getIdentifier(), R.raw.help_events));
        result.setInitialFragmentIndex(startTab);
        result.setLayoutManager(fragmentType);
        result.setContext(context);
        return result;
    }

    /**
     * Used for the Earth category and, through buildSolarSystemPage, for the object with
     * identifier ID10SolarSystem10. The information tab is an InformationFragment with a slider
     * view, not InformationFragment2, so its menu is set through setOptionsMenuInterface.
     */
    private SlidingTabsBasicFragment buildEarthPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context), celestialObject,
                ObjectCategory.Earth);
        final InformationFragment information =
                InformationFragment.newInstance(context, new EphemerisSliderView(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuInterface(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        // The moon-list tab appears when the database counts at least one moon, and this shifts
        // later tabs: with a moon the events tab is index 2, without one it is index 1.
        // buildSolarSystemPage uses > 1 instead, so a body with exactly one moon gets the list
        // here but not there.
        if (ObjectDatabase.getInstance(context).countMoons(celestialObject.getIdentifier()) >= 1) {
            result.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.getSatelliteType(celestialObject)));
        }
        result.addFragment(EventsFragment.newInstance(context, true,
                EventFactory.EventType.SINGLE_OBJECT_EVENTS, celestialObject.getIdentifier(), R.raw.help_events));
        result.setLayoutManager(fragmentType);
        result.setInitialFragmentIndex(startTab);
        result.setContext(context);
        return result;
    }

    /**
     * The page has a single tab, an information tab built from a meteor-shower overview, so index
     * 0 is its only tab position.
     */
    private SlidingTabsBasicFragment buildMeteorShowerPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                celestialObject, ObjectCategory.MeteorShower);
        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new MeteorShowerOverview(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        result.setLayoutManager(fragmentType);
        result.setInitialFragmentIndex(startTab);
        result.setContext(context);
        return result;
    }

    /**
     * Shared by Comet and MinorPlanet; the page is titled with getDetailText rather than
     * getDisplayName and is always tagged MinorPlanet. Tabs are basic ephemeris information,
     * calendar, events, so startTab runs 0 to 2.
     */
    private SlidingTabsBasicFragment buildMinorPlanetPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDetailText(context),
                celestialObject, ObjectCategory.MinorPlanet);
        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new EphemerisViewBasic(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        result.addFragment(CalendarFragment.newInstance(context, celestialObject, null));
        result.addFragment(EventsFragment.newInstance(context, true,
                EventFactory.EventType.SINGLE_OBJECT_EVENTS, celestialObject.getIdentifier(), R.raw.help_events));
        result.setLayoutManager(fragmentType);
        result.setContext(context);
        result.setInitialFragmentIndex(startTab);
        return result;
    }

    /**
     * Builds the page of a solar system body; Earth gets its own page, Jupiter and Saturn get extra moon tabs.
     */
    private SlidingTabsBasicFragment buildSolarSystemPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        // The identifier check runs first, so this object gets the Earth page, tagged Earth,
        // instead of the generic page built below.
        if (Objects.equals(celestialObject.getIdentifier(), "ID10SolarSystem10")) {
            return buildEarthPage(context, celestialObject, fragmentType, startTab);
        } else {
            // Tabs are appended in this order: information, optional moon list, optional pair of
            // moon views, calendar, events. With more than one moon and identifier
            // ID10SolarSystem5, calendar is index 4 and events 5; with neither, calendar is 1 and
            // events 2.
            final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                    celestialObject, ObjectCategory.SolarSystem);
            final InformationFragment2 information =
                    InformationFragment2.newInstance(context, new EphemerisViewPro(celestialObject), R.drawable.ic_tab_moons, true)
                            .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
            result.addFragment(information);

            // Strictly more than one moon is needed here; a count of 0 or 1 adds no list tab.
            if (ObjectDatabase.getInstance(context).countMoons(celestialObject.getIdentifier()) > 1) {
                result.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.getSatelliteType(celestialObject)));
            }

            // Each of the two identifiers checked here gets a positions view and a spiral view,
            // the same pairs that buildGalileanSatellitesList and buildSaturnSatellitesList
            // produce. Paging is turned off on each of these tabs.
            if (Objects.equals(celestialObject.getIdentifier(), "ID10SolarSystem5")) {
                AbstractSubPageFragment photoInformation =
                        InformationFragment.newInstance(context, new MoonPositionsView(), R.drawable.ic_tab_moons, false)
                                .setOptionsMenuInterface(MenuHandlerFactory.MenuType.GalileianMoonsMenu).setPagingEnabled(false);
                result.addFragment(photoInformation);
                photoInformation = InformationFragment.newInstance(context, new MoonSpiralView(), R.drawable.ic_tab_moons, false)
                        .setOptionsMenuInterface(MenuHandlerFactory.MenuType.GalileianSpiralMenu).setPagingEnabled(false);
                result.addFragment(photoInformation);
            } else if (Objects.equals(celestialObject.getIdentifier(), "ID10SolarSystem6")) {
                // The ID10SolarSystem6 pair uses the Saturn menu types with
                // JupiterMoonPositionsView and MoonSpiralView2, matching
                // buildSaturnSatellitesList.
                AbstractSubPageFragment photoInformation =
                        InformationFragment.newInstance(context, new JupiterMoonPositionsView(), R.drawable.ic_tab_moons, false)
                                .setOptionsMenuInterface(MenuHandlerFactory.MenuType.SaturnMoonsMenu).setPagingEnabled(false);
                result.addFragment(photoInformation);
                photoInformation = InformationFragment.newInstance(context, new MoonSpiralView2(), R.drawable.ic_tab_moons, false)
                        .setOptionsMenuInterface(MenuHandlerFactory.MenuType.SaturnSpiralMenu).setPagingEnabled(false);
                result.addFragment(photoInformation);
            }

            result.addFragment(CalendarFragment.newInstance(context, celestialObject, null));

            result.addFragment(EventsFragment.newInstance(context, true,
                    EventFactory.EventType.SINGLE_OBJECT_EVENTS, celestialObject.getIdentifier(), R.raw.help_events));

            result.setLayoutManager(fragmentType);
            result.setContext(context);
            result.setInitialFragmentIndex(startTab);
            return result;
        }
    }

    /**
     * Tabs: extended ephemeris information, calendar, events, so startTab runs 0 to 2.
     */
    private SlidingTabsBasicFragment buildStarPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                celestialObject,
                ObjectCategory.Star);
        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new EphemerisViewExtended(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        result.addFragment(CalendarFragment.newInstance(context, celestialObject, null));
        result.addFragment(EventsFragment.newInstance(context, true, EventFactory.EventType.SINGLE_OBJECT_EVENTS,
                celestialObject.getIdentifier(), R.raw.help_events));
        result.setLayoutManager(fragmentType);
        result.setInitialFragmentIndex(startTab);
        result.setContext(context);
        return result;
    }

    /**
     * Five tabs in order: information, solar activity, calendar, single-object events, solar
     * eclipse events, so startTab 4 opens the eclipse list.
     */
    private SlidingTabsBasicFragment buildSunPage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                celestialObject,
                ObjectCategory.Sun);

        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new EphemerisOverview2(celestialObject), R.drawable.ic_tab_moons, true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);

        // The solar activity tab takes only the context, not the object.
        result.addFragment(SolarActivityFragment.newInstance(context));

        result.addFragment(CalendarFragment.newInstance(context, celestialObject, null));

        result.addFragment(EventsFragment.newInstance(context, true,
                EventFactory.EventType.SINGLE_OBJECT_EVENTS, celestialObject.getIdentifier(), R.raw.help_events));

        // Second events tab for the same identifier, filtered to solar eclipses and paired with
        // its own help resource.
        result.addFragment(EventsFragment.newInstance(context, true,
                EventFactory.EventType.SOLAR_ECLIPSE_EVENTS, celestialObject.getIdentifier(), R.raw.help_eclipses));

        result.setInitialFragmentIndex(startTab);
        result.setLayoutManager(fragmentType);
        result.setContext(context);
        return result;
    }

    /**
     * Unlike createPage, the builder is chosen from the object's own getDetailsScreen, and the
     * page is passed to the host instead of returned. The method returns without effect when
     * either the host or the object is null.
     */
    public void showCelestialPage(@NonNull Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {

        if (fragmentType == null || celestialObject == null) return;

        final SlidingTabsBasicFragment celestialPage;
        // requireNonNull throws NullPointerException if the object has no details screen, so
        // callers must set one. Comet maps to the minor-planet builder as in createPage, and
        // DeepSkyList uses startTab as its tab index.
        switch (Objects.requireNonNull(celestialObject.getDetailsScreen())) {
            case ArtificialSatellite:
                celestialPage = CelestialPageFactory.INSTANCE.buildArtificialSatellitePage(context, celestialObject, fragmentType, startTab);
                break;
            case Comet:
                celestialPage = CelestialPageFactory.INSTANCE.buildMinorPlanetPage(context, celestialObject, fragmentType, startTab);
                break;
            case Constellation:
                celestialPage = CelestialPageFactory.INSTANCE.buildConstellationPage(context, celestialObject, fragmentType, startTab);
                break;
            case DeepSky:
                celestialPage = CelestialPageFactory.INSTANCE.buildDeepSkyPage(context, celestialObject, fragmentType, startTab);
                break;
            case Earth:
                celestialPage = CelestialPageFactory.INSTANCE.buildEarthPage(context, celestialObject, fragmentType, startTab);
                break;
            case MeteorShower:
                celestialPage = CelestialPageFactory.INSTANCE.buildMeteorShowerPage(context, celestialObject, fragmentType, startTab);
                break;
            case MinorPlanet:
                celestialPage = CelestialPageFactory.INSTANCE.buildMinorPlanetPage(context, celestialObject, fragmentType, startTab);
                break;
            case NaturalSatellite:
                celestialPage = CelestialPageFactory.INSTANCE.buildNaturalSatellitePage(context, celestialObject, fragmentType, startTab);
                break;
            case SolarSystem:
                celestialPage = CelestialPageFactory.INSTANCE.buildSolarSystemPage(context, celestialObject, fragmentType, startTab);
                break;
            case Star:
                celestialPage = CelestialPageFactory.INSTANCE.buildStarPage(context, celestialObject, fragmentType, startTab);
                break;
            case Sun:
                celestialPage = CelestialPageFactory.INSTANCE.buildSunPage(context, celestialObject, fragmentType, startTab);
                break;
            case DeepSkyList:
                celestialPage = CelestialPageFactory.INSTANCE.buildDeepSkyList(context, startTab, fragmentType, startTab);
                break;
            case Locations:
                celestialPage = CelestialPageFactory.INSTANCE.buildLocationsList(context);
                break;
            default:
                // other screen types have no page here; the host is still called, with no page
                celestialPage = null;
        }
        // getDetailsScreen is read again for the host's second argument. getValue is 0 for every
        // category, so the host receives 0 here whatever the screen.
        fragmentType.showFragment(celestialPage, celestialObject.getDetailsScreen().getValue());
    }

    /**
     * Builds a tab page for showing information about a natural satellite.
     */
    private SlidingTabsBasicFragment buildNaturalSatellitePage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        // The page has a single tab: a natural-satellite overview in an InformationFragment, with
        // no options menu set on it.
        final SlidingTabsBasicFragment page = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context),
                celestialObject, ObjectCategory.NaturalSatellite);
        final InformationFragment fragment = InformationFragment.newInstance(context, new NaturalSatelliteOverview(celestialObject),
                R.drawable.ic_tab_moons, true);
        page.addFragment(fragment);
        page.setLayoutManager(fragmentType);
        page.setContext(context);
        return page;
    }

    /**
     * Builds a tab page for showing information about an artificial satellite.
     */
    public SlidingTabsBasicFragment buildArtificialSatellitePage(Context context, CelestialObject celestialObject, FragmentHost fragmentType, int startTab) {
        // The information tab uses the ephemeris tab icon, where every other information tab here
        // uses the moons icon, and it is marked user-visible before being added. Two tabs,
        // information then events, so startTab is 0 or 1.
        final SlidingTabsBasicFragment result = SlidingTabsBasicFragment.Companion.newInstance(celestialObject.getDisplayName(context), celestialObject,
                ObjectCategory.ArtificialSatellite);
        // setUserVisible and setOptionsMenuType are chained, each returning the fragment, so the
        // configured InformationFragment2 is what gets stored.
        final InformationFragment2 information =
                InformationFragment2.newInstance(context, new EphemerisOverview(celestialObject), R.drawable.ic_tab_ephemeris, true)
                        .setUserVisible(true)
                        .setOptionsMenuType(MenuHandlerFactory.MenuType.CenteringMenu);
        result.addFragment(information);
        result.addFragment(EventsFragment.newInstance(context, true, EventFactory.EventType.SINGLE_OBJECT_EVENTS,
                celestialObject.getIdentifier(), R.raw.help_events));
        result.setInitialFragmentIndex(startTab);
        result.setLayoutManager(fragmentType);
        result.setContext(context);
        return result;
    }

    /**
     * Builds the deep sky list page; {@code index} is the initially selected tab.
     */
    public SlidingTabsBasicFragment buildDeepSkyList(Context context, int index, FragmentHost manager, int startTab) {
        // The title comes from a string resource and no object is attached. There are nine list
        // tabs, one per deep-sky type, so index runs 0 to 8, from globular clusters at 0 to
        // supernova remnants at 8.
        final SlidingTabsBasicFragment page = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.DeepSkyTypes), null,
                ObjectCategory.DeepSkyList);
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.GLOBULAR_CLUSTER));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.OPEN_CLUSTER));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.GAS_NEBULA));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.NEBULA_OPEN_CLUSTER));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.PLANETARY_NEBULA));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.SPIRAL_GALAXY));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.ELLIPTICAL_GALAXY));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.IRR_GALAXY));
        page.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.SUPERNOVA_REMNANT));
        page.setInitialFragmentIndex(index);
        page.setLayoutManager(manager);
        page.setContext(context);
        return page;
    }

    /**
     * Two tabs: events for all objects, then predefined sky saves bound to skyViewFragment, which
     * createPage passes as null.
     */
    public SlidingTabsBasicFragment buildEventsList(Context context, FragmentHost manager, SkyViewFragment skyViewFragment, int startTab) {
        final SlidingTabsBasicFragment page = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.Events), null, ObjectCategory.Events);
        // Events for all objects, so no identifier is given (null) and the flag is false, unlike
        // the per-object event tabs.
        page.addFragment(EventsFragment.newInstance(context, false,
                EventFactory.EventType.ALL_OBJECT_EVENTS, null, R.raw.help_events));
        page.addFragment(SkySavePredefinedListFragment.FACTORY.create(context, skyViewFragment, R.string.PredefinedSkySaves));
        page.setLayoutManager(manager);
        page.setInitialFragmentIndex(startTab);
        page.setContext(context);
        return page;
    }

    /**
     * Same two moon-view tabs as the ID10SolarSystem5 branch of buildSolarSystemPage, but as a
     * standalone page titled from a string resource. Paging is disabled both on each tab and on
     * the page itself.
     */
    public SlidingTabsBasicFragment buildGalileanSatellitesList(Context context, FragmentHost manager, int startTab) {
        final SlidingTabsBasicFragment view = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.JupiterMoons), null,
                ObjectCategory.GalileanSatellites);
        // Each moon view is created without an object and with false as the last argument, unlike
        // the information tabs on object pages, which take the object and true.
        AbstractSubPageFragment photoInformation = InformationFragment.newInstance(context, new MoonPositionsView(), R.drawable.ic_tab_moons,
                false)
                .setOptionsMenuInterface(MenuHandlerFactory.MenuType.GalileianMoonsMenu).setPagingEnabled(false);
        view.addFragment(photoInformation);
        photoInformation = InformationFragment.newInstance(context, new MoonSpiralView(), R.drawable.ic_tab_moons, false)
                .setOptionsMenuInterface(MenuHandlerFactory.MenuType.GalileianSpiralMenu).setPagingEnabled(false);
        view.addFragment(photoInformation);
        view.setContext(context);
        view.setInitialFragmentIndex(startTab);
        view.setPagingEnabled(false);
        view.setLayoutManager(manager);
        return view;
    }

    /**
     * Takes only a context. The page shows its header, spans the full width and has two location
     * tabs, history then saved, and it always opens on the history tab.
     */
    public SlidingTabsBasicFragment buildLocationsList(Context context) {
        final SlidingTabsBasicFragment view = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.Position), null,
                ObjectCategory.Locations);
        view.setShowHeader(true);
        view.addFragment(LocationListFragment.FACTORY.create(context, FavoriteLocationsDatabase.LocationTable.History));
        view.addFragment(LocationListFragment.FACTORY.create(context, FavoriteLocationsDatabase.LocationTable.Saved));
        view.setInitialFragmentIndex(0);
        view.setFullSpan(true);
        return view;
    }

    /**
     * Four object-list tabs, NGC0001, NGC2001, NGC4001 and NGC6001 in that order, so startTab runs
     * 0 to 3; createPage always passes 0.
     */
    public SlidingTabsBasicFragment buildNgcList(Context context, FragmentHost manager, int startTab) {
        final SlidingTabsBasicFragment view = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.NGC), null,
                ObjectCategory.NGCList);
        view.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.NGC0001));
        view.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.NGC2001));
        view.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.NGC4001));
        view.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.NGC6001));
        view.setLayoutManager(manager);
        view.setContext(context);
        view.setInitialFragmentIndex(startTab);
        return view;
    }

    /**
     * Mirror of buildGalileanSatellitesList using the Saturn menu types, with
     * JupiterMoonPositionsView and MoonSpiralView2 as the views. Paging is disabled on both tabs
     * and on the page.
     */
    public SlidingTabsBasicFragment buildSaturnSatellitesList(Context context, FragmentHost manager, int startTab) {
        final SlidingTabsBasicFragment view = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.SaturnMoons), null,
                ObjectCategory.SaturnSatellites);
        AbstractSubPageFragment photoInformation = InformationFragment.newInstance(context, new JupiterMoonPositionsView(), R.drawable.ic_tab_moons,
                false)
                .setOptionsMenuInterface(MenuHandlerFactory.MenuType.SaturnMoonsMenu).setPagingEnabled(false);
        view.addFragment(photoInformation);
        photoInformation = InformationFragment.newInstance(context, new MoonSpiralView2(), R.drawable.ic_tab_moons, false)
                .setOptionsMenuInterface(MenuHandlerFactory.MenuType.SaturnSpiralMenu).setPagingEnabled(false);
        view.addFragment(photoInformation);
        view.setLayoutManager(manager);
        view.setContext(context);
        view.setInitialFragmentIndex(startTab);
        view.setPagingEnabled(false);
        return view;
    }

    /**
     * A single tab listing artificial satellites. No initial tab index is set, and the page has
     * only this one tab.
     */
    public SlidingTabsBasicFragment buildArtificialSatelliteList(Context context, FragmentHost manager, int startTab) {
        final SlidingTabsBasicFragment view = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.ArtificialSatellites), null,
                ObjectCategory.ArtificialSatelliteList);
        view.addFragment(ObjectListFragment.companion.newInstance(context, ObjectListBuilder.ObjectListType.ARTIFICIAL_SATELLITES));
        view.setLayoutManager(manager);
        view.setContext(context);
        return view;
    }

    /**
     * Nine tabs: tonight's best overall, today's events, then the best solar-system objects,
     * deep-sky objects, clusters, nebulae, galaxies, constellations and stars. createPage opens it
     * on index 0.
     */
    public SlidingTabsBasicFragment buildTonight(Context context, FragmentHost manager, int startTab) {
        final SlidingTabsBasicFragment view = SlidingTabsBasicFragment.Companion.newInstance(context.getString(R.string.Tonight), null,
                ObjectCategory.Tonight);
        // The list tabs here are NewObjectListFragment instances, where the other list pages use
        // ObjectListFragment.
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST));
        // The only tab on this page that is not a NewObjectListFragment: a CelestialEventsFragment
        // limited to today's events for all objects, with no identifier.
        view.addFragment(CelestialEventsFragment.newInstance(context, false,
                EventFactory.EventType.ALL_OBJECT_EVENTS_TODAY, null, R.raw.help_events));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_SOLARSYSTEM));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_DEEPSKY));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_DEEPSKY_CLUSTERS));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_DEEPSKY_NEBULAE));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_DEEPSKY_GALAXIES));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_CONSTELLATIONS));
        view.addFragment(NewObjectListFragment.Companion.newInstance(context, ObjectListBuilder.ObjectListType.TONIGHTS_BEST_STARS));
        view.setLayoutManager(manager);
        view.setInitialFragmentIndex(startTab);
        view.setContext(context);
        return view;
    }
}
