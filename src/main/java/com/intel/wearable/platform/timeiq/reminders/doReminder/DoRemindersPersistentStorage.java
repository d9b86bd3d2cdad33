/*
 * Persistent do-reminder storage that reuses the shared base storage, adding only its reminder
 * class.
 */
package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

/**
 * Storage of the Do reminders
 */
public class DoRemindersPersistentStorage extends ABaseRemindersPersistentStorage<DoReminderInner> implements IDoRemindersStorage {


    /**
     * Tells the base storage which class it holds.
     */
    @Override
    public Class<DoReminderInner> getReminderClass() {
        return DoReminderInner.class;
    }

}
