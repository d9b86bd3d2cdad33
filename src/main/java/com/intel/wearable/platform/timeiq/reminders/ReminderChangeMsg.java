/*
 * Immutable notice that pairs a reminder with the kind of change applied to it and, optionally,
 * the source that caused the change. Only code in the same package can create one. The
 * two-argument constructor leaves the source null. equals and hashCode use all three fields.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;

/**
 * reminder change object
 */
public class ReminderChangeMsg {

    private final ReminderChangeType reminderChangeType;
    private final IReminder reminder;
    private final ChangeMessageSource changeMessageSource;

    ReminderChangeMsg(ReminderChangeType changeType, IReminder reminder) {
        this.reminderChangeType = changeType;
        this.reminder = reminder;
        this.changeMessageSource = null;
    }

    ReminderChangeMsg(ReminderChangeType reminderChangeType, IReminder reminder, ChangeMessageSource changeMessageSource) {
        this.reminderChangeType = reminderChangeType;
        this.reminder = reminder;
        this.changeMessageSource = changeMessageSource;
    }

    public ReminderChangeType getReminderChangeType() {
        return reminderChangeType;
    }

    public IReminder getReminder() {
        return reminder;
    }

    public ChangeMessageSource getChangeMessageSource() {
        return changeMessageSource;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReminderChangeMsg{");
        sb.append("changeMessageSource=").append(changeMessageSource);
        sb.append(", reminderChangeType=").append(reminderChangeType);
        // Prints only the reminder's id rather than the whole reminder object.
        sb.append(", reminderId='").append(reminder.getId()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance never equals a ReminderChangeMsg.
        if (o == null || getClass() != o.getClass()) return false;

        ReminderChangeMsg that = (ReminderChangeMsg) o;

        if (reminderChangeType != that.reminderChangeType) return false;
        if (reminder != null ? !reminder.equals(that.reminder) : that.reminder != null)
            return false;
        return changeMessageSource == that.changeMessageSource;

    }

    @Override
    public int hashCode() {
        int result = reminderChangeType != null ? reminderChangeType.hashCode() : 0;
        result = 31 * result + (reminder != null ? reminder.hashCode() : 0);
        result = 31 * result + (changeMessageSource != null ? changeMessageSource.hashCode() : 0);
        return result;
    }
}
