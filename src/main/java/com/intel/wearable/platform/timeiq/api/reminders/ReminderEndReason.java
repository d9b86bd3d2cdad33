/*
 * Why a reminder ended; passed to IRemindersManager.endReminder.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderEndReason {
	DISMISS,
	DONE
}
