package com.intel.wearable.tlc.notification.snooze;

/**
 * A line of the snooze options list: one of the SDK's options, or "More".
 */
public interface SnoozeChoice {
}
