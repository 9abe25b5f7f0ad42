/*
 * Abstract base for filters over lists of celestial objects: a subclass filters a list for a date
 * and position, reports whether it is switched on and whether it applies, and describes itself.
 * Each filter carries a preference suffix given at construction. The class also exposes the
 * preference keys of the shared filter settings through static getters that forward to a Companion
 * holding the same accessors; the keys are read once from the setting enums when the class
 * initializes.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.skyview.BooleanSetting;
import com.sollazo.skyview.SliderSetting;
import com.sollazo.skyview.SpinnerPreference;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListFilter {
    public static final Companion Companion = new Companion();

    public abstract List<CelestialObject> filter(Context context, ArrayList<CelestialObject> objects, DatePosition dateTime);

    public abstract boolean isFilterActive(Context context);

    public abstract boolean isFilterApplicable(Context context);

    public abstract String describe(Context context);

    public final String getPreferenceSuffix() {
        return this.preferenceSuffix;
    }

    public ObjectListFilter(String preferenceSuffix) {
        this.preferenceSuffix = preferenceSuffix;
    }
    /**
     * Assigned only in the constructor and exposed read-only through getPreferenceSuffix.
     */
    private String preferenceSuffix;

    public static final String getAltitudeKey() {
        return Companion.getAltitudeKey();
    }

    public static final String getMinMagnitudeKey() {
        return Companion.getMinMagnitudeKey();
    }

    public static final String getMaxMagnitudeKey() {
        return Companion.getMaxMagnitudeKey();
    }

    public static final String getFilterTypeKey() {
        return Companion.getFilterTypeKey();
    }

    public static final String getUseAltitudeKey() {
        return Companion.getUseAltitudeKey();
    }

    public static final String getUseFilterKey() {
        return Companion.getUseFilterKey();
    }

    public static final String getUseMagnitudeKey() {
        return Companion.getUseMagnitudeKey();
    }

    /**
     * Static initializers run in textual order, so Companion is created before these keys are set;
     * its getters read the fields at call time, so they return the keys once class initialization
     * has finished.
     */
    private static final String useFilterKey = BooleanSetting.UseFilterObjectList.getKey();
    private static final String filterTypeKey = SpinnerPreference.ObjectListFilterType.getPreferenceKey();
    private static final String useMagnitudeKey = BooleanSetting.UseFilterObjectListMagnitude.getKey();
    private static final String minMagnitudeKey = SliderSetting.ObjectListFilterMinMagnitude.getKey();
    private static final String maxMagnitudeKey = SliderSetting.ObjectListFilterMaxMagnitude.getKey();
    private static final String useAltitudeKey = BooleanSetting.UseFilterObjectListAltitude.getKey();
    private static final String altitudeKey = SliderSetting.ObjectListFilterAltitude.getKey();

    /**
     * Offers the same key getters as instance methods; its private constructor leaves the
     * Companion field as its single instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getUseFilterKey() {
            return useFilterKey;
        }

        public final String getFilterTypeKey() {
            return filterTypeKey;
        }

        public final String getUseMagnitudeKey() {
            return useMagnitudeKey;
        }

        public final String getMinMagnitudeKey() {
            return minMagnitudeKey;
        }

        public final String getMaxMagnitudeKey() {
            return maxMagnitudeKey;
        }

        public final String getUseAltitudeKey() {
            return useAltitudeKey;
        }

        public final String getAltitudeKey() {
            return altitudeKey;
        }
    }
}
