/*
 * Returns a line-drawing marker renderer for a fixed grid, otherwise a no-op renderer.
 */
package com.sollazo.skyview;

/**
 * Factory for marker renderers.
 */
public class MarkerRendererFactory {
    public static MarkerRenderer create(boolean fixedGridState) {
        return fixedGridState ? new LineMarkerRenderer() : new MarkerRenderer();
    }
}
