/*
 * Draws one selected celestial object as a single textured point and reads back, through transform
 * feedback, the two-float "centerOffset" the shader produces for it, storing it in
 * SkyViewParameters. updateModel must run first: it records the selected object, computes
 * zetaZTheta and writes the object's RA and Dec into the one-vertex "singleobject" buffer. Until a
 * model is ready, draw only resets the centre offset to zero. When a model is ready, draw sets a
 * precession flag from the object type, and for categories 1 to 9 and category 400 it also builds
 * a rotation from the sun/moon table's RA and Dec; every path ends with the same
 * capture-and-readback sequence.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public final class SingleObjectRenderer extends ShaderProgram {
    /**
     * Reused on every draw; after the multiply it holds the combined RA-then-Dec rotation.
     */
    private final Quaternion raMatrix;
    private final Quaternion decMatrix;
    /**
     * One vertex of two floats, RA then Dec.
     */
    public float[] vertexArray;
    private ObjectCoordinatesManager skyData;
    private FloatBuffer vertexBuffer;
    /**
     * Component count per vertex passed to uploadShapeData.
     */
    private final int varyingCount;
    /**
     * Reset to identity on every draw, so the paths without an RA/Dec rotation send an identity
     * matrix.
     */
    private float[] raDecMatrix;
    private CelestialObject model;
    private final int[] bufferIds;
    private final int coordsPerVertex;
    private int componentCount;
    private boolean lowDetail;
    /**
     * True only after updateModel saw an enabled solar-system drawer and a non-null selection;
     * draw does nothing else while this is false.
     */
    private boolean modelReady;
    private Context context;
    private final float[] zetaZTheta;

    public SingleObjectRenderer(Context context, DatePosition datePosition, float fieldScale, boolean lowDetail, SkyViewParameters skyParams, SkyViewRenderer openGLLoader) {
        super();
        this.zetaZTheta = new float[3];
        this.varyingCount = 2;
        this.coordsPerVertex = 2;
        this.bufferIds = new int[1];
        this.raDecMatrix = new float[16];
        this.raMatrix = new Quaternion();
        this.decMatrix = new Quaternion();
        this.context = context;
        // Sets scaleFactor before the program is built and before any draw reads it.
        this.setHalfResolution(lowDetail);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyParams);
        this.buildProgram();
        // Needs the shapes set above, because it uploads the placeholder vertex to them.
        this.initVertexArray();
        this.skyData = ObjectCoordinatesManager.getInstance(context, datePosition);
        GLES20.glGenBuffers(1, this.bufferIds, 0);
    }

    private void initVertexArray() {
        this.componentCount = 1;
        this.vertexArray = new float[this.coordsPerVertex * this.componentCount];
        // Placeholder position (0, 0) until updateModel writes real coordinates.
        this.vertexArray[0] = 0F;
        this.vertexArray[1] = 0F;
        this.uploadVertices();
    }

    private void uploadVertices() {
        ShaderUtils shaderUtils = ShaderProgram.shaderUtils;
        // The buffer is kept so updateModel can overwrite its two floats in place and push them
        // again.
        this.vertexBuffer = shaderUtils.arrayToFloatBuffer(vertexArray);
        SkyViewRenderer shapes = this.getShapes();
        shapes.uploadShapeData("singleobject", this.vertexBuffer, this.componentCount, new int[]{this.varyingCount});
    }

    public final void draw(float[] modelMatrix) {
        // Clears the centre offset so nothing remains from an earlier selection while no model is
        // ready.
        if (!this.modelReady) {

            SkyViewParameters skyParams = this.getSkyParams();
            skyParams.setCenterOffset(0F, 0F);
            return;
        }

        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        this.useProgram();
        this.enableSrcAlphaBlend();
        this.disableDepthTest();
        this.computeMatrices();
        // Stays 0 for a null type or any type not listed below; Star, DeepSky, MeteorShower and
        // Constellation all fall through to 1.
        float computePrecession = 0F;
        CelestialObject selected = this.model;
        ObjectFactory.ObjectType objectType = ObjectFactory.typeOf(selected.getIdentifier());
        if (objectType != null) {
            switch (objectType) {
                case Star:
                case DeepSky:

                case MeteorShower:

                case Constellation:
                    computePrecession = 1.0F;
                    break;
                default:
                    break;
            }
        }

        this.setUniformFloat("u_isComputePrecession", computePrecession);
        this.setUniformVec3("zetaZThetaRad", this.zetaZTheta);
        SkyViewParameters skyParams = this.getSkyParams();
        this.setUniformFloat("uPixelScale", skyParams.getFieldScale());
        skyParams = this.getSkyParams();
        this.setUniformFloat("uRadiusPower", skyParams.getExtinctionValue());
        skyParams = this.getSkyParams();
        // In half resolution, 0.4 × a size scale of 2 gives a radius factor of 0.8.
        this.setUniformFloat("uRadiusFactor", this.scaleFactor * skyParams.getSizeScale());
        Matrix.setIdentityM(this.raDecMatrix, 0);
        selected = this.model;
        // Categories 1..9 and 400 are oriented by their own right ascension and declination
        if (selected.getCategory() >= 1) {
            selected = this.model;
            if (selected.getCategory() <= 9) {
                selected = this.model;
                ObjectCoordinatesManager coordinatesManager = this.skyData;
                // The category value indexes the sun/moon table; multiplying by 180/π turns
                // radians into degrees for setEulerAngles.
                float raDeg = (float) (coordinatesManager.sunMoonArray.getRightAscension(selected.getCategory()) * 57.29577951308232);
                coordinatesManager = this.skyData;
                selected = this.model;
                float decDeg = (float) (coordinatesManager.sunMoonArray.getDeclination(selected.getCategory()) * 57.29577951308232);
                this.raMatrix.setEulerAngles(raDeg, 0.0F, 0.0F);
                // The declination is negated and applied about the second axis; multiplying
                // applies it after the RA rotation, and the result is written into raDecMatrix.
                this.decMatrix.setEulerAngles(0.0F, -decDeg, 0.0F);
                this.raMatrix.multiply(this.decMatrix);
                this.applyQuaternionRotation(this.raMatrix, this.raDecMatrix);
                this.setUniformFloat("useRADecMatrix", 1.0F);
                this.setUniformMatrix4("u_RADecMatrix", this.raDecMatrix);
                skyParams = this.getSkyParams();
                this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
                skyParams = this.getSkyParams();
                this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
                GLES20.glBindBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, this.bufferIds[0]);
                GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, this.bufferIds[0]);
                // Eight bytes hold the one vertex's two-float centerOffset.
                GLES30.glBufferData(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 8, (Buffer) null, 35045);
                GLES30.glEnable(35977);
                GLES30.glBeginTransformFeedback(0);
                this.drawTexturedPoints("star", "singleobject");
                GLES30.glEndTransformFeedback();
                GLES30.glDisable(35977);
                GLES30.glFlush();
                // Read back the projected center offset captured by transform feedback
                Buffer mapped = GLES30.glMapBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 8, 1);
                // If mapping fails, the centre offset keeps its previous value; the buffer is
                // still unmapped below.
                if (mapped != null) {
                    ByteBuffer byteBuffer = (ByteBuffer) mapped;
                    byteBuffer.order(ByteOrder.nativeOrder());
                    FloatBuffer buffer = byteBuffer.asFloatBuffer();
                    float offsetX = buffer.get();
                    float offsetY = buffer.get();
                    skyParams = this.getSkyParams();
                    skyParams.setCenterOffset(offsetX, offsetY);
                }

                GLES30.glUnmapBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER);
                this.disableRenderStates();
                return;
            }
        }

        selected = this.model;
        // Category 400 goes through the same RA/Dec rotation and readback as categories 1 to 9.
        if (selected.getCategory() == 400) {
            ObjectCoordinatesManager coordinatesManager = this.skyData;
            this.raMatrix.setEulerAngles(
                    (float) (coordinatesManager.sunMoonArray.getRightAscension(this.model.getCategory()) * 57.29577951308232),
                    0.0F,
                    0.0F
            );
            this.decMatrix.setEulerAngles(0.0F, -(float) (coordinatesManager.sunMoonArray.getDeclination(this.model.getCategory()) * 57.29577951308232), 0.0F);
            this.raMatrix.multiply(this.decMatrix);
            this.applyQuaternionRotation(this.raMatrix, this.raDecMatrix);
            this.setUniformFloat("useRADecMatrix", 1.0F);
            this.setUniformMatrix4("u_RADecMatrix", this.raDecMatrix);
            skyParams = this.getSkyParams();
            this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
            skyParams = this.getSkyParams();
            this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
            GLES20.glBindBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, this.bufferIds[0]);
            GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, this.bufferIds[0]);
            GLES30.glBufferData(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 8, (Buffer) null, 35045);
            GLES30.glEnable(35977);
            GLES30.glBeginTransformFeedback(0);
            this.drawTexturedPoints("star", "singleobject");
            GLES30.glEndTransformFeedback();
            GLES30.glDisable(35977);
            GLES30.glFlush();
            Buffer mapped = GLES30.glMapBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 8, 1);
            if (mapped != null) {
                ByteBuffer byteBuffer = (ByteBuffer) mapped;
                byteBuffer.order(ByteOrder.nativeOrder());
                FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
                float offsetX = floatBuffer.get();
                float offsetY = floatBuffer.get();

                skyParams = this.getSkyParams();
                skyParams.setCenterOffset(offsetX, offsetY);
            }

            GLES30.glUnmapBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER);
            this.disableRenderStates();
            return;
        }

        // Every other category sends a zero flag and the identity matrix, leaving the shader to
        // use the vertex's own RA and Dec.
        this.setUniformFloat("useRADecMatrix", 0.0F);
        this.setUniformMatrix4("u_RADecMatrix", this.raDecMatrix);
        skyParams = this.getSkyParams();
        this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
        skyParams = this.getSkyParams();
        this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
        GLES20.glBindBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, this.bufferIds[0]);
        GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, this.bufferIds[0]);
        GLES30.glBufferData(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 8, (Buffer) null, 35045);
        GLES30.glEnable(35977);
        GLES30.glBeginTransformFeedback(0);
        this.drawTexturedPoints("star", "singleobject");
        GLES30.glEndTransformFeedback();
        GLES30.glDisable(35977);
        GLES30.glFlush();
        Buffer mapped = GLES30.glMapBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 8, 1);
        if (mapped != null) {
            ByteBuffer byteBuffer = (ByteBuffer) mapped;
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer buffer = byteBuffer.asFloatBuffer();
            float offsetX = buffer.get();
            float offsetY = buffer.get();
            skyParams = this.getSkyParams();
            skyParams.setCenterOffset(offsetX, offsetY);
        }

        GLES30.glUnmapBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER);
        this.disableRenderStates();
    }

    @Override
    public String getFragmentShaderSource() {
        Context currentContext = this.context;
        return RawResourceReader.readRawResource(currentContext, R.raw.fragment_shader_single_object);
    }

    @Override
    public String getVertexShaderSource() {
        Context currentContext = this.context;
        return RawResourceReader.readRawResource(currentContext, R.raw.vertex_shader_single_object);
    }

    @Override
    protected void onProgramLinked(int programId) {
    }

    @Override
    protected void onProgramCreated(int programId) {
        // Captures only "centerOffset", which matches the 8-byte buffer read back in draw.
        GLES30.glTransformFeedbackVaryings(programId, (String[]) (new String[]{"centerOffset"}), 35980);
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    protected void setHalfResolution(boolean value) {
        this.lowDetail = value;
        // Half resolution shrinks the drawn radius to 40% of its full size.
        this.scaleFactor = value ? 0.4F : 1.0F;
    }

    /**
     * The observer is updated and the vertex rewritten only when the model is ready; otherwise the
     * buffer keeps its last coordinates.
     */
    public final void updateModel(DatePositionModel model, DatePosition datePosition) {
        this.model = model.getSelectedObject();
        SkyViewParameters skyParams = this.getSkyParams();
        SolarSystemDrawer solarSystemDrawer = skyParams.getObjectType();
        this.modelReady = solarSystemDrawer.isEnabled() && this.model != null;
        if (this.modelReady && this.model != null) {
            datePosition.copyTo(this.getObserver());
            CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.zetaZTheta);
            Coordinates coordRADec = model.getSelectedObject().getPosition(datePosition);
            FloatBuffer buffer = this.vertexBuffer;
            // RA goes at index 0 and Dec at index 1, narrowed from double to float before
            // updateShapeData sends them to the shape.
            buffer.put(0, (float) coordRADec.getRa());
            buffer = this.vertexBuffer;
            buffer.put(1, (float) coordRADec.getDec());
            SkyViewRenderer shapes = this.getShapes();
            FloatBuffer updatedBuffer = this.vertexBuffer;
            shapes.updateShapeData("singleobject", updatedBuffer);
        }
    }
}
