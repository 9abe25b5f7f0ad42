/*
 * Selects the objects worth showing tonight from a candidate list, using settings read from the
 * default SharedPreferences. Each key is an ObjectListFilter base key joined with this instance's
 * suffix. filter first keeps objects whose peak value is non-negative and, when the master switch
 * and sub-switches are on, that pass magnitude-range and current-altitude checks. Type mode 1 then
 * also requires isObservable against the sun's current altitude. describe renders the same
 * settings as a readable line, and Companion resets, backs up and restores them under the fixed
 * "tonightsbest" suffix.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.astronomy.SunPositionCache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class TonightsBestFilter extends ObjectListFilter {
    /**
     * Static holder for the preference reset, backup and restore helpers.
     */
    public static final Companion Companion = new Companion();

    /**
     * The suffix selects which preference set this instance reads; only an instance built with
     * "tonightsbest" sees Companion's writes.
     */
    public TonightsBestFilter(String preferenceSuffix) {
        super(preferenceSuffix);
    }

    @Override
    public String describe(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder filterText=new StringBuilder();
        ObjectListFilter.Companion companion = ObjectListFilter.Companion;
        // Defaults here match resetDefaults, so an unset preference reads as the reset state.
        int typeShown = prefs.getInt(companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        boolean magnitudeFilter = prefs.getBoolean(companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean altitudeFilter = prefs.getBoolean(companion.getUseAltitudeKey() + getPreferenceSuffix(), false);
        boolean filterEnabled = prefs.getBoolean(companion.getUseFilterKey() + getPreferenceSuffix(), false);
        if (filterEnabled) {
            // Text appears only with the master switch on and at least one sub-filter set;
            // otherwise the empty string is returned. Type values other than 1 add no phrase but
            // still produce the header.
            if (typeShown != 0 || magnitudeFilter || altitudeFilter) {
                float minMagnitude = prefs.getFloat(companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30.0f);
                float maxMagnitude = prefs.getFloat(companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30.0f);
                float minAltitude = prefs.getFloat(companion.getAltitudeKey() + getPreferenceSuffix(), 30.0f);
                filterText.append(context.getString(R.string.ActiveFilter)).append(": ");
                if (typeShown == 1) {
                    filterText.append(context.getString(R.string.ShowObjectsVisibleNow)).append(" ");
                }
                if (magnitudeFilter) {
                    // A lower bound below -20 counts as unbounded, so the default -30 with max 6.0
                    // yields only the brighter-than-6.0 wording.
                    if (minMagnitude < -20) {
                        filterText.append(context.getString(R.string.ActiveFilterMagnitudeOnlyBrighter, SkyFormatter.formatValue(maxMagnitude, 1)));
                    } else {
                        filterText.append(context.getString(R.string.ActiveFilterMagnitude, SkyFormatter.formatValue(minMagnitude, 1), SkyFormatter.formatValue(maxMagnitude, 1)));
                    }
                    filterText.append(" ");
                }
                if (altitudeFilter) {
                    // Altitude is shown in degrees with no decimals.
                    filterText.append(context.getString(R.string.ActiveFilterAltitude, SkyFormatter.formatDegrees(minAltitude, 0)));
                }
            }
        }
        return filterText.toString();
    }

    @Override
    public List<CelestialObject> filter(Context context, ArrayList<CelestialObject> objects, DatePosition obs) {
        List<CelestialObject> resultList=new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ObjectListFilter.Companion companion = ObjectListFilter.Companion;
        boolean filterEnabled = prefs.getBoolean(companion.getUseFilterKey() + getPreferenceSuffix(), false);
        int typeShown = prefs.getInt(companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        float minVal=-30.0f;
        // getFloat throws ClassCastException when the key holds another type; catching the
        // exception keeps the default.
        try {
            minVal = prefs.getFloat(companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30.0f);
        } catch (Exception e) {
        }
        float maxVal=30.0f;
        try {
            maxVal = prefs.getFloat(ObjectListFilter.Companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30.0f);
        } catch (Exception e) {
        }
        float minAltitude=30.0f;
        try {
            minAltitude = prefs.getFloat(ObjectListFilter.Companion.getAltitudeKey() + getPreferenceSuffix(), 30.0f);
        } catch (Exception e) {
        }
        // Stored in degrees but compared with radian altitudes, so 30 degrees becomes about
        // 0.5236.
        float altitudeFilterRad = (float) Math.toRadians(minAltitude);
        // Sub-filters count only while the master switch is on.
        boolean filterMagnitude = filterEnabled && prefs.getBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean filterAltitude = filterEnabled && prefs.getBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + getPreferenceSuffix(), false);
        // A single buffer, overwritten for each object below and read before the next object
        // replaces it.
        Coordinates coords = new Coordinates();
        RiseSetCalculator calculator = new RiseSetCalculator(obs);
        ArrayList<Double>positionList =new ArrayList<>();
        // Filled once per call and shared by every findPeakValueFromList call, with the same 10
        // passed to both.
        calculator.fillValues(obs, 10, positionList);
        for(CelestialObject obj:objects)
        {
            Coordinates position = obj.getTopocentricEquatorialCoordinates(obs);
            CelestialMath.computePositionFromPoint(obs, position, coords, ObjectCoordinatesManager.fallbackRenderer);
            float peak=calculator.findPeakValueFromList(obj,obs,10,false,positionList);
            float magnitude = obj.getMagnitude();
            double altitude = coords.getAltitude();
            boolean accepted;
            // A negative peak rejects the object whether or not filtering is enabled.
            if (peak>=0) {
                // For example, range -30..30 accepts magnitude 5.2 and rejects 31, while a
                // magnitude of exactly -99 passes any range.
                boolean magnitudeOk = !filterMagnitude || ((magnitude >= minVal && magnitude <= maxVal) || magnitude == -99.0f);
                // The altitude test uses the object's current altitude from coords, not its peak.
                accepted = magnitudeOk && !(filterAltitude && altitude < altitudeFilterRad);
            } else {
                accepted = false;
            }
            if (accepted) {
                resultList.add(obj);
            }
        }
        // With filtering off, only the peak test has been applied.
        if (!filterEnabled) {
            return resultList;
        }
        if (typeShown == 0) {
            return resultList;
        }
        if (typeShown == 1) {
            Coordinates coord=new Coordinates();
            SunPositionCache.Companion sunPositions = SunPositionCache.Companion;
            // The sun's altitude is computed once and passed to isObservable for every remaining
            // object.
            sunPositions.computeSunTopoEqu(obs, coord);
            Coordinates sunCoords=new Coordinates();
            ArrayList<CelestialObject> list=new ArrayList<>();
            CelestialMath.computePositionFromPoint(obs, coord, sunCoords, ObjectCoordinatesManager.fallbackRenderer);
            for(CelestialObject it:resultList) {
                Coordinates position = it.getTopocentricEquatorialCoordinates(obs);
                CelestialMath.computePositionFromPoint(obs, position, coords, ObjectCoordinatesManager.fallbackRenderer);
                it.getMagnitude();
                coords.getAltitude();
                if (it.isObservable(obs, position, sunCoords.getAltitude())) {
                    list.add(it);
                }
            }
            return list;
        } else if (typeShown != 0) {
            return objects;
        }
        return resultList;
    }

    @Override
    public boolean isFilterActive(Context context) {
        // Always reports active; isFilterApplicable reflects the master switch.
        return true;
    }

    @Override
    public boolean isFilterApplicable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ObjectListFilter.Companion.getUseFilterKey() + getPreferenceSuffix(), false);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes the same defaults that describe, filter and backup use as fallbacks.
         */
        public final void resetDefaults(SharedPreferences.Editor editor) {
            ObjectListFilter.Companion companion = ObjectListFilter.Companion;
            editor.putBoolean(companion.getUseFilterKey() + "tonightsbest", false);
            editor.putInt(companion.getFilterTypeKey() + "tonightsbest", 0);
            editor.putBoolean(companion.getUseMagnitudeKey() + "tonightsbest", false);
            editor.putFloat(companion.getMinMagnitudeKey() + "tonightsbest", -30.0f);
            editor.putFloat(companion.getMaxMagnitudeKey() + "tonightsbest", 30.0f);
            editor.putBoolean(companion.getUseAltitudeKey() + "tonightsbest", false);
            editor.putFloat(companion.getAltitudeKey() + "tonightsbest", 30.0f);
        }

        /**
         * Reads fields in exactly the order backup writes them: boolean, int, boolean, float,
         * float, boolean, float. Changing one method without the other misaligns every later
         * field. A short stream makes a read throw IOException before the remaining puts, and the
         * editor is not committed here.
         */
        public final void restore(ObjectInputStream objectInputStream, SharedPreferences.Editor editor, int version, int subVersion) throws IOException {
            ObjectListFilter.Companion companion = ObjectListFilter.Companion;
            editor.putBoolean(companion.getUseFilterKey() + "tonightsbest", objectInputStream.readBoolean());
            editor.putInt(companion.getFilterTypeKey() + "tonightsbest", objectInputStream.readInt());
            editor.putBoolean(companion.getUseMagnitudeKey() + "tonightsbest", objectInputStream.readBoolean());
            editor.putFloat(companion.getMinMagnitudeKey() + "tonightsbest", objectInputStream.readFloat());
            editor.putFloat(companion.getMaxMagnitudeKey() + "tonightsbest", objectInputStream.readFloat());
            editor.putBoolean(companion.getUseAltitudeKey() + "tonightsbest", objectInputStream.readBoolean());
            editor.putFloat(companion.getAltitudeKey() + "tonightsbest", objectInputStream.readFloat());
        }

        /**
         * Writes the stored values, or their defaults when absent, in the order restore reads
         * them.
         */
        public final void backup(ObjectOutputStream objectOutputStream, SharedPreferences sharedPreferences) throws IOException {
            ObjectListFilter.Companion companion = ObjectListFilter.Companion;
            objectOutputStream.writeBoolean(sharedPreferences.getBoolean(companion.getUseFilterKey() + "tonightsbest", false));
            objectOutputStream.writeInt(sharedPreferences.getInt(companion.getFilterTypeKey() + "tonightsbest", 0));
            objectOutputStream.writeBoolean(sharedPreferences.getBoolean(companion.getUseMagnitudeKey() + "tonightsbest", false));
            objectOutputStream.writeFloat(sharedPreferences.getFloat(companion.getMinMagnitudeKey() + "tonightsbest", -30.0f));
            objectOutputStream.writeFloat(sharedPreferences.getFloat(companion.getMaxMagnitudeKey() + "tonightsbest", 30.0f));
            objectOutputStream.writeBoolean(sharedPreferences.getBoolean(companion.getUseAltitudeKey() + "tonightsbest", false));
            objectOutputStream.writeFloat(sharedPreferences.getFloat(companion.getAltitudeKey() + "tonightsbest", 30.0f));
        }
    }
}
