/*
 * Keeps one object's rendered bitmap together with a list of frames and their scales. init must be
 * called first to set the target, the square render size and the offset and radius the getters
 * report; render then draws the target and keeps the bitmap it gets back.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase.SaturnJupiterMoon;

import java.nio.IntBuffer;
import java.util.ArrayList;

public class CachedRender {
    private float radius;
    private Bitmap bitmap;
    private int size;
    private int id;
    private CelestialObject target;
    /**
     * frameScales and frames are parallel lists: addFrame appends to both, so index i in one
     * matches index i in the other.
     */
    private final ArrayList<Float> frameScales = new ArrayList<>();
    private final ArrayList<SaturnJupiterMoon> frames = new ArrayList<>();
    private float offset;
    private int frameCount;

    public void addFrame(SaturnJupiterMoon bitmap, float scale) {
        this.frameScales.add(scale);
        this.frames.add(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getRadius() {
        return radius;
    }

    public int getFrameWidth(int index) {
        return frames.get(index).getColor();
    }

    public int getFrameHeight(int index) {
        return frames.get(index).getLabelRes();
    }

    public SaturnJupiterMoon getFrame(int index) {
        return frames.get(index);
    }

    public int getFrameCount() {
        return frames.size();
    }

    public float getFrameScale(int index) {
        return frameScales.get(index);
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Draws a size by size image with the fixed arguments shown and stores the bitmap that
     * renderBitmap returns rather than the argument; calling it before init throws
     * NullPointerException because target is still null.
     */
    public void render(Context context, DatePosition time, Bitmap bitmap, IntBuffer buffer) {
        bitmap = target.renderBitmap(context, time, bitmap, buffer, size, size, 0.0f, 1.0f, true, false);
        this.bitmap = bitmap;
    }

    public void init(CelestialObject target, int index, float offset, float radius, int size, int frameCount) {
        this.target = target;
        this.radius = radius;
        this.size = size;
        this.id = index;
        this.offset = offset;
        this.frameCount = frameCount;
    }
}
