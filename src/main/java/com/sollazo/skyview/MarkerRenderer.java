package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The base class for drawing markers. Draws nothing.
 */
public class MarkerRenderer {

    /**
     * Default renderer draws nothing; subclasses decide whether to draw.
     */
    void drawMarker(boolean range, Canvas canvas, float x, float y, float arc, Paint brush) {
        // do nothing.
    }
}
