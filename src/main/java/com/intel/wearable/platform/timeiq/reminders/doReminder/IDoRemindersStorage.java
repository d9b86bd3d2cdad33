package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

/**
 * Interface for do reminders storage
 */
public interface IDoRemindersStorage extends IRemindersStorage<DoReminderInner> {
	// all operations are declared in the base reminders storage interface
}
