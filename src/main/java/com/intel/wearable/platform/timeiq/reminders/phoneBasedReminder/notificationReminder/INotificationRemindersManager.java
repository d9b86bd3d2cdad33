package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

/**
 * notification reminders manager interface
 */
public interface INotificationRemindersManager extends IBaseRemindersManager<NotificationReminderInner> {
}
