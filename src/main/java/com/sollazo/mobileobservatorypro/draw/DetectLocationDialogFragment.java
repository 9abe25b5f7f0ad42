/*
 * Offers three buttons for where the location comes from. GPS and Wifi store the preferenceGPS
 * flag as true or false and call onSourceSelected; the manual button stores nothing and calls
 * onManualSelected. The listener is kept in a field set by newInstance, not in the arguments, and
 * setRetainInstance keeps it across configuration changes. Each button dismisses the dialog after
 * notifying the listener.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

/**
 * Dialog for choosing how the location is detected: GPS, Wifi or manually.
 */

public class DetectLocationDialogFragment extends SettingsFragment {
    /**
     * May be null; every button checks it before calling and still dismisses the dialog.
     */
    private LocationDetectionListener listener;

    public DetectLocationDialogFragment() {
    }

    /**
     * This factory method will prepare a new instance of this dialog with all required arguments provided.
     */
    public static DetectLocationDialogFragment newInstance(LocationDetectionListener listener) {
        DetectLocationDialogFragment currentMoonDialogFragment = new DetectLocationDialogFragment();
        currentMoonDialogFragment.setListener(listener);

        final Bundle args = new Bundle();

        currentMoonDialogFragment.setArguments(args);

        return currentMoonDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // clear the dismiss message so the retained dialog is not dismissed with the view
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.detect_location_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(),
                R.style.MyDialogFragmentStyle);
        builder.setView(view);
        builder.setTitle(R.string.DetectLocationTitle);

        // Created before the button listeners are attached so each handler can capture and dismiss
        // this dialog.
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.buttonGPS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DetectLocationDialogFragment.this.getContext()).edit();
                editor.putBoolean("preferenceGPS", true);
                // commit writes synchronously, so the new flag is already stored when
                // onSourceSelected runs.
                editor.commit();
                if (listener != null)
                    listener.onSourceSelected();

                dialog.dismiss();
            }
        });

        view.findViewById(R.id.buttonWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DetectLocationDialogFragment.this.getContext()).edit();
                editor.putBoolean("preferenceGPS", false);
                editor.commit();
                if (listener != null)
                    listener.onSourceSelected();

                dialog.dismiss();
            }
        });

        // Manual selection leaves preferenceGPS at its previous value.
        view.findViewById(R.id.buttonManually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onManualSelected();

                dialog.dismiss();
            }
        });

        // Tapping outside cancels the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    public DetectLocationDialogFragment setListener(LocationDetectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks from the dialog: onSourceSelected after the GPS or Wifi choice has been saved,
     * onManualSelected when the manual button is pressed.
     */
    public interface LocationDetectionListener {
        void onManualSelected();

        void onSourceSelected();
    }
}
