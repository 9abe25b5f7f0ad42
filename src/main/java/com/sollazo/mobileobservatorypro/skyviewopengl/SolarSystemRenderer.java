/*
 * Draws the solar-system bodies held in the coordinates manager's sunMoonArray as textured points
 * with name labels. The constructor fixes a seven-float vertex layout and builds the program. It
 * then fills vertexArray with position, colour, distance and radius for entries from index 2, and
 * uploads it with one label batch. updateBuffer later rewrites position, distance and radius in
 * the uploaded FloatBuffer and in the label renderer, leaving colours as built. drawSolarSystem
 * sets per-frame uniforms, including entries 0 and 1 as separate uniforms, and draws the points
 * and then the labels.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.PlanetList;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;
import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.text.MeshData;
import com.sollazo.mobileobservatorypro.text.TextLabel;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class SolarSystemRenderer extends ShaderProgram {
    /**
     * Indices 0 and 1 feed the uRASun, uDecSun, uRAMoon and uDecMoon uniforms; indices from 2
     * onward become vertices.
     */
    private final PlanetList solarSystemOnlyArray;
    private Context context;
    /**
     * Set in buildVertexArray to the list count minus three.
     */
    private int solarSystemCount;
    private MeshData solarSystemLabels;
    private LabelRenderer labelRenderer;
    private boolean reducedMode;
    private final float[] bluishColor = new float[]{0.64705884F, 0.7254902F, 1.0F};
    private final float[] paleBlueColor = new float[]{0.6666667F, 0.7490196F, 1.0F};
    private final float[] skyBlueColor = new float[]{0.7921569F, 0.84705883F, 1.0F};
    private final float[] whiteColor = new float[]{0.9843137F, 0.972549F, 1.0F};
    private final float[] warmWhiteColor = new float[]{1.0F, 0.95686275F, 0.9098039F};
    private final float[] orangeColor = new float[]{1.0F, 0.84313726F, 0.68235296F};
    private final float[] deepOrangeColor = new float[]{1.0F, 0.73333335F, 0.48235294F};
    /**
     * Filled in buildVertexArray with the seven colours in declaration order. An object's
     * getType() indexes it, so a type outside 0 to 6 throws.
     */
    private final ArrayList<float[]> starColors = new ArrayList<>();
    private final int positionSize = 2;
    private final int colorSize = 3;
    private final int distanceSize = 1;
    private final int radiusSize = 1;
    // Per-vertex layout: RA/Dec, RGB color, distance, angular radius
    private final int positionOffset = 0;
    private final int colorOffset;
    private final int distanceOffset;
    private final int radiusOffset;
    /**
     * Seven floats per vertex: 2 position, 3 colour, 1 distance and 1 radius, at offsets 0, 2, 5
     * and 6.
     */
    private final int stride;
    /**
     * Holds construction-time values only; updateBuffer writes to vertexBuffer instead.
     */
    public float[] vertexArray;
    private FloatBuffer vertexBuffer;

    /**
     * Called once, from the constructor, after buildProgram. Example: a list of 12 gives 9
     * vertices read from entries 2 to 10 and a 63-float array; entry 11 is not drawn.
     */
    private void buildVertexArray(DatePosition datePosition, float pixelScale) {
        this.solarSystemCount = this.solarSystemOnlyArray.getCount() - 3;
        int arraySize = this.solarSystemCount * this.stride;
        this.starColors.add(this.bluishColor);
        this.starColors.add(this.paleBlueColor);
        this.starColors.add(this.skyBlueColor);
        this.starColors.add(this.whiteColor);
        this.starColors.add(this.warmWhiteColor);
        this.starColors.add(this.orangeColor);
        this.starColors.add(this.deepOrangeColor);
        this.vertexArray = new float[arraySize];
        SkyViewRenderer shape = this.getShapes();
        Intrinsics.checkNotNull(shape);
        BitmapFont bitmapFont = shape.getSettings();
        Intrinsics.checkNotNull(bitmapFont);
        // The font batch is emptied before the loop, so the uploaded label mesh holds only the
        // labels built here.
        bitmapFont.dispose();

        for (int i = 0; i < this.solarSystemCount; ++i) {
            int j = i + 2;
            float ra = this.solarSystemOnlyArray.getRightAscension(j);
            float dec = this.solarSystemOnlyArray.getDeclination(j);
            float distance = this.solarSystemOnlyArray.getMagnitudes()[j];
            CelestialObject solarSystemObject = this.solarSystemOnlyArray.getObjects()[j];
            Intrinsics.checkNotNull(solarSystemObject);

            // Divides by 3600 and multiplies by π/180; for example, a radius of 3600 becomes about
            // 0.01745.
            float radius = (float) ((double) solarSystemObject.getRadius() / 3600.0D * 0.017453292519943295D);
            // Vertex i starts at i × 7. For i = 3 it fills 21–22 with RA/Dec, 23–25 with colour,
            // 26 with distance and 27 with radius.
            int offset = i * this.stride;
            float[] vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[this.positionOffset + offset + 0] = ra;
            vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[this.positionOffset + offset + 1] = dec;

            Object color0 = this.starColors.get(this.solarSystemOnlyArray.getObjects()[j].getType());
            Intrinsics.checkNotNullExpressionValue(color0, "starColors.get(solarSyst…ayIndex]!!.color.toInt())");
            float[] color = (float[]) color0;
            vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[this.colorOffset + offset + 0] = color[0];
            vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[this.colorOffset + offset + 1] = color[1];
            vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[this.colorOffset + offset + 2] = color[2];
            vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[this.distanceOffset + offset] = distance;
            vertexArray = this.vertexArray;
            if (vertexArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
            }
            vertexArray[offset + this.radiusOffset] = radius;
            shape = this.getShapes();
            Intrinsics.checkNotNull(shape);
            BitmapFont box = shape.getSettings();
            Intrinsics.checkNotNull(box);

            String text = this.solarSystemOnlyArray.getObjects()[j].getDisplayName(this.context);
            Intrinsics.checkNotNullExpressionValue(text, "solarSystemArray.celesti…Index]!!.getName(context)");
            shape = this.getShapes();
            Intrinsics.checkNotNull(shape);
            BitmapFont labelFont = shape.getSettings();
            Intrinsics.checkNotNull(labelFont);

            // Uses label index i, not list index j, so label slot i pairs with vertex i and with
            // setVertex4(i, ...) in updateBuffer.
            TextLabel textLabel = new TextLabel(text, 0.8F, labelFont, i, 1.0F, false);
            // Only the last createMesh result is kept and uploaded; it is the whole batch, every
            // label so far.
            this.solarSystemLabels = box.createMesh(textLabel);
        }

        // Upload needs the finished label batch, so it runs only after the loop.
        this.uploadBuffers();
    }

    private void uploadBuffers() {
        ShaderProgram.ShaderUtils su = ShaderProgram.shaderUtils;
        float[] vertexArray = this.vertexArray;
        if (vertexArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vertexArray");
        }
        this.vertexBuffer = su.arrayToFloatBuffer(vertexArray);
        SkyViewRenderer shape = this.getShapes();
        Intrinsics.checkNotNull(shape);

        FloatBuffer vertexBuffer = this.vertexBuffer;
        Intrinsics.checkNotNull(vertexBuffer);
        // The attribute sizes 2, 3, 1 and 1 must agree with the offsets and the stride of 7.
        shape.uploadShapeData("solarsystemobjects", vertexBuffer, this.solarSystemCount, new int[]{this.positionSize, this.colorSize, this.distanceSize, this.radiusSize});
        SkyViewRenderer shape2 = this.getShapes();
        Intrinsics.checkNotNull(shape2);

        MeshData labels = this.solarSystemLabels;
        Intrinsics.checkNotNull(labels);
        shape2.uploadTextMeshLayout("solarsystemlabels", labels);
    }

    /**
     * Needs construction and setMatrices to have run first. Draws every vertex as a point, then
     * the labels with the caller's original model matrix.
     */
    public final void drawSolarSystem(float[] modelMatrix) {
        Intrinsics.checkNotNullParameter(modelMatrix, "modelMatrix");
        float[] modelCopy = Arrays.copyOf(modelMatrix, modelMatrix.length);
        Intrinsics.checkNotNullExpressionValue(modelCopy, "java.util.Arrays.copyOf(this, size)");

        this.modelMatrix = modelCopy;
        this.useProgram();
        this.enableSrcAlphaBlend();
        // With depth testing off, points and labels blend in draw order without occluding each
        // other.
        this.disableDepthTest();
        this.computeMatrices();

        SkyViewParameters skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        this.setUniformFloat("uPixelScale", skyParams.getFieldScale());
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);
        this.setUniformFloat("uRadiusPower", skyParams.getExtinctionValue());
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        // Example: a size scale of 2.0 at half resolution gives 2.0 × 0.4 = 0.8.
        this.setUniformFloat("uRadiusFactor", skyParams.getSizeScale() * this.scaleFactor);
        this.uploadCenterOffset();
        this.setUniformFloat("uRASun", this.solarSystemOnlyArray.getRightAscension(0));
        this.setUniformFloat("uDecSun", this.solarSystemOnlyArray.getDeclination(0));
        // Sizes are divided by 7200 and then converted from degrees to radians; a size of 1800
        // gives 0.25 × 0.01745, about 0.00436.
        this.setUniformFloat("uRadiusSun", (float) this.solarSystemOnlyArray.getSizes()[0] / 7200.0F * 0.017453292F);
        this.setUniformFloat("uRAMoon", this.solarSystemOnlyArray.getRightAscension(1));
        this.setUniformFloat("uDecMoon", this.solarSystemOnlyArray.getDeclination(1));
        this.setUniformFloat("uRadiusMoon", (float) this.solarSystemOnlyArray.getSizes()[1] / 7200.0F * 0.017453292F);
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);

        this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
        skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);



        this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
        this.drawTexturedPoints("star", "solarsystemobjects");
        LabelRenderer labelRenderer = this.labelRenderer;
        Intrinsics.checkNotNull(labelRenderer);

        labelRenderer.drawLabel(modelMatrix, "solarsystemlabels", -1);
        this.disableRenderStates();
        return;
    }

    @Override
    public String getFragmentShaderSource() {
        Context context2 = this.context;
        Intrinsics.checkNotNull(context2);
        return RawResourceReader.readRawResource(context2, R.raw.fragment_shader_stars_skyview);
    }

    @Override
    public String getVertexShaderSource() {
        Context context2 = this.context;
        Intrinsics.checkNotNull(context2);
        return RawResourceReader.readRawResource(context2, R.raw.vertex_shader_ssoasstars_skyview);
    }

    @Override
    protected void onProgramLinked(int programId) {
    }

    @Override
    protected void setHalfResolution(boolean halfResolution) {
        this.reducedMode = halfResolution;
        this.scaleFactor = halfResolution ? 0.4F : 1.0F;
    }

    @Override
    public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
        Intrinsics.checkNotNullParameter(viewMatrix, "viewMatrix");
        Intrinsics.checkNotNullParameter(mProjectionMatrix, "mProjectionMatrix");
        super.setMatrices(viewMatrix, mProjectionMatrix);
        ShaderProgram labelProgram = this.labelRenderer;
        Intrinsics.checkNotNull(labelProgram);

        labelProgram.setMatrices(this.viewMatrix, mProjectionMatrix);
    }

    /**
     * Requires a finished constructor so vertexBuffer exists. datePosition is only null-checked;
     * the values come from the list as the manager currently holds them.
     */
    public final void updateBuffer(DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");

        int i = 0;
        for (int count = this.solarSystemCount; i < count; ++i) {
            int j = i + 2;
            float ra = this.solarSystemOnlyArray.getRightAscension(j);
            float dec = this.solarSystemOnlyArray.getDeclination(j);
            float distance = this.solarSystemOnlyArray.getMagnitudes()[j];
            CelestialObject celestialObject = this.solarSystemOnlyArray.getObjects()[j];
            Intrinsics.checkNotNull(celestialObject);
            float radius = (float) ((double) celestialObject.getRadius() / 3600.0D * 0.017453292519943295D);
            int offset = i * this.stride;
            FloatBuffer buffer = this.vertexBuffer;
            Intrinsics.checkNotNull(buffer);
            // Absolute puts leave the buffer position unchanged, so updateShapeData below sees the
            // whole buffer. Colour slots keep the values set at construction.
            buffer.put(this.positionOffset + offset + 0, ra);
            buffer = this.vertexBuffer;
            Intrinsics.checkNotNull(buffer);
            buffer.put(this.positionOffset + offset + 1, dec);
            buffer = this.vertexBuffer;
            Intrinsics.checkNotNull(buffer);
            buffer.put(this.distanceOffset + offset, distance);
            buffer = this.vertexBuffer;
            Intrinsics.checkNotNull(buffer);
            buffer.put(offset + this.radiusOffset, radius);
            LabelRenderer labelRenderer = this.labelRenderer;
            Intrinsics.checkNotNull(labelRenderer);
            labelRenderer.setVertex4(i, ra, dec, distance, radius);
        }

        SkyViewRenderer shape = this.getShapes();
        Intrinsics.checkNotNull(shape);
        FloatBuffer buffer = this.vertexBuffer;
        Intrinsics.checkNotNull(buffer);
        // Pushes the rewritten buffer to the existing "solarsystemobjects" shape.
        shape.updateShapeData("solarsystemobjects", buffer);
    }

    public SolarSystemRenderer(Context context, DatePosition datePosition, float pixelScale, boolean halfResolution, SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        Intrinsics.checkNotNullParameter(skyViewDrawer, "skyViewDrawer");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
        // These final offsets and the stride must be set before buildVertexArray, which uses them.
        this.colorOffset = this.positionOffset + 2;
        this.distanceOffset = this.colorOffset + 3;
        this.radiusOffset = this.distanceOffset + 1;
        this.stride = 3 + 2 + 1 + 1;
        this.context = context;
        this.setHalfResolution(halfResolution);
        this.setShapes(openGLLoader);
        this.setSkyParams(skyViewDrawer);
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, datePosition);
        PlanetList solarSystemArray = manager.sunMoonArray;
        Intrinsics.checkNotNullExpressionValue(solarSystemArray, "ObjectCoordinatesManager…ion).solarSystemOnlyArray");

        this.solarSystemOnlyArray = solarSystemArray;
        // Created before buildVertexArray; setMatrices and drawSolarSystem require it to be
        // non-null. The trailing 4 pairs with the four floats that setVertex4 passes per label.
        this.labelRenderer = new LabelRenderer(context, datePosition, 1.0F, halfResolution, skyViewDrawer, openGLLoader, R.raw.vertex_shader_font_sso, this.solarSystemOnlyArray.getCount() - 1, 4);
        this.buildProgram();
        // Runs last, after the program is linked and the label renderer exists.
        this.buildVertexArray(datePosition, pixelScale);
    }
}
