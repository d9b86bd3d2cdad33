package com.intel.wearable.tlc.engine.messaging.startup;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

/**
 * Runs once the SDK is set up for the program: the home-screen widgets, which show nothing
 * before, are asked to update.
 */
public class SdkStarter {

    private static final String TAG = "TLC_SdkStarter";
    private static final String WIDGET_PROVIDER = "com.intel.wearable.tlc.widget.MiduWidgetProvider";

    public void start() {
        ClassFactory classFactory = ClassFactory.getInstance();
        Context context = (Context) classFactory.resolve(IPlatformServices.class).getContext();
        ComponentName provider = new ComponentName(context, WIDGET_PROVIDER);
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        classFactory.resolve(ITSOLogger.class).d(TAG, "start: widgets " + (widgetIds == null ? 0 : widgetIds.length));
        if (widgetIds != null && widgetIds.length > 0) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(intent);
        }
    }
}
