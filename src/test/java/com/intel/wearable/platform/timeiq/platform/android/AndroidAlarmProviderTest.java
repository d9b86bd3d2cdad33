/*
 * Schedules two alarms through the SDK's Android alarm provider, then uses Robolectric's shadow
 * alarm manager to check what was scheduled, fire the earliest alarm and see it reach the
 * registered listener, and finally cancel the second alarm and expect nothing left scheduled.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidAlarmProviderTest {

    @Test
    public void alarmFiresThroughTheReceiverBackToItsListener() throws Exception {
        Context context = PlatformTestSetup.init();
        IAlarmProvider alarmProvider = ClassFactory.getInstance().resolve(IAlarmProvider.class);
        final List<String> fired = new ArrayList<>();
        // The listener flattens its five arguments into one string per call, so the whole firing
        // history can be compared as a single list text.
        alarmProvider.register((approximate, action, alarmId, listenerKey, data) ->
                fired.add(approximate + " " + action + " " + alarmId + " " + listenerKey + " " + data));
        long at = System.currentTimeMillis() + 60000;
        alarmProvider.setAlarm(new TSOAlarmData("wake", "alarm-1", "reminders", 7, "payload", at, false));
        alarmProvider.setAlarm(new TSOAlarmData("wake", "alarm-2", "reminders", 8, null, at + 1000, true));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Both alarms must reach the Android alarm manager.
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(at, next.getTriggerAtMs());
        // Sending the pending intent plays the alarm going off; idling the main looper then runs
        // the delivery it queued, so the listener has been called before the check.
        next.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Only alarm-1 was fired, so the list holds one entry with its fields in the listener's
        // argument order.
        assertEquals("[false wake alarm-1 reminders payload]", fired.toString());

        // a cancelled alarm leaves the alarm manager
        TSOAlarmData second = new TSOAlarmData("wake", "alarm-2", "reminders", 8, null, at + 1000, true);
        // A fresh alarm object with alarm-2's fields is marked active and passed to cancel, rather
        // than the instance that was scheduled.
        second.m_active = true;
        alarmProvider.cancelAlarm(second);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
