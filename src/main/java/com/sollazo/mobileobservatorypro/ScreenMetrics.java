/*
 * Measures the default display through WindowManager and keeps the last size passed to setSize in
 * static fields shared across the whole process.
 */
package com.sollazo.mobileobservatorypro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class ScreenMetrics {

    public static int screenWidth;
    public static int screenHeight;
    public static float scaleFactor;

    /**
     * On platforms without Display.getSize, the NoSuchMethodError falls back to getHeight;
     * getDisplayWidth does the same for width.
     */
    private static int getDisplayHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height;
        try {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } catch (NoSuchMethodError e) {
            height = display.getHeight();
        }
        return height;
    }

    /**
     * The scale is the longer side, capped at 1000 pixels, divided by 800. Example: 1080×2340
     * gives 1000/800 = 1.25, and 480×800 gives 800/800 = 1.0.
     */
    public static float getDensityScale(Context context) {
        int height = getDisplayHeight(context);
        int width = getDisplayWidth(context);
        if (height < width) {
            height = width;
        }
        if (height > 1000) {
            height = 1000;
        }
        return height / 800f;
    }

    public static int getShortSide(Context context) {
        int width = getDisplayWidth(context);
        int height = getDisplayHeight(context);
        return width < height ? width : height;
    }

    public static int getDisplayWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        try {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } catch (NoSuchMethodError e) {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * scaleFactor is the width-to-height ratio, so 1080×2340 gives about 0.46. A height of 0 gives
     * infinity, or NaN if the width is also 0.
     */
    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scaleFactor = width / (float) height;
    }

}
