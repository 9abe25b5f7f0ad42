/*
 * Supplies display metrics: Moon/Sun pixel diameter, pixel scale, density, tablet flag.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface DisplayInfo
{
	float getDiameterPixelsMoonSunStandard();

	float getCurrentPixelScale();
	
	float getDisplayDensity();
	
	boolean isTablet();

}
