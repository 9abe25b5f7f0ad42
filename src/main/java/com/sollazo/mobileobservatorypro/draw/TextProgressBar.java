package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.StyleableIds;

/**
 * Progress bar that draws a centered text label over the bar
 */
public class TextProgressBar extends ProgressBar {
	private final Context context;
	private String text = "";
	private int textColor = Color.BLACK;
	private float textSize = 15;

	private final Paint paint = new Paint();
	private final Rect textBounds = new Rect();

	public TextProgressBar(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Constructs the progress bar and reads the label attributes from the layout
	 */
	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before the context field is assigned, so setAttrs must use
		// getContext() rather than the field.
		setAttrs(attrs);
		this.context = context;
	}

	/**
	 * Reads text, text color and text size of the label from the layout attributes
	 */
	private void setAttrs(AttributeSet attrs) {
		if (attrs != null) {
			// Indexes 0, 1 and 2 address entries of attrIdSet150 in order: text, color, size;
			// reordering that set changes which value each read gets.
			final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.attrIdSet150, 0, 0);

			final int textResId = 0;
			setText(a.getString(textResId));

			final int textColorResId = 1;
			setTextColor(a.getColor(textColorResId, Color.BLACK));

			final int textSizeResId = 2;
			// Falls back to 15 when the attribute is absent, matching the field default; the value
			// is a dimension already converted to pixels.
			setTextSize(a.getDimension(textSizeResId, 15));

			a.recycle();
		}
	}

	/**
	 * Sets the color of the label
	 */
	private synchronized void setTextColor(int color) {
		textColor = color;
		postInvalidate();
	}

	/**
	 * Sets the size of the label
	 */
	private synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		postInvalidate();
	}

	public void advance() {
		// One step per call; ProgressBar clamps the value to its max, so extra calls past the end
		// leave it unchanged.
		setProgress(getProgress() + 1);
	}


	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		paint.setTextSize(textSize);

		// Measured each draw because text, size and color may change from any thread through the
		// synchronized setters.
		paint.getTextBounds(text, 0, text.length(), textBounds);

		// Centering uses the bounds' center, not their origin; e.g. width 200 and bounds centerX
		// 40 gives x = 60, and a negative centerY (text above baseline) moves y down.
		final int x = (getWidth() / 2) - textBounds.centerX();
		final int y = (getHeight() / 2) - textBounds.centerY();

		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Sets the label from a string resource; non-positive ids clear it
	 */
	public synchronized void setText(int resId) {
		text = resId > 0 ? context.getString(resId) : "";
		postInvalidate();
	}

	/**
	 * Sets the label; null clears it
	 */
	public synchronized void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}
}
