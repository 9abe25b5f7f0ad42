/*
 * Ties each app section to the id of its view resource and an integer category, defaulting to 0
 * when no category is given. Callers read both values through the two getters; nothing changes
 * them after construction.
 */
package com.sollazo.mobileobservatorypro;

public enum SkyViewSection {
    SkyView(R.id.SkyView, 5),
    Events(R.id.Events),
    LiveMode(R.id.LiveMode, 5),
    Planisphere(R.id.SkyViewZenith, 5),
    AugmentedSkyView(R.id.AugmentedSkyView),
    SolarSystem3D(R.id.NewSolarSystemOpenGLViewFragment, 5),
    SolarSystem3DCardboard(R.id.CardboardSolarSystem3D, 5),
    SkyViewCardboard(R.id.CardboardSkyView, 5),
    TonightsBest(R.id.TonightsBest),
    SolarEclipses(R.id.SolarEclipses, 5),
    SkySaves(R.id.SkySaveFragment),
    /**
     * Shares the view id R.id.ObjectsMore with CelestialObjectList, so that id alone does not
     * identify a single constant.
     */
    Database(R.id.ObjectsMore),
    FavoriteObjects(R.id.ObjectsFavorites),
    PopularObjects(R.id.ObjectsSelected),
    SeenItList(R.id.ObjectsSeenIt),
    HistoryList(R.id.ObjectsPrevious),
    Sun(R.id.Sun, 5),
    Moon(R.id.Moon, 5),
    JupiterMoons(R.id.JupiterMoons, 5),
    SaturnMoons(R.id.SaturnMoons, 5),
    ISS(R.id.ISS, 5),
    ApparentDiameters(R.id.ApparentSizes, 5),
    /**
     * The only constant with category 2; categories in use are 0, 1, 2, 3, 4 and 5.
     */
    EarthDayNight(R.id.EarthMap, 2),
    Twilight(R.id.Twilight, 5),
    Search(R.id.Search),
    Websites(R.id.WebPages),
    Downloads(R.id.Downloads),
    Notifications(R.id.Notifications),
    Preferences(R.id.Preferences),
    CurrentLocation(R.id.CurrentPosition),
    NightMode(R.id.NightVision),
    Rate(R.id.Rate),
    CelestialObjectInformationView(R.id.CelestialObjectInformationView, 1),
    ChangeLocation(R.id.ChangeLocation, 3),
    ExcitingMoments(R.id.ExcitingMoments),
    CelestialObjectList(R.id.ObjectsMore),
    SetSkySave(R.id.SetSkySave, 4),
    LunarEclipses(R.id.LunarEclipses, 5);

    /**
     * Set once in the two-argument constructor and not written anywhere else.
     */
    private int category;

    private int viewId;

    /**
     * Delegates with category 0, so every constant listed without a second argument, such as
     * Events, gets category 0.
     */
    SkyViewSection(int viewId) {
        this(viewId, 0);
    }

    SkyViewSection(int viewId, int category) {
        this.viewId = viewId;
        this.category = category;
    }

    public int getViewId() {
        return viewId;
    }

    public int getCategory() {
        return category;
    }
}
