/*
 * Paints a radial glow onto a mutable copy of a bitmap and returns the copy. The paint, colour
 * array and stop array belong to the instance and are overwritten on each call. The paint's
 * SRC_ATOP mode keeps the glow only where the copy already has non-transparent pixels.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class GlowRenderer {

	private final int[] colors = new int[5];
	private final float[] stops = new float[] { 0f, 0.3f, 0.5f, 0.8f, 1f };
	private int unusedIndex = 0;
	private final Paint glowPaint = new Paint();

	public GlowRenderer() {
		glowPaint.setStyle(Paint.Style.FILL);
		glowPaint.setFilterBitmap(true);
		glowPaint.setAntiAlias(true);
		glowPaint.setDither(true);
		glowPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_ATOP));
	}

	public Bitmap renderGlow(Bitmap input, float minX, float minY, float cX, float cY,
			float angle, float maxX, float maxY, float sX, float sY, double opacity, double opacityEnd, double opacityMax) {

	    Bitmap emissionBitmap = null;
	    Bitmap.Config qualityConfig = input.getConfig();
	    // Bitmap.getConfig() can return null, so ARGB_8888 is used in that case to give copy() a
	    // valid config.
	    if (qualityConfig == null) qualityConfig = Bitmap.Config.ARGB_8888;
	    emissionBitmap = input.copy(qualityConfig, true);
	    
	    final Canvas cFusion = new Canvas(emissionBitmap);
	    cFusion.save();

	    float radius = ((float) input.getWidth()) / sY;
		cFusion.rotate(-angle * 57.295776f, cX, cY);
	    final float X = cX + (maxY - minX) / maxX;
	    final float Y = cY + (sX - minY) / maxX;
	    radius *= opacityEnd;

	    // configures the gradient
	    float center = (float) (opacity/opacityEnd);
	    colors[0] = Color.argb(0xfd, 0x05, 0x01, 0x00);
	    colors[1] = Color.argb(0xf0, 0x0a, 0x03, 0x00);
	    colors[2] = Color.argb(0x28, 0x0a, 0x03, 0x00);
	    colors[3] = Color.argb(0x28, 0x0a, 0x03, 0x00);
	    colors[4] = Color.argb(0x00, 0x0a, 0x03, 0x00);
	 
	    // The gradient's inner edge sits at opacity/opacityEnd of the radius. For example, 0.5/1
	    // gives stops 0, 0.45, 0.5, 0.8, 1; the ratio must stay between 0.05 and 0.8 to keep the
	    // stops increasing.
	    stops[1] = center - 0.05f;
	    stops[2] = center;
	    
	    final Shader shaderSun = new RadialGradient(X, Y, radius, colors, stops, Shader.TileMode.CLAMP);
	    glowPaint.setShader(shaderSun);

	    // draws the gradient
	    cFusion.drawCircle(X, Y, radius, glowPaint);
	    cFusion.restore();
	    return emissionBitmap;

	}
}
