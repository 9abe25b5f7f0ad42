/*
 * Draws a lit sphere carrying two textures at once, using the uniform and attribute locations that
 * an EarthRenderer keeps per shader program, picked by programIndex. The mesh buffers, matrices,
 * colour, light and eye positions and texture ids are read from inherited OpenGLSphere fields.
 * draw binds them, issues a single triangle-strip draw and then turns culling and the three vertex
 * arrays back off.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.opengl.GLES30;
import android.opengl.Matrix;

/**
 * Sphere renderer with UV projection and two textures.
 *
**/
public class DualTextureSphereRenderer extends OpenGLSphere {


    /**
     * The first texture follows programIndex, while the second is always textureIds[2], so
     * textureIds needs at least three entries and programIndex must be a valid index into every
     * location array of earthRenderer.
     */
    public void draw(EarthRenderer earthRenderer, int programIndex)
    {
        GLES30.glUniform4fv(earthRenderer.colorLocations[programIndex], 1, color, 0);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(cullFaceMode);
        // The two sampler uniforms point at units 0 and 1, which are bound just below to the
        // program's own texture and to the shared second texture.
        GLES30.glUniform1i(earthRenderer.textureLocations[programIndex], 0);
        GLES30.glUniform1i(earthRenderer.cloudTextureLocations[programIndex], 1);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[programIndex]);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[2]);
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(earthRenderer.positionLocations[programIndex], 3, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(earthRenderer.positionLocations[programIndex]);
        normalBuffer.position(0);
        GLES30.glVertexAttribPointer(earthRenderer.normalLocations[programIndex], 3, GLES30.GL_FLOAT, false, 0, normalBuffer);
        GLES30.glEnableVertexAttribArray(earthRenderer.normalLocations[programIndex]);
        texCoordBuffer.position(0);
        GLES30.glVertexAttribPointer(earthRenderer.texCoordLocations[programIndex], 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
        GLES30.glEnableVertexAttribArray(earthRenderer.texCoordLocations[programIndex]);
        // mvMatrix first holds view times model for the model-view uniform and is then reused for
        // the projection product, so the model-view upload has to stay before the second multiply.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(earthRenderer.mvLocations[programIndex], 1, false, mvMatrix, 0);
        Matrix.multiplyMM(mvMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        GLES30.glUniformMatrix4fv(earthRenderer.mvpLocations[programIndex], 1, false, mvMatrix, 0);
        GLES30.glUniform3f(earthRenderer.lightPosLocations[programIndex], lightPosition[0], lightPosition[1], lightPosition[2]);
        GLES30.glUniform3f(earthRenderer.eyePosLocations[programIndex], eyePosition[0], eyePosition[1], eyePosition[2]);
        // Vertex count for the strip; for example slices 4 and stacks 3 give 2 * 5 * 2 + 2 = 22
        // vertices.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 2 * (slices + 1) * (stacks - 1) + 2);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glDisableVertexAttribArray(earthRenderer.positionLocations[programIndex]);
        GLES30.glDisableVertexAttribArray(earthRenderer.normalLocations[programIndex]);
        GLES30.glDisableVertexAttribArray(earthRenderer.texCoordLocations[programIndex]);

    }
}
