/*
 * Drives a small home-screen widget that shows sun and moon rise and set times, a moon phase image
 * and a sun image. On each update the provider asks the shared updater to redraw every widget id.
 * If the widget follows the device location and fine-location permission is held, a last-location
 * request starts and its listener later calls resolveLocation; otherwise the saved JSON location
 * is parsed and drawn at once. updateWidgetViews pushes the views and starts an asynchronous sun
 * image load that pushes them a second time. Deleting a widget removes its saved location and
 * colors.
 */
package com.sollazo.mobileobservatorypro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;

import java.util.Arrays;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * Implementation of App Widget functionality.
 */
public final class RiseSetWidgetSmall extends AppWidgetProvider {
    /**
     * One instance is shared by onUpdate and by LocationSuccessListener. It has no fields, so it
     * holds no per-widget state.
     */
    public static final WidgetUpdater updater = new WidgetUpdater();

    /**
     * The private constructor limits creation to the static field above.
     */
    public static final class WidgetUpdater {
        private WidgetUpdater() {
        }

        /**
         * Static entry used by the location listener that forwards to the private resolveLocation.
         * It returns false when no location was delivered and true otherwise, including when
         * resolving threw.
         */
        public static final boolean updateFromLocation(WidgetUpdater updater, Context context, Location location, AppWidgetManager manager, int appWidgetId) {
            return updater.resolveLocation(context, location, manager, appWidgetId);
        }

        @SuppressLint("MissingPermission")
        private final void requestLocation(Context context, final AppWidgetManager manager, int appWidgetId) {
            LocationSuccessListener<Location> localSuccessListener;
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            Task<Location> lastLocation = fusedLocationClient.getLastLocation();
            localSuccessListener = new LocationSuccessListener<>(context, manager, appWidgetId);
            lastLocation.addOnSuccessListener(localSuccessListener);
        }

        /**
         * Returns true only when every listed permission is granted. A null context skips the
         * check and returns true, and so does an empty permission list.
         */
        private final boolean hasPermissions(Context context, String... permissions) {
            if (context != null) {
                for (String permission : permissions) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        @SuppressLint("MissingPermission")
        private final boolean resolveLocation(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                // With no fix, the widget is drawn from the location saved for this id and the
                // method returns false.
                if (location == null) {
                    WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
                    String appWidgetName = "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall";
                    String jsonText = companion.getSavedLocationKey(context, appWidgetId, appWidgetName);

                    Gson gson = new Gson();
                    GeoLocation geoLocation = null;
                    // The saved text is first parsed as it is. If that throws, the legacy keys are
                    // renamed and parsing is tried once more. A second failure leaves geoLocation
                    // null, which draws the please-select-location view.
                    try {
                        geoLocation = gson.fromJson(jsonText, GeoLocation.class);
                    } catch (Exception e) {
                        jsonText = LegacyPrefs.renameLegacyKeys(jsonText);
                        try {
                            geoLocation = gson.fromJson(jsonText, GeoLocation.class);
                        } catch (Exception ignored) {
                        }
                    }
                    updateWidgetViews(context, appWidgetManager, appWidgetId, jsonText, geoLocation);
                    return false;

                }

                ClockSettings cd = ClockSettings.getInstance(context);
                MutableDateTime mdt = cd.getDateTime();
                // The clock time is moved into the device's default zone, so the zone id read
                // below names that zone. It becomes the new location's provisional time zone.
                mdt.setZone(DateTimeZone.getDefault());
                String locName = context.getString(R.string.CurrentLocation);
                DateTimeZone mdtZone = mdt.getZone();
                String tz = mdtZone.getID();
                // Longitude and latitude are narrowed from double to float before the GeoLocation
                // is built, and -999 is passed as the last constructor argument.
                float longitudeRad = (float) location.getLongitude();
                float latitudeRad = (float) location.getLatitude();
                GeoLocation currentGeoLocation = new GeoLocation(0, locName, tz, longitudeRad, latitudeRad, -999);
                currentGeoLocation.setAltitude((float) location.getAltitude());
                // The name starts as the localized current-location string, and the geocoder
                // result may replace it.
                currentGeoLocation.updateNameFromGeocoder(context);
                LocationDatabase db = LocationDatabase.getInstance(context);
                // The nearest place in the location database supplies the time zone and overrides
                // the device zone set above. Any exception on this path is caught below, which
                // leaves the widget unchanged while the method still returns true.
                GeoLocation place = db.findNearestLocation(
                        context, currentGeoLocation.getLongitudeForGeocoder(), currentGeoLocation.getLatitudeForGeocoder(), false);
                currentGeoLocation.timezoneId = place.timezoneId;


                Gson gson = new Gson();
                String jsonLocation = gson.toJson(currentGeoLocation);
                WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
                String widgetName = "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall";
                // The location is saved under this widget's key, so later updates that do not
                // follow location, and the null-fix fallback, reuse this position.
                companion.setSavedLocationKey(context, appWidgetId, widgetName, jsonLocation);

                updateWidgetViews(context, appWidgetManager, appWidgetId, jsonLocation, currentGeoLocation);

            } catch (Exception ignored) {
            }

            return true;
        }

        /**
         * Reads the per-widget follow-location preference, which defaults to false. Only when it
         * is set and fine location is granted does this start a request and return true, which
         * tells updateWidget not to draw from the saved location now.
         */
        public final boolean tryRequestLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
            boolean followLocation = defaultPrefs.getBoolean(companion.getFollowLocationKey(appWidgetId), false);
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            // Arrays.copyOf hands the varargs check a fresh copy of the one-element array.
            if (followLocation && hasPermissions(context, Arrays.copyOf(permissions, permissions.length))) {
                requestLocation(context, appWidgetManager, appWidgetId);
                return true;
            }

            return false;
        }

        public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                            int appWidgetId, String jsonLocation, GeoLocation geoLocation) {
            // Joda time zone data is initialised before any time objects are built below.
            JodaTimeAndroid.init(context);

            Log.d("RiseSetWidgetSmall", "onUpdateWidget " + appWidgetId);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rise_set_widget_small);

            //set colors
            WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
            String appWidgetName = "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall";
            // The background color tints the background image, and its alpha channel also sets the
            // image alpha. For example, 0x80000000 gives image alpha 128.
            int bkColor = companion.getBkColor(context, appWidgetId, appWidgetName);
            int textColor = companion.getTextColor(context, appWidgetId, appWidgetName);
            views.setInt(R.id.widget_background_image, "setColorFilter", bkColor);
            views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(bkColor));
            views.setInt(R.id.TextViewRise, "setTextColor", textColor);
            views.setInt(R.id.TextViewSet, "setTextColor", textColor);
            views.setInt(R.id.TextViewMoonRise, "setTextColor", textColor);
            views.setInt(R.id.TextViewMoonSet, "setTextColor", textColor);
            views.setInt(R.id.ImageViewSunRiseArrow, "setColorFilter", textColor);
            views.setInt(R.id.ImageViewSunSetArrow, "setColorFilter", textColor);
            views.setInt(R.id.ImageViewMoonRiseArrow, "setColorFilter", textColor);
            views.setInt(R.id.ImageViewMoonSetArrow, "setColorFilter", textColor);

            // The settings intent carries the widget name, the current location JSON and the
            // widget id, so the settings screen edits this widget's entries. It is attached only
            // to the please-select text below.
            Intent intent = new Intent(context, WidgetSettingsActivity.class);
            intent.putExtra("Widget", true);
            intent.putExtra("WidgetName", appWidgetName);
            intent.putExtra(companion.getCurrentGeoLocationKey(), jsonLocation);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent widgetSettingsPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent intentSky = new Intent(context, SplashScreen.class);
            intentSky.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Using appWidgetId as the request code keeps each widget's pending intents apart from
            // those of other widgets.
            PendingIntent skyPendingIntent = PendingIntent.getActivity(context, appWidgetId, intentSky, Intent.FLAG_ACTIVITY_NEW_TASK);

            // A tap anywhere on the root layout opens the splash screen.
            views.setOnClickPendingIntent(R.id.RelativeLayout01, skyPendingIntent);

            ClockSettings currentDate = ClockSettings.getInstance(context);

            // A location is drawn only when it parsed and needsLookup() is false. Otherwise the
            // please-select text replaces the data layout.
            if ((geoLocation != null) && !geoLocation.needsLookup()) {

                views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
                views.setViewVisibility(R.id.linearLayout, View.VISIBLE);

                DatePosition datePosition = new DatePosition(currentDate, geoLocation);

                boolean is24Hours = currentDate.is24Hour();

                // The time taken from ClockSettings is replaced with the current moment in the
                // location's own zone, so the events below are computed for now at that place.
                datePosition.setDateTimeCopy(MutableDateTime.now(geoLocation.getTimeZone()));

                // Ephemeris data is loaded before the sun's position is computed.
                VsopEphemeris.loadInstance(context);
                SunBody2 sun = new SunBody2();

                Coordinates coord = sun.getPosition(datePosition);
                Coordinates coordTransf = new Coordinates();
                CelestialMath.computePositionOfBody(datePosition, coord.getRa(), coord.getDec(), coordTransf, ObjectCoordinatesManager.fallbackRenderer);
                SkyEvent jdRise = sun.computeRiseEvent(datePosition);
                SkyEvent jdSet = sun.computeSetEvent(datePosition);

                Moon2 moon = new Moon2();
                Coordinates coordMoon = moon.getPosition(datePosition);

                // The moon image is rendered at 200 by 200 pixels for this datePosition and set on
                // the views before they are pushed.
                Bitmap moonImage = moon.renderBitmap(context, datePosition, null, null, 200,
                        200, 0.0f, 1.0f, true, false);
                views.setImageViewBitmap(R.id.ImageViewMoonPhase, moonImage);


                Coordinates coordMoonTransf = new Coordinates();
                CelestialMath.computePositionOfBody(datePosition, coordMoon.getRa(), coordMoon.getDec(), coordMoonTransf, ObjectCoordinatesManager.fallbackRenderer);
                SkyEvent jdRiseMoon = moon.computeRiseEvent(datePosition);
                SkyEvent jdSetMoon = moon.computeSetEvent(datePosition);

                // The sun image loads asynchronously, with a 12-hour maximum age and a 256-pixel
                // target size. SunBitmapCallback later sets it on this same views object and
                // pushes the widget again, so the first push below has no sun picture.
                CachedImageLoader sdo = new CachedImageLoader(context);
                sdo.setImageSource(SolarImageType.SDOVisible);
                sdo.setMaxAgeHours(12.0f);
                sdo.setTargetSize(256);
                sdo.retrieveImageAsync(false, new SunBitmapCallback(context, views, appWidgetManager, appWidgetId));

                // Each event's getDegrees value is formatted as a time in 12- or 24-hour style
                // according to the clock setting, and the result is parsed as HTML.
                views.setTextViewText(R.id.TextViewRise, Html.fromHtml(SkyFormatter.formatTime(jdRise.getDegrees(), is24Hours)));
                views.setTextViewText(R.id.TextViewSet, Html.fromHtml(SkyFormatter.formatTime(jdSet.getDegrees(), is24Hours)));
                views.setTextViewText(R.id.TextViewMoonRise, Html.fromHtml(SkyFormatter.formatTime(jdRiseMoon.getDegrees(), is24Hours)));
                views.setTextViewText(R.id.TextViewMoonSet, Html.fromHtml(SkyFormatter.formatTime(jdSetMoon.getDegrees(), is24Hours)));

            } else {
                //show please select a location
                views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, widgetSettingsPendingIntent);
                views.setViewVisibility(R.id.linearLayout, View.GONE);
            }

            // Pushes the views for this id now; the sun callback may push the same views again
            // later.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        /**
         * When a location request starts, nothing is drawn here and the listener draws later.
         * Otherwise the saved JSON is parsed with the same legacy fallback used in
         * resolveLocation, and a null or unparsable value leads to the please-select view.
         */
        public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
            WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
            String appWidgetName = "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall";
            String jsonLocation = companion.getSavedLocationKey(context, appWidgetId, appWidgetName);
            String jsonText = jsonLocation;

            Gson gson = new Gson();
            GeoLocation geoLocation = null;
            boolean requesting = tryRequestLocation(context, appWidgetManager, appWidgetId);

            if (!requesting) {
                try {
                    geoLocation = gson.fromJson(jsonText, GeoLocation.class);
                } catch (Exception e) {
                    jsonText = LegacyPrefs.renameLegacyKeys(jsonText);
                    try {
                        geoLocation = gson.fromJson(jsonText, GeoLocation.class);
                    } catch (Exception ignored) {
                    }
                }

                updateWidgetViews(context, appWidgetManager, appWidgetId, jsonText, geoLocation);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            updater.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each removed id has its saved location, background color and text color cleared under
        // this widget's name, so none of its per-widget settings remain.
        for (int id : appWidgetIds) {
            WidgetSettingsActivity.Companion companion = WidgetSettingsActivity.Companion;
            String appWidgetName = "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall";
            companion.removeLocationKey(context, id, appWidgetName);
            companion.removeBkColor(context, id, appWidgetName);
            companion.removeTextColor(context, id, appWidgetName);
        }
    }
}
