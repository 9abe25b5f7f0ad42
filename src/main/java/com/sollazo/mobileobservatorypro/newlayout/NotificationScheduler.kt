/*
 * Turns a daily noon broadcast to EventsNotificationReceiver on and off and records the choice in
 * the default shared preferences under NOTIFICATION_ACTIVATED_PREFERENCE. enableNotifications and
 * scheduleDaily set a repeating RTC_WAKEUP alarm, and disableNotifications cancels it by
 * rebuilding a matching PendingIntent. Both toggles confirm the change with a dialog or, when
 * reached from the preference screen, with a toast. askToActivate reads the same flag and offers
 * the notifications settings dialog only while that flag is false.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.activities.EventsNotificationReceiver
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.draw.NotificationsSettingsDialogFragment
import me.drakeet.support.toast.ToastCompat
import java.util.Calendar

class NotificationScheduler(context: Context) {
    private var context: Context? = context

    companion object {
        /**
         * Schedules the same alarm as enableNotifications but shows no dialog or toast and writes
         * no preference. The first trigger is noon of the current day, which has already passed if
         * this is called after noon, and the alarm then repeats daily.
         */
        fun scheduleDaily(context: Context) {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(
                AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 12)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }.timeInMillis,
                android.app.AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(context, 0, 
                    Intent(context, EventsNotificationReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }
    }

    fun disableNotifications(fragmentManager: FragmentManager, isCalledViaPreferenceScreen: Boolean) {
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, EventsNotificationReceiver::class.java)
        // This uses the same component, request code 0 and no extras as enableNotifications and
        // scheduleDaily, so the PendingIntent matches the scheduled one and cancel removes that
        // alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        alarmManager.cancel(pendingIntent)
        // Outside the preference screen a dialog confirms the change; from the preference screen a
        // toast is shown instead.
        if (!isCalledViaPreferenceScreen) {

            OkDialogFragment.newInstance(
                R.string.NotificationsDisabledTitle,
                R.string.NotificationsSuccessfullyDisabled
            ).show(fragmentManager, "OkDialogFragment")
        } else {
            ToastCompat.makeText(
                context,
                R.string.NotificationsDisabledTitle,
                Toast.LENGTH_LONG
            ).show()
        }
        // commit writes synchronously, so the false flag is stored before this returns and
        // askToActivate sees it at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            putBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false)
            commit()
        }
    }

    fun enableNotifications(fragmentManager: FragmentManager, isCalledViaPreferenceScreen: Boolean) {
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, EventsNotificationReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Sets today at 12:00:00 local time. For example, a call at 09:30 gives a first alarm at
        // 12:00 today, while a call at 15:00 gives a time already passed.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        
        // RTC_WAKEUP wakes the device at the wall-clock time, and the receiver then fires once per
        // INTERVAL_DAY.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
        
        // This uses the same choice between dialog and toast as disableNotifications, with the
        // enabled texts.
        if (!isCalledViaPreferenceScreen) {
            OkDialogFragment.newInstance(
                R.string.NotificationsEnabledTitle,
                R.string.NotificationsSuccessfullyEnabled
            ).show(fragmentManager, "OkDialogFragment")
        } else {
            ToastCompat.makeText(
                context,
                R.string.NotificationsEnabledTitle,
                Toast.LENGTH_LONG
            ).show()
        }
        // Storing true makes askToActivate skip its prompt from now on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            putBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", true)
            commit()
        }
    }

    fun askToActivate(fragmentManager: FragmentManager, model: DatePositionModel) {
        // Once notifications are enabled the prompt is skipped; a missing key counts as not
        // enabled.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false))
            return
        
        // The callback passed here ignores the button press; the dialog gets the model and the
        // held context before it is shown.
        NotificationsSettingsDialogFragment
            .newInstance("launchAskToActivateDialogPreference", false, AskToActivateCallback())
            .apply {
                setSettings(model)
                setFallbackContext(context)
            }
            .show(fragmentManager, "notificationsDialogFragment")
    }
}
