/*
 * Callback contract for a view that can be checked, shown or hidden.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface CheckableView
{
	void setChecked(final boolean toggle);

	void setVisibility(final boolean show);
}
