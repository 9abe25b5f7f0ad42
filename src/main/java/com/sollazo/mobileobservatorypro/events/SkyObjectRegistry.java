/*
 * Holds, for the whole process, the sky objects the events code works with. These are selected
 * stars and deep-sky objects, solar-system bodies, four bodies read from feature flags, a fixed
 * constellation list and extra items. The single instance is built on the first getInstance call,
 * whose context and date drive initialize. initialize loads stars by catalog number from the star
 * database, picks some into selectedItems, creates the planets, fills displayItems and the
 * constellation list, and lets ObjectCoordinatesManager refresh extraItems. Getters hand out the
 * registry's own fields and lists, so callers share and can change the same state.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.EarthOrientation;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult2;
import com.sollazo.mobileobservatorypro.astronomy.JupiterPlanet;
import com.sollazo.mobileobservatorypro.astronomy.MarsPlanet;
import com.sollazo.mobileobservatorypro.astronomy.MercuryPlanet;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.NeptunePlanet;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.PlutoPlanet;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.astronomy.Uranus;
import com.sollazo.mobileobservatorypro.astronomy.Venus2;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.ArrayList;

public class SkyObjectRegistry {


    /**
     * Catalog numbers loaded in one database call. initialize looks up entries by index 0 to 17
     * and by literal value for the rest, and every literal used there also appears in this array.
     */
    private static final int[] catalogIds = {148478, 116658, 87901, 29139, 62509, 48915, 45348, 128620, 172167, 34029, 39801, 10144, 216956, 108248, 197345, 124897, 61421, 60179, 110379, 144217, 143275, 169916, 178524, 207098, 130841, 44478, 35497, 56986, 74442};


    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static SkyObjectRegistry instance;
    private CelestialObject deepSkyObject44;
    private CelestialObject deepSkyObject45;
    private SkyObjectList catalogPoints = new SkyObjectList();
    /**
     * Rebuilt by initialize with 16 entries in a fixed order: catalog objects 0 to 4, then 17, 19,
     * 20, 18, 21 to 25, then deep-sky objects 45 and 44.
     */
    private ArrayList<CelestialObject> selectedItems = new ArrayList<>();
    /**
     * Rebuilt by initialize with 11 bodies: moon, mercury, venus, mars, jupiter, earthOrientation,
     * uranus and the four feature-flag bodies; sun, neptune and pluto are held but not listed.
     */
    private ArrayList<CelestialObject> displayItems = new ArrayList<>();
    private final SkyObjectList constellationList = new SkyObjectList();
    private final SkyObjectList extraItems = new SkyObjectList();
    private SolarSystemBody sun, uranus, moon, mercury, venus, mars, jupiter, earthOrientation, neptune, pluto;
    private CelestialObject catalogObject0, catalogObject1, catalogObject2, catalogObject3, catalogObject4, catalogObject5, catalogObject6, catalogObject7, catalogObject8, catalogObject9, catalogObject10, catalogObject11, catalogObject12, catalogObject13, catalogObject14, catalogObject15, catalogObject16, catalogObject17, catalogObject18, catalogObject19, catalogObject20, catalogObject21, catalogObject22, catalogObject23, catalogObject24, catalogObject25;
    /**
     * Loaded from FeatureFlags under keys "1" to "4" and cast to SolarSystemBody, so a flag body
     * of any other type fails with ClassCastException.
     */
    private SolarSystemBody observationItemOne, observationItemTwo, observationItemThree, observationItemFour;
    private EclipseResult2 itemFactory;
    private EclipseResult itemBuilder;
    private SkyObjectRegistry(Context context, DatePosition date) {
        initialize(context, date);
    }

    /**
     * Synchronized so concurrent first calls build a single instance. The registry stores the
     * application context rather than the context passed in, and the context and date of every
     * later call are ignored.
     */
    public static synchronized SkyObjectRegistry getInstance(Context context, DatePosition date) {
        if (instance == null) {
            instance = new SkyObjectRegistry(context.getApplicationContext(), date);
        }
        return instance;
    }

    public SolarSystemBody getItemOne() {
        return observationItemOne;
    }

    public SkyObjectList getConstellations() {
        return constellationList;
    }

    public SolarSystemBody getItemThree() {
        return observationItemThree;
    }

    public SolarSystemBody getJupiter() {
        return jupiter;
    }

    public SolarSystemBody getMars() {
        return mars;
    }

    public SolarSystemBody getMercury() {
        return mercury;
    }

    public SolarSystemBody getMoon() {
        return moon;
    }

    public SkyObjectList getExtraItems() {
        return extraItems;
    }

    public SolarSystemBody getNeptune() {
        return neptune;
    }

    public SolarSystemBody getItemTwo() {
        return observationItemTwo;
    }

    public SolarSystemBody getPluto() {
        return pluto;
    }

    public SolarSystemBody getSaturn() {
        return earthOrientation;
    }

    /**
     * Returns the live list, so changes made by one caller are seen by every other user of the
     * registry.
     */
    public ArrayList<CelestialObject> getDisplayItems() {
        return displayItems;
    }

    public ArrayList<CelestialObject> getSelectedItems() {
        return selectedItems;
    }

    public SkyObjectList getCatalogPoints() {
        return catalogPoints;
    }


    public SolarSystemBody getSun() {
        return sun;
    }

    public SolarSystemBody getUranus() {
        return uranus;
    }

    public SolarSystemBody getVenus() {
        return venus;
    }

    public SolarSystemBody getItemFour() {
        return observationItemFour;
    }


    /**
     * Public, so it can be rerun to reload for a new date. The three lists it fills are cleared
     * first, so a second call replaces their entries rather than appending, and catalogPoints is
     * replaced by a new lookup result.
     */
    public void initialize(Context context, DatePosition date) {
        // One query fetches every catalog number for the given date; each findById below then
        // searches this result.
        catalogPoints = StarDatabaseHelper.Companion.getInstance(context).getStarsByHdNumbers(catalogIds, date);
        catalogObject0 = catalogPoints.findById(catalogIds[0]);

        catalogObject1 = catalogPoints.findById(catalogIds[1]);

        catalogObject2 = catalogPoints.findById(catalogIds[2]);
        catalogObject3 = catalogPoints.findById(catalogIds[3]);
        catalogObject4 = catalogPoints.findById(catalogIds[4]);
        catalogObject5 = catalogPoints.findById(catalogIds[5]);
        catalogObject6 = catalogPoints.findById(catalogIds[6]);
        catalogObject7 = catalogPoints.findById(catalogIds[7]);
        catalogObject8 = catalogPoints.findById(catalogIds[8]);
        catalogObject9 = catalogPoints.findById(catalogIds[9]);
        catalogObject10 = catalogPoints.findById(catalogIds[10]);
        catalogObject11 = catalogPoints.findById(catalogIds[11]);
        catalogObject12 = catalogPoints.findById(catalogIds[12]);
        catalogObject13 = catalogPoints.findById(catalogIds[13]);
        catalogObject14 = catalogPoints.findById(catalogIds[14]);
        catalogObject15 = catalogPoints.findById(catalogIds[15]);
        catalogObject16 = catalogPoints.findById(catalogIds[16]);

        // Fields 18 to 25 are looked up by literal catalog number. For example, catalogObject19
        // uses 130841, which is catalogIds[24], not catalogIds[19].
        catalogObject19 = catalogPoints.findById(130841);
        catalogObject20 = catalogPoints.findById(44478);

        catalogObject17 = catalogPoints.findById(catalogIds[17]);
        catalogObject18 = catalogPoints.findById(110379);
        catalogObject21 = catalogPoints.findById(144217);
        catalogObject22 = catalogPoints.findById(143275);
        catalogObject23 = catalogPoints.findById(169916);
        catalogObject24 = catalogPoints.findById(178524);
        catalogObject25 = catalogPoints.findById(207098);
        deepSkyObject45 = ObjectFactory.createFromId(context, "ID50DeepSky0,45", date);

        deepSkyObject44 = ObjectFactory.createFromId(context, "ID50DeepSky0,44", date);

        selectedItems.clear();
        selectedItems.add(catalogObject0);
        selectedItems.add(catalogObject1);
        selectedItems.add(catalogObject2);
        selectedItems.add(catalogObject3);
        selectedItems.add(catalogObject4);
        selectedItems.add(catalogObject17);
        selectedItems.add(catalogObject19);
        selectedItems.add(catalogObject20);
        selectedItems.add(catalogObject18);
        selectedItems.add(catalogObject21);
        selectedItems.add(catalogObject22);
        selectedItems.add(catalogObject23);
        selectedItems.add(catalogObject24);
        selectedItems.add(catalogObject25);
        selectedItems.add(deepSkyObject45);
        selectedItems.add(deepSkyObject44);


        sun = new SunBody2();

        moon = new Moon2();
        mercury = new MercuryPlanet();
        venus = new Venus2();
        mars = new MarsPlanet();
        jupiter = new JupiterPlanet();
        earthOrientation = new EarthOrientation();
        uranus = new Uranus();
        neptune = new NeptunePlanet();
        pluto = new PlutoPlanet();

        FeatureFlags featureFlags = FeatureFlags.getInstance(context);

        observationItemOne = (SolarSystemBody) featureFlags.getBody("1");
        observationItemTwo = (SolarSystemBody) featureFlags.getBody("2");
        observationItemThree = (SolarSystemBody) featureFlags.getBody("3");
        observationItemFour = (SolarSystemBody) featureFlags.getBody("4");

        displayItems.clear();
        displayItems.add(moon);
        displayItems.add(mercury);
        displayItems.add(venus);
        displayItems.add(mars);
        displayItems.add(jupiter);
        displayItems.add(earthOrientation);
        displayItems.add(uranus);
        displayItems.add(observationItemOne);
        displayItems.add(observationItemTwo);
        displayItems.add(observationItemThree);
        displayItems.add(observationItemFour);
        itemFactory = new EclipseResult2();
        itemBuilder = new EclipseResult();


        // Cleared and refilled with 15 constellations created by id, in the fixed order below.
        constellationList.clear();
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationOri", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationUMa", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationCru", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationTau", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationGem", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationCnc", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationLeo", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationVir", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationLib", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationSco", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationSgr", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationCap", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationAqr", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationPsc", date));
        constellationList.add(ObjectFactory.createFromId(context, "ID70ConstellationAri", date));
        // extraItems is final and is not cleared here; it is handed to ObjectCoordinatesManager
        // together with the context and date.
        ObjectCoordinatesManager.refreshSkyObjects(context, date, extraItems);


    }
}
