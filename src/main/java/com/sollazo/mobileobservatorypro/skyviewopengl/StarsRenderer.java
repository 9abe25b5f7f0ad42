/*
 * Draws stars from a binary catalog file as textured points, limited to the grid cells around the
 * view centre. The catalog is loaded into a named shape buffer on the shared SkyViewRenderer when
 * onDateChanged is called, and drawStars does nothing until that load succeeds. The three angles
 * passed to the shader as zetaZThetaRad are filled by updateZetaAngles and stay zero until it
 * runs. drawStars sets blending and uniforms from SkyViewParameters and issues one draw per grid
 * cell whose centre is within range.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.io.File;
import java.util.Arrays;

public final class StarsRenderer extends ShaderProgram {
    private Context context;
    private final String bufferName;
    private final int shapeIndex;
    /**
     * Holds the three angles sent as zetaZThetaRad; filled only by updateZetaAngles.
     */
    private final float[] zetaVector;
    /**
     * Gate for drawStars: false until a catalog load succeeds, and reset to false at the start of
     * each load.
     */
    private boolean loaded;
    private final int sizeMagnitude;
    private final int sizePosition;
    private final int sizeColor;
    private final int sizeExtra;
    private final PlanetVertexData icoGrid;

    public StarsRenderer(Context context, DatePosition datePosition, float scale, boolean halfResolution, SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader, int shapeIndex, String shapeName) {
        this.zetaVector = new float[3];
        this.sizeMagnitude = 1;
        this.sizePosition = 2;
        this.sizeColor = 1;
        this.sizeExtra = 1;
        // Grid whose vertex coordinates select the cells to draw and whose per-vertex kinds and
        // flags are passed to drawTexturedPointsRange.
        this.icoGrid = SkyViewRenderer.Input.loadVertexData(context, R.raw.icogrid2);
        this.context = context;
        this.setHalfResolution(halfResolution);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyViewDrawer);
        this.shapeIndex = shapeIndex;
        this.bufferName = "stars" + shapeName;
        this.buildProgram();
    }

    /**
     * Loads the catalog file from app-private storage into the buffer named by bufferName, with
     * component sizes 1, 2, 1, 1, 1 per record; any exception leaves loaded false, so the stars
     * are simply not drawn.
     */
    private final void loadStarCatalog() {
        this.loaded = false;
        try {
            Context appContext = this.context;
            File file = appContext.getFileStreamPath("stars10to14.bin");
            SkyViewRenderer shapes = this.getShapes();
            String name = this.bufferName;
            shapes.loadShapeFromFile(name, file, new int[]{1, this.sizePosition, this.sizeMagnitude, this.sizeColor, this.sizeExtra}, new boolean[]{true, true, true, true, true});
            this.loaded = true;
        } catch (Exception e) {
            this.loaded = false;
        }

    }

    /**
     * Additive blending lets overlapping points brighten each other, and depth testing is off so
     * every point is drawn.
     */
    public final void drawStars(float[] modelMatrix) {
        if (!this.loaded) {
            return;
        }

        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        this.useProgram();
        this.enableAdditiveAlphaBlend();
        this.disableDepthTest();
        this.computeMatrices();
        this.setUniformVec3("zetaZThetaRad", this.zetaVector);
        SkyViewParameters skyParams = this.getSkyParams();
        this.setUniformFloat("uRadiusPower", skyParams.getExtinctionValue());
        skyParams = this.getSkyParams();
        this.setUniformFloat("uRadiusFactor", skyParams.getSizeScale() * this.scaleFactor);
        this.uploadCenterOffset();
        skyParams = this.getSkyParams();
        this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
        skyParams = this.getSkyParams();
        this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
        skyParams = this.getSkyParams();
        // Stars are drawn only when the sky's log magnitude is above 10.
        if (skyParams.getLogMagnitude() > 10.0F) {
            skyParams = this.getSkyParams();
            float zoom = skyParams.getZoomVector()[0];
            skyParams = this.getSkyParams();
            float[] starRange = skyParams.getZoomVector();
            // The larger of the two zoom components sets the range, with 0.3 as a minimum: a zoom
            // of 0.1 still draws every cell within 0.3 of the centre.
            zoom = Math.max(zoom, starRange[1]);
            skyParams = this.getSkyParams();
            float[] center = skyParams.getCenterRADec();
            int vertexCount = this.icoGrid.getVertexCount();

            // Only the grid cells close to the view centre are drawn.
            for (int i = 0; i < vertexCount; ++i) {
                float distance = CoordinateMath.centralAngleFloat(center[0], center[1], this.icoGrid.getXCoords()[i], this.icoGrid.getYCoords()[i]);
                float limit = Math.max(0.3F, zoom);
                if (distance < limit) {
                    this.drawTexturedPointsRange("star", this.bufferName, this.icoGrid.getKinds()[i], this.icoGrid.getFlags()[i]);
                }
            }
        }

        this.disableRenderStates();
    }

    @Override
    public String getFragmentShaderSource() {
        Context appContext = this.context;
        return RawResourceReader.readRawResource(appContext, R.raw.fragment_shader_stars_skyview);
    }

    @Override
    public String getVertexShaderSource() {
        Context appContext = this.context;
        return RawResourceReader.readRawResource(appContext, R.raw.vertex_shader_stars_skyview);
    }

    @Override
    protected void onProgramLinked(int program) {
    }

    /**
     * Ignores its argument and reloads the whole catalog from file on every call.
     */
    public final void onDateChanged(DatePosition datePosition) {
        this.loadStarCatalog();
    }

    /**
     * Copies the date into the observer, then fills zetaVector from the converter for that date.
     */
    public final void updateZetaAngles(DatePosition datePosition) {
        datePosition.copyTo(this.getObserver());
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.zetaVector);
    }
}
