package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

/**
 * Interface for do reminders managers
 */
public interface IDoRemindersManager extends IBaseRemindersManager<DoReminderInner> {
	// all operations are declared in the base manager interface
}
