/*
 * Draws text labels using the font fragment shader and a vertex shader chosen by resource id. The
 * constructor sizes an optional per-vertex float buffer, reads the OpenGL font factor dimension
 * and builds the program. setVertex2 and setVertex4 fill that buffer, and setDatePosition caches
 * the zeta, z and theta angles from CoordinateConverter. drawLabel uploads these, the text scale
 * and the sky parameters, then draws the named shape with the "ubuntu_font2" texture. Render
 * states are set and cleared within each drawLabel call.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.util.TypedValue;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.util.Arrays;

public final class LabelRenderer extends ShaderProgram {
    public LabelRenderer(Context context, DatePosition datePosition, float distance, boolean useProjection, SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader, int vertexShaderResId, int maxVertices, int stride) {
        super();
        this.context = context;
        setHalfResolution(useProjection);
        setShapes(openGLLoader);
        this.setSkyParams(skyViewDrawer);
        // buildProgram runs last because getVertexShaderSource reads context and shaderResId,
        // which must already be set. vertexData stays null when maxVertices is 0 or less.
        shaderResId = vertexShaderResId;
        vertexStride = stride;
        this.vertexData = maxVertices > 0 ? new float[stride * maxVertices] : null;
        TypedValue outValue = new TypedValue();
        // Resolving with resolveRefs true lets the dimension be read as a plain float through
        // getFloat.
        context.getResources().getValue(R.dimen.OpenGLFontFactor, outValue, true);
        this.fontFactor = outValue.getFloat();
        this.buildProgram();
    }

    public final void setVertex2(final int index, final float x, final float y) {
        // index counts vertices, not floats: with stride 4, vertex 2 starts at element 8.
        vertexData[index * vertexStride + 0] = x;
        vertexData[index * vertexStride + 1] = y;
    }

    public final void setVertex4(final int index, final float x, final float y, final float z, final float w) {
        vertexData[index * vertexStride + 0] = x;
        vertexData[index * vertexStride + 1] = y;
        vertexData[index * vertexStride + 2] = z;
        vertexData[index * vertexStride + 3] = w;
    }

    private Context context;
    private int shaderResId;
    private int vertexStride;
    private final float[] vertexData;
    private float fontFactor;
    public void setAlpha(float alpha) {
        this.alpha  = alpha;
    }
    private float alpha;

    public void setTextScale(float scale) {
        textScale = scale;
    }
    private float textScale = 0.9f;
    /**
     * Reused on every draw to avoid allocation; drawLabel overwrites both components before
     * uploading.
     */
    private float[] textScaleVec = new float[]{0.9f, 0.9f};  ;

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(this.context, R.raw.fragment_shader_font);
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(this.context, shaderResId);
    }


    public final void setDatePosition(DatePosition datePosition) {
        // Until this is called, zetaZThetaRad holds zeros, and drawLabel uploads those.
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(zetaZThetaRad);
    }

    private final float[] zetaZThetaRad = new float[3];

    public final void drawLabel(float[] modelMatrix, String shapeName, final int numVertices) {
        // Copied so later changes to the caller's matrix don't affect this draw.
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        this.useProgram();
        this.disableCullFace();
        this.enableSrcAlphaBlend();
        this.disableDepthTest();
        this.computeMatrices();
        float value;
        // A portrait viewport keeps factor 1; in landscape, text grows with the aspect ratio. For
        // example, 1920x1080 gives 1.78, so with textScale 0.9 and fontFactor 1 each scale
        // component is about 1.6.
        if (getSkyParams().getViewportSize()[0] < getSkyParams().getViewportSize()[1])
            value = 1.0F;
        else {
            value = getSkyParams().getViewportSize()[0] / getSkyParams().getViewportSize()[1];
        }
        textScaleVec[0] = fontFactor * textScale * value;
        textScaleVec[1] = fontFactor * textScale * value;
        this.setUniformFloat("alpha", this.alpha);
        this.setUniformVec2("textScale", textScaleVec);
        this.setUniformVec3("zetaZThetaRad", zetaZThetaRad);
        this.setUniformVec2("uScreenDimensions", getSkyParams().getViewportSize());
        this.setUniformFloat("uPixelScale", getSkyParams().getFieldScale());
        this.setUniformFloat("uRadiusPower", getSkyParams().getExtinctionValue());
        this.setUniformFloat("uRadiusFactor", getSkyParams().getSizeScale() * scaleFactor);
        this.uploadCenterOffset();
        if (this.vertexData != null) {
            // Uploads the whole buffer, stride floats per vertex, only when a buffer was
            // allocated.
            setUniformFloatArray("raDecMagDiam", this.vertexData, vertexStride);
        }
        this.setUniformMatrix4("u_MMatrix", getSkyParams().getModelMatrix());
        this.setUniformMatrix4("u_MMatrixInverse", getSkyParams().getModelMatrixInverse());
        // A negative count draws the entire shape; otherwise only the first numVertices vertices
        // are drawn.
        if (numVertices < 0) {
            this.drawTexturedTriangles("ubuntu_font2", shapeName);
        } else {
            this.drawTexturedTrianglesCount("ubuntu_font2", shapeName, numVertices);
        }
        this.disableRenderStates();
    }

    @Override
    protected void onProgramLinked(int program) {
    }
}
