package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;

import java.util.concurrent.Future;

/**
 * Listener for sync events
 */
public interface ISyncEventListener {

    /**
     * An event occurred, There are sync changes in DB
     *
     * @param syncChanges
     */
    void onSyncEvent(Future<QueryResult<DBResponse>> syncChanges);
}
