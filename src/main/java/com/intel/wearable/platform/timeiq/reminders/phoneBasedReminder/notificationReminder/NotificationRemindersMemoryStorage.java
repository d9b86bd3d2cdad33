package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.ARemindersMemoryStorage;

/**
 * notifications reminder storage
 */
public class NotificationRemindersMemoryStorage extends ARemindersMemoryStorage<NotificationReminderInner> implements INotificationRemindersStorage {
}
