/*
 * Call reminder storage built on the generic memory-storage base class, with no additions.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.ARemindersMemoryStorage;

public class CallRemindersMemoryStorage extends ARemindersMemoryStorage<CallReminderInner> implements ICallRemindersStorage {
}
