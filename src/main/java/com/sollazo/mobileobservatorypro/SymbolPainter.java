/*
 * Base for the map symbol drawers: subclasses implement draw, and two static tables choose a
 * drawer, one by numeric object type and one by catalog identifier for objects that have their own
 * image. computeScale sets one static scale from the sky view's size, its cutoff and the screen
 * density, shared by every drawer along with the static bounds rectangle, while each drawer keeps
 * its own Paint. getSymbolFor picks between the two tables for a given type and name.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.sollazo.mobileobservatorypro.draw.BlueOvalSymbol;
import com.sollazo.mobileobservatorypro.draw.CrossCircleDraw;
import com.sollazo.mobileobservatorypro.draw.DarkRingStyle;
import com.sollazo.mobileobservatorypro.draw.DashedCircleDraw;
import com.sollazo.mobileobservatorypro.draw.DashedMarkerDrawer;
import com.sollazo.mobileobservatorypro.draw.GreenCrossSymbol;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.LightRingStyle;
import com.sollazo.mobileobservatorypro.draw.ObjectTypeDrawer;
import com.sollazo.mobileobservatorypro.draw.RectangleSymbolDrawer;
import com.sollazo.mobileobservatorypro.draw.ScaledRotatingImage;
import com.sollazo.skyview.SkyViewBase;

import java.util.HashMap;

public abstract class SymbolPainter {
    /**
     * One rectangle shared by all drawers as scratch space.
     */
    protected static final RectF bounds = new RectF();
    /**
     * Keyed by Short, so lookups must pass a short; several type codes map to separate instances
     * of the same class, and unlisted types return null.
     */
    private static final HashMap<Short, SymbolPainter> drawersByType = new HashMap<Short, SymbolPainter>() {
        {
            put((short) 3, new RectangleSymbolDrawer());
            put((short) 0, new DashedCircleDraw());
            put((short) 8, new CrossCircleDraw());
            put((short) 4, new RectangleSymbolDrawer());
            put((short) 1, new DarkRingStyle());
            put((short) 6, new RectangleSymbolDrawer());
            put((short) 9, new DashedMarkerDrawer());
            put((short) 2, new BlueOvalSymbol());
            put((short) 5, new CrossCircleDraw());
            put((short) 7, new DashedCircleDraw());
            put((short) 10, new BlueOvalSymbol());
            put((short) 11, new GreenCrossSymbol());
            put((short) 12, new LightRingStyle());
        }
    };
    /**
     * Keys are catalog identifiers; each value draws a bitmap resource with the fixed placement
     * and scale figures passed to ScaledRotatingImage.
     */
    public static final HashMap<String, SymbolPainter> symbolsByName = new HashMap<String, SymbolPainter>() {
        {
            // "M1"
            put("ID50DeepSky0,1", new ScaledRotatingImage(R.drawable.map_m1, 66.9f, 100f, -67.8f,
                    -86.2f, .2f, 10f));

            // "M3"
            put("ID50DeepSky0,3", new ScaledRotatingImage(R.drawable.map_m3, -76.3f, 119f, -100f,
                    -100f, .8f, 10f));

            // "M8"
            put("ID50DeepSky0,8", new ScaledRotatingImage(R.drawable.map_m8, -180.2f, 95.1f,
                    -131.6f, -132.7f, .2f, 30f));

            // "M13"
            put("ID50DeepSky0,13", new ScaledRotatingImage(R.drawable.map_m13, 90f, 87f, -80f,
                    -80f, .3f, 60f));

            // "M15"
            put("ID50DeepSky0,15", new ScaledRotatingImage(R.drawable.map_m15, 0f, 90f, -100f,
                    -100f, .5f, 30f));

            // trifid nebula
            put("ID50DeepSky0,20", new ScaledRotatingImage(R.drawable.map_trifid_nebula, 11f,
                    203.4f, -149f, -72.8f, .2f, 10f));

            // "M27"
            put("ID50DeepSky0,27", new ScaledRotatingImage(R.drawable.map_m27, 81f, 63f, -75f,
                    -75f, .3f, 10f));

            // "M31"
            put("ID50DeepSky0,31", new ScaledRotatingImage(R.drawable.m31_map, -4f, 108f,
                    -155f, -102f, .4f, 120f));

            // "M33"
            put("ID50DeepSky0,33", new ScaledRotatingImage(R.drawable.map_m33, -159f,
                    157f, -150f, -152f, .4f, 60f));

            // "M42"
            put("ID50DeepSky0,42", new ScaledRotatingImage(R.drawable.map_m42, 163.3f,
                    222.6f, -220.9f, -138.6f, .4f, 60f));

            // "M45"
            put("ID50DeepSky0,45", new ScaledRotatingImage(R.drawable.map_m45, 89f,
                    169f, -132f, -107f, .4f, 60f));

            // "M51"
            put("ID50DeepSky0,51", new ScaledRotatingImage(R.drawable.map_m51, -194.4f,
                    240.9f, -157.6f, -133.9f, .2f, 10f));

            // "M57"
            put("ID50DeepSky0,57", new ScaledRotatingImage(R.drawable.map_m57, 43.1f,
                    33.7f, -50f, -50f, .3f, 10f));

            // "M81"
            put("ID50DeepSky0,81", new ScaledRotatingImage(R.drawable.map_m81, 6.5f,
                    109.9f, -119.5f, -61.3f, .3f, 20f));

            // "M82"
            put("ID50DeepSky0,82", new ScaledRotatingImage(R.drawable.map_m82, -150.3f,
                    106.9f, -112.3f, -79f, .3f, 7f));

            // "M87"
            put("ID50DeepSky0,87", new ScaledRotatingImage(R.drawable.map_m87, -99.9f,
                    18f, -85.5f, -84.9f, .3f, 10f));
            // "M101"
            put("ID50DeepSky0,101", new ScaledRotatingImage(R.drawable.map_m101, -162.3f,
                    169.5f, -113f, -113f, .3f, 20f));

            // "M104"
            put("ID50DeepSky0,104", new ScaledRotatingImage(R.drawable.map_m104, -128f,
                    114f, -91.4f, -102.2f, .3f, 20f));

            // Veil Nebula
            put("ID50DeepSky1,34", new ScaledRotatingImage(R.drawable.map_veil_nebula,
                    111.9f, 232.7f, -367.3f, -203.3f, .1f, 120f));

            // Rosette Nebula
            put("ID50DeepSky1,49", new ScaledRotatingImage(R.drawable.map_rosette_nebula,
                    185.2f, 61.9f, -66.6f, -45.4f, .3f, 60f));

            // Helix Nebula
            put("ID50DeepSky1,63", new ScaledRotatingImage(R.drawable.map_helix_nebula,
                    -270.2f, 62.6f, -105f, -98.5f, .3f, 60f));

            // Sculptor Galaxy
            put("ID50DeepSky1,65", new ScaledRotatingImage(R.drawable.map_sculptor_galaxy,
                    -37.2f, 173.4f, -152.3f, -94.2f, .3f, 60f));

            // Omega Centauri
            put("ID50DeepSky1,80", new ScaledRotatingImage(R.drawable.map_omega_centauri,
                    118f, 120.1f, -201.5f, -202.8f, .6f, 60f));

            // "Horsehead Nebula"
            put("ID50DeepSky4,111", new ScaledRotatingImage(R.drawable.map_horsehead,
                    180.2f, 20.7f, -275f, -208f, .1f, 120f));

            // "C20"
            put("ID50DeepSky1,20",
                    new ScaledRotatingImage(R.drawable.map_c20, -20.8f, 77.4f, -160.1f, -61.1f,
                            .3f, 120f));


        }
    };
    public static ImageOrientationTool orientationTool;
    /**
     * Written only by computeScale and read by subclasses; stays 0.0 until the first accepted
     * call.
     */
    protected static float scale;
    /**
     * Each drawer instance has its own Paint, unlike the static bounds and scale.
     */
    protected final Paint paint = new Paint();

    /**
     * Scale is only updated when a sky view exists and its cutoff scale (getFovCutoff, 1e-6 unless
     * set) is 1.0 or less; otherwise the previous static value is kept. The cutoff term is capped
     * at 1. The view-size term
     * (the larger side of the view in pixels) equals 1 at a size of 6000, so a size of 3000 halves it.
     */
    public static void computeScale(SkyViewBase sky) {
        if (sky != null
                && !(sky.getFovCutoff() > 1.0)) {
            // Example: a cutoff of 1e-5 gives 0.1^0.7 ≈ 0.20, while a cutoff below 1e-6 makes the
            // power exceed 1, so it is held at 1.
            double powSky = Math.min(1.0,
                    Math.pow(1e-6 / sky.getFovCutoff(), 0.7f));
            double factorTel = Math
                    .pow(Math.max(sky.getViewWidth(), sky.getViewHeight()) / 6e3, 1.0);
            // Density enters by its fourth root: density 2 gives about 1.19. Example: density 1,
            // cutoff 1e-5 and a 3000-pixel view give 1 × 0.20 × 0.5 ≈ 0.10.
            scale = (float) (Math
                    .pow(Resources.getSystem().getDisplayMetrics().density, .25) * powSky * factorTel);
        }
    }

    /**
     * Looks only in the image table; unlisted names give null.
     */
    public static SymbolPainter getSymbol(String name) {
        return symbolsByName.get(name);
    }

    /**
     * A name with its own image gets a new ObjectTypeDrawer built for the type, not the image
     * drawer; other names fall back to the shared drawer for the type, with the int cast to short
     * because an Integer key would never equal the table's Short keys.
     */
    public static SymbolPainter getSymbolFor(int type, String name) {
        if (symbolsByName.containsKey(name)) {
            return new ObjectTypeDrawer(type);
        } else {
            return drawersByType.get((short) type);
        }
    }

    /**
     * Draws the symbol onto the given canvas.
     */
    public abstract void draw(Context cx, Canvas g, float x, float y, float size, float brightness,
                              float size2, Paint paint, boolean highlighted, int type);

}
