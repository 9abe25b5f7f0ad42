package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a marker as a short horizontal line when the flag is set.
 */
public class LineMarkerRenderer extends MarkerRenderer {

    @Override
    void drawMarker(boolean range, Canvas canvas, float x, float y, float arc, Paint brush) {
        if (range) {
            canvas.drawLine(x - 0.6f * arc, y, x + 0.6f * arc, y, brush);
        }
    }
}
