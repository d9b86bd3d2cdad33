package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.List;

/**
 * handle all possible sync flows for device and remoteMaster
 * including:
 * - all device operations ( read/create/update/delete)
 * - all remoteMaster events (fired by current running process or other device or server)
 *
 */
public interface ISyncPlatformHandler<T extends ITSOSyncDbObject> {
    /**
     * handle device create, update or delete operation
     * should be called after any of the above device operation
     */
    void handleRemoteWriteExecution(List<T> objects, DaoType sourceType, DBOperation operation);

    /**
     * Read from remoteMaster (fetch all records that has change remotely from lastSyncTimestamp and update the local db)
     * should be called before any local read (from local slave or local master to make sure we have
     * the latest data
     */
    List<T> handleRemoteReadExecution(String userId, long timestamp);


    /**
     * Try to do local sync (upload local records to remoteMaster)
     * should be called on demand (for example when user request to delete all user
     *              data we should sync all changes to server immediately)
     */
    void trySyncByDemand();
}
