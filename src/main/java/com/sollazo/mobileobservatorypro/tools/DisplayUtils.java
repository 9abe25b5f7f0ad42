/*
 * Static helpers that convert density-independent sizes to pixels and apply text styling to
 * TextViews.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;

public class DisplayUtils {
	public static int dpToPixels(float dp) {
		// Scales by the system display density over the 160 dpi baseline and rounds to the nearest
		// pixel; for example, 10 dp on a 480 dpi screen gives 10 × 3 = 30.
		int pixel = Math.round(dp * ((float) Resources.getSystem()
				.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
		
		return pixel;
	}
	
    @SuppressWarnings("deprecation")
	public static void setTextStyle(Context context, TextView text, int styleId) {
        text.setTextAppearance(context, styleId);
        // Applied after the appearance, so this color replaces whatever color the style set.
        text.setTextColor(context.getResources().getColor(R.color.NormalTextColor));
    }

    /** Sets the text size in scaled pixels (sp), so it follows the user's font size setting. */
    public static void setTextSize(Context context, TextView text, int sizeSp) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
