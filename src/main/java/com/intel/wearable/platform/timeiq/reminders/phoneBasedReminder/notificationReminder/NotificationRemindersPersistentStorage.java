/*
 * Persists notification reminders through the generic persistent-storage base; getReminderClass
 * names the concrete class its entries use.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

public class NotificationRemindersPersistentStorage extends ABaseRemindersPersistentStorage<NotificationReminderInner> implements INotificationRemindersStorage {

    @Override
    public Class<NotificationReminderInner> getReminderClass() {
        return NotificationReminderInner.class;
    }
}
