/*
 * Receives the fused provider's last known location and passes it, with the context, manager and
 * widget id captured at construction, to the companion's location update for that one widget. A
 * null location is passed through as is, and the companion then falls back to the widget's saved
 * location.
 */
package com.sollazo.mobileobservatorypro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class RiseSetSolarsystemWidget$Companion$LocationCallback<TResult> implements OnSuccessListener<Location> {
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    RiseSetSolarsystemWidget$Companion$LocationCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onSuccess(Location location) {
        RiseSetSolarsystemWidget.Companion.updateFromLocation(RiseSetSolarsystemWidget.companion, context, location, appWidgetManager, appWidgetId);
    }
}
