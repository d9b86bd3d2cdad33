/*
 * Persists call reminders through the generic persistent-storage base; getReminderClass names the
 * concrete class its entries use.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

public class CallRemindersPersistentStorage extends ABaseRemindersPersistentStorage<CallReminderInner> implements ICallRemindersStorage {

    @Override
    public Class<CallReminderInner> getReminderClass() {
        return CallReminderInner.class;
    }
}
