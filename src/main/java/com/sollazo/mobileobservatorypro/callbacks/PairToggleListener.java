/*
 * Callback that receives two booleans together, a toggle value and a status.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface PairToggleListener
{
	void onPairChanged(final boolean toggle, final boolean status);
}
