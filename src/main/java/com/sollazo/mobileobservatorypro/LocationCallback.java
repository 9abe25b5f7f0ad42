/*
 * Receives the result of a last-known-location request for one widget and forwards it, together
 * with the context, manager and widget id captured at construction, to the rise/set widget
 * updater, which redraws that widget.
 */
package com.sollazo.mobileobservatorypro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class LocationCallback<TResult> implements OnSuccessListener<Location> {
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    LocationCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onSuccess(Location location) {
        RiseSetWidget.WidgetUpdater.updateWithLocation(RiseSetWidget.updater, this.context, location, this.appWidgetManager, this.appWidgetId);
    }
}
