/*
 * Immutable holder for a texture rectangle and the ratio to draw it with; all five values are set
 * once in the constructor and only read back.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

/**
 * A rectangle inside a texture, (x0, y0) to (x1, y1), with the width over height ratio of the
 * region it shows. Atlas frames give texture coordinates from 0 to 1; whole bitmaps give pixels.
 */
public final class TextureDimensions {
    private final float x0;
    private final float y0;
    private final float x1;
    private final float y1;
    /**
     * Kept apart from the corners because in 0..1 coordinates (x1 - x0) / (y1 - y0) matches the
     * shown region's ratio only when the texture is square.
     */
    private final float aspectRatio;

    public TextureDimensions(float x0, float y0, float x1, float y1, float aspectRatio) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.aspectRatio = aspectRatio;
    }

    public float getX0() {
        return x0;
    }

    public float getY0() {
        return y0;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
