/*
 * Shows a yes/no message dialog whose optional "don't show again" box is saved as a boolean under
 * a caller-chosen preference key. newInstance puts the title and message resource ids, the key and
 * the hide flag into the arguments. onCreateDialog reads them back and wires Ok to the listener;
 * both buttons end in dismiss. onDismiss writes the inverse of the checkbox under the key, and
 * showUnlessDismissed reads that key, defaulting to true, to decide whether to show at all. A
 * separate static helper asks before clearing the default shared preferences.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class ConfirmDialog extends SettingsFragment {
    private static boolean isShowing;
    /**
     * Assigned in onCreateDialog. onDismiss reads it whenever the box is not hidden, so the dialog
     * must have been built before it is dismissed.
     */
    CheckBox dontShowAgainBox;
    boolean hideDontShowAgain;
    private ConfirmListener listener;
    String preferencesKey;

    /**
     * The listener lives in a field, not the bundle; setRetainInstance in onCreate keeps it
     * through configuration changes.
     */
    public static ConfirmDialog newInstance(int title, int message, String preferencesKey, boolean hideDontShowAgainBox, ConfirmListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("titleResId", title);
        bundle.putInt("textResId", message);
        bundle.putString("preferencesKey", preferencesKey);
        bundle.putBoolean("hideDontShowAgainBox", hideDontShowAgainBox);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (!(dialog == null || !getRetainInstance())) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);
        int i = getArguments().getInt("titleResId");
        int i2 = getArguments().getInt("textResId");
        this.preferencesKey = getArguments().getString("preferencesKey");
        this.hideDontShowAgain = getArguments().getBoolean("hideDontShowAgainBox");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.yes_no_dontshowagain_message, null);
        builder.setTitle(i);
        this.dontShowAgainBox = (CheckBox) inflate.findViewById(R.id.checkBox);
        PreferenceManager.getDefaultSharedPreferences(getContext());
        // Hiding the box (8 is View.GONE) also makes onDismiss store nothing, because both test
        // the same flag.
        if (this.hideDontShowAgain) {
            this.dontShowAgainBox.setVisibility(8);
        }
        ((TextView) inflate.findViewById(R.id.textView)).setText(i2);
        ((Button) inflate.findViewById(R.id.buttonNo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConfirmDialog.this.dismiss();
            }
        });
        ((Button) inflate.findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener just closes the dialog. onConfirm runs before dismiss, so the
                // listener is called while the dialog is still up.
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onConfirm();
                }
                ConfirmDialog.this.dismiss();
            }
        });
        builder.setView(inflate);
        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).attachToDialog(create);
        return create;
    }

    /**
     * The default of true means a key that was never written shows the dialog. It only has effect
     * when preferencesKey names the key given to newInstance, since onDismiss writes that key. Any
     * exception from show is printed and swallowed, so this call never throws.
     */
    public void showUnlessDismissed(androidx.fragment.app.FragmentManager fragmentManager, String tag, Context context, String preferencesKey) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferencesKey, true)) {
            try {
                show(fragmentManager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ConfirmDialog setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // For example, dismissing with the box checked stores false, so showUnlessDismissed skips
        // the dialog from then on; unchecked stores true. This runs on every dismissal, including
        // a cancel by touching outside, and commit writes synchronously.
        if (!this.hideDontShowAgain) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            edit.putBoolean(this.preferencesKey, !this.dontShowAgainBox.isChecked());
            edit.commit();
        }
        isShowing = false;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Asks whether the stored values named by title are to be replaced by the defaults. Yes
     * clears the app's shared preferences, so every setting falls back to its default, and tells
     * the callback as a restore that overwrote the old values; No changes nothing.
     */
    public static void showOverwriteConfirm(final Context context, final BackupRestoreHelper.BackupRestoreCallback callback, String title) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.RestoreDefaultSettings)
                .setMessage(context.getString(R.string.OverwriteWithDefaults, title))
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // clear removes every key in the default preferences file, including any
                        // "don't show again" flags, so those confirm dialogs appear again. success
                        // is the result of commit.
                        boolean success = PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
                        if (callback != null)
                            callback.onRestoreFinished(success, true, context);
                    }
                })
                .setNegativeButton(R.string.No, null)
                .create();
        dialog.show();
        new NightLayout(context, null).attachToDialog(dialog);
    }
}
