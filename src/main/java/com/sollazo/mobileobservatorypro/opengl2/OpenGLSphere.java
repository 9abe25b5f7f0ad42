/*
 * Builds a unit sphere as one triangle strip of positions, normals and texture coordinates in
 * direct buffers. The constructor builds it at 32 slices and 16 stacks, and build can rebuild it
 * at another resolution. The remaining fields hold the matrices, light and eye positions, colour,
 * texture ids and cull mode that the sphere's renderers read when drawing. The setters store the
 * caller's arrays by reference.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Unit-radius UV sphere as one triangle strip (slices around the axis, stacks from pole to pole)
 * with positions, normals and texture coordinates, and the state its renderers draw it with.
 * The strip holds 2 * (slices + 1) * (stacks - 1) + 2 vertices.
 */
public class OpenGLSphere {
    protected int slices = 32;
    /**
     * Counts rows of vertices from pole to pole, so the sphere has stacks - 1 bands.
     */
    protected int stacks = 16;
    protected float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
    protected int cullFaceMode = GLES30.GL_BACK;
    /**
     * Three ids, all 0 until setTextureIds replaces the array.
     */
    protected int[] textureIds = new int[3];
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer normalBuffer;
    protected FloatBuffer texCoordBuffer;
    /**
     * Scratch space for a model-view product; it is not replaced by any setter.
     */
    protected final float[] mvMatrix = new float[16];
    protected float[] modelMatrix = new float[16];
    protected float[] viewMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    protected float[] lightPosition = {0.0f, 0.0f, 0.0f};
    protected float[] eyePosition = {0.0f, 0.0f, 0.0f};

    public OpenGLSphere() {
        build(slices, stacks);
    }

    /**
     * Rebuilds the strip; bands run from the north pole (v = 0) to the south pole (v = 1).
     */
    public void build(int slices, int stacks) {
        this.slices = slices;
        this.stacks = stacks;
        // With 32 slices and 16 stacks this is 2 * 33 * 15 + 2 = 992 vertices.
        int count = 2 * (slices + 1) * (stacks - 1) + 2;
        float[] positions = new float[count * 3];
        float[] texCoords = new float[count * 2];
        int n = 0;
        for (int stack = 0; stack < stacks - 1; stack++) {
            // Going up to slices repeats the seam column with u = 1, so the texture does not jump
            // back from 1 to 0 across the last quad.
            for (int slice = 0; slice <= slices; slice++) {
                // Alternates between the current row and the next one, zigzagging down the band.
                // Because the seam columns share a position, the triangles that join one band to
                // the next are degenerate.
                for (int k = 0; k < 2; k++) {
                    int row = stack + k;
                    // Row 0 gives theta 0, the north pole at z = 1, and the last row gives theta
                    // pi, the south pole at z = -1. The texture v coordinate follows the row in
                    // the same way.
                    double theta = Math.PI * row / (stacks - 1);
                    double phi = 2.0 * Math.PI * slice / slices;
                    positions[n * 3] = (float) (Math.sin(theta) * Math.cos(phi));
                    positions[n * 3 + 1] = (float) (Math.sin(theta) * Math.sin(phi));
                    positions[n * 3 + 2] = (float) Math.cos(theta);
                    texCoords[n * 2] = (float) slice / slices;
                    texCoords[n * 2 + 1] = (float) row / (stacks - 1);
                    n++;
                }
            }
        }
        // Two closing vertices repeat the last one, so strips appended later join through
        // degenerate triangles.
        while (n < count) {
            System.arraycopy(positions, (n - 1) * 3, positions, n * 3, 3);
            System.arraycopy(texCoords, (n - 1) * 2, texCoords, n * 2, 2);
            n++;
        }
        vertexBuffer = toFloatBuffer(positions);
        // On a unit sphere the normal equals the position.
        normalBuffer = toFloatBuffer(positions);
        texCoordBuffer = toFloatBuffer(texCoords);
    }

    public void setMatrices(float[] modelMatrix, float[] viewMatrix, float[] projectionMatrix) {
        // Stored by reference, so the caller can update the matrices in place between frames.
        this.modelMatrix = modelMatrix;
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public void setLight(float[] lightPosition, float[] eyePosition) {
        this.lightPosition = lightPosition;
        this.eyePosition = eyePosition;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setTextureIds(int[] textureIds) {
        this.textureIds = textureIds;
    }

    private static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
