/*
 * Shows a one-off tip dialog whose title and HTML text come from resources, with a checkbox the
 * user can tick to stop the tip showing again. Closing the dialog by button or by cancel stores
 * the inverse of the checkbox under a preferences key, dismisses the dialog and runs an optional
 * DismissCallback. showIfNeeded reads the same key and either shows the dialog or runs the
 * callback at once, so a caller that chains on the callback continues either way. setTitle and
 * setDismissCallback are fluent and are meant to be called between newInstance and showing.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class TipOfTheDayDialog extends SettingsFragment {
    private int textResId;
    /**
     * A non-null string title takes precedence over titleResId.
     */
    private String title = null;
    private int titleResId;
    /**
     * Boolean preference meaning "tip enabled"; it defaults to true when absent.
     */
    private String preferencesKey;
    private TipOfTheDayDialog.DismissCallback dismissCallback;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * The title string is not part of these arguments; setTitle adds it later.
     */
    public static TipOfTheDayDialog newInstance(int titleResId, int textResId, String preferencesKey) {
        TipOfTheDayDialog f = new TipOfTheDayDialog();

        Bundle args = new Bundle();
        args.putInt("textResId", textResId);
        args.putInt("titleResId", titleResId);
        args.putString("preferencesKey", preferencesKey);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(2, getTheme());
        this.setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        NightLayout nightLayout = new NightLayout(this.getContext(), null);
        nightLayout.attachToDialog(this.getDialog());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        textResId = getArguments().getInt("textResId");
        // Null unless setTitle was called, in which case the resource title is ignored.
        title = getArguments().getString("title");
        titleResId = getArguments().getInt("titleResId");
        preferencesKey = getArguments().getString("preferencesKey");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Load layout
        View layout = inflater.inflate(R.layout.tip_of_the_day, null);

        // Reference to preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        TextView titleView = layout.findViewById(R.id.textViewTitle);
        if (title != null)
            titleView.setText(title);
        else
            titleView.setText(titleResId);

        TextView textView = (TextView) layout.findViewById(R.id.textView);
        // The text resource is rendered as HTML, so it can carry formatting.
        textView.setText(Html.fromHtml(getContext().getString(textResId)));

        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);

        // Close dialog.
        Button closeButton = (Button) layout.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //save in preferences
                SharedPreferences.Editor editor = prefs.edit();
                // Stores the inverse of the checkbox: ticking it saves false, which showIfNeeded
                // treats as disabled.
                editor.putBoolean(preferencesKey, !checkBox.isChecked());
                editor.commit();

                dismiss();
                if (dismissCallback != null)
                    dismissCallback.onDismiss();
            }
        });

        // Set the layout view for the dialog
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Kept in a field so the fragment's onCancel can reuse the same save-and-notify steps.
        cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //save in preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(preferencesKey, !checkBox.isChecked());
                editor.commit();

                dismiss();
                if (dismissCallback != null)
                    dismissCallback.onDismiss();
            }
        };
        dialog.setOnCancelListener(cancelListener);

        return dialog;
    }

    /**
     * Sends a fragment-level cancel through the same listener, so the preference is saved and the
     * callback runs on this path as well.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null)
            cancelListener.onCancel(dialog);
    }

    /**
     * The key passed here is checked on its own and should match the one given to newInstance,
     * which the dialog writes when it closes.
     */
    public void showIfNeeded(androidx.fragment.app.FragmentManager fragmentManager, String tag, Context context, String preferencesKey) {
        //check if dialog tip is enabled
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dialogEnabled = prefs.getBoolean(preferencesKey, true);
        if (!dialogEnabled) {
            // When the tip is disabled the callback still runs, so a chained flow isn't left
            // waiting.
            if (dismissCallback != null)
                dismissCallback.onDismiss();
            return;
        }

        // A failing show is only printed, and the dismiss callback is then not run.
        try {
            this.show(fragmentManager, tag);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TipOfTheDayDialog setDismissCallback(TipOfTheDayDialog.DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    /**
     * Goes into the arguments so the title survives recreation; newInstance must have set the
     * arguments first, since they are read and changed here.
     */
    public TipOfTheDayDialog setTitle(String title) {
        this.title = title;
        Bundle args = getArguments();
        args.putString("title", title);
        this.setArguments(args);
        return this;
    }

    /**
     * Called after the tip closes, or at once from showIfNeeded when the tip is disabled.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
