/*
 * Carries a widget's context, manager and id from the location request until the fused location
 * task succeeds, then passes the delivered Location to the shared updater so that widget is
 * redrawn.
 */
package com.sollazo.mobileobservatorypro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class LocationSuccessListener<TResult> implements OnSuccessListener<Location> {
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    LocationSuccessListener(Context context, AppWidgetManager manager, int appWidgetId) {
        this.context = context;
        this.appWidgetManager = manager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onSuccess(Location location) {
        // The Location can be null when the device has no last fix, and resolveLocation then falls
        // back to the widget's saved location.
        RiseSetWidgetSmall.WidgetUpdater.updateFromLocation(RiseSetWidgetSmall.updater, context, location, appWidgetManager, appWidgetId);
    }
}
