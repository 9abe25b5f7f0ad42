/*
 * Builds a sphere as one GL_TRIANGLE_STRIP and draws it with OpenGL ES 3.0. buildMesh fills the
 * vertex, texture-coordinate and normal arrays ring by ring from the south pole upward, copies
 * them into direct buffers and uploads the optional texture, so it needs a current GL context.
 * initHandles must run with the shader program before draw. draw reads those handles, the buffers,
 * and the view, projection and model matrices passed in through the setters. The setters keep the
 * caller's arrays, so later changes to them show up in the next draw.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Builds a triangle-strip sphere mesh of rings (latitude) and segments (longitude); the polar
 * (y) axis is scaled by flattening, the polar to equatorial radius.
 */
public class SphereMesh {
	protected static float whiteColor[] = { 1.0f, 1.0f, 1.0f, 1.0f };
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private FloatBuffer normalBuffer;
	/**
	 * Both stay -1 until initHandles runs; draw binds normals only while normalHandle is not
	 * negative.
	 */
	private int normalHandle = -1;
	private int lightPosHandle = -1;
	private float[] viewProjectionMatrix = new float[16];
	private float[] normalMatrix = new float[16];
	private float texCoords[] = null;
	private float texCoordsAlt[];
	private float radius;
	private boolean cullBack = true;
	/**
	 * Multiplies every normal in buildMesh: 1 leaves them pointing away from the centre, -1 turns
	 * them inward.
	 */
	private int faceSign = 1;
	private int cullFace = GLES30.GL_BACK;
	private int rings;
	private int segments;
	/**
	 * Starts null, so setViewMatrix must be called before draw, which reads its translation and
	 * multiplies with it.
	 */
	private float viewMatrix[];
	private int mvpHandle, textureHandle, positionHandle,
			texCoordHandle, colorHandle, mvHandle;
	private float[] projectionMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	/**
	 * Sent as u_Color on every draw; setColor replaces it with the caller's array.
	 */
	private float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float flattening;
	private float alpha = 1.0f;
	/**
	 * Bitmap uploaded by loadTexture; when it is null no GL texture name is created.
	 */
	private Bitmap texture;

	/**
	 * Uses the handles from initHandles, so the program they came from must be the one in use.
	 */
	public void draw(int program) {
		GLES30.glUniform4fv(colorHandle, 1, color, 0);
		// Face culling is off for this draw whatever cullBack was set to.
		GLES30.glDisable(GLES30.GL_CULL_FACE);
		// texCoords is null only before buildMesh; if no texture was ever loaded, textureIds[0] is
		// still 0, which binds GL's default texture.
		if (texCoords != null) {
			// choose texture unit 0
			GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
			// bind the texture to the current unit
			GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);
			// Set the sampler texture unit to our texture unit
			GLES30.glUniform1i(textureHandle, 0);
		}
		// buildMesh must have run first; vertexBuffer and texCoordBuffer are dereferenced without
		// a check.
		vertexBuffer.position(0);
		// Three floats per vertex with stride 0, matching the tightly packed x, y, z written by
		// buildMesh.
		GLES30.glVertexAttribPointer(positionHandle, 3, GLES30.GL_FLOAT, false,
				0, vertexBuffer);
		GLES30.glEnableVertexAttribArray(positionHandle);
		texCoordBuffer.position(0);
		GLES30.glVertexAttribPointer(texCoordHandle, 2, GLES30.GL_FLOAT,
				false, 0, texCoordBuffer);
		GLES30.glEnableVertexAttribArray(texCoordHandle);
		if (normalHandle >= 0) {
			normalBuffer.position(0);
			GLES30.glVertexAttribPointer(normalHandle, 3, GLES30.GL_FLOAT, false, 0, normalBuffer);
			GLES30.glEnableVertexAttribArray(normalHandle);
		}
		// The Sun sits at the scene origin, so its place in eye space is the view matrix's
		// translation column.
		GLES30.glUniform3f(lightPosHandle, viewMatrix[12], viewMatrix[13], viewMatrix[14]);
		// Same buffer reuse as the line renderer: MV is uploaded before mvpMatrix is replaced by
		// projection*MV.
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES30.glUniformMatrix4fv(mvHandle, 1, false, this.mvpMatrix, 0);
		// create new modelviewprojection
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
		GLES30.glUniformMatrix4fv(mvpHandle, 1, false, this.mvpMatrix, 0);

		// 2*segments*rings+2 vertices; for 100 rings and 100 segments that is 20002 of the
		// 20200 stored, which covers every ring written by buildMesh.
		int vertexCount = ((segments + 0) * 2) * rings + 2;
		GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);
		GLES30.glDisable(GLES30.GL_CULL_FACE);
		// The attribute arrays are switched off again, so whatever is drawn next with these
		// locations does not read this mesh's buffers.
		GLES30.glDisableVertexAttribArray(positionHandle);
		GLES30.glDisableVertexAttribArray(texCoordHandle);
		if (normalHandle >= 0) {
			GLES30.glDisableVertexAttribArray(normalHandle);
		}
	}

	/**
	 * The handles from initHandles, not the argument, decide which program's inputs are set.
	 */
	public void draw() {
		draw(0);
	}

	/** Builds the mesh with the first of the given textures (none when textures is null). */
	public void buildMesh(int rings, int segments, float radius, float flattening, boolean cullBack, Bitmap[] textures) {
		// An empty textures array throws ArrayIndexOutOfBoundsException; no context is passed on.
		buildMesh(rings, segments, radius, flattening, cullBack, null, textures == null ? null : textures[0]);
	}

	public float getRadius() {
		return radius;
	}

	public void setViewProjectionMatrix(float[] viewProjectionMatrix) {
		this.viewProjectionMatrix = viewProjectionMatrix;
	}

	public void setNormalMatrix(float[] normalMatrix) {
		this.normalMatrix = normalMatrix;
	}

	float[] quadTexCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f,
			1.0f, 0.0f, };

	/**
	 * The texture upload comes first. Each ring gets room for segments*2+2 vertices: segments*2
	 * strip pairs plus two closing copies.
	 */
	public void buildMesh(int rings, int segments, float radius, float flattening, boolean cullBack, Context context, Bitmap texture) {
		this.texture = texture;
		loadTexture();
		// alpha is 1.0 here, so the radius is used unchanged.
		this.radius = this.alpha*radius;
		this.rings = rings;
		this.segments = segments;
		this.flattening = flattening;
		this.cullBack = cullBack;
		int positionDataSize = 3;
		// Only switches to front-face culling; a later call with cullBack true does not switch
		// back.
		if (!cullBack) {
			faceSign = -1;
			cullFace = GLES30.GL_FRONT;
		}

		this.rings = rings;
		this.segments = segments;

		// First, build the data for the vertex buffer
		float vertices[] = new float[((segments + 0) * 2 + 2) * rings * positionDataSize];
		texCoords = new float[((segments + 0) * 2 + 2) * rings * 2];
		// Refers to the same array as texCoords; it is not a copy.
		texCoordsAlt = texCoords;

		int vertexDataCounter = 0;
		int texDataCounter=0;
		for (int r = 0; r < rings; r++) {
			double offset=0.0000000000;
			float theta = r + 0 + 0;
			// phi runs from -0.5 at r = 0 up to 0.5 - 1/rings, so phi2 is the latitude from -PI/2
			// upward. With 4 rings, ring 0 spans -PI/2 to -PI/4, and the last ring ends at phi21 =
			// PI/2.
			float phi = (1.0f / rings) * theta - 0.5f;
			double phi2 = Math.PI * phi; 
			// textureY = r/rings runs from 0 upward; textureY1 = (r+1)/rings reaches 1 on the last
			// ring.
			double textureY=(r+offset)*1.0/(rings+offset*0);
			int r1=r+1;
			float theta1 = r1 + 0 + 0;
			float phi1 = (1.0f / rings) * theta1 - 0.5f;
			double phi21 = Math.PI * phi1; 
			double textureY1=(r+1.00000000000)*1.0/(rings+offset*0);
			// At r = 0, phi2 = -PI/2 gives startZ = 0 and startXY = -1, so every lower vertex of
			// the first ring sits at the south pole, y = -radius*flattening.
			double startZ = Math.cos(phi2);
			double startXY = Math.sin(phi2);
			double endZ = Math.cos(phi21);
			double endXY = Math.sin(phi21);
			for (int s = 0; s < segments; s++) {
				// Dividing by segments-1 makes s = segments-1 land on 2*PI, so the last column
				// repeats the first; segments must be at least 2.
				double angle = (s + offset) *  2f * Math.PI * (1.0f / (segments - 1));
				// With segments = 5 the angles are 0, PI/2, PI, 3PI/2 and 2PI.
				double cosTheta = Math.cos(angle);
				double sinTheta = Math.sin(angle);
				// cos of the latitude gives the horizontal radius, sin the height along the polar axis
				vertices[vertexDataCounter + 0] = (float) (this.radius * startZ*cosTheta);
				vertices[vertexDataCounter + 1] = (float) (this.radius * flattening * startXY);
				vertices[vertexDataCounter + 2] = (float) (this.radius * (startZ*sinTheta));
				// The second vertex of each pair lies on ring r+1; alternating lower and upper
				// vertices lets the strip form the band's triangles.
				vertices[vertexDataCounter + 3] = (float) (this.radius * endZ*cosTheta);
				vertices[vertexDataCounter + 4] = (float) (this.radius * flattening * endXY);
				vertices[vertexDataCounter + 5] = (float) (this.radius * (endZ*sinTheta));
				if (texCoords != null) {
					// u runs from 1 down to 0 across the segments and v = 1 - ring/rings, so the
					// texture is mirrored relative to the angle.
					float x = 1.0f - s * (1f / (float) ((segments - 1)));
					texCoords[texDataCounter + 0] = x;
					float y = 1.0f - 1.0f / ((rings)) * theta;
					texCoords[texDataCounter + 1] = y;
					x = 1.0f - s * (1f / (float) (segments-1));
					texCoords[texDataCounter + 2] = x;
					y = 1.0f - 1.0f / ((rings)) * theta1;
					texCoords[texDataCounter + 3] = y;
				}
				// 6 floats are two vertices per segment; 4 texture floats are their two (u, v)
				// pairs.
				vertexDataCounter += 6;
				if (texCoords != null) {
					texDataCounter += 4;
				}
			}
			// repeat the last vertex to close the ring's strip
			vertices[vertexDataCounter +3+ 0] = vertices[vertexDataCounter + 0 - 3]; 
			// The copies are written at the current counter, which is not advanced. The next
			// ring's first pair therefore starts at the same place, and the copies remain in the
			// array only after the last ring.
			vertices[vertexDataCounter + 0 + 0] = vertices[vertexDataCounter + 0 - 3];  
			vertices[vertexDataCounter +3+ 1] = vertices[vertexDataCounter + 1 - 3];  
			vertices[vertexDataCounter + 1 + 0] = vertices[vertexDataCounter + 1 - 3];  
			vertices[vertexDataCounter +3+ 2] = vertices[vertexDataCounter + 2 - 3];   
			vertices[vertexDataCounter + 2 + 0] = vertices[vertexDataCounter + 2 - 3]; 
			if (texCoords != null) {
				texCoords[texDataCounter+2 + 0] = texCoords[texDataCounter - 2];
				texCoords[texDataCounter+0 + 0] = texCoords[texDataCounter- 2];
				texCoords[texDataCounter+3 + 0] = texCoords[texDataCounter - 1];
				texCoords[texDataCounter+1 + 0] = texCoords[texDataCounter - 1];
			}
		}
		vertexBuffer = toFloatBuffer(vertices);
		// Outward normals: each vertex's direction from the centre (inward when cullBack is off).
		float[] normals = new float[vertices.length];
		// The i + 2 bound stops the loop before a partial triple.
		for (int i = 0; i + 2 < vertices.length; i += 3) {
			float length = Matrix.length(vertices[i], vertices[i + 1], vertices[i + 2]);
			// A vertex at the centre gets a zero normal instead of dividing by zero. For radius 2
			// and vertex (0, -2, 0), length 2 gives f = 0.5 and normal (0, -1, 0), or (0, 1, 0)
			// with faceSign -1.
			float f = length > 0 ? faceSign / length : 0f;
			normals[i] = vertices[i] * f;
			normals[i + 1] = vertices[i + 1] * f;
			normals[i + 2] = vertices[i + 2] * f;
		}
		normalBuffer = toFloatBuffer(normals);
		// texCoords is always allocated by this point, so texCoordBuffer is rebuilt with every
		// mesh.
		if (texCoords != null) {
			texCoordBuffer = toFloatBuffer(texCoords);
		}

	}

	/**
	 * Must run with a linked program before draw. Names the shader lacks come back as -1, and GL
	 * ignores uniform calls made with -1.
	 */
	public void initHandles(int program) {
		mvpHandle = GLES30.glGetUniformLocation(program, "u_MVPMatrix");
		mvHandle = GLES30.glGetUniformLocation(program, "u_MVMatrix");
		textureHandle = GLES30.glGetUniformLocation(program, "u_Texture");
		positionHandle = GLES30.glGetAttribLocation(program, "a_Position");
		texCoordHandle = GLES30.glGetAttribLocation(program, "a_TexCoordinate");
		colorHandle = GLES30.glGetUniformLocation(program, "u_Color");
		normalHandle = GLES30.glGetAttribLocation(program, "a_Normal");
		lightPosHandle = GLES30.glGetUniformLocation(program, "u_LightPos");
	}

	/**
	 * Starts as all zeros, so setModelMatrix must be called before draw.
	 */
	private float modelMatrix[] = new float[16];

	public void setColor(float[] color) {
		this.color = color;
	}

	public void setModelMatrix(float[] modelMatrix) {
		this.modelMatrix = modelMatrix;
	}

	private final int textureIds[] = new int[1]; // texture id (name)

	/**
	 * Uploads texture under a new GL name stored in textureIds[0]; each call with a bitmap
	 * generates another name.
	 */
	private void loadTexture() {
		// Generate one unique texture id (name) using the textureIds array
		// as storage
		if (texture==null) return;
		// glGenTextures yields 0 when no GL context is current, so this must run on the GL thread.
		GLES30.glGenTextures(1, textureIds, 0);
		if (textureIds[0] == 0)
			throw new RuntimeException("Error generating texture name.");
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		// Tell OpenGL that textureIds[0] is a 2D texture
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);
		// Linear filtering both ways; no wrap mode is set, so GL's default GL_REPEAT applies.
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

		// Level 0 only; the LINEAR min filter needs no mipmaps.
		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, texture, 0);

	}

	private static FloatBuffer toFloatBuffer(float[] values)
	{
		// Direct, native-order storage at 4 bytes per float, which glVertexAttribPointer needs in
		// order to read outside the Java heap. The position is reset so reads start at the first
		// value.
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer out = buffer.asFloatBuffer();
		out.put(values);
		out.position(0);
		return out;
	}

	/**
	 * Keeps the caller's array; draw multiplies it after the view and model matrices.
	 */
	public void setProjectionMatrix(float[] projectionMatrix) {
		this.projectionMatrix = projectionMatrix;
	}
	public void setViewMatrix(float[] viewMatrix) {
		this.viewMatrix = viewMatrix;
	}
}
