/*
 * Draws the landscape texture on the "sphere200" shape using the landscape vertex and fragment
 * shaders. Each drawLandscape copies the model matrix, mirrors its z axis and rotates it 270
 * degrees about z. It then draws with alpha blending and depth testing enabled, and clears the
 * render states afterwards.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.util.Arrays;

public final class LandscapeRenderer extends SkyObjectDrawer {
    public LandscapeRenderer(Context context, boolean isRectangular, float renderScale, boolean isOrtho, SkyViewRenderer openGLLoader) {
        super();
        setContext(context);
        setShapes(openGLLoader);
        setRenderState(null);
        visible = isRectangular;
        setHalfResolution(isOrtho);
        buildProgram();
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(getContext(), R.raw.fragment_shader_landscape);
    }

    public final void drawLandscape(boolean viewUpdated, float[] modelMatrix) {
        // Copied so the flip and rotation below don't change the caller's matrix.
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        // scaleM and rotateM both post-multiply, giving M·S·R, so vertices are rotated first and
        // then z-flipped. Swapping these lines changes the result.
        Matrix.scaleM(this.modelMatrix, 0, 1.0F, 1.0F, -1.0F);
        Matrix.rotateM(this.modelMatrix, 0, 270.0F, 0.0F, 0.0F, 1.0F);
        useProgram();
        enableSrcAlphaBlend();
        disableCullFace();
        enableDepthTest();
        // Matrices are computed only after the local model matrix is final, so the uploaded
        // transforms include the flip and rotation.
        computeMatrices();
        uploadSkyUniforms();
        uploadCenterOffset();
        drawTexturedTriangleStrip("landscape", "sphere200");
        disableRenderStates();
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(getContext(), R.raw.vertex_shader_landscape);
    }

}
