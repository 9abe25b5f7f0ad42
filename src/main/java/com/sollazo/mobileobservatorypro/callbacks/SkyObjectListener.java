/*
 * Callback notified with the DatePosition when the sky object changes.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import com.sollazo.mobileobservatorypro.DatePosition;

public interface SkyObjectListener
{
	void onObjectChanged(final DatePosition datePosition);
}
