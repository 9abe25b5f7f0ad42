/*
 * Builds a notification listing upcoming sky events for the user's location each time the
 * broadcast arrives. onReceive stores the default SharedPreferences in the public sharedPrefs
 * field, applies the saved app language, loads the ephemeris and writes the notification switches
 * into preferences. It then either asks for a fresh device location or parses the persisted
 * notification location itself. A fresh fix arrives later through processLocation, which builds a
 * GeoLocation from it, or from the persisted value when the fix is null. Both paths end in
 * notifyForLocation, which loads events for that place and date and hands them to
 * buildNotification to filter, sort and show.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.text.SpannableString;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.LegacyPrefs;
import com.sollazo.mobileobservatorypro.LocationHolder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.EventFactory;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventLoader;
import com.sollazo.mobileobservatorypro.fragments.EventListPreferences;
import com.sollazo.mobileobservatorypro.newlayout.NotificationHelper;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.mobileobservatorypro.tools.TonightsBestText;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

public final class EventsNotificationReceiver extends BroadcastReceiver {

    /**
     * This is set in onReceive before any use of it.
     */
    public SharedPreferences sharedPrefs;

    /**
     * Returns false only when the fix is null and the persisted location was read and passed to
     * notifyForLocation. It returns true otherwise, including when the fresh-fix path failed
     * silently in its catch.
     */
    @SuppressLint("MissingPermission")
    private final boolean processLocation(Context context, Location location) {
        if (location == null) {
            // no fresh location, try with the persisted location
            try {
                PreferencesDatabase preferencesDatabase = PreferencesDatabase.getInstance(context);
                Gson gsonNoNulls = new Gson();
                // JSON of the LocationHolder location, used as the value when the notification
                // location preference is not stored.
                String fallbackValue = gsonNoNulls.toJson(LocationHolder.getInstance(context, false).getLocation());
                String preferenceName = LocationListActivity.Companion.getNotificationLocationPreferenceKey();
                String deserializedLocationString = preferencesDatabase.getPreference(preferenceName, fallbackValue);
                GeoLocation geoLocation;
                // A parse failure is retried after LegacyPrefs.renameLegacyKeys. If that also
                // fails, geoLocation is null and notifyForLocation returns without a notification.
                try {
                    geoLocation = gsonNoNulls.fromJson(deserializedLocationString, GeoLocation.class);
                } catch (Exception e) {
                    // retry after renaming legacy keys
                    String repairedDeserializedLocationString = LegacyPrefs.renameLegacyKeys(deserializedLocationString);
                    try {
                        geoLocation = gsonNoNulls.fromJson(repairedDeserializedLocationString, GeoLocation.class);
                    } catch (Exception ex) {
                        geoLocation = null;
                    }
                }
                // Proceed with notification generation at the cached location
                notifyForLocation(context, geoLocation);
                return false;
            } catch(Exception ee) {
                // no cached location, give up
            }
        } else {
            // Builds a location from the fix. The name comes from the CurrentLocation string, the
            // time zone from the device default zone applied to the clock's date-time, and the
            // coordinates from the fix. The geocoder may then replace the name, and the time zone
            // is replaced by that of the nearest entry in LocationDatabase.
            try {
                // create location
                ClockSettings cd = ClockSettings.getInstance(context);
                MutableDateTime mdt = cd.getDateTime();
                mdt.setZone(DateTimeZone.getDefault());
                String name = context.getString(R.string.CurrentLocation);
                String timezoneName = mdt.getZone().getID();
                float longitude = (float) location.getLongitude();
                float latitude = (float) location.getLatitude();

                GeoLocation geoLocation = new GeoLocation(0, name, timezoneName, longitude, latitude, -999);
                geoLocation.updateNameFromGeocoder(context);
                // Override timezone using the local database
                geoLocation.setTimezoneId(
                        LocationDatabase.getInstance(context).findNearestLocation(
                                context, geoLocation.getLongitudeForGeocoder(),
                                geoLocation.getLatitudeForGeocoder(), false
                        ).getTimezoneId()
                );

                Gson gsonNullable = new Gson();
                gsonNullable.toJson(geoLocation);

                // build the notification for this location
                notifyForLocation(context, geoLocation);
            } catch (Exception ee) {
                // do nothing
            }
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private final void requestFreshLocation(Context context) {
        // getLastLocation completes later on its task. The listener can receive null when no last
        // fix is known, and processLocation then falls back to the persisted location.
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(
                        new  OnSuccessListener<Location>() {
                            @Override
                            public final void onSuccess(Location location) {
                                processLocation(context, location);
                            }
                        }
                );
    }

    /**
     * Returns false at the first permission that is not granted; checkSelfPermission returns 0
     * only for a granted permission. A null context or an empty list gives true.
     */
    private final boolean hasPermissions(Context context, String... permissions) {
        if (context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true when a location request was started, so the notification comes from its
     * callback. Returns false when onReceive must notify from the persisted location itself.
     * Auto-update counts as on when the preference is missing.
     */
    public final boolean requestLocationIfAllowed(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String preferenceName = LocationListActivity.Companion.getFollowLocationNotificationKey();
        boolean updateLocationAutomatically = sharedPreferences.getBoolean(preferenceName, true);
        String[] permissions = { "android.permission.ACCESS_FINE_LOCATION" };
        // Arrays.copyOf with length 1 passes the single permission as the varargs array.
        if (updateLocationAutomatically && this.hasPermissions(context, Arrays.copyOf(permissions, 1))) {
            this.requestFreshLocation(context);
            return true;
        } else {
            // no permission to request user location, or it shouldn't be requested.
            return false;
        }
    }

    /**
     * A null location ends here with no notification. The loader gets a copy of the date and
     * position, and the original is kept for the filter limits and the event descriptions. When
     * EventFactory gives no loader, a null list goes to buildNotification. Only SQLiteException is
     * caught here; other exceptions reach the caller's catch.
     */
    private final void notifyForLocation(Context context, GeoLocation location) {
        if (location == null) {
            // cannot create notification for a location that was not found
            return;
        }

        // global settings
        ClockSettings cd = ClockSettings.getInstance(context);

        // location settings for selected current location
        DatePosition datePosition = new DatePosition(cd, location);
        EventFactory.EventType eventType = EventFactory.EventType.NOTIFICATIONS;
        datePosition.loadLocalDate(context);
        EventLoader loader = EventFactory.create(eventType, context, null, datePosition);

        // Reads the sharedPrefs field, so onReceive must have set it; this also holds when the
        // call comes from the asynchronous location callback.
        EventListPreferences prefs = new EventListPreferences(sharedPrefs, eventType);
        TextProgressBar progress = new TextProgressBar(context);
        DatePosition datePosition2 = datePosition.copy();

        EventList list = null;
        try {
            if (loader != null) list = loader.load(prefs, datePosition2, progress);
            buildNotification(context, datePosition, list);
        } catch (SQLiteException sqle) {
            // database errors: skip the notification
        }
    }

    /**
     * The window runs from 12:00:00 on the date's day to 00:00:00 two days later. Example: a date
     * on day D at 21:30 gives D 12:00 to D+2 00:00, so events from noon today through the end of
     * tomorrow remain. After filtering and sorting, an empty list ends without a notification.
     */
    private final void buildNotification(Context context, DatePosition datePosition, EventList events) {
        // Generate notification
        DatePosition lowerLimit = (datePosition != null) ? datePosition.copy() : null;
        if (lowerLimit != null) {
            lowerLimit.setField(DateTimeFieldType.hourOfDay(), 12);
        }
        if (lowerLimit != null) {
            lowerLimit.setField(DateTimeFieldType.minuteOfHour(), 0);
        }
        if (lowerLimit != null) {
            lowerLimit.setField(DateTimeFieldType.secondOfMinute(), 0);
        }
        DatePosition upperLimit = (datePosition != null) ? datePosition.copy() : null;
        if (upperLimit != null) {
            upperLimit.addField(DurationFieldType.days(), 2);
        }
        if (upperLimit != null) {
            upperLimit.setField(DateTimeFieldType.hourOfDay(), 0);
        }
        if (upperLimit != null) {
            upperLimit.setField(DateTimeFieldType.minuteOfHour(), 0);
        }
        if (upperLimit != null) {
            upperLimit.setField(DateTimeFieldType.secondOfMinute(), 0);
        }
        if (events != null) {
            events.filterByDate(lowerLimit, upperLimit);
        }
        if (events != null) {
            events.sortAndReset();
        }

        if (events != null && events.size() == 0) {
            // no notification if there are no events
            return;
        }
        TonightsBestText summary = new TonightsBestText(context);
        summary.forObserver(datePosition);

        NotificationHelper notificationHelper = new NotificationHelper(context);
        Integer size = events != null ? events.size() : null;
        // Events are listed after summary
        SpannableString[] append = new SpannableString[size + 1];
        // Slot 0 holds the TonightsBestText summary for the same observer. Slots 1 to size hold
        // one description per event, in sorted order, each described at the same date and
        // position.
        append[0] =  summary.buildSummary();
        int appendIndex = 0;

        Iterable eventsIterable = events != null ? events.getEvents() : null;

        for (Object element : eventsIterable) {
            CelestialEvent event = (CelestialEvent)element;
            appendIndex++;
            append[appendIndex] =  event.describeAt(context, datePosition);
        }

        // An empty location name gives a message saying no location is known and no expanded
        // lines. Otherwise the message carries the event count and the name, and the summary and
        // event lines go with it.
        CharSequence name = datePosition.getGeoLocation() != null ? datePosition.getGeoLocation().getName() : null;
        boolean unknownLocation = name.length() == 0;
        if (unknownLocation) {
            String title = context.getString(R.string.EventsNotificationTitle, datePosition.getGeoLocation() == null ? null : datePosition.getGeoLocation().getName());
            String message = context.getString(R.string.EventsNotificationNoLocation);
            notificationHelper.showNotification(title, message, null, 0);
        } else {
            // message contains the event count and the location name
            String title = context.getString(R.string.EventsNotificationTitle, datePosition.getGeoLocation() == null ? null : datePosition.getGeoLocation().getName());
            String message = context.getString(R.string.EventsNotificationShortText, size, datePosition.getGeoLocation() == null ? null : datePosition.getGeoLocation().getName());
            notificationHelper.showNotification(title, message, append, 0);
        }
    }

    /**
     * Any exception anywhere in this sequence is swallowed, so a failure at any step means no
     * notification for this broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("EventsNotificationReceiver", "onReceive");
        try {
            
            // Set before any location path runs, because notifyForLocation reads this field later,
            // including from the asynchronous callback.
            this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            JodaTimeAndroid.init(context);

            // change language
            PreferencesDatabase preferencesDatabase = PreferencesDatabase.getInstance(context);
            // Check if default language, use Android's
            String language = preferencesDatabase.getPreference("preferenceLanguage", "default");
            // "default" means the system language. The chosen language is applied to this
            // context's resources, so every string fetched later, such as the titles and the
            // CurrentLocation name, uses it.
            if (language.equals("default")) {
                Locale locale = Locale.getDefault();
                language = locale.getLanguage();
            }
            Resources res = context.getResources();
            // Change locale settings in the app.
            android.content.res.Configuration conf = res.getConfiguration();
            android.content.res.Configuration newConf = new  android.content.res.Configuration(conf);
            newConf.setLocale(new Locale(language));
            res.updateConfiguration(newConf, res.getDisplayMetrics());
            // LanguageSetting receives the stored preference value as is, which may still be
            // "default".
            LanguageSetting.setCurrentLanguage(context, preferencesDatabase.getPreference("preferenceLanguage", "default"));

            // Load ephemeris with language set before
            VsopEphemeris.loadInstance(context);

            // Each switch is written with true. commit writes synchronously, so the values are
            // stored before the location step and the event loading.
            SharedPreferences.Editor editor = this.sharedPrefs.edit();
            // Notifications switches are true by default
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventSmallestSeparation", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventMoonPhases", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventConjunctionMoon", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventMoonOther", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventConjunctionPlanets", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventPlanetaryConstellations", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventStationary", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventPeroApogee", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventPerAphelion", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventBrilliance", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventMaxElongation", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventSunRiseSet", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventMorningEveningVisibility", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventOppositionStarsConstellations", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventMeteorShowers", true);
            preferencesDatabase.exportBooleanPreference(editor, "preferenceShowNotificationsEventISS", true);
            editor.commit();

            // get last noticed current position, or the most recent current location if manually set
            Gson gsonNullable = new Gson();
            // The persisted location is read here up front, but it is parsed only when no fresh
            // location was requested.
            String fallbackValue = gsonNullable.toJson(LocationHolder.getInstance(context, false).getLocation());
            String preferenceName = LocationListActivity.Companion.getNotificationLocationPreferenceKey();
            String deserializedLocationString = preferencesDatabase.getPreference(preferenceName, fallbackValue);

            // if location is set for automatic update, check permission and call for location update with listener to update notification
            // otherwise, notify with the persisted location
            boolean locationRequested = requestLocationIfAllowed(context);
            // Same parse and legacy-key retry as in processLocation; a null result again means no
            // notification.
            if (!locationRequested) {
                // don't have permission, or location should not be automatically updated, from last known
                GeoLocation geoLocation;
                try {
                    geoLocation = gsonNullable.fromJson(deserializedLocationString, GeoLocation.class);
                } catch (Exception e) {
                    // retry after renaming legacy keys
                    String repairedDeserializedLocationString = LegacyPrefs.renameLegacyKeys(deserializedLocationString);
                    try {
                        geoLocation = gsonNullable.fromJson(repairedDeserializedLocationString, GeoLocation.class);
                    } catch (Exception ex) {
                        geoLocation = null;
                    }
                }
                // proceed with notification generation at the specified location
                notifyForLocation(context, geoLocation);
            }
        } catch (Exception ee) {
            // Do nothing if something fails, just give up
        }
    }
}
