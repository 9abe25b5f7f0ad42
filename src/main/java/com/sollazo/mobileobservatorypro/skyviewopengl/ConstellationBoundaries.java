/*
 * Draws constellation boundary outlines as GL lines from the shape named
 * "constellationboundaries", either the whole shape or one constellation's vertex slice. The
 * constructor stores the context, applies the resolution scale, attaches the renderer and sky
 * parameters, then builds the shader program; the two shader-source overrides read raw resources.
 * selectConstellation narrows later draws to a range from the abbreviation table. updateZetaZTheta
 * refills a three-angle array that draw uploads as a uniform each time. draw does nothing unless
 * the sky parameters report perspective mode.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ConstellationBoundaries extends ShaderProgram {
    /**
     * Three angles in radians, filled in place by updateZetaZTheta and sent as the zetaZThetaRad
     * vec3 uniform on every draw; it holds zeros until the first update.
     */
    private final float[] zetaZThetaRad = new float[3];
    /**
     * Mirrors the flag last passed to setHalfResolution.
     */
    private boolean compactMode;
    // First vertex and vertex count of each constellation's boundary, keyed by abbreviation.
    private final HashMap<String, int[]> abbrevRanges = MapsKt.hashMapOf(
            TuplesKt.to("AND", new int[] {0, 414}),
            TuplesKt.to("ANT", new int[] {414, 166}),
            TuplesKt.to("APS", new int[] {580, 326}),
            TuplesKt.to("AQL", new int[] {906, 272}),
            TuplesKt.to("AQR", new int[] {1178, 346}),
            TuplesKt.to("ARA", new int[] {1524, 196}),
            TuplesKt.to("ARI", new int[] {1720, 196}),
            TuplesKt.to("AUR", new int[] {1916, 296}),
            TuplesKt.to("BOO", new int[] {2212, 336}),
            TuplesKt.to("CAE", new int[] {2548, 138}),
            TuplesKt.to("CAM", new int[] {2686, 870}),
            TuplesKt.to("CEP", new int[] {3556, 930}),
            TuplesKt.to("CNC", new int[] {4486, 200}),
            TuplesKt.to("CVN", new int[] {4686, 228}),
            TuplesKt.to("CMA", new int[] {4914, 164}),
            TuplesKt.to("CMI", new int[] {5078, 128}),
            TuplesKt.to("CAP", new int[] {5206, 216}),
            TuplesKt.to("CAR", new int[] {5422, 422}),
            TuplesKt.to("CAS", new int[] {5844, 422}),
            TuplesKt.to("CEN", new int[] {6266, 440}),
            TuplesKt.to("CET", new int[] {6706, 360}),
            TuplesKt.to("CHA", new int[] {7066, 394}),
            TuplesKt.to("CIR", new int[] {7460, 178}),
            TuplesKt.to("COL", new int[] {7638, 158}),
            TuplesKt.to("COM", new int[] {7796, 180}),
            TuplesKt.to("CRA", new int[] {7976, 116}),
            TuplesKt.to("CRB", new int[] {8092, 126}),
            TuplesKt.to("CRV", new int[] {8218, 116}),
            TuplesKt.to("CRT", new int[] {8334, 142}),
            TuplesKt.to("CRU", new int[] {8476, 94}),
            TuplesKt.to("CYG", new int[] {8570, 346}),
            TuplesKt.to("DEL", new int[] {8916, 138}),
            TuplesKt.to("DOR", new int[] {9054, 262}),
            TuplesKt.to("DRA", new int[] {9316, 982}),
            TuplesKt.to("EQU", new int[] {10298, 76}),
            TuplesKt.to("ERI", new int[] {10374, 552}),
            TuplesKt.to("FOR", new int[] {10926, 194}),
            TuplesKt.to("GEM", new int[] {11120, 244}),
            TuplesKt.to("GRU", new int[] {11364, 200}),
            TuplesKt.to("HER", new int[] {11564, 434}),
            TuplesKt.to("HOR", new int[] {11998, 244}),
            TuplesKt.to("HYA", new int[] {12242, 610}),
            TuplesKt.to("HYI", new int[] {12852, 384}),
            TuplesKt.to("IND", new int[] {13236, 300}),
            TuplesKt.to("LAC", new int[] {13536, 158}),
            TuplesKt.to("LEO", new int[] {13694, 344}),
            TuplesKt.to("LMI", new int[] {14038, 188}),
            TuplesKt.to("LEP", new int[] {14226, 150}),
            TuplesKt.to("LIB", new int[] {14376, 226}),
            TuplesKt.to("LUP", new int[] {14602, 220}),
            TuplesKt.to("LYN", new int[] {14822, 334}),
            TuplesKt.to("LYR", new int[] {15156, 170}),
            TuplesKt.to("MEN", new int[] {15326, 316}),
            TuplesKt.to("MIC", new int[] {15642, 130}),
            TuplesKt.to("MON", new int[] {15772, 236}),
            TuplesKt.to("MUS", new int[] {16008, 190}),
            TuplesKt.to("NOR", new int[] {16198, 162}),
            TuplesKt.to("OCT", new int[] {16360, 764}),
            TuplesKt.to("OPH", new int[] {17124, 430}),
            TuplesKt.to("ORI", new int[] {17554, 272}),
            TuplesKt.to("PAV", new int[] {17826, 304}),
            TuplesKt.to("PEG", new int[] {18130, 364}),
            TuplesKt.to("PER", new int[] {18494, 344}),
            TuplesKt.to("PHE", new int[] {18838, 262}),
            TuplesKt.to("PIC", new int[] {19100, 234}),
            TuplesKt.to("PSC", new int[] {19334, 386}),
            TuplesKt.to("PSA", new int[] {19720, 146}),
            TuplesKt.to("PUP", new int[] {19866, 306}),
            TuplesKt.to("PYX", new int[] {20172, 142}),
            TuplesKt.to("RET", new int[] {20314, 146}),
            TuplesKt.to("SGE", new int[] {20460, 122}),
            TuplesKt.to("SGR", new int[] {20582, 302}),
            TuplesKt.to("SCO", new int[] {20884, 302}),
            TuplesKt.to("SCL", new int[] {21186, 224}),
            TuplesKt.to("SCT", new int[] {21410, 88}),
            TuplesKt.to("SER", new int[] {21498, 436}),
            TuplesKt.to("SEX", new int[] {21934, 142}),
            TuplesKt.to("TAU", new int[] {22076, 324}),
            TuplesKt.to("TEL", new int[] {22400, 188}),
            TuplesKt.to("TRI", new int[] {22588, 134}),
            TuplesKt.to("TRA", new int[] {22722, 188}),
            TuplesKt.to("TUC", new int[] {22910, 286}),
            TuplesKt.to("UMA", new int[] {23196, 598}),
            TuplesKt.to("UMI", new int[] {23794, 906}),
            TuplesKt.to("VEL", new int[] {24700, 268}),
            TuplesKt.to("VIR", new int[] {24968, 368}),
            TuplesKt.to("VOL", new int[] {25336, 194}),
            TuplesKt.to("VUL", new int[] {25530, 212})
    );
    /**
     * Read by both shader-source overrides to load their raw resources.
     */
    private Context context;
    /**
     * Slice bounds in vertices of the boundary shape, set together by selectConstellation and used
     * only while hasConstellation is true.
     */
    private int firstVertex;
    private int vertexCount;
    /**
     * Starts false, so draw covers every boundary; no method in this class sets it back to false
     * once a constellation is chosen.
     */
    private boolean hasConstellation;

    public ConstellationBoundaries(Context context, DatePosition datePosition, float compArcminRes, boolean halfResolution,
                            SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {
        // Stored first, because the shader-source overrides below need it to read their raw
        // resources.
        this.context = context;

        setHalfResolution(halfResolution);

        setShapes(openGLLoader);
        setSkyParams(skyViewDrawer);

        buildProgram();
    }

    /**
     * The abbreviation is upper-cased, so "cyg" becomes "CYG", giving firstVertex 8570 and
     * vertexCount 346, which covers vertices 8570 to 8915. The table's 88 slices lie back to back:
     * each start is the previous start plus its count, ending at 25742 vertices. Every count is
     * even, so a slice never splits a two-vertex segment. An abbreviation missing from the table
     * makes get return null, so range[0] throws a NullPointerException before any field changes.
     */
    public final void selectConstellation(String abbrev) {
        String uAbbrev = abbrev.toUpperCase();
        int[] range = abbrevRanges.get(uAbbrev);
        firstVertex = range[0];
        range = abbrevRanges.get(uAbbrev);
        vertexCount = range[1];
        hasConstellation = true;
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_constellation_boundaries);
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_constellation_boundaries);
    }

    @Override
    protected void onProgramLinked(int programId) {

    }

    @Override
    protected void setHalfResolution(boolean halfResolution) {
        compactMode = halfResolution;

        // Half resolution shrinks the inherited scaleFactor to 0.4, otherwise it is 1.0; the
        // constructor calls this before the program is built.
        scaleFactor = halfResolution ? 0.4f : 1.0f;
    }

    /**
     * Asks the converter for this date position to fill zetaZThetaRad in place; until it is called
     * again after a date change, draw keeps sending the old angles.
     */
    public final void updateZetaZTheta(DatePosition datePosition) {
        CoordinateConverter cc = CoordinateConverter.Companion.getInstance(datePosition);
        cc.computeZetaZThetaRad(zetaZThetaRad);
    }

    public final void draw(float[] modelMatrix) {
        SkyViewParameters skyParams = getSkyParams();
        // Skips the whole pass, including program use and state changes, unless perspective mode
        // is on.
        if (!skyParams.isUsePerspective())
            return;

        // Arrays.copyOf takes a copy, so later edits to the caller's array do not change the
        // matrix used for this draw.
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);

        // The program is made current before any uniform is set, since GL applies uniform calls to
        // the current program.
        useProgram();
        enableSrcAlphaBlend();
        disableDepthTest();

        setLineWidth(1);

        computeMatrices();

        skyParams = getSkyParams();
        // Exposure comes from the time rate and alpha from getContrastA; each value is read
        // through a fresh getSkyParams call.
        setUniformDouble("uExposure", skyParams.getTimeRate());

        skyParams = getSkyParams();
        setUniformFloat("uAlpha", skyParams.getContrastA());
        setUniformVec3("zetaZThetaRad", zetaZThetaRad);

        uploadCenterOffset();

        skyParams = getSkyParams();
        setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
        skyParams = getSkyParams();
        setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());

        // With a selection, only vertices firstVertex through firstVertex + vertexCount - 1 of the
        // shared shape are drawn; without one, the whole shape is drawn.
        if (hasConstellation)
            drawLinesRange("constellationboundaries", firstVertex, vertexCount);
        else
            drawLines("constellationboundaries");

        disableRenderStates();
    }
}
