/*
 * Drives a home-screen widget that shows sun and moon rise and set times, a moon phase image and a
 * sun image for a saved location or the device's last known location. Updates enter through
 * onUpdate, which hands each widget id to the single static updater. updateWidget either starts a
 * location request, whose LocationCallback later reaches refreshWidget through updateWithLocation,
 * or parses the saved location JSON itself, and both paths end in renderWidget. Per-widget colours
 * and the location JSON are stored through WidgetSettingsActivity under the widget id and this
 * class's name, and onDeleted clears them.
 */
package com.sollazo.mobileobservatorypro;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public final class RiseSetWidget extends AppWidgetProvider {
	/**
	 * One updater shared by every widget instance; it holds no fields, so sharing it across widget
	 * ids carries no per-widget state.
	 */
	public static final WidgetUpdater updater = new WidgetUpdater();

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		// Removes the stored location, background colour and text colour of each deleted widget,
		// using the same class-name key the updater reads them with.
		for (final int appWidgetId : appWidgetIds) {
			WidgetSettingsActivity.Companion.removeLocationKey(context, appWidgetId, getClass().getName());
			WidgetSettingsActivity.Companion.removeBkColor(context, appWidgetId, getClass().getName());
			WidgetSettingsActivity.Companion.removeTextColor(context, appWidgetId, getClass().getName());
		}
	}

	@Override
	public void onDisabled(final Context context) {
	}

	@Override
	public void onEnabled(final Context context) {
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Each widget id is updated on its own; with follow-location on, what the widget shows
		// comes later from the location callback.
		for (final int appWidgetId : appWidgetIds)
			updater.updateWidget(context, appWidgetManager, appWidgetId);
	}

	public static final class WidgetUpdater {
		/**
		 * The private constructor makes the static updater field the only instance.
		 */
		private WidgetUpdater() {
		}

		/**
		 * Static bridge that lets LocationCallback reach the private refreshWidget; it returns
		 * false when the location was null and the saved location was shown instead.
		 */
		public static final boolean updateWithLocation(final WidgetUpdater updateRiseSetWidget, final Context context,
												final Location location, final AppWidgetManager appWidgetManager,
												final int appWidgetId) {
			return updateRiseSetWidget.refreshWidget(context, location, appWidgetManager, appWidgetId);
		}

		@SuppressLint("MissingPermission")
		private void requestLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
			// Asks the fused location provider for its cached last location rather than a new fix;
			// the result can be null, which refreshWidget handles by showing the saved location.
			// The only caller checks the fine location permission first.
			final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
			fusedLocationClient.getLastLocation()
					.addOnSuccessListener(new LocationCallback<>(context, appWidgetManager, appWidgetId));
		}

		private boolean hasPermissions(Context context, String... permissions) {
			// True needs every listed permission to equal 0, the granted result of
			// checkSelfPermission; a null context skips the loop and returns true, as does an
			// empty list.
			if (context != null)
				for (String permission : permissions)
					if (ContextCompat.checkSelfPermission(context, permission) != 0) return false;
			return true;
		}

		@SuppressLint("MissingPermission")
		private boolean refreshWidget(final Context context, Location loc, final AppWidgetManager appWidgetManager,
									  final int appWidgetId) {
			try {
				// A null location, such as an empty last-location result, shows the saved location
				// and returns false without storing anything.
				if (loc == null) {
					// Read saved location (GeoLocation JSON)
					String jLoc = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, RiseSetWidget.class.getName());
					final Gson gson = new Gson();
					GeoLocation location = null;
					try {
						location = gson.fromJson(jLoc, GeoLocation.class);
					} catch (Exception ignore) {
						// When the stored JSON does not parse, it goes through
						// LegacyPrefs.renameLegacyKeys and is parsed once more; if that fails too,
						// location stays null and the select-location prompt is shown.
						jLoc = LegacyPrefs.renameLegacyKeys(jLoc);
						try {
							location = gson.fromJson(jLoc, GeoLocation.class);
						} catch (Exception ignore2) {
						}
					}
					renderWidget(context, appWidgetManager, appWidgetId, jLoc, location);
					return false;
				}
				// The clock settings' time is moved to the device's default zone here only to get
				// a zone id for the new record, which is then replaced by the nearest database
				// location's zone.
				final ClockSettings cd = ClockSettings.getInstance(context);
				final MutableDateTime mdt = cd.getDateTime();
				mdt.setZone(DateTimeZone.getDefault());
				String locName = context.getString(R.string.CurrentLocation);
				final String zoneId = mdt.getZone().getID();
				// This constructor takes longitude before latitude, and both are narrowed from
				// double to float.
				GeoLocation currentLocation = new GeoLocation(0, locName, zoneId,
						(float) loc.getLongitude(),
						(float) loc.getLatitude(), -999);
				currentLocation.setAltitude((float) loc.getAltitude());
				// The name starts as the localized current-location string and can be replaced by
				// the geocoder lookup.
				currentLocation.updateNameFromGeocoder(context);
				// The time zone comes from the nearest entry in the location database rather than
				// the device setting.
				currentLocation.timezoneId = LocationDatabase.getInstance(context).findNearestLocation(context,
						currentLocation.getLongitudeForGeocoder(), currentLocation.getLatitudeForGeocoder(), false).timezoneId;
				// The new location is saved as this widget's location JSON before rendering, so
				// later plain updates and the settings screen see the last device position.
				final String jsonLocation = new Gson().toJson(currentLocation);
				WidgetSettingsActivity.Companion.setSavedLocationKey(context, appWidgetId, RiseSetWidget.class.getName(), jsonLocation);
				renderWidget(context, appWidgetManager, appWidgetId, jsonLocation, currentLocation);
			} catch (Exception ex) {
			}
			// Any exception from building, saving or rendering is caught above and true is still
			// returned.
			return true;
		}

		/**
		 * Set up follow-location for a widget: when the user opted in *and* location
		 * permission is held, request the last known location for it (the result lands in
		 * {@link #updateWithLocation}).
		 *
		 * @return true when a location request was started, false otherwise.
		 */
		public final boolean requestLocationIfEnabled(final Context context, final AppWidgetManager appWidgetManager,
												  final int appWidgetId) {
			// The follow-location flag is read from default shared preferences under a per-widget
			// key and defaults to off.
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			final boolean followLocation =
					defaultSharedPreferences.getBoolean(WidgetSettingsActivity.Companion.getFollowLocationKey(appWidgetId), false);
			if (followLocation && hasPermissions(context,
							"android.permission.ACCESS_FINE_LOCATION")) {
				requestLocation(context, appWidgetManager, appWidgetId);
				// True tells the caller the widget will be drawn later by the location callback,
				// so it must not render now.
				return true;
			}
			return false;
		}

		/** Build and push a widget view state. */
		public final void renderWidget(final Context context, final AppWidgetManager appWidgetManager,
									   final int appWidgetId, final String jLoc, GeoLocation location) {
			// Joda time zone data is initialized on every render, before any DateTime work below.
			JodaTimeAndroid.init(context);
			Log.d("RiseSetWidget", "onUpdateWidget " + appWidgetId);
			final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rise_set_widget);
			final int bkColor = WidgetSettingsActivity.Companion.getBkColor(context, appWidgetId, RiseSetWidget.class.getName());
			final int textColor = WidgetSettingsActivity.Companion.getTextColor(context, appWidgetId, RiseSetWidget.class.getName());
			// The background colour is used twice: as a colour filter and, through its alpha
			// channel, as the image alpha.
			views.setInt(R.id.widget_background_image, "setColorFilter", bkColor);
			views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(bkColor));
			views.setInt(R.id.TextViewRise, "setTextColor", textColor);
			views.setInt(R.id.TextViewSet, "setTextColor", textColor);
			views.setInt(R.id.TextViewMoonRise, "setTextColor", textColor);
			views.setInt(R.id.TextViewMoonSet, "setTextColor", textColor);
			views.setInt(R.id.textViewLocation, "setTextColor", textColor);
			views.setInt(R.id.ImageViewSunRiseArrow, "setColorFilter", textColor);
			views.setInt(R.id.ImageViewSunSetArrow, "setColorFilter", textColor);
			views.setInt(R.id.ImageViewMoonRiseArrow, "setColorFilter", textColor);
			views.setInt(R.id.ImageViewMoonSetArrow, "setColorFilter", textColor);

			// Register an onClickListener
			final Intent intent = new Intent(context, WidgetSettingsActivity.class);
			// The settings screen receives the widget flag, this class name, the current location
			// JSON and the widget id, which it needs to reach the same per-widget keys.
			intent.putExtra("Widget", true);
			intent.putExtra("WidgetName", RiseSetWidget.class.getName());
			intent.putExtra(WidgetSettingsActivity.Companion.getCurrentGeoLocationKey(), jLoc);
			intent.putExtra("appWidgetId", appWidgetId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Both pending intents use the widget id as request code but target different
			// activities, so they stay distinct; FLAG_CANCEL_CURRENT replaces an earlier one for
			// the same id and target, since extras such as the location JSON are not part of
			// PendingIntent matching.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.settings, pendingIntent);
			final Intent intent2 = new Intent(context, SplashScreen.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent2 = PendingIntent.getActivity(context, appWidgetId, intent2,
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.RelativeLayout01, pendingIntent2);
			ClockSettings currentDate = ClockSettings.getInstance(context);

			// Times are computed only for a parsed location that does not still need a lookup;
			// otherwise the select-location prompt is shown.
			if ((location != null) && (!location.needsLookup())) {
				views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
				views.setViewVisibility(R.id.linearLayout, View.VISIBLE);
				DatePosition datePos = new DatePosition(currentDate, location);
				boolean is24Hours = currentDate.is24Hour();
				// The position's time is set to the current moment in the location's own zone, so
				// the events are computed for today at that place.
				datePos.setDateTimeCopy(MutableDateTime.now(location.getTimeZone()));

				// VsopEphemeris.loadInstance runs before any SunBody2 call that follows.
				VsopEphemeris.loadInstance(context);
				final SunBody2 celestialObject = new SunBody2();
				final Coordinates coord = celestialObject.getPosition(datePos);
				Coordinates coord2 = new Coordinates();
				CelestialMath.computePositionOfBody(datePos, coord.getRightAscension(),
						coord.getDeclination(), coord2, ObjectCoordinatesManager.fallbackRenderer);
				SkyEvent jdRise = celestialObject.computeRiseEvent(datePos);
				SkyEvent jdSet = celestialObject.computeSetEvent(datePos);

				final Moon2 celestialObjectMoon = new Moon2();
				final Coordinates coordMoon = celestialObjectMoon.computeCoordinates(datePos);
				Bitmap moonBitmap;
				// The moon image is rendered at 200 by 200 pixels and set right away; the sun
				// image arrives later through RenderCallback.
				moonBitmap = celestialObjectMoon.renderBitmap(context, datePos, null, null, 200, 200,
						0.0f, 1.0f, true, false);

				views.setImageViewBitmap(R.id.ImageViewMoonPhase, moonBitmap);

				Coordinates coordMoon2 = new Coordinates();
				CelestialMath.computePositionOfBody(datePos, coordMoon.getRightAscension(),
						coordMoon.getDeclination(), coordMoon2, ObjectCoordinatesManager.fallbackRenderer);
				SkyEvent jdRiseMoon = celestialObjectMoon.computeRiseEvent(datePos);
				SkyEvent jdSetMoon = celestialObjectMoon.computeSetEvent(datePos);
				final CachedImageLoader imageLoader = new CachedImageLoader(context);
				imageLoader.setImageSource(SolarImageType.SDOVisible);
				imageLoader.setMaxAgeHours(12f);
				imageLoader.setTargetSize(256);
				// The loader is set to a 12-hour maximum age and a 256 target size; RenderCallback
				// later sets the sun on this same views object and pushes the widget again.
				imageLoader.retrieveImageAsync(false,
						new RenderCallback(context, views, appWidgetManager, appWidgetId));

				// Each event's getDegrees value is formatted as a 12- or 24-hour time per the
				// clock settings, and the HTML result is parsed so its markup shows as styled
				// text.
				views.setTextViewText(R.id.TextViewRise, Html.fromHtml(SkyFormatter.formatTime(jdRise.getDegrees(), is24Hours)));
				views.setTextViewText(R.id.TextViewSet, Html.fromHtml(SkyFormatter.formatTime(jdSet.getDegrees(), is24Hours)));
				views.setTextViewText(R.id.TextViewMoonRise, Html.fromHtml(SkyFormatter.formatTime(jdRiseMoon.getDegrees(), is24Hours)));
				views.setTextViewText(R.id.TextViewMoonSet, Html.fromHtml(SkyFormatter.formatTime(jdSetMoon.getDegrees(), is24Hours)));
				views.setTextViewText(R.id.textViewLocation, datePos.getGeoName());
				views.setInt(R.id.textViewLocation, "setTextColor", textColor);
			} else {
				views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
				// The prompt reuses the settings pending intent, so tapping it opens the widget
				// settings screen.
				views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, pendingIntent);

				views.setViewVisibility(R.id.linearLayout, View.GONE);
			}
			// This first push shows everything but the sun image, which the async loader's
			// callback adds with a second push.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

		public final void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
									   final int appWidgetId) {
			// The saved JSON is read before the follow-location check; Gson turns a null string
			// into a null location.
			String jLoc = WidgetSettingsActivity.Companion.getSavedLocationKey(context, appWidgetId, RiseSetWidget.class.getName());
			final Gson gson = new Gson();

			// Follow-location: fetch the last known location and let the callback update the widget.
			if (requestLocationIfEnabled(context, appWidgetManager, appWidgetId))
				return;

			// Reached only when follow-location is off or the permission is missing; parsing
			// matches refreshWidget's null-location branch, including the single retry after
			// renameLegacyKeys.
			GeoLocation location = null;
			try {
				location = gson.fromJson(jLoc, GeoLocation.class);
			} catch (Exception ignore) {
				jLoc = LegacyPrefs.renameLegacyKeys(jLoc);
				try {
					location = gson.fromJson(jLoc, GeoLocation.class);
				} catch (Exception ignore2) {
				}
			}
			// When the retry ran, the jLoc passed on is the renamed form, so the settings screen
			// receives that version.
			renderWidget(context, appWidgetManager, appWidgetId, jLoc, location);
		}
	}
}
