/*
 * Draws textured constellation artwork as triangle strips from the "constellationarttextures" and
 * "constellationartlocations" shape data. It draws either every patch or, after
 * selectConstellation, just one. updateDatePosition fills zetaZTheta, which each draw sends to the
 * shader, and nothing is drawn unless SkyViewParameters reports that device orientation is in use.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.util.Arrays;

public final class ConstellationArtRenderer extends SkyObjectDrawer {
    private final int artCellCount;
    private boolean hasSelection;
    private int selectionCount;
    private int selectionOffset;
    /**
     * Three angles in radians, filled by updateDatePosition; they stay zero until it is first
     * called.
     */
    private final float[] zetaZTheta;
    private final int gridHeight;
    private final int gridWidth;
    private float[] rotationMatrix;

    public ConstellationArtRenderer(Context context, float scale, boolean halfResolution, SkyViewParameters skyParams, SkyViewRenderer openGLLoader) {
        super();
        this.zetaZTheta = new float[3];
        this.gridWidth = 10;
        this.gridHeight = 10;
        // Number of vertices per constellation art patch
        this.artCellCount = (this.gridWidth * 2 + 2) * this.gridHeight + 2;
        this.setContext(context);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyParams);
        this.setRenderState(null);
        this.visible = visible;
        this.setHalfResolution(halfResolution);
        this.buildProgram();
        this.rotationMatrix = new float[16];
    }

    public final void updateDatePosition(DatePosition datePosition) {
        // The converter for this date and position writes the three angles straight into
        // zetaZTheta.
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.zetaZTheta);
    }

    public final void drawConstellationArt(float[] modelMatrix) {
        SkyViewParameters skyParams = this.getSkyParams();
        // The whole draw, including the render-state changes, is skipped when device orientation
        // is off.
        if (skyParams.isUseDeviceOrientation()) {
            this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
            this.useProgram();
            this.enableSrcAlphaBlend();
            this.disableCullFace();
            this.disableDepthTest();
            this.computeMatrices();
            skyParams = this.getSkyParams();
            // Time rate is divided by 2000 to get the shader's exposure value.
            this.setUniformFloat("u_exposureTime", (float) skyParams.getTimeRate() / 2000.0F);
            skyParams = this.getSkyParams();
            this.setUniformFloat("uAlpha", skyParams.getBrightnessB());
            skyParams = this.getSkyParams();
            this.setUniformFloat("u_zoomLevel", skyParams.getExposureTime());
            this.setUniformVec3("zetaZThetaRad", this.zetaZTheta);
            this.uploadCenterOffset();
            skyParams = this.getSkyParams();
            this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
            skyParams = this.getSkyParams();
            this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
            // With a selection, only the 222 vertices starting at selectionOffset are drawn;
            // otherwise all patches are drawn.
            if (this.hasSelection) {
                this.drawTexturedTriangleStripRange("constellationarttextures", "constellationartlocations", this.selectionOffset, this.selectionCount);
            } else {
                this.drawTexturedTriangleStrip("constellationarttextures", "constellationartlocations");
            }

            this.disableRenderStates();
        }
    }

    /**
     * Matching is done on the upper-cased abbreviation. Once set, the selection stays active,
     * because nothing in this class clears hasSelection.
     */
    public final void selectConstellation(String abbrev) {
        String upperAbbrev = abbrev.toUpperCase();
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(this.getContext(), null);
        int index = manager.constellationNamesArray.getIndexByAbbreviation(upperAbbrev);
        // Index 3, for example, gives an offset of 3·222 = 666 vertices.
        this.selectionOffset = this.artCellCount * index;
        this.selectionCount = this.artCellCount;
        this.hasSelection = true;
    }

    @Override
    public String getFragmentShaderSource() {
        Context currentContext = this.getContext();
        return RawResourceReader.readRawResource(currentContext, R.raw.fragment_shader_constellation_art);
    }

    @Override
    public String getVertexShaderSource() {
        Context currentContext = this.getContext();
        return RawResourceReader.readRawResource(currentContext, R.raw.vertex_shader_constellation_art);
    }

    @Override
    public void onProgramLinked(int program) {
    }
}
