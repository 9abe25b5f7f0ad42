/*
 * Draws up to twenty comets on the sky view as small textured spheres with name labels. The
 * constructor loads the comet catalogue through the shared coordinates manager. It then uploads
 * one sphere strip and one label batch, links the shader program and sets initialized. If any of
 * these steps throws, initialized stays false, and updatePositions and draw return at once.
 * updatePositions must run before draw: it fills one rotation matrix per comet in mRADecMatrices
 * and places each label. draw then uploads those matrices as one uniform array and issues the
 * sphere and label draws, while setMatrices hands the same camera to the label renderer.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CometTable;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;
import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.text.MeshData;
import com.sollazo.mobileobservatorypro.text.TextLabel;

import java.util.Arrays;

public final class CometRenderer extends ShaderProgram {
    public CometTable cometArray;
    private boolean initialized;
    private Context context;
    /**
     * Sets how many catalogue entries are loaded, how many sphere instances and labels are built,
     * and how many matrices draw uploads. mRADecMatrices is sized with the literal 20, so the two
     * must change together.
     */
    private final int cometCount = 20;
    private MeshData cometLabels;
    private LabelRenderer cometLabelRenderer;
    /**
     * Holds 16 floats per comet, with comet i starting at offset i*16; for example, comet 3
     * occupies indices 48 to 63. Every slot holds zeros until updatePositions runs.
     */
    protected float[] mRADecMatrices;
    /**
     * Scratch 4x4 matrix reused for every comet. It is allocated after the try block, so it exists
     * even when initialization fails.
     */
    private float[] rotationMatrix;
    private float rotationAngle;
    /**
     * These three quaternions are reused for every comet in updatePositions rather than allocated
     * per iteration.
     */
    private final Quaternion rotateZ = new Quaternion();
    private final Quaternion rotateX = new Quaternion();
    private final Quaternion rotateY = new Quaternion();
    private ObjectCoordinatesManager objectCoordinatesManager;
    
    public CometRenderer(Context context, DatePosition datePosition, boolean halfResolution, SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        Intrinsics.checkNotNullParameter(skyViewDrawer, "skyViewDrawer");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");

        // Any exception thrown below, from catalogue loading to shader linking, is caught and only
        // clears initialized. Construction still completes, but the renderer stays inert.
        try {
            this.context = context;
            this.setHalfResolution(halfResolution);
            this.setSkyParams(skyViewDrawer);
            this.setShapes(openGLLoader);
            ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, datePosition);
            Intrinsics.checkNotNullExpressionValue(manager, "ObjectCoordinatesManager…ce(context, datePosition)");

            this.objectCoordinatesManager = manager;
            if (this.objectCoordinatesManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("objectCoordinatesManager");
            }

            ObjectCoordinatesManager mgr =this.objectCoordinatesManager;
            // Loads cometCount entries for the given date; cometArray is read from the manager
            // only after this call.
            mgr.loadCatalogForDate(context, this.cometCount, datePosition);

            
            ObjectCoordinatesManager currentManager = this.objectCoordinatesManager;
            if (currentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("objectCoordinatesManager");
            }

            CometTable comets = currentManager.cometArray;
            Intrinsics.checkNotNullExpressionValue(comets, "objectCoordinatesManager.cometArray");

            this.cometArray = comets;
            

            // One 4x4 RA/Dec rotation matrix per comet
            this.mRADecMatrices = new float[20 * 16];

            // One sphere mesh is built and uploaded under the name "comets" together with
            // cometCount. draw refers to the mesh by that name.
            SphereData sphereData = (new SphereMesh(10, 10, 1, 0.08726646F, 0.08726646F, false, true, openGLLoader)).buildSphereData();
            openGLLoader.uploadIndexedStrip("comets", this.cometCount, sphereData.getVertexData(), sphereData.getTextureData());


            // Given the same count as the spheres, so label slot i matches comet i. The trailing 2
            // pairs with the two floats that setVertex2 passes per label in updatePositions.
            this.cometLabelRenderer = new LabelRenderer(context, datePosition, 1.0F, halfResolution, skyViewDrawer, openGLLoader, R.raw.vertex_shader_font_comets, this.cometCount, 2);

            BitmapFont font = openGLLoader.getSettings();
            Intrinsics.checkNotNull(font);
            font.dispose();

            // createMesh adds each label to the font's batch (emptied by dispose above) and returns
            // the whole batch, so the last result holds every comet's label; the label index i is
            // passed into each TextLabel.
            for (int i = 0; i < this.cometCount; ++i) {
                BitmapFont box = openGLLoader.getSettings();
                Intrinsics.checkNotNull(box);

                CometTable comets2 = this.cometArray;
                if (comets2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("starArray");
                }

                // Throws if the name array is shorter than cometCount, and a null name throws on
                // the next check. Either exception falls through to the catch and disables the
                // renderer.
                String text = comets2.getName()[i];

                Intrinsics.checkNotNull(text);


                BitmapFont box2 = openGLLoader.getSettings();
                Intrinsics.checkNotNull(box2);

                TextLabel label = new TextLabel(text, 0.5F, box2, i, 1.0F, false);
                this.cometLabels = box.createMesh(label);
            }

            MeshData labels = this.cometLabels;
            Intrinsics.checkNotNull(labels);
            // Uploads the final batch under "cometlabels", the name draw passes to the label
            // renderer.
            openGLLoader.uploadTextMeshLayout("cometlabels", labels);
            
            // The program is linked only after all geometry is uploaded. initialized is set last,
            // so a failure here also leaves it false.
            this.buildProgram();
            this.initialized = true;
        } catch (Exception exception) {
            this.initialized = false;
        }
        
        this.rotationMatrix = new float[16];
    }

    @Override
    public String getFragmentShaderSource() {
        Context context2 = this.context;
        return RawResourceReader.readRawResource(context2, R.raw.fragment_shader_comets);
    }

    @Override
    public String getVertexShaderSource() {
        Context context = this.context;
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_comets);
    }

    @Override
    protected void onProgramLinked(int programId) {
    }

    @Override
    public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
        Intrinsics.checkNotNullParameter(viewMatrix, "viewMatrix");
        Intrinsics.checkNotNullParameter(mProjectionMatrix, "mProjectionMatrix");
        super.setMatrices(viewMatrix, mProjectionMatrix);
        ShaderProgram labelRenderer = this.cometLabelRenderer;
        Intrinsics.checkNotNull(labelRenderer);
        labelRenderer.setMatrices(this.viewMatrix, mProjectionMatrix);
    }

    /**
     * Reads positions already stored in cometArray and sunMoonArray, so the manager must be
     * brought up to date beforehand; datePosition itself is only null-checked.
     */
    public final void updatePositions(DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        if (!this.initialized) {
            return;
        } else {
            double mSunRa;
            double mSunDec;
            CometTable comets;
            ObjectCoordinatesManager manager = this.objectCoordinatesManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("objectCoordinatesManager");
            }

            // Entry 0 of sunMoonArray supplies the reference RA/Dec pair, named mSunRa and mSunDec
            // here. Each comet's bearing is measured from this pair.
            mSunRa = (double)manager.sunMoonArray.getRightAscension(0);
            manager = this.objectCoordinatesManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("objectCoordinatesManager");
            }

            mSunDec = (double)manager.sunMoonArray.getDeclination(0);

            for (int i = 0; i < this.cometCount; i++) {
                double rightAscension;
                double declination;
                CometTable cometTable = this.cometArray;
                if (cometTable == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("starArray");
                }

                rightAscension = (double)cometTable.getRa(i);
                comets = this.cometArray;
                if (comets == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("starArray");
                }

                declination = (double)comets.getDec(i);
                comets = this.cometArray;
                if (comets == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("starArray");
                }

                comets.getMagnitude(i);
                LabelRenderer labelRenderer = this.cometLabelRenderer;
                Intrinsics.checkNotNull(labelRenderer);
                // Label i is placed at comet i's RA/Dec, narrowed to float.
                labelRenderer.setVertex2(i, (float)rightAscension, (float)declination);
                Matrix.setIdentityM(this.rotationMatrix, 0);

                float[] raDec = new float[]{(float)rightAscension, (float)declination};

                // Each iteration overwrites the same uniform, so only the last comet's pair
                // remains set when the loop ends.
                this.setUniformVec2("u_RADec", raDec);

                CometTable cometPositions = this.cometArray;
                if (cometPositions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("starArray");
                }

                double cometRa = (double)cometPositions.getRa(i);
                cometPositions = this.cometArray;
                if (cometPositions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("starArray");
                }

                double cometDec = (double)cometPositions.getDec(i);
                // Tail angle in degrees, derived from the bearing between the sun and the comet
                this.rotationAngle = (float) CoordinateMath.bearing(mSunRa, mSunDec, cometRa, cometDec) * 57.295776F - 45.0F + 180.0F;


                // Worked example: a bearing of π/2 radians gives 90 − 45 + 180 = 225 degrees, so
                // rotateZ receives −225. RA and Dec are likewise converted from radians to degrees
                // for the X and Y angles, with Dec negated.
                this.rotateZ.setEulerAngles(0.0F, 0.0F, -this.rotationAngle);
                this.rotateX.setEulerAngles((float)rightAscension * 57.295776F, 0.0F, 0.0F);
                this.rotateY.setEulerAngles(0.0F, -((float)declination) * 57.295776F, 0.0F);



                // rotateX is combined with rotateY and then with rotateZ, and the result stays in
                // rotateX. Swapping these two calls changes the resulting orientation.
                this.rotateX.multiply(this.rotateY);

                this.rotateX.multiply(this.rotateZ);
                // The combined quaternion is written into the scratch rotationMatrix, then copied
                // into comet i's 16-float slot.
                this.applyQuaternionRotation(this.rotateX, this.rotationMatrix);
                float[] rotation = this.rotationMatrix;
                float[] matrices = this.mRADecMatrices;
                if (matrices == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mRADecMatrices");
                }

                System.arraycopy(rotation, 0, matrices, i * 16, 16);
            }


        }

    }

    /**
     * Does nothing until initialized. Otherwise it draws all comet spheres in one call and then
     * their labels.
     */
    public final void draw(float[] modelMatrix) {
        Intrinsics.checkNotNullParameter(modelMatrix, "modelMatrix");
        if (!this.initialized) {
            return;
        }
        // Copied so later changes to the caller's array do not alter this renderer's model matrix.
        // The label renderer still receives the original array.
        float[] modelCopy = Arrays.copyOf(modelMatrix, modelMatrix.length);
        Intrinsics.checkNotNullExpressionValue(modelCopy, "java.util.Arrays.copyOf(this, size)");

        this.modelMatrix = modelCopy;
        // The model-view product is computed first because the MVP on the next line is built from
        // it and the projection.
        this.multiplyMatrices(this.getModelViewMatrix(), this.viewMatrix, this.modelMatrix);
        this.multiplyMatrices(this.mvpMatrix, this.projectionMatrix, this.getModelViewMatrix());
        this.useProgram();
        this.enableAlphaBlend();
        this.disableCullFace();
        // With culling and depth testing off, every sphere face is drawn and blended over what was
        // drawn before.
        this.disableDepthTest();
        SkyViewParameters skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        // The time rate is divided by 5000; for example, a rate of 10000 becomes 2.0.
        this.setUniformFloat("u_exposureTime", (float) skyParams.getTimeRate() / 5000.0F);
        this.uploadCenterOffset();
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
        this.setUniformMatrix4("u_MVMatrix", this.getModelViewMatrix());
        this.setUniformMatrix4("u_MVPMatrix", this.mvpMatrix);

        int count = this.cometCount;
        float[] matrices = this.mRADecMatrices;
        if (matrices == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRADecMatrices");
        }


        // All cometCount matrices are sent as one array uniform; before the first updatePositions
        // call they are all zeros.
        this.setUniformMatrix4Array("u_RADecMatrix", count, matrices);
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        this.setUniformFloat("uPixelScale", skyParams.getFieldScale());
        this.drawTexturedTriangleStrip("comet", "comets");
        LabelRenderer labelRenderer = this.cometLabelRenderer;
        Intrinsics.checkNotNull(labelRenderer);
        // Labels are drawn after the spheres and before render states are reset.
        labelRenderer.drawLabel(modelMatrix, "cometlabels", -1);
        this.disableRenderStates();
        return;
    }
}
