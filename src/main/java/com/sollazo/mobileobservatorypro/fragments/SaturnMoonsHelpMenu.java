/*
 * Adds a help item to a menu and, when it is chosen, shows a table of Saturn's moons under an
 * explanatory header in a frame dialog. Selecting Help returns true to consume the event. Any
 * other item returns false so that other handlers can see it.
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

public class SaturnMoonsHelpMenu implements MenuHandler {

	@Override
	public boolean isMenuEnabled() {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(final MenuItem item, final Context context, CelestialObject object, DatePositionModel settings, FragmentHost topFragmentLayout) {
		if(item.getItemId() == R.id.Help) {
			final ObjectDatabase db = ObjectDatabase.getInstance(context);
			// The moons come from the shared database instance, and showDate is false.
			MoonsSection helpDialog = new MoonsSection(context,object,settings,false,db.getSaturnMoons(context));
			// The header must be set before createView, which reads it.
			helpDialog.setHeader(R.string.SaturnMoonsHelp);
			FrameDialogHelper.showInFrameDialog(context, helpDialog.createView());
			return true;
		}
		return false;
	}

	@Override
	public void inflateMenu(android.view.Menu menu, MenuInflater inflater) {
		// Inflates the same menu resource used for the Galilean moons.
		inflater.inflate(R.menu.galileian_moons_menu, menu);
	}

	@Override
	public void prepareMenu(final Context context, android.view.Menu menu, MenuInflater inflater, CelestialObject object) {

	}
}
