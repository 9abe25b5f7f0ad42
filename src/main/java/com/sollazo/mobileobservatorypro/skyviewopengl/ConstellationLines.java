/*
 * Draws constellation stick figures as GL lines. buildVertices copies getRa and getDec pairs from
 * the coordinate manager's faint constellation-line star buffer into a float buffer and uploads it
 * as the shape "constellationlines", which draw later renders. selectConstellation limits drawing
 * to one constellation's range from a named pair table. updateZetaZTheta refreshes the angle
 * uniform. draw runs only while the sky parameters report drawing enabled.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConstellationLines extends ShaderProgram {
    private int lineCount;
    private boolean hasConstellation;
    private int firstLine;
    private final float[] zetaZThetaRad = new float[3];
    private boolean compactMode;
    /**
     * Built by buildVertices from lineVertices and handed to the renderer by uploadBuffer.
     */
    private FloatBuffer vertexBuffer;
    private Context context;
    /**
     * Number of two-float points in lineVertices; for example, 600 floats give 300.
     */
    private int vertexCount;
    /**
     * Floats per vertex: one getRa value and one getDec value.
     */
    private final int dimensions = 2;
    /**
     * Flat list in which point k sits at indices 2k and 2k+1.
     */
    private final List<Float> lineVertices = new ArrayList<>();
    private float[] colorRgba = { 0f, 0f, 0f, 1f };

    public ConstellationLines(Context context, DatePosition datePosition, float compArcminRes, boolean halfResolution,
                       SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {
        this.context = context;

        setHalfResolution(halfResolution);

        setShapes(openGLLoader);
        setSkyParams(skyViewDrawer);

        buildProgram();
    }

    private void uploadBuffer() {
        SkyViewRenderer shapes = getShapes();
        FloatBuffer buffer = vertexBuffer;
        // Uploads under the same name that draw uses, as vertexCount points of two components
        // each.
        shapes.uploadShapeData("constellationlines", buffer, vertexCount, new int[] {dimensions});
    }

    private void addLinePoint(float x, float y) {
        lineVertices.add(x);
        lineVertices.add(y);
    }

    public final void draw(float[] modelMatrix) {
        SkyViewParameters skyParams = getSkyParams();
        // When drawing is disabled, the whole pass is skipped, including the state changes.
        if (skyParams.isDrawEnabled()) {
            this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);

            useProgram();
            enableSrcAlphaBlend();
            disableDepthTest();

            setLineWidth(1);

            computeMatrices();

            skyParams = getSkyParams();
            setUniformDouble("uExposure", skyParams.getTimeRate());

            skyParams = getSkyParams();
            setUniformFloat("uAlpha", skyParams.getBrightnessA());
            setUniformVec3("zetaZThetaRad", zetaZThetaRad);

            uploadCenterOffset();

            skyParams = getSkyParams();
            setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
            skyParams = getSkyParams();
            setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());

            // With a selection, lineCount vertices starting at firstLine are drawn; otherwise the
            // entire uploaded shape is drawn.
            if (hasConstellation)
                drawLinesRange("constellationlines", firstLine, lineCount);
            else
                drawLines("constellationlines");

            disableRenderStates();
        }

    }

    /**
     * Appends each star's getRa and getDec as one point, then sets vertexCount, converts the list
     * to a float buffer and uploads it. These points reach draw only through this upload.
     */
    public final void buildVertices(DatePosition datePosition) {
        ObjectCoordinatesManager op = ObjectCoordinatesManager.getInstance(context, datePosition);

        StarBuffer b = op.constellationLinesFaint;
        for(int i = 0; i < b.getSize(); i++) {
            addLinePoint(b.getRa(i), b.getDec(i));
        }

        // For example, 250 stars give 500 floats and a vertexCount of 250.
        vertexCount = lineVertices.size() / dimensions;
        vertexBuffer = ShaderProgram.shaderUtils.listToFloatBuffer(lineVertices);
        uploadBuffer();
    }

    /**
     * The table's second value acts as an exclusive end: a first value of 40 and a second of 70
     * give firstLine 40 and lineCount 30.
     */
    public final void selectConstellation(String abbrev) {
        ObjectCoordinatesManager op = ObjectCoordinatesManager.getInstance(context, null);
        NamedPairTable constellation = op.constellationLinesArray;
        firstLine = constellation.getFirstValue(abbrev);
        lineCount = constellation.getSecondValue(abbrev) - firstLine;
        hasConstellation = true;
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_constellation_lines);
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_constellation_lines);
    }

    @Override
    protected void onProgramLinked(int programId) {

    }

    @Override
    protected void setHalfResolution(boolean halfResolution) {
        compactMode = halfResolution;

        // Half resolution sets scaleFactor to 0.4, otherwise to 1.0.
        scaleFactor = halfResolution ? 0.4f : 1.0f;
    }

    /**
     * Fills the angle array in place for this date; draw sends it as zetaZThetaRad.
     */
    public final void updateZetaZTheta(DatePosition datePosition) {
        CoordinateConverter cc = CoordinateConverter.Companion.getInstance(datePosition);
        cc.computeZetaZThetaRad(zetaZThetaRad);
    }
}
