package com.sollazo.mobileobservatorypro.callbacks;

public interface ZoomListener
{
	void onZoomChanged(final float zoom, final boolean isZoomReversed);
}
