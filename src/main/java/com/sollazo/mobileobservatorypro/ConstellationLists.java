/*
 * Builds lists of celestial objects for a given date and position, each through static methods
 * that fill a fresh SkyObjectList and return its backing list. Each builder draws on up to four
 * sources: the object types and fixed or dynamic objects from ObjectCoordinatesManager, numbered
 * entries from DeepSkyDatabase, stars from StarDatabaseHelper, and constellations created by id
 * through ObjectFactory. buildFullList appends, in order, the same content that
 * buildSkyObjectList, buildDeepSkyList, a star selection and buildConstellationList each produce
 * alone, so the shared number arrays, HD numbers and constellation ids are repeated and must be
 * edited together.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.List;

public class ConstellationLists extends ObjectCollection
{
    /**
     * Result order: the object types minus their first entry, four fixed objects, the dynamic
     * objects, 17 catalogue-0 and 14 catalogue-1 deep-sky objects, the stars of magnitude -20 to
     * 1, three stars by HD number, then 14 constellations.
     */
    public static List<CelestialObject> buildFullList(Context context, DatePosition date)
    {
        final SkyObjectList accessor = new SkyObjectList();

        final ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, date);
        accessor.clear();
        final SkyObjectList skyObjectAccessor = manager.createObjectTypes(context);
        accessor.addList(skyObjectAccessor.getList());
        // Drop the first entry of the list.
        accessor.removeAt(0);
        // Runs on the list as it stands here, holding only the object types; the fixed, dynamic,
        // deep-sky, star and constellation entries are appended afterwards, and buildSkyObjectList
        // makes no such call.
        ObjectCoordinatesManager.refreshSkyObjects(context, date, accessor);

        // Indices 0 to 3 are requested one by one, so exactly four fixed objects are added in that
        // order.
        accessor.add(manager.getFixedObject(0));
        accessor.add(manager.getFixedObject(1));
        accessor.add(manager.getFixedObject(2));
        accessor.add(manager.getFixedObject(3));
        accessor.addAll(manager.getDynamicObjects(10));

        // Numbers looked up in catalogue 0; catalogue 1 uses the array below. Both arrays also
        // appear in buildDeepSkyList and must be kept in step with it.
        final int[] constellationNgcNrPartI = {1, 6, 13, 15, 20, 24, 27, 31, 33, 42, 44,
                45, 51, 57, 87, 101, 104};

        final int[] constellationNgcNrPartII = {14, 41, 63, 65, 77, 80, 85, 91, 92, 94,
                96, 99, 102, 103};

        // Insert the most popular objects.
        final DeepSkyDatabase deepSkyDatabase = DeepSkyDatabase.getInstance(context);

        for (int i = 0; i < constellationNgcNrPartI.length; i++)
        {
            // Catalogue-0 lookups all run before any catalogue-1 lookup, so their objects come
            // first in the list.
            accessor.add(deepSkyDatabase.getObjectByNumber((short) 0, constellationNgcNrPartI[i], date, true));
        }

        for (int i = 0; i < constellationNgcNrPartII.length; i++)
        {
            accessor.add(deepSkyDatabase.getObjectByNumber((short) 1, constellationNgcNrPartII[i], date, true));
        }

        final SkyObjectList lightStarAccessor = new SkyObjectList();
        // Reached through the Kotlin companion object, so the helper is shared rather than created
        // per call.
        final StarDatabaseHelper lightStarDatabase = StarDatabaseHelper.Companion.getInstance(context);
        // Magnitude range -20 to 1 keeps only the brightest stars; buildStarList uses 2 instead.
        lightStarDatabase.loadStarsByMagnitude(null, -20f, 1f, lightStarAccessor);
        // Every star the range query put into the temporary list is appended before the three
        // stars added by HD number.
        accessor.addAll(lightStarAccessor);

        // add 3 stars
        accessor.add(lightStarDatabase.getStarByHd(183912, date));
        // The same three HD numbers are used in buildStarList.
        accessor.add(lightStarDatabase.getStarByHd(116656, date));
        accessor.add(lightStarDatabase.getStarByHd(19356, date));

        // add 14 constellations
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationOri", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationUMa", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationUMi", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationCru", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationTau", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationGem", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationLeo", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationSco", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationSgr", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationCas", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationCen", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationCrB", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationCyg", date));
        accessor.add(ObjectFactory.createFromId(context, "ID70ConstellationLyr", date));

        return accessor.getList();
    }

    /**
     * Returns only the 14 constellations, created by id for the given date in a fixed order
     * starting with Ori and ending with Lyr.
     */
    public static List<CelestialObject> buildConstellationList(Context context, DatePosition date)
    {
        final SkyObjectList list = new SkyObjectList();
        // The returned manager is not kept; the call comes before the objects are created, as in
        // every other builder here.
        ObjectCoordinatesManager.getInstance(context, date);
        list.clear();

        // add 14 constellations
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationOri", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationUMa", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationUMi", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationCru", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationTau", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationGem", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationLeo", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationSco", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationSgr", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationCas", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationCen", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationCrB", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationCyg", date));
        list.add(ObjectFactory.createFromId(context, "ID70ConstellationLyr", date));

        return list.getList();
    }

    /**
     * The 31 deep-sky objects from the two catalogues.
     */
    public static List<CelestialObject> buildDeepSkyList(Context context, DatePosition date)
    {
        // Like every builder here, fills its own new list, so each call returns a separate result.
        final SkyObjectList list = new SkyObjectList();
        ObjectCoordinatesManager.getInstance(context, date);
        list.clear();

        // Same numbers as in buildFullList; changing one copy and not the other makes the two
        // lists hold different objects.
        final int[] constellationNgcNrPartI = {1, 6, 13, 15, 20, 24, 27, 31, 33, 42, 44,
                45, 51, 57, 87, 101, 104};

        final int[] constellationNgcNrPartII = {14, 41, 63, 65, 77, 80, 85, 91, 92, 94,
                96, 99, 102, 103};

        // Insert the most popular objects.
        final DeepSkyDatabase deepSkyDatabase = DeepSkyDatabase.getInstance(context);

        for (int i = 0; i < constellationNgcNrPartI.length; i++)
        {
            list.add(deepSkyDatabase.getObjectByNumber((short) 0, constellationNgcNrPartI[i], date, true));
        }

        for (int i = 0; i < constellationNgcNrPartII.length; i++)
        {
            // Catalogue 1 is passed as a short, just as catalogue 0 is in the loop above.
            list.add(deepSkyDatabase.getObjectByNumber((short) 1, constellationNgcNrPartII[i], date, true));
        }

        return list.getList();
    }

    /**
     * Same opening as buildFullList, the object types minus their first entry plus four fixed and
     * the dynamic objects, but without the refreshSkyObjects call or any deep-sky, star or
     * constellation entries.
     */
    public static List<CelestialObject> buildSkyObjectList(Context context, DatePosition date)
    {
        final SkyObjectList accessor = new SkyObjectList();

        final ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, date);
        accessor.clear();
        final SkyObjectList skyObjectAccessor = manager.createObjectTypes(context);
        accessor.addList(skyObjectAccessor.getList());
        // Drop the first entry of the list.
        accessor.removeAt(0);

        accessor.add(manager.getFixedObject(0));
        accessor.add(manager.getFixedObject(1));
        accessor.add(manager.getFixedObject(2));
        accessor.add(manager.getFixedObject(3));

        // Passes the same argument 10 as buildFullList, so both lists get the same dynamic-object
        // request.
        accessor.addAll(manager.getDynamicObjects(10));

        return accessor.getList();
    }

    /**
     * Upper magnitude bound 2 instead of the 1 used in buildFullList, so stars up to one magnitude
     * fainter are also included.
     */
    public static List<CelestialObject> buildStarList(Context context, DatePosition date)
    {
        final SkyObjectList accessor = new SkyObjectList();
        ObjectCoordinatesManager.getInstance(context, date);
        final StarDatabaseHelper lightStarDatabase = StarDatabaseHelper.Companion.getInstance(context);
        accessor.clear();

        final SkyObjectList lightStarAccessor = new SkyObjectList();
        lightStarDatabase.loadStarsByMagnitude(null, -20f, 2f, lightStarAccessor);
        accessor.addAll(lightStarAccessor);

        accessor.add(lightStarDatabase.getStarByHd(183912, date));
        accessor.add(lightStarDatabase.getStarByHd(116656, date));
        accessor.add(lightStarDatabase.getStarByHd(19356, date));

        // The HD numbers come from the static ObjectCoordinatesManager.mapIds field, so this list
        // changes with that field's contents.
        accessor.addAll(lightStarDatabase.getStarsByHdNumbers(ObjectCoordinatesManager.mapIds, date));
        return accessor.getList();
    }

    /**
     * All builders are static; the constructor passes null to ObjectCollection and, being
     * protected, only subclasses or code in this package can call it.
     */
    protected ConstellationLists()
    {
        super(null);
    }
}
