/*
 * Finishes the sun image of a rise/set widget once an asynchronous image load completes. It
 * decodes the loaded file or the bundled sun drawable, crops it to a circle, applies a colour
 * matrix and pushes the views to the widget again.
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

final class RenderCallback implements CachedImageLoader.OnImageReadyListener {
    final Context context;
    final RemoteViews views;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    RenderCallback(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onImageReady(String path) {
        Bitmap bitmap;
        // If anything in this block throws, the catch repeats the bundled-image path, so the
        // widget still gets a sun image unless that path throws as well.
        try {
            Bitmap sunBitmap;
            // A null path means no loaded image file is available, so the bundled drawable is used
            // directly.
            if (path != null) {
                Bitmap bxRaw = BitmapFactory.decodeFile(path);
                sunBitmap = BitmapEffects.cropToCircle(bxRaw, 120.0f);
            } else {
                sunBitmap = BitmapEffects.cropToCircle(BitmapUtils.decodeResource(this.context.getResources(),
                        R.drawable.raw_sun), 120.0f);
            }
            bitmap = BitmapEffects.applyColorMatrix(sunBitmap, 1.0f, 50.0f);
        } catch (Exception e) {
            // Fall back to the bundled sun image
            Bitmap sunBitmap = BitmapEffects.cropToCircle(BitmapUtils.decodeResource(this.context.getResources(),
                    R.drawable.raw_sun), 120.0f);
            bitmap = BitmapEffects.applyColorMatrix(sunBitmap, 1.0f, 50.0f);
        }
        // These are the same RemoteViews the renderer already filled with texts, colours and the
        // moon image, so this second push adds the sun bitmap on top of them.
        this.views.setImageViewBitmap(R.id.ImageViewSun, bitmap);
        this.appWidgetManager.updateAppWidget(this.appWidgetId, this.views);
    }
}
