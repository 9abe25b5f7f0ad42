/*
 * Renders a sky grid texture as a bitmap mesh that is added onto what is already on the canvas,
 * with per-vertex colors from a MeshColorSource. setupLayer must run first: it builds the grid
 * through the parent, binds the position allocation to the color source, sets paint alpha to 200
 * and selects the ADD transfer mode. readBack projects positions through the render context and
 * copies vertices and indices into the Java arrays. updateBuffers then colors the vertex indices
 * that readBack copied back, and draw issues the mesh when show is true.
 */
package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.geometry.MeshColorSource;

/**
 * Sky mesh layer drawn with additive blending.
 */
public class AdditiveMeshLayer extends SkyGridDrawer {
    private MeshColorSource meshRenderer;
    private float[] alphaBuffer;

    public void updateBuffers() {
        meshRenderer.fillColors(vertexIndices, meshColors);
    }

    public void setupLayer(Bitmap bitmap, int cols, int rows, int yOffset, float pitchScale, float lonOffset, MeshColorSource colorSource, RenderScript renderScript, ImageFilterScript c) {
        super.setupWithBitmap(bitmap, cols, rows, yOffset, pitchScale, lonOffset, renderScript, c);
        this.buildGrid();
        this.meshRenderer = colorSource;
        colorSource.bindPositions(positionsIn, vertexCount);
        this.setAlpha(200);
        // Four floats per vertex; readAlphas fills it from the color source.
        alphaBuffer = new float[vertexCount * 4];
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
    }


    @Override
    public void draw(Canvas c, boolean show) {
        if (show) {
            c.drawBitmapMesh(bitmap, this.cols, this.rows, this.meshVerts, 0, this.meshColors, 0, this.paint);
        }
    }

    public void readBack() {
        renderContext.bindIndexOutput(indicesIn);
        renderContext.projectPositions(positionsIn, positionsOut);

        // Pull the data back from the output allocations
        positionsOut.copyTo(meshVerts);
        indicesIn.copyTo(vertexIndices);
    }

    /**
     * Reads the vertex alphas from the renderer.
     */
    public void readAlphas() {
        meshRenderer.copyAlphas(alphaBuffer);
    }
}
