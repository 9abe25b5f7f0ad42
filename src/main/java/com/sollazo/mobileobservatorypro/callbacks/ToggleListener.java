/*
 * Callback that receives the new boolean value of a toggle.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface ToggleListener
{
	void onToggle(final boolean toggle);
}
