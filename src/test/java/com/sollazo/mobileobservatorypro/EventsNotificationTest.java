/*
 * Checks both routes to a posted notification under Robolectric. One is the daily alarm receiver,
 * which computes events for the location saved as the notification preference; the other is the
 * messaging service, which shows a push message's notification part. setUp installs the databases
 * and freezes Joda time at a fixed instant, so the computed events are the same on every run.
 * tearDown lets the clock run again, so later tests see real time. Posted notifications are read
 * back from the shadow notification manager.
 */
package com.sollazo.mobileobservatorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.activities.EventsNotificationReceiver;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications: the daily alarm's receiver and push messages both end in a posted notification. */
@RunWith(RobolectricTestRunner.class)
public class EventsNotificationTest {
    private Application app;
    /**
     * Records every notification posted through the app's notification manager.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The shipped star and minor-planet databases, installed as the app's first start does.
        StarDatabaseHelper.Companion.ensureDatabase(app, false);
        FeatureFlags.createDatabase(app, false);
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC).getMillis());
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void dailyAlarmPostsEventsForTheNotificationLocation() {
        GeoLocation london = new GeoLocation(7, "London", "Europe/London", -0.1278f, 51.5074f, -999);
        // The receiver gets its place from this preference key, stored as the Gson JSON of a
        // GeoLocation.
        PreferencesDatabase.getInstance(app).setPreference("NotificationLocationPreference", new Gson().toJson(london));

        // Called directly, with an intent addressed to the receiver itself, as the alarm would
        // deliver it.
        new EventsNotificationReceiver().onReceive(app, new Intent(app, EventsNotificationReceiver.class));

        // Exactly one notification is expected for the day's events.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, title.contains("London"));
        // The expanded text lines carry the events, and more than one line is required.
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertTrue(lines != null && lines.length > 1);
    }

    @Test
    public void pushMessageWithNotificationPartIsShown() {
        // setupService creates the service and runs its onCreate, as the system would before a
        // message arrives.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A message with a notification part and null for its second argument.
        service.onMessageReceived(new RemoteMessage("sender", null,
                new RemoteMessage.Notification("Eclipse tonight", "Look east at 21:00")));

        // Looked up by id 1, the id the service is expected to post under; any other id leaves
        // this null and the next line fails.
        Notification n = notifications.getNotification(1);
        assertEquals("Eclipse tonight", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Look east at 21:00", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
