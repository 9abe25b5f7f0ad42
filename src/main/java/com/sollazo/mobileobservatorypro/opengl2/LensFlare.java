/*
 * Draws a lens flare as sprites interleaved in one vertex buffer and renders them in a single
 * call. init builds the program, sparkle texture and sprite buffer only the first time, then
 * records the screen size and sets the source with a size of 0. setSource converts the source
 * pixel to normalized device coordinates and derives the intensity. draw binds the uniforms and
 * six attributes at locations 0 to 5, and blends additively with the depth test off.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.opengl.GLES30;

import com.sollazo.mobileobservatorypro.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Lens flare of the Sun drawn with GL ES 3: sparkle sprites along the line from the Sun's place on
 * screen through the screen centre, added onto the image (shaders vertex/fragment_shader_lensflare).
 */
public class LensFlare extends ShaderProgram {
	/** Per sprite: place on the line (1 = at the Sun, 0 = centre), size, brightness, colour filter. */
	private static final float[][] SPRITES = {
			{ 1.0f, 0.30f, 1.0f, 1.0f, 1.0f, 1.0f },
			{ 0.5f, 0.05f, 0.3f, 1.0f, 1.0f, 1.0f },
			{ -0.2f, 0.08f, 0.4f, 1.0f, 0.6f, 1.0f },
			{ -0.6f, 0.04f, 0.3f, 0.6f, 1.0f, 1.0f },
			{ -1.0f, 0.12f, 0.2f, 1.0f, 1.0f, 1.0f },
	};
	/**
	 * Two triangles that cover the square from -1 to 1: (-1,-1), (1,-1), (-1,1), then (-1,1),
	 * (1,-1), (1,1).
	 */
	private static final float[] CORNERS = { -1f, -1f, 1f, -1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f, 1f };
	/**
	 * v runs opposite to y, so corner y = -1 samples v = 1.
	 */
	private static final float[] CORNER_UV = { 0f, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f, 0f };
	private static final float[] WHITE = { 1f, 1f, 1f };
	private static final float[] NO_SKY = { 0f, 0f, 0f, 0f };

	private Context context;
	private FloatBuffer vertexBuffer;
	private int texture;
	private int vertexCount;
	private float width = 1f;
	private float height = 1f;
	private final float[] screenPosition = new float[4];
	private float intensity = 0f;

	/** Builds the program and sprites once, then keeps the screen size and the source place. */
	public void init(Context context, float width, float height, float sourceX, float sourceY) {
		this.context = context;
		// The floor of 1 keeps setSource from dividing by zero.
		this.width = Math.max(width, 1f);
		this.height = Math.max(height, 1f);
		// A program id of 0 means nothing is built yet, so a later init only updates the size and
		// the source.
		if (getProgramId() == 0) {
			buildProgram();
			texture = GlowRenderer.loadTexture(context, R.drawable.flare_sparkle);
			buildSprites();
		}
		// A size of 0 makes the intensity 0, so draw does nothing until setSource is called with a
		// positive size.
		setSource(sourceX, sourceY, 0f, 0f);
	}

	@Override
	public String getVertexShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.vertex_shader_lensflare);
	}

	@Override
	public String getFragmentShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.fragment_shader_lensflare);
	}

	@Override
	protected void onProgramLinked(int programId) {
	}

	public void setMatrices(float[] viewMatrix, float[] projectionMatrix, float[] modelMatrix) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projectionMatrix;
		this.modelMatrix = modelMatrix;
	}

	/**
	 * Places the source at screen pixel (x, y), y measured from the top. The flare grows with the
	 * source's disc radius in pixels and with size.
	 */
	public void setSource(float x, float y, float radius, float size) {
		// Pixel y grows downward, so y is flipped. On a 1000 x 500 screen, (750, 125) maps to
		// (0.5, 0.5).
		screenPosition[0] = 2f * x / width - 1f;
		screenPosition[1] = 1f - 2f * y / height;
		// A radius of 0 gives 0.2 times size, 10 pixels gives 0.4 times size, and 40 pixels or
		// more reaches the cap of 1 times size.
		intensity = size * Math.min(1f, 0.2f + radius / 50f);
	}

	public void draw() {
		// The flare is skipped until the program exists and the intensity is positive.
		if (getProgramId() == 0 || intensity <= 0f) {
			return;
		}
		GLES30.glUseProgram(getProgramId());
		GLES30.glDisable(GLES30.GL_DEPTH_TEST);
		GLES30.glEnable(GLES30.GL_BLEND);
		// Pure addition that ignores alpha, so the sprites only brighten the image.
		GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
		bindTextureUnit0(texture);
		setUniformInt("u_Texture", 0);
		setUniformVec4("screenPosition", screenPosition);
		setUniformVec2("uScreenDimensions", new float[] { width, height });
		setUniformFloat("uPixelScale", 1f);
		setUniformFloat("intensity", intensity);
		// The Sun is never below a horizon in space.
		setUniformFloat("alt", 1f);
		setUniformVec3("objectColor", WHITE);
		setUniformFloat("exposureTime", 1f);
		setUniformVec4("skyColor", NO_SKY);

		// Each vertex holds 10 floats, or 40 bytes. The attributes are bound by location index in
		// layout order, not by name, and the offset counts floats in the buffer. Their sizes add
		// up to 10.
		final int stride = 10 * 4;
		int[] sizes = { 2, 2, 1, 1, 1, 3 };
		int offset = 0;
		for (int location = 0; location < sizes.length; location++) {
			vertexBuffer.position(offset);
			GLES30.glVertexAttribPointer(location, sizes[location], GLES30.GL_FLOAT, false, stride, vertexBuffer);
			GLES30.glEnableVertexAttribArray(location);
			offset += sizes[location];
		}
		GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount);
		for (int location = 0; location < sizes.length; location++) {
			GLES30.glDisableVertexAttribArray(location);
		}
		GLES30.glDisable(GLES30.GL_BLEND);
		// The depth test is switched back on whatever its state was before draw.
		GLES30.glEnable(GLES30.GL_DEPTH_TEST);
	}

	/** Two triangles per sprite: corner xy, uv, offset, size, brightness, filter rgb. */
	private void buildSprites() {
		// 5 sprites times 6 corners gives 30 vertices, or 300 floats.
		vertexCount = SPRITES.length * 6;
		float[] data = new float[vertexCount * 10];
		int i = 0;
		for (float[] sprite : SPRITES) {
			for (int corner = 0; corner < 6; corner++) {
				data[i++] = CORNERS[corner * 2];
				data[i++] = CORNERS[corner * 2 + 1];
				data[i++] = CORNER_UV[corner * 2];
				data[i++] = CORNER_UV[corner * 2 + 1];
				// Every corner carries the six sprite values, so each vertex knows its sprite's
				// place on the line, size, brightness and filter.
				for (int k = 0; k < 6; k++) {
					data[i++] = sprite[k];
				}
			}
		}
		vertexBuffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(data).position(0);
	}
}
