/*
 * Extends the in-memory trigger list with a database copy obtained from DaoFactory for the
 * subclass's trigger class. It loads all stored rows at construction and on reloadStorage. Each
 * change goes to both the list and the database, and most database calls block on their future
 * until the result arrives. Database work is serialized by locking the DAO object.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

/**
 * using memory first and db as persistence
 * @param <TriggerType>
 */
public abstract class ABaseTriggersPersistentStorage<TriggerType extends BaseTriggerInner> extends ABaseTriggersMemoryStorage<TriggerType> {

    private final IGenericDaoImpl<TriggerType> m_db;
    private Class<TriggerType> m_type;

    protected abstract Class<TriggerType> getClassType();

    /**
     * getClassType runs during this constructor, before subclass field initializers. An override
     * must therefore not depend on subclass instance fields. The inherited empty m_data is already
     * set, so a successful load replaces it.
     */
    public ABaseTriggersPersistentStorage(){
        m_type = getClassType();
        m_db = DaoFactory.getDaoBySourceType(m_type);
        loadFromDao();
    }

    private void loadFromDao() {
        try {
            // A null result or a TSODBException leaves the current in-memory list in place.
            ArrayList<TriggerType> dbData = (ArrayList<TriggerType>)m_db.getAllObjectsByUserId(null);
            if (dbData != null) {
                m_data = dbData;
            }
        } catch (TSODBException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean addTrigger(TriggerType trigger) {
        try {
            // Memory is updated first. If the database add throws, the method returns false while
            // the trigger stays in memory.
            boolean res = super.addTrigger(trigger);
            synchronized (m_db) {
                m_db.addObject(trigger);
            }
            return res;
        } catch (TSODBException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean removeTrigger(TriggerType trigger){
        try {
            boolean res = false;
            synchronized (m_db) {
                // Blocks until the delete finishes. The trigger leaves memory only if the database
                // reports SUCCESS, so a failed delete keeps both copies.
                res = ((DBResponse) ((QueryResult) m_db.deleteObject(trigger).get()).getResult()).getRetCode().equals(RetCode.SUCCESS);
            }
            if (res){
                res = super.removeTrigger(trigger);
            }
            return res;
        } catch (TSODBException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean removeTriggers(Collection<TriggerType> triggers){
        try {
            synchronized (m_db) {
                // Each delete is awaited in turn. The return value comes from the in-memory
                // removal alone.
                for (TriggerType trigger : triggers) {
                    ((DBResponse) ((QueryResult) m_db.deleteObject(trigger).get()).getResult()).getRetCode().equals(RetCode.SUCCESS);
                }
            }
            return super.removeTriggers(triggers);
        } catch (TSODBException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean removeAllTriggers(String listenerId){
        boolean res;
        synchronized (m_db) {
            // Deletes the listener's triggers from the database and memory through removeTriggers.
            // The super call then finds none left in memory and returns true, so res decides the
            // result.
            res = removeTriggers(getAllTriggers(listenerId));
        }
        return super.removeAllTriggers(listenerId) && res;
    }

    @Override
    protected boolean update(TriggerType trigger){
        try {
            synchronized (m_db) {
                // Waits for the database update. Any exception, including a failed cast of the
                // result, yields false.
                return ((DBResponse) ((QueryResult) m_db.updateObject(trigger).get()).getResult()).getRetCode().equals(RetCode.SUCCESS);
            }
        } catch (Exception  e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the trigger straight from the database, bypassing the in-memory list, so it shows what
     * has actually been persisted.
     */
    TriggerType getTriggerDebug(String triggerId) throws TSODBException {
        synchronized (m_db){
            return m_db.getObjectById(null, triggerId);
        }
    }

    @Override
    public void reloadStorage() {
        // Replaces the in-memory list with the database contents, discarding any memory-only
        // changes.
        loadFromDao();
    }
}
