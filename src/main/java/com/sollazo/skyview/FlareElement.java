/*
 * Base flare element whose drawElement draws nothing; CircleFlareElement overrides it to paint a
 * circle.
 */
package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FlareElement {

	void drawElement(boolean drawAtHorizon, Canvas canvas, float paintX, float paintY, float radius, Paint p) {
	}
}
