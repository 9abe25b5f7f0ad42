/*
 * Records push topic subscriptions in a private preferences file, one boolean key per topic.
 * subscribe calls FirebaseMessaging only for topics not yet recorded, and unsubscribeAll
 * unsubscribes every recorded topic before clearing the record. init must run first, because both
 * methods read the static preferences field it sets.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

public class PushSubscriptions {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("pushMessagingSubscription", Context.MODE_PRIVATE);
    }

    public static void subscribe(String topic) {
        if (!preferences.contains(topic)) {
            preferences.edit().putBoolean(topic, true).apply();
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    public static void unsubscribeAll() {
        for (String topic : preferences.getAll().keySet()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        preferences.edit().clear().apply();
    }
}
