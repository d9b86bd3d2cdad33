package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

/**
 * provides access to retrieve, add, update and delete reminders
 */
public interface IBaseRemindersManager<T extends IReminderInner> {

    /**
     * T is bound to IReminderInner, so implementations can drive status changes through its
     * setters and snooze.
     */
    boolean addReminder(T reminder);

    boolean removeReminder(T reminder);

    boolean removeReminders(Collection<T> reminders);

    boolean removeAllReminders();

    /**
     * return all reminders
     * @return collection of Reminders
     */
    Collection<T> getAllReminders();

    /**
     * returns collection of reminders that are in the states requested
     * @param statesFilter states to filter by
     * @return collection of requested Reminders
     */
    Collection<T> getReminders(EnumSet<ReminderStatus> statesFilter);

    T getReminder(String reminderId);

    boolean updateReminder(T reminder);

    boolean setReminderAsTriggered(T reminder);

    boolean setReminderAsEnded(T reminder, ReminderEndReason reminderEndReason);

    boolean setReminderAsOverdue(T reminder);

    /**
     * newTrigger becomes the reminder's trigger. See IReminderInner.snooze for the fields reset.
     */
    boolean setReminderAsSnoozed(T reminder, ITrigger newTrigger);

    Collection<T> getRemindersOfTriggers(Collection<ITrigger> triggers);

    void reloadStorage();
}
