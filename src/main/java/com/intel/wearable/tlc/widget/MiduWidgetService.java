/*
 * Supplies the widget list's rows: each bind request gets a new WidgetRemoteViewsFactory built
 * from the application context and the binding intent.
 */
package com.intel.wearable.tlc.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The entry point for a Widget to receive the RemoteViewsFactory that binds back to the
 * collection view in the Widget.
 */
public class MiduWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new WidgetRemoteViewsFactory(getApplicationContext(), intent));
    }
}
