package com.intel.wearable.platform.timeiq.reminders;

/**
 * states the source of the reminders change
 */
public enum ChangeMessageSource {
    REMINDER_MANAGER,
    SINC,
    REMOTE_OP_MANAGER
}
