/*
 * Asks the user to rate the app once use passes a threshold, keeping the launch count and first
 * launch time in a private preferences file. Each showIfNeeded call bumps the counter, records the
 * first launch time if it is unset, and shows the dialog when both limits are met. Rate and No
 * thanks set a flag that stops all later counting and prompts. Remind me later only closes the
 * dialog.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class RateAppDialog extends SettingsFragment {
    public static void showIfNeeded(Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREF_NAME", 0);
        // Once the flag is set, the method returns before touching the counter, so nothing more is
        // written.
        if (sharedPreferences.getBoolean("RATE_PREFERENCE", false)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        long launchCount = sharedPreferences.getLong("LAUNCH_COUNT", 0) + 1;
        edit.putLong("LAUNCH_COUNT", launchCount);
        // A stored 0 means the time is unset; the current time is saved on the first call and
        // reused afterwards.
        Long firstLaunch = Long.valueOf(sharedPreferences.getLong("DATE_FIRST_LAUNCH", 0));
        if (firstLaunch.longValue() == 0) {
            firstLaunch = Long.valueOf(System.currentTimeMillis());
            edit.putLong("DATE_FIRST_LAUNCH", firstLaunch.longValue());
        }
        // Ask only after at least 7 launches and 3 days since the first launch
        if (launchCount >= 7 && System.currentTimeMillis() >= firstLaunch.longValue() + 259200000L) {
            // For example, first call on day 0 and seventh call on day 4: the dialog shows.
            // Because Remind me later clears nothing, every later call shows it again until a
            // flag-setting button is chosen.
            try {
                newInstance().show(fragmentManager, "AppRaterDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The commit comes after the show attempt; a failed show is printed and swallowed, and the
        // new count and first launch time are still saved.
        edit.commit();
    }

    public static RateAppDialog newInstance() {
        RateAppDialog appRaterDialog = new RateAppDialog();
        appRaterDialog.setArguments(new Bundle());
        return appRaterDialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, getTheme());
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
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.app_rater_dialog, null);
        // One editor serves both flag-setting buttons. Each commits at once, so the flag is saved
        // even if the app stops right after.
        final SharedPreferences.Editor edit = getContext().getSharedPreferences("PREF_NAME", 0).edit();
        ((Button) inflate.findViewById(R.id.buttonRate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putBoolean("RATE_PREFERENCE", true);
                edit.commit();
                try {
                    // The flag is committed before the store page opens. If nothing handles the
                    // market link, the error is printed and the dialog still closes.
                    RateAppDialog.this.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.sollazo.mobileobservatorypro")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                RateAppDialog.this.dismiss();
            }
        });
        ((Button) inflate.findViewById(R.id.buttonRemindMeLater)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateAppDialog.this.dismiss();
            }
        });
        ((Button) inflate.findViewById(R.id.buttonNoThanks)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putBoolean("RATE_PREFERENCE", true);
                edit.commit();
                RateAppDialog.this.dismiss();
            }
        });
        builder.setView(inflate);
        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).attachToDialog(create);
        return create;
    }
}
