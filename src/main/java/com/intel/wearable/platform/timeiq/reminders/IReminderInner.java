/*
 * Internal reminder contract. It has lifecycle transitions that change the inner status (register,
 * trigger, overdue, end, snooze), accessors for the timestamps and end reason they leave behind,
 * and createReminder, which turns the reminder into a public IReminder with or without an explicit
 * trigger. isActive tells callers whether the reminder is still pending.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

public interface IReminderInner {

    IReminder createReminder();

    IReminder createReminder(ITrigger trigger);

    String getId();

    ITrigger getTrigger();

    ReminderType getType();

    ReminderStatusInner getStatus();

    long getCreationTime();

    void setRegistered();

    Long getRegisterTime();

    void setEnded(ReminderEndReason reminderEndReason);

    void setTriggered();

    void setOverdue();

    boolean isActive();

    String getTag();

    boolean getNotificationAsAlarm();

    String getNote();

    Long getOverdueTime();

    Long getEndTime();

    Long getTriggeredTime();

    ReminderEndReason getEndReason();

    /**
     * Puts the reminder back under the given trigger instead of its current one.
     */
    void snooze(ITrigger newTrigger);

    ReminderSource getReminderSource();

    String getRecurrenceDetailsId();

    void setRecurrenceDetailsId(String recurrenceDetailsId);
}
