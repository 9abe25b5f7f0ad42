package com.sollazo.mobileobservatorypro.callbacks;

/**
 * The host of a sky view, as the view holds it (SkyView.skyViewCallback). The view calls nothing
 * on it yet, so it declares no methods.
 */
public interface SkyViewCallback {
}
