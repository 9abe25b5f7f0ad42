/*
 * Draws a symbol as a stroked square outline in a fixed teal accent, rotated about its centre and
 * drawn with the given opacity.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

public class RectangleSymbolDrawer extends SymbolPainter {
	private static final int accentColor = Color.rgb(0, 140, 140);
	@Override
	public void draw(Context context, Canvas canvas, float x, float y, float diameter, float innerRadius, float rotation, Paint paint, boolean noPathEffect, int opacity) {
		paint.setPathEffect(null);
		// The reduced diameter is used as the half side, so diameter 30 gives a square 40 wide
		// centred on x, y.
		diameter /= 1.5f;
		// save and restore keep the rotation from leaking into later drawing on the canvas.
		canvas.save();
		canvas.rotate(rotation, x, y);
		paint.setColor(accentColor);
        paint.setAlpha(opacity);
		paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x-diameter, y-diameter, x+diameter, y+diameter, paint);
        canvas.restore();
	}
}
