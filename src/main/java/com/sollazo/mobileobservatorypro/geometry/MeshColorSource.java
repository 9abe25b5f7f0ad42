package com.sollazo.mobileobservatorypro.geometry;

import android.renderscript.Allocation;

/**
 * Supplies the vertex colours of a sky mesh layer (for example the atmosphere model for the cloud
 * layer): it is given the projected mesh positions once, then fills one colour per vertex and
 * hands out the per-vertex alphas it computed.
 */
public interface MeshColorSource {
    /**
     * Binds the mesh positions (two floats per vertex) the colours are computed for.
     */
    void bindPositions(Allocation positions, int vertexCount);

    /**
     * Writes one ARGB colour per vertex into colors; vertexIndices holds the vertex order of the
     * mesh.
     */
    void fillColors(int[] vertexIndices, int[] colors);

    /**
     * Copies the per-vertex alpha values (four floats per vertex) into alphas.
     */
    void copyAlphas(float[] alphas);
}
