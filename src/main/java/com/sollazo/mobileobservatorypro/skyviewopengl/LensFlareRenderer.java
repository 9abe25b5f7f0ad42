/*
 * Draws a lens flare sprite for one entry of the coordinates manager's sunMoonArray. drawFlares
 * takes that entry's right ascension and declination, turns them into a direction and corrects the
 * altitude in the model frame with apparentAltitude. It then projects the result to normalized
 * screen coordinates and passes that position, with intensity, tone-mapped colour and exposure
 * uniforms, to the lens flare shaders that draw the named flare shape. Scratch arrays are
 * allocated once in the constructor and reused on every call.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.util.Arrays;

public final class LensFlareRenderer extends SkyObjectDrawer {
    public LensFlareRenderer(Context context, boolean isOrtho, SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {
        super();
        this.setContext(context);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyViewDrawer);
        this.setRenderState(null);
        visible=visible;
        this.setHalfResolution(isOrtho);
        // Fetched once at construction; drawFlares reads fresh positions from it on each call.
        coordinatesManager = ObjectCoordinatesManager.getInstance(context, getObserver());
        this.buildProgram();
        sphericalCoords = new float[2];
        altAzCoords = new float[2];
        cartesianCoords = new float[4];
        transformedCoords = new float[4];
        flareScreenPos = new float[4];
        flareColor = new float[3];
    }

    @Override
    public void onProgramLinked(int program) {
    }

    private ObjectCoordinatesManager coordinatesManager;

    /**
     * Scratch vectors for the coordinate round trip in drawFlares; their contents are only valid
     * during a call.
     */
    private final float[] sphericalCoords;
    private final float[] altAzCoords;
    private final float[] cartesianCoords;
    private final float[] transformedCoords;
    private final float[] flareScreenPos;

    private final float[] flareColor;

    private float toneMap(float value) {
        // Below 1.413 this is a gamma-like curve, pow(0.38317·v, 0.4545); above it, 1 - e^-v. The
        // branches meet at 1.413, where both give about 0.757.
        return value < 1.413F ? (float) Math.pow(value * 0.38317F, 0.4545F) : 1.0F - (float) Math.exp(-value);
    }

    public void drawFlares(boolean activity, float[] modelMatrix, String flareName, int type) {
        // When inactive, nothing is drawn and the render states are left untouched.
        if (!activity) {
            return;
        }
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        useProgram();
        enableOneMinusAlphaBlend();
        disableCullFace();
        disableDepthTest();
        computeMatrices();
        sphericalCoords[0] = coordinatesManager.sunMoonArray.getRightAscension(type);
        sphericalCoords[1] = coordinatesManager.sunMoonArray.getDeclination(type);
        // The direction is moved into the frame of getModelMatrix, its altitude corrected there,
        // and then brought back with the inverse. This way the mvp projection below sees the
        // refraction-adjusted direction in the original frame.
        CoordinateMath.INSTANCE.sphericalToCartesianFloat(sphericalCoords, cartesianCoords);
        ShaderProgram.shaderUtils.multiplyMatrixVector(transformedCoords, getSkyParams().getModelMatrix(), cartesianCoords);
        CoordinateMath.INSTANCE.cartesianToSpherical(transformedCoords, altAzCoords);
        // Element 1 of the spherical pair is treated as the altitude to correct.
        altAzCoords[1] = CelestialMath.apparentAltitude(altAzCoords[1]);
        CoordinateMath.INSTANCE.sphericalToCartesianFloat(altAzCoords, transformedCoords);
        ShaderProgram.shaderUtils.multiplyMatrixVector(cartesianCoords, getSkyParams().getModelMatrixInverse(), transformedCoords);
        ShaderProgram.shaderUtils.multiplyMatrixVector(flareScreenPos, mvpMatrix, cartesianCoords);
        // perspective division
        flareScreenPos[0] /= flareScreenPos[3];
        flareScreenPos[1] /= flareScreenPos[3];
        flareScreenPos[2] /= flareScreenPos[3];
        // w is set to 1 after the division so the shader receives a normalized point; a w of zero
        // yields infinite coordinates.
        flareScreenPos[3] = 1.0F;
        // The type selects which sky parameters feed intensity, colour and altitude. Any other
        // type sets none of these uniforms, so the values from the program's previous draw stay in
        // effect.
        if (type == 0) {
            double intensity = getSkyParams().getLatitudeRadius();
            this.setUniformDouble("intensity", intensity * getSkyParams().getTimeSpan());
            this.computeColor(getSkyParams().getPrimaryColor(), (float)getSkyParams().getTimeRate(), flareColor);
            this.setUniformVec3("objectColor", flareColor);
            this.setUniformDouble("alt", getSkyParams().getDeclinationCenter());
            this.setUniformFloat("exposureTime", (float)getSkyParams().getTimeRate());
        } else if (type == 1) {
            double intensity = getSkyParams().getMagnitudeFlux() * 100000.0F;
            setUniformDouble("intensity", intensity * getSkyParams().getDistanceScale());
            computeColor(getSkyParams().getSecondaryColor(), (float) getSkyParams().getTimeRate(), flareColor);
            setUniformVec3("objectColor", flareColor);
            setUniformDouble("alt", getSkyParams().getAltitudeCenter());
            float exposureTime = (float) getSkyParams().getTimeRate();
            // For this type, exposure is the time rate divided by 200, while the colour above was
            // tone-mapped with the undivided rate.
            setUniformFloat("exposureTime", exposureTime / 200.0f);
        }

        this.setUniformVec4("skyColor", getSkyParams().getRotationQuat());
        this.setUniformVec4("screenPosition", flareScreenPos);
        this.setUniformVec2("uScreenDimensions", getSkyParams().getViewportSize());
        this.setUniformFloat("uPixelScale", getSkyParams().getFieldScale());
        this.drawTexturedTriangleStrip("flares", flareName);
        this.disableRenderStates();
    }

    public final void computeColor(float[] color, float timeRate, float[] outColor) {
        // Each channel is scaled by timeRate, tone-mapped, then capped at 1. For example, a
        // channel of 1.0 at rate 2 gives 1 - e^-2 ≈ 0.865.
        float r = Math.min(1.0F, this.toneMap(color[0] * timeRate));
        float g = Math.min(1.0F, this.toneMap(color[1] * timeRate));
        float b = Math.min(1.0F, this.toneMap(color[2] * timeRate));
        outColor[0] = r;
        outColor[1] = g;
        outColor[2] = b;
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(getContext(), R.raw.fragment_shader_lensflare);
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(getContext(), R.raw.vertex_shader_lensflare);
    }
}
