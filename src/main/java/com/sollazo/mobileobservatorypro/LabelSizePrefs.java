/*
 * Keeps three label scale factors, for objects, constellations and directions, as static state,
 * and moves them between preferences and a backup stream. loadLabelSizes refreshes the statics
 * from shared preferences, and the scale methods multiply by them. Reset and restore only stage
 * values in an editor, so the statics change only after the caller commits and loadLabelSizes runs
 * again.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.sollazo.skyview.SliderSetting;

public class LabelSizePrefs {
    /**
     * Defaults of 1.0 leave sizes unchanged until loadLabelSizes runs.
     */
    static private float objectLabelScale = 1.0f;
    static private float constellationLabelScale = 1.0f;
    static private float directionLabelScale = 1.0f;

    static public void resetLabelSizes(SharedPreferences.Editor editor) {
        editor.putFloat(SliderSetting.LabelSizeObjects.getKey(), 1.0f);
        editor.putFloat(SliderSetting.LabelSizeConstellations.getKey(), 1.0f);
        editor.putFloat(SliderSetting.LabelSizeDirections.getKey(), 1.0f);
    }

    public static float scaleObjectLabel(float size) {
		// E.g. a scale of 1.5 turns size 12 into 18.
		return objectLabelScale * size;
	}

	public static float scaleConstellationLabel(float size) {
		return constellationLabelScale * size;
	}

    public static float scaleDirectionLabel(float size) {
        return directionLabelScale * size;
    }

    /**
     * Reads the three floats in the order saveLabelSizes writes them: objects, constellations,
     * directions.
     */
    public static void restoreLabelSizes(ObjectInputStream ois, SharedPreferences.Editor editor, int importVersion, int version) throws IOException {
        // load label sizes
        editor.putFloat(SliderSetting.LabelSizeObjects.getKey(), ois.readFloat());
        editor.putFloat(SliderSetting.LabelSizeConstellations.getKey(), ois.readFloat());
        editor.putFloat(SliderSetting.LabelSizeDirections.getKey(), ois.readFloat());
    }

    public static void saveLabelSizes(ObjectOutputStream oos, SharedPreferences preferences) throws IOException {
        // A missing preference is written as 1.0.
        oos.writeFloat(preferences.getFloat(SliderSetting.LabelSizeObjects.getKey(), 1.0f));
        oos.writeFloat(preferences.getFloat(SliderSetting.LabelSizeConstellations.getKey(), 1.0f));
        oos.writeFloat(preferences.getFloat(SliderSetting.LabelSizeDirections.getKey(), 1.0f));
    }

    public static void loadLabelSizes(Context context, SliderSetting objectEditPreference,
                                      SliderSetting constellationEditPreference,
                                      SliderSetting directionEditPreference) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        objectLabelScale = preferences.getFloat(objectEditPreference.getKey(), 1.0f);
        constellationLabelScale = preferences.getFloat(constellationEditPreference.getKey(), 1.0f);
        directionLabelScale = preferences.getFloat(directionEditPreference.getKey(), 1.0f);
    }
}
