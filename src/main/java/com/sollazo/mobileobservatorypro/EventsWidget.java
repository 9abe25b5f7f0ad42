/*
 * Draws a home-screen widget with the day's sun and moon rise and set times, a moon image, a
 * summary text and a list whose rows come from EventsWidgetService. onUpdate hands each widget id
 * to the shared refresher's updateWidget. If the widget's follow-location preference is on and
 * fine location is granted, the last device location is requested, and LocationSuccessListener
 * passes it through onLocationResult to updateWidgetWithLocation, which saves it as JSON for that
 * widget and redraws. Otherwise the saved JSON is parsed, with one retry after renaming legacy
 * keys, and handed to updateViews. Saved locations are stored per widget id through
 * WidgetSettingsActivity.Companion and are removed in onDeleted.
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
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.mobileobservatorypro.tools.TonightsBestText;

import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * The events widget's AppWidgetProvider.
 */
public final class EventsWidget extends AppWidgetProvider {
    /**
     * Single instance shared by onUpdate and LocationSuccessListener; it has no fields, so sharing
     * it carries no state between widgets.
     */
    public static final WidgetRefresher refresher = new WidgetRefresher(null);

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // Each id is refreshed on its own; an empty array does nothing.
        for (final int appWidgetId : appWidgetIds) {
            refresher.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        for (final int appWidgetId : appWidgetIds) {
            // The provider class name string scopes the saved-location key to this widget type;
            // the same string is used for every read and write in this class.
            WidgetSettingsActivity.Companion.removeLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.EventsWidget");
        }
    }

    @Override
    public void onEnabled(final Context context) {
    }

    @Override
    public void onDisabled(final Context context) {
    }

    public static final class WidgetRefresher {

        private WidgetRefresher() {
        }

        /**
         * The marker argument is ignored and the call delegates to the private constructor, so
         * null is passed, as in the field above.
         */
        public WidgetRefresher(DefaultConstructorMarker marker) {
            this();
        }

        // Fetches the last known device location and updates the widget with it.
        @SuppressLint("MissingPermission")
        private void requestLocation(final Context context, final AppWidgetManager manager,
                                     final int appWidgetId) {
            // getLastLocation can succeed with a null location when none is cached, which
            // updateWidgetWithLocation handles; a failed task never reaches the success listener,
            // so the widget is then left as drawn.
            final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationClient.getLastLocation().addOnSuccessListener(new LocationSuccessListener(context, manager, appWidgetId));
        }

        /**
         * Static bridge that lets the listener reach the private method; the listener ignores the
         * returned value.
         */
        public static boolean onLocationResult(final WidgetRefresher refresher, final Context context,
                                               final Location location, final AppWidgetManager manager, final int appWidgetId) {
            return refresher.updateWidgetWithLocation(context, location, manager, appWidgetId);
        }

        @SuppressLint("MissingPermission")
        private boolean updateWidgetWithLocation(final Context context, final Location location,
                                                 final AppWidgetManager manager, final int appWidgetId) {
            try {
                // A null location returns false after redrawing from the saved location; a
                // delivered location returns true, even when the redraw throws.
                if (location == null) {
                    // No location was delivered: fall back to the saved location.
                    String jsonLocation = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.EventsWidget");
                    GeoLocation geoLocation = null;
                    Gson gson = new Gson();
                    try {
                        // Gson returns null for a null string and throws on malformed JSON, in
                        // which case the JSON is retried once with legacy keys renamed; if both
                        // attempts fail, geoLocation stays null and updateViews shows the
                        // select-location prompt.
                        geoLocation = gson.fromJson(jsonLocation, GeoLocation.class);
                    } catch (final Exception ignored) {
                        jsonLocation = LegacyPrefs.renameLegacyKeys(jsonLocation);
                        try {
                            geoLocation = gson.fromJson(jsonLocation, GeoLocation.class);
                        } catch (final Exception ignored1) {
                            // geoLocation stays null.
                        }
                    }
                    updateViews(context, manager, appWidgetId, jsonLocation, geoLocation);
                    return false;
                } else {
                    // The clock's time is moved to the device default zone so that its zone id
                    // seeds the new location; that id is then replaced at the timezoneId
                    // assignment below.
                    final ClockSettings cd = ClockSettings.getInstance(context);
                    final MutableDateTime mdt = cd.getDateTime();
                    mdt.setZone(DateTimeZone.getDefault());
                    // Id 0, a name from a string resource, longitude before latitude, and -999 as
                    // the altitude, which is overwritten on the next line.
                    final GeoLocation geoLocation = new GeoLocation(0, context.getString(R.string.CurrentLocation),
                            mdt.getZone().getID(), (float)location.getLongitude(), (float)location.getLatitude(), -999);

                    geoLocation.setAltitude((float)location.getAltitude());

                    geoLocation.updateNameFromGeocoder(context);
                    // The time zone is taken from the nearest entry in the location database; a
                    // null database or null nearest result throws, and the outer catch then leaves
                    // the widget unchanged.
                    geoLocation.timezoneId = Objects.requireNonNull(LocationDatabase.getInstance(context)).findNearestLocation(context, geoLocation.getLongitudeForGeocoder(),
                            geoLocation.getLatitudeForGeocoder(), false).timezoneId;
                    Gson gson = new Gson();
                    final String jsonLocation = gson.toJson(geoLocation);
                    // Saving the fix means a later null location, or turning the preference off,
                    // redraws from this position.
                    WidgetSettingsActivity.Companion.setSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.EventsWidget", jsonLocation);
                    updateViews(context, manager, appWidgetId, jsonLocation, geoLocation);
                }
            } catch (Exception e) {
                // The widget is left as it is.
            }
            return true;
        }

        /**
         * Requests the device location for the widget identified by appWidgetId if the
         * Follow Device Location preference is set and the location permission is granted.
         *
         * @return true if the location was requested, false otherwise
         */
        public boolean updateWidgetIfEnabled(final Context context, final AppWidgetManager appWidgetManager,
                                             final int appWidgetId) {

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The follow-location key is per widget id and defaults to false, so a widget that was
            // never configured uses its saved location.
            Objects.requireNonNull(preferences);
            final boolean followLocationPreference =
                    preferences.getBoolean(WidgetSettingsActivity.Companion.getFollowLocationKey(appWidgetId), false);

            // Only fine location is checked; coarse permission alone makes this method return
            // false.
            final String[] requiredPermissions = {"android.permission.ACCESS_FINE_LOCATION"};
            if (followLocationPreference && hasPermissions(context, requiredPermissions)) {
                requestLocation(context, appWidgetManager, appWidgetId);

                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns true only when every listed permission is granted; with a null context no check
         * is made and the result is true.
         */
        private boolean hasPermissions(final Context context, final String... permissions) {
            if (context != null) {
                for (final String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        public void updateViews(final Context context, final AppWidgetManager appWidgetManager,
                                final int appWidgetId, final String jsonLocation, final GeoLocation geoLocation) {
            // Joda time zone data is initialised before any DateTimeZone or MutableDateTime use
            // below.
            JodaTimeAndroid.init(context);

            String language = PreferencesDatabase.getInstance(context).getPreference("preferenceLanguage", "default");
            // The stored value "default" falls back to the device locale's language code.
            if ("default".equals(language)) {
                language = Locale.getDefault().getLanguage();
            }
            // Applies the preferred language to the resources.
            final Locale preferredLocale = new Locale(language);
            final Resources resources = context.getResources();
            final Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(preferredLocale);
            // This must run before the getString calls below so that labels and the prompt text
            // use the chosen language.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            LanguageSetting.setCurrentLanguage(context, language);

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.events_widget);

            // The content layout is shown by default; the no-location branch reverses both
            // visibilities.
            views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
            views.setViewVisibility(R.id.linearLayout, View.VISIBLE);

            final int bkColor = WidgetSettingsActivity.Companion.getBkColor(context, appWidgetId, "com.sollazo.mobileobservatorypro.EventsWidget");
            final int textColor = WidgetSettingsActivity.Companion.getTextColor(context, appWidgetId, "com.sollazo.mobileobservatorypro.EventsWidget");

            // Tint the background image with the chosen colour and apply the colour's alpha.
            views.setInt(R.id.widget_background_image, "setColorFilter", bkColor);
            // The image alpha comes from the colour's alpha byte: for example, 0x80FFFFFF gives
            // 128, about half transparent.
            views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(bkColor));

            final Intent configIntent = new Intent(context, WidgetSettingsActivity.class);
            configIntent.putExtra("Widget", true);
            configIntent.putExtra("WidgetName", "com.sollazo.mobileobservatorypro.EventsWidget");
            configIntent.putExtra(WidgetSettingsActivity.Companion.getGeoLocationExtraKey(), jsonLocation);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The widget id is the request code and FLAG_CANCEL_CURRENT replaces any earlier
            // intent for it, so the settings screen always receives the current location JSON.
            final PendingIntent configPendingIntent = PendingIntent.getActivity(context,
                    appWidgetId, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            views.setOnClickPendingIntent(R.id.settings, configPendingIntent);

            // The refresh button sends an update broadcast for this widget.
            final Intent refreshIntent = new Intent(context, EventsWidget.class);
            refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            // The widget id is the request code, so each widget keeps its own refresh intent and
            // FLAG_UPDATE_CURRENT only rewrites that widget's PendingIntent.
            final PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.refresh, pendingRefreshIntent);

            Intent launchAppIntent = new Intent(context, SplashScreen.class);
            launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This uses the same request code as the settings intent, but the target activity
            // differs, so the two PendingIntents stay distinct.
            PendingIntent launchAppPendingIntent = PendingIntent.getActivity(context, (appWidgetId), launchAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.RelativeLayout01, launchAppPendingIntent);

            try {
                final ClockSettings currentDate = ClockSettings.getInstance(context);
                // A location that still needs lookup is handled like a missing one and gets the
                // prompt.
                if (geoLocation != null && !geoLocation.needsLookup()) {
                    DatePosition datePosition;

                    Log.d("EventsWidget", "geolocation " + geoLocation.name);

                    datePosition = new DatePosition(currentDate, geoLocation);

                    final DatePositionModel dateTimeContainer = new DatePositionModel(context, null, false);

                    currentDate.is24Hour();
                    // The date is replaced by the current moment in the location's own time zone,
                    // so the widget shows today there rather than the clock setting's date.
                    datePosition.setDateTimeCopy(MutableDateTime.now(geoLocation.getTimeZone()));
                    dateTimeContainer.updateDate(context, datePosition, false, false);

                    // The ephemeris is loaded before the summary and the sun and moon computations
                    // below.
                    VsopEphemeris.loadInstance(context);

                    // Sets up the service.
                    final Intent serviceIntent = new Intent(context, EventsWidgetService.class);
                    // Add the app widget ID to the intent extras.
                    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Intent.filterEquals ignores extras, so writing the intent's own URI into its
                    // data makes each widget's service intent unique; without it, widgets could
                    // share one list factory.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.listView, serviceIntent);

                    views.setTextViewText(R.id.textViewLocation, datePosition.getGeoName());

                    // The log compares the position's location with the one held by the model
                    // after updateDate.
                    Log.d("EventsWidget", "datePosition " + datePosition.toString() + " " + datePosition.getGeoLocation().toString() + " " + dateTimeContainer.getDateTime().getGeoLocation().toString());
                    final TonightsBestText tonightsBestText = new TonightsBestText(context);
                    tonightsBestText.forObserver(datePosition);
                    views.setTextViewText(R.id.textViewInformation, tonightsBestText.buildFullSummary());
                    views.setTextViewText(R.id.textViewDate, SkyTimeFormatter.getInstance(context, datePosition).formatWeekdayAndDate(datePosition.getDateTime()));

                    final CelestialObject sun = new SunBody2();
                    final Moon2 moon = new Moon2();

                    // Each event yields a time as a double, which SkyFormatter turns into text
                    // together with the position's daylight-saving flag.
                    final double sunRiseTime = sun.computeRiseEvent(datePosition).getTime();
                    final double sunSetTime = sun.computeSetEvent(datePosition).getTime();
                    final double moonRiseTime = moon.computeRiseEvent(datePosition).getTime();
                    final double moonSetTime = moon.computeSetEvent(datePosition).getTime();

                    final String sunRiseString = SkyFormatter.formatTime(sunRiseTime, datePosition.isDaylightSaving());
                    // The formatted time goes through Html.fromHtml, so any markup it contains is
                    // rendered instead of shown as text.
                    views.setTextViewText(R.id.textViewSunRise, Html.fromHtml(sunRiseString));
                    final String sunSetString = SkyFormatter.formatTime(sunSetTime, datePosition.isDaylightSaving());
                    views.setTextViewText(R.id.textViewSunSet, Html.fromHtml(sunSetString));
                    final String moonRiseString = SkyFormatter.formatTime(moonRiseTime, datePosition.isDaylightSaving());
                    views.setTextViewText(R.id.textViewMoonRise, Html.fromHtml(moonRiseString));
                    final String moonSetString = SkyFormatter.formatTime(moonSetTime, datePosition.isDaylightSaving());
                    views.setTextViewText(R.id.textViewMoonSet, Html.fromHtml(moonSetString));

                    Log.d("EventsWidget", "datePosition " + datePosition.toString());
                    Log.d("EventsWidget", "sunRiseTime " + sunRiseTime);

                    // getOrderFor yields a drawable resource id for this date and place.
                    views.setImageViewResource(R.id.imageViewMoon, moon.getOrderFor(datePosition));

                    // Text colours are applied only in this branch; the prompt view keeps the
                    // layout's colour.
                    views.setInt(R.id.textViewDate, "setTextColor", textColor);
                    views.setInt(R.id.textViewSunRise, "setTextColor", textColor);
                    views.setInt(R.id.textViewSunSet, "setTextColor", textColor);
                    views.setInt(R.id.textViewMoonRise, "setTextColor", textColor);
                    views.setInt(R.id.textViewMoonSet, "setTextColor", textColor);
                    views.setInt(R.id.textViewInformation, "setTextColor", textColor);
                    views.setInt(R.id.textViewLocation, "setTextColor", textColor);

                    // Update the widget.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    // Notifying the list makes its factory reload rows even when the adapter
                    // intent has not changed.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                } else {
                    // Means that the user hasn't selected a location.
                    // Display the message "Please select a location".
                    Log.d("EventsWidget", "geolocation " + (geoLocation != null ? geoLocation.name : null));

                    // The prompt uses the same settings PendingIntent, so tapping it opens
                    // location selection for this widget.
                    views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                    views.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseSelectLocation));
                    views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, configPendingIntent);
                    views.setViewVisibility(R.id.linearLayout, View.GONE);

                    // The list is hidden, so no data-change notification is sent here.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }

            } catch (Exception e) {
                // The widget is left as it is.
            }
        }

        /**
         * Sets one widget's content: either an asynchronous location request, or a redraw straight
         * from the saved location.
         */
        public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
            // This JSON is read before the preference check but used only when no location request
            // is made.
            String jsonLocation = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, "com.sollazo.mobileobservatorypro.EventsWidget");
            Gson gson = new Gson();
            // A true result means the redraw happens later in the location callback, so nothing
            // else is done now.
            if (updateWidgetIfEnabled(context, appWidgetManager, appWidgetId)) {
                // This method requests the location, and once it is delivered
                // the widget is updated.
            } else {
                GeoLocation geoLocation = null;
                try {
                    geoLocation = gson.fromJson(jsonLocation, GeoLocation.class);
                } catch (final Exception ignored) {
                    // Same legacy-key retry as in updateWidgetWithLocation; a null result leads to
                    // the select-location prompt.
                    jsonLocation = LegacyPrefs.renameLegacyKeys(jsonLocation);
                    try {
                        geoLocation = gson.fromJson(jsonLocation, GeoLocation.class);
                    } catch (final Exception ignored1) {
                        // geoLocation stays null.
                    }
                }
                updateViews(context, appWidgetManager, appWidgetId, jsonLocation, geoLocation);
            }
        }
    }

    /**
     * Carries the context, manager and widget id across the asynchronous location request, since
     * the callback receives only the location.
     */
    static private class LocationSuccessListener implements OnSuccessListener<Location> {
        final Context context;
        final AppWidgetManager manager;
        final int appWidgetId;

        LocationSuccessListener(final Context context, final AppWidgetManager manager,
                                final int appWidgetId) {
            this.context = context;
            this.manager = manager;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public final void onSuccess(final Location location) {
            // The boolean result is discarded; the widget is redrawn either way.
            WidgetRefresher.onLocationResult(refresher, context, location, manager, appWidgetId);
        }
    }
}
