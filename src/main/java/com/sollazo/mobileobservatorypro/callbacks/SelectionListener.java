/*
 * Reports a set of Coordinates together with a boolean flag saying whether they are selected.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import com.sollazo.mobileobservatorypro.astronomy.Coordinates;

public interface SelectionListener
{
	void onSelected(final Coordinates coords, final boolean selected);
}
