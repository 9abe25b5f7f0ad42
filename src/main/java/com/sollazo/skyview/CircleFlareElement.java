/*
 * Draws a filled circle at 60% of the given radius, but only when drawAtHorizon is true; otherwise
 * it draws nothing.
 */
package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleFlareElement extends FlareElement {
    @Override
    void drawElement(boolean drawAtHorizon, Canvas canvas, float paintX, float paintY, float radius, Paint p){
        if (drawAtHorizon) {
            float shapeRadius = radius * 0.6f;
            canvas.drawCircle(paintX, paintY, shapeRadius, p);
        }
    }
}
