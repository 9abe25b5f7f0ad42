/*
 * Builds the Sun picture for one widget once the cached image loader reports a result, then pushes
 * the widget's views again. A non-null string is read as a file path and decoded. A null string,
 * or any exception while decoding, cropping or filtering, falls back to the bundled raw_sun
 * drawable. Both paths crop to a circle and apply the same colour matrix, so either image gets the
 * same treatment. The RemoteViews it updates is the one the companion filled, so this second push
 * also carries everything set there.
 */
package com.sollazo.mobileobservatorypro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

final class RiseSetSolarsystemWidget$Companion$SunImageCallback implements CachedImageLoader.OnImageReadyListener {
    final Context context;
    final RemoteViews views;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    RiseSetSolarsystemWidget$Companion$SunImageCallback(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onImageReady(String drawable) {
        Bitmap sunBitmap;
        try {
            Bitmap bitmap;
            if (drawable != null) {
                bitmap = BitmapEffects.cropToCircle(BitmapFactory.decodeFile(drawable), 120f);
            } else {
                bitmap = BitmapEffects.cropToCircle(BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun), 120f);
            }
            sunBitmap = BitmapEffects.applyColorMatrix(bitmap, 1f, 50f);
        } catch (Exception e) {
            sunBitmap = BitmapEffects.cropToCircle(BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun), 120f);
            sunBitmap = BitmapEffects.applyColorMatrix(sunBitmap, 1f, 50f);
        }
        views.setImageViewBitmap(R.id.ImageViewSun, sunBitmap);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
