/*
 * Draws a teal outlined circle with four outward tick lines, rotated about the centre by angle.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

/**
 * A symbol drawn as a teal circle with a cross around it.
 */
public class CrossCircleDraw extends SymbolPainter {
    private final static int TEAL_COLOR = Color.rgb(30, 180, 180);

    @Override
    public void draw(Context context, Canvas canvas, float cx, float cy, float radius, float symbolRadius, float angle, Paint paint, boolean highlighted, int alpha) {
        // Clears any dash left on the paint, for example by DashedCircleDraw, so the cross is
        // drawn solid.
        paint.setPathEffect(null);
        final float bigRadius = 2 * radius;
        canvas.save();

        canvas.rotate(angle, cx, cy);
        paint.setColor(TEAL_COLOR);
        // Set after setColor, which also overwrites the alpha.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius - 1, paint);
        // Each tick runs from radius to bigRadius; with radius 8 the circle is drawn at 7 and each
        // tick spans 8 to 16 pixels from the centre.
        canvas.drawLine(cx + radius, cy, cx + bigRadius, cy, paint);
        canvas.drawLine(cx - radius, cy, cx - bigRadius, cy, paint);
        canvas.drawLine(cx, cy + radius, cx, cy + bigRadius, paint);
        canvas.drawLine(cx, cy - radius, cx, cy - bigRadius, paint);

        canvas.restore();
    }
}
