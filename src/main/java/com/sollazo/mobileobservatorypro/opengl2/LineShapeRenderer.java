/*
 * Draws a polyline or closed loop through 3D points in one uniform colour with alpha blending,
 * using the scene's view and projection matrices and an identity model matrix. setVertices must
 * run before draw, because draw reads the vertex buffer and the point count from the array it
 * stores; hasVertices lets callers wait until then.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LineShapeRenderer extends ShaderProgram {
	protected static float whiteColor[] = { 1.0f, 1.0f, 1.0f, 1.0f };
	protected static float blackColor[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	private FloatBuffer vertexBuffer;
	private FloatBuffer onesBuffer;
	private float[] vertices;
	private int mvpHandle;
	private int mvHandle;
	private int positionHandle;

	/**
	 * Copies the floats into a direct buffer of 4 bytes per float in native byte order, the layout
	 * GL reads; 6 floats take 24 bytes. Rewinding to position 0 after put makes GL start at the
	 * first value.
	 */
	private static FloatBuffer createFloatBuffer(float[] values)
	{
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer out = buffer.asFloatBuffer();
		out.put(values);
		out.position(0);
		return out;
	}
	final private Context context;
	/**
	 * Vertices are packed as x, y, z, so the length should be a multiple of 3; draw uses length/3
	 * as the point count.
	 */
	public void setVertices(float[] vertices) {
		this.vertices=vertices;
		vertexBuffer = createFloatBuffer(vertices);
		int oneCount=vertices.length*4/3;
		float[] ones = new float[oneCount];
		for (int i=0; i<oneCount; i++) ones[i]=1.0f;
		onesBuffer=createFloatBuffer(ones);
	}
	public void setAlpha(float alpha) {
		this.color[3]=alpha;
	}
	private boolean highlighted=false;
	public void setHighlighted(boolean dimmed) {
		this.highlighted=dimmed;
	}

	/**
	 * setAlpha writes index 3, and draw rewrites green and blue from the highlight flag on every
	 * call, so only red keeps its initial value.
	 */
	private final float[] color = { 1.0f, 1.0f, 1.0f, 0.3f }; 

	public LineShapeRenderer(Context context) {
		super();
		this.context = context;
		buildProgramWithAttributes(new String[] {"a_Position"});
	}

	@Override
	public String getFragmentShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.fragment_shader_notex_and_emission);
	}

	@Override
	public String getVertexShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.vertex_shader_no_tex_my);
	}

	@Override
	public void onProgramLinked(int id) {
		mvpHandle = GLES30.glGetUniformLocation(id, "u_MVPMatrix");
		mvHandle = GLES30.glGetUniformLocation(id, "u_MVMatrix");
		positionHandle = GLES30.glGetAttribLocation(id, "a_Position");
	}

	public void draw(boolean closedLoop, float scale) {
		GLES30.glUseProgram(this.getProgramId());		

		Matrix.setIdentityM(this.modelMatrix, 0);
		int colorHandle = GLES30.glGetUniformLocation(this.getProgramId(),
				"u_Color");
		// highlighted lines are drawn with reduced green and blue
		if (!highlighted) {
			color[2]=color[1]=1.0f;
		} else {
			color[2]=color[1]=0.6f;
		}
		GLES30.glUniform4fv(colorHandle, 1, color, 0);

		vertexBuffer.position(0);
		GLES30.glVertexAttribPointer(positionHandle, 3, GLES30.GL_FLOAT, false,
				0, vertexBuffer);

		GLES30.glEnableVertexAttribArray(positionHandle);

		GLES30.glEnable(GLES30.GL_BLEND);
		GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA,GLES30.GL_ONE_MINUS_SRC_ALPHA);

		// mvpMatrix first holds view times model for u_MVMatrix, then is overwritten with
		// projection times that product for u_MVPMatrix, so the two uploads must stay in this
		// order.
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES30.glUniformMatrix4fv(mvHandle, 1, false, this.mvpMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
		GLES30.glUniformMatrix4fv(mvpHandle, 1, false, this.mvpMatrix, 0);		

		GLES30.glLineWidth(scale);

		if (closedLoop) GLES30.glDrawArrays(GLES30.GL_LINE_LOOP, 0, vertices.length/3);
		else GLES30.glDrawArrays(GLES30.GL_LINE_STRIP, 0, vertices.length/3);
		GLES30.glDisableVertexAttribArray(positionHandle);
		GLES30.glDisable(GLES30.GL_BLEND);

	}

	public boolean hasVertices() {
		return vertices != null && vertices.length>0;
	}
}
