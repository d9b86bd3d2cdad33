package com.intel.wearable.platform.timeiq.engines;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerFactory;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.sinc.managers.TimeLineManagerMock;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggersManager;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import org.junit.Test;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RemindersEngineTest {

    private static final long NOW = 1_700_000_000_000L;

    private static Collection<IReminder> triggered(IMessage message) {
        assertNotNull(message);
        return ((RemindersResult) message.getData()).getResult();
    }

    @Test
    public void timeReminderFiresAtItsTime() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        IRemindersManager reminders = sdk.startReminders();

        long at = NOW + TimeUnit.HOURS.toMillis(2);
        IReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(at).build(), "buy milk").build();
        assertTrue(reminders.addReminder(reminder).isSuccess());

        sdk.alarms.advanceTo(at - 1000);
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(reminder.getId()).getData().getStatus());

        sdk.alarms.advanceTo(at);
        assertEquals(reminder.getId(), triggered(sdk.awaitExternal(MessageType.ON_REMINDERS_TRIGGERED)).iterator().next().getId());
        assertEquals(ReminderStatus.TRIGGERED, reminders.getReminder(reminder.getId()).getData().getStatus());
    }

    @Test
    public void chargeTriggerFiresOnItsOwnState() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        IRemindersManager reminders = sdk.startReminders();

        IReminder whenCharging = new DoReminder.DoReminderBuilder(new ChargeTrigger.ChargeTriggerBuilder(ChargeTriggerType.CHARGING).build(), "call mom").build();
        IReminder whenLow = new DoReminder.DoReminderBuilder(new ChargeTrigger.ChargeTriggerBuilder(ChargeTriggerType.BATTERY_LOW).build(), "dim").build();
        assertTrue(reminders.addReminder(whenCharging).isSuccess());
        assertTrue(reminders.addReminder(whenLow).isSuccess());

        // The phone is plugged in with a good battery: only the charging reminder fires.
        ((IDeviceStateListener) ClassFactory.getInstance().resolve(IChargeTriggersManager.class)).onDeviceStateChange(
                new DeviceStateData<>(new BatteryStateInfo(80, ChargeMethod.AC, false), NOW),
                Collections.singletonList(DeviceStateType.BATTERY_CHARGE));

        assertEquals(whenCharging.getId(), triggered(sdk.awaitExternal(MessageType.ON_REMINDERS_TRIGGERED)).iterator().next().getId());
        assertEquals(ReminderStatus.TRIGGERED, reminders.getReminder(whenCharging.getId()).getData().getStatus());
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(whenLow.getId()).getData().getStatus());
    }
}
