package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.ARemindersMemoryStorage;

/**
 * Storage for Do reminders, which doesn't implement persistence
 */
public class DoRemindersMemoryStorage extends ARemindersMemoryStorage<DoReminderInner> implements IDoRemindersStorage {

}
