/*
 * Computes an average sky colour by drawing the "sphere30" point set through the atmosphere shader
 * and reading back, through transform feedback, the four floats each vertex produces.
 * drawAtmosphere sums those records, averages and scales the RGB, and adds the two light-source
 * colours that computeSkyColorSample writes into the shared SkyViewParameters arrays. skyColor
 * serves two roles: it is the uniform sent at the start of each draw, and it is also where the new
 * result is stored, so each call renders with the previous call's colour. The varying registered
 * in onProgramCreated names what the capture holds.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.GLES30;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.math.RotationMatrix;
import com.sollazo.mobileobservatorypro.math.Rotations;
import com.sollazo.mobileobservatorypro.geometry.Vector3D;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public final class AtmosphereRenderer extends SkyObjectDrawer {
    /**
     * Holds the single GL buffer name created in the constructor; every draw reuses it as the
     * transform feedback target.
     */
    private final int[] bufferIds;
    private double altitudeOffset;
    private final int gridHeight;
    private final int gridWidth;
    /**
     * RGBA colour, all zero until the first successful readback; after that its alpha is always
     * set to 1.
     */
    private float[] skyColor;

    public AtmosphereRenderer(Context context, boolean visible, float scale, boolean halfResolution, SkyViewParameters skyParams, SkyViewRenderer openGLLoader) {

        super();
        this.skyColor = new float[]{0F, 0F, 0F, 0F};
        this.gridWidth = 16;
        this.gridHeight = 8;
        this.bufferIds = new int[1];
        this.setContext(context);
        this.setRenderState(null);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyParams);
        this.visible = visible;
        this.setHalfResolution(halfResolution);
        // The shader program is built here, so a GL context must be current when this renderer is
        // constructed.
        this.buildProgram();
        // Only the buffer name is allocated here; drawAtmosphere gives it fresh storage with
        // glBufferData on every call.
        GLES30.glGenBuffers(1, this.bufferIds, 0);
    }

    // Evaluates the light source's sky contribution for the given direction and writes it, scaled, into paramVector
    private void computeSkyColorSample(RotationMatrix rotation, double declination, double elevationStep, float[] paramVector) {
        // The zenith vector uses the complement of the declination and a fixed azimuth of -π/2.
        // For declination 0 the angle is π/2, giving x = 1·cos(-π/2) ≈ 0, y = cos(π/2) ≈ 0 and z =
        // 1·sin(-π/2) = -1, so roughly (0, 0, -1).
        double rightAscension = 1.5707963267948966 - declination;
        double sinZenithRa = Math.sin(rightAscension);
        double cosZenithRa = Math.cos(-1.5707963267948966);
        double cosZenith = Math.cos(rightAscension);
        double sinRa = Math.sin(-1.5707963267948966);
        double sinZenithDec = Math.sin(rightAscension);
        Vector3D zenith = new Vector3D(sinZenithRa * cosZenithRa, cosZenith, sinZenithDec * sinRa);
        // The observer origin sits on the y axis at the rotation's altitude plus altitudeOffset.
        double altitude = rotation.altitude + this.altitudeOffset;
        Vector3D origin = new Vector3D(0D, altitude, 0D);
        Rotations rotations = new Rotations(origin, zenith);

        Vector3D result = rotation.computeScattering(rotations, elevationStep, this.gridWidth, this.gridHeight);
        // Writes in place into the caller's array, which in this file is one of the colour arrays
        // held by SkyViewParameters.
        paramVector[0] = (float) (result.getX() * this.getSkyParams().getTimeFactor());
        paramVector[1] = (float) (result.getY() * this.getSkyParams().getTimeFactor());
        paramVector[2] = (float) (result.getZ() * this.getSkyParams().getTimeFactor());
    }

    /**
     * Takes a copy of inputMatrix, so later changes to the caller's array do not reach this
     * renderer.
     */
    public final void drawAtmosphere(boolean atmosphereEnabled, float[] inputMatrix) {
        this.modelMatrix = Arrays.copyOf(inputMatrix, inputMatrix.length);
        this.useProgram();
        this.disableAlphaBlend();
        this.disableCullFace();
        this.disableDepthTest();
        this.computeMatrices();
        this.setUniformVec4("skyColor", this.skyColor);
        this.setUniformFloat("exposureTime", 1.0F);
        this.uploadSunMoonUniforms();
        SkyViewRenderer shapes = this.getShapes();
        // Four floats of four bytes per captured vertex; 100 sphere elements would need 1600
        // bytes.
        int bufferSize = shapes.getElementCount("sphere30") * 4 * 4;
        this.setUniformInt("u_isAttenuation", 2);
        GLES30.glBindBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, this.bufferIds[0]);
        GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, this.bufferIds[0]);
        // Passing null allocates storage without uploading data; the shader's captured output
        // fills it.
        GLES30.glBufferData(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, bufferSize, (Buffer) null, 35045);
        GLES30.glEnable(35977);
        GLES30.glBeginTransformFeedback(0);
        this.drawPoints("sphere30");
        GLES30.glEndTransformFeedback();
        GLES30.glDisable(35977);
        GLES30.glFlush();
        // If mapping returns null, skyColor keeps its previous value and the zoom is not updated,
        // but the buffer is still unmapped below.
        Buffer mapped = GLES30.glMapBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, bufferSize, 1);
        if (mapped != null) {
            ByteBuffer byteBuffer = (ByteBuffer) mapped;
            byteBuffer.order(ByteOrder.nativeOrder());

            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            // Each vertex record is 16 bytes, so this recovers the element count.
            int pixelCount = bufferSize / 16;
            double sumArea = 0.0;
            double sumR = 0.0;
            double sumG = 0.0;
            double sumB = 0.0;

            // Each captured vertex holds area followed by red, green and blue
            for (int pixelIndex = 0; pixelIndex < pixelCount; ++pixelIndex) {
                float area = floatBuffer.get();
                float r = floatBuffer.get();
                float g = floatBuffer.get();
                float b = floatBuffer.get();
                sumArea += area;
                sumR += r;
                sumG += g;
                sumB += b;
            }
            // Scaled average per unit area: sumR = 0.5 with sumArea = 10 gives 20·0.5/10 = 1.0. A
            // zero sumArea makes the result infinite or NaN.
            this.skyColor[0] = (float) ((20.0 * sumR) / sumArea);
            this.skyColor[1] = (float) ((20.0 * sumG) / sumArea);
            this.skyColor[2] = (float) ((20.0 * sumB) / sumArea);
            SkyViewParameters params = this.getSkyParams();
            RotationMatrix rotation = params.getRotationPrimary();
            params = this.getSkyParams();
            double declination = params.getDeclinationCenter();
            params = this.getSkyParams();
            // The primary sample uses a quarter of the latitude radius as its step and writes into
            // the primary colour array.
            double primaryStep = params.getLatitudeRadius() / 4D;
            params = this.getSkyParams();
            this.computeSkyColorSample(rotation, declination, primaryStep, params.getPrimaryColor());

            params = this.getSkyParams();
            rotation = params.getRotationSecondary();
            params = this.getSkyParams();

            declination = params.getAltitudeCenter();

            params = this.getSkyParams();

            // The secondary step is simply the magnitude flux value.
            final double secondaryStep = (double) 1 * (double) params.getMagnitudeFlux();

            params = this.getSkyParams();
            this.computeSkyColorSample(rotation, declination, secondaryStep, params.getSecondaryColor());

            // Adds primary colour × time span plus secondary colour × distance scale to each
            // channel. For example, red 0.2 + 0.1·2 + 0.3·1 gives 0.7.
            this.skyColor[0] = skyColor[0] +
                    ((float) ((double) this.getSkyParams().getPrimaryColor()[0] * this.getSkyParams().getTimeSpan() +
                            (double) this.getSkyParams().getSecondaryColor()[0] * this.getSkyParams().getDistanceScale()));
            this.skyColor[1] = skyColor[1] +
                    ((float) ((double) this.getSkyParams().getPrimaryColor()[1] * this.getSkyParams().getTimeSpan() +
                            (double) this.getSkyParams().getSecondaryColor()[1] * this.getSkyParams().getDistanceScale()));
            this.skyColor[2] = skyColor[2] +
                    ((float) ((double) this.getSkyParams().getPrimaryColor()[2] * this.getSkyParams().getTimeSpan() +
                            (double) this.getSkyParams().getSecondaryColor()[2] * this.getSkyParams().getDistanceScale()));

            this.skyColor[3] = 1F;
            // The RGB sum, not an area, is what gets passed to setZoom.
            float sphereArea = (this.skyColor[0] + this.skyColor[1] + this.skyColor[2]);
            params = this.getSkyParams();
            params.setZoom(sphereArea, true);
        }

        GLES30.glUnmapBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER);
        this.disableRenderStates();
        SkyViewParameters skyParams = this.getSkyParams();
        float[] colors = this.skyColor;
        // A copy is passed, so later writes to skyColor cannot change what setRotationQuat
        // received.
        float[] colorsCopy = Arrays.copyOf(colors, colors.length);
        skyParams.setRotationQuat(colorsCopy);
    }

    @Override
    public String getFragmentShaderSource() {
        Context currentContext = this.getContext();
        return RawResourceReader.readRawResource(currentContext, R.raw.fragment_shader_atmosphere);
    }

    @Override
    public String getVertexShaderSource() {
        Context currentContext = this.getContext();
        return RawResourceReader.readRawResource(currentContext, R.raw.vertex_shader_atmosphere);
    }

    @Override
    public void onProgramLinked(int program) {
    }

    @Override
    protected void onProgramCreated(int program) {
        // Captures the single shader output "area_color_sum", which matches the four-float records
        // read in drawAtmosphere.
        GLES30.glTransformFeedbackVaryings(program, (String[]) (new String[]{"area_color_sum"}), 35980);
    }
}
