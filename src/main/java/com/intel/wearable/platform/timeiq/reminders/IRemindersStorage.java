package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

/**
 * reminder storage interface
 *
 */
public interface IRemindersStorage<T extends IReminderInner> {

    /**
     * get all the reminders that were originally configured
     *
     * @return a list of all reminders
     */
    Collection<T> getAllReminders();

    /**
     * add a reminder to the storage
     *
     * @param reminder a reminder to add
     * @return true if operation passed, false otherwise
     */
    boolean addReminder(T reminder);

    /**
     * remove a reminder from the storage
     *
     * @param reminder a reminder to remove
     * @return true if operation passed, false otherwise
     */
    boolean removeReminder(T reminder);

    /**
     * @param reminders multi reminders to remove
     * @return true if operation passed, false otherwise
     */
    boolean removeReminders(Collection<T> reminders);

    /**
     * @return true if operation passed, false otherwise
     */
    boolean removeAllReminders();

    /**
     * find a reminder by its id
     *
     * @param reminderId the reminder id
     * @return the reminder if exists, null otherwise
     */
    T getReminder(String reminderId);

    /**
     * return reminders with given reminder statuses
     *
     * @param reminderStatuses the org status of the wanted reminders
     * @return a collection of the reminders that reflects the given parameters
     */
    Collection<T> getReminders(EnumSet<ReminderStatus> reminderStatuses);

    /**
     * Mark the reminder as overdue in the storage. This matches the Overdue value of
     * ReminderStatusInner. Like the other status setters here, it returns true if the operation
     * passed and false otherwise.
     */
    boolean setReminderAsOverdue(T reminder);

    /**
     * replace the reminder with a new instance with updated status
     *
     * @param reminder the reminder to replace and to update its status
     * @param reason   indicate why this reminder has finished (e.g. completed/canceled etc.)
     * @return true if operation passed, false otherwise
     */
    boolean setReminderAsEnded(T reminder, ReminderEndReason reason);

    /**
     * replace the reminder with a new instance with updated status
     *
     * @param reminder the reminder to replace and to update its status
     * @param trigger  the trigger that snoozed the reminder
     * @return true if operation passed, false otherwise
     */
    boolean setReminderAsSnoozed(T reminder, ITrigger trigger);

    /**
     * mark the reminder as triggered
     *
     * @param reminder the triggered reminder
     * @return true if operation passed, false otherwise
     */
    boolean setReminderAsTriggered(T reminder);

    /**
     * update existing reminder without changing its identifier
     *
     * @param reminder reminder
     * @return true if reminders were updated; otherwise false
     */
    boolean updateReminder(T reminder);

    /**
     * get all reminders associated with given triggers
     *
     * @param triggers collection of triggers associated with the reminders
     * @return a collection of reminders (never null)
     */
    Collection<T> getRemindersOfTriggers(Collection<ITrigger> triggers);

    /**
     * in cases where external changes are done on the reminder storage, the storage should be reloaded
     */
    void reloadStorage();
}
