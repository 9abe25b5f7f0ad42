/*
 * Draws a green dashed circle outline of the given radius around the centre.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

/**
 * A symbol drawn as a dashed green circle.
 */
public class DashedCircleDraw extends SymbolPainter {
    private final static int GREEN_COLOR = Color.rgb(50, 180, 50);
    /**
     * Two units drawn, two units skipped, starting at phase 0.
     */
    private static final DashPathEffect DASH_EFFECT = new DashPathEffect(new float[]{2, 2}, 0);

    @Override
    public void draw(Context context, Canvas canvas, float cx, float cy, float radius, float symbolRadius, float angle, Paint paint, boolean highlighted, int alpha) {
        // The dash effect stays on the paint after drawing; painters that want solid lines, such
        // as CrossCircleDraw, reset it themselves.
        paint.setPathEffect(DASH_EFFECT);
        canvas.save();

        canvas.rotate(angle, cx, cy);
        paint.setColor(GREEN_COLOR);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);

        canvas.restore();
    }
}
