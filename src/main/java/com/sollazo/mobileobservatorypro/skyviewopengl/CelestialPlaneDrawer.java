/*
 * Draws a great circle of the sky as a unit circle made of line segments. load builds the circle's
 * vertices into a float buffer and uploads them to the shared shape store under the name
 * "celestialplane". updateZetaVector caches three angles from the coordinate converter for the
 * current date, and buildModelMatrix turns rho, RA and declination into a rotation matrix. draw
 * binds the program, sets line and blend state, sends the cached angles, the colour and the
 * sky-parameter matrices to the shaders, and draws the stored lines. load must therefore run
 * before the first draw.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CelestialPlaneDrawer extends ShaderProgram {

  private Context context;
  private final boolean useBuffer = true; // upload generated vertices instead of loading a raw resource
  private FloatBuffer vertexBuffer;
  /**
   * Filled in place by updateZetaVector and sent as the zetaZThetaRad uniform on every draw; it
   * stays all zero until the first update.
   */
  private final float[] zetaZTheta = new float[3];
  /**
   * Floats per vertex are x, y, z and a w of 1, matching addVertex and the stride passed when
   * uploading.
   */
  private final int vertexStride = 4;
  private final List<Float> vertexList = new ArrayList<>();
  private boolean horizontal;
  private int vertexCount;
  private float[] baseVector = new float[]{0f, 0f, 0f, 1f};
  private float pointVector[] = new float[]{0f, 0f};

  @Override
  protected void onProgramLinked(int program) {
  }

  public CelestialPlaneDrawer(Context context, DatePosition datePosition, float scaleFactor,
                              boolean halfResolution,
                              SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {

    super();

    this.context = context;
    this.setHalfResolution(halfResolution);
    this.setShapes(openGLLoader);
    this.setSkyParams(skyViewDrawer);
    buildProgram();
  }

  @Override
  protected void setHalfResolution(boolean halfResolution) {
    // Half resolution shrinks the radius to 0.4 of full size through scaleFactor, which draw
    // multiplies into uRadiusFactor.
    this.horizontal = halfResolution;
    this.scaleFactor = halfResolution ? 0.4f : 1f;
  }

  private void drawCelestialPlane() {

    if (useBuffer) {
      // Stores the buffer under this name with vertexCount, so the count must describe this
      // buffer, as load ensures by computing both together.
      this.getShapes().uploadShapeData("celestialplane", vertexBuffer, vertexCount, new int[]{vertexStride});
    } else {
      this.getShapes().loadShape("celestialplane", R.raw.deepskysymbols, new int[]{vertexStride});
    }
  }

  // Adds the circle as line segments, two vertices per segment.
  private void addCircle(int verticesNum) {

    // Each pass advances i once and emits the segment from angle i to angle i+1. With 360 vertices
    // the loop makes 359 segments (718 vertices) in steps of 2π/359, and the last endpoint lands
    // on 2π, which closes the circle.
    for (int i = 0; i < verticesNum - 1; ) {
      float cx1 = (float) Math.cos(i * 6.2831855f / (verticesNum - 1.0f));
      float cy1 = (float) Math.sin(i * 6.2831855f / (verticesNum - 1.0f));
      float cz = 0.0f;
      i++;
      float cx2 = (float) Math.cos(i * 6.2831855f / (verticesNum - 1.0f));
      float cy2 = (float) Math.sin(i * 6.2831855f / (verticesNum - 1.0f));
      addVertex(cx1, cy1, cz);
      addVertex(cx2, cy2, cz);
    }
  }

  @Override
  public String getVertexShaderSource() {
    return RawResourceReader.readRawResource(context, R.raw.vertex_shader_celestial_plane);
  }

  @Override
  public String getFragmentShaderSource() {
    return RawResourceReader.readRawResource(context, R.raw.fragment_shader_celestial_plane);
  }

  private void addVertex(float x, float y, float z) {
    this.vertexList.add(x);
    this.vertexList.add(y);
    this.vertexList.add(z);
    this.vertexList.add(1f);
  }

  /**
   * Call this when the date changes and before draw, since draw only reads the cached angles.
   */
  public final void updateZetaVector(DatePosition datePosition) {

    CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(zetaZTheta);
  }

  public final float[] buildModelMatrix(float rho, float ra, float dec) {

    Quaternion translateMatrix = new Quaternion();
    Quaternion modelMatrixRaDec = new Quaternion();


    Quaternion rotateDec = new Quaternion();

    float[] modelMatrix = new float[16];
    Matrix.setIdentityM(modelMatrix, 0);

    // RA goes to the first Euler argument, declination to the second and rho to the third. They
    // are multiplied in the order RA, declination, rho, and the resulting rotation is written into
    // the identity matrix.
    translateMatrix.setEulerAngles(0f, 0f, rho);
    modelMatrixRaDec.setEulerAngles(ra, 0f, 0f);
    rotateDec.setEulerAngles(0f, dec, 0f);

    modelMatrixRaDec.multiply(rotateDec);

    modelMatrixRaDec.multiply(translateMatrix);
    applyQuaternionRotation(modelMatrixRaDec, modelMatrix);

    return modelMatrix;
  }

  public final void draw(float[] modelMatrix, boolean isHorizontal, float[] mRADecMatrix, float[] color) {

    // Copied so that later changes to the caller's array do not alter the matrix that
    // computeMatrices uses.
    this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);

    useProgram();
    enableSrcAlphaBlend();
    disableDepthTest();
    setLineWidth(3f);

    // Reads the model matrix stored just above, so it must follow that assignment and come before
    // the uniforms.
    computeMatrices();

    setUniformFloat("uRadiusPower", getSkyParams().getExtinctionValue());
    setUniformFloat("uRadiusFactor", getSkyParams().getSizeScale() * scaleFactor);
    setUniformVec3("zetaZThetaRad", zetaZTheta);
    setUniformVec3("uColor", color);
    uploadCenterOffset();
    setUniformInt("isHorizontal", isHorizontal ? 1 : 0);

    setUniformMatrix4("mRADecMatrix", mRADecMatrix);
    setUniformMatrix4("u_MMatrix", getSkyParams().getModelMatrix());
    setUniformMatrix4("u_MMatrixInverse", getSkyParams().getModelMatrixInverse());

    // Draws the segments uploaded by load with the states set above; disableRenderStates then
    // resets them for the next drawer.
    drawLines("celestialplane");

    disableRenderStates();
  }

  public final void load(DatePosition datePosition) {

    if (useBuffer) {
      // Disposes the shape store's settings before regenerating. vertexCount is the list size
      // divided by the 4-float stride, which gives 718 for a 360-vertex circle.
      this.getShapes().getSettings().dispose();
      addCircle(360);
      this.vertexCount = vertexList.size() / vertexStride;
      vertexBuffer = shaderUtils.listToFloatBuffer(vertexList);
    }
    drawCelestialPlane();
  }

  @Override
  public final void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
    super.setMatrices(viewMatrix, mProjectionMatrix);
  }

}
