/*
 * Builds a latitude-longitude sphere as one triangle strip for OpenGL ES 1.x and draws it with
 * normals and an optional bitmap texture. generate must run before draw. It uploads the bitmap as
 * a texture, fills the vertex, normal and texture-coordinate buffers, and picks the culled face
 * and normal sign from the outward flag. draw then reads those buffers and the texture handle.
 * deleteTexture frees the handle that generate created.
 */
package com.sollazo.mobileobservatorypro.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SphereMesh {

	private FloatBuffer texCoordBuffer;
	private FloatBuffer vertexBuffer;
	private FloatBuffer pointSizeBuffer;
	private FloatBuffer positionBuffer;
	private FloatBuffer normalBuffer;
	private float radius;
	private int rows;
	private int columns;
	private float oblateness;
	private boolean outward = true; // Generate outward facing normals (for a planet) or
								// inward facing (for the sky)
	private int normalSign = 1;
	/**
	 * The face culled in draw is GL_BACK for an outward sphere and GL_FRONT for an inward one, so
	 * faces seen from inside stay visible.
	 */
	private int cullFace = GL10.GL_BACK;
	private float sizeFactor = 1f;
	private Bitmap bitmap;
	private float[] texCoordBacking;
	private float[] texCoords = null;

	private void loadTexture(GL10 gl, Context context) {
		// Without a bitmap no texture name is generated, and textureHandles[0] keeps its initial
		// 0.
		if (bitmap == null)
			return;
		gl.glGenTextures(1, textureHandles, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandles[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
	}

	float[] quadTexCoords = { 0f, 1f, 1f, 1f, 0f, 0f, 1f,0f };
	private final int[] textureHandles = new int[1];
	protected static float[] whiteColor = { 1f, 1f, 1f, 1f };

	/**
	 * Copies the array into a direct, native-order buffer of 4 bytes per float, then rewinds it to
	 * position 0 so GL reads from the first element.
	 */
	private static FloatBuffer toFloatBuffer(float[] array) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(array.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = vbb.asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	public void deleteTexture(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDeleteTextures(1, textureHandles, 0);
	}

	public void draw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(cullFace);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		// texCoords stays null until generate has run, so texturing is set up only after
		// generation.
		if (texCoords != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandles[0]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		}

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		// The vertex count is 2 + 2*(columns+1)*(rows-1); for example, with rows 4 and columns 10
		// that is 2 + 22*3 = 68.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 2 + ((columns + 1) * 2)
				* (rows - 1));

		// Only the texture-coordinate array is turned off here; the vertex and normal arrays,
		// culling and 2D texturing stay enabled for whatever is drawn next.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public float getRadius() {
		return radius;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public FloatBuffer getTexCoordBuffer() {
		return texCoordBuffer;
	}

	/**
	 * Returns the live handle array, not a copy.
	 */
	public int[] getTextureHandles() {
		return textureHandles;
	}
	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}
	
	/**
	 * @param rows
	 *            Rows in the sphere mesh, providing vertical resolution.
	 * @param cols
	 *            Columns in the sphere mesh, providing horizontal resolution.
	 * @param radius
	 *            Radius of the sphere.
	 */
	public void generate(int rows, int cols, float radius, float oblateness,
			boolean outward, GL10 gl, Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		loadTexture(gl, context);

		this.radius = radius * sizeFactor;
		this.rows = rows;
		this.columns = cols;
		this.oblateness = oblateness;
		this.outward = outward;
		if (outward == false) {
			normalSign = -1;
			cullFace = GL10.GL_FRONT;
		}
		this.rows = rows;
		this.columns = cols;

		// Space for rows*(2*cols+2) vertices: two per column in each row, plus two extra per row.
		float[] vertexData = new float[3 * ((2 + cols * 2) * (rows))];
		float[] normalData = new float[vertexData.length];
		texCoordBacking = new float[2 * ((2 + cols * 2) * (rows))];
		texCoords = texCoordBacking;
		int k = 0;
		int kn = 0;
		int ktc = 0;
		for (int i = 0; i < this.rows; i++) {
			// Latitude runs from -pi/2 at the bottom of row 0 to +pi/2 at the top of the last row;
			// with rows 4, row 0 spans -pi/2 to -pi/4.
			float v0 = (float) 1 / this.rows * (i + 0) - 0.5f;
			double lat0 = Math.PI * v0;
			float v1 = (float) 1 / this.rows * (i + 1) - 0.5f;
			double lat1 = Math.PI * v1;

			double cosLat0 = Math.cos(lat0);
			double cosLat1 = Math.cos(lat1);
			double sinLat0 = Math.sin(lat0);
			double sinLat1 = Math.sin(lat1);

			for (int j = 0; j < cols; j++) {

				// Longitude steps by 2*pi/(cols-1), so the last column lands on 2*pi and repeats
				// the first column's position, closing the seam. cols must be at least 2; with 1
				// the step is not finite.
				double lng = j * (Math.PI * 2) * ((float) 1 / (cols - 1));
				double cosLng = Math.cos(lng);
				double sinLng = Math.sin(lng);

				// Vertex
				vertexData[k + 0] = (float) (this.radius * cosLat0 * cosLng);
				// Only the vertical coordinate is scaled by oblateness; the normals below stay
				// those of a round sphere.
				vertexData[k + 1] = (float) (this.radius * (sinLat0
						* oblateness));
				vertexData[k + 2] = (float) (this.radius * (cosLat0 * sinLng));
				vertexData[k + 3] = (float) (this.radius * cosLat1 * cosLng);
				vertexData[k + 4] = (float) (this.radius * (oblateness
						* sinLat1));
				vertexData[k + 5] = (float) (this.radius * (cosLat1 * sinLng));

				// Normals
				normalData[kn + 0] = (float) (normalSign * (cosLat0 * cosLng));
				normalData[kn + 1] = (float) (normalSign * sinLat0);
				normalData[kn + 2] = (float) (normalSign * cosLat0 * sinLng);
				normalData[kn + 3] = (float) (normalSign * cosLat1 * cosLng);
				normalData[kn + 4] = (float) (normalSign * sinLat1);
				normalData[kn + 5] = (float) (normalSign * cosLat1 * sinLng);

				// Texture coordinates
				if (texCoords != null) {
					// u falls from 1 at the first column to 0 at the last. v falls from 1 at
					// latitude -pi/2 to 0 at +pi/2.
					texCoords[ktc + 0] = 1 - (float) 1 / (cols - 1) * j;
					texCoords[ktc + 1] = 1 - (float) 1 / (this.rows) * (0 + i);
					texCoords[ktc + 2] = 1 - (float) 1 / (cols - 1) * j;
					texCoords[ktc + 3] = 1 - (float) 1 / (this.rows) * (1 + i);
				}

				k += 3 * 2;
				kn += 3 * 2;
				if (texCoords != null)
					ktc += 2 * 2;
			}

			// Degenerate vertices
			vertexData[k + 0] = vertexData[k - 3];
			vertexData[k + 3] = vertexData[k - 3];
			vertexData[k + 1] = vertexData[k - 2];
			vertexData[k + 4] = vertexData[k - 2];
			vertexData[k + 2] = vertexData[k - 1];
			vertexData[k + 5] = vertexData[k - 1];
			normalData[kn + 0] = normalData[kn - 3];
			normalData[kn + 3] = normalData[kn - 3];
			normalData[kn + 1] = normalData[kn - 2];
			normalData[kn + 4] = normalData[kn - 2];
			normalData[kn + 2] = normalData[kn - 1];
			normalData[kn + 5] = normalData[kn - 1];
			if (texCoords != null) {
				texCoords[ktc + 0] = texCoords[ktc - 2];
				texCoords[ktc + 2] = texCoords[ktc - 2];
				texCoords[ktc + 1] = texCoords[ktc - 1];
				texCoords[ktc + 3] = texCoords[ktc - 1];
			}
		}

		vertexBuffer = toFloatBuffer(vertexData);
		normalBuffer = toFloatBuffer(normalData);

		{
			float x = 0f;
			float y = 0f;
			float z = this.radius * 2;
			float[] pF = { x, y, z };
			float size = 200;
			float[] pSF = { size };

			positionBuffer = toFloatBuffer(pF);
			pointSizeBuffer = toFloatBuffer(pSF);

		}
		if (texCoords != null)
			this.texCoordBuffer = toFloatBuffer(texCoords);
	}
}
