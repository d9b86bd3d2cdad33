/*
 * Makes each sync write update the DAO on the caller's thread and then sends data to the cloud on
 * a pooled background thread. notifyWriteStrategy runs notifyWriteStrategyUpdateDao synchronously,
 * then queues a task that calls sendDataImmediately while holding this instance's lock. Sends from
 * one strategy instance therefore never overlap, but sends from different instances can run at the
 * same time. Any exception from a background send is only logged, because the caller has already
 * returned by then.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Send data to Cloud immediately after each DB change, perform communication on a new thread (runnable).
 * <p>
 */
public class DaoSendSyncImmediatelyThreadStrategy<T extends ITSOSyncDbObject> extends DaoSendSyncImmediatelyStrategy<T>
        implements IDaoSendSyncStrategy<T> {

    private static final String TAG = DaoSendSyncImmediatelyThreadStrategy.class.getName();
    /**
     * Static, so one pool is shared by every instance and every type argument; a cached pool
     * starts threads on demand and reuses idle ones.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();
    /**
     * Per-instance monitor that keeps two queued sends of the same strategy from running at once.
     */
    private Object m_lock = new Object();


    /**
     * C'tor
     *
     * @param deserializeClass
     */
    public DaoSendSyncImmediatelyThreadStrategy(Class<T> deserializeClass) {
        super(deserializeClass);
    }

    /**
     * C'tor
     *
     * @param deserializeClass
     */
    public DaoSendSyncImmediatelyThreadStrategy(Class<T> deserializeClass, IDeviceStateManager deviceStateManager, IHttpProviderWrapper httpProviderWrapper, IDaoCommonMethods daoCommonMethodsImpl) {
        super(deserializeClass, deviceStateManager, httpProviderWrapper, daoCommonMethodsImpl);
    }

    @Override
    public void notifyWriteStrategy(final SyncObject syncObject) throws TSODBException {

        IAuditManager auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);

        // The DAO update finishes before the send is queued, so the background send sees this
        // write; if it throws TSODBException, no send is scheduled.
        notifyWriteStrategyUpdateDao(syncObject);

        TSOLogger.get().d(TAG, "DaoSendSyncImmediatelyThreadStrategy  sendDataImmediately() in a new thread.");

        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Several writes in quick succession each queue a task, and these run one
                    // after another here rather than in parallel.
                    synchronized (m_lock) {
                        sendDataImmediately();
                    }
                } catch (Exception e) {
                    //TODO: THREAD_POOL exception must be handled
                    String errMsg = "EXCEPTION (to handle) DaoSendSyncImmediatelyThreadStrategy.notifyWriteStrategy() Runnable Exception: " + e.getMessage();
                    // Nothing is rethrown, so a failed send leaves no trace but this log entry.
                    TSOLogger.get().e(TAG, errMsg, e);
                }
            }
        });
    }


}
