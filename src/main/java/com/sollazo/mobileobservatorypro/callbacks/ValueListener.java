/*
 * Callback that receives an int value each time it changes.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface ValueListener
{
	void onValueChanged(final int value);
}
