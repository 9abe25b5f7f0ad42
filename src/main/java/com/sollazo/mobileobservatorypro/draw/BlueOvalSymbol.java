/*
 * Paints a stroked blue ellipse on a canvas, rotated by the given angle about its centre.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

public class BlueOvalSymbol extends SymbolPainter {
    private static final int color = Color.rgb(90, 150, 255);

    @Override
    public void draw(Context context, Canvas canvas, float centerX, float centerY, float majorAxis, float minorAxis, float angle, Paint paint, boolean noPE, int alpha) {
        paint.setPathEffect(null);
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        paint.setColor(color);
        // Alpha is set after the color because setColor replaces the whole ARGB value, and
        // Color.rgb would make it fully opaque.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        // The axes act as half-widths: centre (100, 50), majorAxis 10 and minorAxis 4 give the box
        // 90..110 by 46..54 in the inherited bounds rectangle.
        bounds.set(centerX - majorAxis, centerY - minorAxis, centerX + majorAxis, centerY + minorAxis);
        canvas.drawOval(bounds, paint);
        canvas.restore();
    }
}
