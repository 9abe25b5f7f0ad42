package com.sollazo.mobileobservatorypro.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;

/**
 * Draws a small circle with three lines pointing away from it, rotated by the given angle.
 */
public class ArrowSymbolDraw {

    public static void drawSymbol(Canvas canvas, float cx, float cy, float radius, float angle, Paint paint, ObjectCoordinatesManager coordinatesManager) {
        canvas.save();

        canvas.rotate(angle, cx, cy);
        // Sizes are in pixels and do not scale with radius, which goes unused.
        canvas.drawCircle(cx, cy, 10, paint);
        canvas.drawLine(cx - 10, cy, cx - 50, cy, paint);
        // 0.7071 is cos 45 degrees; the line starts on the circle edge at 45 degrees, e.g. (-7.07,
        // -7.07) from the centre.
        canvas.drawLine(cx - 10 * 0.7071f, cy - 10 * 0.7071f, cx - 50 * 0.7071f, cy - 30 * 0.7071f, paint);
        canvas.drawLine(cx - 10 * 0.7071f, cy + 10 * 0.7071f, cx - 50 * 0.7071f, cy + 30 * 0.7071f, paint);

        canvas.restore();
    }
}
