/*
 * Paints a green circle with a cross through its centre on a canvas, rotated by the given angle
 * about that centre.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

public class GreenCrossSymbol extends SymbolPainter {
    private static final int color = Color.rgb(50, 180, 50);

    @Override
    public void draw(Context context, Canvas canvas, float centerX, float centerY, float majorAxis, float minorAxis, float angle, Paint paint, boolean noPE, int alpha) {
        paint.setPathEffect(null);
        // save and restore bracket the rotation so it does not carry over into later drawing on
        // the same canvas.
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        // The radius is one unit short of majorAxis, while each arm runs a full majorAxis from the
        // centre, so the cross ends just past the ring.
        canvas.drawCircle(centerX, centerY, majorAxis - 1.0f, paint);
        canvas.drawLine(centerX - majorAxis, centerY, centerX + majorAxis, centerY, paint);
        canvas.drawLine(centerX, centerY - majorAxis, centerX, centerY + majorAxis, paint);
        canvas.restore();
    }
}
