package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Covers two sync directions. syncFromRemoteMasterToLocalSlave pulls remote changes into the local
 * db, and syncFromLocalMasterToRemoteSlave uploads local changes. The two getAllAfterTimeStamp
 * variants take the same arguments but are bounded by different last-sync timestamps: only the
 * remote one for the remote slave, both remote and local for the remote master.
 */
public interface ISyncMethods<T extends ITSOSyncDbObject>{

    /**
     * Fetch all new records that where created or modified remotely from lastSyncTimestamp and update the local db
     * @param userId
     * @param currentTimestamp
     * @return a future QueryResult<DBResponse> with the remote changes
     * @throws TSODBException
     */
    Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId , long currentTimestamp) throws TSODBException;

    /**
     * Fetch all records that has change since the target timestamp and not older than last sync timestamp from remote slave
     * @param userId
     * @param timestamp timestamp of latest object
     * @return list of objects
     */
    List<T> getAllAfterTimeStampFromRemoteSlave(String userId, long timestamp) throws TSODBException;

    /**
     * Upload all new records saved by the user or from remote master that has change since last remote sync timestamp to remote master
     * @throws TSODBException
     */
    void syncFromLocalMasterToRemoteSlave() throws TSODBException;

    /**
     * Fetch all records that has change since the target timestamp and not older than remote and local last sync timestamp
     * @param userId
     * @param timestamp timestamp of latest object
     * @return list of objects
     * @throws TSODBException
     */
    List<T> getAllAfterTimeStampFromRemoteMaster(String userId, long timestamp) throws TSODBException;


}
