/*
 * Restarts the running app by scheduling its own launch intent with the alarm service and then
 * ending the process; each failure along the way is logged instead of thrown. Starting this
 * activity on its own ends the process as soon as it is created, with no layout shown.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class MagicAppRestart extends AppCompatActivity {
    /**
     * Each null check picks its own log message, and only the branch that finds a launch intent
     * schedules the alarm and exits, returning before the shared log call.
     */
    public static void restartApp(Context context) {
        String str;
        try {
            if (context == null) {
                str = "Was not able to restart application, Context null";
            } else {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    str = "Was not able to restart application, PM null";
                } else {
                    Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.addFlags(67108864);
                        PendingIntent activity = PendingIntent.getActivity(context, 223344, launchIntentForPackage, 268435456);
                        // Relaunch shortly after the process has exited
                        ((AlarmManager) context.getSystemService("alarm")).set(1, System.currentTimeMillis() + 100, activity);
                        // Ending the process here is what turns the launch scheduled 100 ms ahead
                        // into a restart rather than a second copy of the current screen.
                        System.exit(0);
                        return;
                    }
                    str = "Was not able to restart application, mStartActivity null";
                }
            }
            Log.e("MagicAppRestart", str);
        } catch (Exception unused) {
            Log.e("MagicAppRestart", "Was not able to restart application");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        System.exit(0);
    }
}
