/*
 * Draws a lit sphere with one texture, using the per-program uniform and attribute locations held
 * by an EarthRenderer. The mesh buffers, matrices, colour, light and eye positions are read from
 * inherited OpenGLSphere fields and only bound here.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.opengl.GLES30;
import android.opengl.Matrix;

/**
 * Renders a lit sphere with UV projection and a single texture.
 */
public class SphereRenderer extends OpenGLSphere {

    /**
     * Unlike the two-texture renderer, the texture is always textureIds[0] whatever programIndex
     * is; programIndex only picks the locations in earthRenderer.
     */
    public void draw(EarthRenderer earthRenderer, int programIndex)
    {
        GLES30.glUniform4fv(earthRenderer.colorLocations[programIndex], 1, color, 0);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(cullFaceMode);
        GLES30.glUniform1i(earthRenderer.textureLocations[programIndex], 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(earthRenderer.positionLocations[programIndex], 3, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(earthRenderer.positionLocations[programIndex]);
        normalBuffer.position(0);
        GLES30.glVertexAttribPointer(earthRenderer.normalLocations[programIndex], 3, GLES30.GL_FLOAT, false, 0, normalBuffer);
        GLES30.glEnableVertexAttribArray(earthRenderer.normalLocations[programIndex]);
        texCoordBuffer.position(0);
        GLES30.glVertexAttribPointer(earthRenderer.texCoordLocations[programIndex], 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
        GLES30.glEnableVertexAttribArray(earthRenderer.texCoordLocations[programIndex]);
        // mvMatrix holds view times model for the model-view uniform before it is overwritten with
        // the full projection product, so the first upload must come before the second multiply.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(earthRenderer.mvLocations[programIndex], 1, false, mvMatrix, 0);
        Matrix.multiplyMM(mvMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        GLES30.glUniformMatrix4fv(earthRenderer.mvpLocations[programIndex], 1, false, mvMatrix, 0);
        GLES30.glUniform3f(earthRenderer.lightPosLocations[programIndex], lightPosition[0], lightPosition[1], lightPosition[2]);
        GLES30.glUniform3f(earthRenderer.eyePosLocations[programIndex], eyePosition[0], eyePosition[1], eyePosition[2]);
        // Strip length follows the sphere tessellation; for example slices 8 and stacks 4 give 2 *
        // 9 * 3 + 2 = 56 vertices.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 2 * (slices + 1) * (stacks - 1) + 2);
        // Culling and the three attribute arrays are switched off after the draw, so later draws
        // start without them.
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glDisableVertexAttribArray(earthRenderer.positionLocations[programIndex]);
        GLES30.glDisableVertexAttribArray(earthRenderer.normalLocations[programIndex]);
        GLES30.glDisableVertexAttribArray(earthRenderer.texCoordLocations[programIndex]);
    }
}
