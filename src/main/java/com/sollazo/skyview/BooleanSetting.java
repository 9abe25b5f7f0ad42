/*
 * Lists the on/off options of the sky views as enum constants. Each carries a title and
 * description resource, the preference key its value is stored under and the value used until that
 * key is written. isChecked and setChecked read and write the default shared preferences directly,
 * and createView builds a check box row that writes every change at once, so other code reading
 * the same key sees it. The SettingsSection callbacks for preference changes and dismissal do
 * nothing here.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

/**
 * Each constant is one on/off setting of the sky views: a title, a description, the preference key
 * it is stored under and its default. As a settings row it shows a single check box.
 */
public enum BooleanSetting implements SettingsSection {
    /**
     * The key strings are what is stored on the device: changing one leaves the stored value
     * behind, and the setting falls back to its default. Their mixed spelling styles have to stay
     * as they are.
     */
    ShowEcliptic(R.string.Ecliptic, R.string.EmptyString, "preferenceShowEcliptic", true),
    ShowHorizon(R.string.Horizon, R.string.EmptyString, "PREFERENCE_SHOW_HORIZON", false),
    ShowLocalMeridian(R.string.LocalMeridian, R.string.EmptyString, "PREFERENCE_SHOW_LOCAL_MERIDIAN", false),
    ShowCelestialEquator(R.string.CelestialEquator, R.string.EmptyString, "preferenceShowCelestialEquator", false),
    ShowGalacticPlane(R.string.GalacticPlane, R.string.EmptyString, "preferenceShowGalacticPlane", false),
    ShowEquatoriallGrid(R.string.EquatorialGrid, R.string.EmptyString, "preferenceShowEquatorialGrid", false),
    ShowHorizontalGrid(R.string.HorizontalGrid, R.string.EmptyString, "preferenceShowHorizontalGrid", false),
    ShowConstellationBoundaries(R.string.ConstellationBoundaries, R.string.EmptyString, "preferenceShowConstellationBoundaries", false),
    ShowConstellationLines(R.string.ShowConstellationLines, R.string.EmptyString, "preferenceShowConstellationLines", true),
    /**
     * Constants ending in Zenith reuse the title of their base setting but have their own key, so
     * the two views keep separate values.
     */
    ShowConstellationLinesZenith(R.string.ShowConstellationLines, R.string.EmptyString, "preferenceShowConstellationLinesZenith", true),
    ShowConstellationArts(R.string.ConstellationArts, R.string.EmptyString, "preferenceShowConstellationArts", false),
    ShowConstellationArtsZenith(R.string.ConstellationArts, R.string.EmptyString, "preferenceShowConstellationArtsZenith", false),
    /**
     * One of the few settings with a description; most use the EmptyString resource as subtitle.
     */
    ShowMilkyway(R.string.ShowMilkyWay, R.string.ShowMilkyWayDescription, "preferenceShowMilkyWay", true),
    ShowLandscape(R.string.ShowLandscape, R.string.EmptyString, "PREFERENCE_SHOW_LANDSCAPE", true),
    /**
     * ShowAtmosphere and its Zenith variant also share the description resource.
     */
    ShowAtmosphere(R.string.Atmosphere, R.string.AtmosphereDescription, "PREFERENCE_SHOW_ATMOSPHERE", true),
    ShowAtmosphereZenith(R.string.Atmosphere, R.string.AtmosphereDescription, "PREFERENCE_SHOW_ATMOSPHEREZenith", true),
    ShowClouds(R.string.ShowClouds, R.string.EmptyString, "PREFERENCE_SHOW_CLOUDS", false),
    ShowStarsDuringDay(R.string.ShowStarsDuringDay, R.string.EmptyString, "PREFERENCE_SHOW_STARS_DURING_DAY", false),
    ShowStarsDuringDayZenith(R.string.ShowStarsDuringDay, R.string.EmptyString, "PREFERENCE_SHOW_STARS_DURING_DAYZenith", false),
    RealisticSunMoonBrightness(R.string.RealisticSunMoonBrightness, R.string.EmptyString, "preferenceRealisticMoonBrightness", false),
    RealisticSunMoonBrightnessZenith(R.string.RealisticSunMoonBrightness, R.string.EmptyString, "preferenceRealisticMoonBrightnessZenith", false),
    ShowSunLensFlare(R.string.ShowSunLensFlare, R.string.EmptyString, "preferenceShowSunFlare", true),
    ShowMoonLensFlare(R.string.ShowMoonLensFlare, R.string.EmptyString, "preferenceShowMoonFlare", true),
    /**
     * ShowLabels and ShowLabelsZenith use their constant name as key; most other keys differ from
     * the name.
     */
    ShowLabels(R.string.ShowLabels, R.string.EmptyString, "ShowLabels", true),
    ShowLabelsZenith(R.string.ShowLabels, R.string.EmptyString, "ShowLabelsZenith", true),
    ShowVariableStars(R.string.ShowVariableStars, R.string.EmptyString, "preferenceShowVariableStars", false),
    ShowBinaryStars(R.string.ShowBinaryStars, R.string.EmptyString, "preferenceShowBinaryStars", false),
    ShowTelradCircles(R.string.TelradPreferenceTitle, R.string.TelradPreferenceDescription, "PREFERENCE_SHOW_TELRAD", false),
    /**
     * Same title and description as ShowTelradCircles, under a separate key.
     */
    ShowTelradCirclesAugmented(R.string.TelradPreferenceTitle, R.string.TelradPreferenceDescription, "PREFERENCE_SHOW_TELRADAugmented", false),
    SetElevationFromLocation(R.string.SetElevationFromLocation, R.string.EmptyString, "PREFERENCE_SET_ELEVATION_FROM_LOCATION", false),
    SetElevationFromLocationZenith(R.string.SetElevationFromLocation, R.string.EmptyString, "PREFERENCE_SET_ELEVATION_FROM_LOCATIONZenith", false),
    ShowDeepSky(R.string.DeepSky, R.string.EmptyString, "preferenceShowDeepSky", true),
    ShowDeepSkyLabels(R.string.ShowDeepSkyLabels, R.string.EmptyString, "ShowDeepSkyLabels", true),
    AlwaysShowFaintDeepSky(R.string.AlwaysShowFaintDeepSky, R.string.EmptyString, "AlwaysShowFaintDeepSky", false),
    ShowStars(R.string.Stars, R.string.EmptyString, "ShowStars", true),
    ShowStarsLabels(R.string.ShowStarsLabels, R.string.EmptyString, "ShowStarsLabels", true),
    FlipX(R.string.FlipX, R.string.EmptyString, "FlipX", false),
    FlipY(R.string.FlipY, R.string.EmptyString, "FlipY", false),
    ShowArtificialSatellites(R.string.ArtificialSatellites, R.string.EmptyString, "ShowArtificialSatellites", true),
    ShowArtificialSatellitesISS(R.string.ShowArtificialSatellitesISS, R.string.EmptyString, "ShowArtificialSatellitesISS", true),
    ShowArtificialSatellitesHST(R.string.ShowArtificialSatellitesHST, R.string.EmptyString, "ShowArtificialSatellitesHST", false),
    ShowArtificialSatellitesStarlink(R.string.ShowArtificialSatellitesStarlink, R.string.EmptyString, "ShowArtificialSatellitesStarlink", false),
    ShowArtificialSatellitesOthers(R.string.ShowArtificialSatellitesOthers, R.string.EmptyString, "ShowArtificialSatellitesOthers", false),
    UseFilterObjectList(R.string.UseFilterObjectList, R.string.EmptyString, "UseFilterObjectList", false),
    UseFilterObjectListAltitude(R.string.SettingAltitudeFilter, R.string.EmptyString, "UseFilterObjectListAltitude", false),
    UseFilterObjectListMagnitude(R.string.UseFilterObjectListMagnitude, R.string.EmptyString, "UseFilterObjectListMagnitude", false),
    /**
     * The TonightsBest filters repeat the titles of the three filters above under keys of their
     * own, so they switch independently of those three.
     */
    UseFilterObjectListTonightsBest(R.string.UseFilterObjectList, R.string.EmptyString, "UseFilterObjectListtonightsbest", false),
    UseFilterObjectListAltitudeTonightsBest(R.string.SettingAltitudeFilter, R.string.EmptyString, "UseFilterObjectListAltitudetonightsbest", false),
    UseFilterObjectListMagnitudeTonightsBest(R.string.UseFilterObjectListMagnitude, R.string.EmptyString, "UseFilterObjectListMagnitudetonightsbest", false);

    /**
     * Fixed per constant; the resource ids are only resolved to text when a row is built.
     */
    private final int titleResId;
    private final int descriptionResId;
    private final String key;
    private final boolean defaultValue;

    BooleanSetting(int titleResId, int descriptionResId, String key, boolean defaultValue) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final String getKey() {
        return key;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    /**
     * The stored value, or the default when the key was never written.
     */
    public boolean isChecked(SharedPreferences prefs) {
        // Read under the plain key; a value of another type stored under the same key makes
        // getBoolean throw ClassCastException.
        return prefs.getBoolean(key, defaultValue);
    }

    public void setChecked(SharedPreferences prefs, boolean checked) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isChecked right afterwards returns the new value.
        prefs.edit().putBoolean(key, checked).apply();
    }

    @Override
    public int getSubtitleRes() {
        // The description doubles as the row's subtitle.
        return descriptionResId;
    }

    @Override
    public int getTitleRes() {
        return titleResId;
    }

    /**
     * Nothing to react to: the check box is only read from the preferences when the row is built.
     */
    @Override
    public void onPreferencesChanged(SharedPreferences prefs) {
    }

    /**
     * No state to release when the dialog closes.
     */
    @Override
    public void onDismiss() {
    }

    /**
     * One check box row bound to this setting; each change is written to the preferences at once.
     */
    @Override
    public View createView(Context context, Dialog dialog, boolean isPad, androidx.fragment.app.FragmentManager manager, DatePosition position, boolean asAlternativeTouchPoint, ViewGroup parent) {
        // The same default preferences are read and written, so the row and isChecked always
        // agree.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.simple_check_box, parent, false);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The initial state is set before the listener is attached, so building the row writes
        // nothing.
        checkBox.setChecked(isChecked(prefs));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every toggle, whether a tap on the box or the row click below, is stored at
                // once.
                setChecked(prefs, b);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the box, which in turn fires the listener above.
                // Since each change is saved at once, the stored value matches the box's state.
                checkBox.setChecked(!isChecked(prefs));
            }
        });
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(titleResId);
        ((TextView) view.findViewById(R.id.textViewSubTitle)).setText(descriptionResId);
        // The row is not attached: inflate got parent only for its layout parameters.
        return view;
    }
}
