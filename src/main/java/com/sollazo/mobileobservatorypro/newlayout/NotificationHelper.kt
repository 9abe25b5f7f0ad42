/*
 * Posts a high-importance notification that opens the splash screen when tapped. showNotification
 * builds the launch intent and wraps it in a PendingIntent. It then configures a
 * NotificationCompat builder, switching to an inbox-style list when spans are given. On Android O
 * and later it makes sure the channel exists, and finally it posts the notification under the
 * caller's id. The builder and manager fields are overwritten on each call and read only within
 * that same call.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import androidx.core.app.NotificationCompat
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.SplashScreen

class NotificationHelper(
    private val context: Context
) {
    /**
     * Rebuilt on every showNotification call; it is read only by the build at the end of that
     * call.
     */
    private var builder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null

    fun showNotification(
        title: String, body: String, spans: Array<SpannableString>?, id: Int
    ) {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as a
        // receiver; the boolean extra is there for the splash screen to read.
        val intent = Intent(context, SplashScreen::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("LAUNCH_TODAYS_BEST", true)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
        // whose extras are refreshed, so all of them launch the same intent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.astroid_logo_medium)
            setContentTitle(title)
            setContentText(body)
            // Tapping does not remove the notification; it stays until it is dismissed or replaced
            // under the same id.
            setAutoCancel(false)
            setChannelId(CHANNEL_ID)
            // On Android O and later the channel governs sound, so this call matters mainly on
            // older versions.
            setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            setContentIntent(pendingIntent)
            // Only a non-null, non-empty span array switches to inbox style, with one line per
            // span; otherwise just the title and body are shown.
            spans?.takeIf { it.isNotEmpty() }?.let {
                setStyle(NotificationCompat.InboxStyle().also { style -> it.forEach { line -> style.addLine(line) } })
            }
        }

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        // Channels exist only from Android O on; creating one with an existing ID keeps any
        // settings the user changed, so repeating this on each call does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager!!.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.General), NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    enableLights(true)
                    lightColor = Color.CYAN
                    enableVibration(false)
                }
            )
        }

        // Posting with an id already in use replaces that notification instead of adding another
        // one.
        notificationManager!!.notify(id, builder!!.build())
    }

    companion object {
        private const val CHANNEL_ID = "mo_channel"
    }
}
