/*
 * Reminder manager contract narrowed to reference reminders, adding no members of its own.
 */
package com.intel.wearable.platform.timeiq.reminders.refrenceReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

public interface IReferenceReminderManager extends IBaseRemindersManager<ReferenceReminderInner> {
}
