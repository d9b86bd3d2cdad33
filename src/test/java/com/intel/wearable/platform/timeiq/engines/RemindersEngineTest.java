package com.intel.wearable.platform.timeiq.engines;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceResolutionResult;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggersManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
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

    @Test
    public void firedReminderSnoozesHalfAnHour() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        IRemindersManager reminders = sdk.startReminders();
        IReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(NOW + 60000).build(), "stretch").build();
        reminders.addReminder(reminder);
        sdk.alarms.advanceTo(NOW + 60000);
        triggered(sdk.awaitExternal(MessageType.ON_REMINDERS_TRIGGERED));

        // A do reminder offers "in 30 minutes" first; taking it sets the reminder off again then.
        ISnoozeOptionsProvider snooze = ClassFactory.getInstance().resolve(ISnoozeOptionsProvider.class);
        IReminder fired = reminders.getReminder(reminder.getId()).getData();
        SnoozeOption inHalfAnHour = snooze.getSnoozeOptions(fired).getData().get(0);
        assertEquals(SnoozeType.IN_X_MIN, inHalfAnHour.getType());
        assertTrue(reminders.snoozeReminderWithTrigger(reminder.getId(), snooze.getSnoozeTrigger(fired, inHalfAnHour).getData()).isSuccess());
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(reminder.getId()).getData().getStatus());

        sdk.alarms.advanceTo(NOW + 60000 + TimeUnit.MINUTES.toMillis(30));
        assertEquals(reminder.getId(), triggered(sdk.awaitExternal(MessageType.ON_REMINDERS_TRIGGERED)).iterator().next().getId());
    }

    private static long sixAmToday() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(NOW);
        day.set(Calendar.HOUR_OF_DAY, 6);
        return day.getTimeInMillis();
    }

    /** The user's wake-up hours, 07:00 to 10:00, as the user preferences give them. */
    private static Map<String, Object> wakeUpHoursSevenToTen() {
        Map<String, Object> prefs = new HashMap<>();
        prefs.put("getWakeUpStartHourAndMinute", new ResultData<>(ResultCode.SUCCESS, new SDKObjectPair<>(7, 0)));
        prefs.put("getWakeUpEndHourAndMinute", new ResultData<>(ResultCode.SUCCESS, new SDKObjectPair<>(10, 0)));
        return prefs;
    }

    @Test
    public void wakeUpTriggerFiresOnWakingTheSameDay() throws Exception {
        long sixAm = sixAmToday();
        EnginesTestSupport sdk = new EnginesTestSupport(sixAm);
        IRemindersManager reminders = sdk.startReminders(wakeUpHoursSevenToTen());

        IReminder today = new DoReminder.DoReminderBuilder(new WakeUpTrigger.WakeUpTriggerBuilder(sixAm).build(), "water the plants").build();
        IReminder tomorrow = new DoReminder.DoReminderBuilder(new WakeUpTrigger.WakeUpTriggerBuilder(sixAm + TimeUnit.DAYS.toMillis(1)).build(), "pack").build();
        assertTrue(reminders.addReminder(today).isSuccess());
        assertTrue(reminders.addReminder(tomorrow).isSuccess());
        Thread.sleep(100);
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(today.getId()).getData().getStatus());

        // The user wakes at 07:30: only today's wake-up reminder fires.
        sdk.time.setCurrentTimeMillis(sixAm + TimeUnit.MINUTES.toMillis(90));
        ClassFactory.getInstance().resolve(IInternalMessageEngine.class).addMessage(new MessageImpl<>(InnerMessageType.WAKE_UP, null));
        assertEquals(Collections.singletonList(today.getId()), ids(triggered(sdk.awaitExternal(MessageType.ON_REMINDERS_TRIGGERED))));
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(tomorrow.getId()).getData().getStatus());
    }

    @Test
    public void wakeUpTriggerTurnsOverdueAfterAnEarlierEmptyOverdueCheck() throws Exception {
        long sixAm = sixAmToday();
        EnginesTestSupport sdk = new EnginesTestSupport(sixAm);
        IRemindersManager reminders = sdk.startReminders(wakeUpHoursSevenToTen());
        IReminder tomorrow = new DoReminder.DoReminderBuilder(new WakeUpTrigger.WakeUpTriggerBuilder(sixAm + TimeUnit.DAYS.toMillis(1)).build(), "pack").build();
        assertTrue(reminders.addReminder(tomorrow).isSuccess());

        // Today's wake-up hours end with nothing overdue; tomorrow's end with the reminder missed.
        sdk.alarms.advanceTo(sixAm + TimeUnit.HOURS.toMillis(4));
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(tomorrow.getId()).getData().getStatus());
        sdk.alarms.advanceTo(sixAm + TimeUnit.DAYS.toMillis(1) + TimeUnit.HOURS.toMillis(4));
        assertNotNull(sdk.awaitExternal(MessageType.ON_REMINDERS_OVERDUE));
        assertEquals(ReminderStatus.OVERDUE, reminders.getReminder(tomorrow.getId()).getData().getStatus());
    }

    @Test
    public void hereTriggerStoresItsPlaceAsHereAfterALaterOne() throws Exception {
        new EnginesTestSupport(NOW);
        Map<String, Object> location = new HashMap<>();
        location.put("getCurrentPlace", (EnginesTestSupport.Answer) args -> new ResultData<>(ResultCode.SUCCESS, new PlaceResolutionResult(
                new TSOPlaceBuilder().setName("Here").setCenter(new TSOCoordinate(32.1700, 34.8400)).setManualPlaceSource(ManualPlaceSource.HERE).build(), false)));
        EnginesTestSupport.standIn(ILocationProvider.class, location);
        List<ManualPlaceSource> stored = new ArrayList<>();
        Map<String, Object> repo = new HashMap<>();
        repo.put("addPlace", (EnginesTestSupport.Answer) args -> {
            stored.add((ManualPlaceSource) args[1]);
            return new ResultData<>(ResultCode.SUCCESS, new PlaceID("p" + stored.size(), SourceDataType.USER_DEFINED));
        });
        EnginesTestSupport.standIn(IPlaceRepoModule.class, repo);
        EnginesTestSupport.absent(IUserStateManagerModule.class);

        // "When I leave here" for this afternoon, then plain "when I leave here".
        new PlaceTrigger.HereTriggerBuilder().setTimeRange(new TimeRange(NOW, NOW + TimeUnit.HOURS.toMillis(4))).build();
        new PlaceTrigger.HereTriggerBuilder().build();
        assertEquals(List.of(ManualPlaceSource.TRIGGER, ManualPlaceSource.HERE), stored);
    }

    private static List<String> ids(Collection<IReminder> reminders) {
        List<String> ids = new ArrayList<>();
        for (IReminder reminder : reminders) {
            ids.add(reminder.getId());
        }
        return ids;
    }
}
