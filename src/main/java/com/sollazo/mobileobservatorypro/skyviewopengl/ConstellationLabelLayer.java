/*
 * Draws constellation name labels as one sky-view shader layer. The constructor sets the scale
 * from night mode, attaches the shapes and sky parameters, creates an inner LabelRenderer with the
 * constellation font vertex shader, then builds this program from the deep-sky symbol shaders.
 * setLabelLanguage loads the chosen label resource as the "constellationlabels" shape. updateDate
 * refreshes the precession angles and the renderer's date, and setMatrices passes view and
 * projection on to the renderer. drawWithMatrix uploads this program's uniforms and hands the
 * actual label drawing to the renderer.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConstellationLabelLayer extends ShaderProgram {
    private boolean labelsLoaded;
    private Context context;
    private final int glVersion = 2;
    private boolean nightMode;
    /**
     * Filled by updateDate and uploaded as a vec3 on every draw; it holds zeros until updateDate
     * first runs.
     */
    private final float[] zetaZTheta = new float[3];
    private LabelRenderer labelLayer;
    private float[] matrix = new float[16];
    private final List<Float> pendingFloats = new ArrayList<>();

    public ConstellationLabelLayer(
            Context context, DatePosition datePosition, float maxVisibleMagnitude,
            boolean nightMode, SkyViewParameters skyViewParameters, SkyViewRenderer openGLRenderer) {
        super();


        this.context = context;
        // Must run before drawing, since it sets scaleFactor, which scales uRadiusFactor.
        setHalfResolution(nightMode);
        setShapes(openGLRenderer);
        setSkyParams(skyViewParameters);
        labelLayer = new LabelRenderer(context, datePosition, 1.0f, nightMode, skyViewParameters,
                openGLRenderer, R.raw.vertex_shader_font_constellations, -1, 0);
        buildProgram();
    }

    private void loadConstellationLabels(int resourceId) {
        if (!labelsLoaded) {
            // attribute component counts per vertex
            getShapes().loadShape("constellationlabels", resourceId, new int[]{2,2,2,1,1});
        }
    }

    public void drawWithMatrix(float[] modelMatrix) {

        // Keeps a copy, so later edits to the caller's array don't change the stored matrix.
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);

        useProgram();
        enableSrcAlphaBlend();
        disableDepthTest();

        setLineWidth(3.0f);

        computeMatrices();

        setUniformFloat("uRadiusPower", getSkyParams().getExtinctionValue());
        setUniformFloat("uRadiusFactor",
                getSkyParams().getSizeScale() * scaleFactor);

        setUniformVec3("zetaZThetaRad", zetaZTheta);

        uploadCenterOffset();

        setUniformMatrix4("u_MMatrix", getSkyParams().getModelMatrix());
        setUniformMatrix4("u_MMatrixInverse", getSkyParams().getModelMatrixInverse());

        // A view size of 1500 gives 0.5; from 2700 upward the scale stays at the 0.9 cap.
        float textScale = getSkyParams().getViewSize() / 3000.0f;
        labelLayer.setTextScale(Math.min(0.9f, textScale));
        labelLayer.drawLabel(modelMatrix, "constellationlabels", -1);
        disableRenderStates();
    }

    public void setLabelLanguage(
            DatePosition datePosition, int language) {
        int labelResId = 0;
        switch (language) {
            // Any other language value leaves the id at 0, and that id is passed on as is.
            case 1:
                labelResId = R.raw.constellationlabels_en_1;
                break;
            case 2:
                labelResId = R.raw.constellationlabels_en_2;
                break;
            case 3:
                labelResId = R.raw.constellationlabels_en_3;
                break;
        }
        loadConstellationLabels(labelResId);
    }

    @Override
    protected void onProgramLinked(int p) {

    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_deepsky_symbols);
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_deepsky_symbols);
    }

    @Override
    protected void setHalfResolution(boolean mode) {
        nightMode = mode;
        // Night mode shrinks the radius factor: a size scale of 2 becomes 0.8 instead of 2.0.
        scaleFactor = (nightMode ? 0.4f : 1.0f);
    }

    @Override
    public void setMatrices(float[] mViewMatrix, float[] mProjectionMatrix)
    {
        super.setMatrices(mViewMatrix, mProjectionMatrix);
        // Passes this object's viewMatrix field, as set by the superclass, together with the
        // projection argument.
        labelLayer.setMatrices(viewMatrix, mProjectionMatrix);
    }

    public void updateDate(DatePosition datePosition) {
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(zetaZTheta);
        labelLayer.setDatePosition(datePosition);
    }

}
