/*
 * Lists the categories a reference reminder can carry, stored by constant name in its map form.
 */
package com.intel.wearable.platform.timeiq.api.reminders.referenceReminder;

public enum ReferenceReminderType {

    NOTE,

    MOMENT_START
}
