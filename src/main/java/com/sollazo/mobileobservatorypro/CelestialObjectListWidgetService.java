/*
 * Supplies the widget list's view factory, built from the application context and the intent
 * carrying the widget id.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CelestialObjectListWidgetService
        extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new CelestialObjectListFactory(getApplicationContext(), intent));
    }
}
