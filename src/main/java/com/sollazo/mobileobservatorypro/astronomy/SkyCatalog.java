/*
 * Holds a fixed number of sky objects in parallel arrays that share one index, packing right
 * ascension, declination and magnitude four floats per object into raDecMag. transform fills
 * azAltMag from raDecMag for a latitude and local sidereal time, choosing the refracted or the
 * fast conversion, and the getters read single slots back out. The dirty flag changes only through
 * setDirty.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import kotlin.collections.ArraysKt;

/**
 * Stores coordinates, magnitudes and labels of catalog objects in flat arrays;
 * the coordinate arrays hold four floats per object.
 */
public class SkyCatalog
{
	private boolean dirty;
    private int count;
    public float[] raDecMag;
    public float[] azAltMag;
    public float[] scratch;
    public String[] objectId;
    private boolean[] visible;
    public String[] names;
    public float[] parallax;
    private int capacity;
    public boolean[] drawLabel;
    private float[] buffer = new float[16];

    /**
     * count sizes every array, and a negative count throws NegativeArraySizeException; drawLabel
     * starts all true and parallax all zero.
     */
    public SkyCatalog(int count)
    {
        this.count = count;

        raDecMag = new float[count * 4];
        azAltMag = new float[count * 4];
        scratch = new float[count * 4];
        objectId = new String[count];
        visible = new boolean[count];
        names = new String[count];
        parallax = new float[count];
        capacity = count;


        ArraysKt.fill(parallax, 0.0F, 0, parallax.length);

        drawLabel = new boolean[count];
        ArraysKt.fill(drawLabel, true, 0, drawLabel.length);
    }

    /**
     * Overwrites azAltMag in place, so getAzimuth and getAltitude return only what the last call
     * wrote; call it again after setRaDecMag or a new place or time.
     */
    public void transform(boolean atmosphericRefraction, float sinLat, float cosLat, float lst)
    {
        if (atmosphericRefraction)
        {
            CelestialMath.transformArrayWithRefraction(raDecMag, azAltMag, sinLat, cosLat, lst);
        }
        else
        {
            CelestialMath.transformArrayFast(raDecMag, azAltMag, sinLat, cosLat, lst);
        }
    }

    public final float getAltitude(int csiId)
    {
        // Object n's floats start at 4n: object 3 reads azAltMag[13] here and azAltMag[12] for
        // azimuth.
        return azAltMag[csiId * 4 + 1];
    }

    public final float getAzimuth(int csiId)
    {
        return azAltMag[csiId * 4];
    }

    public final float getDeclination(int csiId)
    {
        return raDecMag[csiId * 4 + 1];
    }

    public final float getMagnitude(int csiId)
    {
        return raDecMag[csiId * 4 + 2];
    }

    public final String getObjectId(int csiId)
    {
        return objectId[csiId];
    }

    /**
     * Returns the live array, so writes through it change the catalog.
     */
    public final String[] getObjectIds()
    {
        return objectId;
    }

    public final float[] getParallax()
    {
        return parallax;
    }

    public final float getRightAscension(int csiId)
    {
        return raDecMag[csiId * 4];
    }

	public final float[] getRaDecMags()
	{
		return raDecMag;
	}

    public final int getCount()
    {
        return count;
    }

    /** Number of object slots; the same as getCount. */
    public final int getSize()
    {
        return count;
    }

    /**
     * The fourth float of the slot is left unchanged.
     */
    public final void setRaDecMag(int csiId, float ra, float dec, float mag)
	{
		raDecMag[csiId * 4] = ra;
        raDecMag[csiId * 4 + 1] = dec;
        raDecMag[csiId * 4 + 2] = mag;
	}
	
	public final boolean isDirty()
	{
		return dirty;
	}

	public final void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
}
