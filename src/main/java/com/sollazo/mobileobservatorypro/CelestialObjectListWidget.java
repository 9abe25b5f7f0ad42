package com.sollazo.mobileobservatorypro;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.database.FavoriteObjectsDatabase;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public final class CelestialObjectListWidget
extends AppWidgetProvider {
    public static final WidgetUpdater updater = new WidgetUpdater();

    /**
     * Drops each removed widget's saved location so no entry outlives its id.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        int index = 0;
        while (index < count) {
            int appWidgetId = appWidgetIds[index];
            WidgetSettingsActivity.Companion.removeLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            ++index;
        }
    }

    public void onDisabled(Context context) {
    }

    public void onEnabled(Context context) {
    }

    /**
     * Each id is updated on its own.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        int index = 0;
        while (index < count) {
            int appWidgetId = appWidgetIds[index];
            updater.updateWidget(context, appWidgetManager, appWidgetId);
            ++index;
        }
    }

    /**
     * The constructor is private, so CelestialObjectListWidget.updater is the only instance.
     */
    public static final class WidgetUpdater {
        private WidgetUpdater() {
        }

        /**
         * Callers must check the location permission first, as requestCurrentLocation does. The
         * result arrives asynchronously and may be null, which resolveLocation handles.
         */
        @SuppressLint(value={"MissingPermission"})
        private final void requestLastLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
            fusedLocationClient.k().e(location -> resolveLocation(context, location, appWidgetManager, appWidgetId));
        }

        /**
         * A null context or an empty list counts as granted. Any non-zero check result means a
         * permission is missing.
         */
        private final boolean hasPermissions(Context context, String ... permissions) {
            if (context != null) {
                int count = permissions.length;
                int index = 0;
                while (index < count) {
                    String permission = permissions[index];
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != 0) {
                        return false;
                    }
                    ++index;
                }
            }
            return true;
        }

        @SuppressLint(value={"MissingPermission"})
        private final boolean resolveLocation(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                // With no last known location, fall back to the saved location and report false.
                if (location == null) {
                    GeoLocation geoLocation;
                    String json = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        // Text that fails to parse is converted once by LegacyPrefs and retried.
                        // If that also fails, geoLocation stays null and the widget asks for a
                        // location.
                        geoLocation = gson.i(json, GeoLocation.class);
                    }
                    catch (Exception exception) {
                        // retry with the stored text converted by LegacyPrefs
                        json = LegacyPrefs.renameLegacyKeys(json);
                        geoLocation = null;
                        try {
                            geoLocation = gson.i(json, GeoLocation.class);
                        }
                        catch (Exception exception2) {
                        }
                    }
                    CelestialObjectListWidget.updater.renderWidget(context, appWidgetManager, appWidgetId, json, geoLocation);
                    return false;
                }
                ClockSettings clockSettings = ClockSettings.getInstance(context);
                MutableDateTime dateTime = clockSettings.getDateTime();
                dateTime.setZone(DateTimeZone.getDefault());
                String name = context.getString(R.string.CurrentLocation);
                // The zone id starts from the clock's date-time. lookupTimeZone and then the
                // nearest database location may replace it, and the last assignment wins.
                DateTimeZone zone = dateTime.f();
                String zoneId = zone.n();
                float longitude = (float)location.getLongitude();
                float latitude = (float)location.getLatitude();
                GeoLocation geoLocation = new GeoLocation(0, name, zoneId, longitude, latitude, -999);
                geoLocation.setAltitude((float)location.getAltitude());
                geoLocation.lookupTimeZone(context);
                LocationDatabase locationDatabase = LocationDatabase.getInstance(context);
                // Overrides whatever zone the steps above produced.
                geoLocation.timezoneId = locationDatabase.findNearestLocation(context, geoLocation.getLongitudeForGeocoder(), geoLocation.getLatitudeForGeocoder(), false).timezoneId;
                String jsonLocation = new com.google.gson.Gson().toJson(geoLocation);
                WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
                // Saved before rendering, so later updates without a location fix reuse it.
                companion.setSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget", jsonLocation);
                CelestialObjectListWidget.updater.renderWidget(context, appWidgetManager, appWidgetId, jsonLocation, geoLocation);
            }
            catch (Exception exception) {}
            // Reports true even when building or rendering failed above.
            return true;
        }

        public final boolean requestCurrentLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            // Following the device location stays off unless this id's preference is set.
            boolean followLocation = preferences.getBoolean(WidgetSettingsActivity.Companion.getFollowLocationKey(appWidgetId), false);
            String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            // True means rendering happens later in the location callback. False leaves rendering
            // to the caller.
            if (followLocation && this.hasPermissions(context, Arrays.copyOf(permissions, 1))) {
                this.requestLastLocation(context, appWidgetManager, appWidgetId);
                return true;
            }
            return false;
        }

        public final void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String jsonLocation, GeoLocation geoLocation) {
            net.danlew.android.joda.JodaTimeAndroid.init(context);
            // A "default" preference falls back to the device language.
            String language = PreferencesDatabase.getInstance(context).getPreference("preferenceLanguage", "default");
            if ("default".equals(language)) {
                Locale locale = Locale.getDefault();
                language = locale.getLanguage();
            }
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(new Locale(language));
            // Changes the app's shared resources, so the getString calls below use the chosen
            // language.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.celestial_object_list_widget);
            // Start with the list shown and the prompt hidden. The prompt branches below reverse
            // this.
            views.setViewVisibility(R.id.textViewPleaseSelectLocation, 8);
            views.setViewVisibility(R.id.linearLayout, 0);
            WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
            companion.getTextColor(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            // -16777216 is 0xFF000000, opaque black.
            views.setInt(R.id.widget_background_image, "setColorFilter", -16777216);
            Intent intent = new Intent(context, WidgetSettingsActivity.class);
            intent.putExtra("Widget", true);
            intent.putExtra("WidgetName", "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            intent.putExtra(companion.getCurrentGeoLocationKey(), jsonLocation);
            intent.putExtra("appWidgetId", appWidgetId);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a widget
            // context.
            intent.setFlags(268435456);
            // Request code appWidgetId keeps one PendingIntent per widget. Flag 268435456 is
            // FLAG_CANCEL_CURRENT, which replaces an older one so these extras apply.
            PendingIntent settingsIntent = PendingIntent.getActivity(context, appWidgetId, intent, 268435456);
            views.setOnClickPendingIntent(R.id.settings, settingsIntent);
            Intent refreshIntent = new Intent(context, CelestialObjectListWidget.class);
            refreshIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            int[] appWidgetIds = new int[]{appWidgetId};
            refreshIntent.putExtra("appWidgetIds", appWidgetIds);
            // Broadcasts an update to this provider carrying only this id. 134217728 is
            // FLAG_UPDATE_CURRENT.
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 134217728);
            views.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);
            // Any exception leaves the widget's current views as they were.
            try {
                ClockSettings currentDate = ClockSettings.getInstance(context);
                // With no favourites, prompt to add some and hide the list, whatever the location.
                if (FavoriteObjectsDatabase.getInstance(context).getObjectIds().size() == 0) {
                    views.setViewVisibility(R.id.textViewPleaseSelectLocation, 0);
                    views.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseAddFavorites));
                    views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, settingsIntent);
                } else {
                    // Needs a parsed location that requires no lookup. Otherwise the widget asks
                    // for a location.
                    if (geoLocation != null && !geoLocation.needsLookup()) {
                        DatePosition datePosition = new DatePosition(currentDate, geoLocation);
                        DatePositionModel model = new DatePositionModel(context, null, true);
                        currentDate.is24Hour();
                        datePosition.setDateTimeCopy(MutableDateTime.now(geoLocation.getTimeZone()));
                        model.updateDate(context, datePosition, false, false);
                        views.setTextViewText(R.id.textViewColumn1, context.getString(ObjectField.Name.getViewType()));
                        views.setTextViewText(R.id.textViewColumn2, context.getString(ObjectField.Rise.getViewType()));
                        views.setTextViewText(R.id.textViewColumn3, context.getString(ObjectField.Transit.getViewType()));
                        views.setTextViewText(R.id.textViewColumn4, context.getString(ObjectField.Set.getViewType()));
                        views.setTextViewText(R.id.textViewColumn5, Html.fromHtml(context.getString(ObjectField.Magnitude.getViewType())).toString());
                        Intent serviceIntent = new Intent(context, CelestialObjectListWidgetService.class);
                        serviceIntent.putExtra("appWidgetId", appWidgetId);
                        // Putting the intent's own URI in its data makes intents for different
                        // widgets compare unequal, so each widget gets its own list factory. 1 is
                        // URI_INTENT_SCHEME.
                        serviceIntent.setData(Uri.parse(serviceIntent.toUri(1)));
                        views.setRemoteAdapter(R.id.listView, serviceIntent);
                        views.setTextViewText(R.id.textViewLocation, datePosition.getGeoName());
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                        // Makes the list reload its rows after the new views are applied.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                        return;
                    }
                    views.setViewVisibility(R.id.textViewPleaseSelectLocation, 0);
                    views.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseSelectLocation));
                    views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, settingsIntent);
                }
                // Reached only on the prompt paths, so the column layout is hidden.
                views.setViewVisibility(R.id.linearLayout, 8);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
            catch (Exception exception) {}
        }

        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            String json = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.CelestialObjectListWidget");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // While a location request is in flight, nothing is rendered here; the callback
            // renders.
            boolean locationRequested = this.requestCurrentLocation(context, appWidgetManager, appWidgetId);
            if (!locationRequested) {
                GeoLocation geoLocation;
                try {
                    // Same legacy retry as in resolveLocation. The converted text is passed on to
                    // the settings intent.
                    geoLocation = gson.i(json, GeoLocation.class);
                }
                catch (Exception exception) {
                    // retry with the stored text converted by LegacyPrefs
                    json = LegacyPrefs.renameLegacyKeys(json);
                    geoLocation = null;
                    try {
                        geoLocation = gson.i(json, GeoLocation.class);
                    }
                    catch (Exception exception2) {
                    }
                }
                this.renderWidget(context, appWidgetManager, appWidgetId, json, geoLocation);
            }
        }
    }

}
