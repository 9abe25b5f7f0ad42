/*
 * Draws the atmosphere over the shared "sphere200" strip in two passes from one program. The first
 * pass uses multiply blending with u_isAttenuation set to 1, and the second uses additive blending
 * with it set to 0. Face culling and depth testing are turned off for both, and all render states
 * are reset at the end.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class AtmosphereDrawer extends SkyObjectDrawer {
    /**
     * The context is set first because both shader getters read getContext() during buildProgram.
     * There is no SolarSystemBody render state, and z sets the inherited visible flag.
     */
    public AtmosphereDrawer(Context context, boolean z, float f, boolean z2, SkyViewParameters skyViewRenderer, SkyViewRenderer openGLLoader) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
        setContext(context);
        setRenderState(null);
        setShapes(openGLLoader);
        setSkyParams(skyViewRenderer);
        this.visible = z;
        setHalfResolution(z2);
        buildProgram();
    }

    public final void drawAtmosphere(boolean z, float[] modelMatrix) {
        Intrinsics.checkNotNullParameter(modelMatrix, "modelMatrix");
        // The model matrix is copied so later writes to the caller's array do not change what this
        // draw uses.
        float[] copyOf = Arrays.copyOf(modelMatrix, modelMatrix.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "java.util.Arrays.copyOf(this, size)");
        this.modelMatrix = copyOf;
        useProgram();
        disableCullFace();
        disableDepthTest();

        // The matrices are computed after the program is bound and before the uniforms that depend
        // on them are uploaded.
        computeMatrices();

        uploadSkyUniforms();
        uploadSunMoonUniforms();
        // Multiply blending comes first so the attenuation pass darkens what is already drawn
        // before the additive pass adds light over it.
        enableMultiplyBlend();
        setUniformInt("u_isAttenuation", 1);
        drawTriangleStrip("sphere200");
        enableAdditiveBlend();
        setUniformInt("u_isAttenuation", 0);
        drawTriangleStrip("sphere200");
        // Blend and depth states are reset so the next drawer starts from the default state.
        disableRenderStates();
    }

    @Override
    public void onProgramLinked(int i) {
    }

    @Override
    public String getVertexShaderSource() {
        Context context = getContext();
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_atmosphere);
    }

    @Override
    public String getFragmentShaderSource() {
        Context context = getContext();
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_atmosphere);
    }
}
