package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

/**
 * Manager for Do Reminders
 */
public class DoRemindersManager extends ARemindersManager<IDoRemindersStorage, DoReminderInner> implements IDoRemindersManager {

    /**
     * Instantiates a new do reminders manager.
     */
    protected DoRemindersManager() {
        // Storage is resolved when the manager is built: persistent under initFactoryGeneral,
        // in-memory under initFactoryGeneral4Testing.
        this(ClassFactory.getInstance().resolve(IDoRemindersStorage.class));
    }

    /**
     * Instantiates a new do reminders manager.
     *
     * @param storage the storage to be used for persistence of the reminders
     */
    protected DoRemindersManager(IDoRemindersStorage storage) {
        // Takes the storage directly, without the ClassFactory lookup.
        super(storage);
    }
}
