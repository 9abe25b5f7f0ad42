/*
 * Holds a filled triangle built once around an anchor point and draws it with the canvas turned
 * about that anchor by a fixed angle, restoring the canvas afterwards.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Triangular marker drawn rotated around its anchor point.
 * 
 */
class ArrowMarker {
	private final float x;
	private final float y;
    private final Path path;
	private final Paint paint;
	private final float angle;

	public ArrowMarker(float x, float y, float size, float rotation, Paint paint) {
		this.x = x;
		this.y = y;
		this.paint = paint;

		angle = rotation;

		// From the anchor the points (size,0), (0,-size) and (-size,0) give a triangle with a
		// 2*size base on the anchor's row and its tip size above; offset then moves it to (x,y).
		path = new Path();
		path.lineTo(size, 0.0f);
		path.lineTo(0.0f, -size);
		path.lineTo(-size, 0.0f);
		path.offset(x, y);
	}

	public void draw(Canvas c) {
		c.save();
		c.rotate(angle, x, y);
		c.drawPath(path, paint);
		c.restore();
	}
}
