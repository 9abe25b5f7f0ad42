/*
 * Keeps solar-system positions in step with the current date and orders the renderers for drawing.
 * update copies the date in, derives local sidereal time and hands it to the model, and refreshes
 * the sun/moon positions on every call. The minor planets and comets are refreshed only when their
 * throttles allow it. It then sets the model's centre from the solar-system array and sorts the
 * given renderer list in place. All of this goes through the ObjectCoordinatesManager instance
 * obtained at construction.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CometTable;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanetList;
import com.sollazo.mobileobservatorypro.astronomy.PlanetList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class SolarSystemDrawer {

   private final DatePositionModel model;
    private final ArrayList<Integer> sortedIndices;
    /**
     * Update throttles keyed by layer name, filled in initLayers; updateComets and
     * updateMinorPlanets read the Comets and MinorPlanets entries.
     */
    private final HashMap<String, UpdateThrottle> layers;
    private boolean locationAvailable;
    private final Context context;
   private ObjectCoordinatesManager solarSystem;
    private float timeValue;
    private boolean enabled;
    public DatePosition datePosition;

    public SolarSystemDrawer(Context context, DatePositionModel model) {
        this.context = context;
        this.model = model;
        this.sortedIndices = new ArrayList<>();
        this.layers = new HashMap<>();
        this.solarSystem = ObjectCoordinatesManager.getInstance(context, model.getDateTime());
        this.initLayers();
        this.datePosition = new DatePosition();
    }


    /**
     * Sorts a copy by sun angle, largest first, then writes it back into the same list, so callers
     * holding the list see the new order; comparing negated values gives the descending order.
     */
    private final void sortByDistance(ArrayList<SolarObjectRenderer> list) {
        // Descending order of sun angle
        final Iterator<SolarObjectRenderer> sortedList = CollectionsKt.sortedWith(list, new Comparator<SolarObjectRenderer>() {

            @Override
            public final int compare(SolarObjectRenderer a, SolarObjectRenderer b) {
                return ComparisonsKt.compareValues(-a.getSunAngle(), -b.getSunAngle());
            }
        }).iterator();
        int index = 0;

        while(sortedList.hasNext()) {
            SolarObjectRenderer renderer = sortedList.next();
            list.set(index, renderer);
            ++index;
        }

    }


    /**
     * Runs only when the Comets throttle allows it, the feature flag is on and the comet table
     * reports ready; otherwise the previous comet positions are left as they are.
     */
    public final void updateComets() {
        UpdateThrottle throttle = this.layers.get("Comets");
        if (throttle.shouldUpdate(this.datePosition)) {
            // The flag result is stored and refreshed only when the throttle lets this check run.
            this.locationAvailable = FeatureFlags.isEnabled(this.context);
            if (this.locationAvailable) {
                ObjectCoordinatesManager manager = this.solarSystem;
                if (manager.cometArray.isReady()) {
                    manager = this.solarSystem;
                    CometTable comets = manager.cometArray;
                    comets.computePositions(this.datePosition);
                }
            }
        }

    }

    /**
     * Same gating as updateComets, using the MinorPlanets throttle and the minor-planet list.
     */
    public final void updateMinorPlanets() {
        UpdateThrottle throttle = this.layers.get("MinorPlanets");
        if (throttle.shouldUpdate(this.datePosition)) {
            this.locationAvailable = FeatureFlags.isEnabled(this.context);
            if (this.locationAvailable) {
                ObjectCoordinatesManager manager = this.solarSystem;
                if (manager.minorPlanetArray.isReady()) {
                    manager = this.solarSystem;
                    MinorPlanetList minorPlanets = manager.minorPlanetArray;
                    minorPlanets.updatePositions(this.datePosition);
                }
            }
        }

    }

    /**
     * Takes local sidereal time for the current date position and passes it to the model through
     * setDistanceScale; getTime returns the same value.
     */
    protected final void updateTime() {
        DatePosition position = this.datePosition;
        this.timeValue = (float)CelestialMath.getLocalSiderealTime(position);
        this.model.setDistanceScale(this.timeValue);
    }

    public final void updateEphemeris() {
        ObjectCoordinatesManager manager = this.solarSystem;
        PlanetList planets = manager.sunMoonArray;
        planets.updatePositions(this.datePosition);
    }

    public final DatePosition getDatePosition() {
        return this.datePosition;
    }

    public final float getTime() {
        return this.timeValue;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The date must be copied in first, since every later step reads this.datePosition; the list
     * is sorted last.
     */
    public final void update(DatePosition datePosition, ArrayList<SolarObjectRenderer> openGLSolarSystemObjectsSorted) {
        datePosition.copyTo(this.datePosition);
        this.updateTime();
        this.updateLayers();
        this.sortByDistance(openGLSolarSystemObjectsSorted);
    }

    /**
     * Calls reset on every registered throttle.
     */
    public final void resetLayers() {
        Iterator<UpdateThrottle> iterator = this.layers.values().iterator();

        while(iterator.hasNext()) {
            UpdateThrottle throttle = iterator.next();
            throttle.reset();
        }

    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Registers five throttles; calling it again replaces each with a fresh one, dropping any
     * state it held.
     */
    public final void initLayers() {
        this.layers.put("SolarSystemObjects", new UpdateThrottle(0.0f));
        this.layers.put("InnerSolarSystem", new UpdateThrottle(0.0f));
        this.layers.put("MinorPlanets", new UpdateThrottle(1.0f));
        this.layers.put("Comets", new UpdateThrottle(1.0f));
        this.layers.put("ArtificialSatellites", new UpdateThrottle(0.05f));
    }

    /**
     * Sun and moon positions are refreshed on every call, unlike the throttled minor planets and
     * comets.
     */
    public final void updateLayers() {
        this.updateEphemeris();
        this.updateMinorPlanets();
        this.updateComets();
        DatePositionModel positionModel = this.model;
        ObjectCoordinatesManager manager = this.solarSystem;
        positionModel.setCenterFromPoint(manager.solarSystemArray);
    }
}
