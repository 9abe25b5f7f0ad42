/*
 * Draws a marker at a position as a solid teal square rotated by the given angle, then a dashed
 * green circle inscribed in it, both at the caller's alpha.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

public class DashedMarkerDrawer extends SymbolPainter
{
    private static final int tealColor = Color.rgb(0, 140, 140);
    private static final int greenColor = Color.rgb(50, 180, 50);
    private static final DashPathEffect dashEffect = new DashPathEffect(new float[] { 2, 2 }, 0);

    @Override
    public void draw(final Context context, final Canvas canvas, final float posX, final float posY, float iconSize,
			final float finderCircleSize, final float angle, final Paint paint, final boolean selected,
			final int alpha)
    {
        // The caller's paint may carry a path effect, so it is cleared for the solid square;
        // afterwards the paint is left stroked, green and dashed.
        paint.setPathEffect(null);

        // The half-size shrinks by 1.5: an iconSize of 30 gives a 40 px square and a 20 px circle
        // radius.
        iconSize /= 1.5f;

        canvas.save();
        canvas.rotate(angle, posX, posY);
        paint.setColor(tealColor);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(posX - iconSize, posY - iconSize,
                posX + iconSize, posY + iconSize, paint);
        canvas.restore();

        paint.setPathEffect(dashEffect);
        canvas.save();
        canvas.rotate(angle, posX, posY);
        paint.setColor(greenColor);
        paint.setAlpha(alpha);
        canvas.drawCircle(posX, posY, iconSize, paint);
        canvas.restore();
    }
}
