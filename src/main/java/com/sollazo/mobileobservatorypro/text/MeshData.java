/*
 * Holds the float arrays of one text mesh: vertex positions, texture coordinates, and optionally
 * indices and per-vertex position, magnitude and diameter. Which arrays are null depends on the
 * constructor used, so callers must check getters for null. Arrays are stored as given, not
 * copied, so later changes by the caller show through the getters.
 */
package com.sollazo.mobileobservatorypro.text;

public final class MeshData
{
	private final float[] vertexPositions;
	private final float[] textureCoords;
	private final float[] indices;
	private final float[] positions;
	private final float[] mags;
	private final float[] diameters;

	/**
	 * Plain form: indices are set, while positions, mags and diameters stay null.
	 */
	public MeshData(float[] vertexPositions, float[] textureCoords, float[] indices) {
		this.vertexPositions = vertexPositions;
		this.textureCoords = textureCoords;
		this.indices = indices;
		this.positions = null;
		this.mags = null;
		this.diameters = null;
	}

	/**
	 * Per-vertex form without indices, so getIndices returns null for meshes built here.
	 */
	public MeshData(float[] vertexPositions, float[] textureCoords, float[] positions, float[] mags, float[] diameters) {
		this.vertexPositions = vertexPositions;
		this.textureCoords = textureCoords;
		this.positions = positions;
		this.mags = mags;
		this.diameters = diameters;
		this.indices = null;
	}

	/**
	 * Label form built by FontFile: both the per-vertex label position, magnitude and size and
	 * the per-vertex label index are set.
	 */
	public MeshData(float[] vertexPositions, float[] textureCoords, float[] positions, float[] mags, float[] diameters, float[] indices) {
		this.vertexPositions = vertexPositions;
		this.textureCoords = textureCoords;
		this.positions = positions;
		this.mags = mags;
		this.diameters = diameters;
		this.indices = indices;
	}

	public final float[] getDiameters() {
		return this.diameters;
	}

	public final float[] getIndices() {
		return this.indices;
	}

	public final float[] getMags() {
		return this.mags;
	}

	public final float[] getPositions() {
		return this.positions;
	}

	public final float[] getTextureCoords() {
		return this.textureCoords;
	}

	/**
	 * Positions hold two floats per vertex, so 12 floats give 6 vertices; an odd length rounds
	 * down.
	 */
	public final int getVertexCount() {
		return this.vertexPositions.length / 2;
	}

	public final float[] getVertexPositions() {
		return this.vertexPositions;
	}
}
