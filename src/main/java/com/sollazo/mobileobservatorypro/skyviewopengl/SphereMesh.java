/*
 * Builds sphere or partial-sphere geometry as strip-ordered vertex, normal and texture arrays for
 * the inherited SkyObjectRenderer state. The constructor stores the angular spans and sets the
 * radius and vertex count on the base class. buildSphereData then walks getPlanetId() latitude
 * bands and getTypeId() longitude steps, writing two vertices per step plus a stitching pair per
 * band. It records the buffer and group counts and wraps the arrays in SphereData. Transparent
 * mode uses a different axis layout.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

public class SphereMesh extends SkyObjectRenderer {
    /**
     * Angular extents in radians; latitude runs from -latitudeSpan/2 to +latitudeSpan/2, and
     * longitude likewise.
     */
    private final float latitudeSpan;
    private final float longitudeSpan;

    public SphereMesh(int sphereSegments, int startIndex, float size, float latitudeSpan, float longitudeSpan,
                      boolean transparentMode, boolean hasTexture, SkyViewRenderer openGLLoader) {
        super(sphereSegments, startIndex, size, transparentMode, hasTexture, openGLLoader);
        this.latitudeSpan = latitudeSpan;
        this.longitudeSpan = longitudeSpan;

        // The radius, kept through setBrightness, is size scaled by getRenderScale; getBrightness
        // later scales every vertex.
        setBrightness(size * getRenderScale());
        setScale(getScale());

        if (!transparentMode) {
            setLevel(-1);
        }

        // Vertex count is two vertices per longitude step plus two stitching vertices, times the
        // band count; 4 steps and 2 bands give (4*2+2)*2 = 20.
        setSelectedIndex((getTypeId() * 2 + 2) * getPlanetId());
    }

    public final SphereData buildSphereData() {
        // Sized in getSelectedIndex() vertices; when getPositionComponents() is 3, the 20-vertex
        // example holds 60 floats, exactly what the loop writes.
        float[] vertexData = new float[getSelectedIndex() * getPositionComponents()];
        float[] normalData = new float[getSelectedIndex() * getPositionComponents()];
        float[] textureData = new float[getSelectedIndex() * getPositionComponents()];

        int offVertexData = 0;
        int offNormalData = 0;
        int offTextureData = 0;

        // i and j are doubles, so the fractions below divide in floating point instead of
        // truncating to 0. With a latitudeSpan of π and 2 bands, the bands cover -π/2 to 0 and 0
        // to π/2.
        for(double i = 0; i < getPlanetId(); ++i) {
            double lat0 = latitudeSpan * ((i + 0.0) / getPlanetId() - 0.5);
            double lat1 = latitudeSpan * ((i + 1.0) / getPlanetId() - 0.5);
            double z0 = Math.cos(lat0);
            double zr0 = Math.sin(lat0);
            double z1 = Math.cos(lat1);
            double zr1 = Math.sin(lat1);

            for(double j = 0.0; j < getTypeId(); ++j) {
                // Both ends are reached: j = 0 gives -longitudeSpan/2 and j = getTypeId() - 1
                // gives +longitudeSpan/2. With getTypeId() equal to 1 the divisor is zero, and
                // 0.0/0.0 gives NaN.
                double lng = longitudeSpan * (j / (getTypeId() - 1.0) - 0.5);
                double x = Math.cos(lng);
                double y = Math.sin(lng);
                // Transparent mode puts the poles on the z axis, negated and stretched by
                // getScale, with the equator in the x-y plane; otherwise y is up and the equator
                // lies in x-z. Each step writes the lat0 vertex, then the lat1 vertex, so a strip
                // zigzags between the band edges.
                if (isTransparent()) {
                    vertexData[offVertexData + 0] = (float)(getBrightness() * (z0 * x));
                    vertexData[offVertexData + 1] = (float)(getBrightness() * (z0 * y));
                    vertexData[offVertexData + 2] = (float)(-getBrightness() * zr0 * getScale());
                    vertexData[offVertexData + 3] = (float)(getBrightness() * (z1 * x));
                    vertexData[offVertexData + 4] = (float)(getBrightness() * (z1 * y));
                    vertexData[offVertexData + 5] = (float)(-getBrightness() * zr1 * getScale());
                    // Normals scale by getRenderScale only, not by the radius held in
                    // getBrightness.
                    normalData[offNormalData + 0] = (float)(getRenderScale() * (z0 * x));
                    normalData[offNormalData + 1] = (float)(getRenderScale() * (z0 * y));
                    normalData[offNormalData + 2] = (float)(-getRenderScale() * zr0 * getScale());
                    normalData[offNormalData + 3] = (float)(getRenderScale() * (z1 * x));
                    normalData[offNormalData + 4] = (float)(getRenderScale() * (z1 * y));
                    normalData[offNormalData + 5] = (float)(-getRenderScale() * zr1 * getScale());
                } else {
                    vertexData[offVertexData + 0] = (float)(getBrightness() * (z0 * y));
                    vertexData[offVertexData + 1] = (float)(getBrightness() * (zr0 * getScale()));
                    vertexData[offVertexData + 2] = (float)(getBrightness() * z0 * x);
                    vertexData[offVertexData + 3] = (float)(getBrightness() * (z1 * y));
                    vertexData[offVertexData + 4] = (float)(getBrightness() * (zr1 * getScale()));
                    vertexData[offVertexData + 5] = (float)(getBrightness() * z1 * x);
                    normalData[offNormalData + 0] = (float)(getRenderScale() * (z0 * y));
                    normalData[offNormalData + 1] = (float)(getRenderScale() * zr0);
                    normalData[offNormalData + 2] = (float)(getRenderScale() * z0 * x);
                    normalData[offNormalData + 3] = (float)(getRenderScale() * z1 * y);
                    normalData[offNormalData + 4] = (float)(getRenderScale() * zr1);
                    normalData[offNormalData + 5] = (float)(getRenderScale() * z1 * x);
                }

                // u falls from 1 at the first step to 0 at the last; v is 1 at latitude
                // -latitudeSpan/2 and falls toward 0 at the top band edge.
                textureData[offTextureData + 0] = (float)(1.0f - j / (getTypeId() - 1.0f));
                textureData[offTextureData + 1] = (float)(1.0 - i / getPlanetId());
                textureData[offTextureData + 2] = (float)(1.0f - j / (getTypeId() - 1.0f));
                textureData[offTextureData + 3] = (float)(1.0 - (i + 1.0) / getPlanetId());
                offVertexData += 6;
                offNormalData += 6;
                offTextureData += 4;
            }

            // Reuse the first vertex at end. This creates degenerate triangles
            // (triangles with no area) that are discarded.
            vertexData[offVertexData + 0] = vertexData[offVertexData - 3];
            // offVertexData - 3 is the band's last written vertex, repeated here as the first
            // stitching vertex.
            vertexData[offVertexData + 1] = vertexData[offVertexData - 2];
            vertexData[offVertexData + 2] = vertexData[offVertexData - 1];
            // offVertexData - getTypeId()*6 is where this band started, so +3 selects its first
            // lat1 vertex; with 4 steps that is 21 floats back.
            vertexData[offVertexData + 3] = vertexData[offVertexData - getTypeId() * 2 * 3 + 3];
            vertexData[offVertexData + 4] = vertexData[offVertexData - getTypeId() * 2 * 3 + 4];
            vertexData[offVertexData + 5] = vertexData[offVertexData - getTypeId() * 2 * 3 + 5];
            normalData[offNormalData + 0] = normalData[offNormalData - 3];
            normalData[offNormalData + 1] = normalData[offNormalData - 2];
            normalData[offNormalData + 2] = normalData[offNormalData - 1];
            normalData[offNormalData + 3] = normalData[offNormalData - getTypeId() * 2 * 3 + 3];
            normalData[offNormalData + 4] = normalData[offNormalData - getTypeId() * 2 * 3 + 4];
            normalData[offNormalData + 5] = normalData[offNormalData - getTypeId() * 2 * 3 + 5];
            // Texture coordinates repeat the same two points at two floats each: the last pair,
            // and the first step's lat1 pair, 4*getTypeId() - 2 floats back.
            textureData[offTextureData + 0] = textureData[offTextureData - 2];
            textureData[offTextureData + 1] = textureData[offTextureData - 1];
            textureData[offTextureData + 2] = textureData[offTextureData - getTypeId() * 2 * 2 + 2];
            textureData[offTextureData + 3] = textureData[offTextureData - getTypeId() * 2 * 2 + 3];
            offVertexData += 6;
            offNormalData += 6;
            offTextureData += 4;
        }

        // The count equals getSelectedIndex() minus 2, which leaves out the last band's stitching
        // pair; the 20-vertex example gives 18.
        setBufferCount((getTypeId() * 2 + 2) * getPlanetId() - 2);
        // Counts vertices at 3 floats each, regardless of getPositionComponents.
        setGroup(vertexData.length / 3);
        return new SphereData(vertexData, normalData, textureData);
    }
}
