package com.intel.wearable.platform.timeiq.platform.android.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.sensors.screen.IWakeUpManager;

/**
 * Awaken time is kept in memory and persisted in the user preferences.
 */
public class AndroidWakeUpManager extends BroadcastReceiver implements IWakeUpManager {

    private static final String USER_PREFS_WAKE_UP_TIME = "WakeUpManager.USER_PREFS_WAKE_UP_TIME";

    private final ITSOTimeUtil timeUtil;
    private final IPlatformServices platformServices;
    private final IUserPrefs userPrefs;
    private final IInternalMessageEngine internalMessageEngine;
    private final IWakeUpUtils wakeUpUtils;
    /**
     * For example, 1500 means the wake-up happened at 1500. -1500 means no wake-up had been seen
     * as of 1500. Null means init has not run yet.
     */
    private volatile Long wakeUpTimestamp = null;  // wake up time is positive time , non wake up time is negative time of the last non wake up time.

    public AndroidWakeUpManager() {
        this(ClassFactory.getInstance());
    }

    private AndroidWakeUpManager(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IPlatformServices.class),
                classFactory.resolve(IUserPrefs.class),
                classFactory.resolve(IInternalMessageEngine.class),
                classFactory.resolve(IWakeUpUtils.class)
        );
    }

    private AndroidWakeUpManager(ITSOTimeUtil timeUtil,
                                 IPlatformServices platformServices,
                                 IUserPrefs userPrefs,
                                 IInternalMessageEngine internalMessageEngine,
                                 IWakeUpUtils wakeUpUtils) {
        this.timeUtil = timeUtil;
        this.platformServices = platformServices;
        this.userPrefs = userPrefs;
        this.internalMessageEngine = internalMessageEngine;
        this.wakeUpUtils = wakeUpUtils;
    }

    @Override
    public void init() {
        long newTime = timeUtil.getCurrentTimeMillis();
        if (userPrefs.contains(USER_PREFS_WAKE_UP_TIME)) {
            long persistedAwakenTime = userPrefs.getLong(USER_PREFS_WAKE_UP_TIME);
            if (isNewTimeConsideredAsWakeUpTime(persistedAwakenTime, newTime) && isScreenOn()) {
                notifyWakeUp(newTime);
            } else {
                // wakeUpTimestamp we take persisted time (positive means that we may have missed waking up)
                wakeUpTimestamp = persistedAwakenTime;
            }
        } else {
            // when the wake up time was not found in preferences we store the current time as negative,
            // which indicates no waking up yet.
            wakeUpTimestamp = newTime * -1;
        }

        // add a receiver to report Screen on to the wakeUpManager
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        ((Context) platformServices.getContext()).registerReceiver(this, filter);
    }

    @Override
    public long getAwakenTime() {

        // Both null (before init) and a negative "not yet" value are reported as -1.
        return ((wakeUpTimestamp != null) && (wakeUpTimestamp > 0)) ? wakeUpTimestamp : -1L;
    }

    Long getWakeUpTimestamp() {

        return wakeUpTimestamp;
    }

    /**
     * Synchronized so that concurrent screen-on events check and update the timestamp one at a
     * time. Events arriving before init sets the timestamp are ignored.
     */
    private synchronized void notifyWakeUpIfValid(long newTimestamp) {

        if (wakeUpTimestamp != null) {
            if (isNewTimeConsideredAsWakeUpTime(wakeUpTimestamp, newTimestamp)) {  // it means that we are not in the same day.
                notifyWakeUp(newTimestamp);
            }
        }
        // otherwise - no work needed.
    }

    /**
     * Memory and preferences are updated before the message is posted, so the new time is already
     * stored when listeners are notified. It is also kept across restarts.
     */
    private void notifyWakeUp(long newTimestamp) {

        wakeUpTimestamp = newTimestamp;
        userPrefs.setLong(USER_PREFS_WAKE_UP_TIME, newTimestamp);

        // notify all what wake up.
        MessageImpl message = new MessageImpl(InnerMessageType.WAKE_UP, null);
        internalMessageEngine.addMessage(message);
    }

    protected boolean isScreenOn() {
        PowerManager pm = (PowerManager) ((Context) platformServices.getContext()).getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            // isInteractive exists from API 20 (KITKAT_WATCH); older releases fall back to
            // isScreenOn. Without a PowerManager, the screen is treated as off.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? pm.isInteractive() : pm.isScreenOn();
        }
        return false;
    }

    /**
     * True only if newTime is later than previousTime, lies in the wake-up window, and falls on a
     * different day than previousTime. A negative previousTime is compared by its absolute value,
     * so -1000 is checked as 1000.
     */
    boolean isNewTimeConsideredAsWakeUpTime(long previousTime, long newTime) {

        if ((newTime > previousTime) &&
                wakeUpUtils.isDuringWakeUpTime(newTime)) {
            // a negative previous time marks a non awaken time of that day, so its absolute value is checked against
            long tempPreviousTime = (previousTime < 0) ? (-1 * previousTime) : previousTime;

            boolean isInSameDay = timeUtil.isInSameDay(tempPreviousTime, newTime);
            return !isInSameDay;
        }
        return false;
    }

    // --- BroadcastReceiver impl methods ---

    /**
     * on screen on event we check if it already wake up. If not notifyWakeUp is invoked which will cause Wake Up processing only  under the following two conditions:
     * 1. it is first time wake up today AND
     * 2. the screen on event is under the WakeUp possible scope.
     */

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent is not read; the current clock time is used as the event time.
        notifyWakeUpIfValid(timeUtil.getCurrentTimeMillis());
    }

}
