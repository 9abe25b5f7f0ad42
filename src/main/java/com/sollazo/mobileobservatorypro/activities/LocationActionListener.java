/*
 * Carries out the action picked from a location's dialog, based on the item index. Index 0 makes
 * the location the widget's location, 1 opens its settings, 2 asks for confirmation before
 * deleting, and 3 duplicates it. The state lives in the WidgetLocationListActivity reached through
 * itemClickListener, and its locationStore and locationAdapter are updated together.
 */
package com.sollazo.mobileobservatorypro.activities;

import app.shared.core.ObserverLocation;
import app.shared.core.database.LocationDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sollazo.mobileobservatorypro.R;

public class LocationActionListener implements DialogInterface.OnClickListener {
    public final ItemClickListener itemClickListener;
    public final ObserverLocation location;

    public LocationActionListener(ItemClickListener itemClickListener, ObserverLocation location) {
        this.itemClickListener = itemClickListener;
        this.location = location;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position in R.array.WidgetLocationClickDialog, so reordering that array
        // changes which branch each item runs. Any other value does nothing.
        if (which == 0) {
            // The widget location is written to LocationDatabase before the activity saves it and
            // finishes.
            LocationDatabase.getInstance(this.itemClickListener.activity).setWidgetLocation(this.location);
            WidgetLocationListActivity.saveAndFinishFor(this.itemClickListener.activity, this.location);
        } else if (which == 1) {
            WidgetLocationListActivity.openSettingsFor(this.itemClickListener.activity, this.location);
        } else if (which == 2) {
            AlertDialog.Builder alertDeleteLocationBuilder = new AlertDialog.Builder(this.itemClickListener.activity);
            // The dialog cannot be cancelled, so only Yes or No closes it. Yes hands this listener
            // to DeleteLocationListener, and No just cancels the dialog.
            alertDeleteLocationBuilder.setMessage(this.itemClickListener.activity.getString(R.string.ReallyDelete, this.location.name)).setCancelable(false).setPositiveButton(this.itemClickListener.activity.getString(R.string.Yes), new DeleteLocationListener(this)).setNegativeButton(this.itemClickListener.activity.getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertDeleteLocationBuilder.create().show();
        } else if (which == 3) {
            // The copy is added to the store. The adapter is then emptied and refilled from
            // getAll(), so the list shows the new entry in the store's order.
            ObserverLocation locationCopy = this.location.copy();
            this.itemClickListener.activity.locationStore.add(locationCopy);
            this.itemClickListener.activity.locationAdapter.clear();
            this.itemClickListener.activity.locationAdapter.addAll(this.itemClickListener.activity.locationStore.getAll());
            this.itemClickListener.activity.locationAdapter.notifyDataSetChanged();
        }
    }
}
