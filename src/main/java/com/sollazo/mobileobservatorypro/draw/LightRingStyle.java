/*
 * Draws a grey disc of radius symbolSize around the centre, with a faint fill and a full-alpha
 * outline, and restores the canvas rotation afterwards.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

public class LightRingStyle extends SymbolPainter {
	private static final int ringColor;

	static{
		ringColor = Color.rgb(180, 180, 180);
	}
	@Override
	public void draw(Context context, Canvas canvas, float centerX, float centerY, float symbolSize, float textSize, float rotationDegrees, Paint paint, boolean anySelected, int alpha) {
		canvas.save();
		canvas.rotate(rotationDegrees, centerX, centerY);

		paint.setColor(ringColor);
		// Integer division makes the fill a third as opaque, so alpha 255 gives 85. The fill's
		// radius is one pixel smaller so that it sits inside the outline.
		paint.setAlpha(alpha / 3);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, symbolSize - 1F, paint);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, symbolSize, paint);
		canvas.restore();
	}
}
