/*
 * Holds the vertex, normal and texture-coordinate arrays built for one sphere mesh, and returns
 * the vertex and texture arrays by reference through getters. equals compares each array with
 * Intrinsics.areEqual, which for arrays falls to Object.equals and so tests identity. hashCode
 * hashes the array contents, so identical arrays always hash alike.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class SphereData {
    private final float[] vertexData;
    private final float[] normalData;
    private final float[] textureData;

    public SphereData(float[] vertexData, float[] normalData, float[] textureData) {
        this.vertexData = vertexData;
        this.normalData = normalData;
        this.textureData = textureData;
    }

    public final float[] getTextureData() {
        return textureData;
    }

    public final float[] getVertexData() {
        return vertexData;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SphereData) {
                SphereData data = (SphereData)other;
                if (Intrinsics.areEqual(this.vertexData, data.vertexData) && Intrinsics.areEqual(this.normalData, data.normalData) && Intrinsics.areEqual(this.textureData, data.textureData)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        float[] vertices = this.vertexData;
        // Combines the three content hashes as ((v * 31) + n) * 31 + t, with a null array counting
        // as 0.
        int result = (vertices != null ? Arrays.hashCode(vertices) : 0) * 31;
        float[] normals = this.normalData;
        result = (result + (normals != null ? Arrays.hashCode(normals) : 0)) * 31;
        float[] textures = this.textureData;
        return result + (textures != null ? Arrays.hashCode(textures) : 0);
    }

    @Override
    public String toString() {
        // The label reads OpenGLSphereData, and every element of all three arrays is printed.
        return "OpenGLSphereData(vertexData=" + Arrays.toString(vertexData) + ", normalData=" + Arrays.toString(normalData) + ", textureData=" + Arrays.toString(textureData) + ")";
    }
}
