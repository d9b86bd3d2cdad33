package com.intel.wearable.platform.timeiq.cloud;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.network.push.PushInternalMessage;
import com.intel.wearable.platform.timeiq.push.PushCloudSync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for the cloud's PushCloudSync pushes and carries them out one at a time, off the
 * message thread: SYNC_PLACES pulls the user's remote master DBs into the local slave DBs,
 * GET_PLACES uploads the local master DBs to the cloud, FLUSH_AUDIT sends the pending audit.
 * Other sync kinds are logged and ignored.
 */
public class CloudSync implements ICloudSync, IMessageListener {

    private static final String TAG = "CloudSync";
    private final ExecutorService m_executor;
    private final IDaoCommonMethods m_daoCommonMethods;
    private final IAuditManager m_auditManager;
    private final ITSOLogger m_logger;

    public CloudSync() {
        this(ClassFactory.getInstance());
    }

    public CloudSync(ClassFactory cf) {
        this(Executors.newSingleThreadExecutor(), cf.resolve(IInternalMessageEngine.class), cf.resolve(IDaoCommonMethods.class),
                cf.resolve(IAuditManager.class), cf.resolve(ITSOLogger.class));
    }

    public CloudSync(ExecutorService executor, IInternalMessageEngine internalMessageEngine, IDaoCommonMethods daoCommonMethods,
                     IAuditManager auditManager, ITSOLogger logger) {
        m_executor = executor;
        m_daoCommonMethods = daoCommonMethods;
        m_auditManager = auditManager;
        m_logger = logger;
        internalMessageEngine.register(this);
    }

    @Override
    public void onReceive(IMessage message) {
        if (message.getType() == InnerMessageType.PUSH_MESSAGE_RECEIVED) {
            IMappable data = ((PushInternalMessage) message.getData()).getData();
            if (data instanceof PushCloudSync) {
                final PushCloudSync cloudSync = (PushCloudSync) data;
                m_executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handle(cloudSync);
                    }
                });
            }
        }
    }

    private void handle(PushCloudSync cloudSync) {
        m_logger.d(TAG, "cloud sync: " + cloudSync.getSyncType());
        try {
            switch (cloudSync.getSyncType()) {
                case SYNC_PLACES:
                    boolean synced = m_daoCommonMethods.syncFromAllRemoteMasterToLocalSlaves();
                    m_logger.d(TAG, "remote master to local slaves sync " + (synced ? "succeeded" : "failed"));
                    break;
                case GET_PLACES:
                    m_daoCommonMethods.syncAllUserLocalMasterDBWithRemote();
                    break;
                case FLUSH_AUDIT:
                    m_auditManager.flush();
                    break;
                default:
                    m_logger.w(TAG, "cloud sync " + cloudSync.getSyncType() + " is not handled");
                    break;
            }
        } catch (Exception e) {
            m_logger.e(TAG, "cloud sync " + cloudSync.getSyncType() + " failed", e);
        }
    }
}
