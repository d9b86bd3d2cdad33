/*
 * In-memory storage for reference reminders, with all its behaviour coming from the generic memory
 * storage base.
 */
package com.intel.wearable.platform.timeiq.reminders.refrenceReminder;

import com.intel.wearable.platform.timeiq.reminders.ARemindersMemoryStorage;

public class ReferenceRemindersMemoryStorage extends ARemindersMemoryStorage<ReferenceReminderInner> implements IReferenceRemindersStorage {

}
