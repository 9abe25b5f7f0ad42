package com.sollazo.mobileobservatorypro.skyviewopengl;

import kotlin.jvm.internal.Intrinsics;

/**
 * Splits a raw float array of vertex data into separate arrays per property
 * (x, y coordinates, vertex kind, flags). The data is organized in sets of
 * 4 values per vertex.
 */
public final class PlanetVertexData {
	/**
	 * Number of vertices in the data set.
	 * Calculated as the length of the input array divided by 4.
	 */
	private final int vertexCount;

	/**
	 * Array of X coordinates for each vertex.
	 */
	private final float[] xCoords;

	/**
	 * Array of Y coordinates for each vertex.
	 */
	private final float[] yCoords;

	/**
	 * Array of vertex kind identifiers.
	 */
	private final int[] kinds;

	/**
	 * Array of flags for each vertex.
	 */
	private final int[] flags;

	/**
	 * Creates a new vertex data object from a float array.
	 *
	 * @param floatArray Array containing the vertex data in the format:
	 *                   [x, y, kind, flags] repeated for each vertex
	 */

	public PlanetVertexData(float[] floatArray) {
		Intrinsics.checkNotNullParameter(floatArray, "floatArray");
		// Integer division drops trailing values that do not make up a full group of 4. For
		// example, a length of 10 gives 2 vertices.
		this.vertexCount = floatArray.length / 4;
		this.xCoords = new float[this.vertexCount];
		this.yCoords = new float[this.vertexCount];
		this.kinds = new int[this.vertexCount];
		this.flags = new int[this.vertexCount];

		for (int i = 0; i < this.vertexCount; ++i) {
			int baseIndex = i * 4;
			this.xCoords[i] = floatArray[baseIndex];
			this.yCoords[i] = floatArray[baseIndex + 1];
			// The casts to int truncate toward zero, so 2.9 becomes 2 and -1.5 becomes -1.
			this.kinds[i] = (int) floatArray[baseIndex + 2];
			this.flags[i] = (int) floatArray[baseIndex + 3];
		}

	}

	/**
	 * Gets the array of flags for all vertices.
	 *
	 * @return Array of flags
	 */
	public final int[] getFlags() {
		// The internal array is returned directly, so a caller that changes it changes this
		// object.
		return this.flags;
	}

	/**
	 * Gets the array of Y coordinates for all vertices.
	 *
	 * @return Array of Y coordinates
	 */

	public final float[] getYCoords() {
		return this.yCoords;
	}

	/**
	 * Gets the array of X coordinates for all vertices.
	 *
	 * @return Array of X coordinates
	 */

	public final float[] getXCoords() {
		return this.xCoords;
	}

	/**
	 * Gets the number of vertices in the data set.
	 *
	 * @return Vertex count
	 */

	public final int getVertexCount() {
		return this.vertexCount;
	}

	/**
	 * Gets the array of vertex kind identifiers for all vertices.
	 *
	 * @return Array of vertex kinds
	 */

	public final int[] getKinds() {
		return this.kinds;
	}
}
