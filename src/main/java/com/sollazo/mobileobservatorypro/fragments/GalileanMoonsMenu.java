/*
 * Supplies the options menu for a Galilean moons view by inflating one menu resource and handling
 * only its Help item. On Help it builds a MoonsSection over Jupiter's moons, taken from the shared
 * ObjectDatabase, and shows it in a frame dialog. The host calls inflateMenu, then
 * onMenuItemSelected for each tap. prepareMenu does nothing and the menu is always enabled.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.draw.FrameDialogHelper;
import com.sollazo.mobileobservatorypro.ephemerisview.MoonsSection;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

public class GalileanMoonsMenu implements MenuHandler {
    @Override
    public void inflateMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.galileian_moons_menu, menu);
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(final MenuItem menuItem, final Context context,
                                      final CelestialObject celestialObjectModel, final DatePositionModel datePositionModel, final FragmentHost fragmentHost) {
        // Only Help returns true, which marks the tap as consumed; any other id returns false so
        // the caller can still handle it.
        final int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.Help: {
                final ObjectDatabase db = ObjectDatabase.getInstance(context);

                final MoonsSection moonsSection = new MoonsSection(context, celestialObjectModel, datePositionModel, false, db.getJupiterMoons(context));
                // This header picks the help text, and it is the only point where this class
                // differs from GalileanMoonsSpiralMenu.
                moonsSection.setHeader(R.string.JupiterMoonsHelp);
                FrameDialogHelper.showInFrameDialog(context, moonsSection.createView());

                return true;
            }
        }
        return false;
    }

    @Override
    public void prepareMenu(final Context context, final Menu menu, final MenuInflater menuInflater, final CelestialObject celestialObjectModel) {
    }
}
