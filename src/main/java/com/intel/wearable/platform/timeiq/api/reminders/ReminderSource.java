/*
 * Origin of a reminder; BaseReminder and its builder default to USER.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderSource {
	USER,
	INTENT_EXTRACTION,
    CALLS,
    ASK
}
