/*
 * Abstract base that holds per-object rendering settings: identifiers, flags, scale values and the
 * vertex layout, plus the loader reference and the attribute and uniform location maps. The
 * constructor fixes the layout at 3 position, 3 colour and 2 texture floats per vertex. Scale,
 * render scale and buffer count start at 1, and brightness at 0; only scale, buffer count and
 * brightness have setters here.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import java.util.HashMap;

public abstract class SkyObjectRenderer {
    private final int typeId;
    private final int planetId;
    private final boolean animated;
    private final boolean transparent;
    private int group;
    private int level;
    private int selectedIndex;

    public final int getPositionComponents() {
        return positionComponents;
    }

    private final int positionComponents;
    private final int colorComponents;
    private final int texComponents;
    private final int normalComponents;
    private final int indicesPerQuad;
    /**
     * Stride in bytes, not floats; set once in the constructor.
     */
    private final int vertexStride;

    protected final int getBufferCount() {
        return bufferCount;
    }

    protected final void setBufferCount(final int bufferCount) {
        this.bufferCount = bufferCount;
    }

    private final SkyViewRenderer loader;
    /**
     * Created empty for each instance, so instances share no location entries.
     */
    private HashMap<String, Integer> attributeLocations;
    private HashMap<String, Integer> uniformLocations;
    protected final float getScale() {
        return scale;
    }

    protected final void setScale(final float scaleValue) {
        scale = scaleValue;
    }

    private float scale;
    private int bufferCount;
    protected final float getRenderScale() {
        return renderScale;
    }

    private float renderScale;

    public final float getBrightness() {
        return brightness;
    }

    public final void setBrightness(final float b) {
        brightness  = b;
    }

    private final float sizeFactor;
    private float brightness;
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(final int index) {
        selectedIndex = index;
    }

    public final void setLevel(final int lvl) {
        level = lvl;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final int getPlanetId() {
        return planetId;
    }

    public final void setGroup(final int g) {
        group = g;
    }

    public final int getTexComponents() {
        return texComponents;
    }

    public final int getColorComponents() {
        return colorComponents;
    }

    public final boolean isTransparent() {
        return transparent;
    }

    public SkyObjectRenderer(int planetId, int typeId, float sizeFactor, boolean animated, boolean transparent, SkyViewRenderer openGLLoader) {
        super();
        this.typeId = typeId;
        this.planetId = planetId;
        this.sizeFactor = sizeFactor;
        this.animated = animated;
        this.transparent = transparent;
        this.loader = openGLLoader;
        this.attributeLocations = new HashMap<String, Integer>();
        this.uniformLocations = new HashMap<String, Integer>();
        this.scale = 1.0F;
        this.bufferCount = 1;
        this.renderScale = 1.0F;
        this.positionComponents = 3;
        this.colorComponents = 3;
        this.texComponents = 2;
        this.normalComponents = 3;
        // Six indices per quad: two triangles sharing two corners.
        this.indicesPerQuad = 6;
        // (3 + 3 + 2) floats × 4 bytes = 32 bytes per vertex; the normal components are not
        // counted in this stride.
        this.vertexStride = (this.positionComponents + this.colorComponents + this.texComponents) * 4;
    }
}
