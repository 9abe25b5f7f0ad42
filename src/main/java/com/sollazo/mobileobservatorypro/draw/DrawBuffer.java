/*
 * Bundles arrays of drawing values (types, sizes, angles, rotations, coordinates, fill and stroke
 * colors, offsets) with scalar scale, alpha, width and height, and can produce a shallow copy.
 */
package com.sollazo.mobileobservatorypro.draw;

public class DrawBuffer {
    public float alpha;
    /**
     * The fill and stroke colors and the coordinates start as twelve-slot arrays. types, sizes,
     * angles, rotations and offsets stay null until they are assigned.
     */
    public int[] fillColors = new int[12];
    public float height;
    public float[] offsets;
    public int[] strokeColors = new int[12];
    public float width;
    public float[] xCoords = new float[12];
    public float[] yCoords = new float[12];
    public int[] types;
    public float[] sizes;
    public float[] angles;
    public float[] rotations;
    public float scale;

    private DrawBuffer(int[] types, float[] sizes, float[] angles, float[] rotations, float scale, float alpha, float[] xCoords, float[] yCoords, int[] fillColors, int[] strokeColors, float[] offsets, float width, float height) {
        this.types = types;
        this.sizes = sizes;
        this.angles = angles;
        this.rotations = rotations;
        this.xCoords = xCoords;
        this.yCoords = yCoords;
        this.fillColors = fillColors;
        this.strokeColors = strokeColors;
        this.scale = scale;
        this.alpha = alpha;
        this.offsets = offsets;
        this.width = width;
        this.height = height;
    }

    public DrawBuffer() {
    }

    /**
     * The copy shares every array with this buffer, so an element changed through either one is
     * seen by both. Only the scalars, and any array field later replaced, are independent.
     */
    public DrawBuffer copy() {
        return new DrawBuffer(this.types, this.sizes, this.angles, this.rotations, this.scale, this.alpha, this.xCoords, this.yCoords, this.fillColors, this.strokeColors, this.offsets, this.width, this.height);
    }
}
