/*
 * Receives the file path of a loaded sun image and turns it into a circular, color-adjusted
 * bitmap. It then pushes that bitmap into the widget views it was given. When no path arrives, or
 * decoding or processing throws, the bundled sun drawable is used instead.
 */
package com.sollazo.mobileobservatorypro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

final class SunBitmapCallback implements CachedImageLoader.OnImageReadyListener {
    final Context context;
    final RemoteViews views;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    SunBitmapCallback(Context context, RemoteViews views, AppWidgetManager manager, int appWidgetId) {
        this.context = context;
        this.views = views;
        this.appWidgetManager = manager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onImageReady(String drawable) {
        Bitmap dstBitmap;
        Bitmap sunBitmap;
        Bitmap srcBmp;
        try {
            // A null path means the loader has no image. Both sources get the same 120 crop and
            // the same 1.0 and 50.0 color adjustment, so they look alike.
            if (drawable != null) {
                srcBmp = BitmapFactory.decodeFile(drawable);
                sunBitmap = BitmapEffects.cropToCircle(srcBmp, 120.0f);
            } else {
                sunBitmap = BitmapEffects.cropToCircle(BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun), 120.0f);
            }
            dstBitmap = BitmapEffects.applyColorMatrix(sunBitmap, 1.0f, 50.0f);
        } catch (Exception e) {
            sunBitmap = BitmapEffects.cropToCircle(BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun), 120.0f);
            dstBitmap = BitmapEffects.applyColorMatrix(sunBitmap, 1.0f, 50.0f);
        }

        // These are the views built in updateWidgetViews, so this push resends all of their texts
        // and images with the sun added.
        views.setImageViewBitmap(R.id.ImageViewSun, dstBitmap);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
