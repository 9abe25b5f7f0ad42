/*
 * Handles push messages from Firebase Cloud Messaging: it logs the sender and any data payload,
 * and when a notification payload is present it shows its title and body through
 * NotificationHelper. New registration tokens are only logged and are not stored or sent anywhere.
 */
package com.sollazo.mobileobservatorypro;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollazo.mobileobservatorypro.newlayout.NotificationHelper;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * The companion has no members; its constructor ignores the marker argument.
     */
    public static final Companion companion = new Companion(null);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // This local shadows the field with the same value.
        final String TAG = MyFirebaseMessagingService.TAG;
        // A null sender throws here, so no notification is shown.
        String from = Objects.requireNonNull(remoteMessage.getFrom());
        Log.d(TAG, "From: " + from);

        // Check if message contains a data payload.
        int size = remoteMessage.getData().size();
        // A data payload is only logged and never triggers a notification.
        if (size > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification lacking a title or a body throws at these requireNonNull calls before
            // anything is shown.
            RemoteMessage.Notification notification = Objects.requireNonNull(remoteMessage.getNotification());

            String title = Objects.requireNonNull(notification.getTitle());
            Log.d(TAG, "Message Notification Title: " + title);

            RemoteMessage.Notification notification1 = Objects.requireNonNull(remoteMessage.getNotification());
            String body = Objects.requireNonNull(notification1.getBody());
            Log.d(TAG, "Message Notification Body: " + body);

            // The application context is passed, not the service itself.
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            RemoteMessage.Notification notification2 = Objects.requireNonNull(remoteMessage.getNotification());
            String title1 = Objects.requireNonNull(notification2.getTitle());
            RemoteMessage.Notification notification3 = Objects.requireNonNull(remoteMessage.getNotification());
            String body1 = Objects.requireNonNull(notification3.getBody());
            // Every message is shown with null as the third argument and 1 as the last.
            notificationHelper.showNotification(title1, body1,null, 1);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
