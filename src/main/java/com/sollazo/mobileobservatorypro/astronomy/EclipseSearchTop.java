/*
 * Picks at most ten sky objects from a candidate list, creating each one for the settings date.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.ArrayList;
import java.util.Collections;

public class EclipseSearchTop extends ObjectPicker {
    public EclipseSearchTop(Context context, float maxMagnitude, DatePositionModel settings) {
        super(context, maxMagnitude, settings);
    }

    @Override
    protected SkyObjectList selectCandidates(float[] location, ArrayList<Candidate> allCandidates) {
        BrightnessComparator comparator = new BrightnessComparator();

        SkyObjectList top = new SkyObjectList();
        // Collections.sort reorders allCandidates in place, so the caller sees the new order.
        Collections.sort(allCandidates, comparator);

        // If there are fewer than ten candidates all are kept, and an empty list gives an empty
        // result.
        int numCandidates = Math.min(10, allCandidates.size());
        for(int i = 0; i < numCandidates; i++) {
            top.add(ObjectFactory.createFromId(context, allCandidates.get(i).name, settings.getDateTime()));
        }

        return top;
    }
}
