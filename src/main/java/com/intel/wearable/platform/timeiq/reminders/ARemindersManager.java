/*
 * Reminder manager that forwards every operation unchanged to the storage given at construction,
 * adding no checks or state of its own. The S type parameter lets subclasses reach
 * m_reminderStorage as their concrete storage type, so locking, persistence and return values come
 * entirely from that storage.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

public abstract class ARemindersManager<S extends IRemindersStorage<T>, T extends IReminderInner> implements IBaseRemindersManager<T> {


    /**
     * Protected and not final, so subclasses read it directly and may replace it, after which
     * every forwarded call goes to the new storage.
     */
    protected S              m_reminderStorage ;

    /**
     * @param storage - place holder for reminders
     */
    protected ARemindersManager(S storage) {
        // Stored as given with no null check; a null storage fails only on the first forwarded
        // call.
        m_reminderStorage = storage;
    }

    @Override
    public boolean addReminder(T reminder) {
        return m_reminderStorage.addReminder(reminder);
    }

    @Override
    public boolean removeReminder(T reminder) {
        return m_reminderStorage.removeReminder(reminder);
    }

    @Override
    public boolean removeReminders(Collection<T> reminders) {
        return m_reminderStorage.removeReminders(reminders);
    }

    @Override
    public boolean updateReminder(T reminder) {
        return m_reminderStorage.updateReminder(reminder);
    }

    @Override
    public boolean removeAllReminders() {
        return m_reminderStorage.removeAllReminders();
    }

    @Override
    public Collection<T> getRemindersOfTriggers(Collection<ITrigger> triggers) {
        return m_reminderStorage.getRemindersOfTriggers(triggers);
    }

    @Override
    public T getReminder(String reminderId) {
        return m_reminderStorage.getReminder(reminderId);
    }

    @Override
    public Collection<T> getReminders(EnumSet<ReminderStatus> reminders) {
        return m_reminderStorage.getReminders(reminders);
    }

    @Override
    public boolean setReminderAsEnded(T reminder, ReminderEndReason reason) {
         // With ARemindersMemoryStorage the reminder argument is changed even when false is
         // returned, because the mutation happens before the lookup by id.
         return m_reminderStorage.setReminderAsEnded(reminder,reason);
    }

    @Override
    public boolean setReminderAsTriggered(T reminder) {
         return m_reminderStorage.setReminderAsTriggered(reminder);
    }

    @Override
    public boolean setReminderAsSnoozed(T reminder, ITrigger snoozeTrigger) {
         return m_reminderStorage.setReminderAsSnoozed(reminder,snoozeTrigger);
    }

    @Override
    public boolean setReminderAsOverdue(T reminder) {
         return m_reminderStorage.setReminderAsOverdue(reminder);
    }

    @Override
    public void reloadStorage() {
         // A memory-only ARemindersMemoryStorage does nothing here, while
         // ABaseRemindersPersistentStorage re-reads its DAO.
         m_reminderStorage.reloadStorage();
    }

    @Override
    public Collection<T> getAllReminders() {
        // With ARemindersMemoryStorage the result is a fresh list, so changing it leaves the
        // storage unchanged.
        return m_reminderStorage.getAllReminders();
    }

}
