/*
 * Menu handler for the spiral form of the Galilean moons view, and the same as the plain moons
 * menu except for the help header. It inflates the shared galileian_moons_menu resource. On Help
 * it fetches Jupiter's moons from the ObjectDatabase singleton and wraps them, with the current
 * object and date position, in a MoonsSection. It then shows that section's view in a frame
 * dialog.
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

public class GalileanMoonsSpiralMenu implements MenuHandler {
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
        // Only R.id.Help is handled and returns true; every other id falls through to false and is
        // left to the caller.
        final int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.Help: {
                final ObjectDatabase db = ObjectDatabase.getInstance(context);
                final MoonsSection moonsSection = new MoonsSection(context, celestialObjectModel, datePositionModel, false, db.getJupiterMoons(context));
                // JupiterMoonsSpiralHelp is what sets this dialog apart from the plain moons help.
                moonsSection.setHeader(R.string.JupiterMoonsSpiralHelp);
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
