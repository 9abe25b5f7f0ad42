/*
 * Draws camera-facing textured quads for labels and glow sprites. load compiles the program on the
 * GL thread, and onProgramLinked caches its handles. The owner then hands over its view and
 * projection matrices, which are kept by reference. Each draw call sizes the quad from its
 * distance to the camera, billboard writes its corners along the camera's right and up axes into a
 * shared buffer, and drawQuad renders it with additive blending and depth writes off. The static
 * helpers upload bitmaps as textures that the draw calls take by id.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws textured quads that always face the camera: body labels (a text texture placed above
 * the body) and glow sprites (a texture centred on the body), both with a constant size on screen
 * and additive blending.
 */
public class GlowRenderer extends ShaderProgram {
	/** Height of a label as a fraction of its distance from the camera. */
	private static final float LABEL_SIZE = 0.03f;
	/** Half size of a sprite as a fraction of its distance from the camera, before its scale. */
	private static final float SPRITE_SIZE = 0.01f;

	/**
	 * Kept because the shader-source getters read raw resources while the program is being built.
	 */
	private Context context;
	/**
	 * Scratch space reused by every quad, so each draw call overwrites the corners of the previous
	 * one.
	 */
	private final float[] corners = new float[12];
	private final float[] color = new float[4];
	private final FloatBuffer cornerBuffer = allocate(12);
	private final FloatBuffer texCoordBuffer = allocate(8);
	/**
	 * Filled in by onProgramLinked and used by drawQuad.
	 */
	private int positionHandle, texCoordHandle, mvpHandle, textureHandle, colorHandle;

	public GlowRenderer() {
		// Corners in billboard order: bottom left, bottom right, top left, top right. v = 0 at the
		// bottom, so bitmaps drawn upside down (as the label texture is) show upright.
		texCoordBuffer.put(new float[] { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f }).position(0);
	}

	/** Compiles the textured program; runs on the GL thread. */
	public void load(Context context) {
		this.context = context;
		buildProgramWithAttributes(new String[] { "a_Position", "a_TexCoordinate" });
	}

	@Override
	public String getVertexShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.vertex_shader_tex_and_light);
	}

	@Override
	public String getFragmentShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.fragment_shader_tex_and_emission);
	}

	@Override
	protected void onProgramLinked(int programId) {
		positionHandle = GLES30.glGetAttribLocation(programId, "a_Position");
		texCoordHandle = GLES30.glGetAttribLocation(programId, "a_TexCoordinate");
		mvpHandle = GLES30.glGetUniformLocation(programId, "u_MVPMatrix");
		textureHandle = GLES30.glGetUniformLocation(programId, "u_Texture");
		colorHandle = GLES30.glGetUniformLocation(programId, "u_Color");
	}

	public void setViewMatrix(float[] viewMatrix) {
		// Stored by reference, so later changes the owner makes to the array show up in the next
		// draw.
		this.viewMatrix = viewMatrix;
	}

	public void setProjectionMatrix(float[] projectionMatrix) {
		this.projectionMatrix = projectionMatrix;
	}

	/** The owner's model matrix; the quads are placed in world coordinates and do not apply it. */
	public void setModelMatrix(float[] modelMatrix) {
		// billboard and drawQuad use only the view and projection matrices.
		this.modelMatrix = modelMatrix;
	}

	/**
	 * Draws the label texture of a body (512 x 64, so eight times wider than high) just above the
	 * body's disc, tinted by (red, green, blue) and faded by alpha.
	 */
	public void drawLabel(String name, float x, float y, float z, float radius, float distance,
			float[] cameraPosition, float scale, int texture, float rotation,
			float red, float green, float blue, float alpha) {
		// A fully faded label or a texture id of 0, which loadTexture returns on failure, draws
		// nothing.
		if (alpha <= 0f || texture == 0) {
			return;
		}
		// The height grows with distance, so the label keeps its size on screen. At distance 10 it
		// is 0.3, and the half sizes passed below are 1.2 wide and 0.15 high. The centre moves up
		// by radius + 0.15, so the bottom edge sits at radius.
		float height = Math.max(distance, 1e-6f) * LABEL_SIZE;
		// The label's lower edge sits on the top of the disc.
		billboard(x, y, z, 0f, radius + height / 2, height * 4, height / 2, rotation);
		drawQuad(texture, red, green, blue, alpha);
	}

	/**
	 * Draws a square sprite centred on (x, y, z), at least as large as the body's radius, with a
	 * size on screen that stays the same at any distance (times scale).
	 */
	public void draw(float x, float y, float z, float radius, float distance, float[] cameraPosition,
			float scale, int texture, float rotation, float red, float green, float blue, float alpha) {
		if (alpha <= 0f || texture == 0) {
			return;
		}
		// At distance 100 and scale 2 the half size is 2; a body with a radius larger than that
		// gets its radius instead. The distance floor stops a camera at the point from collapsing
		// the sprite to zero.
		float half = Math.max(radius, Math.max(distance, 1e-6f) * SPRITE_SIZE * scale);
		billboard(x, y, z, 0f, 0f, half, half, rotation);
		drawQuad(texture, red, green, blue, alpha);
	}

	/**
	 * Writes the four corners of a quad facing the camera: the camera's right and up axes are the
	 * first two rows of the view matrix.
	 */
	private void billboard(float x, float y, float z, float offsetRight, float offsetUp,
			float halfWidth, float halfHeight, float rotationDegrees) {
		float[] v = viewMatrix;
		// In a column-major view matrix the first row holds the camera's right axis in world space
		// and the second row its up axis.
		float rx = v[0], ry = v[4], rz = v[8];
		float ux = v[1], uy = v[5], uz = v[9];
		// Turns the right and up axes together within the screen plane; at 90 degrees, right
		// becomes up and up becomes left.
		if (rotationDegrees != 0f) {
			double a = Math.toRadians(rotationDegrees);
			float c = (float) Math.cos(a), s = (float) Math.sin(a);
			float nrx = c * rx + s * ux, nry = c * ry + s * uy, nrz = c * rz + s * uz;
			ux = -s * rx + c * ux; uy = -s * ry + c * uy; uz = -s * rz + c * uz;
			rx = nrx; ry = nry; rz = nrz;
		}
		// The offsets are applied along the turned axes, so a label stays above the body in the
		// rotated frame.
		float cx = x + rx * offsetRight + ux * offsetUp;
		float cy = y + ry * offsetRight + uy * offsetUp;
		float cz = z + rz * offsetRight + uz * offsetUp;
		int i = 0;
		for (int corner = 0; corner < 4; corner++) {
			// Even corners are on the left and the first two are at the bottom, which matches the
			// texture coordinate order set in the constructor.
			float sr = (corner % 2 == 0) ? -halfWidth : halfWidth;
			float su = (corner < 2) ? -halfHeight : halfHeight;
			corners[i++] = cx + rx * sr + ux * su;
			corners[i++] = cy + ry * sr + uy * su;
			corners[i++] = cz + rz * sr + uz * su;
		}
		cornerBuffer.put(corners).position(0);
	}

	private void drawQuad(int texture, float red, float green, float blue, float alpha) {
		GLES30.glUseProgram(getProgramId());
		GLES30.glEnable(GLES30.GL_BLEND);
		// Source times alpha is added to what is already there. With depth writes off, a glow
		// never hides geometry drawn after it.
		GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE);
		GLES30.glDepthMask(false);
		// Culling is off so the quad shows whichever way its winding faces; drawQuad leaves it off
		// when it returns.
		GLES30.glDisable(GLES30.GL_CULL_FACE);

		// The corners are already in world coordinates, so the matrix is projection times view,
		// with no model matrix.
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		GLES30.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
		color[0] = red;
		color[1] = green;
		color[2] = blue;
		color[3] = alpha;
		GLES30.glUniform4fv(colorHandle, 1, color, 0);
		GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
		GLES30.glUniform1i(textureHandle, 0);

		cornerBuffer.position(0);
		GLES30.glVertexAttribPointer(positionHandle, 3, GLES30.GL_FLOAT, false, 0, cornerBuffer);
		GLES30.glEnableVertexAttribArray(positionHandle);
		texCoordBuffer.position(0);
		GLES30.glVertexAttribPointer(texCoordHandle, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
		GLES30.glEnableVertexAttribArray(texCoordHandle);
		GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

		GLES30.glDisableVertexAttribArray(positionHandle);
		GLES30.glDisableVertexAttribArray(texCoordHandle);
		GLES30.glDepthMask(true);
		GLES30.glDisable(GLES30.GL_BLEND);
	}

	/** Uploads a drawable as a linearly filtered texture and returns its id (0 on failure). */
	public static int loadTexture(Context context, int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the bitmap at its stored pixel size.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		if (bitmap == null) {
			return 0;
		}
		int texture = createTexture(bitmap);
		// texImage2D has copied the pixels into GL, so the bitmap can be released at once.
		bitmap.recycle();
		return texture;
	}

	/** Uploads a bitmap as a linearly filtered, edge-clamped texture and returns its id. */
	public static int createTexture(Bitmap bitmap) {
		final int[] ids = new int[1];
		GLES30.glGenTextures(1, ids, 0);
		// A texture name of 0 means none was generated, and the draw methods skip an id of 0.
		if (ids[0] == 0) {
			return 0;
		}
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, ids[0]);
		// No mipmaps are generated, so the minifying filter has to be a non-mipmap one such as
		// linear.
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
		return ids[0];
	}

	private static FloatBuffer allocate(int floats) {
		// GL vertex pointers need direct buffers in native byte order, at 4 bytes per float.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
