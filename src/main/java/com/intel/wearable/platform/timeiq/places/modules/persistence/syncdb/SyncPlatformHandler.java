/*
 * Pushes local object changes to a remote server and pulls remote ones back, handing the actual
 * sending and reading to an IDaoSendSyncStrategy. For a write, each object is turned into a JSON
 * string, and the list is bundled with the current user id, the DAO type and the operation into a
 * SyncObject that goes to the strategy. Reads and on-demand syncs call the strategy directly. A
 * TSODBException from the strategy is logged and swallowed, while any other exception is logged
 * and rethrown.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncPlatformHandler;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncTimerIntervalStrategy;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.IDaoSendSyncStrategy;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.ArrayList;
import java.util.List;

public class SyncPlatformHandler<T extends ITSOSyncDbObject> implements ISyncPlatformHandler<T>
{

    private static final String TAG =SyncPlatformHandler.class.getName();
    private IDaoSendSyncStrategy m_daoSendSyncStrategy;

    public SyncPlatformHandler(IDaoSendSyncStrategy concreteDaoSyncStrategy)
    {
        m_daoSendSyncStrategy = concreteDaoSyncStrategy;
    }

    public SyncPlatformHandler(Class<T> clazz) {
        // Defaults to a DaoSendSyncTimerIntervalStrategy built for clazz.
        m_daoSendSyncStrategy = new DaoSendSyncTimerIntervalStrategy<T>(clazz);
    }

    @Override
    public void handleRemoteWriteExecution(List<T> data,DaoType daoType,DBOperation dbOperation)
    {
        List<String> jsonList = convertConcreteListToJsonList(data);
        TSOLogger.get().i(TAG, "trying to Sync-" + daoType.name() + " To Remote server");
        String userId = getUserId();
        // Built before the user check; when the id is null it appears only in the error log below
        // and nothing is queued.
        SyncObject syncObject = new SyncObject(userId,jsonList,daoType,dbOperation);
        if(userId!=null)
        {
            try {
                // On TSODBException the write is logged and dropped without telling the caller;
                // unchecked exceptions propagate after logging.
                m_daoSendSyncStrategy.notifyWriteStrategy(syncObject);
            } catch (TSODBException e) {
                TSOLogger.get().e(TAG,"EXCEPTION handleRemoteWriteExecution() was unable to add object: " + syncObject.toString() + " to pending sync objects DB",e);
            }
            catch (Exception e) {
                TSOLogger.get().e(TAG,"EXCEPTION (to handle) handleRemoteWriteExecution() was unable to add object: " + syncObject.toString() + " to pending sync objects DB",e);
                throw  e;
            }
        }
        else
        {
            TSOLogger.get().e(TAG,"was unable to add object: " + syncObject.toString() + " to pending sync objects DB, UserID could not be retrieved from device");
        }
    }

    private List<String>  convertConcreteListToJsonList(List<T> data) {
        IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        List<String> jsonList = new ArrayList<>();
        // A null list yields an empty JSON list, so the strategy is still notified with no
        // entries; two objects give two JSON strings in the same order.
        if(data!=null) {
            for (T t : data) {
                jsonList.add(jsonUtils.toJson(t));
            }
        }
        return jsonList;
    }

    @Override
    public List<T> handleRemoteReadExecution(String dataTableName, long syncFromTimeStamp)
    {
        List<T> list = null;
        TSOLogger.get().i(TAG,"trying to Sync read -" + m_daoSendSyncStrategy.getDeserializeClass().getName() + " from Remote server. syncFromTimeStamp = "+syncFromTimeStamp);
        try {
            // Returns null, not an empty list, when the strategy throws TSODBException, so callers
            // must handle null.
            list = m_daoSendSyncStrategy.notifyReadStrategy(dataTableName, syncFromTimeStamp);
        } catch (TSODBException e) {
            TSOLogger.get().e(TAG, "was unable to read remote server db for " + m_daoSendSyncStrategy.getDeserializeClass().getName(), e);
        }
        catch (Exception e) {
            TSOLogger.get().e(TAG, "EXCEPTION (to handle) was unable to read remote server db for " + m_daoSendSyncStrategy.getDeserializeClass().getName(),e);
            throw  e;
        }
        return list;
    }

    @Override
    public void trySyncByDemand(){
        TSOLogger.get().i(TAG, "trying to Sync-" + m_daoSendSyncStrategy.getDeserializeClass().getName() + " by demand");
        m_daoSendSyncStrategy.sendDataImmediately();
    }

    private String getUserId() {
        IAuthorizationManager iAuthorizationManager =  ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        // Returns null when no authorization manager is resolved or it has no user info;
        // getUserInfo is called twice, once for the check and once for the identifier.
        return (iAuthorizationManager!=null && iAuthorizationManager.getUserInfo()!=null)?iAuthorizationManager.getUserInfo().getIdentifier():null;
    }

}
