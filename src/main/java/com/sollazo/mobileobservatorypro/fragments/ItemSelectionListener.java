/*
 * Callback contract that receives a selected position, a top-level flag, a label string and a
 * celestial object.
 */
package com.sollazo.mobileobservatorypro.fragments;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

public interface ItemSelectionListener {
    void onItemSelected(int selectedPosition, boolean isTopLevelItem, String selectedItem, CelestialObject position);
}
