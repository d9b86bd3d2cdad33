package com.intel.wearable.platform.timeiq.platform.android.common.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;

/**
 * AlarmBroadcastReceiver.java;
 *
 * Receives the broadcasts fired by the system alarm manager and forwards them
 * to the registered AndroidAlarmProvider, if one is resolved.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Runs for every alarm broadcast. With no IAlarmProvider resolved, the broadcast is dropped.
     * The cast requires the resolved provider to be an AndroidAlarmProvider.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        IAlarmProvider alarmProvider = ClassFactory.getInstance().tryResolve(IAlarmProvider.class);
        if (alarmProvider != null) {
            AndroidAlarmProvider androidAlarmProvider = (AndroidAlarmProvider) alarmProvider;
            androidAlarmProvider.onReceive(intent);
        }
    }
}
