/*
 * Binds trigger and reminder interfaces to implementation classes in a ClassFactory, so that later
 * resolve calls, such as the lookup of IDoRemindersStorage in the no-argument DoRemindersManager
 * constructor, get a concrete class. initFactoryGeneral registers the production set, with
 * persistent storages and the real audit manager. initFactoryGeneral4Testing runs it first and
 * then registers in-memory storages and a stub audit manager for the same interfaces.
 */
package com.intel.wearable.platform.timeiq.reminders.factory;

import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.SnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoRemindersMemoryStorage;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.reminders.doReminder.IDoRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.doReminder.IDoRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallRemindersMemoryStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.ICallRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.ICallRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.INotificationRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.INotificationRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationRemindersMemoryStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.IReferenceReminderManager;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.IReferenceRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.ReferenceReminderManager;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.ReferenceRemindersMemoryStorage;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.ReferenceRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleAuditManager;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;
import com.intel.wearable.platform.timeiq.triggers.TriggerLifeCycleAuditManager;
import com.intel.wearable.platform.timeiq.triggers.TriggerLifeCycleAuditManagerStub;
import com.intel.wearable.platform.timeiq.triggers.TriggersManagerImpl;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.IMotTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.mot.IMotTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.place.IPlacesTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.place.IPlacesTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.place.PlacesTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.place.PlacesTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.place.PlacesTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.time.ITimeTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.time.ITimeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.IWakeUpTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.IWakeUpTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpUtils;

/**
 * this class performs bindings of trigger and reminder classes to their interfaces
 */
public class RemindersFactoryInitializer {


    /**
     * Production bindings: every storage interface registered here maps to a persistent class, and
     * each of the interfaces is registered exactly once in this method.
     */
    public static void initFactoryGeneral(ClassFactory factory) {
        // Trigger-side bindings: the shared trigger manager, one manager per trigger kind (charge,
        // mot, place, time, wake-up), plus wake-up helpers and the before-leave manager.
        factory.register(IWakeUpUtils.class, WakeUpUtils.class);
        factory.register(ITriggersManager.class, TriggersManagerImpl.class);
        factory.register(IChargeTriggersManager.class, ChargeTriggersManager.class);
        factory.register(IMotTriggersManager.class, MotTriggersManager.class);
        factory.register(IPlacesTriggersManager.class, PlacesTriggersManager.class);
        factory.register(ITimeTriggersManager.class, TimeTriggersManager.class);
        factory.register(IWakeUpTriggersManager.class, WakeUpTriggersManager.class);
        factory.register(IBeforeLeaveManager.class, BeforeLeaveManager.class);


        // One storage per trigger kind, all persistent; the testing setup registers memory classes
        // for exactly these five interfaces.
        factory.register(IChargeTriggerStorage.class, ChargeTriggersPersistentStorage.class);
        factory.register(IMotTriggerStorage.class, MotTriggersPersistentStorage.class);
        factory.register(IPlacesTriggersStorage.class, PlacesTriggersPersistentStorage.class);
        factory.register(ITimeTriggerStorage.class, TimeTriggersPersistentStorage.class);
        factory.register(IWakeUpTriggerStorage.class, WakeUpTriggersPersistentStorage.class);

        // Reminder-side bindings: the reminders module and one manager per reminder type (call,
        // do, notification, reference).
        factory.register(IRemindersManagerModule.class, RemindersManagerModule.class);
        factory.register(ICallRemindersManager.class, CallRemindersManager.class);
        factory.register(IDoRemindersManager.class, DoRemindersManager.class);
        factory.register(INotificationRemindersManager.class, NotificationRemindersManager.class);
        factory.register(IReferenceReminderManager.class, ReferenceReminderManager.class);

        // Each reminder manager above has its storage bound here, persistent in production and
        // switched to memory classes in the testing setup.
        factory.register(ICallRemindersStorage.class, CallRemindersPersistentStorage.class);
        // The no-argument DoRemindersManager constructor resolves IDoRemindersStorage from the
        // ClassFactory singleton, so when that singleton is this factory it receives a
        // DoRemindersPersistentStorage.
        factory.register(IDoRemindersStorage.class, DoRemindersPersistentStorage.class);
        factory.register(INotificationRemindersStorage.class, NotificationRemindersPersistentStorage.class);
        factory.register(IReferenceRemindersStorage.class, ReferenceRemindersPersistentStorage.class);

        factory.register(ISnoozeOptionsProvider.class, SnoozeOptionsProvider.class);

        // The real audit manager is bound here; the testing setup registers a stub for the same
        // interface.
        factory.register(ITriggerLifeCycleAuditManager.class, TriggerLifeCycleAuditManager.class);

    }

    /**
     * Test bindings: applies every production binding first, then registers the nine storage
     * interfaces and the audit interface again with in-memory and stub classes. The manager,
     * helper and snooze bindings stay as initFactoryGeneral set them, since they are not
     * registered again.
     */
    public static void initFactoryGeneral4Testing(ClassFactory factory) {
        // Must come first: if register replaces an existing binding for the same interface, the
        // registrations below only take effect because they follow this call.
        initFactoryGeneral(factory);
        // In-memory trigger storages, one for each of the five trigger storage interfaces bound
        // persistently in initFactoryGeneral.
        factory.register(IChargeTriggerStorage.class, ChargeTriggersMemoryStorage.class);
        factory.register(IMotTriggerStorage.class, MotTriggersMemoryStorage.class);
        factory.register(IPlacesTriggersStorage.class, PlacesTriggersMemoryStorage.class);
        factory.register(ITimeTriggerStorage.class, TimeTriggersMemoryStorage.class);
        factory.register(IWakeUpTriggerStorage.class, WakeUpTriggersMemoryStorage.class);

        // Reminder storages switch to memory classes such as DoRemindersMemoryStorage, which does
        // not implement persistence, one for each of the four reminder storage interfaces.
        factory.register(ICallRemindersStorage.class, CallRemindersMemoryStorage.class);
        factory.register(IDoRemindersStorage.class, DoRemindersMemoryStorage.class);
        factory.register(INotificationRemindersStorage.class, NotificationRemindersMemoryStorage.class);
        factory.register(IReferenceRemindersStorage.class, ReferenceRemindersMemoryStorage.class);

        // The stub is registered in place of TriggerLifeCycleAuditManager; it is the only binding
        // here that is not a storage.
        factory.register(ITriggerLifeCycleAuditManager.class, TriggerLifeCycleAuditManagerStub.class);
    }
}
