/*
 * Each enum constant describes one settings row: title and subtitle string resources and, for
 * slider rows, a SharedPreferences key with a minimum, maximum and default float. createView
 * inflates a slider layout and maps a 1000-step seek bar onto the stored value. It writes user
 * moves back clamped to the range, then registers the constant as a preference listener so that
 * later writes to its key re-sync the view through onDismiss. The inflated view and preferences
 * live in fields of the enum constant itself, so createView must run before onDismiss or
 * onSharedPreferenceChanged reads them. Telrad circle constants use a quadratic progress mapping
 * and display twice the stored value as an angle.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;

import java.util.Objects;

/**
 * The constants are singletons, so one constant backs at most one live view at a time; a second
 * createView call replaces the stored view and preferences for every caller of that constant.
 */
public enum SliderSetting implements SettingsSection, SharedPreferences.OnSharedPreferenceChangeListener {
    //                                             Title Resource-Id                       Description Resource-Id                                    Key                                               Min     Max    Default
    RelativeStarSize                             (R.string.PreferenceStarSize,            R.string.PreferenceStarSizeDescription,              "RelativeStarSize",                               0.3f,   3f,    1f),
    /**
     * Constants ending in Zenith reuse the same resources, range and default as their partner but
     * store under their own key, so the two values are saved and read independently.
     */
    RelativeStarSizeZenith                       (R.string.PreferenceStarSize,            R.string.PreferenceStarSizeDescription,              "RelativeStarSizeZenith",                         0.3f,   3f,    1f),
    AbsoluteStarSize                             (R.string.PreferenceAbsoluteStarSize,    R.string.PreferenceAbsoluteStarSizeDescription,      "AbsoluteStarSize",                               0.1f,   2f,    1f),
    AbsoluteStarSizeZenith                       (R.string.PreferenceAbsoluteStarSize,    R.string.PreferenceAbsoluteStarSizeDescription,      "AbsoluteStarSizeZenith",                         0.1f,   2f,    1f),
    StarFieldDepth                               (R.string.PreferenceStarFieldDepth,      R.string.PreferenceStarFieldDepthDescription,        "StarFieldDepth",                                 -3f,    3f,    0f),
    StarFieldDepthZenith                         (R.string.PreferenceStarFieldDepth,      R.string.PreferenceStarFieldDepthDescription,        "StarFieldDepthZenith",                           -3f,    3f,    0f),
    ObserverElevation                            (R.string.PreferenceObserverAltitude,    R.string.PreferenceObserverAltitudeDescription,      "ObserverElevation",                              0f,     5000f, 0f),
    ObserverElevationZenith                      (R.string.PreferenceObserverAltitude,    R.string.PreferenceObserverAltitudeDescription,      "ObserverElevationZenith",                        0f,     5000f, 0f),
    ConstellationLinesAlpha                      (R.string.PreferenceConstellationLinesAlpha,            R.string.PreferenceConstellationLinesAlphaDescription, "ConstellationLinesAlpha",                       0f,     255f, 100f),
    ConstellationLinesAlphaZenith                (R.string.PreferenceConstellationLinesAlpha,            R.string.PreferenceConstellationLinesAlphaDescription, "ConstellationLinesAlphaZenith",                0f,     255f, 100f),
    LabelsAlpha                                  (R.string.PreferenceLabelsAlpha,            R.string.PreferenceLabelsAlphaDescription,           "LabelsAlpha",                       0f,     255f, 100f),
    LabelsAlphaZenith                            (R.string.PreferenceLabelsAlpha,            R.string.PreferenceLabelsAlphaDescription,           "LabelsAlphaZenith",                0f,     255f, 100f),
    /**
     * Two-argument constants get no key and a hidden slider, so their rows show only text and an
     * optional cancel button.
     */
    LabelSize                                    (R.string.FontSizeLabels,      R.string.FontSizeLabelsDescription),
    LabelSizeZenith                              (R.string.FontSizeLabels,      R.string.FontSizeLabelsDescription),
    Brightness                                   (R.string.Brightness,    R.string.BrightnessDescription),
    Atmosphere                                   (R.string.Atmosphere,    R.string.AtmosphereDescription),
    AtmosphereZenith                             (R.string.Atmosphere,    R.string.AtmosphereDescription),
    DisplaySettings                              (R.string.DisplaySettings,        R.string.EmptyString),
    ConstellationLines                           (R.string.ShowConstellationLines, R.string.EmptyString),
    ConstellationArts                            (R.string.Constellations, R.string.EmptyString),
    Labels                                       (R.string.LabelSettings,          R.string.EmptyString),
    BrightnessZenith                             (R.string.Brightness,            R.string.BrightnessDescription),
    LabelSizeObjects                             (R.string.FontSizeLabelsObjects,      R.string.FontSizeLabelsDescription,                    "LabelSizeObjects",               0.3f,   2f,    1f),
    LabelSizeObjectsZenith                       (R.string.FontSizeLabelsObjects,      R.string.FontSizeLabelsDescription,                    "LabelSizeObjectsZenith",               0.3f,   2f,    1f),
    LabelSizeConstellations                      (R.string.FontSizeLabelsConstellations,      R.string.FontSizeLabelsDescription,                    "LabelSizeConstellations",               0.3f,   2f,    1f),
    LabelSizeConstellationsZenith                (R.string.FontSizeLabelsConstellations,      R.string.FontSizeLabelsDescription,                    "LabelSizeConstellationsZenith",               0.3f,   2f,    1f),
    LabelSizeDirections                          (R.string.FontSizeLabelsDirections,      R.string.FontSizeLabelsDescription,                    "LabelSizeDirections",               0.3f,   2f,    1f),
    LabelSizeDirectionsZenith                    (R.string.FontSizeLabelsDirections,      R.string.FontSizeLabelsDescription,                    "LabelSizeDirectionsZenith",               0.3f,   2f,    1f),
    HazeBrightness                               (R.string.PreferenceHazeBrightness,            R.string.PreferenceHazeBrightnessDescription,           "HazeBrightness",               0f,     100f, 25f),
    HazeBrightnessZenith                         (R.string.PreferenceHazeBrightness,            R.string.PreferenceHazeBrightnessDescription,           "HazeBrightnessZenith",               0f,     100f, 25f),
    MilkyWayBrightness                           (R.string.PreferenceMilkyWayBrightness,            R.string.PreferenceMilkyWayBrightnessDescription, "MilkyWayBrightness",               0f,     100f, 50f),
    MilkyWayBrightnessZenith                     (R.string.PreferenceMilkyWayBrightness,            R.string.PreferenceMilkyWayBrightnessDescription, "MilkyWayBrightnessZenith",               0f,     100f, 50f),
    ConstellationArtsBrightness                  (R.string.PreferenceConstellationArtsBrightness,            R.string.PreferenceConstellationArtsBrightnessDescription,           "ConstellationArtsBrightness",                0f,     255f, 100f),
    ConstellationArtsBrightnessZenith            (R.string.PreferenceConstellationArtsBrightness,            R.string.PreferenceConstellationArtsBrightnessDescription,           "ConstellationArtsBrightnessZenith",                0f,     255f, 100f),
    /**
     * The stored key carries a Preference prefix and so differs from the constant name; code that
     * needs the preference must use getKey rather than name().
     */
    ExposureCompensation                         (R.string.PreferenceExposureCompensation,          R.string.PreferenceExposureCompensationnDescription,            "PreferenceExposureCompensation",             -1f,     1f, 0f),
    ExposureCompensationZenith                   (R.string.PreferenceExposureCompensation,          R.string.PreferenceExposureCompensationnDescription,            "PreferenceExposureCompensationZenith",             -1f,     1f, 0f),
    LightPollution                               (R.string.PreferenceLightPollution,                R.string.PreferenceLightPollutionDescription, "LightPollution",               0f,     10f, 0f),
    LightPollutionZenith                         (R.string.PreferenceLightPollution,                R.string.PreferenceLightPollutionDescription, "LightPollutionZenith",               0f,     10f, 0f),
    /**
     * The key string is GeneralFontSizeNew, not the constant name, so getKey is the only reliable
     * way to find its stored value.
     */
    GeneralFontSize                              (R.string.FontSizeLabels,                R.string.FontSizeLabels,                "GeneralFontSizeNew",                             0.3f,   2f,    1f),
    Landscape                                    (R.string.ShowLandscapeAtmosphere,       R.string.ShowLandscapeAtmosphereDescription),
    MilkyWayImage                                (R.string.ShowMilkyWay,                  R.string.ShowMilkyWayDescription),
    Telrad                                       (R.string.TelradPreferenceTitle,         R.string.TelradPreferenceDescription),
    /**
     * Values are displayed doubled, so the default of .5 is formatted as an angle of 1.0 and the
     * top of the range as an angle of 10.
     */
    TelradCircle1                                (R.string.Telrad1,                       R.string.Telrad1,                    "TelradCircle1",                                  0.001f, 5f,    .5f),
    TelradCircle2                                (R.string.Telrad2,                       R.string.Telrad2,                    "TelradCircle2",                                  0.001f, 5f,    1f),
    TelradCircle3                                (R.string.Telrad3,                       R.string.Telrad3,                    "TelradCircle3",                                  0.001f, 5f,    2f),
    TelradCircle1Augmented                       (R.string.Telrad1,                       R.string.Telrad1,                    "TelradCircle1Augmented",                         0.001f, 5f,    .5f),
    TelradCircle2Augmented                       (R.string.Telrad2,                       R.string.Telrad2,                    "TelradCircle2Augmented",                         0.001f, 5f,    1f),
    TelradCircle3Augmented                       (R.string.Telrad3,                       R.string.Telrad3,                    "TelradCircle3Augmented",                         0.001f, 5f,    2f),
    DeepSkySettings                              (R.string.DeepSky,             R.string.EmptyString),
    StarsSettings                                (R.string.Stars,               R.string.EmptyString),
    /**
     * The default sits at the maximum of the range, so the slider starts fully to the right until
     * the user lowers it.
     */
    DeepSkyMagnitudeLimit                        (R.string.SetMagnitudeDeepSkyLimit, R.string.SetMagnitudeDeepSkyLimitDescription, "DeepSkyMagnitudeLimitPreference", 3f, 20f, 20f),
    StarsMagnitudeLimit                          (R.string.SetMagnitudeLimit,  R.string.SetMagnitudeLimitDescription,  "StarsMagnitudeLimitPreference",  2f, 15f, 15f),
    ArtificialSatellites                         (R.string.ArtificialSatellites,        R.string.EmptyString),
    ObjectListFilterSettings                     (R.string.FilterSettings,              R.string.EmptyString),
    ObjectListFilterAltitude                     (R.string.ObjectListAltitudeFilter,          R.string.ObjectListAltitudeFilterDescription,    "ObjectListFilterAltitude", 0f, 90f, 0f),
    /**
     * The defaults of the two magnitude filters sit at opposite ends of the shared -30..30 range,
     * one at the minimum and one at the maximum.
     */
    ObjectListFilterMinMagnitude                 (R.string.ObjectListDisplayBrightest,        R.string.ObjectListDisplayBrightestDescription,  "ObjectListFilterMinMagnitude", -30f, 30f, -30f),
    ObjectListFilterMaxMagnitude                 (R.string.ObjectListDisplayFaintest,         R.string.ObjectListDisplayFaintestDescription,   "ObjectListFilterMaxMagnitude", -30f, 30f, 30f),
    ObjectListFilterAltitudeTonightsBest         (R.string.ObjectListAltitudeFilter,          R.string.ObjectListAltitudeFilterDescription,    "ObjectListFilterAltitudetonightsbest", 0f, 90f, 0f),
    ObjectListFilterMinMagnitudeTonightsBest     (R.string.ObjectListDisplayBrightest,        R.string.ObjectListDisplayBrightestDescription,  "ObjectListFilterMinMagnitudetonightsbest", -30f, 30f, -30f),
    ObjectListFilterMaxMagnitudeTonightsBest     (R.string.ObjectListDisplayFaintest,         R.string.ObjectListDisplayFaintestDescription,   "ObjectListFilterMaxMagnitudetonightsbest", -30f, 30f, 30f),
    MarkerLines                                  (R.string.MarkerLines,                 R.string.EmptyString),
    MarkerLinesAlpha                             (R.string.PreferenceMarkerLinesAlpha,            R.string.PreferenceMarkerLinesAlphaDescription, "MarkerLinesAlpha",                       0f,     255f, 100f),
    ConstellationBoundariesAlpha                 (R.string.PreferenceConstellationBoundariesAlpha,            R.string.PreferenceConstellationBoundariesAlphaDescription, "ConstellationBoundariesAlpha",                       0f,     255f, 100f)
    ;

    /**
     * Holds the most recently inflated row; null until createView runs, so onDismiss would fail
     * before that.
     */
    private View view;
    private final int titleResId;
    private final int descriptionResId;
    private final String key;
    private final float minValue;
    private final float maxValue;
    private final float defaultValue;
    /**
     * True only for constants built with the two-argument constructor; it decides whether
     * createView hides the seek bar.
     */
    private final boolean sliderHidden;
    /**
     * Both constructors set this to false, so the listener in createView always takes its
     * non-dragging path.
     */
    private final boolean dragging;
    private SharedPreferences preferences;
    /**
     * Set only when createView is asked to show the cancel button; otherwise stays null.
     */
    private Button cancelButton = null;

    /**
     * Key is null and min, max and default are zero; the slider code below is never wired up for
     * these rows because sliderHidden is true.
     */
    SliderSetting(int titleResId, int descriptionResId) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.key = null;
        this.minValue = 0;
        this.maxValue = 0;
        this.defaultValue = 0;
        this.sliderHidden = true;
        this.dragging = false;
    }

    /**
     * The mappings divide by maxValue - minValue, so every slider constant needs a maximum above
     * its minimum, which the table keeps.
     */
    SliderSetting(int titleResId, int descriptionResId, String key, float minValue, float maxValue, float defaultValue) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.key = key;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.sliderHidden = false;
        this.dragging = false;
    }

    // Telrad circles map slider progress to value quadratically; all others linearly.
    private int progressFor(SharedPreferences preferences, int seekBarMax) {
        // Quadratic example for TelradCircle1 at its default: value .5 and range .001..5 with a
        // max of 1000 give sqrt(1000000 * 0.499 / 4.999), about 315.9, truncated to 315.
        if (isTelrad()) {
            final float value = this.getValue(preferences);
            final float minValue = this.minValue;
            // seekBarMax * seekBarMax is int arithmetic, 1000000 for the bar size createView sets,
            // and fits in an int; the float factor then promotes the rest.
            return (int) Math.sqrt(seekBarMax * seekBarMax * (value - minValue) / (maxValue - minValue));
        }
        // Linear example for RelativeStarSize at its default: value 1 and range 0.3..3 with a max
        // of 1000 give 1000 * 0.7 / 2.7, about 259.3, truncated to 259.
        final float value = this.getValue(preferences);
        final float minValue = this.minValue;
        return (int) (seekBarMax * (value - minValue) / (maxValue - minValue));
    }

    /**
     * Inverse of progressFor, so progress 0 yields minValue and progress seekBarMax yields
     * maxValue; seekBarMax must be non-zero.
     */
    private float valueAt(int progress, int seekBarMax) {
        if (isTelrad()) {
            // Squaring gives finer steps near the minimum: progress 315 of 1000 yields 0.001 +
            // 0.099225 * 4.999, about 0.497, close to the .5 it came from, with the gap caused by
            // truncation in progressFor.
            return (float) (this.minValue + Math.pow(progress, 2) * (maxValue - this.minValue) / Math.pow(seekBarMax, 2));
        }
        // The float range makes the whole expression float: progress 259 of 1000 on a 0.3..3 range
        // gives 0.3 + 259 * 2.7 / 1000, about 0.999.
        return this.minValue + progress * (maxValue - this.minValue) / seekBarMax;
    }

    /**
     * Enum equals is identity, so this matches exactly the six circle constants, including the
     * Augmented ones.
     */
    private boolean isTelrad() {
        return this.equals(SliderSetting.TelradCircle1) || this.equals(SliderSetting.TelradCircle2) ||
                this.equals(SliderSetting.TelradCircle3) || this.equals(SliderSetting.TelradCircle1Augmented) ||
                this.equals(SliderSetting.TelradCircle2Augmented) || this.equals(SliderSetting.TelradCircle3Augmented);
    }

    /**
     * Goes through saveValue, so the default is clamped and committed, and registered listeners
     * are notified like any other write.
     */
    private void resetToDefault(SharedPreferences preferences) {
        this.saveValue(preferences, defaultValue);
    }

    @Override
    public int getTitleRes() {
        return titleResId;
    }

    @Override
    public int getSubtitleRes() {
        return descriptionResId;
    }

    // Refreshes the value text and slider position from the stored preference.
    @Override
    public void onDismiss() {
        // Relies on view and preferences stored by createView; the non-Telrad text uses
        // String.valueOf, not the one-decimal format the seek bar listener uses.
        final SeekBar seekBar = view.findViewById(R.id.seekBar);
        final TextView textView = view.findViewById(R.id.textViewValue);
        textView.setText(isTelrad() ? SkyFormatter.formatAngle(2.0f * getValue(preferences), 1) : String.valueOf(getValue(preferences)));
        // A changed progress fires onProgressChanged with fromUser false, which reformats the text
        // but skips saving, so this refresh does not write back to preferences.
        seekBar.setProgress(progressFor(preferences, seekBar.getMax()));
    }

    @Override
    public View createView(final Context context, final Dialog parentDialog, final boolean showTitle, androidx.fragment.app.FragmentManager supportFragmentManager, final DatePosition datePosition, final boolean showCancelButton, ViewGroup parent) {
        // The default shared preferences are kept in a field so that the listeners, onDismiss and
        // the undo button all use the same instance.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Inflated without attaching to a parent; the caller is expected to add the returned view
        // itself.
        this.view = LayoutInflater.from(context).inflate(R.layout.preferences_slider_seek_bar, null);
        final SeekBar seekBar = view.findViewById(R.id.seekBar);
        final TextView valueView = view.findViewById(R.id.textViewValue);
        final TextView titleView = view.findViewById(R.id.textViewTitle);
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleResId);
        }

        // The button only dismisses parentDialog; with a null dialog a click does nothing.
        if (showCancelButton) {
            view.findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
            cancelButton = view.findViewById(R.id.buttonCancel);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (parentDialog != null) {
                        parentDialog.dismiss();
                    }
                }
            });
        }

        // Rows without a key hide the whole seek-bar container, undo icon included, leaving only
        // title and text.
        if (sliderHidden) {
            view.findViewById(R.id.rlSeekBar).setVisibility(View.GONE);
        } else {
            // 1000 steps set the slider resolution; progressFor and valueAt read bar.getMax(), so
            // changing this number keeps both mappings consistent.
            seekBar.setMax(1000);
            // Undo commits the default and then moves the bar; the resulting progress change
            // arrives with fromUser false, so it updates the text without a second save.
            view.findViewById(R.id.imageViewUndo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetToDefault(preferences);
                    seekBar.setProgress(progressFor(preferences, seekBar.getMax()));
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // dragging is always false, so every progress change updates the text right
                    // away.
                    if (!dragging) {
                        final float value = valueAt(progress, bar.getMax());
                        // Telrad values are shown as doubled angles; everything else is shown as a
                        // number with one decimal.
                        valueView.setText(isTelrad() ? SkyFormatter.formatAngle(2.0f * value, 1) : SkyFormatter.formatNumber(value, 1));
                        // Only touches by the user are saved; programmatic setProgress calls from
                        // undo or onDismiss only refresh the text.
                        if (fromUser) {
                            saveValue(preferences, value);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Reached only when dragging is true; then the value is saved once when the
                    // touch ends instead of on every move.
                    if (dragging) {
                        final float value = valueAt(bar.getProgress(), bar.getMax());
                        valueView.setText(isTelrad() ? SkyFormatter.formatAngle(2.0f * value, 1) : SkyFormatter.formatNumber(value, 1));
                        saveValue(preferences, value);
                    }
                }
            });
        }
        // Registered after the listeners are set up, so any later write to this key, from this row
        // or elsewhere, reaches onSharedPreferenceChanged and refreshes the view.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        return this.view;
    }

    @Override
    public void onPreferencesChanged(SharedPreferences preferences) {
        // Removes the registration made in createView from the instance passed in; after that,
        // writes to the key no longer refresh this row.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Objects.equals tolerates a null key on either side; only writes to this constant's own
        // key trigger a refresh.
        if (Objects.equals(key, this.key)) {
            onDismiss();
        }
    }

    /**
     * Falls back to the default when preferences is null, or when getFloat throws, for example
     * when a value of another type is stored under the key.
     */
    public float getValue(SharedPreferences preferences) {
        try {
            if (preferences != null) {
                return preferences.getFloat(key, defaultValue);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * With null preferences nothing is written.
     */
    public void saveValue(SharedPreferences preferences, float value) {
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            // Clamps into the range: a TelradCircle value of 6 is stored as 5, and -2 as 0.001.
            final float valueToSave = Math.min(Math.max(minValue, value), maxValue);
            editor.putFloat(this.key, valueToSave);
            // commit writes synchronously and notifies registered listeners, including this
            // constant, whose onSharedPreferenceChanged calls onDismiss to re-sync the text and
            // the slider.
            editor.commit();
        }
    }
}
