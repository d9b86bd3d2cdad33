/*
 * Types the base reminders manager interface to call inner reminders, adding no methods.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

public interface ICallRemindersManager extends IBaseRemindersManager<CallReminderInner> {
}
