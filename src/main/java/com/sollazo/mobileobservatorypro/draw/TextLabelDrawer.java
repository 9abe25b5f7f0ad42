/*
 * Draws text labels beside a point on a Canvas, optionally rotated about that point. The paint's
 * alignment picks the side. LEFT places the text 4 + spaceWidth to the right, on the point's
 * baseline. Any other alignment places it that far to the left and one text height lower.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextLabelDrawer {

    public static void drawLabel(final Canvas c, final float x, final float y,
            final float magnitude, final float spaceWidth,
            final String string, final float maxMagnitude, final float angle,
            final Paint whiteSmall) {
        if ((string != null) && (string.length() > 0)
                && (magnitude < maxMagnitude)) {
        	// Only non-empty text with magnitude below maxMagnitude is drawn. It shrinks to 90%
        	// above magnitude 1 and 80% above 3, so 20px becomes 18px at magnitude 2. The paint's
        	// size is restored at the end.
        	float defaultSize = whiteSmall.getTextSize();
        	float magnitudeScale = 1.0f;
            if (magnitude > 3)
            	 magnitudeScale = 0.8f;
            else if (magnitude > 1)
            	magnitudeScale = 0.9f;
        	whiteSmall.setTextSize(defaultSize*magnitudeScale);
            float baseX = x, baseY = y;
            if (angle != 0) {
            	// Rotating before the offset is added moves the label along the rotated baseline.
            	c.save();
                c.rotate(angle, baseX, baseY);
            }
            if (whiteSmall.getTextAlign() == Paint.Align.LEFT)
                baseX = x + 4f + spaceWidth;
            else {
                baseX = x - 4f - spaceWidth;
                baseY += whiteSmall.getTextSize();
            }
            c.drawText(string, baseX, baseY, whiteSmall);
            if (angle != 0)
            	c.restore();
            whiteSmall.setTextSize(defaultSize);
        }
    }

    public static void drawRotatedText(final Canvas canvas, final float x,
            final float y, final float spaceWidth, final String text,
            final float rotation, final Paint p) {
        if (text.length() > 0) {
            float baseX = x;
            float baseY = y;
            if (rotation != 0) {
            	canvas.save();
                canvas.rotate(rotation, baseX, baseY);
            }
            if (p.getTextAlign() == Paint.Align.LEFT)
                baseX = x + 4f + spaceWidth;
            else {
                baseX = x - 4f - spaceWidth;
                baseY += p.getTextSize();
            }
            canvas.drawText(text, baseX, baseY, p);
            if (rotation != 0)
            	canvas.restore();
        }
    }

	public static void drawScaledText(Canvas canvas, float x, float y, float magnitude, String text, 
			float maxMagnitude, Paint textPaint, float textScale) {
        if (magnitude > maxMagnitude){
	        // Only magnitudes above maxMagnitude are drawn here. For example, magnitude 32 and
	        // textScale 20 give size 20 and an x shift of about 11.3. That size stays on the paint
	        // afterwards.
	        float scale = textScale * 0.5f * (float) Math.pow(magnitude, 0.2);
	        textPaint.setTextSize(scale);
	        canvas.drawText(text, x+(float) Math.pow(magnitude, 0.7), y, textPaint);
        }
		
	}
}
