/*
 * Fixed table of main-menu entries. Each binds a title and a subtitle string resource, a
 * MainMenuItem icon type, an optional colour resource, the SkyViewSection to open, a
 * NavigationAction and a ViewMode group, plus optional string extras. Values are set once by one
 * of two constructors and are exposed only through getters; no code shown here changes a constant
 * after construction. The getter names are crossed: getActivityClass returns the SkyViewSection
 * and getFragmentClass returns the NavigationAction.
 */
package com.sollazo.mobileobservatorypro.draw;

import com.sollazo.mobileobservatorypro.NavigationAction;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;

public enum MainMenuEntry {
	/**
	 * A colour argument of 0 marks an entry with no colour resource, since Android never assigns 0
	 * as a resource id.
	 */
	SkyView(R.string.SkyView, R.string.SkyViewSubTitle, MainMenuItem.SkyView, 0, SkyViewSection.SkyView, NavigationAction.ChangeFragment, ViewMode.Map),
	/**
	 * LiveMode is the only entry whose action is ChangeFragmentLiveView. It opens the same
	 * SkyViewSection.SkyView as SkyView and SkyViewPhoto, so the action is what sets it apart from
	 * SkyView.
	 */
	LiveMode(R.string.LiveView, R.string.LiveViewSubTitle, MainMenuItem.LiveMode, R.color.MapIconColor, SkyViewSection.SkyView, NavigationAction.ChangeFragmentLiveView, ViewMode.Map),
	Planisphere(R.string.Planisphere, R.string.PlanisphereSubTitle, MainMenuItem.Planisphere, R.color.MapIconColor, SkyViewSection.Planisphere, NavigationAction.ChangeFragment, ViewMode.Map),
	AugmentedSkyView(R.string.AugmentedSkyView, R.string.AugmentedSkyViewSubTitle, MainMenuItem.AugmentedSkyView, R.color.MapIconColor, SkyViewSection.AugmentedSkyView, NavigationAction.ChangeFragment, ViewMode.Map),
	SolarSystem3D(R.string.SolarSystem3D, R.string.SolarSystem3DSubTitle, MainMenuItem.SolarSystem3D, R.color.MapIconColor, SkyViewSection.SolarSystem3D, NavigationAction.ChangeFragment, ViewMode.Map),
	SolarSystem3DCardboard(R.string.CardboardSolarSystem3D, R.string.CardboardSolarSystem3DSubTitle, MainMenuItem.SolarSystem3DCardboard, 0, SkyViewSection.SolarSystem3DCardboard, NavigationAction.ChangeFragment, ViewMode.Map),
	SkyViewCardboard(R.string.CardboardSkyView, R.string.CardboardSkyViewSubTitle, MainMenuItem.SkyViewCardboard, 0, SkyViewSection.SkyViewCardboard, NavigationAction.ChangeFragment, ViewMode.Map),
	/**
	 * Entries are declared in runs by group: Map, then Events, ObjectList, Object, Earth and
	 * Other. The entries after Rate fall outside this run order.
	 */
	Events(R.string.Events, R.string.EventsSubTitle, MainMenuItem.Events, R.color.EventsIconColor, SkyViewSection.Events, NavigationAction.ChangeFragment, ViewMode.Events),
	TonightsBest(R.string.TonightsBestObjectList, R.string.TonightsBestDescription, MainMenuItem.TonightsBest, R.color.EventsIconColor, SkyViewSection.TonightsBest, NavigationAction.ChangeFragment, ViewMode.Events),
	SolarEclipses(R.string.SolarEclipses, R.string.SolarEclipsesDescription, MainMenuItem.SolarEclipses, 0, SkyViewSection.SolarEclipses, NavigationAction.ChangeFragment, ViewMode.Events),
	SkyViewMoments(R.string.SkyViewSaves, R.string.SkyViewSavesDescription, MainMenuItem.SkyViewMoments, R.color.EventsIconColor, SkyViewSection.SkySaves, NavigationAction.ChangeFragment, ViewMode.Events),
	Database(R.string.ObjectTypes, R.string.ObjectTypesSubTitle, MainMenuItem.Database, R.color.ObjectsIconColor, SkyViewSection.Database, NavigationAction.ChangeFragment, ViewMode.ObjectList),
	PopularObjects(R.string.SelectedObjects, R.string.ObjectsSelectedDescriptions, MainMenuItem.PopularObjects, R.color.ObjectsIconColor, SkyViewSection.PopularObjects, NavigationAction.ChangeFragment, ViewMode.ObjectList),
	FavoriteObjects(R.string.FavoriteObjectList, R.string.FavoritesDescription, MainMenuItem.FavoriteObjects, R.color.ObjectsIconColor, SkyViewSection.FavoriteObjects, NavigationAction.ChangeFragment, ViewMode.ObjectList),
	SeenItList(R.string.SeenItList, R.string.SeenItListDescription, MainMenuItem.SeenItList, R.color.ObjectsIconColor,  SkyViewSection.SeenItList, NavigationAction.ChangeFragment, ViewMode.ObjectList),
	HistoryList(R.string.PreviousObjects, R.string.PreviousListDescription, MainMenuItem.HistoryList, R.color.ObjectsIconColor, SkyViewSection.HistoryList, NavigationAction.ChangeFragment, ViewMode.ObjectList),
	/**
	 * Sun and Moon use the second constructor. Each carries a two-string extras array,
	 * "CelestialObjectId" followed by a second string, and both use the icon type
	 * CelestialObjectInformationView.
	 */
	Sun(R.string.Sun, R.string.SunSubTitle, MainMenuItem.CelestialObjectInformationView, 0, SkyViewSection.Sun, NavigationAction.ChangeFragment, ViewMode.Object, new String[] { "CelestialObjectId", "ID10SolarSystem0" }),
	Moon(R.string.Moon, R.string.MoonSubTitle, MainMenuItem.CelestialObjectInformationView, 0, SkyViewSection.Moon, NavigationAction.ChangeFragment, ViewMode.Object, new String[] { "CelestialObjectId", "ID10SolarSystem1" }),
	JupiterMoons(R.string.JupiterMoons, R.string.JupiterMoonsDescription, MainMenuItem.JupiterMoons, 0, SkyViewSection.JupiterMoons, NavigationAction.ChangeFragment, ViewMode.Object),
	SaturnMoons(R.string.SaturnMoons, R.string.SaturnMoonsDescription, MainMenuItem.SaturnMoons, 0, SkyViewSection.SaturnMoons, NavigationAction.ChangeFragment, ViewMode.Object),
	ISS(R.string.ISS, R.string.ISSSubTitle, MainMenuItem.ISS, 0, SkyViewSection.ISS, NavigationAction.ChangeFragment, ViewMode.Object),
	ApparentDiameters(R.string.ApparentSizes, R.string.ApparentSizesSubTitle, MainMenuItem.ApparentDiameters, R.color.ObjectsIconColor, SkyViewSection.ApparentDiameters, NavigationAction.ChangeFragment, ViewMode.Object),
	EarthDayNight(R.string.EarthMap, R.string.EarthMapSubTitle, MainMenuItem.EarthDayNight, R.color.OtherIconColor, SkyViewSection.EarthDayNight, NavigationAction.ChangeFragment, ViewMode.Earth),
	Twilight(R.string.Twilight, R.string.TwilightSubTitle, MainMenuItem.Twilight, 0, SkyViewSection.Twilight, NavigationAction.ChangeFragment, ViewMode.Earth),
	/**
	 * Search, Notifications, Preferences, CurrentLocation, NightMode and Rate pass the same
	 * resource as title and subtitle, so their subtitle repeats the title.
	 */
	Search(R.string.Search, R.string.Search, MainMenuItem.Search, R.color.AboutIconColor, SkyViewSection.Search, NavigationAction.ChangeFragment, ViewMode.Other),
	Websites(R.string.WebLinks, R.string.WebLinksDescription, MainMenuItem.Websites, R.color.AboutIconColor, SkyViewSection.Websites, NavigationAction.ChangeFragment, ViewMode.Other),
	Downloads(R.string.Downloads, R.string.DownloadsDescription, MainMenuItem.Downloads, R.color.AboutIconColor, SkyViewSection.Downloads, NavigationAction.ChangeFragment, ViewMode.Other),
	Notifications(R.string.Notifications, R.string.Notifications, MainMenuItem.Notifications, R.color.AboutIconColor, SkyViewSection.Notifications, NavigationAction.ChangeFragment, ViewMode.Other),
	Preferences(R.string.Settings, R.string.Settings, MainMenuItem.Preferences, R.color.AboutIconColor, SkyViewSection.Preferences, NavigationAction.ChangeFragment, ViewMode.Other),
	CurrentLocation(R.string.Location, R.string.Location, MainMenuItem.CurrentLocation, R.color.AboutIconColor, SkyViewSection.CurrentLocation, NavigationAction.ChangeFragment, ViewMode.Other),
	NightMode(R.string.ToggleNightMode, R.string.ToggleNightMode, MainMenuItem.NightMode, R.color.red, SkyViewSection.NightMode, NavigationAction.ChangeFragment, ViewMode.Other),
	Rate(R.string.RateIt, R.string.RateIt, MainMenuItem.Rate, R.color.AboutIconColor, SkyViewSection.Rate, NavigationAction.ChangeFragment, ViewMode.Other),

	/**
	 * This entry shares every value with Rate except its icon type, so only getIconType
	 * distinguishes the two. Its name is also the icon type that Sun and Moon use.
	 */
	CelestialObjectInformationView(R.string.RateIt, R.string.RateIt, MainMenuItem.CelestialObjectInformationView, R.color.AboutIconColor, SkyViewSection.Rate, NavigationAction.ChangeFragment, ViewMode.Other),
	ExcitingMoments(R.string.PredefinedSkySaves, R.string.PredefinedSkySavesDescription, MainMenuItem.ExcitingMoments, 0, SkyViewSection.ExcitingMoments, NavigationAction.ChangeFragment, ViewMode.Events),
	/**
	 * The three Photo entries reuse the titles, subtitles and SkyViewSection of SkyView,
	 * Planisphere and SolarSystem3D. They differ from those entries in icon type, and
	 * PlanispherePhoto and SolarSystem3DPhoto also differ by having colour 0.
	 */
	SkyViewPhoto(R.string.SkyView, R.string.SkyViewSubTitle, MainMenuItem.SkyViewPhoto, 0, SkyViewSection.SkyView, NavigationAction.ChangeFragment, ViewMode.Map),
	PlanispherePhoto(R.string.Planisphere, R.string.PlanisphereSubTitle, MainMenuItem.PlanispherePhoto, 0, SkyViewSection.Planisphere, NavigationAction.ChangeFragment, ViewMode.Map),
	SolarSystem3DPhoto(R.string.SolarSystem3D, R.string.SolarSystem3DSubTitle, MainMenuItem.SolarSystem3DPhoto, 0, SkyViewSection.SolarSystem3D, NavigationAction.ChangeFragment, ViewMode.Map),
	LunarEclipses(R.string.LunarEclipses, R.string.LunarEclipsesDescription, MainMenuItem.LunarEclipses, 0, SkyViewSection.LunarEclipses, NavigationAction.ChangeFragment, ViewMode.Events);

	/**
	 * This constructor leaves extras null, so getExtras returns null for every entry built here.
	 * The parameter named fragmentClass is stored in activityClass, and action is stored in
	 * fragmentClass.
	 */
	private MainMenuEntry(int title, int subtitle, MainMenuItem itemType, int color, SkyViewSection fragmentClass, NavigationAction action, ViewMode vm) {
		this.titleResId = title;
		this.subtitleResId = subtitle;
		this.iconType = itemType;
		this.colorResId = color;
		this.activityClass = fragmentClass;
		this.fragmentClass = action;
		this.group = vm;
	}
	
	/**
	 * Makes the same assignments as the first constructor plus extras; only Sun and Moon are built
	 * with it.
	 */
	private MainMenuEntry(int title, int subtitle, MainMenuItem itemType, int color, SkyViewSection fragmentClass, NavigationAction action, ViewMode vm, String[] extras) {
		this.titleResId = title;
		this.subtitleResId = subtitle;
		this.iconType = itemType;
		this.colorResId = color;
		this.activityClass = fragmentClass;
		this.fragmentClass = action;
		this.extras = extras;
		this.group = vm;
	}

	/**
	 * Returns the array held by the constant, not a copy, so a change made by one caller is seen
	 * by every later reader. Returns null unless the entry was built with extras.
	 */
	public final String[] getExtras() {
		return extras;
	}

	/**
	 * Returns 0 when the entry declares no colour resource.
	 */
	public final int getColorResId() {
		return colorResId;
	}
	public final int getSubtitleResId() {
		return subtitleResId;
	}
	
	/**
	 * Returns the SkyViewSection the entry opens, which the constructor received as its
	 * fragmentClass parameter.
	 */
	public final SkyViewSection getActivityClass() {
		return activityClass;
	}
	
	/**
	 * Returns the NavigationAction, which the constructor received as its action parameter.
	 */
	public final NavigationAction getFragmentClass() {
		return fragmentClass;
	}
	public final ViewMode getGroup() {
		return group;
	}

	public final MainMenuItem getIconType() {
		return iconType;
	}

	public final int getTitleResId() {
		return titleResId;
	}
	private int titleResId;
	private int subtitleResId;
	private MainMenuItem iconType;
	private int colorResId;	
	private SkyViewSection activityClass;	
	private NavigationAction fragmentClass;
	private String[] extras;
	private ViewMode group;
}
