/*
 * Each value names one failed build check; BaseReminder's constructor raises ReminderMustHaveId,
 * ReminderMustHaveType and InvalidRecurrenceRuleForReminder.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderBuildExceptionType {
    ReminderMustHaveId,
    ReminderMustHaveType,
    DoReminderMustIncludeAValidAction,
    NotificationReminderMustIncludeContactInfo,
    CallReminderMustIncludeContactInfo,
    CallReminderMustIncludeAtLeastOnePhoneNumber,
    NotificationReminderMustIncludeAtLeastOnePhoneNumber,
    NotificationReminderMustIncludeAValidMessage,
    InvalidRecurrenceRuleForReminder
}
