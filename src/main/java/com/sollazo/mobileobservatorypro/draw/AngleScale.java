/*
 * Draws up to three concentric circles around a set centre as an angular size scale, each radius
 * being an angle in radians times the pixels per radian passed to draw. setAngles or setPreset
 * fill the radii and labels, and setCenter positions the circles. draw does nothing until
 * setVisible(true) is called. Each label gives the circle's diameter, which is twice its radius
 * angle.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SkyFormatter;

public class AngleScale
{
	private boolean visible;
	private float centerX, centerY;
	/**
	 * Radii in radians and their labels, matched by index. They stay zero and null until setAngles
	 * or setPreset runs; draw still works then because a zero radius skips the label.
	 */
	private final float[] stepRadians = new float[3];
	private final String[] labels = new String[3];

	private final Paint circlePaint;
	private final Paint textPaint;

	public AngleScale(final Paint circlePaint, final Paint textPaint)
	{
		this.circlePaint = circlePaint;
		this.textPaint = textPaint;
	}

	private void drawLabeledCircle(final Canvas canvas, final float x, final float y, final float radius,
			final String label)
	{
		canvas.drawCircle(x, y, radius, circlePaint);
		// Only circles with a radius above 30 px get a label, placed just right of the circle, so
		// small circles stay unlabelled.
		if (radius > 30)
			canvas.drawText(label, x + radius + 2, y, textPaint);
	}

	public void draw(final Canvas canvas, final float oneRadianPx)
	{
		if (!visible)
			return;

		int i = 0;
		for (final float radian : stepRadians)
			drawLabeledCircle(canvas, centerX, centerY, radian * oneRadianPx, labels[i++]);
	}

	public void setCenter(final float centerX, final float centerY)
	{
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public void setAngles(final float angle1, final float angle2, final float angle3)
	{
		// Example: angle1 of 0.25 becomes about 0.00436 rad, and 0.00436 × 2 × 57.295776 gives 0.5
		// degrees for the label.
		stepRadians[0] = (float) Math.toRadians(angle1);
		stepRadians[1] = (float) Math.toRadians(angle2);
		stepRadians[2] = (float) Math.toRadians(angle3);

		// labels show the circle's diameter in degrees
		labels[0] = SkyFormatter.formatAngle(stepRadians[0] * 2 * 57.295776f, 1);
		labels[1] = SkyFormatter.formatAngle(stepRadians[1] * 2 * 57.295776f, 1);
		labels[2] = SkyFormatter.formatAngle(stepRadians[2] * 2 * 57.295776f, 1);
	}

	public void setPreset(final int preset)
	{
		// Any preset other than 0, 1 or 2 leaves the previous radii and labels in place.
		switch (preset)
		{
			case 0:
				stepRadians[0] = (float) Math.toRadians(0.25f);
				stepRadians[1] = (float) Math.toRadians(0.5f);
				stepRadians[2] = (float) Math.toRadians(1f);
				labels[0] = "0.5°";
				labels[1] = "1°";
				labels[2] = "2°";
				break;
			case 1:
				stepRadians[0] = (float) Math.toRadians(0.25f);
				stepRadians[1] = (float) Math.toRadians(1f);
				stepRadians[2] = (float) Math.toRadians(2f);
				labels[0] = "0.5°";
				labels[1] = "2°";
				labels[2] = "4°";
				break;
			case 2:
				stepRadians[0] = (float) Math.toRadians(1f);
				stepRadians[1] = (float) Math.toRadians(2f);
				stepRadians[2] = (float) Math.toRadians(4f);
				labels[0] = "2°";
				labels[1] = "4°";
				labels[2] = "8°";
				break;
		}
	}

	public void setVisible(final boolean visible)
	{
		this.visible = visible;
	}
}
