/*
 * Draws a textured mesh whose grid points start in hour-angle coordinates. rebuildGrid converts
 * them to equatorial coordinates, rotates them when live, and uploads them to positionsIn.
 * refreshProjection runs the filter kernel into positionsOut. updateColorFilter copies the
 * projected vertices and kernel colours into the mesh arrays and sets a grey colour matrix from
 * the view's zoom and cutoff. drawIfVisible then draws them. Calls must come in that order for a
 * frame to show current data. Parcelling keeps only the bitmap.
 */
package com.sollazo.skyview;

import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;

public final class SkyFilterDrawer extends SkyMeshBase implements Parcelable {
    /**
     * Parcelable lookup object; its private constructor makes this the only instance.
     */
    public static final SkyViewCreator CREATOR = new SkyViewCreator();

    /**
     * Restores only the bitmap, matching writeToParcel. The grid and RenderScript allocations are
     * not rebuilt here, so setupWithBitmap must still run.
     */
    protected SkyFilterDrawer(Parcel in) {
        super();
        bitmap = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
    }

    public SkyFilterDrawer() {
    }

    private float brightnessScale = 1.0f;
    private ColorMatrix colorMatrix = new ColorMatrix();

    @Override
    protected void setupWithBitmap(Bitmap bmp, int cols, int rows, int points, float xScale, float yScale, RenderScript rs, ImageFilterScript renderScript) {
        super.setupWithBitmap(bmp, cols, rows, points, xScale, yScale, rs, renderScript);
        // The first grid is unrotated; setProjection later rebuilds it with the rotation applied.
        rebuildGrid(false);
        // The filter kernel writes its per-vertex output into indicesOut, which updateColorFilter
        // copies into meshColors.
        renderScript.bindFilterOutput(indicesOut);
        setAlpha(255);
    }

    /**
     * Maps a 0–100 style setting to a power of two: 50 gives 2^0 = 1, 0 gives 2^-4 = 0.0625, and
     * 75 gives 75/50 − 1 = 0.5, times 4 = 2, so 2^2 = 4.
     */
    public final void setBrightness(float brightness) {
        brightness /= 50;
        brightness--;
        brightness *= 4;
        brightnessScale = (float) Math.pow(2, brightness);
    }

    /**
     * Must run after the grid or projection changes, because updateColorFilter only copies
     * positionsOut and does not project.
     */
    public final void refreshProjection() {
        renderContext.projectFilter(positionsIn, positionsOut);
    }

    public final void updateColorFilter(SkyViewBase skyViewBase) {
        // On a null view or a cutoff above 1, the mesh arrays and the colour filter keep their
        // previous contents.
        if (skyViewBase == null || skyViewBase.getCutoff() > 1) {
            return;
        }
        positionsOut.copyTo(meshVerts);
        indicesOut.copyTo(meshColors);
        float brightness;
        // cutoffFactor is 1 while the cutoff is at most 1e-6; at a cutoff of 1e-5 it falls to
        // (0.1)^2 = 0.01. A zoom scale of 1e4 makes the last factor exactly 1.
        if (skyViewBase.useLabelSize && skyViewBase.showStars) {
            double targetScale = skyViewBase.getCutoff();
            double cutoffFactor = min(1, pow(1e-6 / targetScale, 2));

            double deepSkyMax = skyViewBase.getZoomScale();
            double targetDiff = pow(skyViewBase.getTargetScale(), 0.1);
            brightness = (float) (sqrt((float) (targetDiff * cutoffFactor * brightnessScale)) * pow(deepSkyMax / 1e4, 0.75));
        } else {
            double targetDiff = pow(skyViewBase.getTargetScale(), 0.1);
            brightness = (float) (sqrt((float) (targetDiff * 1 * brightnessScale)) * pow(3000 / 1e4, 0.75));
        }
        // Scales red, green and blue equally and leaves alpha unchanged. A new filter object is
        // set on the paint on every call.
        colorMatrix.setScale(brightness, brightness, brightness, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Same cutoff test as updateColorFilter, but the view is dereferenced without a null check, so
     * it must be non-null here.
     */
    public final void drawIfVisible(Canvas canvas, boolean isZooming, SkyViewBase skyViewDrawer) {
        if (skyViewDrawer.getCutoff() > 1) {
            return;
        }

        draw(canvas, isZooming);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the bitmap, which the Parcel constructor reads back in the same order.
        dest.writeParcelable(bitmap, flags);
    }

    // Converts the grid from hour angle coordinates; when live, the points are rotated by the projection parameters.
    public final void rebuildGrid(boolean isLive) {
        // A new array and allocation on each call, so the sizes follow the current vertexCount.
        offsets = new float[vertexCount << 1];
        RenderScript script = renderScript;
        positionsIn = Allocation.createSized(script, Element.F32_2(script), vertexCount);
        Coordinates coordinates = new Coordinates();
        Coordinates converted = new Coordinates();
        int indx = 0;
        // Fills (rows+1)·(cols+1) points row by row, two floats each, so vertexCount must be at
        // least that count or the offsets array overflows.
        for (int y = 0; y < rows + 1; ++y) {
            // Latitude falls by latStep per row, starting from baseLatitude.
            double lat0 = baseLatitude - (latStep * y);
            for (int x = 0; x < cols + 1; ++x) {
                double lon0 = x * lonStep;
                // Longitude runs from 0 with no lonOffset, unlike the glow grid, and is converted
                // from hour angle using startAzimuth.
                CelestialMath.toEquatorialFromHourAngle(lon0, lat0, startAzimuth, coordinates);
                if (isLive) {
                    // Rotation uses startAltitude, endAzimuth and endAltitude; startAzimuth was
                    // already used by the hour-angle conversion.
                    CelestialMath.rotatePoint(coordinates, startAltitude, endAzimuth, endAltitude, converted);

                    offsets[indx << 1] = (float) converted.getLongitude();
                    offsets[(indx << 1) + 1] = (float) converted.getLatitude();
                } else {
                    offsets[indx << 1] = (float) coordinates.getLongitude();
                    offsets[(indx << 1) + 1] = (float) coordinates.getLatitude();
                }
                ++indx;
            }
        }
        // positionsIn is a fresh allocation from this call, so earlier references to the old one
        // no longer see updates.
        positionsIn.copyFrom(offsets);
    }

    /**
     * Stores the four angles and rebuilds the rotated grid; call refreshProjection afterwards so
     * positionsOut reflects it.
     */
    public final void setProjection(double startAz, double startAlt, double endAz, double endAlt) {
        startAzimuth = startAz;
        startAltitude = startAlt;
        endAzimuth = endAz;
        endAltitude = endAlt;
        rebuildGrid(true);
    }

    public static final class SkyViewCreator implements Creator<SkyFilterDrawer> {
        @Override
        public SkyFilterDrawer createFromParcel(Parcel parcel) {
            return new SkyFilterDrawer(parcel);
        }

        @Override
        public SkyFilterDrawer[] newArray(int size) {
            return new SkyFilterDrawer[size];
        }

        private SkyViewCreator() {
        }
    }
}
