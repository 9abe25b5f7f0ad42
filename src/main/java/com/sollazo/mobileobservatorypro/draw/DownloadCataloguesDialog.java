/*
 * Shows the catalogue download dialog: a retained dialog fragment whose layout is filled by
 * DownloadManager2 for the date passed through withDatePosition, plus a checkbox tied to the
 * preferenceAutoUpdateDatabaseMinorPlanets preference. The checkbox never keeps its own state. A
 * click flips the stored value, and the shared-preference listener then copies the stored value
 * back into the box. The listener is registered when the dialog is built and on every resume, and
 * removed on pause. Callers build the fragment with newInstance and then call withDatePosition
 * before it is shown.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class DownloadCataloguesDialog extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private CheckBox autoDownloadBox;

    /**
     * Creates the fragment with the model handed to setSettings and an empty argument bundle;
     * without a later withDatePosition call the dialog reads a null date.
     */
    public static DownloadCataloguesDialog newInstance(final DatePositionModel model)
    {
        final DownloadCataloguesDialog frag=new DownloadCataloguesDialog();
        frag.setSettings(model);
        final Bundle args=new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes lets the same dialog survive rotation;
        // the check in onDestroyView depends on this flag.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView()
    {
        final Dialog dialog = getDialog();

        if ((dialog != null) && getRetainInstance())
        {
            // Clearing the dismiss message stops the retained dialog from being dismissed when its
            // view is torn down during a configuration change.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        settings.registerOnSharedPreferenceChangeListener(this);
        // Changes made while paused were not delivered to the listener, so the box is reloaded
        // from storage; a missing key counts as true.
        autoDownloadBox.setChecked(settings.getBoolean("preferenceAutoUpdateDatabaseMinorPlanets", true));
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        // Null unless withDatePosition stored a date under this key before the dialog was created.
        final DatePosition initialDate=(DatePosition)getArguments().getParcelable("datePosition");
        final SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        final View layout=getActivity().getLayoutInflater().inflate(R.layout.download_catalogues_dialog, null);
        builder.setTitle(R.string.Downloads);
        final DownloadManager2 downloadManager=DownloadManager2.getInstance(getContext(), initialDate,getParentFragmentManager());
        downloadManager.populateDownloadMenu(getContext(), layout, settings);
        autoDownloadBox=(CheckBox)layout.findViewById(R.id.checkBoxAutoDownload);
        autoDownloadBox.setOnClickListener(v ->
        {
            // The new value is the inverse of the stored one, not of the box's checked state;
            // commit writes it and notifies the listener, which then sets the box from storage.
            final boolean current=preferences.getBoolean("preferenceAutoUpdateDatabaseMinorPlanets", true);
            final SharedPreferences.Editor editor=preferences.edit();
            editor.putBoolean("preferenceAutoUpdateDatabaseMinorPlanets", !current);
            editor.commit();
        });
        builder.setView(layout);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        (new NightLayout(getContext(),null)).attachToDialog(alert);
        return alert;
    }

    /**
     * Stores the date under datePosition in the existing arguments, creating them if absent, and
     * returns this for chaining; it must run before the dialog is created for onCreateDialog to
     * see the date.
     */
    public DownloadCataloguesDialog withDatePosition(final DatePosition position)
    {
        Bundle args=getArguments();
        if (args == null) args = new Bundle();
        args.putParcelable("datePosition", position);
        setArguments(args);
        return this;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s)
    {
        autoDownloadBox.setChecked(sharedPreferences.getBoolean("preferenceAutoUpdateDatabaseMinorPlanets", true));
    }
}
