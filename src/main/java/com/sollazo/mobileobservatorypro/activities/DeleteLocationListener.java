/*
 * Yes-button handler for the delete confirmation. It reaches the list activity through the
 * LocationActionListener and that listener's ItemClickListener, then removes the chosen location.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.DialogInterface;

public class DeleteLocationListener implements DialogInterface.OnClickListener {
    public final LocationActionListener actionListener;

    public DeleteLocationListener(LocationActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The stored row is deleted by id first, and then the same object is removed from the
        // adapter, so the visible list matches the store.
        this.actionListener.itemClickListener.activity.locationStore.delete(this.actionListener.location.id);
        this.actionListener.itemClickListener.activity.locationAdapter.remove(this.actionListener.location);
    }
}
