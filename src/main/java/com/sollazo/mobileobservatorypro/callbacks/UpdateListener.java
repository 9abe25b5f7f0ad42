/*
 * Parameterless callback signalled through onUpdate when an update occurs.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface UpdateListener
{
	void onUpdate();
}
