/*
 * Supplies the factory that fills a collection widget's rows, giving EventsWidgetFactory the
 * application context and the request intent.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EventsWidgetFactory(this.getApplicationContext(), intent);
    }

}
