/*
 * Shows a dialog where the user ticks which kinds of app data to back up or restore, then hands
 * those choices to BackupRestoreHelper. Six checkbox listeners copy each box's state into a
 * matching boolean field. The confirm button reads all six at click time, opens the helper dialog
 * with them and a shared callback, and closes this one. The fragment keeps its instance across
 * configuration changes, so the flags and backupOptions survive a rotation while onCreateDialog
 * builds the view again.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.PreferencesBackup;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class BackupRestoreDialogFragment extends SettingsFragment {

    /**
     * Each include flag starts false and changes only through its checkbox listener, so a box
     * counts only once its checked state has changed.
     */
    private boolean includePreferences = false;

    private boolean includeFavoriteObjects = false;

    private boolean includeLocations = false;

    private boolean includeSeenList = false;

    private boolean includeSkyViewSaves = false;

    private boolean includeMenuItems = false;


    /**
     * One PreferencesBackup object is created per fragment and given to every helper dialog this
     * fragment opens.
     */
    private PreferencesBackup backupOptions = new PreferencesBackup();

    public static BackupRestoreDialogFragment newInstance() {
        BackupRestoreDialogFragment fragment = new BackupRestoreDialogFragment(); 
        Bundle args = new Bundle();
		fragment.setArguments(args);
        return fragment;
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Keeps the fields across configuration changes; onDestroyView checks this same flag before
      // clearing the dismiss message.
      setRetainInstance(true);
    } 
    
 	@Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // clear the dismiss message before the view goes away
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }       

   	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
 	 	super.onCreateDialog(savedInstanceState);
 	   	// The layout supplies its own confirm and cancel buttons, so the builder gets only a title
 	   	// and the custom view, with no positive or negative button.
 	   	AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
		View dialogFragmentView = getActivity().getLayoutInflater().inflate(R.layout.preferences_io_selection, null);

        setStyle(2, getTheme());

        CheckBox checkBoxPreferences = (CheckBox)dialogFragmentView.findViewById(R.id.checkBoxPreferences);
        CheckBox checkBoxFavoriteObjects = (CheckBox)dialogFragmentView.findViewById(R.id.checkBoxFavoriteObjects);
        CheckBox checkBoxLocations = (CheckBox)dialogFragmentView.findViewById(R.id.checkBoxLocations);
        CheckBox checkBoxSeenItList = (CheckBox)dialogFragmentView.findViewById(R.id.checkBoxSeenItList);
        CheckBox checkBoxSkyViewSaves = (CheckBox)dialogFragmentView.findViewById(R.id.checkBoxSkyViewSaves);
        CheckBox checkBoxMenuItems = (CheckBox)dialogFragmentView.findViewById(R.id.checkBoxMenuItems);

        // Each listener stores the new state as soon as it changes, so the flags match the boxes
        // whenever the confirm button reads them.
        checkBoxPreferences.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                includePreferences = b;
            }
        });
        checkBoxFavoriteObjects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                includeFavoriteObjects = b;
            }
        });
        checkBoxLocations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                includeLocations = b;
            }
        });
        checkBoxSeenItList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                includeSeenList = b;
            }
        });
        checkBoxSkyViewSaves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                includeSkyViewSaves = b;
            }
        });
        checkBoxMenuItems.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                includeMenuItems = b;
            }
        });

        Button buttonBackupRestore = (Button)dialogFragmentView.findViewById(R.id.buttonBackupRestore);
        Button buttonCancel = (Button)dialogFragmentView.findViewById(R.id.buttonCancel);

   		builder.setTitle(R.string.WhatShouldBeRestoredSaved);

        // BackupRestoreHelper invokes this callback once its work finishes and passes in its own
        // Context, because this fragment is dismissed as soon as the helper dialog is shown.
        BackupRestoreHelper.BackupRestoreCallback backupRestoreCallback = new BackupRestoreHelper.BackupRestoreCallback() {
            @Override
            public void onBackupFinished(boolean restore, Context context) {
                BackupRestoreHelper.showBackupResult(context, context.getString(R.string.Preferences), restore);
            }

            @Override
            public void onRestoreFinished(boolean backup, boolean isPreferences, Context context) {
                // Traced: backup true with isPreferences true applies the preferences; backup true
                // with isPreferences false does nothing; backup false shows the restore result
                // whatever isPreferences is.
                if (backup) {
                    if (isPreferences) {
                        BackupRestoreHelper.applyPreferences(context, backup);
                    }
                } else {
                    BackupRestoreHelper.showRestoreResult(context, backup);
                }
            }
        };

        buttonBackupRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are passed by value at click time, so later checkbox changes cannot
                // reach a helper already opened. The helper is added to the parent fragment
                // manager rather than this fragment's child manager, so it stays up after the
                // dismiss() below.
                BackupRestoreHelper.newInstance(backupOptions, backupRestoreCallback, getContext().getString(R.string.Preferences),
                        includePreferences, includeFavoriteObjects, includeLocations, includeSeenList, includeSkyViewSaves, includeMenuItems)
                        .show(getParentFragmentManager(),
                                "BackupRestoreDialog");


                dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
		builder.setView(dialogFragmentView);
	    AlertDialog d = builder.create();
        // Tapping outside closes the dialog the same way the cancel button does, and no backup or
        // restore is started.
        d.setCanceledOnTouchOutside(true);
        // NightLayout is attached to the built dialog before it is returned, so it is in place
        // when the dialog first shows.
        NightLayout nightLayout = new NightLayout(getContext(), null);
        nightLayout.attachToDialog(d);
	    return d;
   	}
   	
}
