/*
 * Chooses a symbol painter from an integer object type fixed at construction and forwards every
 * draw argument to it; nothing is drawn when visible is false.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.SymbolPainter;

/**
 * Draws a default object based on the object type selected
 * 
 */
public class ObjectTypeDrawer extends SymbolPainter {

	private final int type;

	public ObjectTypeDrawer(final int type) {
		super();
		this.type = type;
	}

	@Override
	public void draw(final Context context, final Canvas canvas,
			final float x, final float y, final float size, final float extra,
			final float angle, final Paint paint, final boolean visible,
			final int label) {

		if (visible) {
			SymbolPainter styler = null;
			// A new painter is created on each call. Several types share a style (0 and 7; 2 and
			// 10; 3, 4 and 6; 5 and 8), and only types 0 through 12 are mapped.
			switch (type) {
			case 0:
				styler = new DashedCircleDraw();
				break;
			case 1:
				styler = new GreenCrossSymbol();
				break;
			case 2:
				styler = new RectangleSymbolDrawer();
				break;
			case 3:
				styler = new BlueOvalSymbol();
				break;
			case 4:
				styler = new BlueOvalSymbol();
				break;
			case 5:
				styler = new CrossCircleDraw();
				break;
			case 6:
				styler = new BlueOvalSymbol();
				break;
			case 7:
				styler = new DashedCircleDraw();
				break;
			case 8:
				styler = new CrossCircleDraw();
				break;
			case 9:
				styler = new LightRingStyle();
				break;
			case 10:
				styler = new RectangleSymbolDrawer();
				break;
			case 11:
				styler = new DashedMarkerDrawer();
				break;
			case 12:
				styler = new DarkRingStyle();
				break;
			}
			styler.draw(context, canvas, x, y, size, extra, angle, paint,
					visible, label);
		}

	}
}
