/*
 * Reads comets from the Comets table of an existing SQLite file and turns each row into a Comet
 * with a single set of orbital elements. Three entry points share the same fifteen-column SELECT
 * and the same row conversion. searchComets runs a prefix search and hands the results to a
 * GroupedObjectAdapter. getAllComets loads every row, and getComet loads one row by ID. All three
 * open the database through the shared helper instance and close it after reading.
 */
package com.sollazo.mobileobservatorypro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatorypro.astronomy.Comet;
import com.sollazo.mobileobservatorypro.astronomy.Comet2;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;
import com.sollazo.mobileobservatorypro.astronomy.OrbitalElements;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.tools.GroupedObjectAdapter;

import java.util.ArrayList;
import java.util.List;

public class CometDatabase extends SQLiteOpenHelper {
    /**
     * Single process-wide helper, created lazily by getInstance.
     */
    private static CometDatabase instance;

    private CometDatabase(Context context) {
        super(context, "minor_planets.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The application context
     * is kept so that the singleton does not hold on to the caller's Activity or other short-lived
     * context.
     */
    public static synchronized CometDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CometDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Walks the cursor from its first row to the end, expecting the column order of the SELECT in
     * searchComets. For each row it appends a Comet2 wrapping a Comet to the given list; an empty
     * cursor adds nothing.
     */
    private void readComets(SkyObjectList skyObjectList, Cursor cursor) {
        SkyObjectList list = skyObjectList == null ? new SkyObjectList() : skyObjectList;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            String designation = cursor.getString(1);
            String name = cursor.getString(2);
            String orbitType = cursor.getString(3);
            int year = cursor.getInt(4);
            int month = cursor.getInt(5);
            float day = cursor.getFloat(6);
            float m0 = cursor.getFloat(7);
            float w = cursor.getFloat(8);
            float n = cursor.getFloat(9);
            float i = cursor.getFloat(10);
            float e = cursor.getFloat(11);
            float q = cursor.getFloat(12);
            float magAbs = cursor.getFloat(13);
            float magSlope = cursor.getFloat(14);
            String str = name;
            // Append the designation unless the name already contains it
            if (!str.contains(designation)) {
                str = str + " " + designation;
            }
            List orbitalElements = new ArrayList();
            // Month is passed as stored plus one, so a stored 0 reaches OrbitalElements as 1. The
            // four angle columns (Incl, Perihelion, Node, M0) go through Math.toRadians, so 90
            // becomes about 1.5708, while q and e pass unchanged.
            orbitalElements.add(new OrbitalElements(orbitType, year, month + 1, day, q, e, (float) Math.toRadians(i), (float) Math.toRadians(w), (float) Math.toRadians(n), (float) Math.toRadians(m0)));
            list.add(new Comet2(new Comet(id, designation, str, orbitalElements, magAbs, magSlope)));
            cursor.moveToNext();
        }
    }

    /**
     * Returns without querying when FeatureFlags.isEnabled reports false for the context. An empty
     * pattern runs no query either, so in both cases the adapter receives no group.
     */
    public void searchComets(String pattern, GroupedObjectAdapter adapter, Context context) {
        if (!FeatureFlags.isEnabled(context)) {
            return;
        }
        SQLiteDatabase db = getReadableDatabase();
        SkyObjectList skyObjectList = new SkyObjectList();
        if (!pattern.isEmpty()) {
            try {
                // The LIKE arguments match IDs, names and designations that start with the
                // pattern, plus names that have the pattern right after a slash, so "Halley" also
                // finds a name such as "1P/Halley". Rows are sorted by whether Name equals the
                // pattern, then by whether it starts with it, and at most 50 come back.
                Cursor cursor = db.rawQuery("SELECT ID, Designation, Name, OrbitType, Year, Month, Day, M0, Perihelion, Node, Incl, e, q, magAbs, magSlope FROM Comets WHERE ID LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR Designation LIKE ?  ORDER BY Name =?, Name LIKE ? LIMIT 50;",
                        new String[]{pattern + "%", pattern + "%", "%/" + pattern + "%", pattern + "%", pattern, pattern + "%"});
                readComets(skyObjectList, cursor);
                cursor.close();
                adapter.addGroup(ObjectType.Comet, skyObjectList.getList());
            } catch (Exception e) {
            }
            // Any exception from the query or the conversion is dropped, so the adapter gets no
            // comet group, but the database is still closed here.
            db.close();
        }
    }

    /**
     * Sizes the list from a count(*) query, then converts every row the same way as readComets,
     * but into plain Comet objects without the Comet2 wrapper. If anything throws, the stack trace
     * is printed and the rows read so far are returned, or null when the count query itself
     * failed.
     */
    public ArrayList<Comet> getAllComets() {
        ArrayList<Comet> comets = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT count(*) FROM Comets;", null);
            cursor.moveToFirst();
            comets = new ArrayList(cursor.getInt(0));
            cursor = db.rawQuery("SELECT ID, Designation, Name, OrbitType, Year, Month, Day, M0, Perihelion, Node, Incl, e, q, magAbs, magSlope FROM Comets;", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(0);
                String designation = cursor.getString(1);
                String name = cursor.getString(2);
                String orbitType = cursor.getString(3);
                int year = cursor.getInt(4);
                int month = cursor.getInt(5);
                float day = cursor.getFloat(6);
                float m0 = cursor.getFloat(7);
                float w = cursor.getFloat(8);
                float n = cursor.getFloat(9);
                float i = cursor.getFloat(10);
                float e = cursor.getFloat(11);
                float q = cursor.getFloat(12);
                float magAbs = cursor.getFloat(13);
                float magSlope = cursor.getFloat(14);
                List orbitalElements = new ArrayList(1);
                orbitalElements.add(new OrbitalElements(orbitType, year, month + 1, day, q, e, (float) Math.toRadians(i), (float) Math.toRadians(w), (float) Math.toRadians(n), (float) Math.toRadians(m0)));
                String str = name;
                if (!str.contains(designation)) {
                    str = str + " " + designation;
                }
                comets.add(new Comet(id, designation, str, orbitalElements, magAbs, magSlope));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        db.close();
        return comets;
    }

    /**
     * Reads the rows whose ID equals cometId. If several match, the last one read wins, and null
     * is returned when none match. Unlike getAllComets and searchComets, it catches no exceptions.
     */
    public Comet getComet(String cometId) {
        Comet comet = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID, Designation, Name, OrbitType, Year, Month, Day, M0, Perihelion, Node, Incl, e, q, magAbs, magSlope FROM Comets WHERE ID=?;", new String[]{cometId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            String designation = cursor.getString(1);
            String name = cursor.getString(2);
            String orbitType = cursor.getString(3);
            int year = cursor.getInt(4);
            int month = cursor.getInt(5);
            float day = cursor.getFloat(6);
            float m0 = cursor.getFloat(7);
            float w = cursor.getFloat(8);
            float n = cursor.getFloat(9);
            float i = cursor.getFloat(10);
            float e = cursor.getFloat(11);
            float q = cursor.getFloat(12);
            float magAbs = cursor.getFloat(13);
            float magSlope = cursor.getFloat(14);
            String str = name;
            if (!str.contains(designation)) {
                str = str + " " + designation;
            }
            List orbitalElements = new ArrayList();
            orbitalElements.add(new OrbitalElements(orbitType, year, month + 1, day, q, e, (float) Math.toRadians(i), (float) Math.toRadians(w), (float) Math.toRadians(n), (float) Math.toRadians(m0)));
            comet = new Comet(id, designation, str, orbitalElements, magAbs, magSlope);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return comet;
    }

    /**
     * Creates no tables and performs no upgrade at version 1, so every query relies on the Comets
     * table already being present in minor_planets.db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
