/*
 * Asks whether to download an update for the data described by a FileDownloader that arrives
 * through the fragment arguments. Yes queues the download, Later and a cancel dismiss the
 * fragment, and Never turns off auto-update for that downloader's setting key in shared
 * preferences and then shows an information alert.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class UpdatePromptDialog extends SettingsFragment {
    /**
     * Set from the arguments in onCreateDialog; it is null before that.
     */
    FileDownloader fileDownloader;

    private void onUpdateConfirmed(DialogInterface dialog, int id) {
        fileDownloader.enqueueDownload(this.getContext());
    }

    private void onLaterClicked(DialogInterface dialog, int id) {
        UpdatePromptDialog.this.dismiss();
    }

    /**
     * Turns off auto-update under the key derived from the downloader's setting key, then cancels
     * this dialog and shows a separate alert that can only be closed with OK.
     */
    private void onNeverClicked(DialogInterface dialog, int id) {
        // Save to shared preferences.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean(FileDownloader.autoUpdateKey(fileDownloader.getSettingKey()), false);
        editor.commit();

        // Cancelling goes through the cancel listener, which dismisses the fragment as well.
        dialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.UpdateDatabaseDescription))
         .setCancelable(false)
         .setPositiveButton(getContext().getString(R.string.Ok), (dialog1, id1) -> {
             dialog1.dismiss();
         });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onCancelled(DialogInterface dialog) {
        UpdatePromptDialog.this.dismiss();
    }

    /**
     * The downloader is parcelled into the arguments so it can be rebuilt when the dialog is
     * recreated.
     */
    public static UpdatePromptDialog newInstance(FileDownloader fileDownloader) {
        UpdatePromptDialog f = new UpdatePromptDialog();

        Bundle args = new Bundle();
        args.putParcelable("fileDownloader", fileDownloader);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        fileDownloader = getArguments().getParcelable("fileDownloader");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        builder
         .setMessage(getContext().getString(R.string.DoYouWantToUpdate, fileDownloader.getTitle()))
         .setCancelable(true)
         .setPositiveButton(getContext().getString(R.string.Yes), (dialog, id)-> {
             onUpdateConfirmed(dialog, id);
         })
         .setNeutralButton(getContext().getString(R.string.Later), (dialog, id)-> {
             onLaterClicked(dialog, id);
         })
         .setNegativeButton(getContext().getString(R.string.Never), (dialog, id)-> {
             onNeverClicked(dialog, id);
         });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        // A back press or outside touch dismisses the fragment along with the dialog.
        alert.setOnCancelListener(di -> onCancelled(di));
        NightLayout nightLayout = new NightLayout(getContext(), null);
        nightLayout.attachToDialog(alert);
        return alert;
    }
}
