/*
 * Storage contract fixed to reference reminders; it declares nothing beyond the generic storage
 * interface.
 */
package com.intel.wearable.platform.timeiq.reminders.refrenceReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

public interface IReferenceRemindersStorage extends IRemindersStorage<ReferenceReminderInner>{

}
