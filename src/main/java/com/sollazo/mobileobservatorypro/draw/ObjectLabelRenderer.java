/*
 * Draws a spinning crosshair around the selected sky object, text and image labels beside objects,
 * numbered leader-line labels, and an arrow from the screen centre toward a selected object that
 * is off screen. setSize must run before the selection or arrow is drawn, because width, height,
 * the centre and the arrow offset come from it. setView supplies the display info that
 * getMagnitudeAt uses for marker sizes. The position array is shared: setPosition and drawMarker
 * write it, drawSelection reads it, and drawLabel shifts it when handed it. setZoomed switches
 * every marker and text size between 0.25 and 1 and decides whether image labels appear.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.RefractionModel;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.skyview.SkyViewBase;

/**
 * Draw the boundary box and label markers.
 * 
 */
public class ObjectLabelRenderer {

	private final Path path;
	private final Context context;
	private boolean zoomed;
	private final DatePositionModel skyObject;
	private final Paint paint;
	private final Paint labelPaint;
	private final float spacing;
	private int height;
	private int width;
	private final Bitmap arrowBitmap;
    private DisplayInfo view;
    private final Coordinates tmpCoords = new Coordinates();
	private float[] position = new float[2];
	private float[] screenPosition = new float[2];
	private boolean positionSet = false;
    private final float baseSize;
	/**
	 * Multiplier for all marker offsets and text size; setZoomed sets 0.25 when zoomed and 1
	 * otherwise.
	 */
	private float scale = 0.25f;
    private final float spinOffset;
    private final float[] center = new float[2];
    private final float[] arrowOffset = new float[2];
	private final Rect srcRect = new Rect();
	private final RectF dstRect = new RectF();
	private boolean suppressed = false;

	public ObjectLabelRenderer(Context context_,
                               float labelByScale, float labelSpaceByScale, float spinOffset_,
                               Paint paint_, DatePositionModel skyObject_)
    {
		path = new Path();
		context = context_;
		paint = paint_;
		// baseSize and spacing are the star label dimension times the caller's factors; multiplied
		// by scale they become the inner and outer crosshair offsets.
		baseSize = labelByScale * context.getResources().getDimension(R.dimen.SkyViewLabelStar);

		spacing = labelSpaceByScale * context.getResources().getDimension(R.dimen.SkyViewLabelStar);
		spinOffset = spinOffset_;
		skyObject = skyObject_;
		labelPaint = new Paint(
                Paint.FILTER_BITMAP_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(1);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		// Alpha 150 of 255 makes image labels partly see-through.
		labelPaint.setAlpha(150);
		arrowBitmap = BitmapUtils.decodeResource(context.getResources(),
                R.drawable.arrow_red_marker);
	}

    /**
     * Draw the bounding box(es)/crosshairs for the selected object
     * @param canvas in which to draw
     * @param rotation rotation in degrees (if needed)
     */
	public void drawSelection(Canvas canvas, float rotation) {
        CelestialObject selectedObject = skyObject.getSelectedObject();
		if (selectedObject == null || position == null)
			return;
        // The object is prepared for the model's date-time before its magnitude is read.
        selectedObject.onPrepare(skyObject.getDateTime());

        canvas.save();

        // Turns the whole selection about its own centre; this save is matched by the restore at
        // the end or by the early restore below.
        canvas.rotate(rotation, this.position[0], this.position[1]);

        // The negated comparisons count a point on the edge as on screen. A NaN coordinate also
        // passes. Until setSize runs, width and height are 0, so any positive coordinate fails.
        if (!(position[0] < 0) && !(position[1] < 0)
                && !(position[0] > width)
				&& !(position[1] > height)) {
            float magnitudeAt = selectedObject.getMagnitudeAt(view);
            // Half the magnitude-based size is the gap from the centre to each tick; for example,
            // magnitudeAt 40 gives markerSize 20.
            float markerSize = magnitudeAt / 2;

			// Markers larger than 100 are skipped, and the outer save must be undone before
			// returning.
			if (markerSize > 100) {
				canvas.restore();
				return;
			}

            float depthLength = 5 * scale;
			float crosshairInnerOffset = baseSize * scale * 1.0f;
			// Example: baseSize 16, spacing 8 and scale 0.25 give depthLength 1.25, inner offset 4
			// and outer offset 6, so with markerSize 20 the right tick spans x+24 to x+26.
			float crosshairOuterOffset = (baseSize + spacing) * scale * 1.0f;
			// A negative size draws nothing, but the outer restore still runs.
			if (markerSize >= 0) {

				canvas.save();
                // add a bit of animation to the objects to help them be seen
                float animatedRotationAngle = spinOffset + (float) (System
                        .currentTimeMillis() / 100.0 % 360.0);
                canvas.rotate(animatedRotationAngle, this.position[0], this.position[1]);

                path.reset();

                // Each of the four ticks is a thin triangle. Its tip sits at the inner offset,
                // pointing at the object, and its base, 2*depthLength wide, sits at the outer
                // offset; these four points make the right-hand tick.
                path.moveTo(this.position[0] + crosshairInnerOffset
                                + markerSize, this.position[1]
                );
                path.lineTo(this.position[0] + crosshairOuterOffset
                                + markerSize, this.position[1]
                                + depthLength
                );
                path.lineTo(this.position[0]
						+ crosshairOuterOffset + markerSize, this.position[1]
                        - depthLength
                );
                path.lineTo(this.position[0] + crosshairInnerOffset
						+ markerSize, this.position[1]
                );

				path.moveTo(this.position[0] - crosshairInnerOffset
						- markerSize, this.position[1]
                );
                path.lineTo(this.position[0] - crosshairOuterOffset
						- markerSize, this.position[1]
                        + depthLength
                );
                path.lineTo(this.position[0]
						- crosshairOuterOffset - markerSize, this.position[1]
                        - depthLength
                );
                path.lineTo(this.position[0] - crosshairInnerOffset
						- markerSize, this.position[1]
                );

				// The vertical ticks swap axes: depthLength now widens along x while the offsets
				// run along y.
				path.moveTo(this.position[0], this.position[1]
                        + crosshairInnerOffset
				+ markerSize
                );
                path.lineTo(this.position[0] + depthLength, this.position[1]
                        + crosshairOuterOffset
				+ markerSize
                );
                path.lineTo(this.position[0] - depthLength, this.position[1]
						+ crosshairOuterOffset + markerSize
                );
                path.lineTo(this.position[0], this.position[1]
						+ crosshairInnerOffset + markerSize
                );

				path.moveTo(this.position[0], this.position[1]
						- crosshairInnerOffset - markerSize
                );
                path.lineTo(this.position[0] + depthLength, this.position[1]
						- crosshairOuterOffset - markerSize
                );
                path.lineTo(this.position[0] - depthLength, this.position[1]
						- crosshairOuterOffset - markerSize
                );
                path.lineTo(this.position[0], this.position[1]
						- crosshairInnerOffset - markerSize
                );

				canvas.drawPath(path, paint);
				canvas.restore();
			}

		}
		canvas.restore();
	}

	/**
	 * Draw an object label next to the position provided
	 * 
	 * @param canvas
	 *            to draw on
	 * @param position
	 *            of the object
	 * @param magnitude
	 *            nothing is drawn when zero
	 * @param object
	 *            to label
	 * @param labelWidth
	 *            needed for adjusting the label position
	 */
	public void drawLabel(Canvas canvas, float position[], float magnitude,
			CelestialObject object, float labelWidth, Bitmap imageLabel,
			float rotation, float xScale, float yScale) {
		if (magnitude == 0 || suppressed)
			return;

		if (object == null) {
			return;
		}

		// pos is the caller's array, not a copy, so adding labelWidth changes it for the caller;
		// called from drawMarker, this moves the shared position that drawSelection later reads.
		float[] pos = position;
		pos[0] += labelWidth;

        float magnitudeAt = object.getMagnitudeAt(view);
        float markerSize = magnitudeAt / 2;

        // Ticks here are twice as wide as in drawSelection (10 rather than 5 times scale).
        float depthLength = 10f * scale;
        float crosshairInnerOffset = baseSize * scale * 1.0f;
		float crosshairOuterOffset = (baseSize + spacing) * scale * 1.0f;

		// A negative marker size skips the whole label, including text and image; sizes above 100
		// skip only the crosshair.
		if (markerSize >= 0) {
			canvas.save();

			// This save holds the overall rotation, and the inner saves hold the spin, the text
			// scaling and the image in turn, so only the crosshair spins.
			canvas.rotate(rotation, pos[0], pos[1]);
			canvas.save();

            // add a bit of animation to the objects to help them be seen
            float animatedRotationAngle = spinOffset + (float) (System
                    .currentTimeMillis() / 100.0 % 360.0);
            canvas.rotate(animatedRotationAngle, pos[0], pos[1]);

            if (markerSize <= 100) {
				path.reset();

				path.moveTo(pos[0] + crosshairInnerOffset + markerSize,
						pos[1]
				);
                path.lineTo(pos[0] + crosshairOuterOffset + markerSize,
						pos[1] + depthLength
				);
                path.lineTo(pos[0] + crosshairOuterOffset + markerSize,
						pos[1] - depthLength
				);
                path.lineTo(pos[0] + crosshairInnerOffset + markerSize,
						pos[1]
				);

				path.moveTo(pos[0] - crosshairInnerOffset - markerSize,
						pos[1]
				);
                path.lineTo(pos[0] - crosshairOuterOffset - markerSize,
						pos[1] + depthLength
				);
                path.lineTo(pos[0] - crosshairOuterOffset - markerSize,
						pos[1] - depthLength
				);
                path.lineTo(pos[0] - crosshairInnerOffset - markerSize,
						pos[1]
				);

				path.moveTo(pos[0], pos[1] + crosshairInnerOffset
						+ markerSize
				);
                path.lineTo(pos[0] + depthLength, pos[1]
						+ crosshairOuterOffset + markerSize
				);
                path.lineTo(pos[0] - depthLength, pos[1]
						+ crosshairOuterOffset + markerSize
				);
                path.lineTo(pos[0], pos[1] + crosshairInnerOffset
						+ markerSize
				);

				path.moveTo(pos[0], pos[1] - crosshairInnerOffset
						- markerSize
				);
				path.lineTo(pos[0] + depthLength, pos[1]
						- crosshairOuterOffset - markerSize
				);
				path.lineTo(pos[0] - depthLength, pos[1]
						- crosshairOuterOffset - markerSize
				);
				path.lineTo(pos[0], pos[1] - crosshairInnerOffset
						- markerSize
				);

				canvas.drawPath(path, paint);
			}

			canvas.restore();

			canvas.save();
			// The 0.5 and 2.0 cancel, so text height is the star label dimension times scale; the
			// size stays set on the shared paint for later calls.
			paint.setTextSize(context.getResources().getDimension(
                    R.dimen.SkyViewLabelStar) * 0.5f
                    * 2.0f
                    * scale
            );

            // xScale and yScale stretch only the text, about the object's point.
            canvas.scale(xScale, yScale, pos[0], pos[1]);

            // Text starts 1.2 outer offsets plus markerSize to the right: 6*1.2+20 = 27.2 px with
            // the numbers above, just past the right tick.
            canvas.drawText(object.getDisplayName(context),
					pos[0] + crosshairOuterOffset * 1.2f + markerSize,
					pos[1], paint
            );
			canvas.restore();

			// Image labels appear only when zoomed and a bitmap is given; drawMarker passes null,
			// so the selected object gets none this way.
			if (zoomed) {
				canvas.save();

				if (imageLabel != null) {
					srcRect.set(0, 0, imageLabel.getWidth(),
							imageLabel.getHeight()
					);

					float w = object.getIconSize();
					// Height keeps the bitmap's aspect ratio: a 64x32 bitmap with icon size 20 is
					// drawn 20 wide and 10 high.
					float h = w / imageLabel.getWidth() * imageLabel.getHeight();

					// The image sits in the text's column, with its top 10 px below the text
					// baseline.
					dstRect.set(
							pos[0] + crosshairOuterOffset * 1.2f + markerSize, pos[1]
                                    + 10,
							pos[0] + crosshairOuterOffset * 1.2f + markerSize
                                    + w, pos[1] + 10 + h
					);

					canvas.drawBitmap(imageLabel, srcRect, dstRect, labelPaint);
				}
				canvas.restore();
			}
			canvas.restore();
		}
	}

	/**
	 * Draw an offlimit arrow pointing to the selected object
	 * 
	 * @param canvas
	 *            to draw it on
	 */
	public void drawOffscreenArrow(Canvas canvas, SkyViewBase skyView,
			RefractionModel refractionModel,
			DatePosition dayState) {
        CelestialObject object = skyObject.getSelectedObject();
		if (object == null)
			return;

		// The object's position at dayState is converted to local coordinates with refraction
		// applied, then projected to screen pixels.
		CelestialMath.computePositionFromPoint(dayState, object.getPosition(dayState),
                tmpCoords,
                refractionModel
        );

		// Compute screen position.
		skyView.projectCoords(tmpCoords, screenPosition);
		// Returns when the object is on screen, edges included, so the arrow appears only for
		// objects outside the view.
		if (!(screenPosition[0] < 0) && !(screenPosition[1] < 0)
				&& !(screenPosition[0] > width)
				&& !(screenPosition[1] > height))
			return;

		float deltaX = screenPosition[0] - center[0];
		float deltaY = screenPosition[1] - center[1];

		canvas.save();
		// atan2 of the offset from the centre gives the heading; an object straight below gives 90
		// degrees, a clockwise turn because screen y grows downwards.
		float angle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
		canvas.rotate(angle, center[0], center[1]);
		// arrowOffset centres the bitmap on the screen centre, so the rotation swings it in place;
		// this depends on setSize having run.
		canvas.drawBitmap(arrowBitmap, arrowOffset[0], arrowOffset[1], null);
		canvas.restore();
	}

	/**
	 * Draw a marker next to the rectangle location provided
	 * 
	 * @param canvas
	 *            to draw on
	 * @param magnitude
	 *            nothing is drawn when zero
	 * @param labelWidth
	 *            needed for adjusting the label position
	 */
    public void drawMarker(Canvas canvas,
                           float markerX, float markerY, float magnitude, float labelWidth,
                           float rotation, float xScale, float yScale
    )
    {
        CelestialObject selectedObject = skyObject.getSelectedObject();
        if (selectedObject == null) {
            return;
        }

        // Overwrites the shared position, which drawLabel then shifts by labelWidth.
        this.position[0] = markerX;
        this.position[1] = markerY;

		drawLabel(canvas, this.position,
                magnitude,
                selectedObject,
                labelWidth,
                null,
                rotation,
                xScale,
                yScale
        );
	}

	/**
	 * Draw a numbered label pointing to the x,y provided
	 * 
	 * @param canvas
	 *            to draw on
	 * @param CelestialObject
	 *            to draw ID for
	 */
    public void drawNumber(Canvas canvas,
                           CelestialObject CelestialObject,
                           float position[],
                           int labelId,
                           Paint paint_,
                           float xScale,
                           float yScale)
    {
        if (CelestialObject == null) {
            return;
        }
        // Draws with the paint passed in rather than the renderer's own, and uses the same
        // half-magnitude markerSize as the crosshairs.
        float magnitudeAt = CelestialObject.getMagnitudeAt(this.view);
        float markerSize = magnitudeAt / 2;

		// With baseSize 16, spacing 8, scale 1 and markerSize 10, poslabel is 24, so the number's
		// baseline starts 34 px left of and above the object.
		float poslabel = (baseSize + spacing) * scale;
		canvas.save();
		canvas.scale(xScale, yScale, position[0] - (poslabel + markerSize),
				position[1] - (poslabel + markerSize)
		);
		canvas.drawText(Integer.toString(labelId),
				position[0] - (poslabel + markerSize), position[1] - (poslabel
						+ markerSize), paint_
		);
		canvas.restore();
		// The leader line runs along the same diagonal from 0.9 of that offset (30.6 px) to 0.7 of
		// baseSize*scale+markerSize (18.2 px), leaving a gap at the object.
		canvas.drawLine(position[0] - (poslabel + markerSize) * 0.9f,
                position[1] - (poslabel + markerSize) * 0.9f, position[0]
                        - (baseSize * scale + markerSize) * 0.7f, position[1]
				- (baseSize * scale + markerSize) * 0.7f, paint_
		);
	}

	public void setSize(int width, int height) {
		this.height = height;
		this.width = width;
        // Example: a 1080x1920 view with a 64x64 arrow gives centre (540,960) and arrow offset
        // (508,928); these are computed here so each frame reuses them.
        center[0] = width / 2f;
        center[1] = height / 2f;
		arrowOffset[0] = center[0] - arrowBitmap.getWidth() / 2f;
		arrowOffset[1] = center[1] - arrowBitmap.getHeight() / 2f;
	}

	public void setZoomed(boolean zoomed) {
		this.zoomed = zoomed;
		// Zooming shrinks markers to a quarter and enables image labels in drawLabel.
		this.scale = (zoomed) ? 0.25f : 1f;
	}

    /**
	 * Set the current x,y position for the renderer
	 */
	public void setPosition(float x, float y, float screenDensity) {
		// Writes the shared position that drawSelection reads.
		positionSet = true;
		this.position[0] = x;
		this.position[1] = y;
	}

    /**
     * While suppressed (for example while a needed permission is missing) drawLabel draws nothing.
     */
    public void setSuppressed(boolean suppressed) {
        // Only drawLabel checks this flag. drawMarker is covered through drawLabel, while
        // drawSelection, drawNumber and drawOffscreenArrow still draw.
        this.suppressed = suppressed;
    }

    /**
     * Returns this so the call can be chained after construction; the view is passed to
     * getMagnitudeAt for marker sizes.
     */
    public ObjectLabelRenderer setView(DisplayInfo view) {
        this.view = view;
        return this;
    }

}
