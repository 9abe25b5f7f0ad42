/*
 * Renders a lens flare as a chain of additively blended bitmaps placed along the line from the
 * light's screen position through a fixed origin. init must run first: it stores the view size and
 * origin, builds the ADD-mode paint and loads the bitmaps. update then records each frame's light
 * position, size, color and brightness values, rebuilds the three tinted filters and makes the
 * flare visible. drawSimpleFlares and drawFullFlares skip off-screen lights and call drawFlare per
 * element; hide stops drawing until the next update.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

public final class LensFlare {

	private float strength;
	private double altitude;
	private double offsetX;
	private double offsetY;
	private float screenX;
	private float screenY;
	private float flareSize;
	private int flareColor;
	private double magnitude;
	private double intensity;

	private float width;
	private float height;
	private float originX;
	private float originY;

	private Paint flarePaint;

	private Bitmap primarySparkle;
	private int halfWidth;
	private Bitmap hexangle;
	private Bitmap sparkle;
	private Bitmap sunBitmap;
	private Bitmap irisBitmap;

	private ColorFilter neutralFilter;
	private ColorFilter cyanFilter;
	private ColorFilter magentaFilter;
	private boolean visible;

	private float scaledRadius;
	private boolean hideTertiary;
	private boolean hideSecondary;

	private final float sizeScale = 0.6f;
	private final float bitmapHalfSize = 64.0F;
	private final double unitScale = 1.0D;

	/**
	 * Draws one element at a given multiple of the offset vector, with its alpha set by
	 * sampleCount and the instance values and its scale set by sizeScale.
	 */
	private void drawFlare(Canvas canvas, Bitmap bitmap, float offset, int sampleCount, float sizeScale, ColorFilter colorFilter, boolean earlySuppression) {
		// offsetX/Y is origin minus light, so offset -1 lands on the light itself and offset 1 on
		// its mirror point beyond the origin.
		float x = (float) (originX + offsetX * offset);
		float y = (float) (originY + offsetY * offset);
		float clampedSize = Math.min(Math.max(flareSize, 5.0F), 200.0F);

		// Example: strength 1, sampleCount 100 and flareSize 10 give 100, times 0.6 is 60. At 5
		// degrees altitude or more, magnitude 36 and intensity 0.2, the next factors are all 1,
		// and the final 0.7 makes 42.
		double opacity = strength * 10.0F * sampleCount / clampedSize;
		opacity *= this.sizeScale;
		// Altitude is in radians; this factor ramps from 0 at the horizon to 1 at 5 degrees, and
		// is 0 below the horizon.
		opacity *= Math.min(1.0D, Math.max(altitude * 57.29577951308232 / 5.0D, 0.0D));
		opacity *= magnitude / 36.0D;
		opacity *= 5.0D * intensity;
		opacity *= 0.7D;

		// Elements whose alpha would be under 4 are skipped entirely.
		if ((int) opacity < 4) return;

		// Rescales only this call's size argument, which shadows the 0.6 field used above.
		if (earlySuppression) {
			double adjustedSize = sizeScale * (0.3D + 0.7D * magnitude / 36.0D);
			sizeScale = (float) adjustedSize;
		}

		flarePaint.setAlpha(Math.max(0, Math.min(255, (int) opacity)));
		flarePaint.setColorFilter(colorFilter);

		canvas.save();
		// Elements beyond the origin are turned to follow the light-to-origin direction, converted
		// to degrees; the rest stay upright.
		float rotation = offset > 1.0F ? (float) Math.atan2(offsetY, offsetX) : 0.0F;
		canvas.rotate(rotation * 57.295776F, x, y);
		// Example: size 2.0 and clamped size 10 give scale 5, applied about (x, y).
		float scale = sizeScale * clampedSize / 4.0F;
		canvas.scale(scale, scale, x, y);
		// Offsets by 64 so the bitmap's point at (64, 64) falls on (x, y).
		canvas.drawBitmap(bitmap, x - bitmapHalfSize, y - bitmapHalfSize, flarePaint);
		canvas.restore();
	}

	/**
	 * Sets the culling margin. Example: factor 2, halfWidth 64 and flare size 10 give 2 * 64 * 10
	 * / 4 = 320 pixels.
	 */
	public final void updateRadius(float factor) {
		float clamped = Math.min(Math.max(flareSize, 5.0F), 200.0F);
		scaledRadius = factor * halfWidth * clamped / 4.0F;
	}

	public final void drawSimpleFlares(Canvas canvas) {
		updateRadius(2.0F);
		// Lights more than scaledRadius outside the view are not drawn.
		if (!visible || strength == 0.0F) return;
		if (screenX < -scaledRadius || screenX > width + scaledRadius) return;
		if (screenY < -scaledRadius || screenY > height + scaledRadius) return;

		drawFlare(canvas, primarySparkle, -1.0F, 100, 2.0F, neutralFilter, false);

		// Either hide flag drops every element except the main sparkle.
		if (!(hideSecondary || hideTertiary)) {
			drawFlare(canvas, sparkle, -2.9F, 20, 0.5F, neutralFilter, false);
			drawFlare(canvas, sparkle, -2.0F, 10, 0.1F, neutralFilter, false);
			drawFlare(canvas, hexangle, 1.0F, 20, 0.5F, neutralFilter, false);
			drawFlare(canvas, sparkle, 1.3F, 20, 0.5F, neutralFilter, false);
			drawFlare(canvas, hexangle, 2.0F, 20, 1.0F, neutralFilter, false);
		}
	}

	public final void drawFullFlares(Canvas canvas) {
		updateRadius(2.0F);
		if (!visible || strength == 0.0F) return;
		if (screenX < -scaledRadius || screenX > width + scaledRadius) return;
		if (screenY < -scaledRadius || screenY > height + scaledRadius) return;

		drawFlare(canvas, primarySparkle, -1.0F, 200, 2.0F, neutralFilter, false);

		if (!(hideSecondary || hideTertiary)) {
			drawFlare(canvas, hexangle, -3.0F, 20, 1.0F, neutralFilter, false);
			drawFlare(canvas, sparkle, -2.9F, 20, 0.5F, neutralFilter, false);
			drawFlare(canvas, irisBitmap, -2.3F, 20, 0.2F, cyanFilter, false);
			drawFlare(canvas, irisBitmap, -2.0F, 20, 0.4F, magentaFilter, false);
			drawFlare(canvas, sparkle, -2.0F, 10, 0.1F, neutralFilter, false);
			drawFlare(canvas, hexangle, -0.2F, 5, 1.7F, magentaFilter, false);
			drawFlare(canvas, sunBitmap, 0.7F, 10, 0.3F, neutralFilter, false);
			drawFlare(canvas, hexangle, 0.7F, 15, 0.6F, neutralFilter, false);
			drawFlare(canvas, hexangle, 1.0F, 20, 0.5F, neutralFilter, false);
			drawFlare(canvas, sparkle, 1.2F, 10, 0.3F, magentaFilter, false);
			drawFlare(canvas, hexangle, 1.3F, 5, 2.0F, neutralFilter, false);
			drawFlare(canvas, sparkle, 1.3F, 20, 0.5F, neutralFilter, false);
			drawFlare(canvas, sparkle, 1.7F, 20, 0.6F, cyanFilter, false);
			drawFlare(canvas, hexangle, 2.0F, 20, 1.0F, neutralFilter, false);
			drawFlare(canvas, sparkle, 4.0F, 30, 1.0F, magentaFilter, false);
			drawFlare(canvas, sparkle, 4.2F, 20, 0.7F, neutralFilter, false);
			drawFlare(canvas, sparkle, 4.7F, 20, 0.4F, magentaFilter, false);
			drawFlare(canvas, hexangle, 6.0F, 15, 3.0F, cyanFilter, false);
		}
	}

	public final void hide() {
		visible = false;
	}

	public final void init(Context context, float width, float height, float originX, float originY) {
		this.width = width;
		this.height = height;
		this.originX = originX;
		this.originY = originY;

		flarePaint = new Paint();
		flarePaint.setStyle(Paint.Style.FILL);
		flarePaint.setAntiAlias(true);
		flarePaint.setFilterBitmap(true);
		flarePaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.ADD));

		    primarySparkle = BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_sparkle);
			halfWidth = primarySparkle.getWidth() / 2;
			hexangle =  BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_hexangle);
			sparkle =  BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_sparkle);
			sunBitmap =  BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_sun);
			irisBitmap =  BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_iris);

		// Below the horizon, so the altitude factor stays 0 until update sets a real value.
		altitude = -10.0D;
	}

	public final void setHideSecondary(boolean hideSecondary) {
		this.hideSecondary = hideSecondary;
	}

	public final void setHideTertiary(boolean hideTertiary) {
		this.hideTertiary = hideTertiary;
	}

	public final void update(double originX, double originY, float screenX, float screenY, float flareSize, int flareColor,
			double magnitude, double intensity, float strength) {
		this.strength = strength;
		// With zero strength nothing else is stored, and the strength check stops drawing while
		// the other fields keep older values.
		if (strength == 0.0F) return;

		// The originY argument is kept as the altitude; it does not change the origin set by init.
		this.altitude = originY;
		this.screenX = screenX;
		this.screenY = screenY;
		this.flareSize = flareSize;
		this.flareColor = flareColor;
		this.magnitude = magnitude;
		this.intensity = intensity;
		// The vector from the light to the origin, which drawFlare scales by each element's
		// offset.
		this.offsetX = this.originX - screenX;
		this.offsetY = this.originY - screenY;

		// Each filter multiplies by the flare color; the cyan and magenta filters also add a fixed
		// tint.
		neutralFilter = new LightingColorFilter(flareColor, 0);
		cyanFilter = new LightingColorFilter(flareColor, Color.argb(100, 0, 80, 80));
		magentaFilter = new LightingColorFilter(flareColor, Color.argb(100, 80, 0, 80));
		visible = true;
	}
}
