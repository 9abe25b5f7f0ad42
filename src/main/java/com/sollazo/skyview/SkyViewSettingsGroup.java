/*
 * Each constant groups boolean sky view settings under a title string, and createView turns them
 * into a column of check box rows. Each row reads its setting's state from the default shared
 * preferences and writes changes straight back, either from the box itself or from a tap anywhere
 * on the row. The prefs field belongs to the enum constant, so every view built for that constant
 * shares it, and each createView call reloads it before any row is made.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

/**
 * Groups of boolean sky view settings, each shown
 * as a list of check boxes.
 */
public enum SkyViewSettingsGroup implements SettingsSection {

    MarkerLinesSettings(R.string.MarkerLines, -1,
            BooleanSetting.ShowEcliptic,
            BooleanSetting.ShowHorizon,
            BooleanSetting.ShowLocalMeridian,
            BooleanSetting.ShowCelestialEquator,
            BooleanSetting.ShowGalacticPlane,
            BooleanSetting.ShowEquatoriallGrid,
            BooleanSetting.ShowHorizontalGrid
    ),

    DisplaySettings(R.string.DisplaySettings, -1,
            BooleanSetting.RealisticSunMoonBrightness,
            BooleanSetting.ShowStarsDuringDay,
            BooleanSetting.ShowSunLensFlare,
            BooleanSetting.ShowMoonLensFlare
    );

    private final BooleanSetting[] settings;
    private final int subtitleRes;
    private final int titleRes;
    private SharedPreferences prefs;

    /**
     * The varargs array is stored without copying and sets the row order in createView.
     */
    SkyViewSettingsGroup(int titleRes, int subtitleRes, BooleanSetting... preferences) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.settings = preferences;
    }

    @Override
    public int getSubtitleRes() {
        return subtitleRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public void onPreferencesChanged(SharedPreferences prefs) {
    }

    @Override
    public void onDismiss() {
        // Do nothing
    }

    @Override
    public View createView(final Context context, final Dialog host, boolean landscape,
                           androidx.fragment.app.FragmentManager manager, DatePosition position,
                           boolean landscape2, ViewGroup parent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Inflate the checkbox layout used for all these view groups
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout parameters are dropped until a
        // caller attaches the view.
        View root = inflater.inflate(R.layout.preferences_checkbox, null);
        LinearLayout main = (LinearLayout) root.findViewById(R.id.linearLayout);
        // Add an item for each boolean setting defined in this section
        for (final BooleanSetting setting : settings) {
            // Inflate the holder for this item
            View view = inflater.inflate(R.layout.simple_check_box, null);
            // Get the checkbox
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // Set the state of the check box
            checkBox.setChecked(setting.isChecked(prefs));

            // Writes every change of the box to preferences, including changes made by the row
            // click below.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    setting.setChecked(prefs, b);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored value rather than the box state; setChecked then fires the
                    // listener above, which stores the new value.
                    checkBox.setChecked(!setting.isChecked(prefs));
                }
            });

            ((TextView) view.findViewById(R.id.textViewTitle)).setText(setting.getTitleResId());
            // A description id of zero or less means there is none, so the subtitle view is
            // removed from the layout with GONE.
            if (setting.getDescriptionResId() > 0) {
                ((TextView) view.findViewById(R.id.textViewSubTitle)).setText(setting.getDescriptionResId());
            } else {
                view.findViewById(R.id.textViewSubTitle).setVisibility(View.GONE);
            }

            main.addView(view);
        }

        // The caller gets the inflated root, not the inner LinearLayout that holds the rows.
        return root;
    }
}
