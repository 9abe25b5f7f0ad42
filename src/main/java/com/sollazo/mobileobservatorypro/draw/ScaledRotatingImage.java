/*
 * Draws a drawable resource as a symbol, rotated, scaled to the requested size and brightened by
 * additive blending. The bitmap is decoded on the first draw and kept for later draws. When
 * SymbolPainter.orientationTool is set, its values replace the rotation, scale and offsets on
 * every draw, and those values remain after the tool is cleared.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

public class ScaledRotatingImage extends SymbolPainter {

	private final int resourceId;
	private final float scaleFactor;
	private final float angleDegrees;
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint symbolPaint = new Paint();
	private Bitmap bitmap = null;
	private float rotation;
	private float scale2;
	private float offsetX;
	private float offsetY;

	public ScaledRotatingImage(final int id, final float rotation_, final float scale,
			final float X, final float Y, final float scale_,
			final float angle) {
		resourceId = id;
		rotation = rotation_;
		scale2 = scale;
		offsetX = X;
		offsetY = Y;
		scaleFactor = scale_;
		angleDegrees = angle;
	}

	@Override
	public void draw(final Context context, final Canvas canvas,
			final float x, final float y, final float size,
			final float extra, final float angle, final Paint paint,
			final boolean showText, final int number) {
		// Decoded on first use because the constructor has no Context.
		if (bitmap == null) {
			bitmap = BitmapUtils.decodeResource(context
					.getResources(), resourceId);
		}
		if (SymbolPainter.orientationTool != null) {
			// The tool's values are divided by 10; for example, 450 gives a rotation of 45
			// degrees.
			rotation = SymbolPainter.orientationTool.getRotation() / 10.0f;
			scale2 = SymbolPainter.orientationTool.getParameter2() / 10.0f;
			offsetX = SymbolPainter.orientationTool.getParameter3() / 10.0f;
			offsetY = SymbolPainter.orientationTool.getParameter4() / 10.0f;
		}

		// Multiplies red, green and blue by the global and per-image factors and leaves alpha at
		// 1; with ADD blending, the image lightens whatever lies under it.
		colorMatrix.setScale(SymbolPainter.scale * scaleFactor,
				SymbolPainter.scale * scaleFactor,
				SymbolPainter.scale * scaleFactor, 1);

		// Copies the caller's paint into the reused symbolPaint so the caller's paint stays
		// unchanged, then forces full opacity.
		symbolPaint.set(paint);
		symbolPaint.setAlpha(255);
		symbolPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		symbolPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		canvas.save();
		canvas.rotate(rotation + angle, x, y);
		// Scaling maps scale2 to size; for example, size 20 with scale2 40 halves the image. The
		// offsets are scaled too, because they are applied after the canvas scale.
		float scale = size / scale2;
		canvas.scale( scale, scale, x, y);
		canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, symbolPaint);
		canvas.restore();
	}

	/**
	 * Get the angle for the image.
	 * 
	 * @return an angle in radians.
	 */
	public float getAngleRadians() {
		// The stored value is divided by 60 before conversion from degrees to radians, so 5400
		// gives 90 degrees, about 1.571 radians.
		return (((float) (angleDegrees / 60.0)) * (float) (Math.PI / 180));
	}
}
