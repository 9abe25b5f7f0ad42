/*
 * Callback that receives a String to use as the title.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface TitleSetter
{
	void setTitle(final String data);
}
