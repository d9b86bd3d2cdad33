/*
 * Pairs a reminder delivery type with a boxed Long offset that may be null.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public class MeetingReminder {
    private MeetingReminderType reminderType;
    private Long milliesBeforeMeetingTime;
}
