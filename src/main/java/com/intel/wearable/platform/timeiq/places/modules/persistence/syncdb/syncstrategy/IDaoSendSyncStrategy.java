package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;

/**
 * Enable different logic for sending the data to Cloud
 */
public interface IDaoSendSyncStrategy<T extends ITSOSyncDbObject> extends IDeviceStateListener{


    /**
     * The method called on Write/Update/ Delete Dao strategy
     *
     * @param syncObject
     */
    void notifyWriteStrategy(SyncObject syncObject) throws TSODBException;

    /**
     * Class of Dao - for deserialization
     *
     * @return Class of Dao
     */
    Class<T> getDeserializeClass();


    /**
     * The method called on Read/ get data strategy
     *
     * @param userId
     */
    List<T> notifyReadStrategy(String userId, long startTime) throws TSODBException;

    /**
     * Send data to Cloud immediately
     */
    void sendDataImmediately();


}
