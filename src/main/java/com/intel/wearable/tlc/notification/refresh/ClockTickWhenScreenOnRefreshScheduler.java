/*
 * Drives TLC refreshes from the system's once-a-minute time tick, but only while the screen is on,
 * by switching this receiver's own registration between two filters. registerListener reads the
 * current power state and registers for TIME_TICK plus SCREEN_OFF when the screen is interactive,
 * or for SCREEN_ON alone when it is not. Each broadcast is handed to the ActionDispatcher as a
 * TickReceiverTask, which reports TICK or SCREEN_ON to the stored listener and, on a screen
 * change, unregisters and re-registers with the opposite filter. The registered flag, guarded by
 * lock, is shared by the public methods and the tasks.
 */
package com.intel.wearable.tlc.notification.refresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;

//the TLC refresh triggered by ClockTick when screen is on.
//note that once the screen is off, we "turn off" the tick alarm, till it's on again.
public class ClockTickWhenScreenOnRefreshScheduler extends BroadcastReceiver {

    private final IPlatformServices platformServices;
    private final ITSOLogger logger;
    private final ActionDispatcher taskExecutor;
    /**
     * Set by registerListener on the first registration only; later calls made while registered
     * leave it unchanged.
     */
    private RefreshListener<RefreshReason> listener;
    /**
     * True whenever this receiver is registered with either filter; read and written only under
     * lock, by both the public methods and the dispatched tasks.
     */
    private boolean registered = false;
    private final Object lock = new Object();
    private final PowerManager powerManager;

    public ClockTickWhenScreenOnRefreshScheduler(IPlatformServices platformServices, ActionDispatcher taskExecutor, ITSOLogger logger) {
        this.platformServices = platformServices;
        this.logger = logger;
        // The platform context is fetched here only to reach the PowerManager; registration
        // fetches it again later.
        final Context context = (Context) platformServices.getContext();
        this.taskExecutor = taskExecutor;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Resolves all three collaborators from ClassFactory, so they must already be bound there
     * before this is constructed.
     */
    public ClockTickWhenScreenOnRefreshScheduler() {
        this(ClassFactory.getInstance().resolve(IPlatformServices.class), ClassFactory.getInstance().resolve(ActionDispatcher.class), ClassFactory.getInstance().resolve(ITSOLogger.class));
    }

    @Override

    public void onReceive(Context context,final Intent intent) {

        // Handling moves off the broadcast callback onto the dispatcher; the task keeps the
        // receiving context, which it later uses to swap registrations.
        final TickReceiverTask task = new TickReceiverTask(context, intent, this);
        taskExecutor.execute(task);
    }


    public void registerListener(RefreshListener<RefreshReason> listener) {
        logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "register");
        synchronized (lock) {
            // A second call while registered is ignored, including its listener argument.
            if (!registered) {
                this.listener = listener;
                boolean isScreenOn;
                // isInteractive exists from API 20; older devices fall back to the deprecated
                // isScreenOn.
                if (Build.VERSION.SDK_INT >= 20) {
                    isScreenOn = powerManager.isInteractive();
                } else {
                    isScreenOn = powerManager.isScreenOn();
                }
                final IntentFilter filter = new IntentFilter();
                // With the screen on, ticks arrive each minute until SCREEN_OFF; with it off, only
                // SCREEN_ON is heard, and its task then adds the tick.
                if (isScreenOn) {
                    filter.addAction(Intent.ACTION_TIME_TICK);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                } else {//screen is off filtering only on and [clock tick schedule will be triggered if screen on is arrived]
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                }
                final Context context = (Context) platformServices.getContext();
                context.registerReceiver(this, filter);
                registered = true;
                logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "registering... isScreenOn: " + isScreenOn);
            }

        }
    }

    public void unregisterListener() {
        logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "unRegister");
        synchronized (lock) {
            if (registered) {
                logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "unRegistering...");
                final Context context = (Context) platformServices.getContext();
                context.unregisterReceiver(this);
                registered = false;
            }
        }
    }

    private class TickReceiverTask implements Runnable {

        Intent intent;
        Context context;
        ClockTickWhenScreenOnRefreshScheduler scheduler;

        public TickReceiverTask(Context ctx, Intent val, ClockTickWhenScreenOnRefreshScheduler scheduler) {
            context = ctx;
            intent = val;
            this.scheduler = scheduler;
        }
        @Override
        public void run() {
            // Only these three actions are handled; any other action passes through with no
            // effect.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "onReceive TICK");
                listener.onRefresh(RefreshReason.TICK);

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "onReceive SCREEN_ON");
                listener.onRefresh(RefreshReason.SCREEN_ON);
                // The listener is notified first, and only then is the filter widened to include
                // ticks.
                synchronized (lock) {
                    // Checking registered avoids unregistering a receiver that is not registered,
                    // which Android rejects with an IllegalArgumentException.
                    if (registered)
                        context.unregisterReceiver(scheduler);
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_TIME_TICK);
                    context.registerReceiver(scheduler, filter);
                    registered = true;
                    logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "onReceive SCREEN_ON: registered for SCREEN_OFF and TIME_TICK");
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "onReceive SCREEN_OFF");
                // No refresh is sent on screen off; the filter just shrinks to SCREEN_ON, which
                // stops tick delivery until the screen lights again.
                synchronized (lock) {
                    if (registered)
                        context.unregisterReceiver(scheduler);
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    context.registerReceiver(scheduler, filter);
                    registered = true;
                    logger.d("TLC_ClockTickWhenScreenOnRefreshScheduler", "onReceive SCREEN_OFF: registered for SCREEN_ON");
                }
            }
        }
    };
}
