/*
 * Draws deep-sky images as one textured triangle strip, using a vertex and fragment shader read
 * from raw resources. The constructor passes the context, shapes, sky parameters and resolution
 * flag to the inherited drawer state and builds the program. computeDatePositionVector fills a
 * three-float vector from the coordinate converter for a given date and position.
 * updateModelMatrix then uploads that vector, an exposure value and the model matrices from
 * SkyViewParameters before drawing. The vector starts as zeros, so until computeDatePositionVector
 * runs the shader receives zeros.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.util.Arrays;

public final class DeepSkyImagesRenderer extends SkyObjectDrawer {

    private final float[] modelMatrix3;
    private final float[] positionVector;

    public DeepSkyImagesRenderer(Context context, float scale, boolean halfResolution, SkyViewParameters skyViewParameters, SkyViewRenderer skyViewRenderer) {
        this.positionVector = new float[3];
        setContext(context);
        setShapes(skyViewRenderer);
        setSkyParams(skyViewParameters);
        setRenderState((SolarSystemBody) null);
        setHalfResolution(halfResolution);
        buildProgram();
        this.modelMatrix3 = new float[16];
    }

    public final void computeDatePositionVector(DatePosition datePosition) {
        // Writes into the field's existing array, so it must run before updateModelMatrix for the
        // upload to reflect this date.
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.positionVector);
    }

    public final void updateModelMatrix(boolean draw, float[] modelMatrix) {
        if (!draw) {
            return;
        }
        // Stores a copy, so later writes to the caller's matrix do not alter what this draw uses.
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        useProgram();
        enableAlphaBlend();
        disableCullFace();
        // With depth testing off, each image is drawn whatever is already in the depth buffer, and
        // overlaps combine through alpha blending.
        disableDepthTest();
        computeMatrices();
        SkyViewParameters parameters = getSkyParams();
        // The time rate is divided by 2000, so a rate of 1000 sends 0.5.
        setUniformFloat("u_exposureTime", ((float) parameters.getTimeRate()) / 2000.0f);
        setUniformVec3("zetaZThetaRad", this.positionVector);
        uploadCenterOffset();
        SkyViewParameters parameters2 = getSkyParams();
        setUniformMatrix4("u_MMatrix", parameters2.getModelMatrix());
        SkyViewParameters parameters3 = getSkyParams();
        // This inverse is refreshed only by SkyViewParameters.update(), so it matches u_MMatrix
        // only if update ran after the model matrix last changed.
        setUniformMatrix4("u_MMatrixInverse", parameters3.getModelMatrixInverse());
        drawTexturedTriangleStrip("deepskytextures", "deepskyimagelocations");
        disableRenderStates();
    }

    @Override
    public String getFragmentShaderSource() {
        Context context = getContext();
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_deepsky_images);
    }

    @Override
    public void onProgramLinked(int i) {
    }

    @Override
    public String getVertexShaderSource() {
        Context context = getContext();
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_deepsky_images);
    }
}
