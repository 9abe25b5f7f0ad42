/*
 * Callback that receives a single boolean status whenever state changes.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface StateListener
{
	void onStateChanged(final boolean status);
}
