package com.intel.wearable.tlc.notification.snooze;

/**
 * "More": the program's own flow picks the reminder's next trigger.
 */
public class MoreOptionsChoice implements SnoozeChoice {
}
