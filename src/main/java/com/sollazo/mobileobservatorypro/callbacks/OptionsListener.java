/*
 * Receives a Context plus one set of display flags, either to apply or to revert options, and
 * returns a boolean. Both methods take the same flags in the same order, so callers can pass one
 * set of values to either method.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import android.content.Context;

public interface OptionsListener
{
	boolean applyOptions(final Context context, boolean graticulesOption,
	                     boolean gridOption, boolean planetsPrecise,
	                     boolean showStars, boolean showAngles, boolean showConstellations);

	boolean revertOptions(final Context context, boolean graticulesOption,
	                      boolean gridOption, boolean planetsPrecise,
	                      boolean showStars, boolean showAngles, boolean showConstellations);
}
