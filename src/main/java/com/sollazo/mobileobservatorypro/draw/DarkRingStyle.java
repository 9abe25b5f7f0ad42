/*
 * Strokes one circle of radius symbolSize around the centre in a fixed dark grey at the caller's
 * alpha. The save/restore pair keeps the rotation from carrying over into later drawing on the
 * canvas.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

public class DarkRingStyle extends SymbolPainter {
	private static final int ringColor = Color.rgb(40, 40, 40);

	@Override
	public void draw(Context context, Canvas canvas, float centerX, float centerY, float symbolSize, float textSize, float rotationDegrees, Paint paint, boolean anySelected, int alpha) {
		canvas.save();
		canvas.rotate(rotationDegrees, centerX, centerY);

		// The shared paint keeps this colour, alpha and STROKE style after the call returns.
		paint.setColor(ringColor);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, symbolSize, paint);

		canvas.restore();
	}
}
