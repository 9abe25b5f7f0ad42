/*
 * Keeps the rotation, scale and opacity settings of a drawable image plus a three-element view
 * vector, on top of the SkyObjectDrawer base. The constructor hands the context, shapes and sky
 * parameters to the base before buildProgram, then sets scale3 to 1 and alpha to 255.
 * setImageParams replaces those settings, updateViewMatrix refreshes viewVector for a date and
 * position, and both shader getters read their source text from raw resources.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DeepSkyImagePlacer extends SkyObjectDrawer {
    private final float[] viewVector = new float[3];
    private float[] modelMatrix2;
    private float rotationXDeg;
    private float rotationYDeg;
    private float rotationZDeg;
    private float scale3;
    private float alpha;

    public DeepSkyImagePlacer(@NotNull Context context, float scaleFactor, boolean smallMode, @NotNull SkyViewParameters skyViewDrawer, @NotNull SkyViewRenderer openGLLoader) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(skyViewDrawer, "skyViewDrawer");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
        this.setContext(context);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyViewDrawer);
        this.setRenderState(null);
        this.visible = this.visible;
        this.setHalfResolution(smallMode);
        this.buildProgram();
        this.modelMatrix2 = new float[16];
        this.scale3 = 1.0F;
        this.alpha = 255.0F;
    }

    public final void updateViewMatrix(@NotNull DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        // Asks the converter for this date and position to write its three angles, in radians,
        // into viewVector in place.
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.viewVector);
    }

    public final void setImageParams(float rotationX, float rotationY, float rotationZ, float scale, float alpha) {
        // Inputs are radians; 57.295776 is 180/π, so 1.5708 becomes about 90 degrees.
        this.rotationZDeg = rotationZ * 57.295776F;
        this.rotationYDeg = rotationY * 57.295776F;
        this.rotationXDeg = rotationX * 57.295776F;
        this.scale3 = scale;
        // Maps a 0..255 input to a 0..1 fraction, e.g. 127.5 becomes 0.5.
        this.alpha = alpha / (float)255;
    }

    @Override
    public void onProgramLinked(int programID) {
    }

    @Override
    @NotNull
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(this.getContext(), R.raw.vertex_shader_deepsky_image_placer);
    }

    @Override
    @NotNull
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(this.getContext(), R.raw.fragment_shader_deep_sky_image_placer);
    }
}
