/*
 * Batches database writes. Create, update and delete requests go into one static list that all
 * instances share, and each request restarts one shared timer, so the list is flushed
 * scheduledDelay milliseconds after the most recent request. The flush runs on the scheduled
 * executor and groups the pending operations by each object's runtime class. It sends each group
 * to that class's DAO as one multi-transaction, and falls back to one call per operation when the
 * transaction does not report success. Reads and delete-all skip the queue and go straight to the
 * DAO.
 */
package com.intel.wearable.platform.timeiq.common.utils;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;

/**
 * Util methods for persistence
 * The persist methods are delayed and performed together in separate lists according to the object class
 */
public class PersistenceUtil {

    private static final String TAG = "PersistenceUtil";

    /**
     * The lock, pending list and scheduled future are static and shared by every instance. They
     * are created once, when the class is loaded.
     */
    private static final Object lock = new Object();

    private static ScheduledFuture scheduledPersist;
    private final ITSOLogger logger;
    private static final List<DBObjectWithOperation> objectsToPersist = new ArrayList<>();
    /**
     * Delay in milliseconds before a flush. It is set per instance while the timer is shared, so
     * the instance making the latest request decides when the whole list is flushed, including
     * operations queued through other instances.
     */
    protected long scheduledDelay = 1000;

    public PersistenceUtil() {
        this(CommonClassPool.getTSOLogger());
    }

    public PersistenceUtil(ITSOLogger logger) {
        this.logger = logger;
        // Operations still pending in a previously created instance stay in the shared list.
    }

    public PersistenceUtil(ITSOLogger logger, long scheduledDelay) {
        this(logger);
        this.scheduledDelay = scheduledDelay;
    }

    /**
     * delayed persistence for multiple objects of class T
     */
    public <T extends ITSOBaseDBObject> void addToPersistence(T object) {
        logger.d(TAG, "PersistenceUtil.addToPersistence() object = " + object.getObjectId() + ": " + object + ", class = " + object.getClass().getName());
        addToPersistQueue(new DBObjectWithOperation<>(object, DBOperation.CREATE));
    }

    public <T extends ITSOBaseDBObject> void removeFromPersistence(T object) {
        logger.d(TAG, "PersistenceUtil.removeFromPersistence() object = " + object.getObjectId() + ": " + object + ", class = " + object.getClass().getName());
        addToPersistQueue(new DBObjectWithOperation<>(object, DBOperation.DELETE));

    }

    /**
     * delayed update for multiple objects of class T
     */
    public <T extends ITSOBaseDBObject> void updatePersistence(T object) {
        logger.d(TAG, "PersistenceUtil.updatePersistence() object = " + object.getObjectId() + ": " + object + ", class = " + object.getClass().getName());
        addToPersistQueue(new DBObjectWithOperation<>(object, DBOperation.UPDATE));
    }

    /**
     * Reads directly from the DAO for the given class, not from the pending list, so objects
     * queued during the current delay window are not visible yet. Returns an empty list when no
     * DAO exists or the read throws TSODBException.
     */
    public <T extends ITSOBaseDBObject> List<T> getFromPersistence(Class<T> type) {
        List<T> objList = new ArrayList<>();
        try {
            IGenericDaoImpl<T> dao = DaoFactory.getDaoBySourceType(type);
            if (dao != null) {
                logger.d(TAG, "PersistenceUtil.getFromPersistence(), class = " + type.getName());
                objList = new ArrayList<>(dao.getAllObjectsByUserId(null));
            }
        } catch (TSODBException e) {
            logger.e(TAG, "Caught TSODBException", e);
        }

        return objList;
    }

    /**
     * removes all persisted objects of class T
     */
    public <T extends ITSOBaseDBObject> void removeAllFromPersistence(Class<T> type) {
        try {
            IGenericDaoImpl<T> dao = DaoFactory.getDaoBySourceType(type);
            if (dao != null) {
                logger.d(TAG, "PersistenceUtil.removeAllFromPersistence(), class = " + type.getName());
                dao.deleteAllObjectsByUserId(null);
            }
        } catch (TSODBException e) {
            logger.e(TAG, "Caught TSODBException", e);
        }
    }

    /**
     * Debounce: with a 1000 ms delay, requests at 0, 400 and 900 ms each cancel the previous
     * future and reschedule, so one flush runs at about 1900 ms and carries all three operations.
     * cancel(false) does not interrupt a flush that is already running, and because both methods
     * take the same lock, a new request waits until that flush has finished and cleared the list.
     */
    private void addToPersistQueue(DBObjectWithOperation operation) {
        synchronized (lock) {
            objectsToPersist.add(operation);

            // start a new scheduled operation if there is no previous one or it was cancelled
            if (scheduledPersist == null || scheduledPersist.isCancelled()) {
                scheduledPersist = SDKUtils.submitScheduled(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the flush is caught and logged inside the task, so
                        // the scheduled thread reports it instead of keeping it only in the
                        // future.
                        try {
                            executePersist();
                        }catch (Exception e){TSOLogger.get().e(TAG,"Runnable Exception:",e);}
                    }
                }, scheduledDelay);

                // cancel the previous operation and replace it with a new one
            } else {
                scheduledPersist.cancel(false);
                scheduledPersist = SDKUtils.submitScheduled(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            executePersist();
                        } catch (Exception e) {
                            TSOLogger.get().e(TAG, "Runnable Exception:", e);
                        }
                    }
                }, scheduledDelay);
            }
        }
    }

    private void executePersist() {
        // The lock is held for the whole flush, including the blocking get() on each transaction,
        // so no request can be appended while the list is iterated and then cleared.
        synchronized (lock) {
            logger.d(TAG, "handling delayed persist with " + objectsToPersist.size() + " operations");
            Map<Class<? extends ITSOBaseDBObject>, List<DBObjectWithOperation>> objOpMapping = new HashMap<>();

            // Grouping keeps request order within each class, but the order in which classes are
            // processed follows HashMap iteration and is unspecified. The key is getClass(), so
            // objects of a subclass form their own group.
            for (DBObjectWithOperation operation : objectsToPersist) {
                Class<? extends ITSOBaseDBObject> type = operation.getObject().getClass();
                List<DBObjectWithOperation> objWithOperationsList = objOpMapping.get(type);

                if (objWithOperationsList == null) {
                    List<DBObjectWithOperation> opList = new ArrayList<>();
                    opList.add(operation);
                    objOpMapping.put(type, opList);

                } else {
                    objWithOperationsList.add(operation);
                }
            }

            for (Map.Entry<Class<? extends ITSOBaseDBObject>, List<DBObjectWithOperation>> opEntry : objOpMapping.entrySet()) {
                Class<? extends ITSOBaseDBObject> entryType = opEntry.getKey();
                List<DBObjectWithOperation> operationsToMulti = new ArrayList<>(opEntry.getValue());
                IGenericDaoImpl dao = DaoFactory.getDaoBySourceType(entryType);
                // Operations for a class with no DAO are only logged, and the clear at the end
                // still removes them.
                if (dao == null) {
                    logger.e(TAG, "no dao found for " + entryType.getName() + ", skipping " + operationsToMulti.size() + " operations");
                    continue;
                }

                try {
                    logger.d(TAG, "handling delayed persist for " + entryType.getName() + " total operations for this class: " + operationsToMulti.size());

                    // get() blocks this scheduled thread until the transaction completes. A
                    // non-SUCCESS code starts the per-operation replay below, in the original
                    // request order.
                    DBResponse result = (DBResponse) ((QueryResult) dao.multiTransaction(operationsToMulti).get()).getResult();
                    if (!result.getRetCode().equals(RetCode.SUCCESS)) {
                        logger.w(TAG, "multiTransaction failed. will retry one operation at a time. total operations to run: " + operationsToMulti.size());

                        // The results of the individual calls are not checked. A TSODBException
                        // from one of them stops the replay for the rest of this class, and the
                        // flush moves on to the next class.
                        for (DBObjectWithOperation op : operationsToMulti) {
                            switch (op.getOperation()) {
                                case CREATE:
                                    dao.addObject(op.getObject());
                                    break;

                                case UPDATE:
                                    dao.updateObject(op.getObject());
                                    break;

                                case DELETE:
                                    dao.deleteObject(op.getObject());
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                } catch (TSODBException e) {
                    logger.e(TAG, "Caught TSODBException", e);
                } catch (InterruptedException e) {
                    logger.e(TAG, "Caught InterruptedException", e);
                } catch (ExecutionException e) {
                    logger.e(TAG, "Caught ExecutionException", e);
                }
            }

            logger.d(TAG, "finished handling delayed persist");
            // The list is cleared whatever each group's outcome, so failed or skipped operations
            // are not carried into a later flush.
            objectsToPersist.clear();
        }
    }
}
