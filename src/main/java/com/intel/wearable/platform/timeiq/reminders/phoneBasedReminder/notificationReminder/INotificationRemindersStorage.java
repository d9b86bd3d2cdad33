package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

/**
 * notification reminders storage interface
 */
public interface INotificationRemindersStorage extends IRemindersStorage<NotificationReminderInner> {
}
