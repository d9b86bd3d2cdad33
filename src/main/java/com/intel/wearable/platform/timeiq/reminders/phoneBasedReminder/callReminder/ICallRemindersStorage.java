/*
 * Types the reminders storage interface to call inner reminders, with no added methods.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

public interface ICallRemindersStorage extends IRemindersStorage<CallReminderInner> {

}
