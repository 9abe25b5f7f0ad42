/*
 * Renders a home-screen widget listing favourite celestial objects with their rise, transit, set
 * and magnitude for one location. Each update flows from onUpdate to updateWidget. If the widget
 * follows the device location, updateWidget starts an asynchronous last-location request that ends
 * in resolveLocation; otherwise it parses the saved JSON location itself, and both paths end in
 * renderWidget. The location JSON is stored per widget id through WidgetSettingsActivity.Companion
 * under the widget class name, so resolveLocation, updateWidget and onDeleted share it.
 * renderWidget picks the UI language and wires the settings and refresh buttons, then shows a
 * favourites prompt, a location prompt or the object table.
 */
package com.sollazo.mobileobservatorypro;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FavoriteObjectsDatabase;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * Implementation of App Widget functionality.
 */
public final class CelestialObjectListWidget extends AppWidgetProvider {

    /**
     * Single shared updater. Its constructor is private, so this is the only instance, and the
     * location callback reaches it through this field.
     */
    public static final WidgetUpdater updater = new WidgetUpdater();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the saved location entry for every deleted widget id.
        for (int appWidgetId : appWidgetIds) {
            WidgetSettingsActivity.Companion.removeLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is updated independently. For widgets that follow the device location, rendering
        // happens later in the location callback.
        for (int appWidgetId : appWidgetIds) {
            updater.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static final class WidgetUpdater {

        @SuppressLint("MissingPermission")
        private final void requestLastLocation(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
            // Only a success listener is registered. The fix passed to it may be null, which
            // resolveLocation handles by falling back to the saved location.
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    CelestialObjectListWidget.updater.resolveLocation(context, location, appWidgetManager, appWidgetId);
                }
            });
        }

        private final boolean hasPermissions(Context context, String... permissions) {
            // A null context skips the check and reports true. Otherwise the first permission not
            // granted returns false, and an empty list returns true.
            if (context != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        @SuppressLint("MissingPermission")
        private final boolean resolveLocation(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                // A null fix returns false after rendering the saved location. Any non-null fix
                // returns true, even if a later step throws.
                if (location == null) {
                    // No current location: fall back to the location saved for this widget
                    String jsonLocation2 = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
                    Gson gson = new Gson();
                    GeoLocation geoLocation;
                    try {
                        geoLocation = gson.fromJson(jsonLocation2, GeoLocation.class);
                    } catch (Exception e1) {
                        jsonLocation2 = LegacyPrefs.renameLegacyKeys(jsonLocation2);
                        geoLocation = null;
                        try {
                            geoLocation = gson.fromJson(jsonLocation2, GeoLocation.class);
                        } catch (Exception e2) {
                        }
                    }
                    CelestialObjectListWidget.updater.renderWidget(context, appWidgetManager, appWidgetId, jsonLocation2, geoLocation);
                    return false;
                }
                // The zone id starts from the clock's date-time. updateNameFromGeocoder and then the
                // nearest database location may replace it, and the last assignment wins.
                ClockSettings cd = ClockSettings.getInstance(context);
                MutableDateTime mdt = cd.getDateTime();
                // Moves the clock's date-time into the device's default zone, so that zone's id is
                // the starting timezone of the new location.
                mdt.setZone(DateTimeZone.getDefault());
                String geoName = context.getString(R.string.CurrentLocation);
                DateTimeZone dtzone = mdt.getZone();
                String timezoneId = dtzone.getID();
                GeoLocation geoLocation = new GeoLocation(0, geoName, timezoneId, (float) location.getLongitude(), (float) location.getLatitude(), -999);
                geoLocation.setAltitude((float) location.getAltitude());
                geoLocation.updateNameFromGeocoder(context);
                LocationDatabase database = LocationDatabase.getInstance(context);
                // The nearest stored location is found from the geocoder coordinates, and its
                // timezone replaces the one taken from the device zone.
                GeoLocation locationEntry = database.findNearestLocation(context, geoLocation.getLongitudeForGeocoder(), geoLocation.getLatitudeForGeocoder(), false);
                geoLocation.timezoneId = locationEntry.timezoneId;
                String jsonLocation = new Gson().toJson(geoLocation);
                WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
                // Saving the new location as this widget's JSON lets later updates without a fix,
                // or with following turned off, reuse it.
                companion.setSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget", jsonLocation);
                CelestialObjectListWidget.updater.renderWidget(context, appWidgetManager, appWidgetId, jsonLocation, geoLocation);
            } catch (Exception ex) {
            }
            return true;
        }

        public final boolean requestCurrentLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            // Following is off unless the per-widget flag in the default shared preferences is
            // true. A true result means rendering will happen in the location callback, so
            // updateWidget must not render itself.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean followLocation = prefs.getBoolean(WidgetSettingsActivity.Companion.getFollowLocationKey(appWidgetId), false);
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
            if (followLocation && hasPermissions(context, permissions)) {
                requestLastLocation(context, appWidgetManager, appWidgetId);
                return true;
            }
            return false;
        }

        public final void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String geoLocationJson, GeoLocation geoLocation) {
            // Initialises the Joda time zone data before any zone lookup below.
            JodaTimeAndroid.init(context);
            PreferencesDatabase pdb = PreferencesDatabase.getInstance(context);
            String preferenceLanguage = pdb.getPreference("preferenceLanguage", "default");
            // A missing or "default" preference falls back to the device language, for example
            // "fr" on a French device. Any other value is used as the language tag exactly as
            // stored.
            if (Intrinsics.areEqual(preferenceLanguage, "default")) {
                Locale locale = Locale.getDefault();
                preferenceLanguage = locale.getLanguage();
            }
            Resources res = context.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(new Locale(preferenceLanguage));
            // Updating the shared Resources makes every later getString call through this context,
            // including the column headers, use that language.
            res.updateConfiguration(conf, res.getDisplayMetrics());
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.celestial_object_list_widget);
            // Starts with the prompt hidden and the table shown. The empty-favourites and
            // missing-location branches below reverse this.
            views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
            views.setViewVisibility(R.id.linearLayout, View.VISIBLE);
            int bkColor = WidgetSettingsActivity.Companion.getBkColor(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            views.setInt(R.id.widget_background_image, "setColorFilter", bkColor);
            // The colour filter applies the tint, and the image alpha comes from the colour's
            // alpha channel, so 0x80FFFFFF gives alpha 128.
            views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(bkColor));
            Intent configIntent = new Intent(context, WidgetSettingsActivity.class);
            configIntent.putExtra("Widget", true);
            configIntent.putExtra("WidgetName", "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            configIntent.putExtra(WidgetSettingsActivity.Companion.getCurrentGeoLocationKey(), geoLocationJson);
            configIntent.putExtra("appWidgetId", appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the widget id as the request code keeps each widget's PendingIntent separate.
            // FLAG_CANCEL_CURRENT replaces an older one, so its location extra is current.
            PendingIntent changeIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.settings, changeIntent);
            Intent updateIntent = new Intent(context, CelestialObjectListWidget.class);
            updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            updateIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
            // Refresh broadcasts a standard update to this provider for only this id, so onUpdate
            // reruns updateWidget for it. FLAG_UPDATE_CURRENT refreshes the extras of an existing
            // intent.
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.refresh, updatePendingIntent);

            try {
                ClockSettings currentDate = ClockSettings.getInstance(context);
                FavoriteObjectsDatabase fdb = FavoriteObjectsDatabase.getInstance(context);
                ArrayList<String> objectIds = fdb.getObjectIds();
                // With no favourites, the prompt asks for favourites and opens settings when
                // tapped. Control then falls through to hide the table and push the views.
                if (objectIds.size() == 0) {
                    views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                    views.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseAddFavorites));
                    views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, changeIntent);
                } else {
                    // A null location, or one that still needs lookup, gets the select-location
                    // prompt instead, with the same fall-through.
                    if (geoLocation == null || geoLocation.needsLookup()) {
                        views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                        views.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseSelectLocation));
                        views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, changeIntent);
                    } else {
                        DatePosition datePosition = new DatePosition(currentDate, geoLocation);
                        DatePositionModel dpModel = new DatePositionModel(context, null, true);
                        currentDate.is24Hour();
                        // Sets the date to now in the location's own time zone before
                        // dpModel.updateDate runs with it.
                        MutableDateTime timeZoneDate = MutableDateTime.now(geoLocation.getTimeZone());
                        datePosition.setDateTimeCopy(timeZoneDate);
                        dpModel.updateDate(context, datePosition, false, false);
                        views.setTextViewText(R.id.textViewColumn1, context.getString(ObjectField.Name.getViewType()));
                        views.setTextViewText(R.id.textViewColumn2, context.getString(ObjectField.Rise.getViewType()));
                        views.setTextViewText(R.id.textViewColumn3, context.getString(ObjectField.Transit.getViewType()));
                        views.setTextViewText(R.id.textViewColumn4, context.getString(ObjectField.Set.getViewType()));
                        // Parses the magnitude header as HTML and keeps only its text.
                        views.setTextViewText(R.id.textViewColumn5, Html.fromHtml(context.getString(ObjectField.Magnitude.getViewType())).toString());
                        Intent intent = new Intent(context, CelestialObjectListWidgetService.class);
                        intent.putExtra("appWidgetId", appWidgetId);
                        // Intent equality ignores extras, so a data URI built from the intent
                        // itself makes each widget id's adapter intent distinct and gives it its
                        // own factory.
                        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                        views.setRemoteAdapter(R.id.listView, intent);
                        views.setTextViewText(R.id.textViewLocation, datePosition.getGeoName());
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                        // The views are pushed first, and then the list is told its data changed
                        // so the service's factory reloads its rows.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                        // Returning here keeps the fall-through below from hiding the table.
                        return;
                    }
                }
                // Reached only from the two prompt branches. The table is hidden so only the
                // prompt text shows.
                views.setViewVisibility(R.id.linearLayout, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception ex) {
            }
        }

        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            String jsonLocation = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            Gson gson = new Gson();
            if (!requestCurrentLocation(context, appWidgetManager, appWidgetId)) {
                GeoLocation geoLocation;
                try {
                    // With no saved JSON, Gson yields null, and renderWidget shows the
                    // select-location prompt.
                    geoLocation = gson.fromJson(jsonLocation, GeoLocation.class);
                } catch (Exception ignored) {
                    jsonLocation = LegacyPrefs.renameLegacyKeys(jsonLocation);
                    geoLocation = null;
                    try {
                        geoLocation = gson.fromJson(jsonLocation, GeoLocation.class);
                    } catch (Exception ignored2) { }
                }
                // The possibly renamed JSON is passed on, so the settings intent carries the same
                // text that was parsed.
                renderWidget(context, appWidgetManager, appWidgetId, jsonLocation, geoLocation);
            }
        }

        private WidgetUpdater() {
        }
    }
}
