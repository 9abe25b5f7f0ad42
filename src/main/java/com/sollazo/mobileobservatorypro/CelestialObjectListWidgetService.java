package com.sollazo.mobileobservatorypro;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CelestialObjectListWidgetService
extends RemoteViewsService {
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Uses the application context, not the service. The intent carries appWidgetId.
        return new CelestialObjectListFactory(this.getApplicationContext(), intent);
    }
}
