/*
 * Fixed table from integer codes 1–6 to VariableStarType values, built once when the class loads
 * and reached through the static getter or the companion lookup object. getVariableType falls back
 * to Unknown for any code not in the table.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VariableStarTypes {
    public static final VariableStarTypeLookup companion = new VariableStarTypeLookup(null);
    private static final HashMap<Integer, VariableStarType> variableTypes = MapsKt.hashMapOf(TuplesKt.to(1, VariableStarType.EruptiveVariable), TuplesKt.to(2, VariableStarType.PulsatingVariable), TuplesKt.to(3, VariableStarType.RotatingVariable), TuplesKt.to(4, VariableStarType.CataclysmicVariable), TuplesKt.to(5, VariableStarType.EclipsingVariable), TuplesKt.to(6, VariableStarType.XRayVariable));

    /**
     * Returns the shared static map itself, so a change made through it is seen by every later
     * lookup.
     */
    public static final HashMap getVariableTypes() {
        return variableTypes;
    }

    public static final class VariableStarTypeLookup {
        private VariableStarTypeLookup() {
        }

        public VariableStarTypeLookup(DefaultConstructorMarker defaults) {
            this();
        }

        public final HashMap<Integer, VariableStarType> getVariableTypes() {
            return VariableStarTypes.getVariableTypes();
        }

        public final VariableStarType getVariableType(int code) {
            // Example: 3 gives RotatingVariable; 0 or 7 gives Unknown.
            if (getVariableTypes().containsKey(code)) {
                return (VariableStarType) getVariableTypes().get(code);
            }
            return VariableStarType.Unknown;
        }
    }
}
