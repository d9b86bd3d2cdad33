/*
 * Notifies a registered listener with SCREEN_ON each time the screen turns on, by registering
 * itself for that single broadcast. registerListener and unregisterListener toggle the
 * registration under lock, guarded by the registered flag, and each broadcast received is handled
 * on a new thread running ScreenOnTask.
 */
package com.intel.wearable.tlc.notification.refresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

public class ScreenOnRefreshScheduler extends BroadcastReceiver {

    private final IPlatformServices platformServices;
    private RefreshListener<RefreshReason> listener;
    private ITSOLogger logger;

    private final Object lock = new Object();
    /**
     * Guarded by lock; prevents double registration and unregistering a receiver that is not
     * registered.
     */
    private boolean registered = false;

    public ScreenOnRefreshScheduler(IPlatformServices platformServices, ITSOLogger logger) {
        this.platformServices = platformServices;
        this.logger = logger;
    }

    public ScreenOnRefreshScheduler() {
        this(ClassFactory.getInstance().resolve(IPlatformServices.class), ClassFactory.getInstance().resolve(ITSOLogger.class));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ScreenOnTask task = new ScreenOnTask(intent);
        // A fresh thread per broadcast keeps the listener call off the main thread that delivers
        // onReceive; nothing limits how many such threads run at once.
        final Thread thread = new Thread(task, "Thread-onReceiveTask-TLC_ScreenOnRefreshScheduler");
        thread.start();
    }

    public void registerListener(RefreshListener<RefreshReason> listener) {
        synchronized (lock) {
            // Repeated calls while registered keep the first listener and ignore the new one.
            if (!registered) {
                this.listener = listener;
                final Context context = (Context) platformServices.getContext();
                context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
                registered = true;
            }
        }
    }

    public void unregisterListener() {
        synchronized (lock) {
            if (registered) {
                final Context context = (Context) platformServices.getContext();
                context.unregisterReceiver(this);
                registered = false;
            }
        }
    }

    private class ScreenOnTask implements Runnable {

        Intent intent;

        public ScreenOnTask(Intent val) {
            intent = val;
        }

        @Override
        public void run() {
            // The action is checked again even though the filter admits only SCREEN_ON; the
            // listener is called before the log line is written.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                listener.onRefresh(RefreshReason.SCREEN_ON);
                logger.d("TLC_ScreenOnRefreshScheduler", "onReceive: ACTION SCREEN ON");
            }
        }
    }
}
