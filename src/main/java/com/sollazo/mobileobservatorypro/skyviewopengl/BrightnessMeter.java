/*
 * Estimates scene brightness by running the exposure shader over a fixed pattern of screen sample
 * points and reading the results back from the GPU. initBuffers lays out a centre point plus rings
 * of ten points with falling weights and wraps them in FloatBuffers. measureExposure feeds those
 * buffers in as point vertices and captures the shader's three-float output per point through
 * transform feedback, with rasterisation switched off. It sums that output, adds extra terms for
 * bright primary and secondary bodies near the view, and stores the result on the shared
 * SkyViewParameters via setTimeRate. initBuffers must run before measureExposure, and both need a
 * current GL context.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BrightnessMeter extends SkyObjectDrawer {
    /**
     * Single GL buffer that receives the transform-feedback output, generated once in the
     * constructor and reused on every measurement.
     */
    private final int[] bufferId = new int[1];
    public float[] brightnessMeterWeights;
    public float[] brightnessMeterPositions;
    private int positionLocation;
    private int weightLocation;
    private final float[] inverseMatrix;
    /**
     * Number of sample points, centre included; it sizes the arrays, the draw call and the
     * feedback buffer, so all three must agree.
     */
    private int sampleCount;
    public static final Companion companion = new Companion(null);
    public FloatBuffer brightnessMeterWeightsFB;
    public FloatBuffer brightnessMeterPositionsFB;

    /**
     * Must run on a thread with a current GL context, since it builds the shader program and
     * generates the feedback buffer.
     */
    public BrightnessMeter(Context context, boolean visible, float fieldScale, boolean halfResolution, SkyViewParameters skyViewParameters) {
        this.setContext(context);
        this.setSkyParams(skyViewParameters);
        this.setRenderState(null);
        this.visible = visible;
        this.setHalfResolution(halfResolution);
        this.buildProgramWithAttributes(new String[]{"a_Position", "a_Weight"});
        GLES30.glGenBuffers(1, this.bufferId, 0);
        this.inverseMatrix = new float[16];
    }

    public final void initBuffers() {
        int index = 1;
        // Counts the centre point, then one per point the fill loop below will write; this float
        // loop must keep exactly the same start, step and bound as that loop, or index will not
        // match the array sizes.
        this.sampleCount = 1;
        for (float v = 0.1f; v <= 0.5f; v += 0.1f) {
            for (int segment = 0; segment < 10; segment += 1) {
                this.sampleCount += 1;
            }
        }

        final int n = this.sampleCount;
        this.brightnessMeterWeights = new float[n];
        this.brightnessMeterPositions = new float[n * 2];
        // The centre sample sits at the origin with full weight.
        this.brightnessMeterWeights[0] = 1.0f;
        this.brightnessMeterPositions[0] = 0.0f;
        this.brightnessMeterPositions[1] = 0.0f;
        SkyViewParameters skyParams = this.getSkyParams();
        float stretchX, stretchY;
        // The shorter screen side sets the squeeze: for a 1920×1080 view stretchY stays 1 and
        // stretchX becomes 1080/1920 = 0.5625; the fill loop then scales y offsets by stretchX and
        // x offsets by stretchY.
        if (skyParams.getViewWidth() >= this.getSkyParams().getViewHeight()) {
            stretchY = 1.0f;
            stretchX = (float) this.getSkyParams().getViewHeight() / (float) this.getSkyParams().getViewWidth();
        } else {
            stretchX = 1.0f;
            stretchY = (float) this.getSkyParams().getViewWidth() / (float) this.getSkyParams().getViewHeight();
        }

        // Rings of sample points around the view centre, squeezed to the aspect ratio;
        // outer rings get lower weights.
        for (float radius = 0.1f; radius <= 0.5f; radius += 0.1f) {
            for (int j = 0; j < 10; ++j) {
                // Ten points per ring, 36 degrees apart, with j = 0 lying on the y axis since sin
                // 0 is 0.
                final double angle = j * 6.2831855f / 10;
                final float sampleX = stretchY * radius * (float) Math.sin(angle);
                final float sampleY = stretchX * radius * (float) Math.cos(angle);
                // Weight drops linearly with radius: 1 − 0.1/0.65 ≈ 0.85 on the inner ring and 1 −
                // 0.5/0.65 ≈ 0.23 on the outer one, so no weight reaches zero.
                this.brightnessMeterWeights[index] = 1.0f - radius / 0.65f;
                this.brightnessMeterPositions[index * 2 + 0] = sampleX;
                this.brightnessMeterPositions[index * 2 + 1] = sampleY;
                index++;
            }
        }

        BufferUtils.FloatBufferFactory bufferFactory = BufferUtils.factory;
        this.brightnessMeterWeightsFB = bufferFactory.createFloatBuffer(this.brightnessMeterWeights);
        this.brightnessMeterPositionsFB = bufferFactory.createFloatBuffer(this.brightnessMeterPositions);
    }

    /**
     * Needs initBuffers to have filled the position and weight buffers first. Blending, culling
     * and depth testing stay off while sampling, and state is restored at the end through
     * disableRenderStates.
     */
    public final void measureExposure(boolean flag, float[] modelMatrix) {
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        this.useProgram();
        this.disableAlphaBlend();
        this.disableCullFace();
        this.disableDepthTest();
        this.computeMatrices();
        this.setUniformVec4("skyColor", this.getSkyParams().getRotationQuat());
        this.setUniformFloat("exposureTime", 1.0F);
        this.uploadSunMoonUniforms();
        // Runs after computeMatrices so the inverse is taken from the freshly computed MVP matrix;
        // the shader receives it as u_MVPInverseMatrix.
        Matrix.invertM(this.inverseMatrix, 0, this.mvpMatrix, 0);
        int positionAttribute = this.positionLocation;
        GLES30.glVertexAttribPointer(positionAttribute, 2, GLES30.GL_FLOAT, false, 0, this.brightnessMeterPositionsFB);
        int weightAttribute = this.weightLocation;
        GLES30.glVertexAttribPointer(weightAttribute, 1, GLES30.GL_FLOAT, false, 0, this.brightnessMeterWeightsFB);
        GLES30.glEnableVertexAttribArray(this.positionLocation);
        GLES30.glEnableVertexAttribArray(this.weightLocation);
        this.setUniformMatrix4("u_MVPInverseMatrix", this.inverseMatrix);
        // The shader's per-sample colours are captured with transform feedback and read back.
        GLES30.glBindBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, this.bufferId[0]);
        GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, this.bufferId[0]);
        // Allocates three 4-byte floats per sample, matching the layout read back below; a shader
        // output of another size would misalign the read.
        GLES30.glBufferData(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 4 * this.sampleCount * 3, null, GLES30.GL_STATIC_READ);
        // With rasterizer discard on, the points draw nothing to the framebuffer; only the
        // captured varyings are produced.
        GLES30.glEnable(GLES30.GL_RASTERIZER_DISCARD);
        GLES30.glBeginTransformFeedback(GLES30.GL_POINTS);
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, this.sampleCount);
        GLES30.glEndTransformFeedback();
        GLES30.glDisable(GLES30.GL_RASTERIZER_DISCARD);
        GLES30.glFlush();
        // If mapping fails the buffer is null, the brightness estimate is skipped and the previous
        // time rate is kept.
        Buffer mappedBuffer = GLES30.glMapBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 4 * this.sampleCount * 3, GLES30.GL_MAP_READ_BIT);
        if (mappedBuffer != null) {
            ByteBuffer byteBuffer = (ByteBuffer) mappedBuffer;
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer results = byteBuffer.asFloatBuffer();
            int count = this.sampleCount;
            float weightSum = 0.0f;
            float v = 0.0f;
            float v2 = 0.0f;

            // Adds up each of the three components over all samples into separate totals, which
            // are then merged into one brightness sum.
            for (int sample = 0; sample < count; ++sample) {
                float sampleR = results.get();
                float sampleG = results.get();
                float sampleB = results.get();
                weightSum += sampleR;
                v += sampleG;
                v2 += sampleB;
            }

            float weightSum2 = weightSum + v + v2;
            // Turns the two normalised centre points into screen offsets of half the view size,
            // the x value taken against the view height and the y value against the view width.
            float effectiveWeight = this.getSkyParams().getCenterPoint()[0] * this.getSkyParams().getViewHeight() * 0.5F;
            float effectiveWeight2 = this.getSkyParams().getCenterPoint()[1] * this.getSkyParams().getViewWidth() * 0.5F;
            float xFirst = this.getSkyParams().getSecondaryCenterPoint()[0] * this.getSkyParams().getViewHeight() * 0.5F;
            float yFirst = this.getSkyParams().getSecondaryCenterPoint()[1] * this.getSkyParams().getViewWidth() * 0.5F;
            float sunAngle = 0.25F * 0.017453292F * this.getSkyParams().getFieldScale();
            // Radius of influence: twice the sum of a quarter degree in radians times the field
            // scale and one fifteenth of the shorter view side.
            float lengthA = (float)2 * (sunAngle + (float)Math.min(this.getSkyParams().getViewHeight(), this.getSkyParams().getViewWidth()) / 15.0F);
            float sunDist = this.getSkyParams().computeRadialDistance(effectiveWeight, effectiveWeight2, lengthA);
            float moonDist = this.getSkyParams().computeRadialDistance(xFirst, yFirst, lengthA);
            float weightCount = (float) this.sampleCount;
            // Ramps from 0 at an exposure time of 30 up to 1 at 60 and clamps outside that range;
            // at 45 the factor is 0.5, and at 30 or below neither body adds anything.
            float exposureFactor = Math.max(0.0F, Math.min(1.0F, (this.getSkyParams().getExposureTime() - (float)30) / (float)30));
            // A body inside the radius adds its summed colour, scaled and weighted by closeness (1
            // − distance), and also raises the count used for the average; the secondary body gets
            // a scale 1000 times larger than the primary.
            if (sunDist < 1.0F) {
                weightSum2 += exposureFactor * 10.0F * (this.getSkyParams().getPrimaryColor()[0] + this.getSkyParams().getPrimaryColor()[1] + this.getSkyParams().getPrimaryColor()[2]) * (1.0F - sunDist);
                weightCount += exposureFactor * (1.0F - sunDist);
            }

            if (moonDist < 1.0F) {
                weightSum2 += exposureFactor * 10000.0F * (this.getSkyParams().getSecondaryColor()[0] + this.getSkyParams().getSecondaryColor()[1] + this.getSkyParams().getSecondaryColor()[2]) * (1.0F - moonDist);
                weightCount += exposureFactor * (1.0F - moonDist);
            }

            // The time rate is 1.4 over the average brightness: an average of 0.7 gives 2.0 and an
            // average of 2.8 gives 0.5.
            float timeRate = 1.4F / (weightSum2 / weightCount);
            this.getSkyParams().setTimeRate(timeRate);
        }

        // Unmapping and disabling the attribute arrays happen whether or not the mapping
        // succeeded.
        GLES30.glUnmapBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER);
        GLES30.glDisableVertexAttribArray(this.positionLocation);
        GLES30.glDisableVertexAttribArray(this.weightLocation);
        this.disableRenderStates();
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(this.getContext(), R.raw.fragment_shader_exposure);
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(this.getContext(), R.raw.vertex_shader_exposure);
    }

    @Override
    protected void onProgramCreated(int program) {
        // Declares exposureVec for interleaved capture; this only takes effect if done before the
        // program is linked.
        GLES30.glTransformFeedbackVaryings(program, new String[]{"exposureVec"}, GLES30.GL_INTERLEAVED_ATTRIBS);
    }

    @Override
    public void onProgramLinked(int program) {
        // Attribute locations are read after linking and used for the vertex pointers in
        // measureExposure.
        this.weightLocation = GLES30.glGetAttribLocation(program, "a_Weight");
        this.positionLocation = GLES30.glGetAttribLocation(program, "a_Position");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
