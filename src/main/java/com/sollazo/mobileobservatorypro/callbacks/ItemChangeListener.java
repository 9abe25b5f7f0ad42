/*
 * Notified with a DatePosition and a flag saying whether its date changed.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import com.sollazo.mobileobservatorypro.DatePosition;

public interface ItemChangeListener
{
	void onItemChanged(final DatePosition datePosition, final boolean dateChanged);
}
