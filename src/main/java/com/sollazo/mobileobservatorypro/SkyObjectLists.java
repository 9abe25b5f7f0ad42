/*
 * Offers three static lists of sky objects through one shared factory instance. One builds
 * satellite objects from the coordinates manager's sample ids and skips any id that fails to
 * construct. The other two return copies of the filtered or the complete satellite list from the
 * satellite file loader. Those two return an empty list when loading throws an IOException or a
 * TleException; other exceptions still propagate.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.util.Log;

import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.planetary.TleException;

import java.io.IOException;
import java.util.List;

public final class SkyObjectLists extends ObjectCollection {
    public static final SkyObjectListFactory factory = new SkyObjectListFactory();

    public static final List<CelestialObject> getPlanets(Context context) {
        return factory.getPlanets(context);
    }

    public static final List<CelestialObject> getFilteredSatellites(Context context) {
        return factory.getFilteredSatellites(context);
    }

    public static final List<CelestialObject> getAllSatellites(Context context) {
        return factory.getAllSatellites(context);
    }

    protected SkyObjectLists() {
        super(null);
    }

    public static final class SkyObjectListFactory {
        private SkyObjectListFactory() {
        }

        /**
         * A failing id is logged and skipped, so the result holds only the ids that built, in
         * sampleIds order. The outer catch turns any other failure into the list gathered so far.
         */
        public final List<CelestialObject> getPlanets(Context context) {
            SkyObjectList celestialObjectCollection = new SkyObjectList();

            try {


                for (int id : ObjectCoordinatesManager.sampleIds) {

                    try {


                        ArtificialSatellite satellite = new ArtificialSatellite(context, id);
                        celestialObjectCollection.add(new ArtificialSatellite2(context, satellite));
                    } catch (Exception e) {
                        Log.d("not found", String.valueOf(id));
                    }

                }


            } catch (Exception e) {
            }
            return celestialObjectCollection.getList();
        }


        public final List<CelestialObject> getFilteredSatellites(Context context) {
            SkyObjectList celestialObjectCollection = new SkyObjectList();
            try {
                // lets the catch below name the loader's undeclared TleException
                if (false) {
                    throw (TleException) null;
                }
                // The loader's list is copied before its contents are returned. An IOException or
                // TleException falls through to the empty list below.
                SkyObjectList list = SatelliteFileLoader.companion.getFiltered(context).copy();
                return list.getList();
            } catch (IOException e) {
            } catch (TleException e2) {
            }
            return celestialObjectCollection.getList();
        }

        public final List<CelestialObject> getAllSatellites(Context context) {
            SkyObjectList celestialObjectCollection = new SkyObjectList();
            try {
                // lets the catch below name the loader's undeclared TleException
                if (false) {
                    throw (TleException) null;
                }
                // Same path as getFilteredSatellites, but it reads the loader's full list instead
                // of the filtered one.
                SkyObjectList list = SatelliteFileLoader.companion.getAll(context).copy();
                return list.getList();
            } catch (IOException e) {
            } catch (TleException e2) {
            }
            return celestialObjectCollection.getList();
        }

    }
}
