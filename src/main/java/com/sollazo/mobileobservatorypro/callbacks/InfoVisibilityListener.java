/*
 * Callback that receives an integer projection mode to apply to a view.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface InfoVisibilityListener
{
	void setProjectionMode(final int mode);
}
