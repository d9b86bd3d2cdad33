/*
 * Holds reminders in one ArrayList and guards every read and write by synchronizing on that list,
 * so subclasses that lock it can group several steps together. Lookups are linear scans, and
 * updateReminder finds the stored reminder by id, removes it and appends the new object. Each
 * setReminderAs method mutates the given reminder and then calls updateReminder, which a subclass
 * may override to persist the change too.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

public abstract class ARemindersMemoryStorage<T extends BaseReminderInner> implements IRemindersStorage<T> {

    /**
     * Protected so subclasses can lock and refill it; duplicates are allowed, and remove takes out
     * only the first element equal to its argument.
     */
    protected Collection<T> m_data = new ArrayList<T>();

    @Override
    public boolean addReminder(T reminder) {
        synchronized (m_data) {
            // Marked registered before insertion; for an ArrayList, add returns true, so the
            // result is true here.
            reminder.setRegistered();
            return m_data.add(reminder);
        }
    }

    @Override
    public boolean removeReminder(T reminder) {
        synchronized (m_data) {
            return m_data.remove(reminder);
        }
    }

    @Override
    public boolean updateReminder(T eventReminder) {
        boolean isUpdateOperationSuc = false;
        synchronized (m_data) {
            // Matching is by id, not equals: an edited copy with id "a" replaces the stored "a"
            // and moves to the end of the list, while an unknown id returns false and adds
            // nothing.
            final T outDatedEventReminder = getReminder(eventReminder.getId());
            if (outDatedEventReminder != null) {
                isUpdateOperationSuc = m_data.remove(outDatedEventReminder);
                if (isUpdateOperationSuc) {
                    isUpdateOperationSuc = m_data.add(eventReminder);
                }
            }
            return isUpdateOperationSuc;
        }

    }

    @Override
    public boolean removeReminders(Collection<T> reminders) {
        synchronized (m_data) {
            boolean isRemoveOpSuc = true;
            for (final IReminderInner reminder : reminders) {
                if (reminder != null) {
                    // A null entry or one not present makes the result false, but the loop goes on
                    // so the other entries are still removed; an empty collection returns true.
                    isRemoveOpSuc &= m_data.remove(reminder);
                } else {
                    isRemoveOpSuc = false;
                }
            }
            return isRemoveOpSuc;
        }
    }

    @Override
    public boolean removeAllReminders() {
        synchronized (m_data) {
            m_data.clear();
            return true;
        }
    }

    @Override
    public Collection<T> getRemindersOfTriggers(Collection<ITrigger> triggers) {
        Collection<T> reminders = new ArrayList<T>();
        synchronized (m_data) {
            for (final T reminder : m_data) {
                for (final ITrigger trigger : triggers) {
                    if (trigger != null && reminder != null && reminder.getTriggerId() != null
                            && reminder.getTriggerId().equals(trigger.getId())) {
                        reminders.add(reminder);
                        // Stops at the first matching trigger, so a reminder is added at most once
                        // however many triggers carry its trigger id.
                        break;
                    }
                }
            }
            return reminders;
        }
    }

    @Override
    public T getReminder(String reminderId) {
        synchronized (m_data) {
            for (final T reminder : m_data) {
                // Returns the first reminder with this id, or null when none has it.
                if (reminder.getId().equals(reminderId)) {
                    return reminder;
                }
            }
            return null;
        }
    }

    @Override
    public Collection<T> getReminders(EnumSet<ReminderStatus> reminders) {
        synchronized (m_data) {
            Collection<T> filteredReminders = new ArrayList<>();
            // A null status set yields an empty list rather than all reminders, and reminders with
            // a null status never match.
            if (reminders != null) {
                for (T reminder : m_data) {
                    if (reminder != null) {
                        ReminderStatus status = reminder.getStatusOuter();
                        if (status != null && reminders.contains(status)) {
                            filteredReminders.add(reminder);
                        }
                    }
                }
            }
            return filteredReminders;
        }
    }

    @Override
    public Collection<T> getAllReminders() {
        synchronized (m_data) {
            // A copy taken under the lock, so callers can iterate it while the storage changes;
            // the reminder objects themselves are shared.
            return new ArrayList<T>(m_data);
        }
    }

    @Override
    public boolean setReminderAsEnded(T reminder, ReminderEndReason endReason) {
        synchronized (m_data) {
            // The mutation happens before the lookup, so if no stored reminder has this id the
            // object is still changed though false is returned; holding the lock over both steps
            // keeps them together.
            reminder.setEnded(endReason);
            return updateReminder(reminder);
        }
    }

    @Override
    public boolean setReminderAsTriggered(T reminder) {
        synchronized (m_data) {
            reminder.setTriggered();
            return updateReminder(reminder);
        }
    }

    @Override
    public boolean setReminderAsSnoozed(T reminder, ITrigger snoozeTrigger) {
        synchronized (m_data) {
            reminder.snooze(snoozeTrigger);
            return updateReminder(reminder);
        }
    }

    @Override
    public boolean setReminderAsOverdue(T reminder) {
        synchronized (m_data) {
            reminder.setOverdue();
            return updateReminder(reminder);
        }
    }

    /**
     * Nothing to reload when data lives only in memory; ABaseRemindersPersistentStorage overrides
     * this to re-read its DAO.
     */
    @Override
    public void reloadStorage() {
    }


}
