/*
 * Draws an additive glow mesh over a fixed lon/lat grid shifted by lonOffset. setupWithBitmap
 * allocates the buffers, binds the glow kernel's output and uploads the grid once. Each
 * updateColorFilter call reruns the glow projection, copies the vertices and colours into the mesh
 * arrays, and sets a grey brightness capped at 1. drawIfVisible draws the result when the cutoff
 * allows.
 */
package com.sollazo.skyview;

import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;

public class SkyGlowDrawer extends SkyMeshBase {
    private float brightnessScale = 1.0f;
    private final ColorMatrix colorMatrix = new ColorMatrix();

    @Override
    public void setupWithBitmap(Bitmap bmp, int cols, int rows, int points, float xScale, float yScale, RenderScript rs, ImageFilterScript renderScript) {
        super.setupWithBitmap(bmp, cols, rows, points, xScale, yScale, rs, renderScript);
        // ADD mode sums the glow onto whatever the canvas already holds instead of covering it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        // Two floats per vertex (longitude, latitude), so the array is twice vertexCount.
        offsets = new float[vertexCount << 1];
        positionsIn = Allocation.createSized(rs, Element.F32_2(rs), vertexCount);
        // Glow kernel output lands in indicesOut, later copied into meshColors.
        renderScript.bindGlowOutput(indicesOut);
        setAlpha(255);
        // Must follow the allocation above, because buildGrid writes into offsets and positionsIn.
        buildGrid();
    }

    private void buildGrid() {
        int indx = 0;
        for (int y = 0; y < this.rows + 1; y++) {
            double lat0 = baseLatitude - (latStep * y);
            for (int x = 0; x < this.cols + 1; x++)	{
                // Unlike the filter grid, longitude here is shifted by lonOffset and not
                // converted.
                double lon0 = (x * lonStep) + lonOffset;

                offsets[indx<<1] = (float) lon0;
                offsets[(indx<<1) + 1] = (float) lat0;
                indx++;
            }
        }

        positionsIn.copyFrom(offsets);
    }

    public void updateColorFilter(SkyViewBase skyViewBase) {
        if (skyViewBase == null || skyViewBase.getCutoff() > 1) {
            return;
        }
        // Projection runs on every call, so no separate refresh step is needed.
        renderContext.projectGlow(positionsIn, positionsOut);

        positionsOut.copyTo(meshVerts);
        indicesOut.copyTo(meshColors);
        // Outside the star-label case the glow is drawn at full scale 1.
        float brightness = 1;
        if (skyViewBase.useLabelSize && skyViewBase.showStars) {
            double targetScale = skyViewBase.getCutoff();
            double cutoffFactor = min(1, pow(1e-6 / targetScale, 2));

            double deepSkyMax = skyViewBase.getZoomScale();
            // With cutoffFactor 1, a zoom scale of 250 gives 250/500 = 0.5, and any zoom of 500 or
            // more reaches 1 and is capped below.
            brightness = (float) (sqrt((float) (cutoffFactor * 1 * brightnessScale)) * deepSkyMax / 500);
            brightness = min(brightness, 1);
        }
        colorMatrix.setScale(brightness, brightness, brightness, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

    }

    public void drawIfVisible(Canvas canvas, boolean isZooming, SkyViewBase skyViewBase) {
        // Dereferences the view without a null check, unlike updateColorFilter.
        if (skyViewBase.getCutoff() > 1) {
            return;
        }

        draw(canvas, isZooming);

    }

}
