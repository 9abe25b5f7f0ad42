/*
 * Callback that receives a DatePositionModel as the result through onResult.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface ResultListener
{
	void onResult(final DatePositionModel data);
}
