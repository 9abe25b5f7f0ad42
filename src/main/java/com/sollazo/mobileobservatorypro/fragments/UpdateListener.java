/*
 * Declares one no-argument callback, onUpdate, that returns nothing to its caller.
 */
package com.sollazo.mobileobservatorypro.fragments;

public interface UpdateListener {
    void onUpdate();
}
