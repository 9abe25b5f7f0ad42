package com.sollazo.mobileobservatorypro;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

/**
 * The events widget's RemoteViewsService, which supplies the factory that builds
 * the views of the widget's list.
 */

public class EventsWidgetService extends RemoteViewsService {

    /**
     * Called by the system for each widget list adapter; the intent carries the widget id used to
     * build the factory.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        Log.d("EventsWidgetService", "onGetViewFactory");
        return(new EventsWidgetFactory(getApplicationContext(), intent));
    }
  
}
