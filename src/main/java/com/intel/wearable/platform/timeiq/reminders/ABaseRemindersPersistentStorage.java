/*
 * Keeps reminders both in the inherited in-memory list and in a DAO chosen by the reminder class,
 * so reads are answered from memory while writes also go to the DAO. The constructor fills memory
 * from the DAO, and reloadStorage repeats that load. An add holds the list lock and then the DAO
 * lock around the memory add and the DAO write. Removals and updates hold the DAO lock only for
 * the DAO step and then let the superclass change memory under the list lock. DAO exceptions are
 * printed and turned into a false result.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

public abstract class ABaseRemindersPersistentStorage<T extends BaseReminderInner> extends ARemindersMemoryStorage<T> {


    private final IGenericDaoImpl<T>    m_reminderDao;
    /**
     * Set by a field initializer, which runs after the superclass constructor and before the
     * subclass's own fields are initialized.
     */
    private Class<T>          m_reminderClass = getReminderClass();

    /**
     * Disk backed objects storage by memory storage base
     */
    public ABaseRemindersPersistentStorage() {
        super();
        m_reminderDao = DaoFactory.getDaoBySourceType(m_reminderClass);
        // The list is already created here, since super() has run the superclass field
        // initializers.
        loadFromDao();
    }

    private void loadFromDao() {
        try {
            synchronized (m_data) {
                // If this read throws, the clear below is skipped and memory keeps what it held.
                final Collection<T> allObjectsByUserId = m_reminderDao.getAllObjectsByUserId(null);
                // Copied into this storage's own list under its lock, which an add holds over its memory
                // and DAO steps: a reload neither falls between them nor swaps the list under a caller.
                m_data.clear();
                m_data.addAll(allObjectsByUserId);
            }
        } catch (TSODBException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean addReminder(T reminder) {
        try {
            synchronized (m_data) {
                // Memory first, which also marks the reminder registered; the DAO result is not
                // checked, so the return value is the memory result only, and if addObject throws,
                // false comes back with the reminder already in memory.
                final boolean isMemoryOperationSuc = super.addReminder(reminder);
                synchronized (m_reminderDao) {
                        m_reminderDao.addObject(reminder);
                }
                return isMemoryOperationSuc;
            }
        } catch (final TSODBException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean removeReminder(T reminder) {
        boolean response = false;
        try {
            synchronized (m_reminderDao) {
                // get() blocks until the delete completes, and only a SUCCESS code lets the
                // reminder leave memory.
                final QueryResult<DBResponse> dbResponse = m_reminderDao.deleteObject(reminder).get();
                response = (dbResponse.getResult().getRetCode().equals(RetCode.SUCCESS));
            }
            final boolean isMemoryOperationSuc = response && super.removeReminder(reminder);
            return isMemoryOperationSuc;
        } catch (final TSODBException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public boolean removeReminders(Collection<T> reminders) {
        try {
            synchronized (m_reminderDao) {
                // Deletes are issued without waiting on or checking their results, so the return
                // value reflects only the memory removal.
                for (final IReminderInner reminder : reminders) {
                    m_reminderDao.deleteObject((T) reminder);
                }
            }
            final boolean isMemoryOperationSuc = super.removeReminders(reminders);
            return isMemoryOperationSuc;
        } catch (final TSODBException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateReminder(T reminder) {
        try {
            synchronized (m_reminderDao) {
                // If updateObject throws, the memory copy stays as it was.
                m_reminderDao.updateObject(reminder);
            }
            final boolean isMemoryOperationSuc = super.updateReminder(reminder);
            return isMemoryOperationSuc;
        } catch (final TSODBException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean removeAllReminders() {
        final boolean isFromDbSuc;
        synchronized (m_reminderDao) {
            // Removes a snapshot through the overridden removeReminders, which re-enters the DAO
            // lock held here; memory is then cleared regardless, and with no reminders both steps
            // report true.
            isFromDbSuc = removeReminders(getAllReminders());
        }
        final boolean isFromMemSuc = super.removeAllReminders();
        return isFromMemSuc && isFromDbSuc;
    }

    T getReminderDebug(String id) throws TSODBException {
        synchronized (m_reminderDao) {
            // Reads straight from the DAO, bypassing the in-memory list.
            return m_reminderDao.getObjectById(null, id);
        }
    }

    @Override
    public void reloadStorage() {
        loadFromDao();
    }

    public abstract Class<T> getReminderClass();


}
