/*
 * Opens an action dialog for a location when a row of the widget location list is tapped.
 * LocationActionListener handles the chosen action and reaches the activity back through this
 * listener's activity field.
 */
package com.sollazo.mobileobservatorypro.activities;

import app.shared.core.ObserverLocation;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final WidgetLocationListActivity activity;

    public ItemClickListener(WidgetLocationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> ada, View widgetView, int position, long id) {
        // The item is read from the list view's own adapter at the tapped position and then cast,
        // so that adapter must hold ObserverLocation items.
        ObserverLocation location = (ObserverLocation) this.activity.locationListView.getAdapter().getItem(position);
        AlertDialog.Builder alertLocationBuilder = new AlertDialog.Builder(this.activity);
        alertLocationBuilder.setTitle(location.name);
        // The position of the picked entry in this array becomes the which argument that
        // LocationActionListener receives.
        alertLocationBuilder.setItems(R.array.WidgetLocationClickDialog, new LocationActionListener(this, location));
        AlertDialog alertDialog = alertLocationBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Night styling is applied to the dialog once it has been shown.
        new NightLayout(this.activity, null).applyTo(alertDialog);
    }
}
