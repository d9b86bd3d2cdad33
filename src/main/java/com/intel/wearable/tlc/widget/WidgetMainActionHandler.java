/*
 * Receives the widget's top-button broadcasts and forwards each one to a single listener. The
 * constructor registers the new instance as a dynamic receiver for one action, so building it has
 * that side effect. onReceive wraps each intent in a task and hands it to the dispatcher. The task
 * then reads the action type and task id extras and calls the listener that is set at the time the
 * task runs.
 */
package com.intel.wearable.tlc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.features.widget.data.WidgetMainActionRegistrar;
import com.intel.wearable.tlc.features.widget.data.WidgetMainActionListener;
import com.intel.wearable.tlc.features.widget.data.WidgetActionType;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;

/**
 * handler of all main (top) buttons event from widget update onReceive actions
 */
public class WidgetMainActionHandler extends BroadcastReceiver implements WidgetMainActionRegistrar {

    /**
     * Only intents with this action pass the filter registered in the constructor; run checks the
     * action again before reading extras.
     */
    static final String WIDGET_MAIN_ACTION = "WidgetMainActionHandler.WIDGET_MAIN_ACTION";
    private final ActionDispatcher dispatcher;
    private final ITSOLogger logger;

    /**
     * Holds at most one listener; each call to setMainActionListener replaces the previous one.
     */
    private WidgetMainActionListener listener;
    private static final String TAG = "TLC_WidgetMainActionHandler";

    public WidgetMainActionHandler() {
        this(ClassFactory.getInstance());
    }

    public WidgetMainActionHandler(ClassFactory classFactory) {
        this(classFactory.resolve(IPlatformServices.class),classFactory.resolve(ActionDispatcher.class), classFactory.resolve(ITSOLogger.class));
    }

    public WidgetMainActionHandler(final IPlatformServices platformServices, final ActionDispatcher actionDispatcher, final ITSOLogger logger) {
        dispatcher = actionDispatcher;
        this.logger = logger;

        // register receiver
        IntentFilter mainActionIntentFilter = new IntentFilter();
        mainActionIntentFilter.addAction(WIDGET_MAIN_ACTION);

        Context context = (Context) platformServices.getContext();
        // On API 33 and later the not-exported flag keeps other apps from reaching this receiver.
        // Older versions instead require senders to hold a permission named after this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, mainActionIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, mainActionIntentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        logger.d(TAG, "WidgetMainActionHandler: registered");
    }

    @Override
    public void setMainActionListener(WidgetMainActionListener widgetMainActionListener) {
        listener = widgetMainActionListener;
        logger.d(TAG, "registerForMainAction");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.d(TAG,"onReceive");
        Runnable mainActionTask = new MainActionTask(context, intent);
        // The listener is not called inside onReceive; the task keeps the context and intent until
        // the dispatcher runs it.
        dispatcher.dispatch(mainActionTask);
    }

    /*
    * Passes the received main action to the listener
    */
    private class MainActionTask implements Runnable {

        Intent intent;
        Context context;

        MainActionTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // The listener is read when the task runs, so an event handled before
            // setMainActionListener is called is logged and dropped.
            if (null == intent || null == listener) {
                logger.e(TAG, "onReceive missing intent or listener: intent: " + intent + " mWidgetMainActionListener: " + listener);
                return;
            }

            String action = intent.getAction();
            if(WIDGET_MAIN_ACTION.equals(action)) {
                // If either extra is absent, actionType or taskId is null and is passed to the
                // listener unchanged.
                WidgetActionType actionType = (WidgetActionType) intent.getSerializableExtra("WIDGET_ACTION_TYPE");
                String taskId = intent.getStringExtra("TASK_ID");

                listener.onMainAction(actionType, taskId);

            }else{
                logger.e(TAG, "onReceive wrong action: " + action);
            }
        }
    }

}
