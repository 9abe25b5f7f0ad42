/*
 * Declares the contract for an options-menu helper: inflating its items, adjusting them for the
 * currently shown celestial object, reporting whether the menu is enabled, and reacting to a
 * chosen item.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

interface MenuHandler {

    void inflateMenu(Menu menu, MenuInflater inflater);
    void prepareMenu(Context context, Menu menu, MenuInflater inflater, CelestialObject object);
    boolean isMenuEnabled();
    boolean onMenuItemSelected(MenuItem item, Context context, CelestialObject object, DatePositionModel time, FragmentHost layout);

}
