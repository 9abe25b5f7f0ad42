/*
 * Shows TextView text turned by 90 degrees. onMeasure measures with width and height swapped and
 * reports the result swapped back. setFrame lays the frame out with its width and height
 * exchanged, and draw rotates the canvas before the normal TextView drawing. Bottom vertical
 * gravity selects counter-clockwise text and is replaced by top gravity; any other gravity gives
 * clockwise text.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView
{
    private final boolean rotated;

    public VerticalTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int g = getGravity();

        // Bottom gravity only picks the direction; it is swapped for top, keeping the horizontal
        // bits.
        if (Gravity.isVertical(g) && (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
        {
            setGravity((g & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotated = false;
        } else
        {
            rotated = true;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            if (rotated)
            {
                // Moving the origin right by the height, then turning 90 degrees, lands the
                // rotated text inside the view.
                canvas.translate(getHeight(), 0); //for Clockwise
                canvas.rotate(90);
            } else
            {
                // Moving the origin down by the width, then turning -90 degrees, makes the text
                // read upward.
                canvas.translate(0, getWidth());
                canvas.rotate(-90);
            }
            // The clip is given in the rotated coordinates, so getWidth and getHeight here are the
            // unrotated text extents.
            canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

            super.draw(canvas);
        }catch(Exception e){

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // Keeps the top-left corner and exchanges the horizontal and vertical extents of the
        // frame.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }
}
