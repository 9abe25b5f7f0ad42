/*
 * Drives a home-screen widget that shows rise and set times and images for the Sun and nine other
 * bodies at one location. Every update starts in refreshWidget. If the widget follows location and
 * fine-location permission is granted, the last known fix is requested and arrives later through
 * LocationCallback, which saves it as JSON and redraws. Otherwise the saved JSON location is
 * parsed, with one legacy-key retry, and drawn. updateWidgetViews builds a fresh RemoteViews,
 * fills colours, click intents and each body's row, and pushes it; SunImageCallback pushes it
 * again with the Sun image. Per-widget settings are keyed by widget id plus this class's full
 * name.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;

import java.nio.IntBuffer;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * Rise/set widget for the Sun, the Moon and other solar system bodies
 */
public final class RiseSetSolarsystemWidget extends AppWidgetProvider {

    /**
     * Single shared instance. The callback classes reach the private location update through it,
     * via the static updateFromLocation bridge.
     */
    public static final Companion companion = new Companion();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is refreshed on its own; for ids {3, 7}, refreshWidget runs twice. Widgets that
        // follow location finish later, when their location task succeeds.
        int length = appWidgetIds.length;
        for (int i = 0; i < length; ++i) {
            companion.refreshWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget is removed
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each removed widget id, drops the stored location, background colour and text colour
        // under this class's full name, so those entries do not outlive the widget.
        int length = appWidgetIds.length;
        for (int i = 0; i < length; ++i) {
            int n = appWidgetIds[i];
            WidgetSettingsActivity.Companion.removeLocationKey(context, n, "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget");
            WidgetSettingsActivity.Companion.removeBkColor(context, n, "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget");
            WidgetSettingsActivity.Companion.removeTextColor(context, n, "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget");
        }
    }

    /**
     * Holds all update logic as instance methods on one static instance. It declares no fields, so
     * each call works only from its arguments and stored preferences.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Static bridge that takes the instance explicitly, so LocationCallback in its own file
         * can reach the private updateWidgetWithLocation. The boolean is returned, but that
         * callback discards it.
         */
        public static final boolean updateFromLocation(Companion companion, Context context,
                                                       Location location, AppWidgetManager appWidgetManager, int n) {
            return companion.updateWidgetWithLocation(context, location, appWidgetManager, n);
        }

        // ---------------------------------------------------------------
        //  Request location (Play Services)
        // ---------------------------------------------------------------
        @SuppressLint({"MissingPermission"})
        private final void requestLocation(Context context,
                                            AppWidgetManager appWidgetManager, int n) {
            // getLastLocation hands back a cached fix rather than starting a new measurement, and
            // it may succeed with null. Only a success listener is attached, so a failed task
            // triggers no redraw at all.
            FusedLocationProviderClient fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(context);
            Task<Location> task =
                    fusedLocationClient.getLastLocation();
            task.addOnSuccessListener(new RiseSetSolarsystemWidget$Companion$LocationCallback<>(context, appWidgetManager, n));
        }

        // ---------------------------------------------------------------
        //  Generic permission check
        // ---------------------------------------------------------------
        private final boolean hasPermissions(Context context, String... permissions) {
            // Returns false at the first permission that is not granted. With a null context no
            // check runs and the result is true, as it also is for an empty permission list.
            if (context != null) {
                for (String p : permissions) {
                    if (ContextCompat.checkSelfPermission(context, p)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Update with retrieved location (or null if not found)
         */
        @SuppressLint({"MissingPermission"})
        private final boolean updateWidgetWithLocation(Context context,
                                                       Location location,
                                                       AppWidgetManager appWidgetManager,
                                                       int n) {
            try {
                // A successful location task can still deliver null. In that case the widget
                // redraws from its saved location, returns false, and leaves the saved JSON
                // unchanged.
                if (location == null) {
                    // No location => use the saved one
                    String locationKey = WidgetSettingsActivity.Companion.getSavedLocationKey(
                            context,
                            n,
                            "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget"
                    );
                    Gson gson = new Gson();
                    GeoLocation geoLocation = null;
                    try {
                        // A parse failure triggers one retry after renaming legacy keys. If that
                        // also fails, geoLocation stays null and the widget shows its
                        // select-location prompt. A null saved string makes Gson return null
                        // without throwing.
                        geoLocation = gson
                                .fromJson(locationKey, GeoLocation.class);
                    } catch (Exception ignored) {
                        // Try renaming legacy keys
                        locationKey = LegacyPrefs.renameLegacyKeys(locationKey);
                        try {
                            geoLocation = gson
                                    .fromJson(locationKey, GeoLocation.class);
                        } catch (Exception ignored2) {
                        }
                    }
                    // The possibly renamed string, not the stored one, goes on to the settings
                    // intent; the renamed form is not written back to preferences.
                    updateWidgetViews(context, appWidgetManager, n, locationKey, geoLocation);
                    return false;
                } else {
                    // Actual location found => create GeoLocation, save
                    ClockSettings clock = ClockSettings.getInstance(context);
                    // The clock's time is moved to the device default zone only so its zone id can
                    // seed the new location. The database lookup below then overwrites timezoneId.
                    org.joda.time.MutableDateTime mdt = clock.getDateTime();
                    mdt.setZone(DateTimeZone.getDefault());

                    String string3 = context.getString(
                            R.string.CurrentLocation);
                    DateTimeZone tz = mdt.getZone();
                    String zoneID = tz.getID();

                    // Coordinates are narrowed from double to float, which keeps about seven
                    // significant digits; for example, 12.3456789 becomes about 12.345679.
                    float longitude = (float) location.getLongitude();
                    float latitude = (float) location.getLatitude();

                    GeoLocation geoLocation = new GeoLocation(0, string3, zoneID,
                            longitude, latitude, -999);
                    geoLocation.setAltitude((float) location.getAltitude());
                    geoLocation.updateNameFromGeocoder(context);
                    LocationDatabase db = LocationDatabase.getInstance(context);
                    // The time zone id is taken from the nearest entry in the location database,
                    // searched with the location's geocoder-form longitude and latitude.
                    geoLocation.timezoneId = db.findNearestLocation(context,
                            geoLocation.getLongitudeForGeocoder(),
                            geoLocation.getLatitudeForGeocoder(),
                            false).timezoneId;

                    // The fix is serialized and stored for this widget before drawing. Later
                    // refreshes that get no fix, or that do not follow location, redraw from it,
                    // and the same JSON reaches the settings intent.
                    String jsonLocation = new Gson().toJson(geoLocation);
                    WidgetSettingsActivity.Companion.setSavedLocationKey(
                            context,
                            n,
                            "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget",
                            jsonLocation
                    );
                    // Update widget with new data
                    updateWidgetViews(context, appWidgetManager, n, jsonLocation, geoLocation);
                }
            } catch (Exception ignored) {
            }
            // Reached after any non-null fix, even if saving or drawing threw, because the catch
            // above swallows every exception from either branch. In that case nothing is saved or
            // redrawn. Only the null-location path returns false.
            return true;
        }

        // ---------------------------------------------------------------
        //  public "tryUpdateWithLocation"
        // ---------------------------------------------------------------
        public final boolean tryUpdateWithLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            // Check if user wants "follow location"
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Follow-location is read from the default shared preferences under a per-widget key.
            // It defaults to false, so a widget never set up for it uses its saved location.
            boolean followLocation = prefs.getBoolean(
                    WidgetSettingsActivity.Companion.getFollowLocationKey(appWidgetId), false);

            if (followLocation) {
                String[] requiredPerms = {
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                };
                // Only fine location is checked. If it is not granted, the method returns false
                // and refreshWidget falls back to the saved location, exactly as when following is
                // off.
                if (hasPermissions(context, requiredPerms)) {
                    requestLocation(context, appWidgetManager, appWidgetId);
                    // true means a location request was started, not that the widget was drawn;
                    // the redraw happens later in the success listener.
                    return true;
                }
            }
            return false;
        }

        // ---------------------------------------------------------------
        //  Actual UI update
        // ---------------------------------------------------------------
        public final void updatePlanetViews(Context context,
                                            String planetId,
                                            DatePosition dp,
                                            RemoteViews remoteViews,
                                            int imageViewId,
                                            int riseTextId,
                                            int setTextId,
                                            boolean use24,
                                            int textColor,
                                            int arrowRiseId, int arrowSetId,
                                            Bitmap reusableBitmap,
                                            IntBuffer reusableBuffer) {
            try {
                // Builds the body from its id for this date and place. Any exception below, in
                // rendering or in rise/set computation, abandons this body and leaves its views as
                // set up to that point. The other bodies still update, because the catch is per
                // call.
                CelestialObject planet = ObjectFactory.createFromId(context, planetId, dp);

                Coordinates coordRADec = planet.getPosition(dp);
                // Render a bitmap of the planet
                Bitmap bmpPlanet = planet.renderBitmap(
                        context,
                        dp,
                        reusableBitmap,
                        reusableBuffer,
                        200, 200,
                        0f,
                        1f,
                        true, false
                );
                remoteViews.setImageViewBitmap(imageViewId, bmpPlanet);

                // Compute position from RA/Dec
                Coordinates coordPlanet = new Coordinates();
                CelestialMath.computePositionOfBody(
                        dp,
                        coordRADec.getRightAscension(),
                        coordRADec.getDeclination(),
                        coordPlanet,
                        ObjectCoordinatesManager.fallbackRenderer
                );

                // Compute rise/set events
                SkyEvent jdRise = planet.computeRiseEvent(dp);
                SkyEvent jdSet = planet.computeSetEvent(dp);

                // Each time string comes from the event's getDegrees() value, formatted by
                // SkyFormatter in 24-hour or 12-hour style according to use24. It is then parsed
                // as HTML, so any markup shows as styling rather than as literal tags.
                String riseString = SkyFormatter.formatTime(
                        jdRise.getDegrees(),
                        use24
                );
                remoteViews.setTextViewText(riseTextId,
                        Html.fromHtml(riseString));

                String setString = SkyFormatter.formatTime(
                        jdSet.getDegrees(),
                        use24
                );
                remoteViews.setTextViewText(setTextId,
                        Html.fromHtml(setString));

                // Colors
                remoteViews.setInt(riseTextId, "setTextColor", textColor);
                // Text colour is applied to this body's own text views and, as a colour filter, to
                // its arrow icons. The caller's colour pass covers only the Sun's views and the
                // location line.
                remoteViews.setInt(setTextId, "setTextColor", textColor);
                remoteViews.setInt(arrowRiseId, "setColorFilter", textColor);
                remoteViews.setInt(arrowSetId, "setColorFilter", textColor);

            } catch (Exception ignored) {
            }
        }

        /**
         * Rebuilds the whole view state on every call. A null location, or one for which
         * needsLookup() is true, shows only the select-location prompt, and that prompt opens
         * settings.
         */
        public final void updateWidgetViews(Context context,
                                            AppWidgetManager appWidgetManager,
                                            int appWidgetId,
                                            String locationJson,
                                            GeoLocation geoLocation) {
            // Initializes Joda-Time's time zone data before DateTimeZone and MutableDateTime are
            // used further down.
            JodaTimeAndroid.init(context); // Jodatime
            android.util.Log.d("RiseSetWidget", "onUpdateWidget " + appWidgetId);

            // The RemoteViews is new on every call, so nothing from earlier updates carries over
            // unless this method sets it again.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.rise_set_solarsystem_widget);

            // Load colors from prefs
            int bkColor = WidgetSettingsActivity.Companion.getBkColor(
                    context,
                    appWidgetId,
                    "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget");
            // Colours are read per widget id under this class's name, the same keys that onDeleted
            // removes.
            int textColor = WidgetSettingsActivity.Companion.getTextColor(
                    context,
                    appWidgetId,
                    "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget");

            // Set colors
            remoteViews.setInt(R.id.widget_background_image, "setColorFilter",
                    bkColor);
            // The background image is tinted with the background colour, and that colour's alpha
            // is applied separately. For example, 0x80FFFFFF tints white at alpha 128, about half
            // opacity, on setImageAlpha's 0 to 255 scale.
            remoteViews.setInt(R.id.widget_background_image, "setImageAlpha",
                    Color.alpha(bkColor));
            remoteViews.setInt(R.id.TextViewRise, "setTextColor", textColor);
            remoteViews.setInt(R.id.TextViewSet, "setTextColor", textColor);
            remoteViews.setInt(R.id.ImageViewSunRiseArrow,
                    "setColorFilter", textColor);
            remoteViews.setInt(R.id.ImageViewSunSetArrow,
                    "setColorFilter", textColor);
            remoteViews.setInt(R.id.textViewLocation, "setTextColor", textColor);

            // Settings icon
            Intent settingsIntent = new Intent(context, WidgetSettingsActivity.class);
            // The settings screen receives the widget flag, this class's name, the current
            // location JSON and the widget id, so it can edit the same per-widget keys that are
            // read here.
            settingsIntent.putExtra("Widget", true);
            settingsIntent.putExtra("WidgetName",
                    "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget");
            settingsIntent.putExtra(
                    WidgetSettingsActivity.Companion.getCurrentGeoLocationKey(), locationJson);
            settingsIntent.putExtra("appWidgetId", appWidgetId);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id is used as the request code, which keeps each widget's PendingIntent
            // separate when several widgets of this kind are placed.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, appWidgetId, settingsIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            remoteViews.setOnClickPendingIntent(R.id.settings, pendingIntent);

            // Whole widget
            Intent splashIntent = new Intent(context, SplashScreen.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The root layout opens the splash screen, while the settings icon keeps its own
            // intent set above.
            PendingIntent splashPendingIntent = PendingIntent.getActivity(
                    context, appWidgetId, splashIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            remoteViews.setOnClickPendingIntent(R.id.RelativeLayout01, splashPendingIntent);

            // Clock / location
            ClockSettings clock = ClockSettings.getInstance(context);
            // Drawing requires a parsed location that needsLookup() does not flag. Anything else
            // falls to the prompt branch.
            if (geoLocation != null && !geoLocation.needsLookup()) {
                // Valid location => show stuff
                remoteViews.setViewVisibility(
                        R.id.textViewPleaseSelectLocation, View.GONE);
                remoteViews.setViewVisibility(
                        R.id.linearLayout, View.VISIBLE);

                // The position starts from the clock and the location. Its time is then replaced
                // by the current instant in the location's own zone, so every time shown is for
                // now at that place.
                DatePosition datePosition = new DatePosition(clock, geoLocation);
                // Read once from the clock settings and used for every body's times, the Sun's
                // included.
                boolean use24 = clock.is24Hour();
                datePosition.setDateTimeCopy(MutableDateTime.now(geoLocation.getTimeZone()));
                // The ephemeris is loaded before any body position or rise/set time is computed
                // below.
                VsopEphemeris.loadInstance(context);

                // 1) The Sun
                SunBody2 sun = new SunBody2();
                Coordinates coordRADec = sun.getPosition(datePosition);
                Coordinates coordSun = new Coordinates();
                CelestialMath.computePositionOfBody(
                        datePosition,
                        coordRADec.getRightAscension(),
                        coordRADec.getDeclination(),
                        coordSun,
                        ObjectCoordinatesManager.fallbackRenderer
                );
                // The Sun's rise and set events are computed here, but they are written into the
                // views only after the nine other bodies are drawn and the image request is made.
                SkyEvent jdRiseSun = sun.computeRiseEvent(datePosition);
                SkyEvent jdSetSun = sun.computeSetEvent(datePosition);

                // 2) Render each body
                updatePlanetViews(context, "ID10SolarSystem1",
                        datePosition, remoteViews,
                        R.id.ImageViewMoon, R.id.TextViewMoonRise,
                        R.id.TextViewMoonSet, use24, textColor,
                        R.id.ImageViewMoonRiseArrow, R.id.ImageViewMoonSetArrow,
                        null, null);
                // The rows are filled in a fixed order. A failure in one body does not stop the
                // next, because updatePlanetViews catches its own exceptions.
                updatePlanetViews(context, "ID10SolarSystem2",
                        datePosition, remoteViews,
                        R.id.ImageViewMercury, R.id.TextViewMercuryRise,
                        R.id.TextViewMercurySet, use24, textColor,
                        R.id.ImageViewMercuryRiseArrow, R.id.ImageViewMercurySetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem3",
                        datePosition, remoteViews,
                        R.id.ImageViewVenus, R.id.TextViewVenusRise,
                        R.id.TextViewVenusSet, use24, textColor,
                        R.id.ImageViewVenusRiseArrow, R.id.ImageViewVenusSetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem4",
                        datePosition, remoteViews,
                        R.id.ImageViewMars, R.id.TextViewMarsRise,
                        R.id.TextViewMarsSet, use24, textColor,
                        R.id.ImageViewMarsRiseArrow, R.id.ImageViewMarsSetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem5",
                        datePosition, remoteViews,
                        R.id.ImageViewJupiter, R.id.TextViewJupiterRise,
                        R.id.TextViewJupiterSet, use24, textColor,
                        R.id.ImageViewJupiterRiseArrow, R.id.ImageViewJupiterSetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem6",
                        datePosition, remoteViews,
                        R.id.ImageViewSaturn, R.id.TextViewSaturnRise,
                        R.id.TextViewSaturnSet, use24, textColor,
                        R.id.ImageViewSaturnRiseArrow, R.id.ImageViewSaturnSetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem7",
                        datePosition, remoteViews,
                        R.id.ImageViewUranus, R.id.TextViewUranusRise,
                        R.id.TextViewUranusSet, use24, textColor,
                        R.id.ImageViewUranusRiseArrow, R.id.ImageViewUranusSetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem8",
                        datePosition, remoteViews,
                        R.id.ImageViewNeptune, R.id.TextViewNeptuneRise,
                        R.id.TextViewNeptuneSet, use24, textColor,
                        R.id.ImageViewNeptuneRiseArrow, R.id.ImageViewNeptuneSetArrow,
                        null, null);
                updatePlanetViews(context, "ID10SolarSystem9",
                        datePosition, remoteViews,
                        R.id.ImageViewVesta, R.id.TextViewVestaRise,
                        R.id.TextViewVestaSet, use24, textColor,
                        R.id.ImageViewVestaRiseArrow, R.id.ImageViewVestaSetArrow,
                        null, null);

                // Sun image
                CachedImageLoader cachedImageLoader = new CachedImageLoader(context);
                // The loader is configured with the SDOVisible source, a maximum age of 12 hours
                // and a target size of 256 before the request is made.
                cachedImageLoader.setImageSource(SolarImageType.SDOVisible);
                cachedImageLoader.setMaxAgeHours(12f);
                cachedImageLoader.setTargetSize(256);
                // The request takes SunImageCallback, which sets ImageViewSun on this same
                // RemoteViews and sends it again. If the image arrives after this method returns,
                // that second push also carries the texts set below.
                cachedImageLoader.retrieveImageAsync(false, new RiseSetSolarsystemWidget$Companion$SunImageCallback(context, remoteViews, appWidgetManager, appWidgetId));

                // 3) The Sun rise/set text
                remoteViews.setTextViewText(
                        R.id.TextViewRise,
                        Html.fromHtml(
                                SkyFormatter.formatTime(jdRiseSun.getDegrees(), use24)
                        ).toString()
                );
                // Unlike the other bodies, the Sun's times are passed through toString(), which
                // drops any HTML styling and keeps only the plain text.
                remoteViews.setTextViewText(
                        R.id.TextViewSet,
                        Html.fromHtml(
                                SkyFormatter.formatTime(jdSetSun.getDegrees(), use24)
                        ).toString()
                );

                remoteViews.setTextViewText(
                        R.id.textViewLocation, datePosition.getGeoName()
                );
            } else {
                // No valid location
                remoteViews.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                // In this branch the prompt reuses the settings PendingIntent, so tapping it opens
                // settings for this widget with the current location JSON, which may be null.
                remoteViews.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, pendingIntent);
                remoteViews.setViewVisibility(R.id.linearLayout, View.GONE);
            }
            // This push replaces the widget's previous view state for this id, which is why each
            // update rebuilds the full RemoteViews rather than changing only some views.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        public final void refreshWidget(Context context,
                                        AppWidgetManager appWidgetManager, int appWidgetId) {
            // The saved string is read before the follow-location check but is used only when that
            // check returns false. When a location request starts, the callback path re-reads or
            // replaces the saved location itself.
            String locationString = WidgetSettingsActivity.Companion.getSavedLocationKey(
                    context,
                    appWidgetId,
                    "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget"
            );
            Gson gson = new Gson();
            // A false result covers three cases: following is off, permission is missing, or no
            // request was made. All of them redraw at once from the saved location.
            if (!tryUpdateWithLocation(context, appWidgetManager, appWidgetId)) {
                // Not using location => fallback
                GeoLocation geoLocation = null;
                try {
                    geoLocation = gson
                            .fromJson(locationString, GeoLocation.class);
                } catch (Exception ignored) {
                    // Same legacy retry as in updateWidgetWithLocation: one rename and reparse,
                    // after which geoLocation stays null and updateWidgetViews shows the
                    // select-location prompt.
                    locationString = LegacyPrefs.renameLegacyKeys(locationString);
                    try {
                        geoLocation = gson.fromJson(locationString, GeoLocation.class);
                    } catch (Exception ignored2) {
                    }
                }
                updateWidgetViews(context, appWidgetManager, appWidgetId, locationString, geoLocation);
            }
        }
    }
}
