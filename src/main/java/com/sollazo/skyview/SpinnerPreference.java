/*
 * Each constant is a settings row that shows a spinner of TitledItem options and stores the chosen
 * index as an int under its preference key in the default shared preferences. createView builds
 * the view, selects the stored index, and wires the selection, cancel and preference-change
 * listeners. Choosing a Download entry opens a confirm dialog instead of saving, and confirming
 * starts a DownloadManager2 download. For the landscape and Milky Way rows, pickOption chooses
 * between a downloaded and a non-downloaded constant by a stored flag, and copyFrom swaps that
 * constant's list into the live row. Enum constants are shared single instances, so the spinner
 * and preferences fields belong to the constant and are last set by createView.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.ConfirmDialog;
import com.sollazo.mobileobservatorypro.draw.DownloadManager2;
import com.sollazo.mobileobservatorypro.preferences.PreferenceKeys;

import java.util.Arrays;
import java.util.Objects;

public enum SpinnerPreference implements SettingsSection, SharedPreferences.OnSharedPreferenceChangeListener  {
    /**
     * Lists ending in a Download entry offer the download in place of extra images; picking that
     * entry opens a confirm dialog and is not saved by the selection listener.
     */
    MilkyWayImageNoDownload(
            R.string.PreferenceMilkyWayImage,
            R.string.PreferenceMilkyWayImageDescription,
            "MilkyWayImage",
            MilkyWayType.MilkyWayOptical,
            MilkyWayType.Download
            ),
    /**
     * Same key and first image as MilkyWayImageNoDownload, but without the Download entry.
     */
    MilkyWayImageNoDownloadFree(
            R.string.PreferenceMilkyWayImage,
            R.string.PreferenceMilkyWayImageDescription,
            "MilkyWayImage",
            MilkyWayType.MilkyWayOptical
    ),
    /**
     * Chosen by currentMilkyWayOption once the Milky Way download flag is set; it shares the
     * MilkyWayImage key, so a stored index is read against whichever list is active.
     */
    MilkyWayImageDownload1(
            R.string.PreferenceMilkyWayImage,
            R.string.PreferenceMilkyWayImageDescription,
            "MilkyWayImage",
            MilkyWayType.MilkyWayOptical,
            MilkyWayType.MilkyWayNearIR,
            MilkyWayType.MilkyWayIRWise,
            MilkyWayType.MilkyWayHAlpha,
            MilkyWayType.CosmicBackground
            ),
    LandscapeImageNoDownload(
            R.string.PreferenceLandscapeImage,
            R.string.PreferenceLandscapeImageDescription,
            "LandscapeImage",
            LandscapeType.LandscapeDreiSchwestern,
            LandscapeType.LandscapeBlack,
            LandscapeType.Download
            ),
    /**
     * Same key and images as LandscapeImageNoDownload, without the Download entry.
     */
    LandscapeImageNoDownloadFree(
            R.string.PreferenceLandscapeImage,
            R.string.PreferenceLandscapeImageDescription,
            "LandscapeImage",
            LandscapeType.LandscapeDreiSchwestern, LandscapeType.LandscapeBlack
    ),
    /**
     * After a download, LandscapeBlack moves from index 1 to index 8. When the download completes,
     * the stored index is moved to the same landscape in this list.
     */
    LandscapeImageDownload1(
            R.string.PreferenceLandscapeImage,
            R.string.PreferenceLandscapeImageDescription,
            "LandscapeImage",
            LandscapeType.LandscapeDreiSchwestern, LandscapeType.LandscapeFreiburg,
            LandscapeType.LandscapeTuetsberg, LandscapeType.LandscapeSeppensen,
            LandscapeType.LandscapeLueneburg, LandscapeType.LandscapeConcordia,
            LandscapeType.LandscapeCaussols, LandscapeType.LandscapeAltenwalderHeide,
            LandscapeType.LandscapeBlack
            ),
    SkyViewPresets(R.string.PreferenceSkyViewPresets, R.string.PreferenceSkyViewPresetsDescription, "SkyViewPresets",
            SkyViewPreset.SkyViewPresetRealistic, SkyViewPreset.SkyViewPresetVisibility),
    /**
     * Passes true for hideCancelButton, so createView hides the cancel button for this row.
     */
    ObjectListFilterType(
    R.string.ObjectListDisplayFilter, R.string.ObjectListDisplayFilterDescription,
    "ObjectListFilterType", true, ObjectFilter.ShowAllObjects, ObjectFilter.ShowObjectsAboveHorizon,
            ObjectFilter.ShowObjectsVisibleAtNight, ObjectFilter.ShowObjectsVisibleLatitude,
            ObjectFilter.ShowObjectsNowVisible
    ),
    /**
     * Uses its own key, so this filter is stored apart from ObjectListFilterType.
     */
    ObjectListFilterTypeTonightsBest(
            R.string.ObjectListDisplayFilter, R.string.ObjectListDisplayFilterDescription,
            "ObjectListFilterTypetonightsbest", true,
            ObjectFilter.ShowAllObjects, ObjectFilter.ShowObjectsNowVisible
    );

    /**
     * Rows built here always show the cancel button; both constructors start with default index 0.
     */
    private SpinnerPreference(int title, int shortDescription, String preferenceKey, TitledItem... list) {
        this.titleResId = title;
        this.descriptionResId = shortDescription;
        this.preferenceKey = preferenceKey;
        this.hideCancelButton = false;
        this.defaultIndex = 0;
        this.options = list;
    }

    private SpinnerPreference(int title, int shortDescription, String preferenceKey, boolean hideCancelButton, TitledItem... list) {
        this.titleResId = title;
        this.descriptionResId = shortDescription;
        this.preferenceKey = preferenceKey;
        this.defaultIndex = 0;
        this.hideCancelButton = hideCancelButton;
        this.options = list;
    }

    private int titleResId;
    private int descriptionResId;
    private boolean hideCancelButton;
    private String preferenceKey;
    private int defaultIndex;
    /**
     * Set by createView; onDismiss, saveSelection and the reload and ask methods read it or the
     * spinner, so they need createView to have run on this constant.
     */
    private SharedPreferences preferences;
    /**
     * Holds the spinner from the most recent createView call; a later call replaces it.
     */
    private Spinner spinner;
    /**
     * Replaced by copyFrom when the landscape or Milky Way list switches; spinner positions and
     * stored indexes index into this array.
     */
    private TitledItem[] options;

    /**
     * Swaps in the list for the current download flag, rebuilds the adapter and reselects the
     * stored index; unlike the landscape variant it does not remap the stored index to the same
     * image.
     */
    private void reloadMilkyWayOptionsAfterDownload(Context context, int milkyWayDownloadState) {
        this.copyFrom(currentMilkyWayOption(context));
        final SettingsSpinnerAdapter adapter = new SettingsSpinnerAdapter(context,options);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
    }

    /**
     * Runs from the landscape listener set in createView; rebuilds the adapter from the list for
     * the current flag and reselects the stored index without remapping it.
     */
    private void reloadLandscapeOptions(Context context, int landscapeDownloadState) {
        this.copyFrom(currentLandscapeOption(context));
        final SettingsSpinnerAdapter adapter = new SettingsSpinnerAdapter(context,options);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
    }

    /**
     * Same steps as reloadMilkyWayOptionsAfterDownload, run from the Milky Way listener set in
     * createView.
     */
    private void reloadMilkyWayOptions(Context context, int milkyWayDownloadState) {
        this.copyFrom(currentMilkyWayOption(context));
        final SettingsSpinnerAdapter adapter = new SettingsSpinnerAdapter(context,options);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
    }


    /**
     * commit writes synchronously, and because this constant is registered for changes, a write
     * under this key can reach onSharedPreferenceChanged, which reselects the stored index.
     */
    private void saveSelection(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preferenceKey, value);
        editor.commit();
    }

    /**
     * Moves the spinner back to entry 0 so the Download entry does not stay shown. It opens the
     * confirm dialog only if none with this tag exists and no landscape download is running; the
     * tag also lets createView find the dialog and rebind its listener.
     */
    private void askLandscapeDownload(final Context context, FragmentManager fragmentManager, final DatePosition datePosition) {
        spinner.setSelection(0);
        if(((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewLandscape") != null)
            return;
        if(DownloadManager2.getInstance(context, datePosition, fragmentManager).getLandscapes().isDownloading())
            return;
        ConfirmDialog.newInstance(R.string.DownloadLandscapes, R.string.AskToDownloadLandscapes, "", true, new ConfirmDialog.ConfirmListener(){
            @Override
            public void onConfirm() {
                downloadLandscapes(context, datePosition, fragmentManager);
            }
        }).show(fragmentManager, "YesNoDontShowAgainViewLandscape");
    }

    /**
     * Milky Way counterpart of askLandscapeDownload, with its own tag and download check.
     */
    private void askMilkyWayDownload(final Context context, FragmentManager fragmentManager, final DatePosition datePosition) {
        spinner.setSelection(0);
        if(((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewMilkyway") != null)
            return;
        if(DownloadManager2.getInstance(context, datePosition, fragmentManager).getMilkyWay().isDownloading())
            return;
        ConfirmDialog.newInstance(R.string.DownloadMilkyWay, R.string.AskToDownloadMilkyways, "", true, new ConfirmDialog.ConfirmListener(){
            @Override
            public void onConfirm() {
                downloadMilkyWay(context, datePosition, fragmentManager);
            }
        }).show(fragmentManager, "YesNoDontShowAgainViewMilkyway");
    }

    /**
     * When the download reports back, the list is swapped for the downloaded one and the selected
     * landscape is kept by value.
     */
    private void downloadLandscapes(Context context, DatePosition datePosition, FragmentManager fragmentManager) {
        DownloadManager2.getInstance(context, datePosition, fragmentManager).downloadLandscapes(context, i -> reloadLandscapeOptionsAfterDownload(context, i));
    }

    /**
     * When the download reports back, the Milky Way list is reloaded and the stored index is
     * reselected as it is.
     */
    private void downloadMilkyWay(Context context, DatePosition datePosition, FragmentManager fragmentManager) {
        DownloadManager2.getInstance(context, datePosition, fragmentManager).downloadMilkyWay(context, i -> reloadMilkyWayOptionsAfterDownload(context, i));
    }


    public static SpinnerPreference currentLandscapeOption(Context context) {
        return pickOption(context, PreferenceKeys.key("LandscapesDownloadedPreference3"), LandscapeImageDownload1, LandscapeImageNoDownload);
    }
    public static SpinnerPreference currentMilkyWayOption(Context context) {
        return pickOption(context, PreferenceKeys.key("MilkyWayDownloadedPreference13"), MilkyWayImageDownload1, MilkyWayImageNoDownload);
    }

    private static SpinnerPreference pickOption(Context context, String downloadedPreference, SpinnerPreference downloadOption, SpinnerPreference nonDownloadOption) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent flag reads as false, so before any download the non-download constant is
        // returned.
        if (prefs.getBoolean(downloadedPreference, false)) {
            return downloadOption;
        } else {
            return nonDownloadOption;
        }
    }
    
    /**
     * Overwrites this constant's title, description, key, default index and options with the
     * other's, so this row shows the other constant's list; hideCancelButton, spinner and
     * preferences keep their values.
     */
    private void copyFrom(SpinnerPreference other) {
        this.titleResId   = other.titleResId;
        this.descriptionResId = other.descriptionResId;
        this.preferenceKey    = other.preferenceKey;
        this.defaultIndex  = other.defaultIndex;
        this.options       = other.options;
    }

    /**
     * Reads the selected item from the old list, then saves that item's index in the new one.
     * Example: LandscapeDreiSchwestern is index 0 in both lists, so 0 is saved again; an item
     * absent from the new list gives -1, and the stored index is left unchanged.
     */
    private void reloadLandscapeOptionsAfterDownload(Context context, int landscapeDownloadState) {
        TitledItem previous = getCurrentOption(preferences);
        this.copyFrom(currentLandscapeOption(context));
        final SettingsSpinnerAdapter adapter = new SettingsSpinnerAdapter(context,options);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        int index = Arrays.asList(options).indexOf(previous);
        if (index >= 0)
            saveSelection(index);
        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
    }

    @Override
    public int getTitleRes() {
        return titleResId;
    }

    @Override
    public int getSubtitleRes() {
        return descriptionResId;
    }

    /**
     * Puts the spinner back on the stored index, which undoes a shown but unsaved choice such as a
     * Download entry.
     */
    @Override
    public void onDismiss() {
        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
    }

    @Override
    public View createView(final Context context, final Dialog dialog, final boolean isTablet, FragmentManager fragmentManager, final DatePosition datePosition, boolean show, ViewGroup parent) {
        final FragmentManager fragmentManager1 = fragmentManager;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.preferences_slider_spinner, parent, false);
        spinner = (Spinner) view.findViewById(R.id.spinnerSelector);
        SettingsSpinnerAdapter adapter = new SettingsSpinnerAdapter(context,  options);

        spinner.setAdapter(adapter);
        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));

        // Each listener is installed only for the matching image constant, which reloads its own
        // list with the Milky Way or landscape options when a download state changes.
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context, datePosition, fragmentManager);
        if ("LandscapeImage".equals(preferenceKey))
            downloadManager.setLandscapesListener(state -> reloadLandscapeOptions(context, state));
        if ("MilkyWayImage".equals(preferenceKey))
            downloadManager.setMilkyWayListener(state -> reloadMilkyWayOptions(context, state));

        final Context finalContext = context;
        final FragmentManager finalFragmentManager = fragmentManager;
        FragmentActivity myActivity = (AppCompatActivity)context;
        // A confirm dialog already held under this tag gets a new listener, so confirming it
        // starts the download with this call's context and fragment manager.
        final Fragment landscapeDialog = myActivity.getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewLandscape");
        if(landscapeDialog != null) {
            ((ConfirmDialog)landscapeDialog).setListener(new ConfirmDialog.ConfirmListener(){
                @Override
                public void onConfirm() {
                    downloadLandscapes(finalContext, datePosition, finalFragmentManager);
                }
            });
        }
        final Fragment milkyWayDialog = myActivity.getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewMilkyway");
        if(milkyWayDialog != null) {
            ((ConfirmDialog)milkyWayDialog).setListener(new ConfirmDialog.ConfirmListener(){
                @Override
                public void onConfirm() {
                    downloadMilkyWay(finalContext, datePosition, finalFragmentManager);
                }
            });
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int which, long id) {
                // Download entries are matched by identity; they open a dialog and leave the
                // stored index unchanged, while any other position is saved directly.
                if(options[which] == MilkyWayType.Download) {
                    askMilkyWayDownload(context, fragmentManager1, datePosition);
                }else if(options[which] == LandscapeType.Download) {
                    askLandscapeDownload(context, fragmentManager1, datePosition);
                } else {
                    saveSelection(which);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        Button cancel = (Button) view.findViewById(R.id.buttonCancel);

        // Rows built with hideCancelButton true, such as the object list filters, show no cancel
        // button.
        if(hideCancelButton)
            cancel.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // From here on, a change to this row's key moves the spinner to the stored index.
        preferences.registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onPreferencesChanged(SharedPreferences preferences) {
        // Unregisters from the preferences passed in, which undoes the registration made in
        // createView.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to this row's own key resync the spinner; Objects.equals also handles a
        // null key.
        if(Objects.equals(key, preferenceKey))
            this.onDismiss();
    }

    public TitledItem getCurrentOption(SharedPreferences preferences) {
        if(preferences != null) {
            // The stored index is clamped to the last option because it may come from a longer
            // list. Example: index 8, saved with the downloaded landscapes and read against
            // LandscapeImageNoDownload of length 3, becomes 2, which is the Download entry, and is
            // then reset to 0.
            int value = Math.min(options.length - 1, preferences.getInt(preferenceKey, defaultIndex));
            // A stored "Download" entry is not a real option; fall back to the first one.
            if (options[value] == MilkyWayType.Download || options[value] == LandscapeType.Download) {
                value = 0;
                // The reset is committed, so later reads also see 0.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt(preferenceKey, value);
                edit.commit();
            }
            return options[value];
        }
        // Without preferences the default index is used directly, with no clamping.
        return options[defaultIndex];
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }
}
